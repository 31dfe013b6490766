/*
 * Base of all locators. The textual form is fixed at construction, toExternalForm and toString
 * both return it, and DvbLocator's equality compares it.
 */
package org.davic.net;

/**
 * A locator: the reference of a broadcast entity, in a textual external form.
 */
public abstract class Locator {
    private final String url;

    protected Locator(String url) {
        this.url = url;
    }

    /**
     * Returns the textual form of this locator.
     */
    public String toExternalForm() {
        return url;
    }

    @Override
    public String toString() {
        return toExternalForm();
    }
}
