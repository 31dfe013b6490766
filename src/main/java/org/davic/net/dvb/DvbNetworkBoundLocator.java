/*
 * Copies the four ids of an unbound locator, so it passes the same checks and gets the same text.
 * It adds a network id that must lie in 0..0xFFFF. Two bound locators are equal only when both the
 * text and the network id match.
 */
package org.davic.net.dvb;

import org.davic.net.InvalidLocatorException;

/**
 * A DVB locator bound to one delivery network.
 */
public class DvbNetworkBoundLocator extends DvbLocator {
    private final int networkId;

    public DvbNetworkBoundLocator(DvbLocator unboundLocator, int networkId) throws InvalidLocatorException {
        super(unboundLocator.getOriginalNetworkId(), unboundLocator.getTransportStreamId(),
                unboundLocator.getServiceId(), unboundLocator.getEventId());
        if (networkId < 0 || networkId > 0xFFFF) {
            throw new InvalidLocatorException("network id out of range: " + networkId);
        }
        this.networkId = networkId;
    }

    public int getNetworkId() {
        return networkId;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && ((DvbNetworkBoundLocator) o).networkId == networkId;
    }

    @Override
    public int hashCode() {
        // Mixes networkId into the text hash, so locators that are equal also hash alike.
        return super.hashCode() * 31 + networkId;
    }
}
