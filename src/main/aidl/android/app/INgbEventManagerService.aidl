package android.app;

import android.app.INgbEventListener;
import android.app.NgbEventInfo;
import android.view.InputEvent;

/** The NGB event manager system service, published as "ngb_eventmanager". */
interface INgbEventManagerService {
    boolean isGrabbed(in NgbEventInfo event);
    boolean addGrabEventListener(in NgbEventInfo event, INgbEventListener listener);
    boolean addUnGrabEventListener(in NgbEventInfo event, INgbEventListener listener);
    void removeEventListener(INgbEventListener listener);
    void sendEvent(int oid, int aid, in NgbEventInfo event);
    void putIntoQueue(in InputEvent event);
}
