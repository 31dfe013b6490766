/*
 * A read-only transport stream record: three ids that start at -1, plus delivery values that start
 * at 0. SiUtils copies only the three ids into a DvbTransportStreamImpl; the delivery values stay
 * here.
 */
package impl.ngb.broadcast.dvb.si;

import org.ixnelix.broadcast.dvb.si.SITransportStream;

public class SIITransportStream extends SIICommonInformation implements SITransportStream {
	private int networkID = -1;
	private int originalNetworkID = -1;
	private int transportStreamID = -1;
	/** Delivery: frequency in kHz, modulation, symbol rate. */
	private int frequency;
	private int modulation;
	private int symbolRate;

	public int getNetworkID() {
		return networkID;
	}

	public int getOriginalNetworkID() {
		return originalNetworkID;
	}

	public int getTransportStreamID() {
		return transportStreamID;
	}

	public int getFrequency() {
		return frequency;
	}

	public int getModulation() {
		return modulation;
	}

	public int getSymbolRate() {
		return symbolRate;
	}
}
