package org.ixnelix.broadcast.dvb.tuner;

/**
 * Abstract class TunerEvent is intended to define events related to
 * Tuner
 */

public abstract class TunerEvent
{
	/**
	 * Any object may be the source. It is stored as given, null included.
	 */
	private Object tuner = null;
	
	/**
     * Protected constructor of TunerEvent
     * @param Tuner Tuner which sends the event.
     */
	protected TunerEvent(Object Tuner)
	{
		this.tuner = Tuner;
	}	
	
	/**
     * the source function of <code>TunerEvent</code>
     * @return source a <code>Object</code>
     */
	public Object getSource()
	{
		return tuner;
	}
}
