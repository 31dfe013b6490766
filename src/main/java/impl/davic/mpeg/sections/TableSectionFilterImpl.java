/*
 * Collects every section of one table, stored by section_number in an array sized from the first
 * section's last_section_number. A shared daemon timer restarts a time-out after each new section.
 * A run ends when all sections are held, which posts SectionAvailable then EndOfFiltering, or when
 * the time-out fires, which posts TimeOut. State is guarded by the object's monitor, and listeners
 * are called outside it.
 */
package impl.davic.mpeg.sections;

import impl.davic.mpeg.dvb.DvbTransportStreamImpl;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.davic.mpeg.ResourceException;
import org.davic.mpeg.TransportStream;
import org.davic.mpeg.sections.Section;
import org.davic.mpeg.sections.SectionFilterEvent;
import org.davic.mpeg.sections.SectionFilterGroup;
import org.davic.mpeg.sections.SectionFilterListener;
import org.davic.mpeg.sections.TableSectionFilter;

/**
 * Table filter on the box's demultiplexer. native_startFiltering opens a filter on the tuner the
 * group's stream comes from; the demultiplexer then hands every matching section to
 * onReceiveSection from its own thread until native_stopFiltering.
 */
public class TableSectionFilterImpl extends TableSectionFilter {
    static {
        System.loadLibrary("ngbj_jni");
    }

    /**
     * One daemon timer thread is shared by all filters, so pending time-outs never keep the
     * process alive.
     */
    private static final Timer TIMER = new Timer("SectionFilterTimeOut", true);

    private final SectionFilterGroup group;
    private final int sectionSize;
    private final Vector<SectionFilterListener> listeners = new Vector<SectionFilterListener>();
    private long timeOut;
    private Object appData;
    private boolean filtering;
    /**
     * Empty until the first section fixes the table size; a null slot is a section number not yet
     * received.
     */
    private Section[] sections = new Section[0];
    /**
     * Count of filled slots; the table is whole when it equals sections.length.
     */
    private int received;
    /**
     * The pending time-out. It is replaced on every restart, so a task that fires late can tell it
     * is stale.
     */
    private TimerTask timeOutTask;

    public TableSectionFilterImpl(SectionFilterGroup group, int sectionSize) {
        this.group = group;
        this.sectionSize = sectionSize;
    }

    public void addSectionFilterListener(SectionFilterListener listener) {
        // Null listeners and ones already added are ignored, so each listener hears an event only
        // once.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Takes effect at the next start or restart; a value of 0 or less means no time-out.
     */
    public synchronized void setTimeOut(long milliseconds) {
        timeOut = milliseconds;
    }

    public void startFiltering(Object appData, int pid, int tableId) throws ResourceException {
        // Ends any earlier run first, so a second start on the same filter never leaves a second
        // native filter or timer behind.
        stopFiltering();
        TransportStream stream = group.getSource();
        if (stream == null)
            throw new ResourceException("the section filter group is not attached");
        // A stream that is not a DvbTransportStreamImpl passes tuner -1 to the native side.
        int tunerId = stream instanceof DvbTransportStreamImpl ? ((DvbTransportStreamImpl) stream).getTunerId() : -1;
        synchronized (this) {
            this.appData = appData;
            sections = new Section[0];
            received = 0;
            filtering = true;
            // A non-zero native result is a refusal: filtering is cleared again and no time-out is
            // scheduled.
            if (native_startFiltering(tunerId, pid, tableId, sectionSize) != 0) {
                filtering = false;
                throw new ResourceException("the demultiplexer refused PID " + pid + " table " + tableId);
            }
            // The time-out starts only once the native filter has accepted.
            restartTimeOut();
        }
    }

    public synchronized void stopFiltering() {
        if (filtering) {
            filtering = false;
            native_stopFiltering();
        }
        if (timeOutTask != null) {
            timeOutTask.cancel();
            timeOutTask = null;
        }
    }

    /**
     * Returns a fresh array of the held sections in section-number order, skipping gaps; e.g. with
     * slots 0 and 2 of 3 filled, the array has length 2.
     */
    public synchronized Section[] getSections() {
        Vector<Section> list = new Vector<Section>();
        for (Section section : sections)
            if (section != null)
                list.add(section);
        return list.toArray(new Section[0]);
    }

    private void restartTimeOut() {
        if (timeOutTask != null)
            timeOutTask.cancel();
        timeOutTask = null;
        // With a time-out of 0 the old task is still cancelled, so nothing stays pending.
        if (timeOut > 0) {
            timeOutTask = new TimerTask() {
                public void run() {
                    Object data;
                    synchronized (TableSectionFilterImpl.this) {
                        // A task that was already firing can still run after cancel; comparing it
                        // with timeOutTask drops it once a restart or stop has replaced it.
                        if (timeOutTask != this)
                            return;
                        data = TableSectionFilterImpl.this.appData;
                        stopFiltering();
                    }
                    // Listeners are called outside the lock, so a listener can restart or stop
                    // this filter without blocking the timer thread.
                    post(new TimeOutEventImpl(TableSectionFilterImpl.this, data));
                }
            };
            TIMER.schedule(timeOutTask, timeOut);
        }
    }

    /**
     * Called by the demultiplexer with one section; a section already held is ignored.
     */
    private void onReceiveSection(byte[] data) {
        boolean whole;
        Object data2;
        synchronized (this) {
            // Ignored after a stop, and for data shorter than 8 bytes, which cannot hold the
            // section_number and last_section_number of the MPEG-2 long section header.
            if (!filtering || data == null || data.length < 8)
                return;
            Section section = new Section(data);
            if (sections.length == 0)
                sections = new Section[section.last_section_number() + 1];
            int number = section.section_number();
            // Out-of-range numbers and repeats change nothing and post no event.
            if (number >= sections.length || sections[number] != null)
                return;
            sections[number] = section;
            received++;
            // E.g. with 5 slots, the fifth distinct section makes whole true, which stops the
            // filter and its timer; any earlier section restarts the time-out from now.
            whole = received == sections.length;
            data2 = appData;
            if (whole)
                stopFiltering();
            else
                restartTimeOut();
        }
        // Every new section posts SectionAvailable; the final one then also posts EndOfFiltering,
        // in that order.
        post(new SectionAvailableEventImpl(this, data2));
        if (whole)
            post(new EndOfFilteringEventImpl(this, data2));
    }

    private void post(SectionFilterEvent event) {
        // Loops over a copy, so a listener added during delivery only hears later events.
        for (SectionFilterListener listener : listeners.toArray(new SectionFilterListener[0]))
            listener.sectionFilterUpdate(event);
    }

    private native int native_startFiltering(int tunerId, int pid, int tableId, int sectionSize);

    private native void native_stopFiltering();
}
