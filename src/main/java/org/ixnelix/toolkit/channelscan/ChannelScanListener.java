package org.ixnelix.toolkit.channelscan;

/**
 * ChannelScanEngine가 채널 스캔의 진행과 결과를 전달하는 listener.
 */
public interface ChannelScanListener
{
    /**
     * 채널 스캔 이벤트가 발생하면 call된다.
     * @param event ChannelScanSuccessEvent, ChannelScanNITSuccessEvent, ChannelScanFinishEvent
     * 또는 ChannelScanFailureEvent
     */
    public void processEvent(ChannelScanEvent event);
}
