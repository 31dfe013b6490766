package org.ixnelix.toolkit.epg;

import org.davic.net.dvb.DvbNetworkBoundLocator;

/**
 * Interface fields are implicitly static and final even where only "public static" is written.
 * Some service-type constants are short and some are int. Both widen to int without loss when
 * compared with getServiceType().
 */
public interface ProgramService 
{
	
    /**
     * Reserved for future use byte.<br>
     */
	public static short SERVICE_TYPE_RESERVED=0x00;

	/**
	 * 일반 디지털 TV 서비스 byte.<br>
	 */
    public static short SERVICE_TYPE_DIGITAL_TELEVISION = 0x01;

	/**
	 * 일반 디지털 라디오 서비스 byte.<br>
	 */
    public static short SERVICE_TYPE_DIGITAL_RADIO_SOUND = 0x02;

	/**
	 * 디지털 Teletext 서비스 byte.<br>
	 */
    public static short SERVICE_TYPE_TELETEXT = 0x03;

	/**
	 * NVOD(Near Video on Deman) Reference 서비스 byte.<br>
	 * 	 */
    public static short SERVICE_TYPE_NVOD_REFERENCE = 0x04;

	/**
	 * NVOD(Near Video on Deman) Time Shifted 서비스 byte.<br>
	 */
    public static short SERVICE_TYPE_NVOD_TIME_SHIFTED = 0x05;

	/**
	 * 디지털 Mosaic 서비스 byte.<br>
	 */
    public static short SERVICE_TYPE_MOSAIC = 0x06;
    
	/**
	 * 디지털 PAL 서비스 byte.<br>
	 */
    public static int SERVICE_TYPE_PAL= 0x07;
    
	/**
	 * 디지털 SECAM 서비스 byte.<br>
	 */
    public static int SERVICE_TYPE_SECAM= 0x08;
    
	/**
	 * 디지털 D/D2MAC 서비스 byte.<br>
	 */
    public static int SERVICE_TYPE_D_D2_MAC= 0x09;
    
	/**
	 * 디지털 F/M 라디오 서비스 byte.<br>
	 */
    public static int SERVICE_TYPE_FM_RADIO= 0x0A;
    
	/**
	 * 디지털 NTSC 서비스 byte.<br>
	 */
    public static int SERVICE_TYPE_NTSC= 0x0B;

	/**
	 * 데이터 방송 서비스 byte.<br>
	 */
    public static short SERVICE_TYPE_DATA_BROADCAST= 0x0C;
    
	/**
	 * CI 서비스 byte.<br>
	 */
    public static int SERVICE_TYPE_RESERVED_FOR_CI= 0x0D;
    
	/**
	 * RCS Map 서비스 byte.<br>
	 */
    public static int SERVICE_TYPE_RCS_MAP= 0x0E;
    
	/**
	 * RCS FLS 서비스 byte.<br>
	 */
    public static int SERVICE_TYPE_RCS_FLS= 0x0F;
    
	/**
	 * DVB-MHP 서비스 byte.<br>
	 */
    public static int SERVICE_TYPE_DVB_MHP= 0x10;

	/**
	 * Returns the manager this service belongs to. After another getEPGManager() call, that
	 * manager may no longer be in EPGManager's registry.
	 */
	EPGManager getEPGManager();

    /**
     * MPEG Service가 속한 서비스 제공자의 이름을 return한다.<br>
     * @return 서비스 제공자의 이름<br>
     */
    String getServiceName();

    /**
     * Service locator을 return한다.<br>
     * @return DvbNetworkBoundLocator<br>
     */
    DvbNetworkBoundLocator getDvbLocator();

    /**
     * Transport stream을 구성하는 네트워크 id를 return한다.<br>
     * @return 4자리 network id<br>
     */
    int getNetworkID();

    /**
     * Station이 EIT에 나타는 Service 순서.<br>
     * @return service 순서
     */
    int getServiceLogicNumber();
    
    /**
     * CA Free Mode 여부.<br>
     * @return CA Free Mode 여부
     */
    boolean getCAFreeMode();
    
    /**
     * Service Type.<br>
     * @return 데이터 서비스, 오디오 서비스와 같은 Service Type을 전달한다.
     */
    int getServiceType();
    
    /**
     * Service owner 가 정해준 지정된 조건에 따라 program event 를 가져와준다. 필요에 따라 시청 또는 현재 event 만을 추출하며 Service 별 event description 을 가능하게 한다.
     */
    
    ProgramEvent[] getProgramEvents(ProgramEventFilter aFilter);
    
    /**
     * 현재 시청중인  event 의 object reference 값을 돌려준다.
     */
    
    ProgramEvent getPresentProgramEvent();
    
    /**
     * 다음 시청될 event 의 object reference 값을 돌려준다.
     */
    
    ProgramEvent getFollowingProgramEvent();


}
