/*
 * Stub that passes binder calls on to one registered listener entry: the index comes from the
 * entry, and each CAS event, OSD message or fingerprint message goes unchanged to the entry's
 * listener.
 */
package org.ixnelix.dcas.services;

import android.os.RemoteException;

import org.ixnelix.dcas.services.impl.CASEventListenerInfo;

/**
 * Binder facade over one CASEventListenerInfo: its index is the info's, and each event goes to the
 * application's CASEventListener.
 */
public class CASEventListenerInfoService extends ICASEventListenerInfo.Stub {

	private CASEventListenerInfo info;

	/**
	 * Must be called before any binder call, because every method reads info and throws
	 * NullPointerException while it is unset.
	 */
	public void setCASEventListener(CASEventListenerInfo info) {
		this.info = info;
	}

	@Override
	public int getIndex() throws RemoteException {
		return info.getIndex();
	}

	@Override
	public void receiveCASEvent(int appId, int orgId, boolean success, int caToken)
			throws RemoteException {
		// A RuntimeException thrown by the listener propagates out of this method unchanged.
		info.getEventListener().receiveCASEvent(appId, orgId, success, caToken);
	}

	@Override
	public void receiveCASOSDEvent(int appId, int orgId, byte[] msg, int[] flags)
			throws RemoteException {
		info.getEventListener().receiveCASOSDEvent(appId, orgId, msg, flags);
	}

	@Override
	public void receiveCASFingerEvent(int appId, int orgId, byte[] msg) throws RemoteException {
		info.getEventListener().receiveCASFingerEvent(appId, orgId, msg);
	}
}
