package org.ixnelix.dcas.services;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

//client proxy for the CAT notice filter service
public class CATNoticeFilterServerProxy implements ICATNoticeFilterServer{
	
	private String TAG="CATNoticeFilterServerProxy";

	/**
	 * Matches ICATNoticeFilterServer.DESCRIPTOR.
	 */
	public String getInterfaceDescriptor() {
		return "DCAS.TSDataService";
	}
	
//the remote binder implementation
	private IBinder mRemote;
	/**
	 * Every call goes through this binder, so a null remote fails with a NullPointerException on
	 * the first call.
	 */
	public CATNoticeFilterServerProxy(IBinder remote){
		mRemote=remote;
	}
	
	public IBinder asBinder(){
		return mRemote;
	}

	/**
	 * Register a CATList ener for a certain CAS
	 * 
	 * @param casId The identifier of the CAS
	 * @param catlistener The CAT notifier from the CAS module, interface to get CAT  
	 */
	public void registerCATListener(int casId, CATListenerServer catlistener) throws RemoteException {
		Log.d("TAG", "Enter: registerCATListener Fun");
		Parcel data=Parcel.obtain();
		Parcel reply=Parcel.obtain();

		int _result=-1;
		try{
			// The write order (casId, then the listener binder) must match the order in which the
			// service reads them.
			data.writeInt(casId);
			data.writeStrongBinder(catlistener.asBinder());

			mRemote.transact(TRANSACTION_registerCATListener,
					data, reply, 0);
			
			// Rethrows any exception the service wrote before the int result is read. The result
			// is only logged.
			reply.readException();
			
			_result=reply.readInt();
			
		    Log.d(TAG,"[registerCATListener] result="+_result);
		}finally{
			// Both parcels come from a pool and are recycled even when transact or readException
			// throws.
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * UnRegister a CATList ener 
	 * 
	 * @param catlistener The CAT notifier from the CAS moudle, interface to get CAT  
	 */
	public void unregisterCATListener(CATListenerServer catlistener) throws RemoteException {
		Log.d("TAG", "Enter: unregisterCATListener Fun");

		Parcel data=Parcel.obtain();
		Parcel reply=Parcel.obtain();

		int _result=-1;
		try{
			data.writeStrongBinder(catlistener.asBinder());

			mRemote.transact(TRANSACTION_unregisterCATListener,
					data, reply, 0);
			
			reply.readException();
			
			_result=reply.readInt();
			
			Log.d(TAG,"[unregisterCATListener] result="+_result);
			
		}finally{
			reply.recycle();
			data.recycle();
		}
		
	}

}
