/*
 * Record with no setters; the listener and index it returns are what CASEventListenerInfoService
 * reports as its index and sends events to.
 */
package org.ixnelix.dcas.services.impl;

import org.welronia.net.cas.event.CASEventListener;

/**
 * A registered CAS event listener: the listener, its service context and the index the event
 * service gave it.
 */
public class CASEventListenerInfo {

	private CASEventListener listener;
	private Object serviceContext;
	private int index;

	public CASEventListenerInfo(CASEventListener listener, Object serviceContext, int index) {
		this.listener = listener;
		this.serviceContext = serviceContext;
		this.index = index;
	}

	public CASEventListener getEventListener() {
		return listener;
	}

	public int getIndex() {
		return index;
	}
}
