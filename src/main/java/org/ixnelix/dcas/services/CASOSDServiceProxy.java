package org.ixnelix.dcas.services;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

/**
 * Client proxy for "org.ixnelix.dcas.services.ICASOSDManagerService". Code 1 is registerOSD and code 2
 * is updateregisterOSD. The token and argument order must match the remote stub. Parcels are
 * recycled even when transact throws, and the reply is never read.
 */
public class CASOSDServiceProxy implements ICASOSDService {
	private IBinder mRemote;
	private String TAG = "CASOSDServiceProxy";
	public CASOSDServiceProxy(IBinder remote) {
		mRemote = remote;
	}
	public String getInterfaceDescriptor() {
		return "org.ixnelix.dcas.services.ICASOSDManagerService";
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}
	@Override
	public void registerOSD(int casId, int OSD_ID) throws RemoteException {
		Log.d(TAG,"CASOSDServiceProxy registerOSD in\n");
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixnelix.dcas.services.ICASOSDManagerService");
			_data.writeInt(casId);
			_data.writeInt(OSD_ID);
			mRemote.transact(1, _data, _reply, 0);
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}
		
	}

	@Override
	public void updateregisterOSD(int casId, int OSD_ID) throws RemoteException {
		Log.d(TAG,"CASOSDServiceProxy registerOSD in\n");
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("org.ixnelix.dcas.services.ICASOSDManagerService");
			_data.writeInt(casId);
			_data.writeInt(OSD_ID);
			mRemote.transact(2, _data, _reply, 0);
		}
		finally {
			_reply.recycle();
			_data.recycle();
		}		
	}
}
