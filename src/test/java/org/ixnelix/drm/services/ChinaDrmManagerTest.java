/*
 * Tests ChinaDrmManager against ShadowChinaDrmManager's simulated agent: registering an app,
 * passing TEE commands and player messages, and delivering the agent's calls to the message,
 * license and decrypt listeners. Every listener call is recorded in got as its kind, the thread it
 * ran on and its bytes, and next takes these in order with a 5 s wait. A test that expects no call
 * first runs drainAgent, so got is checked for emptiness only after the agent has worked through
 * what it was asked. setUp resets the shadow so no state carries over between tests.
 */
package org.ixnelix.drm.services;

import static org.junit.Assert.*;

import android.os.HandlerThread;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sim.ShadowChinaDrmManager;

@RunWith(RobolectricTestRunner.class)
public class ChinaDrmManagerTest {
    private static final byte[] UUID = new byte[16];
    /**
     * Command codes passed to registerApp; sendCommandToTEE then uses LIC to answer a license
     * request and DEC to decrypt.
     */
    private static final int REG = 1, LIC = 2, DEC = 3;
    private static final byte[] CONTENT = {9, 8, 7};
    private final BlockingQueue<Object[]> got = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        ShadowChinaDrmManager.reset();
    }

    private static int register(ChinaDrmManager m) {
        // Registers with the three command codes and two data bytes, and returns the manager's
        // error code.
        return m.registerApp("player.app", UUID, REG, new byte[] {5, 5}, 0, LIC, DEC);
    }

    /** Sets all three listeners, each recording its kind, its thread and its bytes in got. */
    private void listen(ChinaDrmManager m) {
        m.setOnMessageListener((type, msg) -> record("message" + type, msg));
        m.setOnLicenseListener(req -> record("license", req));
        m.setOnDecryptListener(req -> record("decrypt", req));
    }

    private void record(String kind, byte[] data) {
        // The thread name is recorded so tests can check which thread each listener ran on.
        got.add(new Object[] {kind, Thread.currentThread().getName(), data});
    }

    private Object[] next() throws InterruptedException {
        Object[] call = got.poll(5, TimeUnit.SECONDS);
        assertNotNull("no call from the agent", call);
        return call;
    }

    /** Waits until the agent has made every call asked of it so far, through another manager. */
    private void drainAgent() throws InterruptedException {
        BlockingQueue<byte[]> done = new LinkedBlockingQueue<>();
        // This second manager has only a license listener, which writes to done, so its callback
        // never lands in got.
        new ChinaDrmManager().setOnLicenseListener(done::add);
        ShadowChinaDrmManager.playerMeetsProtectedContent(CONTENT, CONTENT);
        // Fails if the agent's license call does not arrive within 5 s.
        assertNotNull(done.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void registerAppAndUnRegisterApp() {
        ChinaDrmManager m = new ChinaDrmManager();
        // Unregistering before registering, or a second time, gives NO_REGISTER; a null UUID and
        // null data make registration fail.
        assertEquals(ERROR.CHDRM_ERROR_NO_REGISTER, m.unRegisterApp());
        assertNotEquals(ERROR.CHDRM_NO_ERROR, m.registerApp("player.app", null, REG, null, 0, LIC, DEC));
        assertEquals(ERROR.CHDRM_NO_ERROR, register(m));
        assertEquals(ERROR.CHDRM_NO_ERROR, m.unRegisterApp());
        assertEquals(ERROR.CHDRM_ERROR_NO_REGISTER, m.unRegisterApp());
    }

    @Test
    public void listenersReceiveTheAgentsCallsUntilCleared() throws Exception {
        ChinaDrmManager m = new ChinaDrmManager();
        register(m);
        listen(m);
        String test = Thread.currentThread().getName();
        m.sendMessageToPlayer(4, new byte[] {1});
        Object[] call = next();
        assertEquals("message4", call[0]);
        // Messages arrive on the manager's handler thread.
        assertEquals("ChinaDrmManager.MessageHandler", call[1]);
        ShadowChinaDrmManager.playerMeetsProtectedContent(CONTENT, new byte[] {3});
        Object[] license = next();
        assertEquals("license", license[0]);
        byte[] req = (byte[]) license[2];
        // The license request ends with the content the player met.
        assertArrayEquals(CONTENT, Arrays.copyOfRange(req, req.length - CONTENT.length, req.length));
        // Answering with LIC makes the agent call the decrypt listener.
        m.sendCommandToTEE(LIC, new byte[] {1});
        Object[] decrypt = next();
        assertEquals("decrypt", decrypt[0]);
        // License and decrypt calls run neither on the message handler nor on the test thread.
        for (Object[] c : new Object[][] {license, decrypt}) {
            assertNotEquals("ChinaDrmManager.MessageHandler", c[1]);
            assertNotEquals(test, c[1]);
        }

        m.setOnMessageListener(null);
        m.setOnLicenseListener(null);
        m.setOnDecryptListener(null);
        m.sendMessageToPlayer(4, new byte[] {1});
        ShadowChinaDrmManager.playerMeetsProtectedContent(CONTENT, new byte[] {3});
        m.sendCommandToTEE(LIC, new byte[] {1});
        // Without drainAgent, the check below could pass just because the agent had not answered
        // yet.
        drainAgent();
        assertTrue(got.isEmpty());
    }

    @Test
    public void sendCommandToTEEAndMessageToPlayer() throws Exception {
        ChinaDrmManager m = new ChinaDrmManager();
        assertEquals(ERROR.CHDRM_ERROR_NO_REGISTER, m.sendCommandToTEE(DEC, CONTENT).ret);
        register(m);
        listen(m);
        // Registration alone is not enough: decrypting before any license answer fails with
        // NO_LICENSE.
        assertEquals(ERROR.CHDRM_ERROR_NO_LICENSE, m.sendCommandToTEE(DEC, CONTENT).ret);
        byte[] clear = "frame".getBytes(), key = {0x21, 0x42}, scrambled = new byte[clear.length];
        for (int i = 0; i < clear.length; i++) {
            // Scrambles by XOR with the repeating two-byte key: byte i uses key[i % 2], so bytes
            // 0, 2 and 4 use 0x21, and bytes 1 and 3 use 0x42.
            scrambled[i] = (byte) (clear[i] ^ key[i % key.length]);
        }
        ShadowChinaDrmManager.playerMeetsProtectedContent(CONTENT, scrambled);
        assertEquals("license", next()[0]);
        ChinaDrmTeeRetVal ret = m.sendCommandToTEE(LIC, key);
        assertEquals(ERROR.CHDRM_NO_ERROR, ret.ret);
        // The license answer returns the content given to playerMeetsProtectedContent.
        assertArrayEquals(CONTENT, ret.output);
        // The decrypt listener's request, sent back with DEC, comes out as the clear frame,
        // undoing the XOR above.
        ret = m.sendCommandToTEE(DEC, (byte[]) next()[2]);
        assertEquals(ERROR.CHDRM_NO_ERROR, ret.ret);
        assertArrayEquals(clear, ret.output);

        assertEquals(ERROR.CHDRM_NO_ERROR, m.sendMessageToPlayer(6, new byte[] {7}));
        Object[] call = next();
        assertEquals("message6", call[0]);
        assertArrayEquals(new byte[] {7}, (byte[]) call[2]);
    }

    @Test
    public void releaseStopsTheThreadAndDropsListeners() throws Exception {
        ChinaDrmManager m = new ChinaDrmManager();
        register(m);
        listen(m);
        // The thread is read before release, which the assertions below show clears the listener
        // fields.
        HandlerThread thread = m.mMessageThread;
        m.release();
        // join waits at most 5 s, and the thread must have ended by then.
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertNull(m.mOnMessageListener);
        assertNull(m.mOnLicenseListener);
        assertNull(m.mOnDecryptListener);
        m.sendMessageToPlayer(4, new byte[] {1});
        ShadowChinaDrmManager.playerMeetsProtectedContent(CONTENT, new byte[] {3});
        // After release, a message and a license trigger reach no listener.
        drainAgent();
        assertTrue(got.isEmpty());
    }
}
