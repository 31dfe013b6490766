/*
 * Stand-in for the EPG part of libngbj_jni: the natives of EPGManagerImpl. Services come from the
 * box's SI database, events from the world's events of each service, timed from the moment the
 * world was first read ("start" minutes from then); present and following go by the box's clock.
 */
package sim;

import impl.ngb.toolkit.epg.EPGManagerImpl;
import impl.ngb.toolkit.epg.ProgramEventObject;
import impl.ngb.toolkit.epg.ProgramServiceObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Builds EPG objects straight from the world's JSON: services from every database stream, events
 * by finding the service in Box.streams() and converting its events array, with begin at epoch()
 * plus start minutes and duration in seconds. epoch() resets to the current minute whenever
 * Box.world() returns a different object, so a new world shifts all event times. Present and
 * following scan the full event list on each call. startUpdateListener adds at most one watcher
 * per instance to Box.databaseWatchers, which rebuilds the service list and hands it to
 * setServiceUpdateCall on the daemon box-epg thread; stopUpdateListener removes it.
 */
@Implements(EPGManagerImpl.class)
public class ShadowEPGManagerImpl {
    /** The box's own thread, from which it calls back into the project. */
    private static final ExecutorService CALLS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "box-epg");
        t.setDaemon(true);
        return t;
    });
    private static JSONObject epochWorld;
    private static long epoch;

    @RealObject
    private EPGManagerImpl real;
    private Runnable watcher;

    /** The time the world's event starts count from: when it was read, to the minute. */
    private static synchronized long epoch() {
        if (epochWorld != Box.world()) {
            epochWorld = Box.world();
            epoch = System.currentTimeMillis() / 60000 * 60000;
        }
        return epoch;
    }

    @Implementation
    protected static int[] native_getAllTuners() {
        return Box.tuners().stream().mapToInt(t -> t.id).toArray();
    }

    @Implementation
    protected void startUpdateListener(int tuneId) {
        if (watcher == null) {
            watcher = () -> {
                ProgramServiceObject[] now = getAllProgramServices(tuneId);
                CALLS.execute(() -> real.setServiceUpdateCall(now));
            };
            Box.databaseWatchers.add(watcher);
        }
    }

    @Implementation
    protected void stopUpdateListener(int tuneId) {
        Box.databaseWatchers.remove(watcher);
        watcher = null;
    }

    @Implementation
    protected static ProgramServiceObject[] getAllProgramServices(int tuneId) {
        if (Box.tuner(tuneId) == null) {
            return null;
        }
        int nid = Box.world().optJSONObject("network").optInt("id");
        List<ProgramServiceObject> list = new ArrayList<>();
        for (JSONObject ts : Box.database()) {
            for (JSONObject s : Box.services(ts)) {
                ProgramServiceObject o = new ProgramServiceObject();
                o.serviceName = s.optString("name");
                o.logicNumber = s.optInt("lcn");
                o.serviceID = s.optInt("id");
                o.tsID = ts.optInt("tsid");
                o.originalNetworkID = ts.optInt("onid");
                o.networkID = nid;
                o.serviceType = s.optInt("type");
                o.CAFreeMode = !s.has("caSystemId");
                list.add(o);
            }
        }
        return list.toArray(new ProgramServiceObject[0]);
    }

    @Implementation
    protected static ProgramEventObject[] getAllProgramEvents(int tuneId, int onid, int nid, int tsid, int sid) {
        JSONObject service = service(tuneId, onid, tsid, sid);
        if (service == null) {
            return null;
        }
        JSONArray events = service.optJSONArray("events");
        ProgramEventObject[] result = new ProgramEventObject[events == null ? 0 : events.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = event(events.optJSONObject(i), !service.has("caSystemId"));
        }
        return result;
    }

    @Implementation
    protected static ProgramEventObject getPresentProgramEvent(int tuneId, int onid, int nid, int tsid, int sid) {
        return at(getAllProgramEvents(tuneId, onid, nid, tsid, sid), true);
    }

    @Implementation
    protected static ProgramEventObject getFollowingProgramEvent(int tuneId, int onid, int nid, int tsid, int sid) {
        return at(getAllProgramEvents(tuneId, onid, nid, tsid, sid), false);
    }

    /** The event running now, or the first one beginning after now. */
    private static ProgramEventObject at(ProgramEventObject[] events, boolean present) {
        long now = System.currentTimeMillis();
        ProgramEventObject found = null;
        for (int i = 0; events != null && i < events.length; i++) {
            long begin = events[i].getBeginDate().getTime();
            if (present && begin <= now && now < begin + events[i].getDuration() * 1000L) {
                return events[i];
            }
            if (!present && begin > now && (found == null || begin < found.getBeginDate().getTime())) {
                found = events[i];
            }
        }
        return found;
    }

    private static JSONObject service(int tuneId, int onid, int tsid, int sid) {
        if (Box.tuner(tuneId) == null) {
            return null;
        }
        for (JSONObject ts : Box.streams()) {
            if (ts.optInt("onid") == onid && ts.optInt("tsid") == tsid) {
                for (JSONObject s : Box.services(ts)) {
                    if (s.optInt("id") == sid) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    private static ProgramEventObject event(JSONObject e, boolean free) {
        ProgramEventObject o = new ProgramEventObject();
        JSONArray content = e.optJSONArray("content");
        // the content descriptor's byte: level 1 in the high four bits, level 2 in the low four
        byte[] nibbles = content == null ? new byte[0]
                : new byte[] {(byte) (content.optInt(0) << 4 | content.optInt(1))};
        ReflectionHelpers.setField(o, "eventId", e.optInt("id"));
        ReflectionHelpers.setField(o, "title", e.optString("title"));
        ReflectionHelpers.setField(o, "shortDesp", e.optString("text"));
        ReflectionHelpers.setField(o, "languageCode", e.optString("lang"));
        ReflectionHelpers.setField(o, "beginDate", new Date(epoch() + e.optInt("start") * 60000L));
        ReflectionHelpers.setField(o, "duration", e.optInt("duration") * 60);
        ReflectionHelpers.setField(o, "nibbles", nibbles);
        ReflectionHelpers.setField(o, "CALockMode", !free);
        return o;
    }
}
