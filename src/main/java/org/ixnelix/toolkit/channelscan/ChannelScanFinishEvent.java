/*
 * Closing event of a scan that carries two totals fixed at construction. Neither count is checked
 * for range, and the class is abstract, so it is created only through subclasses.
 */
package org.ixnelix.toolkit.channelscan;

/**
 * 채널 스캔이 끝났을 때 전달되는 이벤트. 찾은 transport stream과 service의 수를 가진다.
 */
public abstract class ChannelScanFinishEvent extends ChannelScanEvent
{
    private static final long serialVersionUID = 1L;
    private int transportStreamCount;
    private int serviceCount;

    protected ChannelScanFinishEvent(ChannelScanEngine source, int transportStreamCount, int serviceCount)
    {
        super(source);
        this.transportStreamCount = transportStreamCount;
        this.serviceCount = serviceCount;
    }

    public int getTransportStreamCount()
    {
        return transportStreamCount;
    }

    public int getServiceCount()
    {
        return serviceCount;
    }
}
