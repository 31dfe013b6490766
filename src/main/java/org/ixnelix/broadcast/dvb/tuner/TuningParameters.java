package org.ixnelix.broadcast.dvb.tuner;

/**
 *	TuningParameters is the common interface of the tuning parameter classes.<br>
 */

public interface TuningParameters
{
	/**
	 * Fetch the delivery system associated with the TuningParameters.
	 * 
	 * @return delivery system type (SATELLITE_DELIVERY_SYSTEM, CABLE_DELIVERY_SYSTEM, TERRESTRIAL_DELIVERY_SYSTEM or UNKNOWN_DELIVERY_SYSTEM)
	 * 
	 */	
	public int getDeliverySystemType();
}
