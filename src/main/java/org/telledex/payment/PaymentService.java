/*
 * Client proxy for the payment server registered with ServiceManager under a fixed name. Each PM_
 * method fills a Parcel in the order the server reads it: the interface token, then the arguments.
 * A map is sent as its size followed by one single-pair JSON string per entry. The method then
 * makes a blocking transact, rethrows any server exception from the reply, reads an int result and
 * recycles both parcels. Any failure, including a missing service, is caught and logged, and the
 * result stays -1. PM_sendPay also sends a callback binder that shows a payment dialog when the
 * server returns payment info.
 */
package org.telledex.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;
import org.telledex.payment.core.PaymentCoreCallBack;
import org.telledex.payment.core.PaymentCoreDialog;

public class PaymentService implements IPaymentService{
	
	private IBinder mRemote;
	private static final String TAG = "PAYMENT";
	private static final String SERVICEDESCRIPTOR = "tvos.payment";
	
	public PaymentService(){
		initRemoteService();
	}
	
	private void initRemoteService() {
		if (mRemote == null) {
			// Returns null if the service is not yet registered. asBinder, which every call
			// goes through, retries the lookup.
			mRemote = ServiceManager.getService(SERVICEDESCRIPTOR);
		}
	}
	
	@Override
	public int PM_sendPay(Context context, HashMap<String, String> args)
			throws RemoteException {
		Log.i(TAG,"java PaymentService PM_sendPay ");
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result = -1;
		try {
            _data.writeInterfaceToken(DESCRIPTOR);
            String packageName = context.getPackageName();
            _data.writeString(packageName);
            // The count must match the strings written after it, because the reader loops that
            // many times. Entry order follows HashMap iteration.
            _data.writeInt(args.size());
            Set<String> keys = args.keySet(); 	        
        	for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
        		String key = iter.next();
        		JSONObject jsonObject = new JSONObject();
        		jsonObject.put(key, args.get(key));
        		Log.i(TAG, jsonObject.toString());  
        		_data.writeString(jsonObject.toString());
        	}
            // A new callback binder is made on each call and keeps the caller's context for
            // building the dialog.
            _data.writeStrongBinder(new PaymentCoreCallBack(new PaymentCoreCallBack.IPaymentCoreCallBackListener() {
				
				@Override
				public void onPaymentInfoGot(String packageName, Intent intent) {
					// The server calls back on a binder thread; the dialog is built and shown on
					// the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							PaymentCoreDialog dialog = new PaymentCoreDialog(context, packageName, intent);
							dialog.show();
						}
					});
				}
			}));
            Log.i(TAG,"start transact PAYMENT_SENDPAY");
            // With flags 0 the call blocks until the reply is filled, so readException and readInt
            // can then read it.
            asBinder().transact(PAYMENT_SENDPAY, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
		}  catch (Exception e) {
            e.printStackTrace();
		} finally {
			_reply.recycle();
			_data.recycle();
		}	
		return _result;
	}

	@Override
	public int PM_setSendPayCB(Context context, IBinder cb)
			throws RemoteException {
        Log.i(TAG,"java PaymentService PM_setSendPayCB ");
		
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result = -1;
		try {
            _data.writeInterfaceToken(DESCRIPTOR);
            String packageName = context.getPackageName();
            _data.writeString(packageName);
            // The caller supplies this callback binder, unlike PM_sendPay, which builds its own.
            _data.writeStrongBinder(cb);
            asBinder().transact(PAYMENT_SETSENDPAYCB, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
		}  catch (Exception e) {
            e.printStackTrace();
		} finally {
			_reply.recycle();
			_data.recycle();
		}	
		return _result;
	}

	@Override
	public int PM_sendPayResult(String pkg, HashMap<String, String> args)
			throws RemoteException {
        Log.i(TAG,"java PaymentService PM_sendPayResult ");
		
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result = -1;
		try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // The package comes from the argument rather than from a context, so a result can be
            // sent for any package name.
            _data.writeString(pkg);
            _data.writeInt(args.size());
            Set<String> keys = args.keySet(); 	        
        	for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
        		String key = iter.next();
        		JSONObject jsonObject = new JSONObject();
        		jsonObject.put(key, args.get(key));
        		
        		// This is the same one-pair-per-string layout that PaymentCallBack.onTransact
        		// parses back into a map.
        		_data.writeString(jsonObject.toString());
        	}
            asBinder().transact(PAYMENT_SENDPAYRESULT, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
		}  catch (Exception e) {
            e.printStackTrace();
		} finally {
			_reply.recycle();
			_data.recycle();
		}	
		return _result;
	}

	@Override
	public IBinder asBinder() {
		// The lookup is retried on each call until the service is found. After that the binder is
		// cached and never looked up again, even if its process dies.
		if (mRemote == null) {
			initRemoteService();
		}
		return mRemote;
	}

}
