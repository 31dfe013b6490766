/*
 * Collects events from the event manager as short strings so tests can compare them by text.
 * notifyEvent turns each event into a line through describe and puts it on a blocking queue. Tests
 * then take lines one at a time with next, which waits for the service's delivery threads, or
 * clear the backlog with drain. startService brings up the event manager service for the run, and
 * describe and bytes are static helpers that other tests also use.
 */
package impl.ngb.event;

import android.os.ServiceManager;

import com.android.server.NgbEventManagerService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.ixnelix.appmanager.application.AppID;
import org.ixnelix.event.DCASEvent;
import org.ixnelix.event.DRMEvent;
import org.ixnelix.event.EbsEvent;
import org.ixnelix.event.KeyEvent;
import org.ixnelix.event.MouseEvent;
import org.ixnelix.event.NetworkEvent;
import org.ixnelix.event.NgbEvent;
import org.ixnelix.event.NgbEventListener;
import org.ixnelix.event.UserEvent;
import org.robolectric.RuntimeEnvironment;

import sim.Servers;

/** Test listener: keeps each event it gets as text (pooled events are recycled after notify). */
public class Recorder implements NgbEventListener {
    private final AppID app;
    /**
     * Unbounded and thread-safe: the service's threads add while the test thread polls, and add
     * never waits for room.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    public Recorder(AppID app) {
        this.app = app;
    }

    /** The host's start; the service is one per JVM, so later calls find the same one. */
    public static NgbEventManagerService startService() {
        Servers.publishAll();
        NgbEventManagerService service = NgbEventManagerService.main(RuntimeEnvironment.getApplication());
        ServiceManager.addService("ngb_eventmanager", service);
        service.systemReady();
        return service;
    }

    @Override
    public void notifyEvent(NgbEvent event) {
        events.add(describe(event));
    }

    @Override
    public AppID getAppID() {
        return app;
    }

    /** The next event, waiting up to 5 s for the service's threads; null if none came. */
    public String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    /** The events received so far. */
    public List<String> drain() {
        List<String> list = new ArrayList<>();
        // drainTo takes only what is queued now and does not wait, so events still in flight are
        // left for a later next or drain; on an empty queue the list comes back empty.
        events.drainTo(list);
        return list;
    }

    public static String describe(NgbEvent e) {
        // Text always starts as type/subtype/code, such as the "5/1/0" TunerTest waits for; key
        // and network events add " src" and their source, and mouse events add " @x,y".
        String text = e.getType() + "/" + e.getSubtype() + "/" + e.getCode();
        byte[] payload = null;
        if (e instanceof KeyEvent) {
            text += " src" + ((KeyEvent) e).getInputSource();
        } else if (e instanceof MouseEvent) {
            text += " @" + ((MouseEvent) e).getX() + "," + ((MouseEvent) e).getY();
        } else if (e instanceof NetworkEvent) {
            text += " src" + ((NetworkEvent) e).getSource();
        } else if (e instanceof DCASEvent) {
            payload = ((DCASEvent) e).getPayload();
        } else if (e instanceof DRMEvent) {
            payload = ((DRMEvent) e).getPayload();
        } else if (e instanceof EbsEvent) {
            payload = ((EbsEvent) e).getPayload();
        } else if (e instanceof UserEvent) {
            payload = ((UserEvent) e).getPayload();
        }
        // Events that carry a payload append their bytes, decoded as UTF-8, after a space; a null
        // payload, or an event of any other type, leaves just the header text.
        return payload == null ? text : text + " " + new String(payload, StandardCharsets.UTF_8);
    }

    /**
     * The counterpart of the payload decoding in describe: a payload built from a string with it
     * comes back as that same string in the description.
     */
    public static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
