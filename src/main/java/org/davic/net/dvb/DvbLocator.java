/*
 * Builds and checks a DVB locator from numeric ids. Each constructor leads to the four-id one,
 * which builds the text through form before any field is set, so bad ids throw and no object is
 * created. Equality and hashing use only the text, and the text follows from the ids.
 */
package org.davic.net.dvb;

import org.davic.net.InvalidLocatorException;
import org.davic.net.Locator;

/**
 * A DVB locator, {@code dvb://onid.tsid[.sid][;eid]} with hexadecimal ids.
 */
public class DvbLocator extends Locator {
    private final int originalNetworkId;
    private final int transportStreamId;
    private final int serviceId;
    private final int eventId;

    /**
     * A locator of a transport stream.
     */
    public DvbLocator(int onid, int tsid) throws InvalidLocatorException {
        this(onid, tsid, -1, -1);
    }

    /**
     * A locator of an event of a service; -1 leaves the service or the event out.
     */
    public DvbLocator(int onid, int tsid, int serviceId, int eventId) throws InvalidLocatorException {
        super(form(onid, tsid, serviceId, eventId));
        this.originalNetworkId = onid;
        this.transportStreamId = tsid;
        this.serviceId = serviceId;
        this.eventId = eventId;
    }

    private static String form(int onid, int tsid, int sid, int eid) throws InvalidLocatorException {
        check(onid, false);
        check(tsid, false);
        check(sid, true);
        check(eid, true);
        // Service -1 with event 7 throws, because an event can only be named under a service.
        if (sid == -1 && eid != -1) {
            throw new InvalidLocatorException("an event needs a service");
        }
        StringBuilder s = new StringBuilder("dvb://").append(Integer.toHexString(onid)).append('.')
                .append(Integer.toHexString(tsid));
        if (sid != -1) {
            s.append('.').append(Integer.toHexString(sid));
        }
        if (eid != -1) {
            s.append(';').append(Integer.toHexString(eid));
        }
        return s.toString();
    }

    private static void check(int id, boolean optional) throws InvalidLocatorException {
        // Required ids must be in 0..0xFFFF. Optional ids may also be -1, and any other negative
        // value throws.
        if ((id < 0 || id > 0xFFFF) && !(optional && id == -1)) {
            throw new InvalidLocatorException("id out of range: " + id);
        }
    }

    public int getOriginalNetworkId() {
        return originalNetworkId;
    }

    public int getTransportStreamId() {
        return transportStreamId;
    }

    /**
     * Returns the service id, or -1 when the locator names no service.
     */
    public int getServiceId() {
        return serviceId;
    }

    /**
     * Returns the event id, or -1 when the locator names no event.
     */
    public int getEventId() {
        return eventId;
    }

    /**
     * Returns the component tags this locator names; none here.
     */
    public int[] getComponentTags() {
        return new int[0];
    }

    @Override
    public boolean equals(Object o) {
        // Requires the same class, so a DvbLocator never equals a DvbNetworkBoundLocator with the
        // same text. This is also what keeps the subclass's cast in its equals valid.
        return o != null && o.getClass() == getClass()
                && ((Locator) o).toExternalForm().equals(toExternalForm());
    }

    @Override
    public int hashCode() {
        return toExternalForm().hashCode();
    }
}
