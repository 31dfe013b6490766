/*
 * Callback contract for a voice session: start and end notices, a text result, or an error
 * carrying one of the ERROR_ codes declared here, numbered 1 to 9.
 */
package org.ixnelix.interact;

public interface NgbVoiceListener {
    public static final int ERROR_NETWORK_TIMEOUT = 1;
    public static final int ERROR_NETWORK = 2;
    public static final int ERROR_AUDIO = 3;
    public static final int ERROR_SERVER = 4;
    public static final int ERROR_CLIENT = 5;

    public static final int ERROR_SPEECH_TIMEOUT = 6;
    public static final int ERROR_NO_MATCH = 7;
    public static final int ERROR_RECOGNIZER_BUSY = 8;
    public static final int ERROR_INSUFFICIENT_PERMISSIONS = 9;

    abstract void onVoiceStart();
    abstract void onVoiceEnd();
    abstract void onVoiceResult(String result);
    abstract void onError(int error);
}
