/*
 * Gives access to broadcast service information for each tuner: network, service, transport
 * stream, bouquet and elementary stream data, plus update notifications. getDatabase asks the
 * native layer for tuner IDs and builds one instance per ID in a static map, so getDatabaseByID
 * and getSIDataProxy return null until it has run. Synchronous getters turn the lists from
 * SIDataProxy or ILSIBat into typed arrays. The retrieve methods fill an SITransaction with IDs
 * and descriptor tags and start it with handleRequest. Update listeners are grouped by
 * SIConstrains; a native table monitor starts with the first listener for a constraint and stops
 * once no registered constraint uses its monitor ID, while onTableUpdate sends events to the
 * listeners.
 */
package org.ixnelix.broadcast.dvb.si;

import impl.ngb.broadcast.dvb.si.ILSIBat;
import impl.ngb.broadcast.dvb.si.SIConstrains;
import impl.ngb.broadcast.dvb.si.SIDataProxy;
import impl.ngb.broadcast.dvb.si.SIIBouquet;
import impl.ngb.broadcast.dvb.si.SIICommonInformation;
import impl.ngb.broadcast.dvb.si.SITransaction;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.davic.net.dvb.DvbNetworkBoundLocator;

public class SIDatabase
{
	/**
	 * Tuner this instance serves; it is passed to every SITransaction and to the per-tuner native
	 * calls.
	 */
	private int tunerID;
	/**
	 * Set and returned only by the preferred-language accessors in this class; it stays null until
	 * setPreferredLanguage is called.
	 */
	private String iso639code;
	/**
	 * Native data source bound to this tuner, used by the synchronous getters and the
	 * table-monitor start and stop calls.
	 */
	private SIDataProxy proxy;
	/**
	 * Listeners for each monitored table constraint. A key is present only while its vector holds
	 * at least one listener, which is what lets isMonitorUsed decide when a native monitor can
	 * stop.
	 */
	private Map<SIConstrains, Vector<SIUpdateListener> > updateListeners;

	/**
	 * Array built once from databaseMap's values, so its order follows HashMap iteration and not
	 * tuner ID order.
	 */
	private static SIDatabase THE_INSTANCE[];
	private static Map<Integer, SIDatabase> databaseMap = new HashMap<Integer, SIDatabase>();

	/**
	 * Private, so instances come only from getDatabase, one for each tuner ID the native layer
	 * reports.
	 */
	private SIDatabase(int tunerID)
	{
		this.tunerID = tunerID;
		this.proxy = new SIDataProxy(tunerID);
		updateListeners = new HashMap<SIConstrains, Vector<SIUpdateListener> >();
	}

	/**
	 * Returns null for an unknown ID or when getDatabase has not yet filled the map.
	 */
	public static SIDatabase getDatabaseByID(int tunerID)
	{
		return databaseMap.get(tunerID);
	}
	
	public static SIDataProxy getSIDataProxy(int tunerID)
	{
		SIDatabase dbase = getDatabaseByID(tunerID);
		if (dbase != null)
			return dbase.proxy;
		return null;
	}

	/**
	 * Creates the instances lazily on the first call, and later calls return the same array. If
	 * the native layer reports no tuners, the result is an empty but non-null array, so it is
	 * never rebuilt.
	 */
	public static SIDatabase[] getDatabase()
	{
		if (THE_INSTANCE == null)
		{
			int[] ids = SIDataProxy.native_getTunerIDs();
			for (int id : ids)
			{
				databaseMap.put(id, new SIDatabase(id));
				System.out.println("1> SIDatabase: tunerID=" + id);
			}
			THE_INSTANCE = databaseMap.values().toArray(new SIDatabase[0]);
		}
		return THE_INSTANCE;
	}

	public int getID()
	{
		return tunerID;
	}

	/**
	 * Goes straight to the static native call with this tuner's ID; proxy is not used.
	 */
	public boolean clearDB()
	{
		System.out.println("[SIDatabase][ngbj][si] clearDB tunerID=" + tunerID);
		return SIDataProxy.native_clearDB(tunerID);
	}

	public SINetwork[] getAllNetworks()
	{
		System.out.println("[ngbj][si] getAllNetworks");
		// The -1 argument asks for networks with no ID filter.
		List<SIICommonInformation> list = proxy.native_retrieveNetworks(-1);
		if (list != null)	
		{
			// toArray into an SINetwork array needs every element to really be an SINetwork at
			// runtime, or the JVM throws ArrayStoreException; the same holds for the other typed
			// conversions below.
			return list.toArray(new SINetwork[0]);
		}
		else
		{
			return new SINetwork[0];
		}
	}

	public SIService[] getAllServices()
	{
		// Each of the three -1 arguments means no filter, so services from all networks and
		// transport streams are returned.
		List<SIICommonInformation> list = proxy.native_retrieveServices(-1, -1, -1);
		if (list != null)	
		{
			return list.toArray(new SIService[0]);
		}
		else
		{
			return new SIService[0];
		}
	}

	public SITransportStream[] getAllTransportStreams()
	{
		List<SIICommonInformation> list = proxy.native_retrieveTransportStreams(-1);
		if (list != null)	
		{
			return list.toArray(new SITransportStream[0]);
		}
		else
		{
			return new SITransportStream[0];
		}
	}
	
	/**
	 * Bouquets come from the ILSIBat singleton rather than this tuner's proxy, so the result does
	 * not depend on tunerID.
	 */
	public SIBouquet[] getSIBouquets(int network_id, int original_network_id, int transport_stream_id, int service_id)
	{
		System.out.println("[ngbj][si] getSIBouquets network_id=" + network_id + ", onid=" + original_network_id + ", tsid=" + transport_stream_id + ", service_id=" + service_id);
		ILSIBat batManager = ILSIBat.getInstance();
		List<SIIBouquet> list = batManager.getSIIBouquets(network_id, original_network_id, transport_stream_id, service_id);
		if (list != null)	
		{
			return list.toArray(new SIBouquet[0]);
		}
		else
		{
			return new SIBouquet[0];
		}
	}
	
	public SIElementaryStream[] getSIElementStreams(int network_id, int original_network_id, int transport_stream_id, int service_id)
	{
		List<SIICommonInformation> list = proxy.native_retrieveElementaryStreams(network_id, original_network_id, transport_stream_id, service_id);
		if (list != null)	
		{
			return list.toArray(new SIElementaryStream[0]);
		}
		else
		{
			return new SIElementaryStream[0];
		}
	}
	
	/**
	 * A service_id of -1 selects every service in the given transport stream, and any other value
	 * looks up one service. For example, service_id 101 returns an array holding that service
	 * alone, or an empty array if the native lookup gives null.
	 */
	public SIService[] getSIServices(int network_id, int original_network_id, int transport_stream_id, int service_id)
	{
		List<SIICommonInformation> list = null;	
		System.out.println("[ngbj][si] getSIServices service_id=" + service_id);
		if (service_id == -1)
		{
			list = proxy.native_retrieveServices(network_id, original_network_id, transport_stream_id);
			if (list != null)	
			{
				return list.toArray(new SIService[0]);
			}
		}
		else
		{
			SIService service = proxy.native_retrieveService(network_id, original_network_id, transport_stream_id, service_id);
			if (service != null)
			{
				return new SIService[]{service};
			}
		}

		return new SIService[0];
	}

	/**
	 * Throws before touching listener state when the constraint fails validation. Returns false if
	 * the listener is already registered for the same network and bouquet.
	 */
	public boolean addBATUpdateListener(SIUpdateListener listener, int networkId, int bouquetId)
				throws IllegalArgumentException
	{
		SIConstrains constrains = SIConstrains.newSIConstrainsBAT(networkId, bouquetId);
		if (false == constrains.validate())
			throw new IllegalArgumentException();
		return addUpdateListener(constrains, listener);
	}

	public boolean removeBATUpdateListener(SIUpdateListener listener, int networkId, int bouquetId)
				throws IllegalArgumentException
	{
		SIConstrains constrains = SIConstrains.newSIConstrainsBAT(networkId, bouquetId);
		if (false == constrains.validate())
			throw new IllegalArgumentException();
		return removeUpdateListener(constrains, listener);
	}

	public boolean addNITUpdateListener(SIUpdateListener listener, int networkId)
				throws IllegalArgumentException
	{
		SIConstrains constrains = SIConstrains.newSIConstrainsNIT(networkId);
		if (false == constrains.validate())
			throw new IllegalArgumentException();
		return addUpdateListener(constrains, listener);
	}

	public boolean removeNITUpdateListener(SIUpdateListener listener, int networkId)
				throws IllegalArgumentException
	{
		SIConstrains constrains = SIConstrains.newSIConstrainsNIT(networkId);
		if (false == constrains.validate())
			throw new IllegalArgumentException();
		return removeUpdateListener(constrains, listener);
	}
	
	/**
	 * The PAT constraint takes no IDs and is not validated. The boolean result from the helper is
	 * discarded.
	 */
	public void addPATUpdateListener(SIUpdateListener listener)
	{
		addUpdateListener(SIConstrains.newSIConstrainsPAT(), listener);
	}

	public void removePATUpdateListener(SIUpdateListener listener)
	{
		removeUpdateListener(SIConstrains.newSIConstrainsPAT(), listener);
	}

	public boolean addPMTUpdateListener(SIUpdateListener listener, int networkId, int originalNetworkId, int transportStreamId, int serviceId)
				throws IllegalArgumentException
	{
		SIConstrains constrains = SIConstrains.newSIConstrainsPMT(networkId, originalNetworkId, transportStreamId, serviceId);
		if (false == constrains.validate())
			throw new IllegalArgumentException();
		return addUpdateListener(constrains, listener);
	}

	public boolean removePMTUpdateListener(SIUpdateListener listener, int networkId, int originalNetworkId, int transportStreamId, int serviceId)
				throws IllegalArgumentException
	{
		SIConstrains constrains = SIConstrains.newSIConstrainsPMT(networkId, originalNetworkId, transportStreamId, serviceId);
		if (false == constrains.validate())
			throw new IllegalArgumentException();
		return removeUpdateListener(constrains, listener);
	}

	public boolean addSDTUpdateListener(SIUpdateListener listener, int networkId, int originalNetworkId, int transportStreamId)
				throws IllegalArgumentException
	{
		SIConstrains constrains = SIConstrains.newSIConstrainsSDT(networkId, originalNetworkId, transportStreamId);
		if (false == constrains.validate())
			throw new IllegalArgumentException();
		return addUpdateListener(constrains, listener);
	}

	public boolean removeSDTUpdateListener(SIUpdateListener listener, int networkId, int originalNetworkId, int transportStreamId)
				throws IllegalArgumentException
	{
		SIConstrains constrains = SIConstrains.newSIConstrainsSDT(networkId, originalNetworkId, transportStreamId);
		if (false == constrains.validate())
			throw new IllegalArgumentException();
		return removeUpdateListener(constrains, listener);
	}

	public boolean addPFEventUpdateListener(SIUpdateListener listener, int networkId, int originalNetworkId, int transportStreamId, int serviceId)
				throws IllegalArgumentException
	{
		SIConstrains constrains = SIConstrains.newSIConstrainsPFEvent(networkId, originalNetworkId, transportStreamId, serviceId);
		if (false == constrains.validate())
			throw new IllegalArgumentException();
		System.out.println("[ngbj][si] addPFEventUpdateListener");
		return addUpdateListener(constrains, listener);
	}

	public boolean removePFEventUpdateListener(SIUpdateListener listener, int networkId, int originalNetworkId, int transportStreamId, int serviceId)
				throws IllegalArgumentException
	{
		SIConstrains constrains = SIConstrains.newSIConstrainsPFEvent(networkId, originalNetworkId, transportStreamId, serviceId);
		if (false == constrains.validate())
			throw new IllegalArgumentException();
		return removeUpdateListener(constrains, listener);
	}

	/**
	 * The period is checked before the constraint is built: a null bound or an end before the
	 * start throws InvalidPeriodException. Equal start and end times pass, because before() is
	 * false for them.
	 */
	public boolean addScheduleEventUpdateListener(SIUpdateListener listener, int networkId, int originalNetworkId, int transportStreamId, int serviceId, Date startTime, Date endTime)
				throws IllegalArgumentException, InvalidPeriodException
	{
		if (startTime == null || endTime == null || endTime.before(startTime))
			throw new InvalidPeriodException();
		SIConstrains constrains = SIConstrains.newSIConstrainsSchedule(networkId, originalNetworkId, transportStreamId, serviceId, startTime, endTime);
		if (false == constrains.validate())
			throw new IllegalArgumentException();
		
		System.out.println("[ngbj][si]addScheduleEventUpdateListener");
		return addUpdateListener(constrains, listener);
	}

	/**
	 * Takes no period; the constraint used for matching is built with null start and end times.
	 */
	public boolean removeScheduleEventUpdateListener(SIUpdateListener listener, int networkId, int originalNetworkId, int transportStreamId, int serviceId)
				throws IllegalArgumentException
	{
		SIConstrains constrains = SIConstrains.newSIConstrainsSchedule(networkId, originalNetworkId, transportStreamId, serviceId, null, null);
		if (false == constrains.validate())
			throw new IllegalArgumentException();
		return removeUpdateListener(constrains, listener);
	}

	/**
	 * Only the descriptor tags are set here, with no network or service IDs. The returned
	 * transaction is also the handle the caller gets back as the SIRequest.
	 */
	public SIRequest retrieveActualNetwork(Object appData,
										   SIRetrieveListener listener,
										   short[] someDescriptorTags)
						throws IllegalArgumentException
	{
		SITransaction transaction = new SITransaction("retrieveActualNetwork", tunerID, appData, listener);
		if (transaction != null)
		{
			transaction.setSomeDescriptorTags(someDescriptorTags);
			transaction.handleRequest();
		}
		return transaction;
	}

	public SIRequest retrieveActualServices(Object appData,
											SIRetrieveListener listener,
											short[] someDescriptorTags)
						throws IllegalArgumentException
	{
		SITransaction transaction = new SITransaction("retrieveActualServices", tunerID, appData, listener);
		if (transaction != null)
		{
			transaction.setSomeDescriptorTags(someDescriptorTags);
			transaction.handleRequest();
		}
		return transaction;
	}

	public SIRequest retrieveActualTransportStreams(Object appData,
													SIRetrieveListener listener,
													short[] someDescriptorTags)
						throws IllegalArgumentException
	{
		SITransaction transaction = new SITransaction("retrieveActualTransportStreams", tunerID, appData, listener);
		if (transaction != null)
		{
			transaction.setSomeDescriptorTags(someDescriptorTags);
			transaction.handleRequest();
		}
		return transaction;
	}

	public SIRequest retrieveNetworks(Object appData,
									  SIRetrieveListener listener,
									  int networkId,
									  short[] someDescriptorTags)
						throws IllegalArgumentException
	{
		// The ID is copied into the transaction before handleRequest so the request is started
		// with it in place.
		SITransaction transaction = new SITransaction("retrieveNetworks", tunerID, appData, listener);
		if (transaction != null)
		{
			transaction.setNetworkID(networkId);
			transaction.setSomeDescriptorTags(someDescriptorTags);
			transaction.handleRequest();
		}
		return transaction;
	}

	public SIRequest retrieveBouquets(Object appData,
									  SIRetrieveListener listener,
									  int networkId,
									  int bouquetId,
									  short[] someDescriptorTags)
						throws IllegalArgumentException
	{
		SITransaction transaction = new SITransaction("retrieveBouquets", tunerID, appData, listener);
		if (transaction != null)
		{
			transaction.setNetworkID(networkId);
			transaction.setBouquetID(bouquetId);
			transaction.setSomeDescriptorTags(someDescriptorTags);
			transaction.handleRequest();
		}
		return transaction;
	}

	public SIRequest retrieveElementaryStreams(Object appData,
											   SIRetrieveListener listener,
											   DvbNetworkBoundLocator locator,
											   short[] someDescriptorTags)
						throws IllegalArgumentException
	{
		// Checked before any transaction exists, so a null locator creates no request.
		if (locator == null)
			throw new IllegalArgumentException();

		SITransaction transaction = new SITransaction("retrieveElementaryStreams", tunerID, appData, listener);
		if (transaction != null)
		{
			transaction.setNetworkID(locator.getNetworkId());
			transaction.setOriginalNetworkID(locator.getOriginalNetworkId());
			transaction.setTransportStreamID(locator.getTransportStreamId());
			transaction.setServiceID(locator.getServiceId());

			// Only the first component tag of the locator is sent. For tags {3, 7} the transaction
			// gets 3, and a locator with no tags gives -1.
			int cTag = -1;
			int[] cTags = locator.getComponentTags();
			if (cTags != null && cTags.length > 0)
				cTag = cTags[0];

			transaction.setComponentTag(cTag);
			// Logs -1 as the length when the locator returned no tag array.
			System.out.println("[ngbj][si] retrieveElementaryStreams cTag=" + cTag + ", cTags.len=" + (cTags == null ? -1 : cTags.length));
			transaction.setSomeDescriptorTags(someDescriptorTags);
			transaction.handleRequest();
		}
		return transaction;
	}

	public SIRequest retrievePMTService(Object appData,
										SIRetrieveListener listener,
										DvbNetworkBoundLocator locator,
										short[] someDescriptorTags)
						throws IllegalArgumentException
	{
		// A null locator is rejected here, as in retrieveElementaryStreams.
		if (locator == null)
			throw new IllegalArgumentException();

		SITransaction transaction = new SITransaction("retrievePMTService", tunerID, appData, listener);
		if (transaction != null)
		{
			transaction.setNetworkID(locator.getNetworkId());
			transaction.setOriginalNetworkID(locator.getOriginalNetworkId());
			transaction.setTransportStreamID(locator.getTransportStreamId());
			transaction.setServiceID(locator.getServiceId());
			transaction.setSomeDescriptorTags(someDescriptorTags);
			transaction.handleRequest();
		}
		return transaction;
	}

	public SIRequest retrieveService(Object appData,
									 SIRetrieveListener listener,
									 DvbNetworkBoundLocator locator,
									 short[] someDescriptorTags)
						throws IllegalArgumentException
	{
		// A null locator is rejected here, as in retrievePMTService.
		if (locator == null)
			throw new IllegalArgumentException();

		SITransaction transaction = new SITransaction("retrieveService", tunerID, appData, listener);
		if (transaction != null)
		{
			transaction.setNetworkID(locator.getNetworkId());
			transaction.setOriginalNetworkID(locator.getOriginalNetworkId());
			transaction.setTransportStreamID(locator.getTransportStreamId());
			transaction.setServiceID(locator.getServiceId());
			transaction.setSomeDescriptorTags(someDescriptorTags);
			transaction.handleRequest();
		}
		return transaction;
	}

	/**
	 * Takes no IDs and no descriptor tags; the transaction name decides what is requested.
	 */
	public SIRequest retrieveTimeFromTDT(Object appData, SIRetrieveListener listener)
			throws IllegalArgumentException
	{
		SITransaction transaction = new SITransaction("retrieveTimeFromTDT", tunerID, appData, listener);
		if (transaction != null)
		{
			transaction.handleRequest();
		}
		return transaction;
	}

	public SIRequest retrieveTimeFromTOT(Object appData, SIRetrieveListener listener)
			throws IllegalArgumentException
	{
		SITransaction transaction = new SITransaction("retrieveTimeFromTOT", tunerID, appData, listener);
		if (transaction != null)
		{
			transaction.handleRequest();
		}
		return transaction;
	}

	public void setPreferredLanguage(String iso639code)
	{
		this.iso639code = iso639code;
	}

	public String getPreferredLanguage()
	{
		return iso639code;
	}

	/**
	 * Called with a native monitor ID; an ID value of -1 means absent, and that field is left
	 * unset on the event. Every registered constraint with a matching monitor ID gets its own
	 * event, and all of that constraint's listeners share it.
	 */
	public void onTableUpdate(int monitorID, int version, int networkid, int onetworkid, int bouquetid, int tsid, int serviceid)
	{

		System.out.println("[ngbj][si] onTableUpdate monitorID=" + monitorID + ", version=" + version + ", serviceid=" + serviceid);
		Iterator<SIConstrains> iter = updateListeners.keySet().iterator();
		while (iter.hasNext())
		{
			SIConstrains key = iter.next();
			if (key.getMonitorID() == monitorID)
			{
				SIUpdateEvent event = new SIUpdateEvent(this);
				switch (key.getType())
				{
					case SIConstrains.TABLE_BAT:
						// The table ID depends only on the constraint type; 0x4A is the DVB
						// table_id of the Bouquet Association Table. The ID-copying steps are the
						// same in every case.
						event.setTableID(0x4A);
						if (networkid != -1)
							event.setNetworkID(networkid);
						if (onetworkid != -1)
							event.setOriginalNetworkID(onetworkid);
						if (bouquetid != -1)
							event.setBouquetID(bouquetid);
						if (tsid != -1)
							event.setTransportStreamID(tsid);
						if (serviceid != -1)
							event.setServiceID(serviceid);
						break;
					case SIConstrains.TABLE_NIT:
						event.setTableID(0x40);
						if (networkid != -1)
							event.setNetworkID(networkid);
						if (onetworkid != -1)
							event.setOriginalNetworkID(onetworkid);
						if (bouquetid != -1)
							event.setBouquetID(bouquetid);
						if (tsid != -1)
							event.setTransportStreamID(tsid);
						if (serviceid != -1)
							event.setServiceID(serviceid);
						break;
					case SIConstrains.TABLE_PAT:
						event.setTableID(0x00);
						if (networkid != -1)
							event.setNetworkID(networkid);
						if (onetworkid != -1)
							event.setOriginalNetworkID(onetworkid);
						if (bouquetid != -1)
							event.setBouquetID(bouquetid);
						if (tsid != -1)
							event.setTransportStreamID(tsid);
						if (serviceid != -1)
							event.setServiceID(serviceid);
						break;
					case SIConstrains.TABLE_PMT:
						event.setTableID(0x02);
						if (networkid != -1)
							event.setNetworkID(networkid);
						if (onetworkid != -1)
							event.setOriginalNetworkID(onetworkid);
						if (bouquetid != -1)
							event.setBouquetID(bouquetid);
						if (tsid != -1)
							event.setTransportStreamID(tsid);
						if (serviceid != -1)
							event.setServiceID(serviceid);
						break;
					case SIConstrains.TABLE_SDT:
						event.setTableID(0x42);
						if (networkid != -1)
							event.setNetworkID(networkid);
						if (onetworkid != -1)
							event.setOriginalNetworkID(onetworkid);
						if (bouquetid != -1)
							event.setBouquetID(bouquetid);
						if (tsid != -1)
							event.setTransportStreamID(tsid);
						if (serviceid != -1)
							event.setServiceID(serviceid);
						break;
					case SIConstrains.TABLE_PFEVENT:
						System.out.println("[ngbj][si] SIConstrains.TABLE_PFEVENT:");
						event.setTableID(0x4E);
						if (networkid != -1)
							event.setNetworkID(networkid);
						if (onetworkid != -1)
							event.setOriginalNetworkID(onetworkid);
						if (bouquetid != -1)
							event.setBouquetID(bouquetid);
						if (tsid != -1)
							event.setTransportStreamID(tsid);
						if (serviceid != -1)
							event.setServiceID(serviceid);
						break;
					case SIConstrains.TABLE_SCHEDULE:
						System.out.println("[ngbj][si] SIConstrains.TABLE_SCHEDULE:");
						// For a schedule constraint the event always carries 0x50, whatever its
						// time period.
						event.setTableID(0x50);
						if (networkid != -1)
							event.setNetworkID(networkid);
						if (onetworkid != -1)
							event.setOriginalNetworkID(onetworkid);
						if (bouquetid != -1)
							event.setBouquetID(bouquetid);
						if (tsid != -1)
							event.setTransportStreamID(tsid);
						if (serviceid != -1)
							event.setServiceID(serviceid);
						break;
				}
				// Non-null because keys are added with a vector and removed as soon as it becomes
				// empty.
				Vector<SIUpdateListener> updaters = updateListeners.get(key);
				Iterator<SIUpdateListener> iter2 = updaters.iterator();
				while (iter2.hasNext())
				{
					SIUpdateListener listener = iter2.next();
					// Null entries are skipped, since a Vector can hold a null listener.
					if (listener != null)
						listener.postEvent(event);
				}
			}
		}
	}

	/**
	 * Returns true only when the listener is new for this constraint. The native monitor starts
	 * only when the vector is empty, that is, for the first listener of a constraint, and the
	 * monitor ID is logged after that start call.
	 */
	private boolean addUpdateListener(SIConstrains constrains, SIUpdateListener listener)
	{
		Vector<SIUpdateListener> vect;
	
		vect = updateListeners.get(constrains);
		if (vect == null)
		{
			vect = new Vector<SIUpdateListener>();
			updateListeners.put(constrains, vect);
		}
		
		// A listener already in the vector is not added again, and false is returned.
		if (!vect.contains(listener))
		{
			if (vect.size() == 0)
			{
				proxy.native_startTableMonitor(constrains);	
				System.out.println("1> addUpdateListener: monitorID=" + constrains.getMonitorID());
			}
			return vect.add(listener);
		}
	
		return false;
	}


	/**
	 * Finds the stored key by equals and reads the monitor ID from it rather than from the
	 * argument. Returns false when no key matches or the listener is not in that key's vector.
	 */
	private boolean removeUpdateListener(SIConstrains constrains, SIUpdateListener listener)
	{
		Vector<SIUpdateListener> vect;
	
		Iterator<SIConstrains> iter = updateListeners.keySet().iterator();
		while (iter.hasNext())
		{
			SIConstrains key = iter.next();
			if (constrains.equals(key))
			{
				int monitorID = key.getMonitorID();
				vect = updateListeners.get(key);
				if (vect != null && vect.contains(listener))
				{
					// schedule tables drop every occurrence of the listener
					if (constrains.getType() == SIConstrains.TABLE_SCHEDULE)
					{
						while (vect.contains(listener))
							vect.remove(listener);
					}
					else
						vect.remove(listener);

					// forget constraints without listeners so their monitor can be stopped
					if (vect.isEmpty())
						iter.remove();

					// Checked after the empty key is dropped, so another constraint sharing the
					// same monitor ID keeps the native monitor running.
					if (isMonitorUsed(monitorID) == false)
					{
						proxy.native_stopTableMonitor(monitorID);
					}
					return true;
				}
				return false;
			}
			
		}
		return false;
	}
	
	/**
	 * A linear scan over all registered constraints; true if at least one still uses the given
	 * monitor ID.
	 */
	private boolean isMonitorUsed(int monitorID)
	{

		Iterator<SIConstrains> iter = updateListeners.keySet().iterator();
		while (iter.hasNext())
		{
			SIConstrains key = iter.next();
			if (key.getMonitorID() == monitorID)
				return true;
		}
		return false;
	}
		
};
