package org.ixnelix.broadcast.dvb.tuner;

/**
 * Interface TuningListener is intended to define methods to be used
 * when processing events provided by a Tuner.
 */
public interface TuningListener
{
	/**
	 * This method is called when a TunerEvent is dispatched
	 * for this TuningListener.
	 *
	 * @param evt TunerEvent that triggered this
	 * notification and identifies the type of event that occured.
	 */
	public void receiveNIEvent (TunerEvent evt);	
}
