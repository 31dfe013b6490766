/*
 * Checks the EPG view that EPGManager builds over the box's SI database. setUp clears the
 * database, stores every stream the box describes and takes the first manager, and each test looks
 * up networks, services and events through it and compares names and titles. Lookups go by logical
 * number, by locator or by filter, with and without a time window or an event count. The last test
 * links the channel scan engine to the update listener, checking that database changes reach the
 * listener and that removing it leaves the box's watcher count as it was.
 */
package org.ixnelix.toolkit.epg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.davic.net.dvb.DvbLocator;
import org.davic.net.dvb.DvbNetworkBoundLocator;
import org.ixnelix.broadcast.dvb.si.InvalidPeriodException;
import org.ixnelix.broadcast.dvb.si.SIDatabase;
import org.ixnelix.broadcast.dvb.tuner.DvbcTuningParameters;
import org.ixnelix.toolkit.channelscan.ChannelScanEngine;
import org.ixnelix.toolkit.channelscan.ChannelScanFinishEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sim.Box;

@RunWith(RobolectricTestRunner.class)
public class EPGManagerTest {
    /**
     * Network id and original network id of the stored services; loc combines them with a stream
     * id and a service id.
     */
    private static final int NID = 4096, ONID = 8192;
    private static final ProgramEventFilter ALL_EVENTS = e -> true;
    private EPGManager epg;

    @Before
    public void setUp() {
        Box.clearDatabase();
        Box.streams().forEach(Box::store);
        // Index 0 is the first of one manager per tuner; it reads the streams stored just above.
        epg = EPGManager.getEPGManager()[0];
    }

    private static DvbNetworkBoundLocator loc(int tsid, int sid) throws Exception {
        // The result compares equal to the locator a service reports, as
        // programServiceEventsAndProperties asserts for stream 2, service 201.
        return new DvbNetworkBoundLocator(new DvbLocator(ONID, tsid, sid, -1), NID);
    }

    private static String[] titles(ProgramEvent[] events) {
        return Arrays.stream(events).map(ProgramEvent::getTitle).toArray(String[]::new);
    }

    private static String[] names(ProgramService[] services) {
        return Arrays.stream(services).map(ProgramService::getServiceName).toArray(String[]::new);
    }

    /**
     * Needs at least two tuners, since element 1 must exist and differ from element 0.
     */
    @Test
    public void oneManagerPerTuner() {
        EPGManager[] managers = EPGManager.getEPGManager();
        assertEquals(Box.tuners().size(), managers.length);
        assertNotSame(managers[0], managers[1]);
    }

    @Test
    public void networkIdsAndName() {
        assertArrayEquals(new Integer[] {NID}, epg.getNetworkIDs());
        assertEquals("Demo Cable Network", epg.getNetworkName(NID));
        // An unknown network id gives null, not an exception.
        assertNull(epg.getNetworkName(NID + 1));
    }

    @Test
    public void serviceByLogicalNumberAndByLocator() throws Exception {
        // The second argument is a logical channel number: 2 is Sports Live and an unused 99 gives
        // null.
        assertEquals("Sports Live", epg.getService(NID, 2).getServiceName());
        assertNull(epg.getService(NID, 99));
        assertEquals("Movie Max", epg.getService(loc(2, 201)).getServiceName());
        try {
            // The cast picks the locator overload; a null locator fails with
            // InvalidParameterException instead of returning null.
            epg.getService((DvbNetworkBoundLocator) null);
            fail();
        } catch (InvalidParameterException expected) {
        }
    }

    @Test
    public void servicesThroughFilterWithAndWithoutPeriod() throws Exception {
        ProgramServiceFilter ts2 = s -> s.getDvbLocator().getTransportStreamId() == 2;
        // Service type 2 matches only the radio service.
        assertArrayEquals(new String[] {"Music Radio"}, names(epg.getServices(s -> s.getServiceType() == 2)));
        ProgramService[] services = epg.getProgramServices(ts2);
        // Filtered services come back Movie Max before Music Radio, and with no period each
        // carries all its events.
        assertArrayEquals(new String[] {"Movie Max", "Music Radio"}, names(services));
        assertArrayEquals(new String[] {"Space Adventure", "Comedy Night"}, titles(services[0].getProgramEvents(ALL_EVENTS)));

        Date end = services[1].getProgramEvents(ALL_EVENTS)[0].getEndDate(); // Classical Hour ends
        // The window is the last hour before Classical Hour ends: Movie Max is left out and Music
        // Radio keeps only that event.
        services = epg.getProgramServices(ts2, new Date(end.getTime() - 3600_000L), end);
        assertArrayEquals(new String[] {"Music Radio"}, names(services));
        assertArrayEquals(new String[] {"Classical Hour"}, titles(services[0].getProgramEvents(ALL_EVENTS)));
        try {
            // An end one millisecond before the begin is refused with InvalidPeriodException.
            epg.getProgramServices(ts2, end, new Date(end.getTime() - 1));
            fail();
        } catch (InvalidPeriodException expected) {
        }
    }

    @Test
    public void presentAndFollowingOfLocator() throws Exception {
        // Present and following are the first two of service 101's events, the same ones
        // programServiceByPeriodAndByCount reads as all[0] and all[1].
        ProgramService service = epg.getPresentFollwingEvent(loc(1, 101));
        assertEquals("Morning News", service.getPresentProgramEvent().getTitle());
        assertEquals("Weather Report", service.getFollowingProgramEvent().getTitle());
    }

    @Test
    public void programServiceByPeriodAndByCount() throws Exception {
        ProgramEvent[] all = epg.getService(loc(1, 101)).getProgramEvents(ALL_EVENTS);
        Date begin = all[0].getBeginDate(), mid = all[1].getEndDate();
        // The first event lasts exactly one hour, 3600000 ms.
        assertEquals(3600_000L, all[0].getEndDate().getTime() - begin.getTime());
        // The window from the first event's begin to the second's end holds exactly those two
        // events.
        assertArrayEquals(new String[] {"Morning News", "Weather Report"},
                titles(epg.getProgramService(loc(1, 101), begin, mid).getProgramEvents(ALL_EVENTS)));
        // Asking for 5 events forward from Weather Report's begin yields only the two that exist
        // from there on, so the count is an upper bound.
        assertArrayEquals(new String[] {"Weather Report", "World News"},
                titles(epg.getProgramService(loc(1, 101), all[1].getBeginDate(), 5, true).getProgramEvents(ALL_EVENTS)));
        // Backward: the count events that end by the date, nearest first.
        assertArrayEquals(new String[] {"Weather Report", "Morning News"},
                titles(epg.getProgramService(loc(1, 101), mid, 2, false).getProgramEvents(ALL_EVENTS)));
    }

    @Test
    public void programServiceEventsAndProperties() throws Exception {
        ProgramService news = epg.getService(NID, 1), movies = epg.getService(NID, 3);
        // Of service 1's events only World News has the language code eng.
        assertArrayEquals(new String[] {"World News"}, titles(news.getProgramEvents(e -> "eng".equals(e.getLanguageCode()))));
        assertEquals("Space Adventure", movies.getPresentProgramEvent().getTitle());
        assertEquals("Comedy Night", movies.getFollowingProgramEvent().getTitle());
        assertEquals(loc(2, 201), movies.getDvbLocator());
        // Service 3 is digital television under CA, while service 1 is CA-free.
        assertEquals(ProgramService.SERVICE_TYPE_DIGITAL_TELEVISION, movies.getServiceType());
        assertFalse(movies.getCAFreeMode());
        assertTrue(news.getCAFreeMode());
    }

    @Test
    public void errorPaths() throws Exception {
        // Now and one millisecond earlier make a reversed period.
        Date now = new Date(), before = new Date(now.getTime() - 1);
        try {
            epg.getProgramService(loc(1, 101), now, before);
            fail();
        } catch (InvalidPeriodException expected) {
        }
        try {
            epg.getPresentFollwingEvent(null);
            fail();
        } catch (InvalidParameterException expected) {
        }
        try {
            // The count form also refuses a null locator.
            epg.getProgramService(null, now, 1, true);
            fail();
        } catch (InvalidParameterException expected) {
        }
    }

    /**
     * Scans 259000 without saving, so the database still holds only what setUp stored.
     */
    @Test
    public void updateListenerGetsStoredServicesAfterSavedScan() throws Exception {
        ChannelScanEngine engine = ChannelScanEngine.createInstance();
        CountDownLatch scanned = new CountDownLatch(1);
        engine.addChannelScanListener(e -> {
            if (e instanceof ChannelScanFinishEvent) scanned.countDown();
        });
        engine.startScan(ChannelScanEngine.CHANNELSCAN_TYPE_MANUAL,
                new DvbcTuningParameters[] {new DvbcTuningParameters(259000, DvbcTuningParameters.DVB_C_MOD_QAM64, 6875)});
        assertTrue(scanned.await(10, TimeUnit.SECONDS));

        BlockingQueue<EPGUpdateEvent> events = new LinkedBlockingQueue<>();
        EPGUpdateListener listener = events::add;
        // Watchers registered with the box before the listener is added; the final assertion
        // checks that removal takes away whatever adding registered.
        int watchers = Box.databaseWatchers.size();
        epg.addUpdateListener(listener);
        try {
            // Clearing the database sends one update whose source is this manager and which lists
            // no services.
            assertTrue(SIDatabase.getDatabase()[0].clearDB());
            EPGUpdateEvent event = events.poll(5, TimeUnit.SECONDS);
            assertEquals(epg, event.getSource());
            assertEquals(0, event.getProgramServices().length);
            // Saving the scan result sends another update listing the two services found at
            // 259000.
            assertTrue(engine.saveScanResult());
            assertArrayEquals(new String[] {"News One", "Sports Live"}, names(events.poll(5, TimeUnit.SECONDS).getProgramServices()));
        } finally {
            // Removal and release run even when an assertion fails, so later tests inherit neither
            // the listener nor the engine.
            epg.removeUpdateListener(listener);
            engine.release();
        }
        assertEquals(watchers, Box.databaseWatchers.size());
    }
}
