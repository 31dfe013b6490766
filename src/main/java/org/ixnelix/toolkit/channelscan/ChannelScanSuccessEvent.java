/*
 * Event for one frequency's successful scan. The service array is stored as passed, with no copy
 * or null check, and getServices hands that same array back to every caller.
 */
package org.ixnelix.toolkit.channelscan;

import org.ixnelix.broadcast.dvb.si.SIService;

/**
 * 한 주파수의 스캔이 성공했을 때 전달되는 이벤트. 그 주파수에서 찾은 service들을 가진다.
 */
public abstract class ChannelScanSuccessEvent extends ChannelScanEvent
{
    private static final long serialVersionUID = 1L;
    private SIService[] serviceList;

    protected ChannelScanSuccessEvent(ChannelScanEngine source, SIService[] serviceList)
    {
        super(source);
        this.serviceList = serviceList;
    }

    /**
     * @return 이 주파수에서 찾은 service들
     */
    public SIService[] getServices()
    {
        return serviceList;
    }
}
