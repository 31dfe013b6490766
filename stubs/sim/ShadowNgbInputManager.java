/*
 * Stand-in for libngbj_jni's part of NgbInputManager: the box's input. The monitor loop hands
 * every key and mouse event the box receives to addInputEvent, in order; an injected event joins
 * the box's input like a key from the remote control.
 */
package sim;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.ixnelix.interact.KeyEvent;
import org.ixnelix.interact.MouseEvent;
import org.ixnelix.interact.NgbInputEvent;
import org.ixnelix.interact.NgbInputManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = NgbInputManager.class, isInAndroidSdk = false)
public class ShadowNgbInputManager {
    private static final BlockingQueue<NgbInputEvent> input = new LinkedBlockingQueue<>();

    @RealObject
    private NgbInputManager realObject;

    @Implementation
    protected void nStartInputMonitor() {
        while (true) {
            NgbInputEvent event;
            try {
                event = input.take();
            } catch (InterruptedException e) {
                return;
            }
            ReflectionHelpers.callInstanceMethod(realObject, "addInputEvent",
                    ClassParameter.from(NgbInputEvent.class, event));
        }
    }

    @Implementation
    protected static boolean nInjectKeyEvent(int action, int code, int source) {
        return key(action, code, source);
    }

    @Implementation
    protected static boolean nInjectMouseEvent(int action, int code, int button, int x, int y) {
        return mouse(action, code, button, x, y);
    }

    /** A key reaches the box's input: typed (400), pressed (401) or released (402); false for other actions. */
    public static boolean key(int action, int code, int source) {
        return action >= 400 && action <= 402
                && input.add(new KeyEvent(action, code, source, System.currentTimeMillis()));
    }

    /** A mouse event reaches the box's input: actions 500 (clicked) to 507 (wheel); false for others. */
    public static boolean mouse(int action, int code, int button, int x, int y) {
        return action >= 500 && action <= 507
                && input.add(new MouseEvent(action, code, button, x, y, System.currentTimeMillis()));
    }
}
