/*
 * Event of type DRM_EVENT that adds a byte payload, returned as stored, to NgbEvent's subtype and
 * code.
 */
package org.ixnelix.event;

public class DRMEvent extends NgbEvent {
    public final static int DRM_SUCCESS = 1;
    public final static int DRM_FAILED  = 2;
    protected byte[]  payload;

    public DRMEvent(int subtype, int code, byte[] payload) {
        super(DRM_EVENT, subtype, code);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
