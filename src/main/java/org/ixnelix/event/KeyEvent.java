/*
 * Adds an input source to a key event; the protected constructor fixes the type, so only package
 * code or subclasses can create one.
 */
package org.ixnelix.event;

/**
 * Event of type KEY_EVENT. The code is the NGB key code; the input source tells where the key
 * came from.
 */
public class KeyEvent extends NgbEvent {
    protected int source;

    protected KeyEvent(int source, int subtype, int code) {
        super(KEY_EVENT, subtype, code);
        this.source = source;
    }

    public int getInputSource() {
        return source;
    }
}
