/*
 * Event for a received NIT that holds the transport streams it lists. The array is stored and
 * returned as the same reference, so a listener that changes its elements changes what later
 * readers of this event see; it is null if null was given.
 */
package org.ixnelix.toolkit.channelscan;

import org.ixnelix.broadcast.dvb.si.SITransportStream;

/**
 * NIT 스캔에서 NIT를 받았을 때 전달되는 이벤트. NIT가 나열하는 transport stream들을 가진다.
 */
public abstract class ChannelScanNITSuccessEvent extends ChannelScanEvent
{
    private static final long serialVersionUID = 1L;
    private SITransportStream[] transportStreamList;

    protected ChannelScanNITSuccessEvent(ChannelScanEngine source, SITransportStream[] transportStreamList)
    {
        super(source);
        this.transportStreamList = transportStreamList;
    }

    /**
     * @return NIT가 나열하는 transport stream들
     */
    public SITransportStream[] getTransportStreams()
    {
        return transportStreamList;
    }
}
