package org.davic.mpeg;

/**
 * An MPEG-2 transport stream.
 */
public interface TransportStream {
    /**
     * Returns the transport_stream_id of this stream.
     */
    int getTransportStreamId();
}
