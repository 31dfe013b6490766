/*
 * Immutable value object: the constructor sets both fields, and afterwards they are only read.
 */
package org.welronia.net.cas.module;

/**
 * <p>
 * The descrambling status a CA module reports to applications.
 * </p>
 *
 * @see CASModuleManager#sendDescramblingEvent(CASModule, CASSession, CAStatus)
 */
public class CAStatus {

    private boolean success;
    /**
     * Passed through untouched; its meaning belongs to the CA system.
     */
    private int caToken;

    /**
     * @param success whether descrambling succeeds
     * @param caToken CA specific status token
     */
    public CAStatus(boolean success, int caToken) {
        this.success = success;
        this.caToken = caToken;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCAToken() {
        return caToken;
    }
}
