/*
 * Application-defined event of type USER_EVENT; its public constructor lets any caller build one
 * with its own subtype, code and byte payload.
 */
package org.ixnelix.event;

/**
 * Event of type USER_EVENT. The payload is kept and returned as given.
 */
public class UserEvent extends NgbEvent {
    protected byte[]  payload;

    public UserEvent(int subtype, int code, byte[] payload) {
        super(USER_EVENT, subtype, code);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
