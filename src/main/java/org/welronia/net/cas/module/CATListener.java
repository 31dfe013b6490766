package org.welronia.net.cas.module;

import org.davic.net.tuning.NetworkInterface;

/**
 * <p>
 * Receives the CA descriptors of the CAT (conditional access table) of a tuned stream.
 * </p>
 *
 * @see CATNotifier
 */
public interface CATListener {

    /**
     * @param descriptor a CA descriptor of the CAT
     * @param networkInterface the network interface the CAT came from
     */
    public void catUpdate(CADescriptor descriptor, NetworkInterface networkInterface);
}
