/*
 * Network change event with no code: the constructor always passes ANY_CODE, so only the source
 * and subtype tell two events apart.
 */
package org.ixnelix.event;

/**
 * Event of type NETWORK_EVENT. The source names the network, the subtype its change.
 */
public class NetworkEvent extends NgbEvent {
    protected int source;

    protected NetworkEvent(int source, int subtype) {
        super(NETWORK_EVENT, subtype, ANY_CODE);
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
