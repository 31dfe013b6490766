/*
 * One callback that takes a CA descriptor together with the info on the network interface that
 * carried the table.
 */
package org.ixnelix.dcas.services;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Interface behind CATListenerServer: the CA server calls catUpdate (code 1) with each CA
 * descriptor of the CAT.
 */
public interface ICATListenerInterface extends IInterface {
	public void catUpdate(ICADescriptor desc, INetworkInterfaceInfo ni) throws RemoteException;
}
