/*
 * A request carries a method name, a tuner, ids set through setters, and a listener. handleRequest
 * hands it to the tuner's proxy, and a worker later calls run. run chooses the native retrieval by
 * name in retrieve and turns the outcome into exactly one event for the listener. Single results
 * are wrapped by one(), so every branch yields a list or null.
 */
package impl.ngb.broadcast.dvb.si;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ixnelix.broadcast.dvb.si.SIDatabase;
import org.ixnelix.broadcast.dvb.si.SIFailureRetrieveEvent;
import org.ixnelix.broadcast.dvb.si.SIRequest;
import org.ixnelix.broadcast.dvb.si.SIRetrieveListener;
import org.ixnelix.broadcast.dvb.si.SISuccessRetrieveEvent;

/**
 * One SI retrieval of an SIDatabase, named after the SIDatabase method that made it. handleRequest
 * queues it on the tuner's SIDataProxy; run() retrieves and answers the listener with an
 * SISuccessRetrieveEvent holding the results, or an SIFailureRetrieveEvent when nothing was found.
 */
public class SITransaction implements SIRequest, Runnable {
	private String name;
	private int tunerID;
	private Object appData;
	private SIRetrieveListener listener;
	private int networkID = -1;
	private int originalNetworkID = -1;
	private int transportStreamID = -1;
	private int serviceID = -1;
	private int bouquetID = -1;
	private int componentTag = -1;
	private short[] someDescriptorTags;

	public SITransaction(String name, int tunerID, Object appData, SIRetrieveListener listener) throws IllegalArgumentException {
		// Rejected up front because run always posts to the listener without checking it for null.
		if (listener == null)
			throw new IllegalArgumentException("no SIRetrieveListener");
		this.name = name;
		this.tunerID = tunerID;
		this.appData = appData;
		this.listener = listener;
	}

	public void setNetworkID(int networkID) {
		this.networkID = networkID;
	}

	public void setOriginalNetworkID(int originalNetworkID) {
		this.originalNetworkID = originalNetworkID;
	}

	public void setTransportStreamID(int transportStreamID) {
		this.transportStreamID = transportStreamID;
	}

	public void setServiceID(int serviceID) {
		this.serviceID = serviceID;
	}

	public void setBouquetID(int bouquetID) {
		this.bouquetID = bouquetID;
	}

	/**
	 * -1 keeps every elementary stream; another tag keeps only the streams with that tag.
	 */
	public void setComponentTag(int componentTag) {
		this.componentTag = componentTag;
	}

	public void setSomeDescriptorTags(short[] someDescriptorTags) {
		this.someDescriptorTags = someDescriptorTags;
	}

	/**
	 * Queues the request on the work queue of its tuner's SIDataProxy.
	 */
	public void handleRequest() {
		// The proxy is looked up by tuner id, both here and again in run.
		SIDatabase.getSIDataProxy(tunerID).execute(this);
	}

	public void run() {
		List<?> results = null;
		try {
			// A runtime failure in a native call, or in the cast below, is printed and treated
			// like no result, so the listener still gets a failure event.
			results = retrieve(SIDatabase.getSIDataProxy(tunerID));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Null and empty lists both count as failure; e.g. a null TDT time becomes an empty list
		// in one() and so a failure event.
		if (results != null && !results.isEmpty())
			listener.postEvent(new SISuccessRetrieveEvent(this, appData, results));
		else
			listener.postEvent(new SIFailureRetrieveEvent(this, appData));
	}

	private List<?> retrieve(SIDataProxy proxy) {
		// Names are compared exactly, in this order, and the first match decides.
		if ("retrieveActualNetwork".equals(name))
			return one(proxy.native_retrieveActualNetwork());
		if ("retrieveActualServices".equals(name))
			return proxy.native_retrieveActualServices();
		if ("retrieveActualTransportStreams".equals(name))
			return proxy.native_retrieveActualTransportStreams();
		if ("retrieveNetworks".equals(name))
			return proxy.native_retrieveNetworks(networkID);
		// Bouquets come from the ILSIBat instance, not from the proxy, selected by network and
		// bouquet id.
		if ("retrieveBouquets".equals(name))
			return ILSIBat.getInstance().retrieveBouquets(networkID, bouquetID);
		if ("retrieveElementaryStreams".equals(name)) {
			List<SIICommonInformation> list = proxy.native_retrieveElementaryStreams(networkID, originalNetworkID, transportStreamID, serviceID);
			// Filters the list in place, keeping streams whose tag equals componentTag; e.g. tag 5
			// over streams tagged 3, 5, 5 leaves the two 5s. Each entry is cast, so an entry of
			// another type throws ClassCastException, which run reports as failure.
			if (list != null && componentTag != -1) {
				for (Iterator<SIICommonInformation> i = list.iterator(); i.hasNext();) {
					if (((SIIElementaryStream) i.next()).getComponentTag() != componentTag)
						i.remove();
				}
			}
			return list;
		}
		if ("retrievePMTService".equals(name))
			return one(proxy.native_retrievePMTService(networkID, originalNetworkID, transportStreamID, serviceID));
		if ("retrieveService".equals(name))
			return one(proxy.native_retrieveService(networkID, originalNetworkID, transportStreamID, serviceID));
		if ("retrieveTimeFromTDT".equals(name))
			return one(proxy.native_retrieveTimeFromTDT());
		if ("retrieveTimeFromTOT".equals(name))
			return one(proxy.native_retrieveTimeFromTOT());
		// An unknown name returns null, which run reports as failure.
		return null;
	}

	/**
	 * Always returns a new list, which is empty for a null result.
	 */
	private static List<Object> one(Object result) {
		List<Object> list = new ArrayList<Object>();
		if (result != null)
			list.add(result);
		return list;
	}
}
