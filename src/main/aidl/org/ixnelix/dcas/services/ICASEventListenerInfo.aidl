package org.ixnelix.dcas.services;

/** An application's CAS event listener, as CASEventManagerService keeps it. */
interface ICASEventListenerInfo {
    int getIndex();
    void receiveCASEvent(int appId, int orgId, boolean success, int caToken);
    void receiveCASOSDEvent(int appId, int orgId, in byte[] msg, in int[] flags);
    void receiveCASFingerEvent(int appId, int orgId, in byte[] msg);
}
