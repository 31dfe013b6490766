/*
 * Client proxy for the smart-home service over Binder. The constructor looks up the service binder
 * by name, and asBinder tries again if that first lookup found nothing. Every public call goes
 * through send, which writes the interface token and the arguments into a pooled Parcel, makes a
 * blocking transact and checks the reply's exception header. intCall and urlCall wrap send, read
 * the typed result and always recycle both parcels. The SL_ methods go through status, which turns
 * any failure into -1, while setUid and the device and gateway calls let exceptions reach the
 * caller.
 */
package org.telledex.iotappsdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * App side of the box's smart-home service. Each call writes the interface token and its
 * arguments, in order, under its transaction code, then reads the exception header and its result.
 */
public class SmartHomeIotService implements ISmartHomeIotService {
    /**
     * Log tag for the per-transaction line that send writes.
     */
    private static final String TAG = "IOT";
    /**
     * The name the smart-home service is registered under with ServiceManager.
     */
    private static final String SERVICEDESCRIPTOR = "tvos.iot";

    /**
     * Binder of the remote service; it stays null until a ServiceManager lookup succeeds, and send
     * uses it without a further check.
     */
    private IBinder mRemote;

    /**
     * What a device-management call answers: a status code and the body text (JSON).
     */
    public static class UrlResult {
        public final int code;
        public final String body;

        public UrlResult(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    public SmartHomeIotService() {
        initRemoteService();
    }

    private void initRemoteService() {
        // The guard keeps a binder that was already found, so the lookup runs only while no binder
        // is held.
        if (mRemote == null) {
            // Null while the service is not registered; asBinder retries the lookup.
            mRemote = ServiceManager.getService(SERVICEDESCRIPTOR);
        }
    }

    /** Writes the token and the arguments (Integer as int, else String), transacts, reads the header. */
    private void send(int code, Parcel _data, Parcel _reply, Object... args) throws RemoteException {
        Log.i(TAG, "java SmartHomeIotService transact " + code);
        _data.writeInterfaceToken(DESCRIPTOR);
        // Arguments are written in the order passed, so each caller's order must match the order
        // the service reads them; deviceShadowQuery, for example, writes type and page as ints,
        // then filter and module as strings.
        for (Object arg : args) {
            if (arg instanceof Integer) {
                _data.writeInt((Integer) arg);
            } else {
                // Anything that is not an Integer is cast to String, so a null argument is written
                // as a null string and any other type throws ClassCastException.
                _data.writeString((String) arg);
            }
        }
        // Flags 0 make this a blocking two-way call; it returns only after the service has filled
        // _reply.
        mRemote.transact(code, _data, _reply, 0);
        // Rethrows an exception the service recorded in the reply header, before any result is
        // read.
        _reply.readException();
    }

    private int intCall(int code, Object... args) throws Exception {
        // Both parcels come from the platform pool and are recycled in finally even when send
        // throws, so they must not be used after this method returns.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            send(code, _data, _reply, args);
            // The result int follows the exception header in the reply.
            return _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /** The SL_ calls answer -1 when the call itself fails. */
    private int status(int code, Object... args) {
        // Any exception, including a NullPointerException when no binder was found, is printed and
        // turned into -1, so SL_ callers see -1 instead of an exception.
        try {
            return intCall(code, args);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Works like intCall, but the reply carries a status and a body instead of a single int.
     */
    private UrlResult urlCall(int code, Object... args) throws Exception {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            send(code, _data, _reply, args);
            // The reply holds the int status first and the body string after it, and they must be
            // read in that order; the body is null if the service wrote a null string.
            int status = _reply.readInt();
            return new UrlResult(status, _reply.readString());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int SL_setWifi(String ssid, String pwd, int type, int key) throws RemoteException {
        return status(SKYLINK_SETWIFI, ssid, pwd, type, key);
    }

    @Override
    public int SL_setPin(String pin) throws RemoteException {
        return status(SKYLINK_SETPIN, pin);
    }

    @Override
    public int SL_stopConfig() throws RemoteException {
        return status(SKYLINK_STOPCONFIG);
    }

    @Override
    public int SL_broadcast(int SL_MAX_TIMEOUT, int SL_wait) throws RemoteException {
        return status(SKYLINK_BROADCAST, SL_MAX_TIMEOUT, SL_wait);
    }

    @Override
    public int SL_multicast(int SL_MAX_TIMEOUT, int SL_wait) throws RemoteException {
        return status(SKYLINK_MULTICAST, SL_MAX_TIMEOUT, SL_wait);
    }

    @Override
    public int SL_broadcastPause(int SL_MAX_TIMEOUT) throws RemoteException {
        return status(SKYLINK_BROADCAST_PAUSE, SL_MAX_TIMEOUT);
    }

    @Override
    public int SL_multicastPause(int SL_MAX_TIMEOUT) throws RemoteException {
        return status(SKYLINK_MULTICAST_PAUSE, SL_MAX_TIMEOUT);
    }

    @Override
    public int SL_broadcastStop() throws RemoteException {
        return status(SKYLINK_BROADCAST_STOP);
    }

    @Override
    public int SL_multicastStop() throws RemoteException {
        return status(SKYLINK_MULTICAST_STOP);
    }

    @Override
    public boolean setUid(String uid, String devkey) throws Exception {
        // Any nonzero reply counts as success, so 1 gives true and 0 gives false; unlike the SL_
        // calls, failures reach the caller as exceptions.
        return intCall(DEVMAN_SET_UID, uid, devkey) != 0;
    }

    @Override
    public UrlResult deviceList(int page, int pageSize) throws Exception {
        // page and pageSize travel as ints; the reply's status and JSON body come back unparsed in
        // a UrlResult.
        return urlCall(DEVMAN_DEVICE_LIST, page, pageSize);
    }

    @Override
    public UrlResult deviceBindStatus(String mac) throws Exception {
        return urlCall(DEVMAN_DEVICE_BINDSTATUS, mac);
    }

    @Override
    public UrlResult deviceBind(String postData) throws Exception {
        return urlCall(DEVMAN_DEVICE_BIND, postData);
    }

    @Override
    public UrlResult deviceShadowModify(String mac, String module) throws Exception {
        return urlCall(DEVMAN_DEVICE_SHADOW_MODIFY, mac, module);
    }

    @Override
    public UrlResult deviceShadowQuery(int type, int page, String filter, String module) throws Exception {
        return urlCall(DEVMAN_DEVICE_SHADOW_QUERY, type, page, filter, module);
    }

    @Override
    public UrlResult deviceUnbind(String mac, String id) throws Exception {
        return urlCall(DEVMAN_DEVICE_UNBIND, mac, id);
    }

    @Override
    public UrlResult deviceInfoUpdate(String mac) throws Exception {
        return urlCall(DEVMAN_DEVICE_INFO_UPDATE, mac);
    }

    @Override
    public UrlResult deviceShadowModifyPropsInturn(String mac, String filter) throws Exception {
        return urlCall(DEVMAN_DEVICE_SHADOW_MODIFY_PROPS_INTURN, mac, filter);
    }

    @Override
    public UrlResult gatewayDeviceListFull(int page, int pageSize, String gatewayMac) throws Exception {
        return urlCall(DEVMAN_GATEWAYDEVICE_LIST_FULL, page, pageSize, gatewayMac);
    }

    @Override
    public UrlResult gatewayDeviceOption(int page, String postData) throws Exception {
        return urlCall(DEVMAN_GATEWAYDEVICE_OPTION, page, postData);
    }

    @Override
    public UrlResult gatewayDeviceMultiportsGetnameByProp(String port, String prop, String value)
            throws Exception {
        return urlCall(DEVMAN_GATEWAYDEVICE_MULTIPORTS_GETNAME_BY_PROP, port, prop, value);
    }

    @Override
    public UrlResult gatewayDeviceMultiportsGetnameFull(String port, String prop) throws Exception {
        return urlCall(DEVMAN_GATEWAYDEVICE_MULTIPORTS_GETNAME_FULL, port, prop);
    }

    @Override
    public UrlResult gatewayDeviceMultiportsChangeNameByProp(String postData) throws Exception {
        return urlCall(DEVMAN_GATEWAYDEVICE_MULTIPORTS_CHANGE_NAME_BY_PROP, postData);
    }

    @Override
    public UrlResult gatewayDeviceUpdateNetwork(String postData) throws Exception {
        return urlCall(DEVMAN_GATEWAYDEVICE_UPDATE_NETWORK, postData);
    }

    @Override
    public UrlResult gatewayDeviceList(int page, int pageSize, String filter) throws Exception {
        // The two ints are followed by a filter string; gatewayDeviceListFull sends the gateway
        // MAC in that place under its own code.
        return urlCall(DEVMAN_GATEWAYDEVICE_LIS, page, pageSize, filter);
    }

    @Override
    public IBinder asBinder() {
        // Retries the lookup if the service was not registered when the constructor ran.
        if (mRemote == null) {
            initRemoteService();
        }
        return mRemote;
    }
}
