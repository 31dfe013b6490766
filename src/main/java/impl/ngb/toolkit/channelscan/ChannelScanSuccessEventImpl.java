/*
 * Scan success event that carries the found services; the engine builds it from SIIService arrays,
 * which Java array covariance allows as SIService[].
 */
package impl.ngb.toolkit.channelscan;

import org.ixnelix.broadcast.dvb.si.SIService;
import org.ixnelix.toolkit.channelscan.ChannelScanEngine;
import org.ixnelix.toolkit.channelscan.ChannelScanSuccessEvent;

public class ChannelScanSuccessEventImpl extends ChannelScanSuccessEvent
{
	private static final long serialVersionUID = 8059397481976182615L;
	protected ChannelScanSuccessEventImpl(ChannelScanEngine source,  SIService[] serviceList)
    {
        super(source,serviceList);
    }
}
