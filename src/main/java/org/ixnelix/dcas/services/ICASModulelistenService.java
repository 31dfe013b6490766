/*
 * Declares the callbacks the module manager makes on a CAS module to start, update and stop
 * descrambling of streams and to query CA info. Their transaction codes are offsets from
 * IBinder.FIRST_CALL_TRANSACTION.
 */
package org.ixnelix.dcas.services;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICASModulelistenService extends IInterface{
	/**
	 * Same descriptor string as ICASModuleManagerService, so a binder interface check on this
	 * string cannot tell the two apart.
	 */
	static final String DESCRIPTOR="DCAS.ModuleService";
	public static final int DCAS_KEY_MAX_SIZE=0x03;
	public static final int DCAS_CA_MAX_SIZE =0x08;
	
	void startDescrambling(int omuid,int decodeId,int[] arg2,int[] arg3,int len,int[] path,int tunerid) throws RemoteException;
	void updateDescrambling (int omuid,int streamId,int streamType,int devicetunerid) throws RemoteException;
	void stopDescrambling(int omuid,int decoderId,int[] arg2,int[] arg3,int len,int[] path,int tunerid)throws RemoteException;
	void QueryCAInfo(int iCASystemId,int iMsgDataType,String sInfo) throws RemoteException;
	
	static final int TRANSACTION_updateDescrambling=(IBinder.FIRST_CALL_TRANSACTION+2);//update
	static final int TRANSACTION_startDescrambling=(IBinder.FIRST_CALL_TRANSACTION+50);
	static final int TRANSACTION_stopDescrambling=(IBinder.FIRST_CALL_TRANSACTION+51);
	static final int TRANSACTION_catUpdate=(IBinder.FIRST_CALL_TRANSACTION+57);
	static final int TRANSACTION_QueryCAInfo=IBinder.FIRST_CALL_TRANSACTION+1005;
}
