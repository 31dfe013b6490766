/*
 * Stand-in for the tuner natives of libngbj_jni (impl.ngb.broadcast.dvb.tuner.TuningUtils): the
 * box's tuners take DVB-C, ABS-S and DTMB requests; a tune sets the status TUNING and, on the box's
 * thread, LOCK where the world has a transport stream at that frequency (kHz), whose SI the box
 * then stores, or UNLOCK elsewhere. BOX is the box's own thread, shared by the other shadows.
 */
package sim;

import impl.ngb.broadcast.dvb.tuner.TuningUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.ixnelix.broadcast.dvb.tuner.AbsssTuningParameters;
import org.ixnelix.broadcast.dvb.tuner.DtmbTuningParameters;
import org.ixnelix.broadcast.dvb.tuner.DvbcTuningParameters;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(TuningUtils.class)
public class ShadowTuningUtils {
    /** The box's own thread. */
    public static final ScheduledExecutorService BOX = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "box");
        thread.setDaemon(true);
        return thread;
    });
    /** Delivery systems, as the native side numbers them. */
    static final int SATELLITE = 0, CABLE = 1, TERRESTRIAL = 2;
    /** How long a front end takes to lock or give up (ms). */
    static final int SETTLE = 100;

    @Implementation
    protected static int[] native_getAllTuners() {
        return Box.tuners().stream().mapToInt(t -> t.id).toArray();
    }

    /** The delivery system of the last request; a cable front end before any. */
    @Implementation
    protected static int native_getDeliverySystemType(int tunerId) {
        Box.Tuner t = Box.tuner(tunerId);
        return t == null ? -1 : t.frequency < 0 ? CABLE : t.deliveryType;
    }

    @Implementation
    protected static int native_cableTune(int tunerId, int freq, int mod, int srate) {
        return tune(tunerId, CABLE, freq, mod, srate);
    }

    @Implementation
    protected static int native_absssTune(int tunerId, int freq, int srate, int pos) {
        return tune(tunerId, SATELLITE, freq, pos, srate);
    }

    @Implementation
    protected static int native_dtmbTune(int tunerId, int freq, int modulation, int bandWidth) {
        return tune(tunerId, TERRESTRIAL, freq, modulation, bandWidth);
    }

    private static int tune(int tunerId, int type, int freq, int mod, int rate) {
        Box.Tuner t = Box.tuner(tunerId);
        if (t == null || freq <= 0) {
            return -1;
        }
        synchronized (t) {
            t.deliveryType = type;
            t.frequency = freq;
            t.modulation = mod;
            t.symbolRate = rate;
            t.status = Box.TUNING;
            t.stream = null;
        }
        Box.tunerChanged(t);
        BOX.schedule(() -> settle(t, type, freq), SETTLE, TimeUnit.MILLISECONDS);
        return 0;
    }

    private static void settle(Box.Tuner t, int type, int freq) {
        JSONObject ts = Box.streamAt(freq);
        synchronized (t) {
            if (t.status != Box.TUNING || t.frequency != freq || t.deliveryType != type) {
                return; // a later request took the tuner
            }
        }
        if (ts != null) {
            Box.store(ts);
        }
        synchronized (t) {
            t.stream = ts;
            t.status = ts != null ? Box.LOCK : Box.UNLOCK;
        }
        Box.tunerChanged(t);
    }

    private static Box.Tuner tuned(int tunerId, int type) {
        Box.Tuner t = Box.tuner(tunerId);
        return t != null && t.frequency >= 0 && t.deliveryType == type ? t : null;
    }

    @Implementation
    protected static int native_getCableParameter(int tunerId, DvbcTuningParameters p) {
        Box.Tuner t = tuned(tunerId, CABLE);
        if (t == null) {
            return -1;
        }
        ReflectionHelpers.setField(p, "frequency", t.frequency);
        ReflectionHelpers.setField(p, "modulation", t.modulation);
        ReflectionHelpers.setField(p, "symbolRate", t.symbolRate);
        return 0;
    }

    @Implementation
    protected static int native_getAbsssParameter(int tunerId, AbsssTuningParameters p) {
        Box.Tuner t = tuned(tunerId, SATELLITE);
        if (t == null) {
            return -1;
        }
        ReflectionHelpers.setField(p, "frequency", t.frequency);
        ReflectionHelpers.setField(p, "symbolRate", t.symbolRate);
        ReflectionHelpers.setField(p, "polarization", t.modulation);
        return 0;
    }

    @Implementation
    protected static int native_getDtmbParameter(int tunerId, DtmbTuningParameters p) {
        Box.Tuner t = tuned(tunerId, TERRESTRIAL);
        if (t == null) {
            return -1;
        }
        ReflectionHelpers.setField(p, "frequency", t.frequency);
        ReflectionHelpers.setField(p, "modulation", t.modulation);
        ReflectionHelpers.setField(p, "bandWidth", t.symbolRate);
        return 0;
    }

    /** Signal figures (percent) of the locked stream: its "intensity" / "quality", else 80 / 90; 0 unlocked. */
    private static int signal(int tunerId, String figure, int usual) {
        Box.Tuner t = Box.tuner(tunerId);
        JSONObject ts = t == null ? null : t.stream;
        return t != null && t.status == Box.LOCK && ts != null ? ts.optInt(figure, usual) : 0;
    }

    @Implementation
    protected static int native_getSignalIntensity(int tunerId) {
        return signal(tunerId, "intensity", 80);
    }

    @Implementation
    protected static int native_getSignalQuality(int tunerId) {
        return signal(tunerId, "quality", 90);
    }

    @Implementation
    protected static int native_getTunerStatus(int tunerId) {
        Box.Tuner t = Box.tuner(tunerId);
        return t == null ? Box.UNLOCK : t.status;
    }
}
