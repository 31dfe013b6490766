/*
 * Read-only carrier of one event's EIT fields. Apart from eventId, its getters match
 * ProgramEventImpl's constructor parameters, and the duration here is also in seconds, which
 * ProgramEventImpl turns into an end date.
 */
package impl.ngb.toolkit.epg;

import java.util.Date;

/**
 * One EIT event of a service, as the native side fills it in.
 */
public class ProgramEventObject
{
	private int eventId;
	private String title;
	private String shortDesp;
	private String languageCode;
	private Date beginDate;
	/** Duration in seconds, as the EIT carries it. */
	private int duration;
	private byte[] nibbles;
	private boolean CALockMode;

	public int getEventId()
	{
		return eventId;
	}

	public String getTitle()
	{
		return title;
	}

	public String getShortDesp()
	{
		return shortDesp;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

	public Date getBeginDate()
	{
		return beginDate;
	}

	public int getDuration()
	{
		return duration;
	}

	public byte[] getNibbles()
	{
		return nibbles;
	}

	public boolean isCALockMode()
	{
		return CALockMode;
	}
}
