/*
 * Update notice from an EPGManager that carries an array of services; the final field keeps the
 * reference given, so every getProgramServices call returns that same array.
 */
package org.ixnelix.toolkit.epg;

import java.util.EventObject;

/**
 * The services an EPGManager holds after an update; its source is that manager.
 */
public abstract class EPGUpdateEvent extends EventObject
{
	private static final long serialVersionUID = 1L;
	private final ProgramService[] services;

	protected EPGUpdateEvent(EPGManager source, ProgramService[] services)
	{
		super(source);
		this.services = services;
	}

	/**
	 * @return the services now stored
	 */
	public ProgramService[] getProgramServices()
	{
		return services;
	}
}
