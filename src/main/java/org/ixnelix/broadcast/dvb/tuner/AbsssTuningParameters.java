/*
 * Holds the frequency, symbol rate and polarization for a satellite tune request and always
 * reports the satellite delivery system type through TuningParameters. Setters and the constructor
 * store values as given, with no check against the polarization constants.
 */
package org.ixnelix.broadcast.dvb.tuner;

/**
 *  ABS-S satellite tuning parameters
 */

public class  AbsssTuningParameters implements TuningParameters
{
	/**
	 * Polarization modes.
	 */	
	public static final int ABS_SS_POLAR_LINEAR_H = 0x00;
	
	public static final int ABS_SS_POLAR_LINEAR_V = 0x01;
	
	public static final int ABS_SS_POLAR_CIRCULAR_L = 0x02;
	
	public static final int ABS_SS_POLAR_CIRCULAR_R = 0x03;
	
    /**
     * -1 marks an unset value; the no-argument constructor leaves all three fields at -1 until a
     * setter runs.
     */
    private int frequency = -1;    
	
	private int symbolRate = -1;
	
	private int polarization = -1;
	// Functions
	/*
	 * Constructor.
	 */
	public AbsssTuningParameters( )
	{		
	}

	public AbsssTuningParameters(int frequency, int symbolRate, int polarization)
	{
		this.frequency = frequency;
		this.symbolRate = symbolRate;
		this.polarization = polarization;
	}

	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}
	
	public int getFrequency()
	{
		return frequency;
	}
	
	public void setPolarization(int polarization)
	{
		this.polarization = polarization;
	}
	
	public int getPolarization()
	{
		return polarization;
	}
	
	public void setSymbolRate(int symbolRate)
	{
		this.symbolRate = symbolRate;
	}
	
	public int getSymbolRate()
	{
		return symbolRate;
	}
	
	public int getDeliverySystemType()
	{
		return DeliverySystemType.SATELLITE_DELIVERY_SYSTEM;
	}
}
