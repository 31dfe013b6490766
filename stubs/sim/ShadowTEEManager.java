/*
 * Stand-in for the box's trusted execution environment behind TEEManager's natives: the TEE
 * context opens and closes; the TEE application named by its UUID answers a command with an
 * HMAC-SHA256 of the command id (4 bytes, big-endian) and the data under that UUID, and no
 * application answers (null) while no context is open.
 */
package sim;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.ixnelix.dcas.services.TEEManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TEEManager.class, isInAndroidSdk = false)
public class ShadowTEEManager {
    /** The open TEE contexts. */
    public static final AtomicInteger contexts = new AtomicInteger();

    @Implementation
    protected static int TEEC_IniContext() {
        contexts.incrementAndGet();
        return 0;
    }

    @Implementation
    protected static void TEEC_CloseContext() {
        contexts.updateAndGet(n -> Math.max(0, n - 1));
    }

    @Implementation
    protected static byte[] send_DataToTEE(byte[] messageSrc, int cmd, byte[] data) throws Exception {
        if (contexts.get() == 0 || messageSrc == null || messageSrc.length == 0) {
            return null;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(messageSrc, "HmacSHA256"));
        mac.update(ByteBuffer.allocate(4).putInt(cmd).array());
        return mac.doFinal(data == null ? new byte[0] : data);
    }
}
