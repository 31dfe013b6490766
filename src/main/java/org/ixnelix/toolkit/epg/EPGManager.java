package org.ixnelix.toolkit.epg;

import impl.ngb.toolkit.epg.EPGManagerImpl;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Vector;

import org.davic.net.dvb.DvbNetworkBoundLocator;
import org.ixnelix.broadcast.dvb.si.InvalidPeriodException;

/**
 * Service Manager 를 통해 획득한 Service 와 Event information 을 관리하는 EPGmanager 를 통해 service 와 event information 을 관리한다. Service Manager 를 통해 service를 선택한 뒤, 선택된 service 에 해당하는 event 정보를 요청, 일련의 service 와 event 를 관리하는 main manager class 이다. Application 은 이 injterface 를 통해 service 와 event 에 대한 모든 정보를 얻을 수 있다.
 */
public abstract class EPGManager
{
    /**
     * Holds only the managers built by the latest getEPGManager call.
     */
    protected static Vector<EPGManagerImpl> THE_INSTANCES= new Vector<EPGManagerImpl>();

    public static EPGManager[] getEPGManager(){
    	
    	System.out.println("################getEPGManager()##############");
    	// Each call discards the previous registry and builds one new manager per tuner. Arrays
    	// returned by earlier calls still hold the old managers, which this registry no longer
    	// tracks.
    	THE_INSTANCES.clear();
    	THE_INSTANCES.removeAllElements();
    	
        int[] tuneids= EPGManagerImpl.getAllTuners();
        EPGManagerImpl thinstance= null;

            // The result is ordered like getAllTuners(), one entry per tuner id. An empty tuner
            // list gives an empty array, not null.
            for(int i=0;i<tuneids.length;i++){
                thinstance= new EPGManagerImpl(tuneids[i]);

                THE_INSTANCES.add(thinstance);
            }

        // Returns a fresh array, so callers that change it do not change the registry.
        return THE_INSTANCES.toArray(new EPGManager[THE_INSTANCES.size()]);

    }
    
	/**
	 * 이 함수는  SI parsing결과로 생성된 Network ID 리스트(Integer)를 return 한다.<br>
	 * @return Network ID List를 포함하는 Integer Array object또는 null
	 */
	public abstract Integer[] getNetworkIDs();

	/**
	 * 이 함수는 SI parsing으로 생성된 Network 이름을 return한다.<br>
	 * Network ID는 serviceGetNetworkIDs함수를 이용하여 얻는다.
	 * @param netid getServiceNetworkIDs함수로 얻은 Network ID중 하나
	 * @return Network ID에 해당하는 Network 이름을 포함하는 String object
	 */
	public abstract String getNetworkName(int netid);

	/**
	 * 이 함수는 network ID와 service ID에 해당하는 Service object를 return한다.<br>
	 * Service는 EPG(Electronic Program Guide)에서 최소 단위로 불려지는 이름으로 Transport Stream에서 독립적으로 사용할수 있는 최소의 단위방송이다.
	 * @param netid service를 구성하는 network ID<br>
	 * @param svcid service id
	 * @return Service object
	 * @throws InvalidParameterException argument가 잘못된경우 return됨
	 */
	public abstract ProgramService getService(int netid,int svcid) throws InvalidParameterException;

	/**
	 * 이 함수는 network ID와 service ID에 해당하는 Service object를 return한다.<br>
	 * Service는 EPG(Electronic Program Guide)에서 최소 단위로 불려지는 이름으로 Transport Stream에서 독립적으로 사용할수 있는 최소의 단위방송이다.
	 * @param theLocator service를 구성하는 DvbNetworkBoundLocator<br>
	 * @return Service object를 return한다.  
	 * @throws InvalidParameterException aLocator가 잘못된경우 return됨
	 */
	public abstract ProgramService getService(DvbNetworkBoundLocator theLocator) throws InvalidParameterException;


	/**
	 * 이 함수는 station 객체를 리턴한다. Station은 Service가 구성되는 단말의 Tuning 구성 정보로 이 station 정보름 이용하여 Transport stream을 불러낼수 있다.<br/>
	 * ReservableStation에 의해서 guard가 될수 있다.
	 * @param aFilter service filter
	 * @return Filter에 의해서 필터된 station list<br>
	 * @throws InvalidParameterException - filter가 잘못 지정된경우
	 */
	public abstract ProgramService[] getServices(ProgramServiceFilter aFilter) throws InvalidParameterException;
	/**
	 * 이 함수는 service에 대한 SI table을 parsing하여 기본 SI인 PresentFollowinfProgramEvent를 return한다.<br>
	 * 이 함수는 PresentFollowingProgramEvent SI table을 parsing하는 routine으로 application이 SI 결과를 return받기 위해 사용하는 함수는 아니므로 사용하지 않기를 강력히 권고하며 event 검색시 사용하지 않는다.
	 * @param theLocator programService
	 * @return ProgramService object
	 * @throws InvalidParameterException aServiceLocator가 잘못지정된 경우
	 */
	public abstract ProgramService getPresentFollwingEvent(DvbNetworkBoundLocator theLocator) throws InvalidParameterException;

	/**
	 * 이 함수는 특정 service의 event정보를 return한다.
	 */
	public abstract ProgramService getProgramService(DvbNetworkBoundLocator theLocator, Date startTime, Date endTime) throws InvalidParameterException, InvalidPeriodException;
	/**
	 * Selects events by count and direction from startTime instead of by an end time, so this
	 * overload declares no InvalidPeriodException.
	 */
	public abstract ProgramService getProgramService(DvbNetworkBoundLocator theLocator, Date startTime, int selectCnt, boolean forward) throws InvalidParameterException;
	
	/**
	 * 이 함수는 특정 service의 event정보를 return한다.
	 */
	public abstract ProgramService[] getProgramServices(ProgramServiceFilter aFilter);
	
	/**
	 * Only the overloads that take a start/end range declare InvalidPeriodException.
	 */
	public abstract ProgramService[] getProgramServices(ProgramServiceFilter aFilter, Date startTime, Date endTime) throws InvalidPeriodException;


	/**
	 * EPG update를 통지하는listener를 추가한다.<br>
	 *
	 * @param theEPGUpdateListener
	 */
	public abstract void addUpdateListener(EPGUpdateListener theEPGUpdateListener);
        
	/**
     * EPG update를 통지하는listener를 삭제한다.
	 * @param theEPGUpdateListener
	 */
	public abstract void removeUpdateListener(EPGUpdateListener theEPGUpdateListener);    
}
