package org.welronia.net.cas.module;

/**
 * <p>
 * Listener of a CA packet stream.
 * </p>
 *
 * @see CASModuleManager#registerCASPacketListener(int, CASPacketListener)
 */
public interface CASPacketListener {
}
