/*
 * Stand-in for Android's service manager: Robolectric's own addService does nothing, so this
 * shadow keeps a name -> binder map; getService returns the stored binder, else Robolectric's answer.
 */
package sim;

import android.os.IBinder;
import android.os.ServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowServiceRegistry extends ShadowServiceManager {
    private static final Map<String, IBinder> services = new ConcurrentHashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        services.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder binder = services.get(name);
        return binder != null ? binder : ShadowServiceManager.getService(name);
    }

    @Implementation
    protected static IBinder checkService(String name) {
        IBinder binder = services.get(name);
        return binder != null ? binder : ShadowServiceManager.checkService(name);
    }

    @Resetter
    public static synchronized void reset() {
        services.clear();
        ShadowServiceManager.reset();
    }
}
