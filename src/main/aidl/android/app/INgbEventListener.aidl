package android.app;

import android.app.NgbEventInfo;

/** Callback of one listener registration, handed to the NGB event manager service. */
interface INgbEventListener {
    boolean isValid();
    void setListenerID(int id);
    int getListenerID();
    int getAppOID();
    int getAppAID();
    void notifyEvent(in NgbEventInfo eventType);
}
