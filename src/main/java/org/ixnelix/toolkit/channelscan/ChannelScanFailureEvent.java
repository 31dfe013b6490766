/*
 * Failure event of a scan; the reason is an int given at construction and kept unchanged, and the
 * class is abstract, so only subclasses can be created.
 */
package org.ixnelix.toolkit.channelscan;

/**
 * 채널 스캔이 실패했을 때 전달되는 이벤트. 실패 이유를 가진다.
 */
public abstract class ChannelScanFailureEvent extends ChannelScanEvent
{
    private static final long serialVersionUID = 1L;
    private int reason;

    protected ChannelScanFailureEvent(ChannelScanEngine source, int reason)
    {
        super(source);
        this.reason = reason;
    }

    /**
     * @return native scan이 보고한 실패 이유
     */
    public int getReason()
    {
        return reason;
    }
}
