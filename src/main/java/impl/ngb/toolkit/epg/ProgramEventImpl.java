/*
 * Value object for one EPG event. The constructor stores the given fields and works out the end
 * date once, from the begin date and the duration. The getters return the stored references as
 * they are.
 */
package impl.ngb.toolkit.epg;

import java.util.Date;

import org.davic.net.dvb.DvbNetworkBoundLocator;
import org.ixnelix.toolkit.epg.ProgramEvent;

/**
 * An event of a ProgramServiceImpl.
 */
public class ProgramEventImpl implements ProgramEvent
{
	private DvbNetworkBoundLocator locator;
	private ProgramServiceImpl service;
	private String title;
	private String shortDescription;
	private String languageCode;
	private Date beginDate;
	private Date endDate;
	private byte[] nibbles;
	private boolean CALockMode;

	/**
	 * @param duration in seconds
	 */
	public ProgramEventImpl(DvbNetworkBoundLocator locator, ProgramServiceImpl service, String title,
			String shortDescription, String languageCode, Date beginDate, int duration, byte[] nibbles,
			boolean CALockMode)
	{
		this.locator = locator;
		this.service = service;
		this.title = title;
		this.shortDescription = shortDescription;
		this.languageCode = languageCode;
		this.beginDate = beginDate;
		// The 1000L makes the multiplication long, so durations above 2,147,483 seconds do not
		// overflow int. beginDate must be non-null. A 5400-second event beginning at T ends at T +
		// 5,400,000 ms.
		this.endDate = new Date(beginDate.getTime() + duration * 1000L);
		this.nibbles = nibbles;
		this.CALockMode = CALockMode;
	}

	public String getTitle()
	{
		return title;
	}

	public String getShortDescription()
	{
		return shortDescription;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

	public Date getBeginDate()
	{
		return beginDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public byte[] getNibbles()
	{
		// Returns the array that was given to the constructor, without a copy, so any change made
		// to it shows through this event.
		return nibbles;
	}
}
