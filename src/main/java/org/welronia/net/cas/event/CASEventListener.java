package org.welronia.net.cas.event;

/**
 * <p>
 * An application's listener of CAS events: descrambling status, OSD messages and fingerprints.
 * </p>
 *
 * @see CASEventManager#addListener(Object, CASEventListener)
 */
public interface CASEventListener {

    /**
     * The descrambling status changed.
     *
     * @param success whether descrambling succeeds
     * @param caToken CA specific status token
     */
    public void receiveCASEvent(int appId, int orgId, boolean success, int caToken);

    /**
     * An OSD message to show.
     */
    public void receiveCASOSDEvent(int appId, int orgId, byte[] msg, int[] flags);

    /**
     * A fingerprint (watermark) message to show.
     */
    public void receiveCASFingerEvent(int appId, int orgId, byte[] msg);
}
