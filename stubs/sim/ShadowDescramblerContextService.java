/*
 * Stand-in for DescramblerContextService's natives (libngbj_jni): the same box descrambler as
 * ShadowDescramblerContextImpl.
 */
package sim;

import org.ixnelix.dcas.services.DescramblerContextService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Forwards each native to ShadowDescramblerContextImpl, so both share one open flag and
 * control-word map.
 */
@Implements(value = DescramblerContextService.class, isInAndroidSdk = false)
public class ShadowDescramblerContextService {
    @Implementation
    protected static int nInitDescrambler() {
        return ShadowDescramblerContextImpl.nInitDescrambler();
    }

    @Implementation
    protected static void nDeInitDescrambler() {
        ShadowDescramblerContextImpl.nDeInitDescrambler();
    }

    @Implementation
    protected static void nLoadCW(int akechId, int dataKeyRefLength, byte[] thirdLevelKey, int thirdLength,
            byte[] secondLevelKey, int secondLength, byte[] cword, int wordLength, int even) {
        ShadowDescramblerContextImpl.nLoadCW(akechId, dataKeyRefLength, thirdLevelKey, thirdLength,
                secondLevelKey, secondLength, cword, wordLength, even);
    }
}
