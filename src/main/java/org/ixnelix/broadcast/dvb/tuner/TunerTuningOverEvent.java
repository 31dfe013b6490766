package org.ixnelix.broadcast.dvb.tuner;

/**
 * Event sent by a <code>Tuner</code> when tuning is over; it carries
 * the result of the tuning.
 */

public class TunerTuningOverEvent extends TunerEvent
{
	/**
	 * Values for getStatus. The constructor stores any int, so callers may also see other values.
	 */
	public static final int SUCCEEDED = 0x00;
	public static final int FAILED = 0x01;
	
	private int status = TunerTuningOverEvent.SUCCEEDED;
	/**
	 * constructor of <code>TunerTuningOverEvent</code>
	 * @param tuner Tuner which sends the event.
	 * @param status result of tuning.
	 */
	public TunerTuningOverEvent(Object tuner, int status)
	{
		super(tuner);
		this.status = status;
	}
	
	public int getStatus()
	{
		return status;
	}
}
