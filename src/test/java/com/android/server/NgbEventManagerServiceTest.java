/*
 * Drives the running event service end to end under Robolectric. Each test registers Recorder
 * listeners through an EventManagerImpl, feeds Android input, broadcasts, interface changes or box
 * notifications into the service, and compares Recorder's text form of each delivered event. The
 * handles that listen collects are removed in tearDown, so every test starts without the listeners
 * of earlier ones. Broadcasts go straight to the service's private receivers by reflection.
 */
package com.android.server;

import static impl.ngb.event.Recorder.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import impl.ngb.event.EventManagerImpl;
import impl.ngb.event.Recorder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.ixnelix.event.NgbEvent;
import org.ixnelix.event.NgbEventListenerHandle;
import org.ixnelix.event.UserEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import sim.NetworkManagement;
import sim.ShadowNgbEventManagerService;

@RunWith(RobolectricTestRunner.class)
public class NgbEventManagerServiceTest {
    private final List<NgbEventListenerHandle> handles = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private NgbEventManagerService service;
    private EventManagerImpl manager;

    @Before
    public void setUp() {
        service = Recorder.startService();
        manager = new EventManagerImpl();
    }

    @After
    public void tearDown() {
        handles.forEach(manager::removeEventListener);
    }

    private Recorder listen(int... types) {
        // A null AppID, so this recorder is not tied to one application.
        Recorder recorder = new Recorder(null);
        for (int type : types) {
            // ANY_SUBTYPE and ANY_CODE make the recorder receive every event of each listed type;
            // the same recorder is registered once per type.
            NgbEventListenerHandle handle = manager.addUnGrabEventListener(type, NgbEvent.ANY_SUBTYPE, NgbEvent.ANY_CODE, recorder);
            assertNotNull(handle);
            handles.add(handle);
        }
        return recorder;
    }

    private static KeyEvent key(int action, int code, int source, int meta) {
        // Android's KeyEvent constructor order: down and event time 0, action, key code, no
        // repeat, meta state, device 0, scan code 0, flags 0, then the input source.
        return new KeyEvent(0, 0, action, code, 0, meta, 0, 0, 0, source);
    }

    private static MotionEvent mouse(int action, int buttons, float x, float y) {
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        // One mouse pointer at (x, y) with the given button state and SOURCE_MOUSE; precision is 1
        // and every other value is 0.
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {pointer},
                new MotionEvent.PointerCoords[] {coords}, 0, buttons, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
    }

    @Test
    public void androidInputReachesListenersAsNgbKeyAndMouseEvents() throws Exception {
        Recorder recorder = listen(NgbEvent.KEY_EVENT, NgbEvent.MOUSE_EVENT);
        service.putIntoQueue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, InputDevice.SOURCE_DPAD, 0));
        service.putIntoQueue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, InputDevice.SOURCE_TOUCHSCREEN, 0));
        service.putIntoQueue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA, InputDevice.SOURCE_DPAD, 0));
        // The ten inputs yield ten events. The touchscreen and camera keys give none, each
        // keyboard key down gives two (the key, then a typed character whose code is 97 without
        // shift and 65 with META_SHIFT_ON), and the key up gives one.
        service.putIntoQueue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD, 0));
        service.putIntoQueue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD, KeyEvent.META_SHIFT_ON));
        service.putIntoQueue(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD, 0));
        service.putIntoQueue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_INFO, InputDevice.SOURCE_TOUCHPAD, 0));
        service.putIntoQueue(mouse(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_PRIMARY, 100, 50));
        service.putIntoQueue(mouse(MotionEvent.ACTION_MOVE, MotionEvent.BUTTON_PRIMARY, 110, 60));
        service.putIntoQueue(mouse(MotionEvent.ACTION_UP, 0, 110, 60));

        // dpad: source 4; the touchscreen key and the unmapped camera key are dropped; keyboard:
        // source 2 with the typed character; the touchpad's extra key: source 1
        for (String expected : List.of("1/401/38 src4", "1/401/65 src2", "1/400/97 src2", "1/401/65 src2",
                "1/400/65 src2", "1/402/65 src2", "1/401/457 src1", "2/501/1 @100,50", "2/503/0 @110,60",
                "2/502/1 @110,60")) {
            // Each expected string is checked against the next recorded event, so order matters as
            // well as content.
            assertEquals(expected, recorder.next());
        }
    }

    private void deliver(String receiver, Intent intent) throws Exception {
        // The service outlives Robolectric's per-test application its receivers were registered
        // with, so the broadcast goes to them as Android delivers it.
        Field field = NgbEventManagerService.class.getDeclaredField(receiver);
        field.setAccessible(true);
        ((BroadcastReceiver) field.get(service)).onReceive(context, intent);
    }

    /** ethernetAvailable null: the box has no ethernet, so the platform gives no info for it. */
    private void connectivity(boolean wifiUp, Boolean ethernetAvailable, boolean ethernetUp) throws Exception {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Wifi is reported available exactly when it is up.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, wifiUp, wifiUp ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // A null ethernetAvailable removes the ethernet info entirely; otherwise availability and
        // connected state are set separately.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ethernetAvailable == null ? null
                : ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_ETHERNET, 0, ethernetAvailable,
                ethernetUp ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        deliver("mNetworkReceiver", new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void networkUsbAndStorageChangesReachListeners() throws Exception {
        Recorder recorder = listen(NgbEvent.NETWORK_EVENT, NgbEvent.USB_EVENT, NgbEvent.USER_EVENT);
        // The three interface changes give two events, ethernet up and then ethernet down; the
        // wlan0 change adds nothing to the list.
        NetworkManagement.interfaceStatusChanged("eth0", true);
        NetworkManagement.interfaceStatusChanged("wlan0", true);
        NetworkManagement.interfaceStatusChanged("eth0", false);
        // Each connectivity call yields a wifi event and then an ethernet event; for example, wifi
        // down with ethernet up gives 4/2/0 src1 and then 4/1/0 src2.
        connectivity(false, true, true);
        connectivity(true, true, false);
        deliver("mUsbReceiver", new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        deliver("mUsbReceiver", new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        // Mount and unmount each yield a user event carrying the path (code 23, then 25), followed
        // by a USB event.
        deliver("mMountReceiver", new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///mnt/sda1")));
        deliver("mMountReceiver", new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/sda1")));
        // With no ethernet info only the wifi-down event comes, so the list ends with 4/2/0 src1.
        connectivity(false, null, false);

        // network: source 1 wifi / 2 ethernet, subtype 1 connected / 2 disconnected
        assertEquals(List.of("4/1/0 src2", "4/2/0 src2", "4/2/0 src1", "4/1/0 src2", "4/1/0 src1", "4/2/0 src2",
                "3/1/0", "3/2/0", "255/255/23 /mnt/sda1", "3/1/0", "255/255/25 /mnt/sda1", "3/2/0", "4/2/0 src1"),
                recorder.drain());
    }

    @Test
    public void listenersComeAndGoWhileEventsAreSent() throws Exception {
        Recorder recorder = listen(NgbEvent.USER_EVENT);
        // Carries any throwable out of the sender thread, because a failure there does not fail
        // the test by itself.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread sender = new Thread(() -> {
            try {
                for (int i = 0; i < 2000; i++) {
                    // Subtype 1 with codes 0 to 1999, while the temporary listeners use subtype 2,
                    // so only the recorder receives these events.
                    manager.sendEvent(null, new UserEvent(1, i, null));
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        sender.start();
        for (int i = 0; i < 2000; i++) {
            // Adds and removes a listener on every pass while the sender runs, which changes
            // registrations during delivery.
            manager.removeEventListener(manager.addUnGrabEventListener(NgbEvent.USER_EVENT, 2, i, new Recorder(null)));
        }
        // join waits for every send and makes the sender's write to failure visible here.
        sender.join();
        assertNull(failure.get());
        // No event may be lost or duplicated while the listener set changes: exactly 2000 reach
        // the recorder.
        assertEquals(2000, recorder.drain().size());
    }

    @Test
    public void boxNotificationsReachListenersWithTheirPayloads() throws Exception {
        Recorder recorder = listen(NgbEvent.DCAS_EVENT, NgbEvent.DRM_EVENT, NgbEvent.EBS_EVENT);
        // Each raise must return true, and each notification arrives as its event type, with
        // subtype and code 0 and the bytes as payload.
        assertTrue(ShadowNgbEventManagerService.raise(ShadowNgbEventManagerService.DCAS, bytes("card in")));
        assertTrue(ShadowNgbEventManagerService.raise(ShadowNgbEventManagerService.DRM, bytes("licence")));
        assertTrue(ShadowNgbEventManagerService.raise(ShadowNgbEventManagerService.EBS, bytes("alert")));
        assertEquals("6/0/0 card in", recorder.next());
        assertEquals("7/0/0 licence", recorder.next());
        assertEquals("8/0/0 alert", recorder.next());
    }
}
