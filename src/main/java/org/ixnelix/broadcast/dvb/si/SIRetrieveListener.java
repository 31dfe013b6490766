/*
 * Single callback that takes either a success or a failure retrieval event.
 */
package org.ixnelix.broadcast.dvb.si;

/**
 * Receives the answer to an SI retrieval.
 */
public interface SIRetrieveListener
{
	public void postEvent(SIRetrieveEvent event);
}
