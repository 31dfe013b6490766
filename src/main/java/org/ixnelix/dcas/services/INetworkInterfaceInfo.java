/*
 * Mutable holder of one interface index; id stays 0 until setId is called.
 */
package org.ixnelix.dcas.services;

/**
 * The network interface a CAT came from, by its index in the receiver's interface list.
 */
public class INetworkInterfaceInfo {

	private int id;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
