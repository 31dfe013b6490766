/*
 * A read-only service record addressed by network, original network, transport stream and service
 * ids. An id that is never filled reads -1, the type reads 0 and the name reads null.
 */
package impl.ngb.broadcast.dvb.si;

import org.ixnelix.broadcast.dvb.si.SIService;

public class SIIService extends SIICommonInformation implements SIService {
	private int networkID = -1;
	private int originalNetworkID = -1;
	private int transportStreamID = -1;
	private int serviceID = -1;
	private int serviceType;
	private String serviceName;

	public int getNetworkID() {
		return networkID;
	}

	public int getOriginalNetworkID() {
		return originalNetworkID;
	}

	public int getTransportStreamID() {
		return transportStreamID;
	}

	public int getServiceID() {
		return serviceID;
	}

	public int getServiceType() {
		return serviceType;
	}

	public String getServiceName() {
		return serviceName;
	}
}
