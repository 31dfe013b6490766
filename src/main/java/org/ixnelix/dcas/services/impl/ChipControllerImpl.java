/*
 * Adapts the remote chip controller to the ChipController interface that CA modules use. Each
 * method passes its arguments unchanged to the Binder proxy and turns a RemoteException into a
 * CADriverException that names the method and keeps the original as its cause.
 */
package org.ixnelix.dcas.services.impl;

import android.os.RemoteException;

import org.ixnelix.dcas.services.IChipController;
import org.welronia.net.cas.controller.CADriverException;
import org.welronia.net.cas.controller.ChipController;
import org.welronia.net.cas.controller.Key;

/**
 * The ChipController CA modules get, over the box's IChipController.
 */
public class ChipControllerImpl implements ChipController {

	private IChipController ichipcontroller;

	/**
	 * Must be set before any ChipController call, because every method dereferences the proxy and
	 * throws NullPointerException while it is null.
	 */
	public void setIchipcontroller(IChipController ichipcontroller) {
		this.ichipcontroller = ichipcontroller;
	}

	@Override
	public byte[] getPublicId() throws CADriverException {
		try {
			return ichipcontroller.getPublicId();
		} catch (RemoteException e) {
			throw new CADriverException("getPublicId failed", e);
		}
	}

	@Override
	public byte[] getChipType() throws CADriverException {
		try {
			return ichipcontroller.getChipType();
		} catch (RemoteException e) {
			throw new CADriverException("getChipType failed", e);
		}
	}

	@Override
	public String getChipControllerProperty(String propertyName) throws CADriverException {
		try {
			return ichipcontroller.getChipControllerProperty(propertyName);
		} catch (RemoteException e) {
			throw new CADriverException("getChipControllerProperty failed", e);
		}
	}

	@Override
	public byte[] authenticate(int vendorId, byte[] challenge, Key[] levelKeys, int algorithm,
			int mode) throws CADriverException {
		try {
			// The challenge and key array pass through as given; runtime exceptions from the proxy
			// are not wrapped and reach the caller unchanged.
			return ichipcontroller.authenticate(vendorId, challenge, levelKeys, algorithm, mode);
		} catch (RemoteException e) {
			throw new CADriverException("authenticate failed", e);
		}
	}
}
