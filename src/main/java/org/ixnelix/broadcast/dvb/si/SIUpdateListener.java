/*
 * Single callback that receives each SIUpdateEvent.
 */
package org.ixnelix.broadcast.dvb.si;

/**
 * Receives the changes of a monitored SI table.
 */
public interface SIUpdateListener
{
	public void postEvent(SIUpdateEvent event);
}
