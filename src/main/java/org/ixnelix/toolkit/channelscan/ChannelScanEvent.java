/*
 * Abstract root of the scan events; its protected constructor ties each event to the engine that
 * sent it, which becomes the EventObject source.
 */
package org.ixnelix.toolkit.channelscan;

import java.util.EventObject;

/**
 * 채널 스캔 이벤트의 공통 class. source는 이벤트를 보낸 ChannelScanEngine이다.
 */
public abstract class ChannelScanEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    protected ChannelScanEvent(ChannelScanEngine source)
    {
        super(source);
    }
}
