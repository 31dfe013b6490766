package org.ixnelix.interact;

/**
 * Common base giving key and mouse events an event time and source.
 */
public abstract class NgbInputEvent {

    public abstract long getEventTime();

    public abstract int getSource();
}
