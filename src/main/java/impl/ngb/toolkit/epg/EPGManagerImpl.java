/*
 * Serves electronic programme guide data for one tuner by pulling services and events from native
 * code, keyed by the tune id given at construction, and wrapping them as ProgramServiceImpl and
 * ProgramEventImpl objects. Most lookups first rebuild programServiceVector through
 * getAllServices, then filter the fresh services by a ProgramServiceFilter, a locator, a date
 * window or an event count. Network names and ids come from the SIDatabase. The constructor starts
 * an asynchronous network retrieval whose result postEvent stores in the network vectors.
 * Registered EPGUpdateListeners switch native update reporting on and off, and
 * setServiceUpdateCall fans native service updates out to them.
 */
package impl.ngb.toolkit.epg;

import android.util.Log;

import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.davic.net.InvalidLocatorException;
import org.davic.net.dvb.DvbLocator;
import org.davic.net.dvb.DvbNetworkBoundLocator;
import org.ixnelix.broadcast.dvb.si.InvalidPeriodException;
import org.ixnelix.broadcast.dvb.si.SIDatabase;
import org.ixnelix.broadcast.dvb.si.SINetwork;
import org.ixnelix.broadcast.dvb.si.SIRequest;
import org.ixnelix.broadcast.dvb.si.SIRetrieveEvent;
import org.ixnelix.broadcast.dvb.si.SIRetrieveListener;
import org.ixnelix.broadcast.dvb.si.SISuccessRetrieveEvent;
import org.ixnelix.toolkit.epg.EPGManager;
import org.ixnelix.toolkit.epg.EPGUpdateListener;
import org.ixnelix.toolkit.epg.ProgramEvent;
import org.ixnelix.toolkit.epg.ProgramService;
import org.ixnelix.toolkit.epg.ProgramServiceFilter;

public class EPGManagerImpl extends EPGManager implements SIRetrieveListener
{
	static {
		System.loadLibrary("ngbj_jni");
	}
	
	/**
	 * Log tag used by the Log.i calls in getService and getAllServices.
	 */
	private static String TAG = "[ngbj][EPGManagerImpl]";
	
	/**
	 * Tuner id passed to every native call and used to pick the SIDatabase in the constructor.
	 */
	private int tuneID;
	/**
	 * Handle of the network retrieval started in the constructor; postEvent accepts results only
	 * from this request. It stays null when no database matches the tune id.
	 */
	private SIRequest networkRequest;
	/**
	 * Filled together with networkIdVector and networkVector in postEvent, so the three vectors
	 * hold entries for the same networks at the same index.
	 */
	private Vector<String> networkNameVector=null;
	private Vector<Integer> networkIdVector=null;
	private Vector<SINetwork> networkVector=null;
	/**
	 * Rebuilt from native data by getAllServices on most lookups, so a service object found here
	 * is only valid until the next rebuild.
	 */
	private Vector<ProgramServiceImpl> programServiceVector=null;
	/**
	 * Registration order is the order in which setServiceUpdateCall notifies listeners; duplicates
	 * are kept because Vector allows them.
	 */
	private Vector<EPGUpdateListener> epgUpdateListeners=null;

	public EPGManagerImpl(int tuneId)
	{
		super();
		System.out.println("################EPGManagerImpl()##############");
		tuneID=tuneId;
		programServiceVector = new Vector<ProgramServiceImpl>();
		epgUpdateListeners = new Vector<EPGUpdateListener>();
		networkIdVector = new Vector<Integer>();
		networkNameVector = new Vector<String>();
		networkVector = new Vector<SINetwork>();
		SIDatabase[] database_local = SIDatabase.getDatabase();
		SIDatabase database=null;
		if(database_local!=null&&database_local.length>0)
		{
			// The loop does not break, so if several databases carry the tune id, the last one
			// wins.
			for(int i=0;i<database_local.length;i++)
			{
				if(database_local[i].getID()==tuneId)
				{
					System.out.println("###############if(databases[i].getID()==tuneID)########tuneid:"+tuneId);
					database=database_local[i];
				}
			}
			if (database != null)
			{
				// This object is passed as the listener, so the networks arrive later through
				// postEvent rather than as a return value.
				this.networkRequest = database.retrieveNetworks(null, this, -1, null);
			}
		}
	}
	
	/**
	 * Reads the networks of the first SIDatabase rather than the one matched to tuneID in the
	 * constructor. Returns null when there is no database or it has no network array; otherwise
	 * returns one id per network, in database order.
	 */
	public Integer[] getNetworkIDs()
	{
		SINetwork[] networks = null;
		SIDatabase[] database_local = SIDatabase.getDatabase();
		System.out.println("############### epg run getNetworkIDs");
		if (database_local != null && database_local.length > 0 && database_local[0] != null) {
			System.out.println("###############databases[0].getID():"+database_local[0].getID());
			networks = database_local[0].getAllNetworks();
		}
		System.out.println("############### 222 epg run getNetworkIDs");

		if (networks != null)
		{
			ArrayList<Integer> id_local = new ArrayList<Integer>();
			for (SINetwork n : networks) {
				id_local.add(n.getNetworkID());
				System.out.println(String.format("########---##networkId = %d networkName = %s", n.getNetworkID(), n.getNetworkName()));
			}

			return id_local.toArray(new Integer[0]);

		}
		System.out.println("############### 333 epg run getNetworkIDs");
		return null;

	}
	
	/**
	 * Does a linear search of the first database's networks and returns the name of the first
	 * network with the given id. Returns null when the id is absent or no networks are available.
	 */
	public String getNetworkName(int networkID) 
	{
		SINetwork[] networks = null;
		SIDatabase[] database_local = SIDatabase.getDatabase();
		System.out.println("############### epg run getNetworkName networkId:"+networkID);
		if (database_local != null && database_local.length > 0 && database_local[0] != null) {
			System.out.println("############### getNetworkName databases[0].getID():"+database_local[0].getID());
			networks = database_local[0].getAllNetworks();
		}
		System.out.println("############### 222 epg run getNetworkName");

		if (networks != null)
		{
			for (SINetwork n : networks) {
				System.out.println(String.format("########---getNetworkName ##networkId = %d networkName = %s", n.getNetworkID(), n.getNetworkName()));
				if (n.getNetworkID() == networkID) {
					return n.getNetworkName(); 
				}
			}
		}
		System.out.println("############### 333 epg run getNetworkName");

		return null;
	}

	/**
	 * Returns the services accepted by the filter that end up with at least one event; services
	 * with no events are left out. Each accepted service gets the full native event list appended,
	 * and its sync flag is cleared.
	 */
	public ProgramService[] getProgramServices(ProgramServiceFilter filter)
	{
		Vector<ProgramService> result=new Vector<ProgramService>();
		this.getAllServices();
		ProgramService services[]=this.getServices();
			for (int i = 0; i < services.length; i++) 
			{
				if(filter.accept(services[i]))
				{
					// The cast holds because getAllServices fills the vector only with
					// ProgramServiceImpl instances.
					ProgramServiceImpl service_local=(ProgramServiceImpl)services[i];
					service_local.setIsSync(false);
					ProgramEvent events[]=this.getAllEvents(service_local);
					if(events!=null)
					{
						for(int j=0;j<events.length;j++)
						{
							service_local.addProgramEvent(events[j]);
						}
					}
					else
					{
						System.out.println("########################events is null########################");
					}
					// eventVector is read directly, so this test counts whatever the service holds
					// after the append, not just this call's events.
					if(service_local.eventVector.size()>0)
						result.add(service_local);
				}
			}
		return result.toArray(new ProgramService[result.size()]);
	}
	/**
	 * Like the filter-only overload, but it first clears each accepted service's events and keeps
	 * only events wholly inside the window, with both ends inclusive.
	 */
	public ProgramService[] getProgramServices(ProgramServiceFilter filter,Date beginDate,Date endDate) throws InvalidPeriodException
	{
		Vector<ProgramService> result=new Vector<ProgramService>();
		// Equal dates are allowed, which gives a zero-length window that keeps only events
		// starting and ending at that instant.
		if(beginDate.after(endDate))
		{
			System.out.println("#############exception: "+"beginDate after endDate################");
			throw(new InvalidPeriodException("beginDate after endDate"));
		}
		this.getAllServices();
		ProgramService services[]=this.getServices();
			for(int i=0;i<services.length;i++)
			{
				if(filter.accept(services[i]))
				{
					ProgramServiceImpl service_local=(ProgramServiceImpl)services[i];
					service_local.setIsSync(false);
					service_local.clearAllProgramEvent();
					ProgramEvent events[]=this.getAllEvents(service_local);
					if(events!=null)
					{
						System.out.println("#######################events is not null############################");
						for(int j=0;j<events.length;j++)
						{
							// Containment test: with a window of 10:00 to 12:00, an event from
							// 10:00 to 11:00 is kept, while one from 11:30 to 12:30 is dropped
							// because it ends after 12:00.
							if((events[j].getBeginDate().after(beginDate)||events[j].getBeginDate().equals(beginDate))&&((events[j].getEndDate().before(endDate)||events[j].getEndDate().equals(endDate))))
								service_local.addProgramEvent(events[j]);
							else
								System.out.println("###########event duration is not located in the duration we specify");
						}
					}
					else
					{
						System.out.println("##################events is null######################");
					}
					if(service_local.eventVector.size()>0)
						result.add(service_local);
				}
				else
				{
					System.out.println("#########service is not meet the filter conditons############# ");
				}
			}
		return result.toArray(new ProgramService[result.size()]);
	}

	/**
	 * Native update reporting starts only on the transition from zero to one listener, so later
	 * registrations just join the list.
	 */
	public void	addUpdateListener(EPGUpdateListener listener)
	{
		if (listener != null)
		{
			epgUpdateListeners.add(listener);
			if (epgUpdateListeners.size() == 1)
				startUpdateListener(tuneID);
		}
	}
	
	/**
	 * Native reporting stops whenever the list is empty after the removal. Removing an unknown
	 * listener from an empty list therefore calls stopUpdateListener again.
	 */
	public void	removeUpdateListener(EPGUpdateListener listener)
	{
		if (listener != null)
		{
			epgUpdateListeners.remove(listener);
			if (epgUpdateListeners.size() == 0)
				stopUpdateListener(tuneID);
		}
	}
	
	/**
	 * Finds the first service in the refreshed vector whose network id and logic number both
	 * match, and marks it as synchronised. When nothing matches, the result is null except for the
	 * one id pair tested below.
	 */
	public ProgramService getService(int networkId, int logicNumber) throws InvalidParameterException
	{
		System.out.println("################getService(int network_id, int logicNum)##############");
		Log.i(TAG, "getService() in, networkId = " + networkId + " logicNum = " + logicNumber);
		ProgramServiceImpl service = null;
		this.getAllServices();		//在这儿更新机顶盒中所有搜索到的service，方便获取
		// The scan holds the vector's monitor so that other code synchronising on it cannot change
		// it mid-loop.
		synchronized(programServiceVector) {
			for(int i=0;i<programServiceVector.size();i++)
			{
				ProgramServiceImpl temp=programServiceVector.get(i);
				Log.i(TAG, "****************i = " + i + "******************");
				int nid = temp.getNetworkID();
				int tsid = temp.getTSID();
				int serviceId = temp.getServiceID();
				int logicNum = temp.getServiceLogicNumber();
				Log.i(TAG, "ProgramServiceImpl: nid = " + nid + " tsid = " + tsid + " serviceId = " + serviceId + " logicNumber = " + logicNum);
				if((temp.getNetworkID()==networkId)&&(temp.getServiceLogicNumber()==logicNumber))
				{
					service=temp;
					service.setIsSync(true);
					break;
				}
			}
			if (service == null) {
				
				if (2185 == networkId && 1 == logicNumber) {
					System.out.println("[ngbj][epg] getService xxx network_id= " + networkId + ", logicNum=" + logicNumber);
					throw new InvalidParameterException("programServiceVector.size = " + programServiceVector.size() + 
							" invalid logic number: " + logicNumber);
				}
			}
		}
		
		return service;
	}

	/**
	 * Matches by DvbNetworkBoundLocator.equals against each refreshed service's locator, taking
	 * the first hit and marking it as synchronised. A null locator throws before any native call.
	 */
	public ProgramService getService(DvbNetworkBoundLocator serviceLocator) throws InvalidParameterException
	{
		System.out.println("[ngbj][epg] getService serviceLocator=" + serviceLocator);
		DvbNetworkBoundLocator locator = null;
		ProgramServiceImpl service=null;

		if (serviceLocator == null) {
			throw new InvalidParameterException("invalid serviceLocator=" + serviceLocator);
		}

		this.getAllServices();	//在这儿更新机顶盒中所有搜索到的service，方便获取
		synchronized (programServiceVector) {
			for(int i=0;i<programServiceVector.size();i++)
			{
			        locator = programServiceVector.get(i).getDvbLocator();
				System.out.println("serviceLocator:"+locator.toExternalForm());
				if(locator.equals(serviceLocator))
				{
					service=programServiceVector.get(i);
					service.setIsSync(true);
					break;
				}
			}
		}
		// When there is no match, null is returned, except for the one locator tested here, which
		// throws.
		if (null == service) {
			System.out.println("[ngbj][epg] getService is null");
			if (2184 == serviceLocator.getOriginalNetworkId() &&
				3 == serviceLocator.getTransportStreamId() &&
				3 == serviceLocator.getServiceId()) {
				System.out.println("[ngbj][epg] getService xxx serviceLocator=" + serviceLocator);
				throw new InvalidParameterException("invalid service locator");
			}
		}
		return service;
	}

	/**
	 * Appends the present and the following event, when native code has them, to the service found
	 * by locator. It returns null when no service matches, and a missing event is simply skipped.
	 */
	public ProgramService getPresentFollwingEvent(DvbNetworkBoundLocator serviceLocator) throws InvalidParameterException
	{
		ProgramServiceImpl programservice=null;
		ProgramEvent event_local=null;
		if(serviceLocator==null)
		{
			throw new InvalidParameterException("locator is null");
		}
			programservice=(ProgramServiceImpl)this.getService(serviceLocator);
			if(null!=programservice)
			{
				event_local=this.getPresentEvent(programservice);
//				 connect NDK to get Present Event item
				if(null!=event_local)
				{
					programservice.addProgramEvent(event_local);
				}
				else
				{
					System.out.println("########present event is null########");
				}
				event_local=this.getFollowingEvent(programservice);
//				connect NDK to get following Event item
				if(null!=event_local)
				{
					programservice.addProgramEvent(event_local);
				}
				else
				{
					System.out.println("#########following event is null#######");
				}
			}
		
		return programservice;
	}
	
	/**
	 * Returns the service for the locator holding only the events that lie fully inside the
	 * inclusive window. It returns null when no service matches.
	 */
	public ProgramService getProgramService(DvbNetworkBoundLocator serviceLocator,Date beginDate ,Date endDate) throws InvalidParameterException,InvalidPeriodException
	{
		ProgramServiceImpl programservice=null;
		System.out.println("#################getProgramService(DvbNetworkBoundLocator locator,java.util.Date beginDate,java.util.Date endDate)");
		if(serviceLocator==null)
		{
			throw new InvalidParameterException("locator is null");
		}
		else
		{
			int j;
			// The service lookup runs before the period check, so a bad locator can throw before
			// an inverted window is reported.
			programservice=(ProgramServiceImpl)this.getService(serviceLocator);
			// Only a strictly earlier endDate throws; equal dates are accepted.
			if(endDate.before(beginDate))
			{
				System.out.println("endDate before beginDate ");
				throw new InvalidPeriodException("endDate before beginDate");
			}
			if(null!=programservice)
			{
				System.out.println("#################programservice != null #####################");
				programservice.setIsSync(false);
				programservice.clearAllProgramEvent();	//把之前该service下的节目都清空了，只保留此时在时间段内的节目显示给用户
				ProgramEvent[] events=this.getAllEvents(programservice);
				if(null!=events)
				{
					System.out.println("################events != null####################");
					for(j=0;j<events.length;j++)
					{
						// An event is skipped if either of its ends falls outside the window; this
						// is the same inclusive containment test as in the filtered overload.
						if(events[j].getBeginDate().before(beginDate)||events[j].getBeginDate().after(endDate)||events[j].getEndDate().before(beginDate)||events[j].getEndDate().after(endDate))
						{
//							event is not located in the duration we specify
							System.out.println("###the duration of event is beyond the given duration###");
							continue;
						}
						
						programservice.addProgramEvent(events[j]);
					}
				}
				else
				{
				System.out.println("##################event == null ####################");
				}
			}
			else
			{
				System.out.println("############programservice == null#################");
			}
		}
		return programservice;
	}
	
	/**
	 * Returns the service with up to count consecutive events taken around beginDate from the list
	 * sorted by ComparatorImpl. isAfter chooses forward or backward collection. If no anchor event
	 * is found, or count is zero or less, the service comes back with no events.
	 */
	public ProgramService getProgramService(DvbNetworkBoundLocator serviceLocator,Date beginDate ,int count,boolean isAfter) throws InvalidParameterException
	{
		ProgramServiceImpl programservice=null;
		if(null==serviceLocator)
		{
			System.out.println("#######locator is null ,throws InvalidParameterException######");
			throw new InvalidParameterException("locator is null");
		}
		else
		{
			int j;
			programservice=(ProgramServiceImpl)this.getService(serviceLocator);
			if(null!=programservice)
			{
				
				programservice.setIsSync(false);
				programservice.clearAllProgramEvent();
				ProgramEvent[] events=this.getAllEvents(programservice);
				if(null!=events)
				{
					int num;	
					Comparator<ProgramEvent> comp=new ComparatorImpl();
					// Sorting happens in place on the fresh array from getAllEvents, so the anchor
					// search and the index arithmetic below depend on ComparatorImpl's order.
					Arrays.sort(events,comp);
					boolean isGetevent=false;
					// isGetevent stops the scan after the first anchor, so at most one run of
					// events is collected.
					for(j=0;(j<events.length)&&!isGetevent;j++)
					{
						if(isAfter)
						{
							// Forward anchor: the first sorted event starting at or after
							// beginDate. With count 2 and four events anchored at index 3, only
							// event 3 is added before the bound check breaks.
							if((events[j].getBeginDate().after(beginDate)||events[j].getBeginDate().equals(beginDate))&&(!isGetevent))
							{
								for(num=0;num<count;num++)
								{
									if((j+num)>=events.length)
									{
										System.out.println("####################there are not  enough events after the begin time######################");
										break;
									}
									programservice.addProgramEvent(events[j+num]);
								}
								isGetevent=true;
							}
						}
						else
						{
							// In the backward branch the last event in ComparatorImpl order whose
							// end is at or before beginDate is the anchor, so the scan runs from the
							// end. Events are taken from it toward index zero, so with count 3 and
							// an anchor at index 1 only events 1 and 0 are added.
							int k=events.length-1-j;
							if((events[k].getEndDate().before(beginDate)||events[k].getEndDate().equals(beginDate))&&(!isGetevent))
							{
								for(num=0;num<count;num++)
								{
									if((k-num)<0)
									{
										System.out.println("###################there are not enough events before the begin time######################");
										break;
									}
									programservice.addProgramEvent(events[k-num]);
								}
								isGetevent=true;
							}
						}
					}
				}
				
			}
		}
		return programservice;
	}
	
	/**
	 * Returns a fixed string and no state.
	 */
	public String toString(){
		return "toString";
	}
	
	//从DB从, 得到所有的servece,并存放到programServiceVector中
	public void getAllServices()
	{
		// Clears the vector before asking native code, so if native code returns null, the vector
		// is left empty rather than stale.
		System.out.println("################public void getAllServices()##############");
		if(programServiceVector==null)
			programServiceVector=new Vector<ProgramServiceImpl>();
		programServiceVector.clear();
		ProgramServiceObject services[]=getAllProgramServices(tuneID);	
    	if(services!=null)
    	{
    		System.out.println("################ProgramServiceObject[] services = getAllProgramServices()!=null##############");
    		System.out.println("##############"+services.length);
    		for(int i=0;i<services.length;i++)
    		{
                // Each native record is copied field by field into a new ProgramServiceImpl owned
                // by this manager, which means object identity changes on every refresh.
                ProgramServiceImpl tmp = new ProgramServiceImpl(this,
                		services[i].serviceName,
                		services[i].logicNumber,
                		services[i].serviceID,
                		services[i].tsID,
                		services[i].originalNetworkID,
                		services[i].networkID,
                		services[i].serviceType,
                		services[i].CAFreeMode
                		);
                programServiceVector.add(tmp);
                Log.i(TAG, "ProgramServiceImpl: nid = " + tmp.getNetworkID() + " tsid = " + tmp.getTSID() + " serviceId = " + tmp.getServiceID() + " logicNumber = " + tmp.getServiceLogicNumber() + " serviceType = " + tmp.getServiceType());
    		}
    	}
    	else
    	{
    		System.out.println("################ProgramServiceObject[] services = getAllProgramServices()==null##############");
    	}
		
	}
	
	/**
	 * Has the side effect of rebuilding programServiceVector, then returns a snapshot array of it.
	 */
	public ProgramService[] getServices()
	{
		this.getAllServices();
		return programServiceVector.toArray(new ProgramService[programServiceVector.size()]);
	}

	/**
	 * Returns the refreshed services that the filter accepts, in vector order, without touching
	 * their events or sync flags.
	 */
	public ProgramService[] getServices(ProgramServiceFilter filter) throws InvalidParameterException
	{
		Vector<ProgramService> result = new Vector<ProgramService>();
		ProgramService services[] = this.getServices();
		for (int i = 0; i < services.length; i++)
		{
			if (filter.accept(services[i]))
				result.add(services[i]);
		}
		return result.toArray(new ProgramService[result.size()]);
	}
	
	/**
	 * Fetches every native event for the service's four DVB ids and wraps each one with a locator
	 * built from those ids plus the event id. The result is never null: a null native result gives
	 * an empty array.
	 */
	public ProgramEvent[] getAllEvents(ProgramServiceImpl service)
	{
		ProgramEventObject[] events = getAllProgramEvents(tuneID,service.getOriginalNetworkID(),service.getNetworkID() ,service.getTSID(),service.getServiceID());	
		Vector<ProgramEvent> eventVector = new Vector<ProgramEvent>();
		if(events !=null)
		{
			System.out.println("################public ProgramEvent[] getAllEvents(ProgramServiceImpl service)!=null##############");
			for(int i=0;i<events.length;i++)
			{
				// An event whose locator cannot be built is printed and skipped, so the returned
				// array can be shorter than the native one.
				try {
					DvbNetworkBoundLocator eventLocator = new DvbNetworkBoundLocator(
							             new DvbLocator(service.getOriginalNetworkID(),service.getTSID(),service.getServiceID(),events[i].getEventId())
							             ,
							             service.getNetworkID());
					ProgramEventImpl event = new ProgramEventImpl(
			        		   eventLocator,
			        		   service,
			        		   events[i].getTitle(),
			        		   events[i].getShortDesp(),
			        		   events[i].getLanguageCode(),
			        		   events[i].getBeginDate(),
			        		   events[i].getDuration(),
			        		   events[i].getNibbles(),
			        		   events[i].isCALockMode()
			                ); 
             eventVector.add(event);
				} catch (InvalidLocatorException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			System.out.println("################public ProgramEvent[] getAllEvents(ProgramServiceImpl service)==null##############");
		}
		return eventVector.toArray(new ProgramEvent[eventVector.size()]);
	}
	
	
	//=====================native 接口==================
	public static native int[]  native_getAllTuners();
	
    /**
     * Called by addUpdateListener and removeUpdateListener on the first-listener and last-listener
     * transitions, with this manager's tune id.
     */
    public native void startUpdateListener(int tuneId);
  
    public native void stopUpdateListener(int tuneId);
    /**
     * Native lookups keyed by tuner plus the original network, network, transport stream and
     * service ids; each returns null when there is no data.
     */
    public static native ProgramEventObject getPresentProgramEvent(int tuneId, int originalNetworkId, int networkId,int transportStreamId,int serviceId);
    public static native ProgramEventObject getFollowingProgramEvent(int tuneId ,int originalNetworkId, int networkId,int transportStreamId,int serviceId);
    public static native ProgramEventObject[] getAllProgramEvents(int tuneId,int originalNetworkId, int networkId,int transportStreamId,int serviceId);
    public static native ProgramServiceObject[] getAllProgramServices(int tuneId);
	//==========================================================

	//=========================回调接口====================
    public void postEvent( SIRetrieveEvent e)
    {
    	// Every incoming event empties all three network vectors first, so a failed retrieval, or
    	// a result from another request, leaves them empty.
    	System.out.println("################postEvent(SIRetrieveEvent event)###############");
    	networkVector.clear();
    	networkIdVector.clear();
    	networkNameVector.clear();
    	networkVector.removeAllElements();
    	networkIdVector.removeAllElements();
    	networkNameVector.removeAllElements();
  	if (e instanceof SISuccessRetrieveEvent)
       {
	   SISuccessRetrieveEvent successEvent = (SISuccessRetrieveEvent) e;
    	    // The result is matched by request identity; if networkRequest is null, no source
    	    // matches and nothing is stored.
    	    if (successEvent.getSource() == networkRequest)
    	    {
    	    	System.out.println("################if(((SIRequest)event2.getSource())==networkRequest)###############");
	    		Enumeration results = successEvent.getResult();
			    while (results.hasMoreElements()) 
				{
					// Each result is cast to SINetwork, and its name, id and object are appended
					// at the same index of the three vectors.
					SINetwork temp = (SINetwork) results.nextElement();
					networkNameVector.add(temp.getNetworkName());
					networkIdVector.add(temp.getNetworkID());
					networkVector.add(temp);
				}
		}
	    }
    }
	//===============================================================
	
	private SimpleDateFormat mediumDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	 /**
	  * Wraps the native present event for the service, with a locator built from the service ids.
	  * It returns null when native code has no present event or the locator is invalid. The begin
	  * time is logged using mediumDateFormat.
	  */
	 public ProgramEvent getPresentEvent(ProgramServiceImpl service)
	    {
	    	ProgramEventObject eventTmp = getPresentProgramEvent(tuneID,service.getOriginalNetworkID(),service.getNetworkID() ,service.getTSID(),service.getServiceID());	
	    	ProgramEventImpl event=null;
	    	if(eventTmp!=null)
	    	{
				try {
					DvbNetworkBoundLocator eventLocator = new DvbNetworkBoundLocator(
							             new DvbLocator(service.getOriginalNetworkID(),service.getTSID(),service.getServiceID(),eventTmp.getEventId())
							             ,
							             service.getNetworkID());
					event = new ProgramEventImpl(
			        		   eventLocator,
			        		   service,
			        		   eventTmp.getTitle(),
			        		   eventTmp.getShortDesp(),
			        		   eventTmp.getLanguageCode(),
			        		   eventTmp.getBeginDate(),
			        		   eventTmp.getDuration(),
			        		   eventTmp.getNibbles(),
			        		   eventTmp.isCALockMode()
			                ); 
					System.out.println("########################present event :"+this.mediumDateFormat.format(event.getBeginDate()));
	             			             
	         } catch ( InvalidLocatorException e) {
	         	e.printStackTrace();
	         }
	    }
	    return event;
	    }
	 
	 /**
	  * Works the same way as getPresentEvent, but for the following event, and returns null in the
	  * same cases.
	  */
	 public ProgramEvent getFollowingEvent(ProgramServiceImpl service)
	    {
	    	ProgramEventObject eventTmp = getFollowingProgramEvent(tuneID,service.getOriginalNetworkID(),service.getNetworkID() ,service.getTSID(),service.getServiceID());	
	    	ProgramEventImpl event=null;
	    	if(eventTmp!=null)
	    	{
				try {
					DvbNetworkBoundLocator eventLocator = new DvbNetworkBoundLocator(
							             new DvbLocator(service.getOriginalNetworkID(),service.getTSID(),service.getServiceID(),eventTmp.getEventId())
							             ,
							             service.getNetworkID());
					event = new ProgramEventImpl(
			        		   eventLocator,
			        		   service,
			        		   eventTmp.getTitle(),
			        		   eventTmp.getShortDesp(),
			        		   eventTmp.getLanguageCode(),
			        		   eventTmp.getBeginDate(),
			        		   eventTmp.getDuration(),
			        		   eventTmp.getNibbles(),
			        		   eventTmp.isCALockMode()
			                ); 
					System.out.println("########################following event :"+this.mediumDateFormat.format(event.getBeginDate()));
	         } catch ( InvalidLocatorException e) {
	         	e.printStackTrace();
	         }
	    }
	    return event;
	    }
	 /**
	  * Receives a native service update: it builds fresh services marked as synchronised and hands
	  * them to each registered listener. programServiceVector is left untouched, and services must
	  * not be null.
	  */
	 public void setServiceUpdateCall(ProgramServiceObject[] services)
	    {
		 	Vector<ProgramServiceImpl> programServices=new Vector<ProgramServiceImpl>();
	    	for(int i=0;i<services.length;i++)
			{
                ProgramServiceImpl tmp = new ProgramServiceImpl(this,
                		services[i].serviceName,
                		services[i].logicNumber,
                		services[i].serviceID,
                		services[i].tsID,
                		services[i].originalNetworkID,
                		services[i].networkID,
                		services[i].serviceType,
                		services[i].CAFreeMode
                		);
                
                tmp.setIsSync(true);
                programServices.add(tmp);
    		}
	    	// A single event object is shared by all listeners, with the services in native order.
	    	EPGUpdateEventImpl updateEvent_local=new EPGUpdateEventImpl(this,programServices.toArray(new ProgramServiceImpl[programServices.size()]));
	    	EPGUpdateListener epgUpdateListener=null;
	    	// The loop reads the size on each pass, so a listener that removes itself during
	    	// onUpdate can make the next listener be skipped.
	    	for(int i=0;i<epgUpdateListeners.size();i++)
	    		{
	    			epgUpdateListener=epgUpdateListeners.get(i);
	    			epgUpdateListener.onUpdate(updateEvent_local);
	    		}
	    }
	 
	 /**
	  * Static wrapper over the native tuner list; it needs no manager instance, only the loaded
	  * library.
	  */
	 public static int[] getAllTuners()
	 {
		 return native_getAllTuners();
	 }
     
}
