package org.ixnelix.interact;

/**
 * Receives dispatched key events; the manager ignores the returned boolean.
 */
public interface NgbKeyListener {
    public boolean notifyKeyEvent(KeyEvent event);
}
