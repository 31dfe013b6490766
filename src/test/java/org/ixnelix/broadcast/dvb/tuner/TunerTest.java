/*
 * Exercises the box's tuners: tuning with cable, DTMB and ABS-S parameters, the events and status
 * a tune reports, the transport streams a lock exposes through StreamTable, and the cable
 * monitor's lock and loss events through the event manager. tune and cable are shared helpers that
 * SIDatabaseTest also uses to lock streams before it reads SI. Each test starts from Box.reset, so
 * the tuners begin untuned. In the simulated box, 259000 locks transport stream 1, 267000 stream 2
 * and 275000 stream 3, while 283000 fails.
 */
package org.ixnelix.broadcast.dvb.tuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import impl.ngb.event.EventManagerImpl;
import impl.ngb.event.Recorder;

import org.davic.mpeg.TransportStream;
import org.davic.mpeg.dvb.DvbTransportStream;
import org.davic.net.Locator;
import org.davic.net.dvb.DvbLocator;
import org.davic.net.dvb.DvbNetworkBoundLocator;
import org.davic.net.tuning.NetworkInterfaceManager;
import org.ixnelix.event.NgbEvent;
import org.ixnelix.event.NgbEventListenerHandle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sim.Box;

@RunWith(RobolectricTestRunner.class)
public class TunerTest {
    @Before
    public void freshBox() {
        Box.reset();
    }

    /** Tunes and returns the events the tuner posted up to its tuning-over event. */
    public static TunerEvent[] tune(Tuner tuner, TuningParameters params) throws Exception {
        BlockingQueue<TunerEvent> events = new LinkedBlockingQueue<>();
        // The listener is added before tune so the first event cannot be missed, and removed in
        // finally so a failed assertion leaves no listener on the shared tuner.
        TuningListener listener = events::add;
        tuner.addNetworkInterfaceListener(listener);
        try {
            tuner.tune(params);
            // Exactly two events are expected: first a TunerTuningEvent, as tunersTuneAndReport
            // checks, then the tuning-over event, which carries the status whether the tune
            // succeeded or failed. A null after 10 s fails the instanceof check.
            TunerEvent first = events.poll(10, TimeUnit.SECONDS);
            TunerEvent over = events.poll(10, TimeUnit.SECONDS);
            assertTrue(over instanceof TunerTuningOverEvent);
            return new TunerEvent[] {first, over};
        } finally {
            tuner.removeNetworkInterfaceListener(listener);
        }
    }

    public static DvbcTuningParameters cable(int frequency) {
        // Every cable tune in these tests uses QAM64 and 6875, so only the frequency varies.
        return new DvbcTuningParameters(frequency, DvbcTuningParameters.DVB_C_MOD_QAM64, 6875);
    }

    private static int status(TunerEvent[] events) {
        // Valid only on arrays from tune, whose second entry has already been checked to be a
        // TunerTuningOverEvent.
        return ((TunerTuningOverEvent) events[1]).getStatus();
    }

    @Test
    public void tunersTuneAndReport() throws Exception {
        Tuner[] tuners = TunerManager.getInstance().getNetworkInterfaces();
        assertEquals(2, tuners.length);
        assertSame(TunerManager.getInstance(), NetworkInterfaceManager.getInstance());
        Tuner tuner = tuners[0];
        assertEquals(0, tuner.getTunerId());
        // Before any tune there are no current parameters to read, and the signal intensity is
        // zero.
        assertThrows(TuningParameterNotFoundException.class, tuner::getCurrentTunningParam);
        assertEquals(0, tuner.getSignalIntensity());

        TunerEvent[] events = tune(tuner, cable(259000));
        assertTrue(events[0] instanceof TunerTuningEvent);
        assertSame(tuner, events[1].getSource());
        assertEquals(TunerTuningOverEvent.SUCCEEDED, status(events));
        DvbcTuningParameters params = (DvbcTuningParameters) tuner.getCurrentTunningParam();
        assertEquals(259000, params.getFrequency());
        assertEquals(DvbcTuningParameters.DVB_C_MOD_QAM64, params.getModulation());
        assertEquals(DeliverySystemType.CABLE_DELIVERY_SYSTEM, tuner.getDeliverySystemType());
        // A successful lock reports signal intensity and quality above zero, and a transport
        // stream carrying the locked IDs.
        assertTrue(tuner.getSignalIntensity() > 0 && tuner.getSignalQuality() > 0);
        DvbTransportStream ts = (DvbTransportStream) tuner.getCurrentTransportStream();
        assertEquals(8192, ts.getOriginalNetworkId());
        assertEquals(1, ts.getTransportStreamId());
        assertEquals(4096, ts.getNetworkId());
        // Parameters of an unknown delivery system type are refused at once with an exception, and
        // the line after shows that the earlier lock is kept.
        assertThrows(IllegalArgumentException.class, () -> tuner.tune(new TuningParameters() {
            public int getDeliverySystemType() {
                return DeliverySystemType.UNKNOWN_DELIVERY_SYSTEM;
            }
        }));
        assertNotNull(tuner.getCurrentTransportStream());

        assertEquals(TunerTuningOverEvent.SUCCEEDED, status(tune(tuner, new DtmbTuningParameters(267000,
                DtmbTuningParameters.DTMB_MOD_QAM64, DtmbTuningParameters.DTMB_BANDWIDTH_8M))));
        assertEquals(267000, ((DtmbTuningParameters) tuner.getCurrentTunningParam()).getFrequency());
        // After the DTMB lock, the tuner lists two accessible transport streams.
        assertEquals(2, tuner.listAccessibleTransportStreams().length);

        // A failed ABS-S tune still ends with an over event, with FAILED status: the stream is
        // dropped and quality goes to zero, but the requested parameters stay current.
        assertEquals(TunerTuningOverEvent.FAILED, status(tune(tuner, new AbsssTuningParameters(300000, 27500,
                AbsssTuningParameters.ABS_SS_POLAR_LINEAR_H))));
        assertNull(tuner.getCurrentTransportStream());
        assertEquals(0, tuner.getSignalQuality());
        assertEquals(300000, ((AbsssTuningParameters) tuner.getCurrentTunningParam()).getFrequency());
    }

    @Test
    public void streamTableFindsStreamsByLocator() throws Exception {
        Tuner tuner = TunerManager.getInstance().getNetworkInterfaces()[0];
        // Both tunes lock tuner 0; the second puts it back on stream 1 before the lookups.
        assertEquals(TunerTuningOverEvent.SUCCEEDED, status(tune(tuner, cable(275000))));
        assertEquals(TunerTuningOverEvent.SUCCEEDED, status(tune(tuner, cable(259000))));

        // both tuners reach the box's two streams
        TransportStream[] found = StreamTable.getTransportStreams(new DvbLocator(8192, 3));
        // Two streams match original network 8192 with stream 3, and the first of them has ID 3.
        assertEquals(2, found.length);
        assertEquals(3, found[0].getTransportStreamId());
        assertEquals(2, StreamTable.getTransportStreams(new DvbNetworkBoundLocator(new DvbLocator(8192, 1), 4096)).length);
        // A bound locator must match the network too: network 7 finds nothing where 4096 found
        // two.
        assertEquals(0, StreamTable.getTransportStreams(new DvbNetworkBoundLocator(new DvbLocator(8192, 1), 7)).length);
        assertEquals(0, StreamTable.getTransportStreams(new DvbLocator(8192, 2)).length);
        Locator[] all = StreamTable.listTransportStreams();
        // Four locators in all, each bound to network 4096, as the first one shows.
        assertEquals(4, all.length);
        assertTrue(all[0] instanceof DvbNetworkBoundLocator);
        assertEquals(4096, ((DvbNetworkBoundLocator) all[0]).getNetworkId());

        // A null locator and a non-DVB locator both throw IncorrectLocatorException rather than
        // returning an empty array.
        assertThrows(IncorrectLocatorException.class, () -> StreamTable.getTransportStreams(null));
        assertThrows(IncorrectLocatorException.class, () -> StreamTable.getTransportStreams(new Locator("http://x/") {
        }));
    }

    @Test
    public void cableMonitorReportsLockAndUnlock() throws Exception {
        // Starts the event manager service, then listens for cable events of any subtype and code.
        Recorder.startService();
        EventManagerImpl manager = new EventManagerImpl();
        // The Recorder is built with a null AppID, which getAppID then returns.
        Recorder app = new Recorder(null);
        NgbEventListenerHandle handle = manager.addUnGrabEventListener(NgbEvent.CABLE_EVENT, NgbEvent.ANY_SUBTYPE, NgbEvent.ANY_CODE, app);
        try {
            Tuner tuner = TunerManager.getInstance().getNetworkInterfaces()[1];
            // failing takes the tuner 2.5 s, over three rounds of the monitor: it has seen it unlocked
            tune(tuner, cable(283000));
            // drain throws away whatever the failed tune produced, so next sees only the events of
            // the lock and the loss below.
            app.drain();
            tune(tuner, cable(267000));
            // Text is type/subtype/code as produced by Recorder.describe: subtype 1 follows the
            // lock at 267000, and subtype 2 the loss at 283000.
            assertEquals("5/1/0", app.next());
            tune(tuner, cable(283000));
            assertEquals("5/2/0", app.next());
        } finally {
            // The handle is removed in finally so the listener does not outlive the test.
            manager.removeEventListener(handle);
        }
    }
}
