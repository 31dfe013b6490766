/*
 * Stand-in for the native channel scan of libngbj_jni (ChannelScanEngineImpl's natives). A scan
 * runs on the box's thread (ShadowTuningUtils.BOX) after the starting call has returned, locks
 * where the world of sim.Box has a transport stream and reports through the engine's set*Call
 * methods; stopCall stops a frequency scan, stopCallExt an extended one; saving stores what the
 * tuner's last scan found in the box's SI database.
 */
package sim;

import impl.ngb.broadcast.dvb.si.SIIService;
import impl.ngb.broadcast.dvb.si.SIITransportStream;
import impl.ngb.toolkit.channelscan.ChannelScanEngineImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.ixnelix.broadcast.dvb.tuner.DvbcTuningParameters;
import org.ixnelix.toolkit.channelscan.ChannelScanEngine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(value = ChannelScanEngineImpl.class, isInAndroidSdk = false)
public class ShadowChannelScanEngineImpl {
    /** The table that carries the services of a stream in the box's world: the SDT. */
    static final int SDT_PID = 0x11, SDT_TABLE_ID = 0x42;
    /** Step of a range scan, kHz. */
    static final int RANGE_STEP = 8000;

    /**
     * Per tuner: the running frequency scan's and extended scan's flags, and the streams (with
     * their services) its last scan found.
     */
    private static final Map<Integer, AtomicBoolean> running = new ConcurrentHashMap<>();
    private static final Map<Integer, AtomicBoolean> runningExt = new ConcurrentHashMap<>();
    private static final Map<Integer, List<JSONObject>> found = new ConcurrentHashMap<>();

    @RealObject
    private ChannelScanEngineImpl engine;

    @Implementation
    protected void startScanCall(int tunerId, int type, DvbcTuningParameters[] params, int paramsLength) {
        List<Integer> frequencies = new ArrayList<>();
        if (type == ChannelScanEngine.CHANNELSCAN_TYPE_ZONE) {
            for (int f = params[0].getFrequency(); f <= params[1].getFrequency(); f += RANGE_STEP) {
                frequencies.add(f);
            }
        } else {
            for (int i = 0; i < paramsLength; i++) {
                frequencies.add(params[i].getFrequency());
            }
        }
        start(tunerId, frequencies, type == ChannelScanEngine.CHANNELSCAN_TYPE_NIT, true, running);
    }

    @Implementation
    protected void startScanCallExt(int tunerId, DvbcTuningParameters params, int pid, int tableId) {
        List<Integer> frequencies = new ArrayList<>();
        frequencies.add(params.getFrequency());
        start(tunerId, frequencies, false, pid == SDT_PID && tableId == SDT_TABLE_ID, runningExt);
    }

    @Implementation
    protected static void stopCall(int tunerId) {
        stop(running, tunerId);
    }

    @Implementation
    protected static void stopCallExt(int tunerId) {
        stop(runningExt, tunerId);
    }

    private static void stop(Map<Integer, AtomicBoolean> scans, int tunerId) {
        AtomicBoolean scan = scans.remove(tunerId);
        if (scan != null) {
            scan.set(false);
        }
    }

    @Implementation
    protected static int saveScanResultCall(int tunerId) {
        List<JSONObject> streams = found.get(tunerId);
        if (streams == null || streams.isEmpty()) {
            return 1;
        }
        streams.forEach(Box::store);
        return 0;
    }

    /**
     * Stores the services of a JSON array (fields as a service of the world) in the stream the
     * tuner's last scan found, beside the services the database already holds for it.
     */
    @Implementation
    protected static int saveServicesInfoCall(int tunerId, String jsonSIInfo) {
        List<JSONObject> streams = found.get(tunerId);
        try {
            JSONArray described = new JSONArray(jsonSIInfo);
            if (streams == null || streams.isEmpty()) {
                return 1;
            }
            JSONObject ts = new JSONObject(streams.get(0).toString());
            JSONArray services = new JSONArray();
            for (JSONObject held : Box.database()) {
                if (held.optInt("onid") == ts.optInt("onid") && held.optInt("tsid") == ts.optInt("tsid")) {
                    for (JSONObject service : Box.services(held)) {
                        if (!contains(described, service.optInt("id"))) {
                            services.put(service);
                        }
                    }
                }
            }
            for (int i = 0; i < described.length(); i++) {
                services.put(described.getJSONObject(i));
            }
            ts.put("services", services);
            Box.store(ts);
            return 0;
        } catch (JSONException e) {
            return 1;
        }
    }

    @Resetter
    public static void reset() {
        for (Map<Integer, AtomicBoolean> scans : List.of(running, runningExt)) {
            scans.values().forEach(scan -> scan.set(false));
            scans.clear();
        }
        found.clear();
    }

    private static boolean contains(JSONArray services, int id) throws JSONException {
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getInt("id") == id) {
                return true;
            }
        }
        return false;
    }

    private void start(int tunerId, List<Integer> frequencies, boolean nit, boolean sdt, Map<Integer, AtomicBoolean> scans) {
        stopCall(tunerId);
        stopCallExt(tunerId);
        AtomicBoolean on = new AtomicBoolean(true);
        List<JSONObject> streams = new CopyOnWriteArrayList<>();
        scans.put(tunerId, on);
        found.put(tunerId, streams);
        ShadowTuningUtils.BOX.execute(() -> {
            try {
                scan(tunerId, on, frequencies, nit, sdt, streams);
                scans.remove(tunerId, on);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void scan(int tunerId, AtomicBoolean on, List<Integer> frequencies, boolean nit, boolean sdt,
            List<JSONObject> streams) throws JSONException {
        int services = 0;
        for (int i = 0; i < frequencies.size(); i++) {
            int frequency = frequencies.get(i);
            JSONObject ts = Box.tuner(tunerId) == null ? null : Box.streamAt(frequency);
            if (ts == null || streams.stream().anyMatch(s -> s.optInt("frequency") == frequency)) {
                continue;
            }
            JSONObject result = new JSONObject(ts.toString());
            if (!sdt) {
                result.put("services", new JSONArray());
            }
            streams.add(result);
            services += Box.services(result).size();
            if (!call(on, () -> engine.setServiceResultCall(frequency, services(result)))) {
                return;
            }
            if (nit && streams.size() == 1) {
                Box.streams().forEach(s -> frequencies.add(s.optInt("frequency")));
                if (!call(on, () -> engine.setTSResultCall(streams(Box.streams())))) {
                    return;
                }
            }
        }
        if (streams.isEmpty() && !call(on, () -> engine.setScanFailureReason(Box.UNLOCK))) {
            return;
        }
        int serviceCount = services;
        call(on, () -> engine.setCountResultCall(serviceCount, streams.size()));
    }

    /** Runs a callback unless the scan was stopped; false when it was. */
    private static boolean call(AtomicBoolean on, Runnable callback) {
        if (!on.get()) {
            return false;
        }
        callback.run();
        return true;
    }

    /** The services of a stream, filled in as the native scan does. */
    private static SIIService[] services(JSONObject ts) {
        return Box.services(ts).stream().map(s -> ShadowSIDataProxy.service(ts, s)).toArray(SIIService[]::new);
    }

    /** Transport streams, filled in as the native scan does. */
    private static SIITransportStream[] streams(List<JSONObject> list) {
        return list.stream().map(ShadowSIDataProxy::transportStream).toArray(SIITransportStream[]::new);
    }
}
