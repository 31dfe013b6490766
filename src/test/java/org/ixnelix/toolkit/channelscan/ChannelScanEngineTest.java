/*
 * Drives ChannelScanEngine against the simulated box and checks each scan as a compact event
 * string. Recorder turns every listener callback into a token, and scan starts one scan, waits for
 * its finish event and returns the tokens. Every engine a test makes goes into engines so that
 * releaseAll frees it after the test, and engine releases the earlier ones first, so a test
 * normally holds one engine at a time. The cancel tests hold the first event inside the listener
 * with a gate latch, make calls while the scan is paused, then drain the box thread before reading
 * what arrived.
 */
package org.ixnelix.toolkit.channelscan;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.ixnelix.broadcast.dvb.si.SIDatabase;
import org.ixnelix.broadcast.dvb.si.SIService;
import org.ixnelix.broadcast.dvb.si.SITransportStream;
import org.ixnelix.broadcast.dvb.tuner.DvbcTuningParameters;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sim.Box;
import sim.ShadowChannelScanEngineImpl;
import sim.ShadowTuningUtils;

@RunWith(RobolectricTestRunner.class)
public class ChannelScanEngineTest {
    /**
     * Engines released after each test; in createInstanceGivesAtMostTwoEngines the second engine
     * is released by hand and so is never added.
     */
    private final List<ChannelScanEngine> engines = new ArrayList<>();

    /** Records the events as text; the finish event opens the latch, the gate holds the first event. */
    static class Recorder implements ChannelScanListener {
        /**
         * Space-separated tokens: S plus comma-terminated service ids, N plus transport stream
         * ids, X plus the failure reason, F plus transport stream count, a slash and service
         * count, so a finish after one stream with two services reads F1/2.
         */
        final StringBuilder events = new StringBuilder();
        /**
         * Opened only by a finish event, so await fails on a scan that ends without one, such as a
         * cancelled scan.
         */
        final CountDownLatch finished = new CountDownLatch(1);
        /**
         * Opened by the first event of any kind, telling a test that the scan is now paused inside
         * the listener.
         */
        final CountDownLatch entered = new CountDownLatch(1);
        /**
         * A count of zero lets every event through at once; a test sets a count of 1 to hold a
         * delivery until it counts down, and because processEvent is synchronized any other
         * delivery to this recorder waits meanwhile. The await gives up after ten seconds rather
         * than throwing.
         */
        CountDownLatch gate = new CountDownLatch(0);

        @Override
        public synchronized void processEvent(ChannelScanEvent event) {
            if (event instanceof ChannelScanSuccessEvent) {
                events.append("S");
                for (SIService service : ((ChannelScanSuccessEvent) event).getServices()) {
                    events.append(service.getServiceID()).append(',');
                }
            } else if (event instanceof ChannelScanNITSuccessEvent) {
                events.append("N");
                for (SITransportStream ts : ((ChannelScanNITSuccessEvent) event).getTransportStreams()) {
                    events.append(ts.getTransportStreamID()).append(',');
                }
            } else if (event instanceof ChannelScanFailureEvent) {
                events.append("X").append(((ChannelScanFailureEvent) event).getReason());
            } else {
                // Any event that is not one of the three other kinds is taken as the finish event;
                // another type would fail this cast.
                ChannelScanFinishEvent finish = (ChannelScanFinishEvent) event;
                events.append("F").append(finish.getTransportStreamCount()).append('/').append(finish.getServiceCount());
                finished.countDown();
            }
            events.append(' ');
            entered.countDown();
            try {
                gate.await(10, SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Fails the test if no finish arrives within ten seconds; trim drops the trailing space,
         * so a one-stream scan returns "S201,202, F1/2".
         */
        String await() throws InterruptedException {
            assertTrue(finished.await(10, SECONDS));
            return events.toString().trim();
        }
    }

    @Before
    public void setUp() {
        ShadowChannelScanEngineImpl.reset();
        Box.clearDatabase();
    }

    @After
    public void releaseAll() {
        engines.forEach(ChannelScanEngine::release);
        engines.clear();
    }

    /** A new engine on tuner 0; the earlier ones are released (the finish event comes before an engine is idle). */
    private ChannelScanEngine engine(Recorder recorder) throws Exception {
        releaseAll();
        ChannelScanEngine engine = ChannelScanEngine.createInstance();
        engines.add(engine);
        // Tests that read events through scan pass a null recorder here and rely on the recorder
        // scan adds.
        engine.addChannelScanListener(recorder);
        return engine;
    }

    /**
     * Only the frequency varies between entries; modulation and the third argument are fixed, so
     * at(259000, 267000) describes a two-frequency request by its frequencies alone.
     */
    private static DvbcTuningParameters[] at(int... frequencies) {
        DvbcTuningParameters[] params = new DvbcTuningParameters[frequencies.length];
        for (int i = 0; i < params.length; i++) {
            params[i] = new DvbcTuningParameters(frequencies[i], DvbcTuningParameters.DVB_C_MOD_QAM64, 6875);
        }
        return params;
    }

    /**
     * The recorder belongs to this call and is removed afterwards, so back-to-back scans on one
     * engine never mix their events.
     */
    private static String scan(ChannelScanEngine engine, int type, int... frequencies) throws Exception {
        Recorder recorder = new Recorder();
        engine.addChannelScanListener(recorder);
        engine.startScan(type, at(frequencies));
        String events = recorder.await();
        engine.removeChannelScanListener(recorder);
        return events;
    }

    /**
     * Reads database 0 at call time and returns comma-terminated service ids in its order, or ""
     * when it holds none.
     */
    private static String savedServices() {
        SIDatabase.getDatabase();
        StringBuilder ids = new StringBuilder();
        for (SIService service : SIDatabase.getDatabaseByID(0).getAllServices()) {
            ids.append(service.getServiceID()).append(',');
        }
        return ids.toString();
    }

    /**
     * Two engines can be live at once; a further request with argument 1 gives null until the
     * engine from the earlier such request is released, after which it succeeds again.
     */
    @Test
    public void createInstanceGivesAtMostTwoEngines() throws Exception {
        ChannelScanEngine first = ChannelScanEngine.createInstance();
        engines.add(first);
        ChannelScanEngine second = ChannelScanEngine.createInstance(1);
        assertNotNull(first);
        assertNotNull(second);
        assertNull(ChannelScanEngine.createInstance(1));
        second.release();
        ChannelScanEngine third = ChannelScanEngine.createInstance(1);
        engines.add(third);
        assertNotNull(third);
    }

    /**
     * Each scan uses a fresh engine. The NIT scan reports streams 1, 2 and 3 after the services at
     * its frequencies, then reaches 201,202 and 301, which lie at 267000 and 275000 outside the
     * two frequencies given; the range 251000 to 283000 finds the same three streams without an N
     * event; the range 300000 to 316000 gives one failure carrying Box.UNLOCK and a finish of 0/0.
     */
    @Test
    public void scansOneFrequencyTheNitAndARange() throws Exception {
        assertEquals("S201,202, F1/2", scan(engine(null), ChannelScanEngine.CHANNELSCAN_TYPE_MANUAL, 267000));
        assertEquals("S101,102, N1,2,3, S201,202, S301, F3/5",
                scan(engine(null), ChannelScanEngine.CHANNELSCAN_TYPE_NIT, 250000, 259000));
        assertEquals("S101,102, S201,202, S301, F3/5",
                scan(engine(null), ChannelScanEngine.CHANNELSCAN_TYPE_ZONE, 251000, 283000));
        assertEquals("X" + Box.UNLOCK + " F0/0", scan(engine(null), ChannelScanEngine.CHANNELSCAN_TYPE_ZONE, 300000, 316000));
    }

    /**
     * The rejections pin down the rules: type 0 needs exactly one frequency, type 1 rejects an
     * empty array, type 2 needs a strictly rising pair (one frequency, a falling pair and a
     * repeated one all fail), type 4 is refused outright, and startScanExt needs tuning
     * parameters.
     */
    @Test
    public void invalidArgumentsThrow() throws Exception {
        ChannelScanEngine engine = engine(null);
        assertThrows(IllegalArgumentException.class, () -> engine.startScan(0, null));
        assertThrows(IllegalArgumentException.class, () -> engine.startScan(0, at(259000, 267000)));
        assertThrows(IllegalArgumentException.class, () -> engine.startScan(1, at()));
        assertThrows(IllegalArgumentException.class, () -> engine.startScan(2, at(259000)));
        assertThrows(IllegalArgumentException.class, () -> engine.startScan(2, at(267000, 259000)));
        assertThrows(IllegalArgumentException.class, () -> engine.startScan(2, at(259000, 259000)));
        assertThrows(IllegalArgumentException.class, () -> engine.startScan(4, at(259000)));
        assertThrows(IllegalArgumentException.class, () -> engine.startScanExt(null, 0x11, 0x42));
    }

    /**
     * The extended scan at 275000 reports only service 301 and a finish of 1/1.
     */
    @Test
    public void scansOneStreamFromItsSdt() throws Exception {
        Recorder recorder = new Recorder();
        engine(recorder).startScanExt(at(275000)[0], 0x11, 0x42);
        assertEquals("S301, F1/1", recorder.await());
    }

    @Test
    public void cancelStopsTheScanAndAStartWhileScanningStartsNothing() throws Exception {
        Recorder recorder = new Recorder();
        recorder.gate = new CountDownLatch(1);
        ChannelScanEngine engine = engine(recorder);
        engine.startScan(2, at(259000, 275000));
        // The first event is now inside processEvent, so the scan is certainly running when the
        // next start and the cancel are made.
        assertTrue(recorder.entered.await(10, SECONDS));
        engine.startScan(0, at(275000));
        engine.cancel();
        // Counting down opens the gate for every later event too, so the new scan is never held.
        recorder.gate.countDown();
        // one box thread: this scan ends after all that the stopped one sent
        engine.startScan(0, at(267000));
        // Only the held event of the cancelled scan survives: nothing from 275000, no finish for
        // it and no events from the start made while it ran; the F1/2 counts belong to the new
        // scan alone.
        assertEquals("S101,102, S201,202, F1/2", recorder.await());
    }

    @Test
    public void cancelStopsTheRunningScanWhateverStartWasAskedWhileItRan() throws Exception {
        Recorder ext = new Recorder();
        ext.gate = new CountDownLatch(1);
        ChannelScanEngine engine = engine(ext);
        engine.startScanExt(at(275000)[0], 0x11, 0x42);
        assertTrue(ext.entered.await(10, SECONDS));
        engine.startScan(0, at(259000));
        engine.cancel();
        ext.gate.countDown();
        // An empty task submitted to the single box thread and awaited runs after everything
        // queued before it, so all events the stopped scan could still send have arrived; await is
        // not used because a cancelled scan sends no finish.
        ShadowTuningUtils.BOX.submit(() -> { }).get();
        assertEquals("S301,", ext.events.toString().trim());

        Recorder frequency = new Recorder();
        frequency.gate = new CountDownLatch(1);
        engine = engine(frequency);
        engine.startScan(2, at(259000, 275000));
        assertTrue(frequency.entered.await(10, SECONDS));
        // The reverse case: an extended scan asked for during a frequency scan is dropped by the
        // cancel as well.
        engine.startScanExt(at(275000)[0], 0x11, 0x42);
        engine.cancel();
        frequency.gate.countDown();
        ShadowTuningUtils.BOX.submit(() -> { }).get();
        assertEquals("S101,102,", frequency.events.toString().trim());
    }

    @Test
    public void savedScanResultReachesTheSIDatabase() throws Exception {
        ChannelScanEngine engine = engine(null);
        // Nothing is saved before any scan has run.
        assertFalse(engine.saveScanResult());
        scan(engine, 2, 259000, 267000);
        // A finished scan alone writes nothing to the database; only saveScanResult does.
        assertEquals("", savedServices());
        assertTrue(engine.saveScanResult());
        assertEquals("101,102,201,202,", savedServices());
    }

    @Test
    public void savesServicesTheJsonDescribes() throws Exception {
        Recorder recorder = new Recorder();
        ChannelScanEngine engine = engine(recorder);
        // Null and malformed input are rejected, here before any scan has run.
        assertFalse(engine.saveServicesInfo(null));
        assertFalse(engine.saveServicesInfo("{not json"));
        engine.startScanExt(at(275000)[0], 0x11, 0x42);
        recorder.await();
        assertTrue(engine.saveServicesInfo("[{\"id\": 302, \"name\": \"Shop\", \"type\": 1, \"lcn\": 6, \"pmtPid\": 336,"
                + " \"streams\": [{\"pid\": 337, \"type\": 2, \"tag\": 1}], \"events\": []}]"));
        // Only 302 is present: service 301, which the scan found, is not written by this call.
        assertEquals("302,", savedServices());
    }

    @Test
    public void removedListenerGetsNothing() throws Exception {
        Recorder removed = new Recorder();
        ChannelScanEngine engine = engine(removed);
        engine.removeChannelScanListener(removed);
        assertEquals("S101,102, F1/2", scan(engine, 0, 259000));
        // The removed recorder stays empty although scan's own recorder saw the whole scan.
        assertEquals("", removed.events.toString());
    }
}
