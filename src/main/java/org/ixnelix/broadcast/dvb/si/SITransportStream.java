package org.ixnelix.broadcast.dvb.si;

/**
 * A transport stream of a network.
 */
public interface SITransportStream
{
	public int getNetworkID();

	public int getOriginalNetworkID();

	public int getTransportStreamID();
}
