/*
 * Read-only accessor interface; each implementation decides where the three values come from.
 */
package org.welronia.net.cas.module;

/**
 * <p>
 * A CA descriptor (PMT or CAT): CA system id, the PID of the ECM or EMM stream, private data.
 * </p>
 */
public interface CADescriptor {

    public int getCASystemId();

    public int getPid();

    public byte[] getPrivateData();
}
