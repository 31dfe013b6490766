package org.ixnelix.toolkit.channelscan;

import impl.ngb.toolkit.channelscan.ChannelScanEngineImpl;

import java.util.Vector;

import org.davic.mpeg.ResourceException;
import org.ixnelix.broadcast.dvb.tuner.TuningParameters;

/**
 * 이 클래스는 SI정보를 얻기 위한 tuning 작업을 수행하는 기능을 제공한다.
 *
 */
public abstract class ChannelScanEngine
{
    /**
     * 수동  채널 스캔을 지정하는 상수
     */
    public static final int CHANNELSCAN_TYPE_MANUAL = 0;
    /**
     * NIT 테이블을 이용하여 채널 스캔을 하는것을 지삳하는 상수
     */
    public static final int CHANNELSCAN_TYPE_NIT = 1;
    /**
     * NIT ZONE 테이블을 이용하여 채널 스캔을 하는것을 지정하는 상
     */
    public static final int CHANNELSCAN_TYPE_ZONE= 2;

    public static final int CHANNELSCAN_TYPE_JSON= 3;


	/**
	 * Registry of every engine made by createInstance; its size is what caps creation.
	 */
	protected static Vector<ChannelScanEngineImpl> THE_INSTANCES= new Vector<ChannelScanEngineImpl>();
    /**
     * Upper bound on the registry size. Once two engines are registered, no further engine is
     * created.
     */
    private static int MAX_SCAN_ENGINES= 2;

	/**
	 * 채널 스캔 엔진을 새로 생성한다<br>
     * tuner#0을 이용하여 채널 스캔 엔진을 생성한다.
	 * @return ChannelScanEngine object
	 * @throws ResourceException이 instance를 생성할수 없는 경우 이 exception 발생
	 */
	public static ChannelScanEngine createInstance() throws ResourceException
	{
        // The no-argument form always uses tuner 0.
        return createInstance(0);
	}

	/**
	 * 채널 스캔 엔진을 새로 생성한다.<br>
     * 아래 parameter를 이용하여 tuner를 선택하여 채널 스캔 엔진을 생성한다.
     * @param tunerId used tuner ID, 생성하기를 원하는 tuner ID
	 * @return ChannelScanEngine object
	 * @throws ResourceException이 instance를 생성할수 없는 경우 이 exception 발생
	 */
	public static ChannelScanEngine createInstance(int tunerId) throws ResourceException
	{
        ChannelScanEngineImpl scanEngine= null;

        // When the registry already holds MAX_SCAN_ENGINES entries, nothing is built and null is
        // returned, so callers must check the result as well as catch ResourceException.
        if (THE_INSTANCES.size() < MAX_SCAN_ENGINES)
        {
            scanEngine= new ChannelScanEngineImpl(tunerId);

            // Only a newly built engine is registered, so the registry never holds null.
            THE_INSTANCES.add(scanEngine);
        }
    	return scanEngine;
	}

	/**
	 * Scanning을 위한 tune을 지정한다.<br>
	 * @param nImode : 채널을 스캔하는 방식을 지정한다. (ChannelScanEngine.CHANNELSCAN_TYPE_MANUAL, ChannelScanEngine.CHANNELSCAN_TYPE_NIT, ChannelScanEngine.CHANNELSCAN_TYPE_ZONE)
	 * @param tuning - scanning을 위한 tuning 파라미터
	 * @throws IllegalArgumentException - 잘못된 parameter가 들어온 경우
	 * @throws ResourceException - booking에 실패한 경우
	 */
	public abstract void startScan(int nImode, TuningParameters[] tuning)
	            throws IllegalArgumentException, ResourceException;


    /**
     * Unlike startScan, this takes one TuningParameters, then the PID and the table id of the
     * table to scan.
     */
    public abstract void startScanExt(TuningParameters tuning,int pid,int tableid)
                throws IllegalArgumentException, ResourceException;

	/**
	 * 스캔중인 채널의 SI 데이터를 store한다. SI store는 Asynchronous하게 동작하며 Store이 완서오디면 ChannelScaListener callback으로 결과를 return한다.<br>
	 * @param sFileName 채널의 정보를 져장하는 filename<br>
	 * @return Store 요청을 제대로 할수 없을 경우 false를 return한다. Store 결과는 Asynchronous하게 return한다.
	 */
	public abstract boolean saveServicesInfo(String sFileName);

    /**
     * Scan 결과를 file system에 저장한다.<br>
     * 이 함수를 call하면 스캔이 완료되고 나서 결과를 지정된 file에 store하며, store가 완료되면 ChannelScanEngineCallback.scanResultNotify listener가 call된다.
     * @return boolean - scan결과를 제대로 처리할 수 있는 상태이면 \c true, 그렇지 않으면 \c false를 return한다.
     * @see         org.ixnelix.toolkit.channelscan.ChannelScanListener
     */
    public abstract boolean saveScanResult();

	/**
	 * Tuning을 해제한다.<br>
	 * SI Store 함수 호출전 Scanning을 위해 설정한 tuning을 해제하는 함수이다.
	 */
	public abstract void cancel();

	/**
	 * 이 API 는 call 되었을 경우 ngb.si library가 관리하는 tuning responsibility를 해지하며 application 이 설정한 ChannelScanListener를 release한다. 따라서, 이 API 가 call 되고 나면 tuning 을 적용하거나 별도의 callback function 을 등록할수 없다.
	 *
	 */
	public abstract void release();

	/**
	 *  Tuning진행 관련 이벤트를 전달하기 위한 listener를 등록한다. tvos 는 tuning progress와 result를 이 ChannelScanListener를 통해 application 에게 전달한다. ChannelScanListener는 core Java Media Framework(JMF) TransitionListener 를 확장한 것으로 이용방식은 JMF에서 사용하는 방식과 동일하다.<br>
	 * @param theChannelScanListener ChannelScanListener interface를 구현한 object
	 *
	 */
	public abstract void addChannelScanListener(ChannelScanListener theChannelScanListener);

	/**
	 * addChannelScanListener(ChannelScanListener aListener)로 추가된 ChannelScanListener를 삭제한다.
	 * @param theChannelScanListener - ChannelScanListener interface를 구현한 object
	 */
	public abstract void removeChannelScanListener(ChannelScanListener theChannelScanListener);    
}
