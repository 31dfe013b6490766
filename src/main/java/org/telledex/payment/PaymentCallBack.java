/*
 * Receives payment results over binder and passes them to a listener. onTransact handles
 * PAYMENT_ONSENDPAYRESULT: it checks the interface token, then reads a count and that many
 * strings. It parses each string as a JSON object into a map entry and calls PM_onSendPayResult.
 * That method logs the pairs, forwards the map to the listener, and its int result is written into
 * the reply. Every other code goes to Binder's default handling.
 */
package org.telledex.payment;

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

public class PaymentCallBack extends Binder implements IPaymentCallBack{
	
	private static final  String TAG = "PAYMENT";
	IPaymentCallBackListener mListener = null;
	
	public PaymentCallBack(IPaymentCallBackListener  listener){
		mListener = listener;
	}
	
	@Override
	public int PM_onSendPayResult(HashMap<String, String> args)throws RemoteException {
		Set<String> keys = args.keySet();
		for (String mKey : keys) {			
			Log.d(TAG,"PM_onSendPayResult onSendPayResule " + mKey + " := " +args.get(mKey));
	   }
		Log.d(TAG,"PM_onSendPayResult finish");
		if (mListener != null) {
			mListener.onSendPayResult(args);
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
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
            case PAYMENT_ONSENDPAYRESULT: {           
                data.enforceInterface(DESCRIPTOR);
                Log.i(TAG,"java PaymentCallBack onTransac PAYMENT_ONSENDPAYRESULT");
                int hashSize = data.readInt();
                HashMap<String,String> payHashMap = new HashMap<String, String>();
                // each entry arrives as a one-pair JSON object
        		for(int i=0; i< hashSize; i++){
        			String rowString = data.readString();
                  	JSONTokener jsonTokener=new JSONTokener(rowString);
                	try {
                		JSONObject rowJSONObject = (JSONObject) jsonTokener.nextValue();
                		Iterator keys = rowJSONObject.keys();   
                		String key = ""; 
                		String jsonvalue = "";
                        // If an object holds several pairs, only the last key the iterator yields
                        // is kept. An empty object puts an entry with an empty key and value.
                        while(keys.hasNext()){   
                    	    key=keys.next().toString();      
                    	    jsonvalue=rowJSONObject.optString(key);  
                         }
                		payHashMap.put(key, jsonvalue);
                	} catch (JSONException e) {
                		// A string that fails to parse is skipped, and a repeated key keeps its
                		// later value, so the map can hold fewer than hashSize entries.
                		e.printStackTrace();
                	}               	       
        		}
                int _result = this.PM_onSendPayResult(payHashMap);
                Log.i(TAG,"onTransact PM_onSendPayResult writeNoException");
                reply.writeNoException();
                Log.i(TAG,"onTransact PM_onSendPayResult writeInt");
                reply.writeInt(_result);
                // The shown PM_onSendPayResult always returns 0, so this returns true.
                return _result == 0 ? true : false;
			}
			default:
				return super.onTransact(code, data, reply, flags);
		}

	}
	
	/**
	 * A listener for user to handle our return result 
	 */
	public interface IPaymentCallBackListener{
		/**
		 * @param result from  server, include key/values were defined
		*/
		public void onSendPayResult(HashMap<String,String> result);
		 
	}
}
