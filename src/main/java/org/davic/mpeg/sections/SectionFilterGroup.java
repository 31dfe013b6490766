/*
 * Creates table section filters and ties them to one transport stream. newTableSectionFilter may
 * be called any number of times. attach refuses while the group holds more filters than
 * numberOfFilters, and a successful attach records the stream that getSource returns. detach stops
 * every filter the group created, then clears the stream. attach, detach and getSource share the
 * group's lock.
 */
package org.davic.mpeg.sections;

import impl.davic.mpeg.sections.TableSectionFilterImpl;

import java.util.Vector;

import org.davic.mpeg.ResourceException;
import org.davic.mpeg.TransportStream;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

/**
 * A group of section filters working on one transport stream.
 */
public class SectionFilterGroup implements ResourceProxy {
    private final int numberOfFilters;
    private final Vector<TableSectionFilter> filters = new Vector<TableSectionFilter>();
    private TransportStream source;

    public SectionFilterGroup(int numberOfFilters) {
        this.numberOfFilters = numberOfFilters;
    }

    public TableSectionFilter newTableSectionFilter(int sectionSize) {
        // The new filter is given this group, and the group keeps it so detach can stop it.
        TableSectionFilter filter = new TableSectionFilterImpl(this, sectionSize);
        filters.add(filter);
        return filter;
    }

    /**
     * Connects the group to a transport stream.
     *
     * @throws ResourceException when there is no stream or the group holds more filters than it
     *         was made for
     */
    public synchronized void attach(TransportStream stream, ResourceClient client, Object requestData)
            throws ResourceException {
        if (stream == null) {
            throw new ResourceException("no transport stream");
        }
        // Exactly numberOfFilters filters is allowed: a group made for 2 that holds 3 filters is
        // refused.
        if (filters.size() > numberOfFilters) {
            throw new ResourceException("the group holds " + filters.size() + " filters, not " + numberOfFilters);
        }
        this.source = stream;
    }

    /**
     * Stops every filter of the group and disconnects it.
     */
    public synchronized void detach() {
        for (TableSectionFilter filter : filters) {
            // Stops each filter in creation order, before source is cleared.
            filter.stopFiltering();
        }
        source = null;
    }

    /**
     * Returns the transport stream the group is attached to, or null.
     */
    public synchronized TransportStream getSource() {
        return source;
    }
}
