/*
 * Declares a Binder interface for a smart-home service: first one transaction code per remote
 * call, then the calls themselves. The codes count up from IBinder.FIRST_CALL_TRANSACTION with no
 * gaps, so each value is distinct. The SL_ calls return an int and report only RemoteException.
 * setUid and the device and gateway calls report any Exception, and all of them except setUid
 * return SmartHomeIotService.UrlResult. The methods are declared in the same order as the codes at
 * offsets 1 through 25.
 */
package org.telledex.iotappsdk;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISmartHomeIotService extends IInterface {
    /**
     * Interface fields are implicitly final, so this is fixed to the fully qualified name
     * org.telledex.iotappsdk.ISmartHomeIotService, the string used as the Binder interface token.
     */
    public static String DESCRIPTOR = ISmartHomeIotService.class.getName();

    /**
     * This code is offset 0, and every later code adds one. Inserting a constant in the middle
     * shifts all the values after it, so both ends of the Binder call must be built from the same
     * list.
     */
    public static final int IOT_SETCALLBACK = android.os.IBinder.FIRST_CALL_TRANSACTION;

    public static final int SKYLINK_SETWIFI = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;

    public static final int SKYLINK_SETPIN = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;

    public static final int SKYLINK_STOPCONFIG = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;

    public static final int SKYLINK_BROADCAST = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;

    public static final int SKYLINK_MULTICAST = android.os.IBinder.FIRST_CALL_TRANSACTION + 5;

    public static final int SKYLINK_BROADCAST_PAUSE = android.os.IBinder.FIRST_CALL_TRANSACTION + 6;

    public static final int SKYLINK_MULTICAST_PAUSE = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;

    public static final int SKYLINK_BROADCAST_STOP = android.os.IBinder.FIRST_CALL_TRANSACTION + 8;

    public static final int SKYLINK_MULTICAST_STOP = android.os.IBinder.FIRST_CALL_TRANSACTION + 9;

    /**
     * Offset 10 starts the device-management group; offsets 1 to 9 belong to the SKYLINK_ codes.
     */
    public static final int DEVMAN_SET_UID = android.os.IBinder.FIRST_CALL_TRANSACTION + 10;

    public static final int DEVMAN_DEVICE_LIST = android.os.IBinder.FIRST_CALL_TRANSACTION + 11;

    // DEVMAN_DEVICE
    public static final int DEVMAN_DEVICE_BINDSTATUS = android.os.IBinder.FIRST_CALL_TRANSACTION + 12;

    public static final int DEVMAN_DEVICE_BIND = android.os.IBinder.FIRST_CALL_TRANSACTION + 13;

    public static final int DEVMAN_DEVICE_SHADOW_MODIFY = android.os.IBinder.FIRST_CALL_TRANSACTION + 14;

    public static final int DEVMAN_DEVICE_SHADOW_QUERY = android.os.IBinder.FIRST_CALL_TRANSACTION + 15;

    public static final int DEVMAN_DEVICE_UNBIND = android.os.IBinder.FIRST_CALL_TRANSACTION + 16;

    public static final int DEVMAN_DEVICE_INFO_UPDATE = android.os.IBinder.FIRST_CALL_TRANSACTION + 17;

    public static final int DEVMAN_DEVICE_SHADOW_MODIFY_PROPS_INTURN = android.os.IBinder.FIRST_CALL_TRANSACTION
            + 18;

    // DEVMAN_GATEWAYDEVICE
    public static final int DEVMAN_GATEWAYDEVICE_LIST_FULL = android.os.IBinder.FIRST_CALL_TRANSACTION + 19;

    public static final int DEVMAN_GATEWAYDEVICE_OPTION = android.os.IBinder.FIRST_CALL_TRANSACTION + 20;

    // DEVMAN_MULTIPORTS
    public static final int DEVMAN_GATEWAYDEVICE_MULTIPORTS_GETNAME_BY_PROP = android.os.IBinder.FIRST_CALL_TRANSACTION
            + 21;

    public static final int DEVMAN_GATEWAYDEVICE_MULTIPORTS_GETNAME_FULL = android.os.IBinder.FIRST_CALL_TRANSACTION
            + 22;

    public static final int DEVMAN_GATEWAYDEVICE_MULTIPORTS_CHANGE_NAME_BY_PROP = android.os.IBinder.FIRST_CALL_TRANSACTION
            + 23;

    // DEVMAN_NETWORK
    public static final int DEVMAN_GATEWAYDEVICE_UPDATE_NETWORK = android.os.IBinder.FIRST_CALL_TRANSACTION
            + 24;

    /**
     * Offset 25 is the highest code declared here.
     */
    public static final int DEVMAN_GATEWAYDEVICE_LIS = android.os.IBinder.FIRST_CALL_TRANSACTION + 25;

    /**
     * type and key are raw ints rather than SKYLINK_ enum constants, so callers pass the numeric
     * codes themselves.
     */
    int SL_setWifi(String ssid, String pwd, int type, int key) throws RemoteException;

    int SL_setPin(String pin) throws RemoteException;

    int SL_stopConfig() throws RemoteException;

    /**
     * SL_MAX_TIMEOUT and SL_wait are plain ints, and this declaration enforces no unit or range on
     * them.
     */
    int SL_broadcast(int SL_MAX_TIMEOUT, int SL_wait) throws RemoteException;

    int SL_multicast(int SL_MAX_TIMEOUT, int SL_wait) throws RemoteException;

    int SL_broadcastPause(int SL_MAX_TIMEOUT) throws RemoteException;

    int SL_multicastPause(int SL_MAX_TIMEOUT) throws RemoteException;

    int SL_broadcastStop() throws RemoteException;

    int SL_multicastStop() throws RemoteException;

    /**
     * Unlike the SL_ calls, this returns a boolean and may throw any Exception, so callers must
     * catch more than RemoteException.
     */
    boolean setUid(String uid, String devkey) throws Exception;

    /**
     * page and pageSize are passed as given, and nothing at this level rejects zero or negative
     * values.
     */
    SmartHomeIotService.UrlResult deviceList(int page, int pageSize) throws Exception;

    SmartHomeIotService.UrlResult deviceBindStatus(String mac) throws Exception;

    SmartHomeIotService.UrlResult deviceBind(String postData) throws Exception;

    SmartHomeIotService.UrlResult deviceShadowModify(String mac, String module) throws Exception;

    SmartHomeIotService.UrlResult deviceShadowQuery(int type, int page, String filter, String module)
            throws Exception;

    SmartHomeIotService.UrlResult deviceUnbind(String mac, String id) throws Exception;

    SmartHomeIotService.UrlResult deviceInfoUpdate(String mac) throws Exception;

    SmartHomeIotService.UrlResult deviceShadowModifyPropsInturn(String mac, String filter) throws Exception;

    SmartHomeIotService.UrlResult gatewayDeviceListFull(int page, int pageSize, String gatewayMac)
            throws Exception;

    SmartHomeIotService.UrlResult gatewayDeviceOption(int page, String postData) throws Exception;

    SmartHomeIotService.UrlResult gatewayDeviceMultiportsGetnameByProp(String port, String prop, String value)
            throws Exception;

    SmartHomeIotService.UrlResult gatewayDeviceMultiportsGetnameFull(String port, String prop)
            throws Exception;

    SmartHomeIotService.UrlResult gatewayDeviceMultiportsChangeNameByProp(String postData)
            throws Exception;

    SmartHomeIotService.UrlResult gatewayDeviceUpdateNetwork(String postData) throws Exception;

    /**
     * This takes the same paging pair as deviceList plus a filter string, and the declaration
     * places no constraint on a null filter.
     */
    SmartHomeIotService.UrlResult gatewayDeviceList(int page, int pageSize, String filter)
            throws Exception;
}
