/*
 * Declares the binder interface that delivers a payment result as string key/value pairs, with its
 * descriptor and transaction code.
 */
package org.telledex.payment;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * Callback from the payment server.
 */
public interface IPaymentCallBack  extends IInterface {
	
	public static final String DESCRIPTOR = IPaymentCallBack.class.getName();
	public static final int PAYMENT_ONSENDPAYRESULT = IBinder.FIRST_CALL_TRANSACTION + 0;
	
	public int PM_onSendPayResult(HashMap<String,String> args) throws RemoteException;
	
}
