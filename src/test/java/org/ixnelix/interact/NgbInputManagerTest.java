/*
 * Checks how NgbInputManager delivers simulated box input and injected events to key and mouse
 * listeners. Listeners write into blocking queues, which the test reads in order with a 5 s wait.
 * The manager is a shared singleton, so each test removes every listener it added in finally.
 */
package org.ixnelix.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sim.ShadowNgbInputManager;

@RunWith(RobolectricTestRunner.class)
public class NgbInputManagerTest {
    @Test
    public void listenersGetTheBoxInputInOrderAndInjectedEventsComeBack() throws Exception {
        NgbInputManager manager = NgbInputManager.getInstance();
        BlockingQueue<String> got = new LinkedBlockingQueue<>(), kept = new LinkedBlockingQueue<>();
        // Key text is action, code and source; mouse text is action, button and x,y, so
        // MouseEvent(501, 0, 1, 10, 20, 0) prints "mouse 501 1 10,20".
        NgbKeyListener keys = e -> got.add("key " + e.getAction() + " " + e.getCode() + " " + e.getSource());
        NgbMouseListener mice = e -> got.add("mouse " + e.getAction() + " " + e.getButton() + " " + e.getX() + "," + e.getY());
        NgbKeyListener other = e -> kept.add("key " + e.getCode());
        manager.addKeyEventListener(keys);
        // keys is added twice, yet only one copy of each key event reaches got, and a single
        // removal later silences it: the duplicate add is ignored.
        manager.addKeyEventListener(keys);
        manager.addMouseEventListener(mice);
        manager.addKeyEventListener(other);
        try {
            assertTrue(ShadowNgbInputManager.key(401, 38, 1));
            assertTrue(manager.injectKeyEvent(new KeyEvent(402, 38, 2, 0)));
            assertTrue(manager.injectMouseEvent(new MouseEvent(501, 0, 1, 10, 20, 0)));
            // An injected key with action 999 is refused and never delivered.
            assertFalse(manager.injectKeyEvent(new KeyEvent(999, 38, 2, 0)));
            for (String expected : List.of("key 401 38 1", "key 402 38 2", "mouse 501 1 10,20")) {
                assertEquals(expected, got.poll(5, TimeUnit.SECONDS));
            }

            manager.removeKeyEventListener(keys);
            manager.removeMouseEventListener(mice);
            // After the removals only other still hears keys: it gets 38 from the box input, 38
            // again from the injection above, then 40, while got gets nothing.
            assertTrue(manager.injectMouseEvent(new MouseEvent(502, 0, 1, 10, 20, 0)));
            assertTrue(manager.injectKeyEvent(new KeyEvent(401, 40, 2, 0)));
            for (String expected : List.of("key 38", "key 38", "key 40")) {
                assertEquals(expected, kept.poll(5, TimeUnit.SECONDS));
            }
            assertEquals(0, got.size());
        } finally {
            manager.removeKeyEventListener(keys);
            manager.removeKeyEventListener(other);
            manager.removeMouseEventListener(mice);
        }
    }

    @Test
    public void aListenerThatRemovesItselfWhileCalledLeavesTheOthersTheirEvents() throws Exception {
        NgbInputManager manager = NgbInputManager.getInstance();
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        NgbKeyListener[] onceKey = new NgbKeyListener[1];
        // The listener removes itself from inside its own call.
        onceKey[0] = e -> {
            manager.removeKeyEventListener(onceKey[0]);
            return got.add("once key");
        };
        NgbMouseListener[] onceMouse = new NgbMouseListener[1];
        onceMouse[0] = e -> {
            manager.removeMouseEventListener(onceMouse[0]);
            return got.add("once mouse");
        };
        NgbKeyListener keys = e -> got.add("key " + e.getCode()), keys2 = e -> got.add("key2 " + e.getCode());
        NgbMouseListener mice = e -> got.add("mouse " + e.getX()), mice2 = e -> got.add("mouse2 " + e.getX());
        for (NgbKeyListener listener : List.of(onceKey[0], keys, keys2)) {
            manager.addKeyEventListener(listener);
        }
        for (NgbMouseListener listener : List.of(onceMouse[0], mice, mice2)) {
            manager.addMouseEventListener(listener);
        }
        try {
            assertTrue(ShadowNgbInputManager.key(401, 38, 1));
            assertTrue(ShadowNgbInputManager.key(401, 40, 1));
            assertTrue(ShadowNgbInputManager.mouse(501, 0, 1, 10, 20));
            assertTrue(ShadowNgbInputManager.mouse(501, 0, 1, 30, 20));
            // Each once listener fires a single time, ahead of the listeners added after it, and
            // its removal costs the others neither the current event nor the next one.
            for (String expected : List.of("once key", "key 38", "key2 38", "key 40", "key2 40",
                    "once mouse", "mouse 10", "mouse2 10", "mouse 30", "mouse2 30")) {
                assertEquals(expected, got.poll(5, TimeUnit.SECONDS));
            }
        } finally {
            manager.removeKeyEventListener(keys);
            manager.removeKeyEventListener(keys2);
            manager.removeMouseEventListener(mice);
            manager.removeMouseEventListener(mice2);
        }
    }
}
