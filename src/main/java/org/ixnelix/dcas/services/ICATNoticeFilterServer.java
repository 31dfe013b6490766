/*
 * Declares the DVB app's binder calls to add and remove CAT listeners per CAS.
 * CATNoticeFilterServerProxy marshals them under codes at offsets 0 and 1 from
 * IBinder.FIRST_CALL_TRANSACTION.
 */
package org.ixnelix.dcas.services;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICATNoticeFilterServer extends IInterface{
	static final String DESCRIPTOR="DCAS.TSDataService";
	//Methods called by DVB app
	public void registerCATListener(int casId,CATListenerServer catListener) throws RemoteException;
	public void unregisterCATListener(CATListenerServer catListener) throws RemoteException;
	
	static final int TRANSACTION_registerCATListener=(IBinder.FIRST_CALL_TRANSACTION+0);
	static final int TRANSACTION_unregisterCATListener=(IBinder.FIRST_CALL_TRANSACTION+1);
	
}
