package org.telledex.net.wifi;

import java.util.BitSet;

/**
 * This class representing wifi configuration.
 */
public class WifiConfiguration {
    /** The ID number that the supplicant uses to identify this
     *  network configuration entry.
     */
    public int networkId;

    /**
     * The set of key management protocols supported by this configuration.
     */
    public BitSet allowedKeyManagement;

    /**
     * The set of security protocols supported by this configuration.
     */
    public BitSet allowedProtocols;

    /**
     * The set of authentication protocols supported by this configuration.
     */
    public BitSet allowedAuthAlgorithms;

    /**
     * The set of pairwise ciphers for WPA supported by this configuration.
     */
    public BitSet allowedPairwiseCiphers;

    /**
     * The set of group ciphers supported by this configuration.
     */
    public BitSet allowedGroupCiphers;
    
    /** 
     * The Service Set Identifier (SSID) that identifies this configuration.
     */
    public String SSID;

    /** 
     * Pre-shared key for use with WPA-PSK.
     */
    public String preSharedKey;

    /**
     * WEP keys.
     */
    public String[] wepKeys;
    
    /**
     * Whether or not this network is hidden.
     */
    public boolean hiddenSSID;

    /** BSSID */
    public String BSSID;
    
    /**
     * Copies each field from the platform object. The BitSets and the wepKeys array are shared,
     * not cloned, so editing one on either object changes both. Fields not listed here are not
     * carried over. The receiver's own fields are never read, so any instance can act as the
     * converter.
     */
    protected WifiConfiguration getWifiConfig(android.net.wifi.WifiConfiguration androidWifiConfig) {
        WifiConfiguration wifi = new WifiConfiguration();
        wifi.allowedAuthAlgorithms = androidWifiConfig.allowedAuthAlgorithms;
        wifi.allowedGroupCiphers = androidWifiConfig.allowedGroupCiphers;
        wifi.allowedKeyManagement = androidWifiConfig.allowedKeyManagement;
        wifi.allowedPairwiseCiphers = androidWifiConfig.allowedPairwiseCiphers;
        wifi.allowedProtocols = androidWifiConfig.allowedProtocols;
        wifi.BSSID = androidWifiConfig.BSSID;
        wifi.hiddenSSID = androidWifiConfig.hiddenSSID;
        wifi.networkId = androidWifiConfig.networkId;
        wifi.preSharedKey = androidWifiConfig.preSharedKey;
        wifi.SSID = androidWifiConfig.SSID;
        wifi.wepKeys = androidWifiConfig.wepKeys;
        return wifi;
    }
    
    /**
     * Reverse of getWifiConfig, with the same shared BitSets and wepKeys array. Every other field
     * of the new platform object keeps its default value.
     */
    protected android.net.wifi.WifiConfiguration getAndroidWifiConfig(WifiConfiguration wifi) {
        android.net.wifi.WifiConfiguration androidWifiConfig = new android.net.wifi.WifiConfiguration();
        androidWifiConfig.allowedAuthAlgorithms = wifi.allowedAuthAlgorithms;
        androidWifiConfig.allowedGroupCiphers = wifi.allowedGroupCiphers;
        androidWifiConfig.allowedKeyManagement = wifi.allowedKeyManagement;
        androidWifiConfig.allowedPairwiseCiphers = wifi.allowedPairwiseCiphers;
        androidWifiConfig.allowedProtocols = wifi.allowedProtocols;
        androidWifiConfig.BSSID = wifi.BSSID;
        androidWifiConfig.hiddenSSID = wifi.hiddenSSID;
        androidWifiConfig.networkId = wifi.networkId;
        androidWifiConfig.preSharedKey = wifi.preSharedKey;
        androidWifiConfig.SSID = wifi.SSID;
        androidWifiConfig.wepKeys = wifi.wepKeys;
        return androidWifiConfig;
    }

}
