/*
 * A read-only elementary stream record whose ids start at -1. SITransaction filters lists of these
 * by getComponentTag when a component tag is requested.
 */
package impl.ngb.broadcast.dvb.si;

import org.ixnelix.broadcast.dvb.si.SIElementaryStream;

public class SIIElementaryStream extends SIICommonInformation implements SIElementaryStream {
	private int serviceID = -1;
	private int pid = -1;
	private int streamType;
	private int componentTag = -1;

	public int getServiceID() {
		return serviceID;
	}

	public int getPID() {
		return pid;
	}

	public int getStreamType() {
		return streamType;
	}

	public int getComponentTag() {
		return componentTag;
	}
}
