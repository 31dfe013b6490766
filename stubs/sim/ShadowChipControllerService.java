/*
 * Stand-in for the box's security chip behind ChipControllerService's natives (libngbj_jni): its
 * public id, and authenticate answering a challenge with an HMAC-SHA256 of it under the given key.
 */
package sim;

import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.ixnelix.dcas.services.ChipControllerService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ChipControllerService.class, isInAndroidSdk = false)
public class ShadowChipControllerService {
    /** The chip's 8-byte public id. */
    public static final byte[] PUBLIC_ID = {0x4A, 0x40, 0x00, 0x01, 0x23, 0x45, 0x67, (byte) 0x89};

    @Implementation
    protected static byte[] nGetPublicId() {
        return PUBLIC_ID.clone();
    }

    @Implementation
    protected static byte[] nAuthenticate(int vendorId, byte[] challengeData, int length1, byte[] keyvalue,
            int length2, int schemeId, int processingMode) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Arrays.copyOf(keyvalue, length2), "HmacSHA256"));
        return mac.doFinal(Arrays.copyOf(challengeData, length1));
    }
}
