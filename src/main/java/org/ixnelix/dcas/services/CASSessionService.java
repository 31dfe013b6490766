/*
 * Holds a session type as plain state behind Binder: setType stores any value, and getType returns
 * the last one stored, or 0 before any set.
 */
package org.ixnelix.dcas.services;

import android.os.RemoteException;

/**
 * Binder side of a descrambling session: only its type.
 */
public class CASSessionService extends ICASSessionImpl.Stub {

	private int type;

	@Override
	public int getType() throws RemoteException {
		return type;
	}

	@Override
	public void setType(int type) throws RemoteException {
		this.type = type;
	}
}
