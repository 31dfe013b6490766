/*
 * Channel-scan failure event with no state of its own: it hands the scanning engine, as source,
 * and the reason code unchanged to ChannelScanFailureEvent.
 */
package impl.ngb.toolkit.channelscan;

import org.ixnelix.toolkit.channelscan.ChannelScanEngine;
import org.ixnelix.toolkit.channelscan.ChannelScanFailureEvent;

/**
 * Its constructor is protected, so instances are created within this package, such as by
 * ChannelScanEngineImpl.
 */
public class ChannelScanFailureEventImpl extends ChannelScanFailureEvent
{
	private static final long serialVersionUID = 1L;
	protected ChannelScanFailureEventImpl(ChannelScanEngine source, int reason)
    {
        super(source, reason);
    }
}
