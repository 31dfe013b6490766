/*
 * Enumerates Wi-Fi encryption types with int codes 0 to 6 and maps a code back to its constant
 * through the instance method valueOf(int). That method returns WLAN_CRYPT_INVALID for any unknown
 * code.
 */
package org.telledex.iotappsdk;

public enum SKYLINK_ENCRYPT_TYPE {
    WLAN_CRYPT_NONE(0x00),
    WLAN_CRYPT_TKIP_CRYPT(0x01),
    WLAN_CRYPT_AES_CRYPT(0x02),
    /**
     * 0x003 is a hex literal with a leading zero and equals 3, so case 0x03 below matches it; the
     * same holds for 0x004 to 0x006.
     */
    WLAN_CRYPT_WAPI_CRYPT(0x003),
    WLAN_CRYPT_BIP_CRYPT(0x004),
    WLAN_CRYPT_KTK_CRYPT(0x005),
    WLAN_CRYPT_INVALID(0x006);

    private final int value;

    private SKYLINK_ENCRYPT_TYPE(int value) {
        this.value = value;
    }

    public SKYLINK_ENCRYPT_TYPE valueOf(int value) {
        switch (value) {
            case 0x00:
                return WLAN_CRYPT_NONE;
            case 0x01:
                return WLAN_CRYPT_TKIP_CRYPT;
            case 0x02:
                return WLAN_CRYPT_AES_CRYPT;
            case 0x03:
                return WLAN_CRYPT_WAPI_CRYPT;
            case 0x04:
                return WLAN_CRYPT_BIP_CRYPT;
            case 0x05:
                return WLAN_CRYPT_KTK_CRYPT;
            case 0x06:
                return WLAN_CRYPT_INVALID;
            default:
                return WLAN_CRYPT_INVALID;
        }
    }
}
