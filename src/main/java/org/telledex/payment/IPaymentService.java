/*
 * Declares the client payment binder interface: starting a payment, registering a result callback
 * binder and sending a result for a package. Each call has its own transaction code, counted up
 * from FIRST_CALL_TRANSACTION.
 */
package org.telledex.payment;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * Payment APIs for users.
 */
public interface IPaymentService extends IInterface {
	public static final String DESCRIPTOR = IPaymentService.class.getName();
	public static final int PAYMENT_SENDPAY       = IBinder.FIRST_CALL_TRANSACTION + 0;
	public static final int PAYMENT_SETSENDPAYCB  = IBinder.FIRST_CALL_TRANSACTION + 1;
	public static final int PAYMENT_SENDPAYRESULT = IBinder.FIRST_CALL_TRANSACTION + 2;
	
	public int PM_sendPay(Context context, HashMap<String,String> args) throws RemoteException;
	public int PM_setSendPayCB(Context context, IBinder cb) throws RemoteException;
	public int PM_sendPayResult(String pkg, HashMap<String,String> args) throws RemoteException;
	
}
