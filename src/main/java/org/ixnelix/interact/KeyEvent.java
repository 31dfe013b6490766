/*
 * Immutable key input event carrying action, code, source and event time, passed to
 * NgbInputManager for injection or listener dispatch.
 */
package org.ixnelix.interact;

public final class KeyEvent extends NgbInputEvent {
    /**
     * The initial 401 and 2 are always replaced, because the only constructor assigns every field.
     */
    private int action = 401;
    private int code;
    private int source = 2;
    private long eventTime;

    public KeyEvent(int action, int code, int source, long eventTime) {
        this.action = action;
        this.code = code;
        this.source = source;
        this.eventTime = eventTime;
    }

    @Override
    public long getEventTime() {
        return eventTime;
    }

    @Override
    public int getSource() {
        return source;
    }

    public int getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // hashCode is not overridden here or in NgbInputEvent, so the hex part is the identity
        // hash and differs between equal-looking events.
        sb.append("[KeyEvent@").append(Integer.toHexString(hashCode()));
        sb.append("]action[").append(action);
        sb.append("]code[").append(code);
        sb.append("]source[").append(source);
        sb.append("]eventTime[").append(eventTime);
        sb.append("]");
        return sb.toString();
    }
};
