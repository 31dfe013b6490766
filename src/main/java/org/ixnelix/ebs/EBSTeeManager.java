/*
 * Thin wrapper over two static native calls in ngbj_jni: setting a UUID and reading the device
 * logical number as a String.
 */
package org.ixnelix.ebs;

import android.util.Log;

public class EBSTeeManager {
    private String TAG = "EBSTeeManager";
    static {
        System.loadLibrary("ngbj_jni");
    }
    private static native int EBS_Set_UUID(byte[] uuid, int len);
    private static native String EBS_GetDeviceLogicalNum();

    public int SetUUID(byte[] uuid, int len) {
        int ret = EBS_Set_UUID(uuid, len);
        // Any non-zero native result is logged as failure and still returned unchanged.
        if ( ret != 0 ) {
            Log.e(TAG, "JAVA SetUUID FAILED!!!!");
        }
        return ret;
    }

    public String GetDeviceLogicalNum() {
        return EBS_GetDeviceLogicalNum();
    }
}
