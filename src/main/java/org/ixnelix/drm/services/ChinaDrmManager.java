/*
 * Java side of a native DRM bridge in the ngbj_jni library: app registration, TEE commands and
 * player messages go straight to native methods, while native code calls back into
 * messageCallback, liscenseReqCallback and decryptReqCallback. Each listener setter registers its
 * callback with native code, handing over a WeakReference to this manager that the callbacks
 * unwrap again. Message callbacks are posted to a private HandlerThread and reach the listener
 * there, while license and decrypt callbacks reach their listeners directly on the calling thread.
 * release(), also run from finalize(), stops the thread and clears the handler and all three
 * listeners.
 */
package org.ixnelix.drm.services;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ChinaDrmManager {
    private final static String TAG = "Novel-ChinaDrmManager";
    static {
        // Runs once when the class is initialized, so the library is loaded before any native
        // method of an instance can be called.
        System.loadLibrary("ngbj_jni");
    }

    // Message 回调
    public interface OnMessageListener {
        /**
         * 消息回调
         *
         * @param type 消息类型
         * @param message 消息数据
         */
        void onMessage(int type, byte[] message);
    }

    // Licence请求回调
    public interface OnLicenseListener {
        /**
         * 认证过程中，需和中心交互的数据
         *
         * @param licenseReq 向中心发起的请求信息
         */
        void onLicense(byte[] licenseReq);
    }

    // Decrypt请求回调
    public interface OnDecryptListener {
        /**
         * 解密过程中，提示解密数据
         *
         * @param decryptReq 解密的数据包
         */
        void onDecrypt(byte[] decryptReq);
    }

    /**
     * Created together with mMessageThread in the constructor and cleared together in release(); a
     * null handler is how messageCallback knows to drop events.
     */
    private MessageHandler mMessageHandler;
    HandlerThread mMessageThread;

    /**
     * Read by the callbacks at the moment they fire, so assigning these fields directly changes
     * delivery without touching native registration; release() sets all three to null.
     */
    public OnMessageListener mOnMessageListener;
    public OnLicenseListener mOnLicenseListener;
    public OnDecryptListener mOnDecryptListener;

    public ChinaDrmManager() {

        createEventThreads();
    }

    /**
     * The null guard means one HandlerThread per manager; the constructor is the only caller, so
     * it always creates one.
     */
    private void createEventThreads() {

        if (mMessageHandler == null) {
            mMessageThread = new HandlerThread("ChinaDrmManager.MessageHandler");
            mMessageThread.start();
            mMessageHandler = new MessageHandler(mMessageThread.getLooper());
        }

    }

    /**
     * 设置消息 Listener
     *
     * @param messageListener
     */
    public synchronized void setOnMessageListener(OnMessageListener messageListener) {
        // A non-null listener registers the native callback again on every call, while null only
        // clears the field and leaves native registration in place, so later message events find
        // no listener and are skipped.
        mOnMessageListener = messageListener;
        if (null != messageListener) {
            createMessageListeners();
        }
    }

    /**
     * 设置Licence 请求Listener
     *
     * @param licenseListener
     */
    public synchronized void setOnLicenseListener(OnLicenseListener licenseListener) {
        mOnLicenseListener = licenseListener;
        if (null != licenseListener) {
            createLicenseListeners();
        }
    }

    /**
     * 设置Decrypt 请求Listener
     *
     * @param decryptListener
     */
    public synchronized void setOnDecryptListener(OnDecryptListener decryptListener) {
        mOnDecryptListener = decryptListener;
        if (null != decryptListener) {
            createDecryptListeners();
        }
    }

    /**
     * The WeakReference lets the manager be collected, and so finalized, even while native code
     * keeps the reference; each call makes a fresh one.
     */
    private void createMessageListeners() {
        WeakReference<ChinaDrmManager> weak_ChinaDrmManager =
                new WeakReference<ChinaDrmManager>(this);

        ChinaDrm_SetMessage_Callback(weak_ChinaDrmManager);
    }

    private void createLicenseListeners() {
        WeakReference<ChinaDrmManager> weak_ChinaDrmManager =
                new WeakReference<ChinaDrmManager>(this);

        ChinaDrm_SetLicenseReq_Callback(weak_ChinaDrmManager);
    }

    private void createDecryptListeners() {
        WeakReference<ChinaDrmManager> weak_ChinaDrmManager =
                new WeakReference<ChinaDrmManager>(this);

        ChinaDrm_SetDecryptReq_Callback(weak_ChinaDrmManager);
    }

    // Native C Message Index Callback Function
    public void messageCallback(Object thisReference, int type, byte[] message) {

        Log.i(TAG, "messageCallback is called");
        // The cast needs a WeakReference, so any other argument throws ClassCastException; a
        // cleared reference gives null and the event is ignored.
        ChinaDrmManager instance = (ChinaDrmManager) ((WeakReference)thisReference).get();
        // After release() the handler is null and the event is dropped.
        // The field is read once, so a release() meanwhile can't null it between check and use.
        MessageHandler handler = null != instance ? instance.mMessageHandler : null;
        if (null != handler) {
            // The type rides in arg1 and the byte array in obj, which handleMessage unpacks on the
            // handler thread, so the native caller returns without waiting for the listener.
            Message m = handler.obtainMessage(MessageHandler.INFO_EVENT_TYPE,
                    type, 0, message);
            handler.sendMessage(m);
        }
    }

    // Native C License Callback Function
    public void liscenseReqCallback(Object thisReference, byte[] data) {
        // Unlike messages, the license listener runs synchronously on the native caller's thread,
        // so a slow listener holds up that thread.
        Log.i(TAG, "liscenseReqCallback is called");
        ChinaDrmManager instance = (ChinaDrmManager) ((WeakReference)thisReference).get();
        if (null != instance && null != instance.mOnLicenseListener) {
            instance.mOnLicenseListener.onLicense(data);
        }
    }

    // Native C Decrypt Callback Function
    public void decryptReqCallback(Object thisReference, byte[] data) {
        Log.i(TAG, "decryptReqCallback is called");
        ChinaDrmManager instance = (ChinaDrmManager) ((WeakReference)thisReference).get();
        // A cleared reference and a missing listener both take the logging branch; the data is
        // then dropped.
        if (null != instance && null != instance.mOnDecryptListener) {
            instance.mOnDecryptListener.onDecrypt(data);
        }
        else {
            Log.i(TAG, "instance.mOnDecryptListener == null");
        }
    }

    //Native C interface Function
    public native int ChinaDrm_RegisterApp(final String attachApp, final byte[] uuid,
                                           final int  register_commandId, final byte[] register_pridata, final int enflag,
                                           final int licensereq_commandId, final int decrypt_commandId);
    public native int ChinaDrm_UnRegisterApp();
    public native int ChinaDrm_SetLicenseReq_Callback(final Object thisReference);
    public native int ChinaDrm_SetDecryptReq_Callback(final Object thisReference);
    public native int ChinaDrm_SetMessage_Callback(final Object thisReference);
    public native ChinaDrmTeeRetVal ChinaDrm_SendCommandToTEE(int commandId, byte[] input);
    public native int ChinaDrm_SendMessageToPlayer(int type, byte[] message);

    public int registerApp(String attachApp, byte[] uuid,
                           int  register_commandId, byte[] register_pridata, int enflag,
                           int licensereq_commandId, int decrypt_commandId)
    {
        // Pure pass-through; the native int result is returned unchanged.
        return ChinaDrm_RegisterApp(attachApp, uuid, register_commandId, register_pridata, enflag,
                                licensereq_commandId, decrypt_commandId);
    }

    public int unRegisterApp() {

        return ChinaDrm_UnRegisterApp();
    }

    public ChinaDrmTeeRetVal sendCommandToTEE(int commandId, byte[] input) {
        return ChinaDrm_SendCommandToTEE(commandId, input);
    }

    public int sendMessageToPlayer(int type, byte[] message) {
        return ChinaDrm_SendMessageToPlayer(type, message);
    }

    /**
     * A non-static inner class, so handleMessage reads the outer mOnMessageListener when the
     * message is handled, not when it was posted; a listener cleared in between means the event is
     * skipped.
     */
    private class MessageHandler extends Handler {
        public static final int INFO_EVENT_TYPE = 1;
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INFO_EVENT_TYPE: {
                    int type = msg.arg1;
                    byte[] message = (byte[]) msg.obj;
                    if (null != mOnMessageListener) {
                        mOnMessageListener.onMessage(type, message);
                    }
                    return;
                }
                default: {
                    Log.e(TAG, "Unknown message type " + msg.what);
                    return;
                }
            }
        }

    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // The finally block makes super.finalize() run even if release() throws.
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Volatile so a second release() from another thread, including the finalizer, sees the flag
     * and returns early.
     */
    private volatile boolean mReleased;
    public void release() {
        // Makes release idempotent: after the first call every later call, including the one from
        // finalize(), does nothing.
        if (mReleased) {
            return;
        }

        mReleased = true;

        if (mMessageHandler != null) {
            // Quitting the looper ends the thread; messages still queued are not delivered.
            mMessageThread.quit();
            mMessageThread = null;
        }
        mMessageHandler = null;

        mOnMessageListener = null;
        mOnLicenseListener = null;
        mOnDecryptListener = null;
    }
}
