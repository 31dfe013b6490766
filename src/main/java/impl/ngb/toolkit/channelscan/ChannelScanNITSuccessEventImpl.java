/*
 * Channel-scan event for a successful NIT step, with no state of its own: the engine, as source,
 * and the transportStreamList array are passed on unchanged to ChannelScanNITSuccessEvent.
 */
package impl.ngb.toolkit.channelscan;

import org.ixnelix.broadcast.dvb.si.SITransportStream;
import org.ixnelix.toolkit.channelscan.ChannelScanEngine;
import org.ixnelix.toolkit.channelscan.ChannelScanNITSuccessEvent;

/**
 * Its constructor is protected, so instances are created within this package, such as by
 * ChannelScanEngineImpl.
 */
public class ChannelScanNITSuccessEventImpl extends ChannelScanNITSuccessEvent
{
	private static final long serialVersionUID = 1L;
	protected ChannelScanNITSuccessEventImpl(ChannelScanEngine source, SITransportStream[] transportStreamList)
    {
        super(source, transportStreamList);
    }
}
