package org.telledex.net.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Wrapper around the Android wifi manager.
 */
public class WifiManager {
	private static final String TAG = "WifiManager";
	/**
	 * One shared instance per process. The platform service below is static too, so every
	 * WifiManager, even one made with new, uses it.
	 */
	private static WifiManager wifiManager             = null;
    private HashSet<WifiStateChangeEventListener>               listenerList;
    private static android.net.wifi.WifiManager    mService;
    private static int WIFI_RUNNING    = android.net.wifi.WifiManager.WIFI_STATE_ENABLED;
    /** The last WIFI_STATE_ value, handed to the listeners as the previous one. */
    private static int wifiState;
    /** The names of the WIFI_STATE_ values, each at its value. */
    private static final List<String> STATE_NAMES = Arrays.asList("AUTHENTICATING", "CONNECTED",
            "CONNECTING", "DISCONNECTED", "DISCONNECTING", "FAILED", "IDLE", "OBTAINING_IPADDR",
            "SCANNING", "SUSPENDED");
    
    /**
     * Wifi is authenticating.
     */
    public static final int WIFI_STATE_AUTHENTICATING   = 0;

    /**
     * Wifi is connected with a AP.
     */
    public static final int WIFI_STATE_CONNECTED        = 1;

    /**
     * Wifi is connecting with a AP.
     */
    public static final int WIFI_STATE_CONNECTING       = 2;

    /**
     * Wifi's Connection is broke.
     */
    public static final int WIFI_STATE_DISCONNECTED     = 3;

    /**
     * Wifi Connection's Disconnecting.
     */
    public static final int WIFI_STATE_DISCONNECTING    = 4;

    /**
     * Wifi is Connection error.
     */
    public static final int WIFI_STATE_FAILED           = 5;

    /**
     * Wifi is idle.
     */
    public static final int WIFI_STATE_IDLE             = 6;

    /**
     * Wifi is obtaining ipAddr.
     */
    public static final int WIFI_STATE_OBTAINING_IPADDR = 7;

    /**
     * Wifi is scaning.
     */
    public static final int WIFI_STATE_SCANNING         = 8;

    /**
     * Wifi is suspended.
     */
    public static final int WIFI_STATE_SUSPENDED        = 9;

	/**
	 * The context is only used on the first call. Later calls return the existing instance and
	 * ignore their argument.
	 */
	static public WifiManager getInstance(Context context) {
		if (wifiManager == null) {
            wifiManager = new WifiManager();
            mService = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiState = new WifiInfo(mService.getConnectionInfo()).getState();
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int preState = wifiState;
                    wifiState = stateOf(((NetworkInfo) intent.getParcelableExtra(
                            android.net.wifi.WifiManager.EXTRA_NETWORK_INFO)).getDetailedState());
                    if (wifiManager.listenerList != null) {
                        for (WifiStateChangeEventListener listener : wifiManager.listenerList) {
                            listener.onStateChange(preState, wifiState);
                        }
                    }
                }
            }, new IntentFilter(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
        return wifiManager;
	}

	/**
	 * The WIFI_STATE_ value named as the given detailed state, -1 for a state without one.
	 */
	static int stateOf(NetworkInfo.DetailedState state) {
		return STATE_NAMES.indexOf(state.name());
	}
	
    /**
     * The set is created lazily. Because it is a HashSet, adding the same listener twice keeps a
     * single entry.
     */
    public void addWifiStateChangeEventListener(WifiStateChangeEventListener listener){
        if (listenerList == null){
            listenerList = new HashSet<WifiStateChangeEventListener>();
        }
        listenerList.add(listener);
    }
    
    /**
     * Removing before any add, or removing an unknown listener, does nothing.
     */
    public void removeWifiStateChangeEventListener(WifiStateChangeEventListener listener){
        if (listenerList == null){
            return ;
        }
        listenerList.remove(listener);
    }

    /**
     *  Return a list of all the networks configured in the supplicant.
     * @return the configured networks
     */
	 public WifiConfiguration[] getAvailableNetworks() throws RemoteException {	
		 android.net.wifi.WifiConfiguration androidWifi = new android.net.wifi.WifiConfiguration();
		 // Used only to reach the instance converter. Its own fields are never read.
		 WifiConfiguration wifiCase = new WifiConfiguration();
		 List<android.net.wifi.WifiConfiguration> wifiList = mService.getConfiguredNetworks();
		 // The platform gives null while wifi is off: no networks then.
		 if (wifiList == null) {
			 return new WifiConfiguration[0];
		 }
		 // One entry per configured network, in the platform's order. An empty platform list gives
		 // an empty array.
		 WifiConfiguration[] wifi = new WifiConfiguration[wifiList.size()];
		for (int i = 0; i < wifiList.size(); i++) {
			androidWifi = wifiList.get(i);
			wifi[i] = wifiCase.getWifiConfig(androidWifi);
		}
		return wifi;
	}
	
	 /**
	  * Returns the platform's new network id. It returns -1 for null input, when the call throws,
	  * or when the platform rejects the network.
	  */
	 public int addNetwork(WifiConfiguration wifiConfiguration) {
		int nRet = -1;
		if (wifiConfiguration == null) {
			return -1;
		}
		// Modifies the caller's object. Forcing -1 makes the platform treat the configuration as
		// new rather than as an update.
		wifiConfiguration.networkId = -1;
		android.net.wifi.WifiConfiguration androidWifi = wifiConfiguration.getAndroidWifiConfig(wifiConfiguration);
		try {
			nRet = addOrUpdateNetwork(androidWifi);
		} catch (RemoteException e) {
			e.printStackTrace();
		} 

		return nRet;
	 }
     
     private int addOrUpdateNetwork(android.net.wifi.WifiConfiguration config) throws RemoteException {
         return mService.addNetwork(config);
     }
 
     /**
      * Allow a previously configured network to be associated with.  If
      * <code>disableOthers</code> is true, then all other configured
      * networks are disabled, and an attempt to connect to the selected
      * network is initiated.
      *
      * @param networkId the ID of the network in the list of configured networks
      * @param disableOthers if true, disable all other networks.
      */
     public void enableNetwork(int networkId, boolean disableOthers) throws RemoteException {
         mService.enableNetwork(networkId, disableOthers);
     }
     
     /**
      * Prevent a previously configured network from being associated with.
      *
      * @param networkId the ID of the network in the list of configured networks
      */
     public void disableNetwork(int networkId) throws RemoteException {
         mService.disableNetwork(networkId);

     }

     
     public void removeNetwork(int networkId) throws RemoteException {
         mService.removeNetwork(networkId);

     }

     
     public WifiInfo getConnectionInfo() throws RemoteException {
         return new WifiInfo(mService.getConnectionInfo());

     }


     /**
      * The state is compared with the platform's own codes, not this class's WIFI_STATE_ values,
      * which use the same number 3 for a different meaning. Any other platform state, including
      * enabling, reports false.
      */
     public boolean isWifiEnabled() {
    	 int state = mService.getWifiState();
    	 if (state == WIFI_RUNNING) {
    		 return true;
    	 } else {
    		 return false;
    	 }
     }
 
	 public boolean setWifiEnabled(boolean enabled) throws RemoteException {
		  return mService.setWifiEnabled(enabled);
			   
	 }
	 
     
     public void saveConfiguration() throws RemoteException {
         mService.saveConfiguration();

     }

     /**
      * Never returns null. A missing platform list gives an empty array, so callers can index
      * after a length check.
      */
     public WifiScanResult[] getScanResult() throws RemoteException {
    	 WifiScanResult[] wifiScanResult = null;
    	 ScanResult scanResult = null;
    	 List<ScanResult> resultList = mService.getScanResults();
    	 if(resultList != null) {
    		 wifiScanResult = new WifiScanResult[resultList.size()];
    		 for(int i=0;i<resultList.size();i++){
    			 scanResult = resultList.get(i);
    			 // Each platform result is wrapped in the same position, so index 0 here is the
    			 // platform's first result.
    			 wifiScanResult[i] = new WifiScanResult(scanResult);
    		 }
    		 return wifiScanResult;
    	 }else {
    		 Log.i(TAG, "getScanResult is Error");
    		 wifiScanResult = new WifiScanResult[0];
    		 return wifiScanResult;
    	 }
     }
 	 public boolean startScan() throws RemoteException {
 		 return mService.startScan();
 						 
 	 }
     


     /**
      * Disconnect from the currently active network connection.
      */
     public void disconnect() throws RemoteException {
         mService.disconnect();

     }

     
 
     
     /**
      * Reassociate with the currently active access point. This may result
      * in the finding a new access point but does not force a disconnection
      * first.
      */
     public void reassociate() throws RemoteException {
         mService.reassociate();

     }
 	/**
      * Reconnect to the last access point we connected to.
      */
     public void reconnect() throws RemoteException {
         mService.reconnect();

     }
     

      
      
}
