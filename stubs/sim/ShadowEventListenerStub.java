/*
 * Stand-in for the Binder boundary between the apps and the system server: an app's NGB event
 * listener lives in another process than the service that calls it, so asInterface always hands
 * out the proxy and every callback goes through transact with its arguments parcelled.
 */
package sim;

import android.app.INgbEventListener;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;

@Implements(value = INgbEventListener.Stub.class, isInAndroidSdk = false)
public class ShadowEventListenerStub extends ShadowBinder {
    @Implementation
    protected static INgbEventListener asInterface(IBinder obj) {
        return ShadowEventManagerStub.remote(INgbEventListener.Stub.class, obj);
    }
}
