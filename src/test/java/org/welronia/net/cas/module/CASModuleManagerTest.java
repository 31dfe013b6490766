/*
 * Exercises CASModuleManager against the simulated box and CA server from sim: module registration
 * and id changes, descrambling a scrambled service on a locked tuner, CA queries answered by a
 * module, stored data and CA info, chip controllers and CAT notifications. setUp publishes the
 * simulated servers and fetches the one CaServer. Tests read its public state (modules, atrs,
 * loaded) to see what reached the server. The recording Module plays a vendor CA module that the
 * server calls from its own thread. Tests that need a transport stream call lock() first, and
 * every test that registers a module unregisters it before returning.
 */
package org.welronia.net.cas.module;

import static org.junit.Assert.*;

import android.os.IBinder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.davic.net.tuning.NetworkInterface;
import org.ixnelix.broadcast.dvb.tuner.DvbcTuningParameters;
import org.ixnelix.broadcast.dvb.tuner.Tuner;
import org.ixnelix.broadcast.dvb.tuner.TunerManager;
import org.ixnelix.broadcast.dvb.tuner.TunerTuningOverEvent;
import org.ixnelix.broadcast.dvb.tuner.TuningListener;
import org.ixnelix.dcas.services.impl.CASModuleInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welronia.net.cas.controller.CWKey;
import org.welronia.net.cas.controller.ChipController;
import org.welronia.net.cas.controller.Key;

import sim.Box;
import sim.CaServer;
import sim.Servers;
import sim.ShadowChipControllerService;
import sim.ShadowDescramblerContextImpl;
import sim.ShadowDetachableSecurityDeviceManager;

@RunWith(RobolectricTestRunner.class)
public class CASModuleManagerTest {
    /**
     * The CA system id used for descrambling, chip authentication and the CAT; the server finds
     * the module for a service under the service's caSystemId, so descrambling only reaches a
     * module registered under this id.
     */
    private static final int CAS = 0x4A40;
    private CaServer server;
    private CASModuleManager manager;

    /** A CA module that records what the CA server asks of it. */
    static class Module implements CASModule {
        /**
         * Volatile because these are written during callbacks that the server's thread triggers
         * and then read on the test thread.
         */
        volatile CASSession session;
        volatile CAServiceComponentInfo[] started, stopped;
        final List<String> queries = new CopyOnWriteArrayList<>();

        public void startDescrambling(CASSession s, CAServiceComponentInfo[] c) { session = s; started = c; }
        public void updateDescrambling(CASSession s, CAServiceComponentInfo[] c) { }
        public void stopDescrambling(CASSession s, CAServiceComponentInfo[] c) { stopped = c; }
        public int getOperatorId() { return 0; }
        public byte[] getServiceEntitles(int casId) { return null; }
        public int[] getACList(int casId) { return null; }
        public byte[] getChipID() { return null; }
        public byte[] getSTBID() { return null; }
        public String getCAVersion() { return "1"; }
        /**
         * Logs every query as "type:data" and answers "answer to " plus the data, or null when the
         * data is null; caQuery relies on both cases.
         */
        public String getCAInfo(int type, String data) { queries.add(type + ":" + data); return data == null ? null : "answer to " + data; }
        public int setCAInfo(int casId, byte[] cmd) { return 0; }
    }

    @Before
    public void setUp() {
        Servers.publishAll();
        server = CaServer.get();
        manager = CASModuleManager.getInstance();
    }

    /**
     * Scans the id list the manager gets back; in the simulation that list is the key set of the
     * server's modules map, in registration order.
     */
    private static boolean listed(int casId) throws Exception {
        return Arrays.stream(CASModuleManager.getInstance().GetCasidList()).anyMatch(id -> id == casId);
    }

    /** Tunes tuner 0 to the scrambled stream and waits for the lock. */
    private static Tuner lock() throws Exception {
        Tuner tuner = TunerManager.getInstance().getNetworkInterfaces()[0];
        CountDownLatch locked = new CountDownLatch(1);
        // Counts down only on a successful TunerTuningOverEvent, so other tuner events and failed
        // tunes are ignored.
        TuningListener l = e -> {
            if (e instanceof TunerTuningOverEvent && ((TunerTuningOverEvent) e).getStatus() == TunerTuningOverEvent.SUCCEEDED) {
                locked.countDown();
            }
        };
        tuner.addNetworkInterfaceListener(l);
        tuner.tune(new DvbcTuningParameters(267000, DvbcTuningParameters.DVB_C_MOD_QAM64, 6875));
        // Waits at most five seconds, so a tune that never locks fails the test instead of hanging
        // it.
        assertTrue(locked.await(5, TimeUnit.SECONDS));
        // Removed so the listener does not outlive this call and count down a latch nobody waits
        // on.
        tuner.removeNetworkInterfaceListener(l);
        return tuner;
    }

    @Test
    public void registerUpdateUnregister() throws Exception {
        Module m = new Module();
        manager.registerCASModule(m, 0x100, 2, null);
        assertTrue(listed(0x100));
        // Registering the same module under the same id a second time must throw.
        assertThrows(IllegalArgumentException.class, () -> manager.registerCASModule(m, 0x100, 2, null));

        manager.updateCASystemId(m, 0x101);
        assertFalse(listed(0x100));
        assertTrue(listed(0x101));
        // The server's id change takes the priority from the entry it removes, so the 2 given at
        // registration carries over to 0x101.
        assertEquals(2, server.modules.get(0x101).priority);
        // One slot with a card in slot 1; fetching the detachable security device is what makes
        // the manager pass the card's ATR on to the server.
        ShadowDetachableSecurityDeviceManager.setSlots(1);
        ShadowDetachableSecurityDeviceManager.insertCard(1, new byte[] {0x3B, 0});
        manager.getDetachableSecurityDevice();
        assertArrayEquals(new byte[] {0x3B, 0}, server.atrs.get(0x101)); // the card's ATR goes to the new id

        manager.unregisterCASModule(m);
        assertFalse(listed(0x101));
        // Once unregistered, the module is unknown, so both unregistering it again and changing
        // its id throw.
        assertThrows(IllegalArgumentException.class, () -> manager.unregisterCASModule(m));
        assertThrows(IllegalArgumentException.class, () -> manager.updateCASystemId(m, 0x102));
    }

    @Test
    public void descrambling() throws Exception {
        // Locks first because the server only looks for the service on tuners whose status is LOCK
        // and that hold a stream. Otherwise startDescrambling fails, and get surfaces that as an
        // ExecutionException.
        Tuner tuner = lock();
        Module m = new Module();
        manager.registerCASModule(m, CAS, 1, null);
        // The server sends code 51 to the module's listener from its own thread; get blocks until
        // that call has returned.
        server.startDescrambling(201).get(5, TimeUnit.SECONDS);

        assertEquals(1, m.session.getType());
        assertSame(tuner, m.session.getNetworkInterface());
        assertEquals(1, m.started.length);
        CAServiceComponentInfo c = m.started[0];
        assertEquals(CAS, c.getCADescriptor().getCASystemId());
        // The ECM pid and the component pids come from the service's entry in the broadcast
        // description.
        assertEquals(1001, c.getCADescriptor().getPid());
        assertArrayEquals(new int[] {289, 290}, c.getComponentStreamPIDs());
        // The server pads each int list to eight entries with zeros, so only the first two stream
        // types are compared.
        assertArrayEquals(new int[] {2, 4}, Arrays.copyOf(c.getComponentStreamTypes(), 2));
        assertArrayEquals(new int[] {201}, c.getServiceIdentifiers());
        assertEquals(4, c.getStreamPath().length);
        assertEquals(0, c.getTunerId());

        byte[] cw = {1, 2, 3, 4, 5, 6, 7, 8};
        // A clear control word with parity 1 and two ladder keys, the first encrypted and the
        // second null.
        c.getDescramblerContext().loadCW(201, new CWKey(cw, false, 1), new Key[] {new Key(new byte[] {9}, true), null}, 0);
        // The server hands the word and its parity to ShadowDescramblerContextImpl.load, so parity
        // 1 puts it in slot 1 of the entry for 201.
        assertArrayEquals(cw, ShadowDescramblerContextImpl.cws.get(201)[1]);
        // The newest loadCW request the server received; it keeps the word, its parity and the key
        // flags as they were sent.
        CaServer.LoadedCW loaded = server.loaded.get(server.loaded.size() - 1);
        assertArrayEquals(cw, loaded.cw.getKeyValue());
        assertEquals(1, loaded.cw.getParity());
        assertTrue(loaded.keys[0].isEncrypted());
        assertArrayEquals(new byte[16], loaded.keys[1].getKeyValue());

        // Stopping sends code 52 with the same component description, so the module sees the same
        // two pids it was started with.
        server.stopDescrambling(201).get(5, TimeUnit.SECONDS);
        assertArrayEquals(new int[] {289, 290}, m.stopped[0].getComponentStreamPIDs());
        manager.unregisterCASModule(m);
    }

    @Test
    public void caQuery() throws Exception {
        Module m = new Module();
        manager.registerCASModule(m, 0x200, 1, null);
        // The server asks the module with code 1006. The module's answer comes back as a separate
        // transaction, and the future yields the first answer that arrived after the question.
        assertEquals("answer to pin", server.queryCAInfo(0x200, 7, "pin").get(5, TimeUnit.SECONDS));
        assertNull(server.queryCAInfo(0x200, 8, null).get(5, TimeUnit.SECONDS)); // the module has no answer
        // The server sends an empty byte array for a null query; the log shows it reaching the
        // module as null data.
        assertEquals(Arrays.asList("7:pin", "8:null"), m.queries);
        manager.unregisterCASModule(m);
    }

    @Test
    public void dataAndCaInfo() throws Exception {
        CASDataUtils utils = CASDataUtils.getInstance();
        assertEquals(0, manager.SetData(0x300, 1, 0, "abc"));
        assertArrayEquals("abc".getBytes(), manager.GetData(0x300, 1, 0));
        assertEquals(0, utils.setData(0x300, 2, 0, "xyz"));
        assertArrayEquals("xyz".getBytes(), utils.getData(0x300, 2, 0));
        // Storing null data is refused with -1 by both the manager and CASDataUtils.
        assertEquals(-1, manager.SetData(0x300, 1, 0, null));
        assertEquals(-1, utils.setData(0x300, 1, 0, null));

        manager.SetCAInfo(0x300, 3, "rating=12");
        // The query argument does not select anything: the server keys CA info only by CA system
        // id and command id, so "q" returns what was set under 3.
        assertEquals("rating=12", manager.GetCAInfo(0x300, 3, "q"));
        manager.SetCAInfo(0x300, 4, "pin".getBytes());
        assertArrayEquals("pin".getBytes(), manager.GetCAInfo(0x300, 4, "q".getBytes()));
        // The overload with an int third argument reads the same entry as the byte-array query
        // above.
        assertArrayEquals("pin".getBytes(), manager.GetCAInfo(0x300, 4, 0));
        utils.setCAInfo(0x300, 5, "v");
        assertEquals("v", utils.getCAInfo(0x300, 5, null));
        // Nothing was ever set under command id 6, so the answer is null.
        assertNull(utils.getCAInfo(0x300, 6, "q"));

        Module m = new Module();
        manager.registerCASModule(m, 0x301, 1, null);
        assertTrue(listed(0x301));
        manager.unregisterCASModule(m);
    }

    @Test
    public void chipControllers() throws Exception {
        ChipController[] chips = manager.getChipControllers();
        assertEquals(1, chips.length);
        assertArrayEquals(ShadowChipControllerService.PUBLIC_ID, chips[0].getPublicId());
        byte[] challenge = {1, 2, 3}, key = {4, 5, 6, 7};
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        // The expected answer is HMAC-SHA256 of the challenge under {4, 5, 6, 7}, the non-null
        // second entry of the key array, so the shadow chip controller has to compute the same
        // MAC.
        assertArrayEquals(mac.doFinal(challenge),
                chips[0].authenticate(CAS, challenge, new Key[] {null, new Key(key, false)}, 1, 0));

        Module m = new Module();
        manager.registerCASModule(m, 0x400, 3, null);
        // Keeps the listener binder from the first registration, so the check below can show that
        // setting a controller replaced it.
        IBinder first = server.modules.get(0x400).listener;
        manager.setCurrentController(m, chips[0]);
        // Setting a controller registers the module again with a new listener binder, and the
        // priority 3 given at first registration is kept.
        assertNotSame(first, server.modules.get(0x400).listener);
        assertEquals(3, server.modules.get(0x400).priority);
        CASModuleInfo info = manager.getCASModuleInfos().stream().filter(i -> i.getCASModule() == m).findFirst().get();
        assertSame(chips[0], info.getController());
        // A module that was never registered cannot take a controller.
        assertThrows(IllegalArgumentException.class, () -> manager.setCurrentController(new Module(), chips[0]));
        manager.unregisterCASModule(m);
    }

    @Test
    public void catNotifier() throws Exception {
        Tuner tuner = lock();
        CATNotifier notifier = manager.getCATNotifier();
        List<CADescriptor> got = new CopyOnWriteArrayList<>();
        List<NetworkInterface> from = new CopyOnWriteArrayList<>();
        CountDownLatch first = new CountDownLatch(1);
        CATListener listener = (d, ni) -> {
            got.add(d);
            from.add(ni);
            first.countDown();
        };
        notifier.registerCATListener(CAS, listener);
        // The first CAT for CAS is expected within five seconds: descriptor pid 1100, from tuner
        // 0's network interface.
        assertTrue(first.await(5, TimeUnit.SECONDS));
        assertEquals(CAS, got.get(0).getCASystemId());
        assertEquals(1100, got.get(0).getPid());
        assertSame(tuner, from.get(0));

        // The server sends on one thread in order: a listener registered after an event gets its
        // CAT after every delivery that event caused.
        notifier.unregisterCATListener(listener);
        CountDownLatch w1 = new CountDownLatch(1), w2 = new CountDownLatch(1);
        CATListener witness1 = (d, ni) -> w1.countDown(), witness2 = (d, ni) -> w2.countDown();
        notifier.registerCATListener(CAS, witness1);
        // witness1's CAT is delivered only after the unregistration before it has been handled, so
        // from here on the first listener should get nothing.
        assertTrue(w1.await(5, TimeUnit.SECONDS));
        int delivered = got.size();
        // Box.tunerChanged runs the tuner watchers, which include the server's CAT watcher that
        // CaServer.get added, so tuner 0's CAT is sent again to the listeners still registered.
        Box.tunerChanged(Box.tuner(0));
        notifier.registerCATListener(CAS, witness2);
        assertTrue(w2.await(5, TimeUnit.SECONDS));
        // If the unregistered listener were still being called, the resend would have grown got
        // before witness2's CAT arrived.
        assertEquals(delivered, got.size());
        notifier.unregisterCATListener(witness1);
        notifier.unregisterCATListener(witness2);
    }
}
