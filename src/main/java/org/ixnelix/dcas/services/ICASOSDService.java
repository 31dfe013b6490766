/*
 * Both calls take the same pair, a CA system id and an OSD id, and either can fail with
 * RemoteException across the process boundary.
 */
package org.ixnelix.dcas.services;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface behind CASOSDServiceProxy: tells the CAS OSD manager which OSD a CA system uses.
 */
public interface ICASOSDService extends IInterface {
	public void registerOSD(int casId, int OSD_ID) throws RemoteException;
	public void updateregisterOSD(int casId, int OSD_ID) throws RemoteException;
}
