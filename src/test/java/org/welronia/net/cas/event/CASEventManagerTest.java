/*
 * Checks that events raised through CASModuleManager reach every listener added to
 * CASEventManager, in call order, and stop reaching a listener once it is removed. There are three
 * kinds: descrambling status, on-screen message and fingerprint message. Before each test the
 * simulated servers are published and one shared CASEventManagerService is registered under
 * "CASEventManagerService". The recording Listener turns each callback into a string, so a whole
 * event sequence is checked with one list comparison.
 */
package org.welronia.net.cas.event;

import static org.junit.Assert.*;

import android.os.ServiceManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ixnelix.dcas.services.CASEventManagerService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welronia.net.cas.module.CASModuleManager;
import org.welronia.net.cas.module.CAStatus;

import sim.Servers;

@RunWith(RobolectricTestRunner.class)
public class CASEventManagerTest {
    private static final CASEventManagerService SERVICE = new CASEventManagerService();

    /** Records the events it receives. */
    static class Listener implements CASEventListener {
        /**
         * Appended to by the callbacks and read by the assertions; a CopyOnWriteArrayList allows
         * both without locking.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        public void receiveCASEvent(int appId, int orgId, boolean success, int caToken) { events.add(success + " " + caToken); }
        /**
         * The message is decoded with the platform charset and the flags are appended, so "card
         * out" with {1, 2} gives "card out[1, 2]".
         */
        public void receiveCASOSDEvent(int appId, int orgId, byte[] msg, int[] flags) { events.add(new String(msg) + Arrays.toString(flags)); }
        public void receiveCASFingerEvent(int appId, int orgId, byte[] msg) { events.add("finger " + new String(msg)); }
    }

    @Before
    public void setUp() {
        Servers.publishAll();
        ServiceManager.addService("CASEventManagerService", SERVICE);
    }

    @Test
    public void eventsReachEveryListener() {
        CASEventManager events = CASEventManager.getInstance();
        CASModuleManager manager = CASModuleManager.getInstance();
        Listener a = new Listener(), b = new Listener();
        events.addListener(null, a);
        events.addListener(null, b);
        assertThrows(IllegalArgumentException.class, () -> events.addListener(null, a));

        manager.sendDescramblingEvent(null, null, new CAStatus(true, 5));
        manager.receiveOsdMsg(null, "card out".getBytes(), new int[] {1, 2});
        manager.ShowFingerMsg(null, null, "0123".getBytes());
        List<String> expected = Arrays.asList("true 5", "card out[1, 2]", "finger 0123");
        assertEquals(expected, a.events);
        assertEquals(expected, b.events);

        events.removeListener(null, a);
        // Removing a listener that is no longer registered throws, just as adding one twice does
        // above.
        assertThrows(IllegalArgumentException.class, () -> events.removeListener(null, a));
        manager.sendDescramblingEvent(null, null, new CAStatus(false, 6));
        // a keeps its three earlier events and gets no more, while b receives the fourth, "false
        // 6", at index 3.
        assertEquals(3, a.events.size());
        assertEquals("false 6", b.events.get(3));
        events.removeListener(null, b);
    }
}
