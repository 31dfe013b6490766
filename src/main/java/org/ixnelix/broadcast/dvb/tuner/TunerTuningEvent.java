package org.ixnelix.broadcast.dvb.tuner;

/**
 * Tuning event sent by a <code>Tuner</code>.
 */

public class TunerTuningEvent extends TunerEvent
{
	/**
	 * Create correct TunerTuningEvent
	 * @param Tuner Tuner which throw the TuningEvent.
	 */
	public TunerTuningEvent(Object Tuner)
	{
		// Carries only its source. The tuning result comes in TunerTuningOverEvent.
		super(Tuner);
	}
}
