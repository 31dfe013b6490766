/*
 * Client proxy that fetches an eight-byte chip id from a remote binder with transaction code 1.
 * The reply holds a result int and then eight ints, each cut to its low byte. Both parcels are
 * recycled in finally, even when transact or a read throws.
 */
package org.ixnelix.dcas.services;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;

public class CASUtilsServerProxy implements IDCASUtilsManagerServer {
	private IBinder mRemote;
	private String TAG = "CASUtilsServerProxy";
	private ChipControllerService chipcontrol = new ChipControllerService();

	public CASUtilsServerProxy(IBinder remote) {
		mRemote = remote;
	}
    public String getInterfaceDescriptor() {
    		return "DCAS.UtilsService";
	}
	@Override
	public IBinder asBinder() {
		return mRemote;
	} 

	@Override
	public byte[] GetPublicId() throws RemoteException {
		// The result int is read only to move past it and for logging; chipID is returned whatever
		// its value.
		int result = -1;
		byte[] chipID = new byte[8];
		Log.d("TAG", "  CASUtilsServerProxy GetPublicId \n");
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			mRemote.transact(1, _data, _reply, 0);
			result = _reply.readInt();
			// Only the low byte of each int survives, so 0x1AB becomes 0xAB.
			chipID[0] = (byte) (0xFF & _reply.readInt());
			chipID[1] = (byte) (0xFF & _reply.readInt());
			chipID[2] = (byte) (0xFF & _reply.readInt());
			chipID[3] = (byte) (0xFF & _reply.readInt());
			chipID[4] = (byte) (0xFF & _reply.readInt());
			chipID[5] = (byte) (0xFF & _reply.readInt());
			chipID[6] = (byte) (0xFF & _reply.readInt());
			chipID[7] = (byte) (0xFF & _reply.readInt());
			Log.d(TAG," CASUtilsServerProxy result:" + result + " chipID: "
					+ chipID);
			Log.d(TAG," CASUtilsServerProxy result:" + result + " chipID: "
			   		+ Arrays.toString(chipID));				
			return chipID;

		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}
}
