/*
 * Stand-in for the box's DRM agent behind ChinaDrmManager's natives (libngbj_jni and the DRM
 * trusted application in the TEE). It keeps one app's registration and the callback references
 * it is given, as JNI keeps global references, answers TEE commands from the registration and the
 * licence it was handed, and calls the project's callbacks from its own thread. The box's player
 * acts through playerMeetsProtectedContent.
 */
package sim;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ixnelix.drm.services.ChinaDrmManager;
import org.ixnelix.drm.services.ChinaDrmTeeRetVal;
import org.ixnelix.drm.services.ERROR;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(ChinaDrmManager.class)
public class ShadowChinaDrmManager {
    /** A TEE session's UUID is 16 bytes. */
    private static final int UUID_LENGTH = 16;

    /** The registered app. */
    private static final class Registration {
        String app;
        byte[] uuid, privateData;
        int registerCommand, encrypt, licenseCommand, decryptCommand;
    }

    /** A callback target: the manager and the reference it handed over. */
    private static final class Callback {
        final ChinaDrmManager manager;
        final Object reference;

        Callback(ChinaDrmManager manager, Object reference) {
            this.manager = manager;
            this.reference = reference;
        }
    }

    private static final Object lock = new Object();
    private static volatile ExecutorService agent = newAgent();
    private static Registration registration;
    private static volatile Callback message, license, decrypt;
    /** The protected content the player met (id and scrambled data) and the licence handed in for it. */
    private static byte[] contentId, scrambled, licence;

    @RealObject
    private ChinaDrmManager self;

    private static ExecutorService newAgent() {
        return Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "drm-agent");
            thread.setDaemon(true);
            return thread;
        });
    }

    @Implementation
    protected int ChinaDrm_RegisterApp(String attachApp, byte[] uuid, int registerCommandId,
            byte[] privateData, int enflag, int licenseCommandId, int decryptCommandId) {
        if (uuid == null || uuid.length != UUID_LENGTH) {
            return ERROR.CHDRM_ERROR_SESSION_NOT_OPENED;
        }
        if (attachApp == null || attachApp.isEmpty()) {
            return ERROR.CHDRM_ERROR_CANNOT_HANDLE;
        }
        Registration r = new Registration();
        r.app = attachApp;
        r.uuid = uuid.clone();
        r.privateData = privateData == null ? new byte[0] : privateData.clone();
        r.registerCommand = registerCommandId;
        r.encrypt = enflag;
        r.licenseCommand = licenseCommandId;
        r.decryptCommand = decryptCommandId;
        synchronized (lock) {
            registration = r;
            licence = null;
        }
        return ERROR.CHDRM_NO_ERROR;
    }

    @Implementation
    protected int ChinaDrm_UnRegisterApp() {
        synchronized (lock) {
            if (registration == null) {
                return ERROR.CHDRM_ERROR_NO_REGISTER;
            }
            registration = null;
            contentId = scrambled = licence = null;
        }
        return ERROR.CHDRM_NO_ERROR;
    }

    @Implementation
    protected int ChinaDrm_SetMessage_Callback(Object thisReference) {
        message = new Callback(self, thisReference);
        return ERROR.CHDRM_NO_ERROR;
    }

    @Implementation
    protected int ChinaDrm_SetLicenseReq_Callback(Object thisReference) {
        license = new Callback(self, thisReference);
        return ERROR.CHDRM_NO_ERROR;
    }

    @Implementation
    protected int ChinaDrm_SetDecryptReq_Callback(Object thisReference) {
        decrypt = new Callback(self, thisReference);
        return ERROR.CHDRM_NO_ERROR;
    }

    /**
     * The TEE's answer: the register command reads the app's private data, the licence-request
     * command takes the licence for the content the player met (and the agent then asks for
     * decryption), the decrypt command descrambles its input with that licence.
     */
    @Implementation
    protected ChinaDrmTeeRetVal ChinaDrm_SendCommandToTEE(int commandId, byte[] input) {
        ChinaDrmTeeRetVal ret = new ChinaDrmTeeRetVal();
        synchronized (lock) {
            Registration r = registration;
            if (r == null) {
                ret.ret = ERROR.CHDRM_ERROR_NO_REGISTER;
            } else if (commandId == r.registerCommand) {
                ret.output = r.privateData.clone();
            } else if (commandId == r.licenseCommand && contentId != null && input != null && input.length > 0) {
                licence = input.clone();
                ret.output = contentId.clone();
                Callback d = decrypt;
                byte[] data = scrambled.clone();
                if (d != null) {
                    agent.execute(() -> d.manager.decryptReqCallback(d.reference, data));
                }
            } else if (commandId == r.decryptCommand && licence == null) {
                ret.ret = ERROR.CHDRM_ERROR_NO_LICENSE;
            } else if (commandId == r.decryptCommand && input != null) {
                ret.output = scramble(input, licence);
            } else {
                ret.ret = ERROR.CHDRM_ERROR_CANNOT_HANDLE;
            }
        }
        return ret;
    }

    /** The box's player takes the message and acknowledges it with the same type and bytes. */
    @Implementation
    protected int ChinaDrm_SendMessageToPlayer(int type, byte[] msg) {
        Callback m = message;
        if (m == null) {
            return ERROR.CHDRM_ERROR_NO_REGISTER_CALLBACK;
        }
        byte[] answer = msg == null ? new byte[0] : msg.clone();
        agent.execute(() -> m.manager.messageCallback(m.reference, type, answer));
        return ERROR.CHDRM_NO_ERROR;
    }

    /**
     * The box's player meets protected content: the agent asks the registered app for a licence,
     * the request built from the registration and the content id. Returns CHDRM_ERROR_NO_REGISTER
     * or CHDRM_ERROR_NO_REGISTER_CALLBACK when there is nobody to ask.
     */
    public static int playerMeetsProtectedContent(byte[] id, byte[] scrambledData) {
        Callback l;
        byte[] request;
        synchronized (lock) {
            Registration r = registration;
            l = license;
            if (r == null || l == null) {
                return r == null ? ERROR.CHDRM_ERROR_NO_REGISTER : ERROR.CHDRM_ERROR_NO_REGISTER_CALLBACK;
            }
            contentId = id.clone();
            scrambled = scrambledData.clone();
            licence = null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(r.app.getBytes(StandardCharsets.UTF_8));
            out.write(0);
            out.writeBytes(r.uuid);
            out.write(r.encrypt);
            out.write(r.privateData.length >> 8);
            out.write(r.privateData.length);
            out.writeBytes(r.privateData);
            out.writeBytes(id);
            request = out.toByteArray();
        }
        agent.execute(() -> l.manager.liscenseReqCallback(l.reference, request));
        return ERROR.CHDRM_NO_ERROR;
    }

    /** The content cipher: each byte XOR the licence key, repeated. */
    private static byte[] scramble(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    @Resetter
    public static void reset() {
        synchronized (lock) {
            registration = null;
            message = license = decrypt = null;
            contentId = scrambled = licence = null;
            agent.shutdownNow();
            agent = newAgent();
        }
    }
}
