package org.ixnelix.toolkit.epg;

import java.util.Date;

/**
 * One event (programme) of a ProgramService, as the EIT describes it.
 */
public interface ProgramEvent
{
	/**
	 * The event's title.
	 */
	String getTitle();

	/**
	 * The event's short description.
	 */
	String getShortDescription();

	/**
	 * ISO 639 language code of the title and description.
	 */
	String getLanguageCode();

	/**
	 * When the event begins.
	 */
	Date getBeginDate();

	/**
	 * When the event ends: the begin date plus the duration.
	 */
	Date getEndDate();

	/**
	 * Content nibbles of the content descriptor, as bytes.
	 */
	byte[] getNibbles();
}
