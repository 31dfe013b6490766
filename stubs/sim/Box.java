/*
 * Stand-in for the set-top box behind libngbj_jni and libtvos_ca_jni: one simulated box whose
 * broadcast world comes from stubs/broadcast.json, or from the file the system property
 * "stb.broadcast" names. The shadows of the project's native classes all read this one box.
 */
package sim;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Box {
    /** Tuner status codes, as the native side reports them. */
    public static final int LOCK = 0;
    public static final int UNLOCK = 1;
    public static final int TUNING = 2;

    /** One tuner of the box. */
    public static final class Tuner {
        public final int id;
        public volatile int status = UNLOCK;
        /** The transport stream of the world the tuner is locked on, or null. */
        public volatile JSONObject stream;
        /** Last tuning request: frequency (kHz), modulation or position, symbol rate or bandwidth. */
        public volatile int frequency = -1, modulation, symbolRate, deliveryType;

        Tuner(int id) {
            this.id = id;
        }
    }

    private static JSONObject world;
    private static final List<Tuner> tuners = new ArrayList<>();
    /** The box's SI database: the transport streams (of the world) whose SI it holds. */
    private static final List<JSONObject> database = new CopyOnWriteArrayList<>();
    /** Called after the SI database changed. */
    public static final List<Runnable> databaseWatchers = new CopyOnWriteArrayList<>();
    /** Called after a tuner's status or stream changed. */
    public static final List<Consumer<Tuner>> tunerWatchers = new CopyOnWriteArrayList<>();

    private Box() {
    }

    /** The broadcast description. */
    public static synchronized JSONObject world() {
        if (world == null) {
            try {
                String file = System.getProperty("stb.broadcast");
                String text;
                if (file != null) {
                    text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                } else {
                    try (InputStream in = Files.newInputStream(Paths.get("stubs", "broadcast.json"))) {
                        text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
                world = new JSONObject(text);
            } catch (Exception e) {
                throw new IllegalStateException("cannot read the broadcast description", e);
            }
        }
        return world;
    }

    /** The transport streams of the world. */
    public static List<JSONObject> streams() {
        JSONArray array = world().optJSONArray("transportStreams");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** The transport stream broadcast at this frequency (kHz), or null. */
    public static JSONObject streamAt(int frequency) {
        for (JSONObject ts : streams()) {
            if (ts.optInt("frequency") == frequency) {
                return ts;
            }
        }
        return null;
    }

    /** The services of a transport stream. */
    public static List<JSONObject> services(JSONObject ts) {
        JSONArray array = ts.optJSONArray("services");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** The box's tuners, two of them. */
    public static synchronized List<Tuner> tuners() {
        if (tuners.isEmpty()) {
            tuners.add(new Tuner(0));
            tuners.add(new Tuner(1));
        }
        return tuners;
    }

    /** The tuner with this id, or null. */
    public static Tuner tuner(int id) {
        for (Tuner tuner : tuners()) {
            if (tuner.id == id) {
                return tuner;
            }
        }
        return null;
    }

    /** The transport streams the box's SI database holds. */
    public static List<JSONObject> database() {
        return database;
    }

    /** Stores the SI of a transport stream (replacing one with the same ids) and tells the watchers. */
    public static void store(JSONObject ts) {
        for (JSONObject held : database) {
            if (held.optInt("onid") == ts.optInt("onid") && held.optInt("tsid") == ts.optInt("tsid")) {
                database.remove(held);
            }
        }
        database.add(ts);
        databaseWatchers.forEach(Runnable::run);
    }

    /** Empties the SI database and tells the watchers. */
    public static void clearDatabase() {
        database.clear();
        databaseWatchers.forEach(Runnable::run);
    }

    /** Tells the tuner watchers that this tuner changed. */
    public static void tunerChanged(Tuner tuner) {
        tunerWatchers.forEach(w -> w.accept(tuner));
    }

    /** Unlocks every tuner and forgets the world that was read, so a test starts afresh. */
    public static synchronized void reset() {
        world = null;
        tuners.clear();
        database.clear();
        databaseWatchers.clear();
        tunerWatchers.clear();
    }
}
