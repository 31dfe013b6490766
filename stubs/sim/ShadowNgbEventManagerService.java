/*
 * Stand-in for libngbj_jni's part of NgbEventManagerService: the tuners and their status come from
 * the box; native_addListener registers the service as the box's listener, and the box raises its
 * DCAS, DRM and EBS notifications through the service's notify(eventId, msg, length) from its own
 * thread.
 */
package sim;

import com.android.server.NgbEventManagerService;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = NgbEventManagerService.class, isInAndroidSdk = false)
public class ShadowNgbEventManagerService extends ShadowEventManagerStub {
    /** Notification ids, in the order of the service's EventManagerEventId. */
    public static final int DCAS = 0;
    public static final int DRM = 1;
    public static final int EBS = 2;

    /** The registered service; kept for the run, as the service itself is. */
    private static volatile NgbEventManagerService listener;
    private static final ExecutorService notifier = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "box-notifier");
        thread.setDaemon(true);
        return thread;
    });

    @RealObject
    private NgbEventManagerService realObject;

    @Implementation
    protected int getTunerStatus(int tunerId) {
        Box.Tuner tuner = Box.tuner(tunerId);
        return tuner == null ? -1 : tuner.status;
    }

    @Implementation
    protected int[] getAllTunerId() {
        return Box.tuners().stream().mapToInt(tuner -> tuner.id).toArray();
    }

    @Implementation
    protected void native_addListener() {
        listener = realObject;
    }

    @Implementation
    protected void native_notify(int eventId, byte[] msg, int msgLength) {
        raise(eventId, msg == null ? new byte[0] : Arrays.copyOf(msg, msgLength));
    }

    /**
     * The box raises a notification (DCAS, DRM or EBS) with this message; it reaches the
     * registered service from the box's thread. False when no service has registered.
     */
    public static boolean raise(int eventId, byte[] msg) {
        NgbEventManagerService service = listener;
        if (service == null) {
            return false;
        }
        notifier.execute(() -> service.notify(eventId, msg, msg.length));
        return true;
    }
}
