package org.ixnelix.drm.services;

/**
 * What ChinaDrm_SendCommandToTEE returns: the native side constructs it and sets the fields.
 */
public class ChinaDrmTeeRetVal {
    /** Result code, one of ERROR's values. */
    public int ret;
    /** The TEE's output bytes for the command; null when the command failed. */
    public byte[] output;
}
