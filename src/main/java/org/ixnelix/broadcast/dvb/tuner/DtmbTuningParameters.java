/*
 * Holds the frequency, modulation and bandwidth for a terrestrial DTMB tune request and always
 * reports the terrestrial delivery system type. Modulation and bandwidth start at QAM64 and 8000,
 * so a caller using the no-argument constructor needs only to set the frequency. The coding ratio
 * and PN mode getters return fixed constants, whatever the three fields hold.
 */
package org.ixnelix.broadcast.dvb.tuner;

/**
 *  DTMB terrestrial tuning parameters
 */

public class  DtmbTuningParameters implements TuningParameters
{	
	/**
	 * Undefined modulation.
	 */		
	public static final int DTMB_MOD_UNDEFINED = 0x00;
	
	/**
	 * DTMB Modulation formats
	 */
	public static final int DTMB_MOD_QAM4 = 0x01;
	
	public static final int DTMB_MOD_QAM4_NR = 0x02;
	
	public static final int DTMB_MOD_QAM16 = 0x03;
	
	public static final int DTMB_MOD_QAM32 = 0x04;
	
	public static final int DTMB_MOD_QAM64 = 0x05;
	
	public static final int DTMB_MOD_QAM128 = 0x06;
	
	public static final int DTMB_MOD_QAM256 = 0x07;
	
	public static final int DTMB_MOD_QAM512 = 0x08;
	
	/**
	 * DTMB bandwidth
	 */
	public static final int DTMB_BANDWIDTH_6M = 0X1770; //6000
	
	public static final int DTMB_BANDWIDTH_7M = 0X1B58; //7000
	
	public static final int DTMB_BANDWIDTH_8M = 0X1F40; //8000


    /**
     * PN modes and coding ratios are strings, unlike the int codes above; getPNMode and
     * getCodingRatio each return one fixed member of these sets.
     */
    public static final String DTMB_PNMODE_PN595 = "PN595";
    
    public static final String DTMB_PNMODE_PN420 = "PN420";

    public static final String DTMB_PNMODE_PN945 = "PN945";
    
    public static final String DTMB_CODING_Z4 = "0.4";    

    public static final String DTMB_CODING_Z6 = "0.6";    

    public static final String DTMB_CODING_Z8 = "0.8";    

    /**
     * -1 marks an unset frequency; only the constructor with arguments or setFrequency replaces
     * it.
     */
    private int frequency = -1;
	
	private int modulation = DTMB_MOD_QAM64;
	 
	/**
	 * setBandWidth stores any int, not only one of the three DTMB_BANDWIDTH_ values.
	 */
	private int bandWidth = DTMB_BANDWIDTH_8M;

	// Functions
	/*
	 * Constructor.
	 */
	public DtmbTuningParameters()
	{	
	}

	public DtmbTuningParameters(int frequency, int modulation, int bandWidth)
	{
		this.frequency = frequency;
		this.modulation = modulation;
		this.bandWidth = bandWidth;
	}

    public void setFrequency(int frequency)
    {
        this.frequency = frequency;
    }

	public void setModulation(int modulation)
	{
		this.modulation = modulation;
	}

	public void setBandWidth(int bandWidth)
	{
		this.bandWidth = bandWidth;
	}

    public int getFrequency()
    {
        return frequency;
    }

	public int getModulation()
	{
		return modulation;
	}

	public int getBandWidth()
	{
		return bandWidth;
	}
	
    /**
     * Does not depend on modulation or bandwidth.
     */
    public String getCodingRatio()
    {
        return DTMB_CODING_Z4;
    }

    public String getPNMode()
    {
        return DTMB_PNMODE_PN595;
    }

    public int getDeliverySystemType()
	{
		return DeliverySystemType.TERRESTRIAL_DELIVERY_SYSTEM;
	}
}
