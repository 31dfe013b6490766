/*
 * Java side of the native ngbj_jni library for reading DVB service information for one tuner:
 * networks, services, transport streams, bouquets, events, descriptors and TDT/TOT time, plus
 * table monitoring. Static native methods take the tuner id as an argument, while instance natives
 * take none. Native code reports table updates through the static onReceiveTableUpdate, which
 * forwards them to the SIDatabase for that tuner. Each proxy also owns a work queue that runs
 * SITransaction tasks.
 */
package impl.ngb.broadcast.dvb.si;

import java.util.Date;
import java.util.List;

import org.ixnelix.broadcast.dvb.si.SIDatabase;

public class SIDataProxy {

	static {
		// Loaded when the class is initialized, before any native method here can be called.
		System.loadLibrary("ngbj_jni");
	}

	/**
	 * Set by the constructor and not read anywhere in the Java code.
	 */
	private int tunerID;

	public SIDataProxy(int tunerID) {
		this.tunerID = tunerID;
		// Field initializers run before the constructor body, so the queue is built with 20
		// threads.
		workQueue = new SIWorkQueue(THREAD_POOL_SIZE);
	}

	public static final native int[] native_getTunerIDs();

	public static native boolean native_clearDB(int tunerID);

	public static final native SIINetwork native_getNetwork(int tunerID, int networkID);

	public static final native SIIService native_getService(int tunerID, int networkID, int originalNetworkID, int transportStreamID, int serviceID);

	public static final native SIITransportStream native_getTransportStream(int tunerID, int networkID, int originalNetworkID, int transportStreamID);

	public static final native List<SIIBouquet> native_getBouquets(int tunerID,int originalNetworkID,int transportStreamID,int serviceID, int bouquetID);

	public static final native List<SIIService> native_getServices(int tunerID, int networkID, int transportStreamID);

	public native void native_startTableMonitor(SIConstrains constrains);

	public native void native_stopTableMonitor(int sessionID);

	public final native SIINetwork native_retrieveActualNetwork();

	public final native SIIService native_retrieveService(int serviceID, int networkID, int originalNetworkID, int transportStreamID);

	public final native SIIService native_retrievePMTService(int pmtPID, int networkID, int originalNetworkID, int transportStreamID);

	public final native List<SIICommonInformation> native_retrieveActualServices();

	public final native List<SIICommonInformation> native_retrieveActualTransportStreams();

	public final native List<SIICommonInformation> native_retrieveNetworks(int sourceID);

	public final native List<SIICommonInformation> native_retrieveBouquets(int networkID, int originalNetworkId);

	public final native List<SIICommonInformation> native_retrieveTransportStreams(int bouquetID);

	public final native List<SIICommonInformation> native_retrieveTransportStreamsFromBouquet(int bouquetID, int networkID);

	public final native List<SIICommonInformation> native_retrieveServices(int tsid, int networkID, int jumpID);

	public final native List<SIIDescriptor> native_retrieveDescriptors(
		int pid, int tableID, int tableIDExtension, int tableVersion,
		int sectionNumber, int netId, int transportStreamID, int serviceID,
		int descriptorTag);

	public final native List<SIICommonInformation> native_retrieveElementaryStreams(int pid, int tableID, int tableIDExtension, int tableVersion);

	public final native List<SIICommonInformation> native_retrievePresentEvent(int serviceid, int networkid, int originNetworkId, int transportid);

	public final native List<SIICommonInformation> native_retrieveFollowingEvent(int serviceid, int networkid, int originNetworkId, int transportid);

	public final native List<SIICommonInformation> native_retrieveScheduleEvent(int serviceid, int networkId, int originNetworkId, int transportid, Date start, Date end);

	public final native Date native_retrieveTimeFromTDT();

	public final native Date native_retrieveTimeFromTOT();

	/**
	 * Static, so native code can call it without holding a proxy; the update is routed by tuner id
	 * to that tuner's SIDatabase.
	 */
	public static void onReceiveTableUpdate(int tuneId, int sessionId,int version,int networkid,int onetworkid, int bouquetid,int tsid, int serviceid) {
		SIDatabase database = SIDatabase.getDatabaseByID(tuneId);
		database.onTableUpdate(sessionId,version,networkid,onetworkid,bouquetid,tsid,serviceid);
	}

	private final int THREAD_POOL_SIZE = 20;

	private SIWorkQueue workQueue;

	/**
	 * Hands the task to this proxy's queue.
	 */
	public void execute(SITransaction task) {
		workQueue.execute(task);
	}
	
	/**
	 * Asks this proxy's queue to drop the task.
	 */
	public void remove(SITransaction task) {
		workQueue.remove(task);
	}
	
}
