/*
 * Checked exception that carries a message; its constructor is protected, so only this package or
 * subclasses can create one.
 */
package org.ixnelix.event;

/**
 * Thrown when an event is already grabbed by another listener.
 */
public class EventHasGrabbedException extends Exception {
    protected EventHasGrabbedException(String message) {
        super(message);
    }
}
