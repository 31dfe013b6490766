/*
 * Two methods: notifyEvent receives each matching event, and getAppID lets a dispatcher filter
 * events by the application that owns the listener.
 */
package org.ixnelix.event;

import org.ixnelix.appmanager.application.AppID;

/**
 * Receives the NGB events an application registered for.
 */
public interface NgbEventListener {
    public void notifyEvent(NgbEvent event);

    /**
     * The application the listener belongs to, or null for none; events sent to one
     * application reach only its listeners.
     */
    public AppID getAppID();
}
