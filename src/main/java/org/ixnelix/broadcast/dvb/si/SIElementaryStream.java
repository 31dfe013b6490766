/*
 * Read-only view of one stream: its PID, stream type and component tag.
 */
package org.ixnelix.broadcast.dvb.si;

/**
 * An elementary stream of a service, as its PMT lists it.
 */
public interface SIElementaryStream
{
	public int getPID();

	public int getStreamType();

	public int getComponentTag();
}
