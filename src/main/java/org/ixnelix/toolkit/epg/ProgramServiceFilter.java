package org.ixnelix.toolkit.epg;

/**
 * Selects the program services a query returns.
 */
public interface ProgramServiceFilter
{
	/**
	 * @return true to keep the service
	 */
	boolean accept(ProgramService programService);
}
