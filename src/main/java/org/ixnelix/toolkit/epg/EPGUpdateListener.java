/*
 * Single callback that receives each EPGUpdateEvent with the services now held.
 */
package org.ixnelix.toolkit.epg;

/**
 * Told by an EPGManager when the services the box holds change.
 */
public interface EPGUpdateListener
{
	void onUpdate(EPGUpdateEvent event);
}
