/*
 * Checked exception thrown by DvbLocator and DvbNetworkBoundLocator when an id lies outside
 * 0..0xFFFF or an event is named without a service.
 */
package org.davic.net;

/**
 * Thrown when the values given for a locator do not reference a valid entity.
 */
public class InvalidLocatorException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidLocatorException() {
        super();
    }

    public InvalidLocatorException(String message) {
        super(message);
    }
}
