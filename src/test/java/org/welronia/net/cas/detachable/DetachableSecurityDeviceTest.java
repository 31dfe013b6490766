/*
 * Tests the detachable security device stack against the sim CA server and
 * ShadowDetachableSecurityDeviceManager, which plays the card slots. insertCard, cardSends and
 * removeCard act as the card, and Listener records what a device reports.
 * DetachableSecurityDeviceManager keeps the devices from its first look at the slots, so setUp and
 * the slot test clear mDetachableSdevices to make it look again. Status reports are awaited with a
 * timeout, while replies to sendData are checked right after the call.
 */
package org.welronia.net.cas.detachable;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.welronia.net.cas.detachable.DetachableSecurityDeviceListener.*;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.welronia.net.cas.module.CASModuleManager;

import sim.CaServer;
import sim.Servers;
import sim.ShadowDetachableSecurityDeviceManager;

@RunWith(RobolectricTestRunner.class)
public class DetachableSecurityDeviceTest {
    private static final byte[] ATR = {0x3B, 0x02, (byte) 0x94, 0x50};

    /** Records what a device reports. */
    static class Listener implements DetachableSecurityDeviceListener {
        /**
         * Status arrives through a blocking queue so a test can wait for it with poll.
         */
        final BlockingQueue<Integer> status = new LinkedBlockingQueue<>();
        final List<byte[]> data = new CopyOnWriteArrayList<>();

        public void receiveDeviceStatus(int s) { status.add(s); }
        public void receiveData(byte[] d) { data.add(d); }
    }

    @Before
    public void setUp() {
        Servers.publishAll();
        forgetDevices();
    }

    /** The manager keeps the devices of its first look at the box's slots: let it look again. */
    private static void forgetDevices() {
        ReflectionHelpers.setField(DetachableSecurityDeviceManager.getInstance(), "mDetachableSdevices", null);
    }

    @Test
    public void moduleManagerSendsTheAtr() throws Exception {
        // The ATR is filed under the module manager's casid, and any old entry is dropped first so
        // only this insert can have put it there.
        int casId = ReflectionHelpers.getStaticField(CASModuleManager.class, "casid");
        CaServer.get().atrs.remove(casId);
        ShadowDetachableSecurityDeviceManager.insertCard(1, ATR);
        assertNotNull(CASModuleManager.getInstance().getDetachableSecurityDevice());
        assertArrayEquals(ATR, CaServer.get().atrs.get(casId));

        // With no slots and the cached devices cleared, the module manager has no device to
        // return.
        ShadowDetachableSecurityDeviceManager.setSlots(0);
        forgetDevices();
        assertNull(CASModuleManager.getInstance().getDetachableSecurityDevice());
    }

    @Test
    public void device() throws Exception {
        DetachableSecurityDevice device = DetachableSecurityDeviceManager.getInstance().getDetachableSecurityDevice()[0];
        Listener a = new Listener(), b = new Listener();
        device.registerListener(a);
        // a is registered twice but receives each reply only once, as the count of three below
        // shows.
        device.registerListener(a);
        device.registerListener(b);
        ShadowDetachableSecurityDeviceManager.insertCard(1, ATR);
        assertEquals(DEVICE_IN, (int) a.status.poll(5, SECONDS));
        // reset returns the ATR of the inserted card.
        assertArrayEquals(ATR, device.reset());

        device.open();
        device.sendData(new byte[] {0, (byte) 0xD6, 0, 0x10, 2, 7, 8}); // UPDATE BINARY
        device.sendData(new byte[] {0, (byte) 0xB0, 0, 0x10, 2}); // READ BINARY
        device.sendData(new byte[] {0, 0x12, 0, 0}); // an instruction the card lacks
        assertEquals(3, a.data.size());
        assertArrayEquals(new byte[] {(byte) 0x90, 0}, a.data.get(0));
        // READ BINARY returns the two bytes just written, followed by the same two status bytes
        // the update got.
        assertArrayEquals(new byte[] {7, 8, (byte) 0x90, 0}, a.data.get(1));
        // b sees the same replies as a, here the answer to the unknown instruction.
        assertArrayEquals(new byte[] {0x6D, 0}, b.data.get(2));
        device.close();
        // Once the device is closed, sendData brings no reply.
        device.sendData(new byte[] {0, (byte) 0xB0, 0, 0, 1});
        assertEquals(3, b.data.size());

        ShadowDetachableSecurityDeviceManager.cardSends(1, new byte[] {1, 2});
        // Data the card sends before removal still reaches the listeners, and after removal reset
        // gives an empty array.
        ShadowDetachableSecurityDeviceManager.removeCard(1);
        assertEquals(DEVICE_OUT, (int) a.status.poll(5, SECONDS));
        assertArrayEquals(new byte[] {1, 2}, a.data.get(3));
        assertEquals(0, device.reset().length);

        // removeListener drops every listener, so a hears nothing about the next insert.
        device.removeListener();
        Listener c = new Listener();
        device.registerListener(c);
        // A card with this different two-byte ATR is reported as DEVICE_ERROR instead of
        // DEVICE_IN.
        ShadowDetachableSecurityDeviceManager.insertCard(1, new byte[] {0x12, 0x34});
        assertEquals(DEVICE_ERROR, (int) c.status.poll(5, SECONDS));
        assertTrue(a.status.isEmpty());
        assertEquals(4, a.data.size());
    }
}
