/*
 * Stand-in for the box's CAS OSD manager (org.ixnelix.dcas.services.ICASOSDManagerService),
 * published under that name: after checking the interface token, transaction 1 registers the OSD
 * id a CA system uses and transaction 2 updates a registered one.
 */
package sim;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OsdServer extends Binder {
    public static final String DESCRIPTOR = "org.ixnelix.dcas.services.ICASOSDManagerService";
    /** CA system id -> its OSD id. */
    public final Map<Integer, Integer> osdIds = new ConcurrentHashMap<>();

    public OsdServer() {
        attachInterface(null, DESCRIPTOR);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 2) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int casId = data.readInt(), osdId = data.readInt();
        if (code == 1) {
            osdIds.put(casId, osdId);
        } else {
            osdIds.replace(casId, osdId);
        }
        return true;
    }
}
