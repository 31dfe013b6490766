/*
 * Declares one binder call, GetPublicId, for the DCAS core to read a public identifier, sent under
 * the first call code.
 */
package org.ixnelix.dcas.services;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDCASUtilsManagerServer extends IInterface{
	static final String DESCRIPTOR="DCAS.UtilsService";
	//Methods called by DCAS core
	public byte[] GetPublicId()throws RemoteException;
	
	static final int TRANSACTION_GetPublicId=(IBinder.FIRST_CALL_TRANSACTION);
}
