/*
 * Stand-in for the box's native server "DCAS.TSDataService" (ICATNoticeFilterServer): it keeps the
 * registered CAT listeners with their CA system ids and, from its own thread, sends each the CA
 * descriptor of its CA system in the CAT of a locked stream (transaction 1, as CATListenerServer
 * reads it), when the listener registers and whenever a tuner changes; no more once unregistered.
 */
package sim;

import static org.ixnelix.dcas.services.ICATNoticeFilterServer.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONObject;

public final class TsDataServer extends Binder {
    private static TsDataServer instance;
    /** CAT listener binder -> the CA system id it registered for. */
    public final Map<IBinder, Integer> listeners = new ConcurrentHashMap<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ts-data-server");
        t.setDaemon(true);
        return t;
    });
    private final Consumer<Box.Tuner> onTuner = t -> listeners.forEach((l, casId) -> sendCat(l, casId, t));

    private TsDataServer() {
        attachInterface(null, DESCRIPTOR);
    }

    /** The box's one server; it watches the tuners. */
    public static synchronized TsDataServer get() {
        if (instance == null) {
            instance = new TsDataServer();
        }
        if (!Box.tunerWatchers.contains(instance.onTuner)) {
            Box.tunerWatchers.add(instance.onTuner);
        }
        return instance;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == TRANSACTION_registerCATListener) {
            int casId = data.readInt();
            IBinder listener = data.readStrongBinder();
            listeners.put(listener, casId);
            reply.writeNoException();
            reply.writeInt(0);
            for (Box.Tuner t : Box.tuners()) {
                sendCat(listener, casId, t);
            }
            return true;
        }
        if (code == TRANSACTION_unregisterCATListener) {
            reply.writeNoException();
            reply.writeInt(listeners.remove(data.readStrongBinder()) != null ? 0 : -1);
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    private void sendCat(IBinder listener, int casId, Box.Tuner tuner) {
        JSONObject ts = tuner.stream;
        if (tuner.status != Box.LOCK || ts == null
                || Box.services(ts).stream().noneMatch(s -> s.optInt("caSystemId", -1) == casId)) {
            return;
        }
        thread.execute(() -> {
            if (!listeners.containsKey(listener)) {
                return;
            }
            Parcel p = Parcel.obtain(), reply = Parcel.obtain();
            try {
                p.writeInt(casId);
                p.writeInt(ts.optInt("emmPid", 0x1FFF));
                p.writeInt(tuner.id);
                p.writeInt(0); // no private data
                listener.transact(1, p, reply, 0);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            } finally {
                reply.recycle();
                p.recycle();
            }
        });
    }
}
