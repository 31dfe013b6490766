/*
 * An immutable value for one transport stream, keyed by network, original network and transport
 * stream ids and tagged with the tuner that reaches it. SiUtils builds these from SI records, and
 * the table filter reads the tuner id to pick the tuner it opens a filter on.
 */
package impl.davic.mpeg.dvb;

import org.davic.mpeg.dvb.DvbTransportStream;

/**
 * A DVB transport stream as one tuner reaches it.
 */
public class DvbTransportStreamImpl implements DvbTransportStream {
    private final int tunerId;
    private final int networkId;
    private final int originalNetworkId;
    private final int transportStreamId;

    public DvbTransportStreamImpl(int tunerId, int networkId, int originalNetworkId, int transportStreamId) {
        this.tunerId = tunerId;
        this.networkId = networkId;
        this.originalNetworkId = originalNetworkId;
        this.transportStreamId = transportStreamId;
    }

    /**
     * Returns the id of the tuner this stream is reached through.
     */
    public int getTunerId() {
        return tunerId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getOriginalNetworkId() {
        return originalNetworkId;
    }

    public int getTransportStreamId() {
        return transportStreamId;
    }

    @Override
    public String toString() {
        // Prints the ids as network/original network/transport stream, e.g. tuner 0 with ids 1, 2,
        // 3 gives "DvbTransportStream[tuner 0, 1/2/3]".
        return "DvbTransportStream[tuner " + tunerId + ", " + networkId + "/" + originalNetworkId + "/" + transportStreamId + "]";
    }
}
