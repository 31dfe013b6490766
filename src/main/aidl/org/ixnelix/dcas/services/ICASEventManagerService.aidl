package org.ixnelix.dcas.services;

import org.ixnelix.dcas.services.ICASEventListenerInfo;

/** Keeps the CAS event listeners of every application. */
interface ICASEventManagerService {
    void addListener(ICASEventListenerInfo aListener);
    void removeListener(ICASEventListenerInfo aListener);
    List<IBinder> getCASEventListenerInfos();
    int generateIndex();
}
