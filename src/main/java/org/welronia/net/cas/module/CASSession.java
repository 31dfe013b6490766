package org.welronia.net.cas.module;

import org.davic.net.tuning.NetworkInterface;

/**
 * <p>
 * A descrambling session, handed to a CA module with the service components to descramble.
 * </p>
 *
 * @see CASModule#startDescrambling(CASSession, CAServiceComponentInfo[])
 */
public interface CASSession {

    /**
     * @return the session type
     */
    public int getType();

    /**
     * @return the network interface (tuner) carrying the service
     */
    public NetworkInterface getNetworkInterface();
}
