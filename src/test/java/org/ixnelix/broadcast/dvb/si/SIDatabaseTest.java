/*
 * Checks the SI database against the simulated box's tables: which networks, bouquets, services,
 * streams and elementary streams it holds, how asynchronous retrievals answer their listeners, and
 * how table-update listeners are added, fired on a retune and removed. Every test starts from a
 * reset box with tuner 0 locked at 259000, whose stream is transport stream 1, and reads database
 * 0. ids flattens results into sorted text, so the assertions do not depend on the order the
 * database returns things. ShadowSIDataProxy's monitor count for database 0 tracks the update
 * listeners, and it must return to its starting value once every listener is gone.
 */
package org.ixnelix.broadcast.dvb.si;

import static org.ixnelix.broadcast.dvb.tuner.TunerTest.cable;
import static org.ixnelix.broadcast.dvb.tuner.TunerTest.tune;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.davic.net.dvb.DvbLocator;
import org.davic.net.dvb.DvbNetworkBoundLocator;
import org.ixnelix.broadcast.dvb.tuner.Tuner;
import org.ixnelix.broadcast.dvb.tuner.TunerManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sim.Box;
import sim.ShadowSIDataProxy;

@RunWith(RobolectricTestRunner.class)
public class SIDatabaseTest {
    private SIDatabase db;

    @Before
    public void lockOnFirstStream() throws Exception {
        Box.reset();
        // getDatabase is called before database 0 is fetched by id; the first test shows it yields
        // two databases, with ids 0 and 1.
        SIDatabase.getDatabase();
        db = SIDatabase.getDatabaseByID(0);
        // tune returns only after the tuning-over event, so the lock is done before any test reads
        // the database.
        tune(tuner(), cable(259000));
    }

    private static Tuner tuner() {
        return TunerManager.getInstance().getNetworkInterfaces()[0];
    }

    /**
     * Turns each item into a short key: a service in transport stream 1 with service 101 becomes
     * "1.101", a bouquet "1 Basic Package", and any other type its simple class name, such as
     * "Date". The list is sorted and printed as "[a, b]", so "[]" means no results.
     */
    private static String ids(Object[] items) {
        List<String> list = new ArrayList<>();
        for (Object o : items) {
            list.add(o instanceof SIService ? ((SIService) o).getTransportStreamID() + "." + ((SIService) o).getServiceID()
                    : o instanceof SITransportStream ? "ts" + ((SITransportStream) o).getTransportStreamID()
                    : o instanceof SIElementaryStream ? "pid" + ((SIElementaryStream) o).getPID()
                    : o instanceof SIBouquet ? ((SIBouquet) o).getBouquetID() + " " + ((SIBouquet) o).getBouquetName()
                    : o instanceof SINetwork ? ((SINetwork) o).getNetworkID() + " " + ((SINetwork) o).getNetworkName()
                    : o.getClass().getSimpleName());
        }
        Collections.sort(list);
        return list.toString();
    }

    @Test
    public void databaseHoldsTheLockedStreams() throws Exception {
        assertEquals(2, SIDatabase.getDatabase().length);
        assertEquals(0, db.getID());
        assertEquals(1, SIDatabase.getDatabaseByID(1).getID());
        // Locking transport stream 2 adds its services to those kept from stream 1, which gives
        // the four services and two streams below.
        tune(tuner(), cable(267000));

        assertEquals("[4096 Demo Cable Network]", ids(db.getAllNetworks()));
        assertEquals("[1.101, 1.102, 2.201, 2.202]", ids(db.getAllServices()));
        assertEquals("[ts1, ts2]", ids(db.getAllTransportStreams()));
        // Arguments are network, original network, transport stream and service ID, with -1 as a
        // wildcard: the next line's service -1 matches both services of stream 2, and the one
        // after narrows the result to 202.
        assertEquals("[pid257, pid258]", ids(db.getSIElementStreams(4096, 8192, 1, 101)));
        assertEquals("[2.201, 2.202]", ids(db.getSIServices(4096, 8192, 2, -1)));
        assertEquals("[2.202]", ids(db.getSIServices(4096, 8192, 2, 202)));
        // Service 202 lies in stream 2, so asking for it in stream 1 gives an empty result rather
        // than an error.
        assertEquals("[]", ids(db.getSIServices(4096, 8192, 1, 202)));
        assertEquals("Music Radio", db.getSIServices(-1, 8192, 2, 202)[0].getServiceName());

        db.setPreferredLanguage("chi");
        assertEquals("chi", db.getPreferredLanguage());

        // clearDB reports success and leaves the database with no services and no networks.
        assertTrue(db.clearDB());
        assertEquals(0, db.getAllServices().length);
        assertEquals(0, db.getAllNetworks().length);
    }

    @Test
    public void bouquetsComeFromTheBat() {
        // With every argument a wildcard, both bouquets are listed; narrower queries keep only the
        // bouquets whose BAT covers the given stream or service.
        assertEquals("[1 Basic Package, 2 Premium Package]", ids(db.getSIBouquets(-1, -1, -1, -1)));
        assertEquals("[2 Premium Package]", ids(db.getSIBouquets(4096, 8192, 2, -1)));
        assertEquals("[1 Basic Package]", ids(db.getSIBouquets(4096, 8192, 1, 102)));
        // With the transport stream left as -1, service 301 alone selects Basic Package.
        assertEquals("[1 Basic Package]", ids(db.getSIBouquets(4096, -1, -1, 301)));
        // Service 201 belongs to stream 2, not stream 1, so this combination matches no bouquet.
        assertEquals("[]", ids(db.getSIBouquets(4096, 8192, 1, 201)));
    }

    @Test
    public void everyRetrievalAnswersItsListener() throws Exception {
        BlockingQueue<SIRetrieveEvent> answers = new LinkedBlockingQueue<>();
        SIRetrieveListener listener = answers::add;
        // Locator for service 102 in transport stream 1 of original network 8192, bound to network
        // 4096; the three retrievals that need a service share it.
        DvbNetworkBoundLocator service = new DvbNetworkBoundLocator(new DvbLocator(8192, 1, 102, -1), 4096);
        // expected[n] belongs to the request whose app data starts with the n-th letter; "[Date]"
        // is what ids prints for the single Date the TDT and TOT retrievals return.
        String[] expected = {"[4096 Demo Cable Network]", "[1.101, 1.102]", "[ts1]", "[4096 Demo Cable Network]",
                "[2 Premium Package]", "[pid273, pid274]", "[1.102]", "[1.102]", "[Date]", "[Date]"};
        SIRequest[] requests = {
                db.retrieveActualNetwork("a", listener, null),
                db.retrieveActualServices("b", listener, null),
                db.retrieveActualTransportStreams("c", listener, null),
                db.retrieveNetworks("d", listener, 4096, null),
                db.retrieveBouquets("e", listener, 4096, 2, null),
                db.retrieveElementaryStreams("f", listener, service, null),
                db.retrievePMTService("g", listener, service, null),
                db.retrieveService("h", listener, service, null),
                db.retrieveTimeFromTDT("i", listener),
                db.retrieveTimeFromTOT("j", listener)};
        // Answers arrive on the database's threads in any order, so each is matched to its request
        // through its app data: "c" gives 'c' - 'a' = 2, requests[2], the transport stream
        // retrieval. Every answer must be a success, or the cast below fails.
        for (int i = 0; i < requests.length; i++) {
            // If nothing comes within 15 s, poll returns null and the next line ends the test with
            // a NullPointerException.
            SIRetrieveEvent answer = answers.poll(15, TimeUnit.SECONDS);
            int n = answer.getAppData().toString().charAt(0) - 'a';
            assertSame(requests[n], answer.getSource());
            List<Object> results = Collections.list(((SISuccessRetrieveEvent) answer).getResult());
            assertEquals(expected[n], ids(results.toArray()));
        }

        // Service 999 does not exist on stream 1, so the request is accepted but answered with a
        // failure event.
        db.retrieveService(null, listener, new DvbNetworkBoundLocator(new DvbLocator(8192, 1, 999, -1), 4096), null);
        assertTrue(answers.poll(10, TimeUnit.SECONDS) instanceof SIFailureRetrieveEvent);
        // A null locator is rejected at once, on the caller's thread, by all three retrievals that
        // need a service.
        assertThrows(IllegalArgumentException.class, () -> db.retrieveElementaryStreams(null, listener, null, null));
        assertThrows(IllegalArgumentException.class, () -> db.retrievePMTService(null, listener, null, null));
        assertThrows(IllegalArgumentException.class, () -> db.retrieveService(null, listener, null, null));
    }

    @Test
    public void tableChangesReachTheirListeners() throws Exception {
        BlockingQueue<SIUpdateEvent> first = new LinkedBlockingQueue<>(), second = new LinkedBlockingQueue<>();
        SIUpdateListener a = first::add, b = second::add;
        Date now = new Date(), later = new Date(now.getTime() + 3600000);
        // Each bad call breaks one range: bouquet -1, network 0x10000 (one past 16 bits),
        // transport stream -2, service -1, and transport stream 70000. A schedule period whose end
        // comes before its start, or whose start is null, throws InvalidPeriodException instead.
        assertThrows(IllegalArgumentException.class, () -> db.addBATUpdateListener(a, 4096, -1));
        assertThrows(IllegalArgumentException.class, () -> db.addNITUpdateListener(a, 0x10000));
        assertThrows(IllegalArgumentException.class, () -> db.addSDTUpdateListener(a, 4096, -2, 3));
        assertThrows(IllegalArgumentException.class, () -> db.addPMTUpdateListener(a, 4096, 8192, 3, -1));
        assertThrows(IllegalArgumentException.class, () -> db.addPFEventUpdateListener(a, 4096, 8192, 70000, 301));
        assertThrows(InvalidPeriodException.class, () -> db.addScheduleEventUpdateListener(a, 4096, 8192, 3, 301, later, now));
        assertThrows(InvalidPeriodException.class, () -> db.addScheduleEventUpdateListener(a, 4096, 8192, 3, 301, null, now));

        // Baseline monitor count for database 0; every later check is relative to it.
        int monitors = ShadowSIDataProxy.monitors(0);
        db.addPATUpdateListener(a);
        db.addPATUpdateListener(b);
        // There are ten add calls but only eight new monitors. The second SDT add with the same
        // listener and keys returns false and adds nothing, and a and b share one PAT monitor.
        assertTrue(db.addBATUpdateListener(a, 4096, 1));
        assertTrue(db.addNITUpdateListener(a, 4096));
        assertTrue(db.addSDTUpdateListener(a, 4096, 8192, 3));
        assertFalse(db.addSDTUpdateListener(a, 4096, 8192, 3));
        assertTrue(db.addPMTUpdateListener(a, 4096, 8192, 3, 301));
        assertTrue(db.addPFEventUpdateListener(a, 4096, 8192, 3, 301));
        assertTrue(db.addScheduleEventUpdateListener(a, 4096, 8192, 3, 301, now, later));
        assertTrue(db.addSDTUpdateListener(b, 4096, 8192, 1));
        assertEquals(monitors + 8, ShadowSIDataProxy.monitors(0));

        // Locking transport stream 3 fires all seven kinds that a listens to. Each event must come
        // from db, and every one except the NIT and BAT events must name stream 3.
        tune(tuner(), cable(275000));
        TreeSet<Integer> tables = new TreeSet<>();
        for (int i = 0; i < 7; i++) {
            SIUpdateEvent e = first.poll(10, TimeUnit.SECONDS);
            assertSame(db, e.getSource());
            tables.add(e.getTableID());
            if (e.getTableID() == 0x40 || e.getTableID() == 0x4A) { // the NIT and the BAT of bouquet 1
                assertEquals(4096, e.getNetworkID());
                assertEquals(e.getTableID() == 0x4A ? 1 : -1, e.getBouquetID());
            } else {
                assertEquals(3, e.getTransportStreamID());
            }
        }
        // Seven distinct table IDs, in numeric order: 64 and 74 are the 0x40 and 0x4A checked
        // above, and 66 is the 0x42 the later SDT check looks for.
        assertEquals("[0, 2, 64, 66, 74, 78, 80]", tables.toString());
        // b listens only to the PAT and to the SDT of stream 1, so on stream 3 only the PAT event
        // reaches it.
        assertEquals(0x00, second.poll(10, TimeUnit.SECONDS).getTableID());

        // Back on stream 1, a's stream-3 listeners stay silent and only the three kinds not tied
        // to stream 3 fire.
        tune(tuner(), cable(259000));
        tables.clear();
        for (int i = 0; i < 3; i++) {
            tables.add(first.poll(10, TimeUnit.SECONDS).getTableID());
        }
        assertEquals("[0, 64, 74]", tables.toString());
        SIUpdateEvent sdt = second.poll(10, TimeUnit.SECONDS);
        // b gets the PAT and its stream-1 SDT here in no fixed order, so the first event is kept
        // only if it carries 0x42.
        sdt = sdt.getTableID() == 0x42 ? sdt : second.poll(10, TimeUnit.SECONDS);
        assertEquals(1, sdt.getTransportStreamID());
        assertEquals(8192, sdt.getOriginalNetworkID());

        db.removePATUpdateListener(a);
        assertEquals(monitors + 8, ShadowSIDataProxy.monitors(0)); // b still listens to the PAT
        // Only this removal frees the shared PAT monitor, which the final count below relies on.
        db.removePATUpdateListener(b);
        assertTrue(db.removeBATUpdateListener(a, 4096, 1));
        assertTrue(db.removeNITUpdateListener(a, 4096));
        assertTrue(db.removeSDTUpdateListener(a, 4096, 8192, 3));
        // Removing an already removed listener returns false, just as the duplicate add did.
        assertFalse(db.removeSDTUpdateListener(a, 4096, 8192, 3));
        assertTrue(db.removePMTUpdateListener(a, 4096, 8192, 3, 301));
        assertTrue(db.removePFEventUpdateListener(a, 4096, 8192, 3, 301));
        assertTrue(db.removeScheduleEventUpdateListener(a, 4096, 8192, 3, 301));
        assertTrue(db.removeSDTUpdateListener(b, 4096, 8192, 1));
        // Every monitor this test started is stopped, so the count is back at its baseline.
        assertEquals(monitors, ShadowSIDataProxy.monitors(0));
    }
}
