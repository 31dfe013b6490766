/*
 * Session value handed to CA modules: the type and network interface are fixed at construction and
 * returned as stored, with no null check.
 */
package org.ixnelix.dcas.services.impl;

import org.davic.mpeg.Service;
import org.davic.net.tuning.NetworkInterface;
import org.welronia.net.cas.module.CASSession;

/**
 * A descrambling session on a network interface; the service and its context may be null.
 */
public class CASSessionImpl implements CASSession {

	private int type;
	private NetworkInterface networkInterface;
	private Service service;
	private Object serviceContext;

	public CASSessionImpl(int type, NetworkInterface networkInterface, Service service,
			Object serviceContext) {
		this.type = type;
		this.networkInterface = networkInterface;
		// Kept as given; null is allowed.
		this.service = service;
		this.serviceContext = serviceContext;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public NetworkInterface getNetworkInterface() {
		return networkInterface;
	}
}
