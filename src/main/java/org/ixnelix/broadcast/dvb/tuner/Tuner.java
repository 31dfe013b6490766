package org.ixnelix.broadcast.dvb.tuner;

import org.davic.mpeg.TransportStream;
import org.davic.net.tuning.NetworkInterface;

/**
 * A tuner front end. StreamTable gathers listAccessibleTransportStreams from every tuner that
 * TunerManager holds.
 */
public interface Tuner extends NetworkInterface
{
	
	public int tune(TuningParameters tuningParam) throws IllegalArgumentException, TunerException;
	
	/**
	 * Throws TuningParameterNotFoundException when the tuner is not tuned to a frequency.
	 */
	public TuningParameters getCurrentTunningParam() throws TuningParameterNotFoundException;
	
    /**
	 * This method shall return the signal intensity.
	 * 
	 * @return 0 is signal is no detected, otherwise, signal intensity (in percent) 
	 */ 	
	public int getSignalIntensity();
	
    /**
	 * This method shall return the signal quality.
	 * 
	 * @return 0 is signal is no detected, otherwise, signal quality (in percent) 
	 */
	public int getSignalQuality();

	/**
	 * Add a TuningListener.
	 * @param listener TunerListener to add in Tuner
	 */
	public void addNetworkInterfaceListener(TuningListener listener);

	/**
	 * Remove a TuningListener.
	 * @param listener TunerListener to remove from Tuner
	 */
	public void removeNetworkInterfaceListener(TuningListener listener);
	
	/**
	 * Fetch the transport stream currently selected by a
     * Tuner.

	 * @return the current transport stream
	 * 
	 */
	public TransportStream getCurrentTransportStream ();

	/**
	 * Compare with TuningParameters.getDeliverySystemType, which yields DeliverySystemType
	 * constants.
	 */
	public int getDeliverySystemType();
	
	public int getTunerId();

	/**
     * Retrieves an array of <code>TransportStream</code> objects
     * currently accessible. This API may provide information that is 
	 * specific to a particular broadcast or other network type.
     * 
     * @return an array of <code>TransportStream</code> objects which are
	 * accessible
     * 
     */
	public TransportStream[] listAccessibleTransportStreams ();
}
