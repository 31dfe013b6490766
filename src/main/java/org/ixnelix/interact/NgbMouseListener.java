package org.ixnelix.interact;

/**
 * Receives dispatched mouse events; the manager ignores the returned boolean.
 */
public interface NgbMouseListener {
    public boolean notifyMouseEvent(MouseEvent event);
}
