/*
 * Exercises EventManagerImpl's listener table directly. It covers grab and ungrab listeners on
 * single codes or code ranges, the exclusivity rules for grabs, removal of handles, and targeting
 * of sendEvent by AppID. Each test keeps its handles through keep so that tearDown can remove them
 * from the shared service, and events are checked through Recorder's text form.
 */
package impl.ngb.event;

import static impl.ngb.event.Recorder.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.ServiceManager;

import com.android.server.NgbEventManagerService;

import java.util.ArrayList;
import java.util.List;

import org.ixnelix.appmanager.application.AppID;
import org.ixnelix.event.DCASEvent;
import org.ixnelix.event.DRMEvent;
import org.ixnelix.event.EbsEvent;
import org.ixnelix.event.EventHasGrabbedException;
import org.ixnelix.event.NgbEvent;
import org.ixnelix.event.NgbEventListenerHandle;
import org.ixnelix.event.UserEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    private final List<NgbEventListenerHandle> handles = new ArrayList<>();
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

    /**
     * Fails at once on a null handle and records every other handle for tearDown.
     */
    private NgbEventListenerHandle keep(NgbEventListenerHandle handle) {
        assertNotNull(handle);
        handles.add(handle);
        return handle;
    }

    @Test
    public void startPublishesTheServiceAppsFind() {
        // main returns the instance setUp already started, and that same object is published to
        // ServiceManager under the name apps look up.
        assertSame(service, NgbEventManagerService.main(RuntimeEnvironment.getApplication()));
        assertSame(service, ServiceManager.getService("ngb_eventmanager"));
        Recorder app = new Recorder(null);
        keep(manager.addUnGrabEventListener(NgbEvent.USER_EVENT, 1, 1, app));
        manager.sendEvent(null, new UserEvent(1, 1, bytes("hello")));
        assertEquals(List.of("255/1/1 hello"), app.drain());
    }

    @Test
    public void grabTakesTheEventFromOtherListeners() throws Exception {
        int key = NgbEvent.KEY_EVENT;
        Recorder grab = new Recorder(null), range = new Recorder(null), ungrab = new Recorder(null);
        // The setup is an ungrab on 70..74, a grab on 70 and a grab on 71..73. A second grab on
        // 70, or one on 60..72, overlaps an existing grab and throws, and a reversed range throws
        // IllegalArgumentException.
        keep(manager.addUnGrabEventListener(key, 0, 70, 74, ungrab));
        keep(manager.addGrabEventListener(key, 0, 70, grab));
        keep(manager.addGrabEventListener(key, 0, 71, 73, range));
        assertThrows(EventHasGrabbedException.class, () -> manager.addGrabEventListener(key, 0, 70, new Recorder(null)));
        assertThrows(EventHasGrabbedException.class, () -> manager.addGrabEventListener(key, 0, 60, 72, new Recorder(null)));
        assertThrows(IllegalArgumentException.class, () -> manager.addGrabEventListener(key, 0, 73, 71, grab));
        keep(manager.addGrabEventListener(key, 0, 60, new Recorder(null))); // the failed range took nothing

        // Code 70 goes only to the single-code grab even though the ungrab range covers it, 72
        // only to the range grab, and 74, outside every grab, to the ungrab listener.
        manager.sendEvent(null, KeyEventImpl.obtain(4, 401, 70));
        manager.sendEvent(null, KeyEventImpl.obtain(4, 402, 72));
        manager.sendEvent(null, KeyEventImpl.obtain(4, 401, 74));
        assertEquals(List.of("1/401/70 src4"), grab.drain());
        assertEquals(List.of("1/402/72 src4"), range.drain());
        assertEquals(List.of("1/401/74 src4"), ungrab.drain());
    }

    @Test
    public void ungrabListenersOfOneCodeAllGetIt() {
        Recorder a = new Recorder(null), b = new Recorder(null), other = new Recorder(null);
        // Two ungrab listeners on the same subtype and code both receive the event; the one on
        // code 6 receives nothing.
        keep(manager.addUnGrabEventListener(NgbEvent.USER_EVENT, 2, 5, a));
        keep(manager.addUnGrabEventListener(NgbEvent.USER_EVENT, 2, 5, b));
        keep(manager.addUnGrabEventListener(NgbEvent.USER_EVENT, 2, 6, other));
        manager.sendEvent(null, new UserEvent(2, 5, bytes("x")));
        assertEquals(List.of("255/2/5 x"), a.drain());
        assertEquals(List.of("255/2/5 x"), b.drain());
        assertEquals(List.of(), other.drain());
    }

    @Test
    public void removedHandleGetsNothing() throws Exception {
        int key = NgbEvent.KEY_EVENT;
        Recorder grab = new Recorder(null), ungrab = new Recorder(null), kept = new Recorder(null);
        NgbEventListenerHandle grabbing = manager.addGrabEventListener(key, 0, 80, 82, grab);
        NgbEventListenerHandle listening = manager.addUnGrabEventListener(key, 0, 81, ungrab);
        keep(manager.addUnGrabEventListener(key, 0, 81, kept));
        // Removing both handles frees their entries, so code 81 then reaches only the kept
        // listener.
        manager.removeEventListener(grabbing);
        manager.removeEventListener(listening);

        manager.sendEvent(null, KeyEventImpl.obtain(4, 401, 81));
        assertEquals(List.of(), grab.drain());
        assertEquals(List.of(), ungrab.drain());
        assertEquals(List.of("1/401/81 src4"), kept.drain());
        keep(manager.addGrabEventListener(key, 0, 82, new Recorder(null))); // the range is free again
    }

    @Test
    public void sendEventGoesToAllOrToTheApplicationNamed() {
        // Each event type gets two listeners tied to different AppIDs. A null target reaches both,
        // and targeting two reaches only the second, so first ends with one copy and second with
        // two.
        AppID one = new AppID(1, 2), two = new AppID(3, 4);
        NgbEvent[] events = {KeyEventImpl.obtain(2, 401, 38), MouseEventImpl.obtain(501, 10, 20, 1),
                new NetworkEventImpl(1, 2), new UsbEventImpl(1), new DCASEvent(1, 3, bytes("ca")),
                new DRMEvent(1, 4, bytes("drm")), new EbsEvent(1, 5, bytes("ebs")),
                new UserEvent(7, 8, bytes("user"))};
        for (NgbEvent event : events) {
            Recorder first = new Recorder(one), second = new Recorder(two);
            // Registering with the event's own type, subtype and code makes each listener match
            // exactly that event.
            keep(manager.addUnGrabEventListener(event.getType(), event.getSubtype(), event.getCode(), first));
            keep(manager.addUnGrabEventListener(event.getType(), event.getSubtype(), event.getCode(), second));
            // Described before sending, so the expected text comes from the event as it was built.
            String sent = Recorder.describe(event);
            manager.sendEvent(null, event);
            manager.sendEvent(two, event);
            assertEquals(List.of(sent), first.drain());
            assertEquals(List.of(sent, sent), second.drain());
        }
    }
}
