/*
 * Event of type EBS_EVENT that adds a byte payload, returned as stored, to NgbEvent's subtype and
 * code.
 */
package org.ixnelix.event;

public class EbsEvent extends NgbEvent {
    public final static int EBS_RECEIVE_MSG   = 1;
    public final static int EBS_UNRECEIVE_MSG = 2;
    protected byte[]  payload;

    public EbsEvent(int subtype, int code, byte[] payload) {
        super(EBS_EVENT, subtype, code);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
