/*
 * Stand-in for the Binder boundary between the system server and the apps: on the box the NGB
 * event manager service lives in another process than its callers, so asInterface always hands
 * out the proxy and every call goes through transact with its arguments parcelled.
 */
package sim;

import android.app.INgbEventManagerService;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = INgbEventManagerService.Stub.class, isInAndroidSdk = false)
public class ShadowEventManagerStub extends ShadowBinder {
    @Implementation
    protected static INgbEventManagerService asInterface(IBinder obj) {
        // Unlike the AIDL-generated asInterface, which hands back a same-process implementation
        // that queryLocalInterface finds, this shadow always wraps the binder in the Proxy.
        return remote(INgbEventManagerService.Stub.class, obj);
    }

    /** The generated proxy of this stub class around the binder, or null for none. */
    static <T> T remote(Class<?> stub, IBinder obj) {
        if (obj == null) {
            return null;
        }
        try {
            Class<?> proxy = Class.forName(stub.getName() + "$Proxy", true, stub.getClassLoader());
            return ReflectionHelpers.callConstructor((Class<T>) proxy, ClassParameter.from(IBinder.class, obj));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
