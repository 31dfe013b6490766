package org.davic.net.tuning;

import org.davic.mpeg.TransportStream;

/**
 * A network interface (tuner) of the receiver.
 */
public interface NetworkInterface {
    /**
     * Returns the transport stream the interface is on, or null.
     */
    TransportStream getCurrentTransportStream();

    /**
     * Returns the transport streams the interface can reach.
     */
    TransportStream[] listAccessibleTransportStreams();
}
