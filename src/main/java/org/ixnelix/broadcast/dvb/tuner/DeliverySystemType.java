package org.ixnelix.broadcast.dvb.tuner;

/**
 *	DeliverySystemType holds the delivery system type constants.<br>
 */

public interface DeliverySystemType
{
	/**
    * Satellite delivery network.
    */
	public static final int SATELLITE_DELIVERY_SYSTEM = 0x00;

	/**
    * Cable Delivery Network.
    */
	public static final int CABLE_DELIVERY_SYSTEM = 0x01;

	/**
    * Terrestrial Delivery Network.
    */
	public static final int TERRESTRIAL_DELIVERY_SYSTEM = 0x02;
	
	/**
	 * Unknown Delivery System
	 */
	public static final int UNKNOWN_DELIVERY_SYSTEM = 0xFF;
}
