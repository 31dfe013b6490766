package org.ixnelix.toolkit.epg;

/**
 * Selects the program events a query returns.
 */
public interface ProgramEventFilter
{
	/**
	 * @return true to keep the event
	 */
	boolean accept(ProgramEvent programEvent);
}
