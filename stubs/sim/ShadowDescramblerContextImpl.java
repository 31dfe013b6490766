/*
 * Stand-in for the box's descrambler behind DescramblerContextImpl's natives (libngbj_jni): init
 * opens it, de-init closes it, load CW gives a key channel (stream) its even or odd control word.
 * The CA server stand-in loads control words here too.
 */
package sim;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ixnelix.dcas.services.impl.DescramblerContextImpl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = DescramblerContextImpl.class, isInAndroidSdk = false)
public class ShadowDescramblerContextImpl {
    /** Whether the descrambler is initialised. */
    public static volatile boolean open;
    /** The control words the descrambler holds per key channel: [0] even, [1] odd. */
    public static final Map<Integer, byte[][]> cws = new ConcurrentHashMap<>();

    @Implementation
    protected static int nInitDescrambler() {
        open = true;
        return 0;
    }

    @Implementation
    protected static void nDeInitDescrambler() {
        open = false;
    }

    @Implementation
    protected static void nLoadCW(int akechId, int dataKeyRefLength, byte[] thirdLevelKey, int thirdLength,
            byte[] secondLevelKey, int secondLength, byte[] cword, int wordLength, int even) {
        load(akechId, Arrays.copyOf(cword, wordLength), even);
    }

    /** Gives the key channel its control word; false while the descrambler is closed. */
    public static boolean load(int channel, byte[] cw, int parity) {
        if (!open) {
            return false;
        }
        cws.computeIfAbsent(channel, k -> new byte[2][])[parity & 1] = cw;
        return true;
    }

    @Resetter
    public static void reset() {
        open = false;
        cws.clear();
    }
}
