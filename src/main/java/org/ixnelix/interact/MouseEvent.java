/*
 * Immutable mouse input event carrying action, code, button, position and event time; unlike
 * KeyEvent it stores no source.
 */
package org.ixnelix.interact;

public final class MouseEvent extends NgbInputEvent {
    /**
     * The initial 501 and 1 are always replaced, because the only constructor assigns every field.
     */
    private int action = 501;
    private int code;
    private int button = 1;
    private int x;
    private int y;
    private long eventTime;

    public MouseEvent(int action, int code, int button, int x, int y, long eventTime) {
        this.action = action;
        this.code = code;
        this.button = button;
        this.x = x;
        this.y = y;
        this.eventTime = eventTime;
    }

    @Override
    public long getEventTime() {
        return eventTime;
    }

    @Override
    public int getSource() {
        // A fixed value regardless of the constructor arguments; injectMouseEvent passes no source
        // to native code.
        return 3;
    }

    public int getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    public int getButton() {
        return button;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[MouseEvent@").append(Integer.toHexString(hashCode()));
        sb.append("]action[").append(action);
        sb.append("]code[").append(code);
        sb.append("]button[").append(button);
        sb.append("]x[").append(x);
        sb.append("]y[").append(y);
        sb.append("]eventTime[").append(eventTime);
        sb.append("]");
        return sb.toString();
    }
};
