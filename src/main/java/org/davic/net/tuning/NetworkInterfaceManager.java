/*
 * Single access point for network interfaces. getInstance returns TunerManager's instance, so
 * TunerManager must be a NetworkInterfaceManager subclass that provides getNetworkInterfaces.
 */
package org.davic.net.tuning;

import org.ixnelix.broadcast.dvb.tuner.TunerManager;

/**
 * Lists the network interfaces of the receiver.
 */
public abstract class NetworkInterfaceManager {
    /**
     * Returns the receiver's network interface manager.
     */
    public static NetworkInterfaceManager getInstance() {
        return TunerManager.getInstance();
    }

    /**
     * Returns every network interface of the receiver.
     */
    public abstract NetworkInterface[] getNetworkInterfaces();
}
