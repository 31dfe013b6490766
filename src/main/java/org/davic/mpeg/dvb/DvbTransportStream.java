/*
 * Adds the DVB network ids to the transport_stream_id of a transport stream.
 */
package org.davic.mpeg.dvb;

import org.davic.mpeg.TransportStream;

/**
 * A transport stream of a DVB network.
 */
public interface DvbTransportStream extends TransportStream {
    int getOriginalNetworkId();

    int getNetworkId();
}
