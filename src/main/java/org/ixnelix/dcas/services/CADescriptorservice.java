/*
 * Exposes a CA descriptor's system id, PID and private bytes over Binder; the values are fixed at
 * construction and returned as stored.
 */
package org.ixnelix.dcas.services;

import android.os.RemoteException;

/**
 * Binder side of a CA descriptor.
 */
public class CADescriptorservice extends ICADescriptor.Stub {

	private int casId;
	private int pid;
	private byte[] privateData;

	public CADescriptorservice(int casId, int pid, byte[] privateData) {
		this.casId = casId;
		this.pid = pid;
		this.privateData = privateData;
	}

	@Override
	public int getCASystemId() throws RemoteException {
		return casId;
	}

	@Override
	public int getPid() throws RemoteException {
		return pid;
	}

	@Override
	public byte[] getPrivateData() throws RemoteException {
		// Returns the array given to the constructor, not a copy, so a caller that changes it
		// changes what later calls return.
		return privateData;
	}
}
