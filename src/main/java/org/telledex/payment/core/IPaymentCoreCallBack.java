/*
 * Binder interface for a callback that receives payment info as a type string plus a string map,
 * sent under the first transaction code and answered with an int status.
 */
package org.telledex.payment.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;

public interface IPaymentCoreCallBack extends IInterface{
    public static final String DESCRIPTOR = IPaymentCoreCallBack.class.getName();

	public static final int PAYMENT_CORE_ONSPAYMENTINFOGOT = IBinder.FIRST_CALL_TRANSACTION;
	
	int PMCore_onPaymentInfoGot(String type, HashMap<String, String> payHashMap) throws RemoteException;
   
}
