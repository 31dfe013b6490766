/*
 * Stand-in for the SI natives of libngbj_jni (impl.ngb.broadcast.dvb.si.SIDataProxy). "Actual"
 * tables are those of the stream the proxy's tuner is locked on; the rest comes from the box's SI
 * database (Box.database(): the streams the tuners locked on and what saved scans stored). Ids
 * are taken in the order the callers pass them: network, original network, transport stream,
 * service; -1 matches any. A table monitor reports, on the box's thread, the tables a newly locked
 * stream carries: PAT, the NIT of the world's network, the BAT of each of its bouquets, and the
 * SDT, PMT and EIT of the watched ids when that stream has them.
 */
package sim;

import impl.ngb.broadcast.dvb.si.SIConstrains;
import impl.ngb.broadcast.dvb.si.SIDataProxy;
import impl.ngb.broadcast.dvb.si.SIICommonInformation;
import impl.ngb.broadcast.dvb.si.SIIElementaryStream;
import impl.ngb.broadcast.dvb.si.SIINetwork;
import impl.ngb.broadcast.dvb.si.SIIService;
import impl.ngb.broadcast.dvb.si.SIITransportStream;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(SIDataProxy.class)
public class ShadowSIDataProxy {
    /** Running table monitors: session id -> {tuner id, constraint}. */
    private static final Map<Integer, Object[]> monitors = new ConcurrentHashMap<>();
    private static final AtomicInteger sessions = new AtomicInteger();
    private static final Consumer<Box.Tuner> WATCHER = ShadowSIDataProxy::tunerChanged;

    @RealObject
    private SIDataProxy real;

    /** The number of table monitors running for a tuner. */
    public static int monitors(int tunerId) {
        return (int) monitors.values().stream().filter(m -> (int) m[0] == tunerId).count();
    }

    private JSONObject actual() {
        Box.Tuner t = Box.tuner((int) ReflectionHelpers.getField(real, "tunerID"));
        return t != null && t.status == Box.LOCK ? t.stream : null;
    }

    private static int networkId() {
        return Box.world().optJSONObject("network").optInt("id");
    }

    private static boolean is(int wanted, int id) {
        return wanted == -1 || wanted == id;
    }

    private static boolean matches(JSONObject ts, int nid, int onid, int tsid) {
        return is(nid, networkId()) && is(onid, ts.optInt("onid")) && is(tsid, ts.optInt("tsid"));
    }

    private static <T> T fill(T object, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            ReflectionHelpers.setField(object, (String) fields[i], fields[i + 1]);
        }
        return object;
    }

    private static SIINetwork network() {
        JSONObject n = Box.world().optJSONObject("network");
        return fill(new SIINetwork(), "networkID", n.optInt("id"), "networkName", n.optString("name"));
    }

    /** A transport stream of the world, filled in as the native side does. */
    static SIITransportStream transportStream(JSONObject ts) {
        return fill(new SIITransportStream(), "networkID", networkId(), "originalNetworkID", ts.optInt("onid"),
                "transportStreamID", ts.optInt("tsid"), "frequency", ts.optInt("frequency"),
                "modulation", ts.optInt("modulation"), "symbolRate", ts.optInt("symbolRate"));
    }

    /** A service of a stream of the world, filled in as the native side does. */
    static SIIService service(JSONObject ts, JSONObject s) {
        return fill(new SIIService(), "networkID", networkId(), "originalNetworkID", ts.optInt("onid"),
                "transportStreamID", ts.optInt("tsid"), "serviceID", s.optInt("id"),
                "serviceType", s.optInt("type"), "serviceName", s.optString("name"));
    }

    /** The services of the streams given that match the ids. */
    private static List<SIICommonInformation> services(List<JSONObject> streams, int nid, int onid, int tsid, int sid) {
        List<SIICommonInformation> list = new ArrayList<>();
        for (JSONObject ts : streams) {
            for (JSONObject s : matches(ts, nid, onid, tsid) ? Box.services(ts) : new ArrayList<JSONObject>()) {
                if (is(sid, s.optInt("id"))) {
                    list.add(service(ts, s));
                }
            }
        }
        return list;
    }

    private static List<JSONObject> list(JSONObject ts) {
        List<JSONObject> list = new ArrayList<>();
        if (ts != null) {
            list.add(ts);
        }
        return list;
    }

    @Implementation
    protected static int[] native_getTunerIDs() {
        return Box.tuners().stream().mapToInt(t -> t.id).toArray();
    }

    @Implementation
    protected static boolean native_clearDB(int tunerID) {
        Box.clearDatabase();
        return true;
    }

    @Implementation
    protected SIINetwork native_retrieveActualNetwork() {
        return actual() != null ? network() : null;
    }

    @Implementation
    protected List<SIICommonInformation> native_retrieveNetworks(int networkID) {
        List<SIICommonInformation> list = new ArrayList<>();
        if (!Box.database().isEmpty() && is(networkID, networkId())) {
            list.add(network());
        }
        return list;
    }

    @Implementation
    protected List<SIICommonInformation> native_retrieveActualTransportStreams() {
        List<SIICommonInformation> list = new ArrayList<>();
        for (JSONObject ts : list(actual())) {
            list.add(transportStream(ts));
        }
        return list;
    }

    /** The streams of the database; with a bouquet id, those carrying a service of that bouquet. */
    @Implementation
    protected List<SIICommonInformation> native_retrieveTransportStreams(int bouquetID) {
        List<SIICommonInformation> list = new ArrayList<>();
        for (JSONObject ts : Box.database()) {
            if (bouquetID == -1 || inBouquet(ts, bouquetID)) {
                list.add(transportStream(ts));
            }
        }
        return list;
    }

    /** The world's bouquet of that id, or null. */
    private static JSONObject bouquet(int bouquetID) {
        JSONArray bouquets = Box.world().optJSONArray("bouquets");
        for (int i = 0; bouquets != null && i < bouquets.length(); i++) {
            if (bouquets.optJSONObject(i).optInt("id") == bouquetID) {
                return bouquets.optJSONObject(i);
            }
        }
        return null;
    }

    private static boolean inBouquet(JSONObject ts, int bouquetID) {
        JSONObject b = bouquet(bouquetID);
        JSONArray services = b == null ? new JSONArray() : b.optJSONArray("services");
        for (int j = 0; j < services.length(); j++) {
            JSONArray s = services.optJSONArray(j);
            if (s.optInt(0) == ts.optInt("onid") && s.optInt(1) == ts.optInt("tsid")) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected List<SIICommonInformation> native_retrieveActualServices() {
        return services(list(actual()), -1, -1, -1, -1);
    }

    @Implementation
    protected List<SIICommonInformation> native_retrieveServices(int nid, int onid, int tsid) {
        return services(Box.database(), nid, onid, tsid, -1);
    }

    @Implementation
    protected SIIService native_retrieveService(int nid, int onid, int tsid, int sid) {
        List<SIICommonInformation> list = services(Box.database(), nid, onid, tsid, sid);
        return list.isEmpty() ? null : (SIIService) list.get(0);
    }

    /** The service as the PMT of the locked stream describes it. */
    @Implementation
    protected SIIService native_retrievePMTService(int nid, int onid, int tsid, int sid) {
        List<SIICommonInformation> list = services(list(actual()), nid, onid, tsid, sid);
        return list.isEmpty() ? null : (SIIService) list.get(0);
    }

    @Implementation
    protected List<SIICommonInformation> native_retrieveElementaryStreams(int nid, int onid, int tsid, int sid) {
        List<SIICommonInformation> list = new ArrayList<>();
        for (JSONObject ts : Box.database()) {
            for (JSONObject s : matches(ts, nid, onid, tsid) ? Box.services(ts) : new ArrayList<JSONObject>()) {
                JSONArray streams = s.optJSONArray("streams");
                for (int i = 0; is(sid, s.optInt("id")) && streams != null && i < streams.length(); i++) {
                    JSONObject es = streams.optJSONObject(i);
                    list.add(fill(new SIIElementaryStream(), "serviceID", s.optInt("id"), "pid", es.optInt("pid"),
                            "streamType", es.optInt("type"), "componentTag", es.optInt("tag", -1)));
                }
            }
        }
        return list;
    }

    /** The box's clock, as the TDT / TOT of the locked stream carry it (whole seconds). */
    @Implementation
    protected Date native_retrieveTimeFromTDT() {
        return actual() != null ? new Date(System.currentTimeMillis() / 1000 * 1000) : null;
    }

    @Implementation
    protected Date native_retrieveTimeFromTOT() {
        return native_retrieveTimeFromTDT();
    }

    @Implementation
    protected void native_startTableMonitor(SIConstrains constrains) {
        int session = sessions.incrementAndGet();
        ReflectionHelpers.setField(constrains, "monitorID", session);
        monitors.put(session, new Object[] {ReflectionHelpers.getField(real, "tunerID"), constrains});
        if (!Box.tunerWatchers.contains(WATCHER)) {
            Box.tunerWatchers.add(WATCHER);
        }
    }

    @Implementation
    protected void native_stopTableMonitor(int sessionID) {
        monitors.remove(sessionID);
    }

    private static void tunerChanged(Box.Tuner t) {
        JSONObject ts = t.stream;
        if (t.status != Box.LOCK || ts == null) {
            return;
        }
        int onid = ts.optInt("onid"), tsid = ts.optInt("tsid");
        for (Map.Entry<Integer, Object[]> m : monitors.entrySet()) {
            SIConstrains c = (SIConstrains) m.getValue()[1];
            int type = c.getType();
            int nid = ReflectionHelpers.getField(c, "networkID");
            int sid = ReflectionHelpers.getField(c, "serviceID");
            int bouquet = ReflectionHelpers.getField(c, "bouquetID");
            boolean network = type == SIConstrains.TABLE_NIT || type == SIConstrains.TABLE_BAT;
            boolean here = matches(ts, nid, ReflectionHelpers.getField(c, "originalNetworkID"),
                    ReflectionHelpers.getField(c, "transportStreamID"));
            boolean carried = (type == SIConstrains.TABLE_PAT)
                    || (type == SIConstrains.TABLE_NIT && is(nid, networkId()))
                    || (type == SIConstrains.TABLE_BAT && is(nid, networkId()) && bouquet(bouquet) != null)
                    || (type == SIConstrains.TABLE_SDT && here)
                    || ((type == SIConstrains.TABLE_PMT || type == SIConstrains.TABLE_PFEVENT
                        || type == SIConstrains.TABLE_SCHEDULE) && here && !services(list(ts), -1, -1, -1, sid).isEmpty());
            if ((int) m.getValue()[0] == t.id && carried) {
                SIDataProxy.onReceiveTableUpdate(t.id, m.getKey(), 0, type == SIConstrains.TABLE_PAT ? -1 : networkId(),
                        network ? -1 : onid, type == SIConstrains.TABLE_BAT ? bouquet : -1, network ? -1 : tsid,
                        type == SIConstrains.TABLE_PAT || type == SIConstrains.TABLE_SDT ? -1 : sid);
            }
        }
    }
}
