/*
 * Part of the stand-ins of the box's native CA servers (DCAS.ModuleService, DCAS.TSDataService):
 * the CAT listeners one server keeps, each with the CA system id it registered for. From the
 * server's own thread each gets the CA descriptor of its CA system in the CAT of a locked stream
 * (transaction 1, as CATListenerServer reads it), when it registers and whenever a tuner changes;
 * no more once unregistered.
 */
package sim;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.json.JSONObject;

final class CatListeners {
    /** CAT listener binder -> the CA system id it registered for. */
    private final Map<IBinder, Integer> listeners = new ConcurrentHashMap<>();
    private final Executor thread;
    /** Watches the box's tuners; the server owning these listeners adds it to Box.tunerWatchers. */
    final Consumer<Box.Tuner> onTuner = t -> listeners.forEach((l, casId) -> send(l, casId, t));

    CatListeners(Executor thread) {
        this.thread = thread;
    }

    /** Keeps the listener and sends it the CAT of each locked tuner. */
    void register(IBinder listener, int casId) {
        listeners.put(listener, casId);
        for (Box.Tuner t : Box.tuners()) {
            send(listener, casId, t);
        }
    }

    /** 0 when the listener was registered, else -1. */
    int unregister(IBinder listener) {
        return listeners.remove(listener) != null ? 0 : -1;
    }

    private void send(IBinder listener, int casId, Box.Tuner tuner) {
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
