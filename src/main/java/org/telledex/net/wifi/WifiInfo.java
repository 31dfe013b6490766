/*
 * Wraps a platform WifiInfo and mostly forwards each getter to it. getState maps the supplicant
 * state to a WifiManager WIFI_STATE_ value through stateOf. getSignalLevel instead takes its
 * number from a fresh scan-result query.
 */
package org.telledex.net.wifi;

import android.os.RemoteException;
import android.util.Log;

/**
 * This class representing wifi information.
 */
public class WifiInfo {
	private static final String TAG = "WifiInfo";
	private android.net.wifi.WifiInfo wifiInfo;
	
	protected WifiInfo(android.net.wifi.WifiInfo wifiInfo) {
		this.wifiInfo = wifiInfo;
	}
    public String getApMacAddr() {
        return wifiInfo.getMacAddress();
        
    }
    public String getBSSID() {
        return wifiInfo.getBSSID();
        
    }
    public int getLinkSpeed() {
        return wifiInfo.getLinkSpeed();
        
    }
    public int getNetworkId() {
        return wifiInfo.getNetworkId();
    
    }
    public int getSignalLevel() {
    	int signalLevel = 0;
        // Uses the first entry of the scan list, whichever network it belongs to, and returns 0
        // when the list is empty or the query throws.
        WifiManager wifiManager = new WifiManager();
        WifiScanResult[] result = null;
		try {
			result = wifiManager.getScanResult();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        if (result != null && result.length > 0) {
        	signalLevel = result[0].getSignalLevel();
        } else {
        	Log.i(TAG, "getSignalLevel is Error");
        	return 0;
        }
        return signalLevel;
    }
    public String getSSID() {
        return wifiInfo.getSSID();
        
    }
    public int getState() {
        // stateOf gives -1 when the detailed state's name is not one of WifiManager's state names.
        return WifiManager.stateOf(android.net.wifi.WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState()));
        
    }
    public boolean isHiddenSSID() {
        return wifiInfo.getHiddenSSID();
        
    }

}
