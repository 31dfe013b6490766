/*
 * Channel-scan finish event with no state of its own: it hands the scanning engine, as source, and
 * the tsNum and serviceNum values unchanged to ChannelScanFinishEvent.
 */
package impl.ngb.toolkit.channelscan;

import org.ixnelix.toolkit.channelscan.ChannelScanEngine;
import org.ixnelix.toolkit.channelscan.ChannelScanFinishEvent;

/**
 * Its constructor is protected, so instances are created within this package, such as by
 * ChannelScanEngineImpl.
 */
public class ChannelScanFinishEventImpl extends ChannelScanFinishEvent
{
	private static final long serialVersionUID = 1L;
	protected ChannelScanFinishEventImpl(ChannelScanEngine source, int tsNum, int serviceNum)
    {
        super(source, tsNum, serviceNum);
    }
}
