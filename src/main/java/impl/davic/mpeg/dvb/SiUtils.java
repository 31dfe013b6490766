/*
 * Turns the transport-stream records of a tuner's SI data proxy into DvbTransportStreamImpl
 * objects. Both public lookups get the proxy through proxy() and pass the proxy's native list to
 * toStreams. toStreams keeps only the SIITransportStream entries and stamps each one with the
 * tuner id.
 */
package impl.davic.mpeg.dvb;

import impl.ngb.broadcast.dvb.si.SIDataProxy;
import impl.ngb.broadcast.dvb.si.SIICommonInformation;
import impl.ngb.broadcast.dvb.si.SIITransportStream;

import java.util.List;
import java.util.Vector;

import org.davic.mpeg.dvb.DvbTransportStream;
import org.ixnelix.broadcast.dvb.si.SIDatabase;

/**
 * The transport streams of a tuner, read from that tuner's SI database.
 */
public class SiUtils {
    /**
     * Returns the stream the tuner is locked on, or null while it is not locked.
     */
    public static DvbTransportStream getCurrentTransportStream(int tunerId) {
        SIDataProxy proxy = proxy(tunerId);
        DvbTransportStream[] streams = proxy == null ? null : toStreams(tunerId, proxy.native_retrieveActualTransportStreams());
        // Only the first entry of the actual list counts; a missing proxy, a null list or an empty
        // result all give null.
        return streams != null && streams.length > 0 ? streams[0] : null;
    }

    /**
     * Returns the streams the tuner can reach: those its SI database holds.
     */
    public static DvbTransportStream[] getAllTransportStreams(int tunerId) {
        SIDataProxy proxy = proxy(tunerId);
        // Without a proxy this returns an empty array, never null, so callers can loop over the
        // result directly.
        return proxy == null ? new DvbTransportStream[0] : toStreams(tunerId, proxy.native_retrieveTransportStreams(-1));
    }

    private static SIDataProxy proxy(int tunerId) {
        SIDatabase.getDatabase();
        // May be null for a tuner that has no proxy; both callers check for that before using it.
        return SIDatabase.getSIDataProxy(tunerId);
    }

    private static DvbTransportStream[] toStreams(int tunerId, List<SIICommonInformation> list) {
        Vector<DvbTransportStream> streams = new Vector<DvbTransportStream>();
        if (list != null) {
            for (SIICommonInformation info : list) {
                // Entries of other SI types are skipped silently, and a null list gives an empty
                // array.
                if (info instanceof SIITransportStream) {
                    SIITransportStream ts = (SIITransportStream) info;
                    streams.add(new DvbTransportStreamImpl(tunerId, ts.getNetworkID(), ts.getOriginalNetworkID(), ts.getTransportStreamID()));
                }
            }
        }
        return streams.toArray(new DvbTransportStream[0]);
    }
}
