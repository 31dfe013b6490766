/*
 * Enumerates Wi-Fi authentication modes, each tied to an int code spaced 0x10 apart, and maps a
 * code back to its constant. valueOf(int) is an instance method, so it must be called on an
 * existing constant. Any unrecognised code falls back to WLAN_AUTH_INVALID.
 */
package org.telledex.iotappsdk;

public enum SKYLINK_AUTH_MODE {
    WLAN_AUTH_NONE(0x00),
    WLAN_AUTH_WEP(0x10),
    WLAN_AUTH_WPA(0x20),
    WLAN_AUTH_WPA2(0x30),
    WLAN_AUTH_WPA_PSK(0x40),
    WLAN_AUTH_WPA2_PSK(0x50),
    WLAN_AUTH_WPA_CCKM(0x60),
    WLAN_AUTH_WPA2_CCKM(0x70),
    WLAN_AUTH_WPA2_PSK_SHA256(0x80),
    WLAN_AUTH_INVALID(0x90);

    private final int value;

    private SKYLINK_AUTH_MODE(int value) {
        this.value = value;
    }

    /**
     * For example, 0x50 returns WLAN_AUTH_WPA2_PSK. Codes such as 0x55 or -1 reach the default
     * branch and return WLAN_AUTH_INVALID, the same result as 0x90.
     */
    public SKYLINK_AUTH_MODE valueOf(int value) {
        switch (value) {
            case 0x00:
                return WLAN_AUTH_NONE;
            case 0x10:
                return WLAN_AUTH_WEP;
            case 0x20:
                return WLAN_AUTH_WPA;
            case 0x30:
                return WLAN_AUTH_WPA2;
            case 0x40:
                return WLAN_AUTH_WPA_PSK;
            case 0x50:
                return WLAN_AUTH_WPA2_PSK;
            case 0x60:
                return WLAN_AUTH_WPA_CCKM;
            case 0x70:
                return WLAN_AUTH_WPA2_CCKM;
            case 0x80:
                return WLAN_AUTH_WPA2_PSK_SHA256;
            case 0x90:
                return WLAN_AUTH_INVALID;
            default:
                return WLAN_AUTH_INVALID;
        }
    }
}
