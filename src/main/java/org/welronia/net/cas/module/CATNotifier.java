/*
 * Hooks for registering and unregistering CAT listeners, filtered by CA system id when a listener
 * registers.
 */
package org.welronia.net.cas.module;

/**
 * <p>
 * Notifies CA modules of the CAT.
 * </p>
 *
 * @see CASModuleManager#getCATNotifier()
 */
public interface CATNotifier {

    /**
     * @param casId the CA system whose CAT entries the listener wants
     * @param catListener the listener
     */
    public void registerCATListener(int casId, CATListener catListener);

    /**
     * Takes only the listener, not the casId it was registered with.
     */
    public void unregisterCATListener(CATListener catListener);
}
