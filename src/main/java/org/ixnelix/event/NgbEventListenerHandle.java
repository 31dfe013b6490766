/*
 * Read side of a registration: the listener plus the type, subtype and code, or code range, that
 * it matches on.
 */
package org.ixnelix.event;

/**
 * One registration of a listener, for a single code or a code range.
 */
public interface NgbEventListenerHandle {
    public NgbEventListener getListener();

    public int getType();

    public int getSubType();

    public int getCode();

    public int getMinCode();

    public int getMaxCode();
}
