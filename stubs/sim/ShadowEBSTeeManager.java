/*
 * Stand-in for the emergency broadcast part of the box's TEE behind EBSTeeManager's natives
 * (libngbj_jni): it keeps the UUID it is given and tells the box's logical number, the
 * "logicalNumber" of the broadcast description.
 */
package sim;

import org.ixnelix.ebs.EBSTeeManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(EBSTeeManager.class)
public class ShadowEBSTeeManager {
    private static volatile byte[] uuid;

    @Implementation
    protected static int EBS_Set_UUID(byte[] id, int len) {
        if (id == null || len != id.length) {
            return -1;
        }
        uuid = id.clone();
        return 0;
    }

    @Implementation
    protected static String EBS_GetDeviceLogicalNum() {
        return Box.world().optString("logicalNumber", null);
    }

    @Resetter
    public static void reset() {
        uuid = null;
    }
}
