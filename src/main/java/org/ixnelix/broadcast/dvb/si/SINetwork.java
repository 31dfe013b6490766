/*
 * Read-only view of a network: its id and its name.
 */
package org.ixnelix.broadcast.dvb.si;

/**
 * A network described by a NIT.
 */
public interface SINetwork
{
	public int getNetworkID();

	public String getNetworkName();
}
