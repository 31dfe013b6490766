/*
 * Receives payment info over Binder and hands it to a local listener. onTransact checks the
 * interface token, then reads a package name, a row count and that many JSON strings, turning each
 * row into one map entry. It then calls PMCore_onPaymentInfoGot, which copies the map into Intent
 * extras for the listener. The int result (0 when handled, -1 when an exception was caught) goes
 * into the reply, and the transaction returns true only when it was 0.
 */
package org.telledex.payment.core;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PaymentCoreCallBack extends Binder implements IPaymentCoreCallBack{
	private static final String TAG = "PAYMENT";
	IPaymentCoreCallBackListener mListener;
	
	/**
	 * Returns 0 without doing anything when no listener is set; with a listener, a null map throws
	 * inside the try and yields -1.
	 */
	@Override
	public int PMCore_onPaymentInfoGot(String type, HashMap<String, String> payHashMap)
			throws RemoteException {
		try {
			if(mListener != null){
				Intent intent = new Intent();
		        Set<String> keys = payHashMap.keySet();  
		        for (String key : keys) {
		        	intent.putExtra(key, payHashMap.get(key));
		        }		        
				mListener.onPaymentInfoGot(type, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	 
	
	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public String getInterfaceDescriptor() {
		return DESCRIPTOR;
	}
	
	@Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {      
        String descriptor = DESCRIPTOR;   
        switch (code) {
        
        case IPaymentCoreCallBack.PAYMENT_CORE_ONSPAYMENTINFOGOT: {   
        	// Throws if the token is not DESCRIPTOR, and must come first so that the reads below
        	// line up with the sender's writes.
        	data.enforceInterface(descriptor);
        	Log.i(TAG, "java PaymentCallBack onTransac PAYMENT_ONSENDPAYRESULT");
        	String packageName = data.readString();
        	int rowCount = data.readInt();
        	HashMap<String, String> payHashMap = new HashMap<String, String>();
        	for(int i = 0; i < rowCount; i++){
	        	String rowString = data.readString();
				//添加解析
				JSONTokener jsonTokener = new JSONTokener(rowString);
				try {
					JSONObject rowJSONObject = (JSONObject)jsonTokener.nextValue();
					Iterator<String> iterator = rowJSONObject.keys();
					String key = "";
					String jsonvalue = "";
					// Only the last key iterated in each row is kept, so a row with two keys adds
					// one entry; an empty object adds an empty key with an empty value, and a row
					// that fails to parse adds nothing.
					while (iterator.hasNext()) {
						key = iterator.next();
						jsonvalue = rowJSONObject.optString(key);
					}
					payHashMap.put(key, jsonvalue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
	       
            int _result = this.PMCore_onPaymentInfoGot(packageName, payHashMap);
            Log.i(TAG, "onTransact PM_onSendPayResult writeNoException");
            reply.writeNoException();
            Log.i(TAG, "onTransact PM_onSendPayResult writeInt");
            reply.writeInt(_result);
            return _result==0;
        }          
        default:
            return super.onTransact(code, data, reply, flags);
        }
	}
	
	public interface IPaymentCoreCallBackListener {
		void onPaymentInfoGot(String type, Intent payInfo);
	}
		
	public PaymentCoreCallBack(IPaymentCoreCallBackListener listener){
		mListener = listener;
	}
	 
}
