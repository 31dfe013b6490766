/*
 * Event of type DCAS_EVENT that carries an optional byte payload beside the subtype and code of
 * NgbEvent.
 */
package org.ixnelix.event;

public class DCASEvent extends NgbEvent {
    public final static int DCAS_SUCCESS = 1;
    public final static int DCAS_FAILED  = 2;
    protected byte[]  payload;

    public DCASEvent(int subtype, int code, byte[] payload) {
        super(DCAS_EVENT, subtype, code);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("[DCASEvent:");
        str.append(" type=").append(type);
        str.append(" subtype=").append(subtype);
        str.append(" code=").append(code);
        // Appending a byte array prints its type and identity hash, not its bytes.
        str.append(" payload=").append(payload);
        str.append("]");
        return str.toString();
    }
}
