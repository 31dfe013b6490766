/*
 * Holds an android.net.IEthernetManager given at construction and returns it unchanged from
 * getService.
 */
package org.telledex.net;

/** @hide */
class IEthernetManager {

    android.net.IEthernetManager mService;
    
    IEthernetManager(android.net.IEthernetManager service) {
        mService = service;
    }

    android.net.IEthernetManager getService() {
        return mService;
    }
}
