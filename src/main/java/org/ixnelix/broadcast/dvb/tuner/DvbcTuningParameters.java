package org.ixnelix.broadcast.dvb.tuner;

/**
 *	DVB Cable Tuning parameter interface class for tuning 
 */

public class  DvbcTuningParameters implements TuningParameters
{	
	/**
	 * Undefined modulation.
	 */		
	public static final int DVB_C_MOD_UNDEFINED = 0x00;
	/**
	 * DVB-C 16 QAM (QAM modulation)
	 */		
	public static final int DVB_C_MOD_QAM16 = 0x01;
	/**
	 * DVB-C 32 QAM (QAM modulation)
	 */		
	public static final int DVB_C_MOD_QAM32 = 0x02;
	/**
	 * DVB-C 64 QAM (QAM modulation)
	 */		
	public static final int DVB_C_MOD_QAM64 = 0x03;
	/**
	 * DVB-C 128 QAM (QAM modulation)
	 */		
	public static final int DVB_C_MOD_QAM128 = 0x04;
	/**
	 * DVB-C 256 QAM (QAM modulation)
	 */		
	public static final int DVB_C_MOD_QAM256 = 0x05;

	/**
	 * Frequency and symbol rate use -1 for unset. Modulation starts at DVB_C_MOD_UNDEFINED (0),
	 * which lies below the QAM codes 1 to 5.
	 */
	private int frequency = -1;
	
	private int modulation = DVB_C_MOD_UNDEFINED;
	
	private int symbolRate = -1;

	// Functions
	/*
	 * Constructor.
	 */
	public DvbcTuningParameters()
	{
	}

	/**
	 * Stored as given. No value is range-checked here or in the setters.
	 */
	public DvbcTuningParameters(int frequency, int modulation, int symbolRate)
	{
		this.frequency = frequency;
		this.modulation = modulation;
		this.symbolRate = symbolRate;
	}
	
	public void setFrequency(int frequency)
	{
		this.frequency = frequency;
	}
	
	public int getFrequency()
	{
		return frequency;
	}
	
	public void setModulation(int modulation)
	{
		this.modulation = modulation;
	}
	
	public int getModulation()
	{
		return modulation;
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
		return DeliverySystemType.CABLE_DELIVERY_SYSTEM;
	}
}
