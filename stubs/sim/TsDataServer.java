/*
 * Stand-in for the box's native server "DCAS.TSDataService" (ICATNoticeFilterServer): it keeps the
 * registered CAT listeners (sim.CatListeners), which get the CAT of a locked stream from its own
 * thread.
 */
package sim;

import static org.ixnelix.dcas.services.ICATNoticeFilterServer.*;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.Executors;

public final class TsDataServer extends Binder {
    private static TsDataServer instance;
    private final CatListeners listeners = new CatListeners(Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ts-data-server");
        t.setDaemon(true);
        return t;
    }));

    private TsDataServer() {
        attachInterface(null, DESCRIPTOR);
    }

    /** The box's one server; it watches the tuners. */
    public static synchronized TsDataServer get() {
        if (instance == null) {
            instance = new TsDataServer();
        }
        if (!Box.tunerWatchers.contains(instance.listeners.onTuner)) {
            Box.tunerWatchers.add(instance.listeners.onTuner);
        }
        return instance;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == TRANSACTION_registerCATListener) {
            int casId = data.readInt();
            listeners.register(data.readStrongBinder(), casId);
            reply.writeNoException();
            reply.writeInt(0);
            return true;
        }
        if (code == TRANSACTION_unregisterCATListener) {
            reply.writeNoException();
            reply.writeInt(listeners.unregister(data.readStrongBinder()));
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
