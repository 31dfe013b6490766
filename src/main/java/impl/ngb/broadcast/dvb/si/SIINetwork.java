/*
 * A read-only network record; if nothing fills it, getNetworkID returns -1 and getNetworkName
 * returns null.
 */
package impl.ngb.broadcast.dvb.si;

import org.ixnelix.broadcast.dvb.si.SINetwork;

public class SIINetwork extends SIICommonInformation implements SINetwork {
	private int networkID = -1;
	private String networkName;

	public int getNetworkID() {
		return networkID;
	}

	public String getNetworkName() {
		return networkName;
	}
}
