/*
 * Wraps one platform ScanResult and turns its RSSI into a coarse level through WifiManager.
 */
package org.telledex.net.wifi;

import android.net.wifi.ScanResult;

/**
 * This class wraps one platform wifi scan result.
 */
public class WifiScanResult {
	private ScanResult scanResult;

	/**
	 * Protected, so only this package or subclasses create wrappers.
	 */
	protected WifiScanResult(ScanResult scanResult) {
		this.scanResult = scanResult;
	}

	/**
	 * The level the platform computes from the scan's RSSI, on its own scale of RSSI_LEVELS.
	 */
	public int getSignalLevel() {
		return android.net.wifi.WifiManager.calculateSignalLevel(scanResult.level,
				android.net.wifi.WifiManager.RSSI_LEVELS);
	}
}
