package org.ixnelix.event;

/**
 * Event of type MOUSE_EVENT. The code is the button; x and y the pointer position.
 */
public class MouseEvent extends NgbEvent {
    protected int x;
    protected int y;

    /**
     * The arguments come in an unusual order: subtype, then x and y, then the button code last.
     */
    protected MouseEvent(int subtype, int x, int y, int code) {
        super(MOUSE_EVENT, subtype, code);
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
