/*
 * Read-only view of a service: its original network, transport stream and service ids, plus its
 * name.
 */
package org.ixnelix.broadcast.dvb.si;

/**
 * A service described by an SDT.
 */
public interface SIService
{
	public int getOriginalNetworkID();

	public int getTransportStreamID();

	public int getServiceID();

	public String getServiceName();
}
