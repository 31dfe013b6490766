/*
 * Stand-in for the box's native CA server "DCAS.ModuleService": reads each transaction
 * CASModuleServerProxy sends, in its layout, and replies what the proxy reads. It keeps the CA
 * modules, the card ATR, data and CA info, the control words loaded and the CAT listeners. Where the
 * box acts (descrambling a service, a CA query, a CAT on lock), a plain method or a tuner watcher
 * calls the project's listeners from the server's own thread, as the real server does.
 */
package sim;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welronia.net.cas.controller.CWKey;
import org.welronia.net.cas.controller.Key;
import org.welronia.net.cas.controller.Msgdata;

public final class CaServer extends Binder {
    /** A registered CA module: its listener binder (a CASModulelistenService) and priority. */
    public static final class Module {
        public final IBinder listener;
        public final int priority;

        Module(IBinder listener, int priority) {
            this.listener = listener;
            this.priority = priority;
        }
    }

    /** A loadCW request: vendor (key channel), scheme, the ladder keys and the control word. */
    public static final class LoadedCW {
        public final int vendorId, schemeId;
        public final Key[] keys;
        public final CWKey cw;

        LoadedCW(int vendorId, int schemeId, Key[] keys, CWKey cw) {
            this.vendorId = vendorId;
            this.schemeId = schemeId;
            this.keys = keys;
            this.cw = cw;
        }
    }

    private static CaServer instance;

    /** CA system id -> module, in registration order. */
    public final Map<Integer, Module> modules = Collections.synchronizedMap(new LinkedHashMap<>());
    /** CA system id -> the card ATR set for it. */
    public final Map<Integer, byte[]> atrs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> data = new ConcurrentHashMap<>();
    private final Map<String, byte[]> caInfo = new ConcurrentHashMap<>();
    public final List<LoadedCW> loaded = new CopyOnWriteArrayList<>();
    /** The CA modules' answers to CA queries, in arrival order. */
    public final List<byte[]> answers = new CopyOnWriteArrayList<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ca-server");
        t.setDaemon(true);
        return t;
    });
    private final CatListeners catListeners = new CatListeners(thread);

    private CaServer() {
        attachInterface(null, "DCAS.ModuleService");
    }

    /** The box's one CA server; it watches the tuners for the CAT. */
    public static synchronized CaServer get() {
        if (instance == null) {
            instance = new CaServer();
        }
        if (!Box.tunerWatchers.contains(instance.catListeners.onTuner)) {
            Box.tunerWatchers.add(instance.catListeners.onTuner);
        }
        return instance;
    }

    private static String key(int casId, int cmdId) {
        return casId + ":" + cmdId;
    }

    /** Length, then one writeByte a byte, as the proxy reads with readByte; null gives length 0. */
    private static void writeBytes(Parcel reply, byte[] b) {
        reply.writeInt(b == null ? 0 : b.length);
        for (int i = 0; b != null && i < b.length; i++) {
            reply.writeByte(b[i]);
        }
    }

    private static void result(Parcel reply, int result) {
        reply.writeNoException();
        reply.writeInt(result);
    }

    @Override
    protected boolean onTransact(int code, Parcel in, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 10: { // registerCASModule: 0, casId, priority, listener
                in.readInt();
                int casId = in.readInt(), priority = in.readInt();
                modules.put(casId, new Module(in.readStrongBinder(), priority));
                result(reply, 0);
                return true;
            }
            case 11: // unregisterCASModule: 0, casId
                in.readInt();
                result(reply, modules.remove(in.readInt()) != null ? 0 : -1);
                return true;
            case 1001: { // updateCASystemId: 0, old id, new id, listener
                in.readInt();
                Module old = modules.remove(in.readInt());
                int casId = in.readInt();
                modules.put(casId, new Module(in.readStrongBinder(), old == null ? 0 : old.priority));
                result(reply, old != null ? 0 : -1);
                return true;
            }
            case 1000: { // SetCardAtrInfo: casId, 0, length, then the ATR as a byte array
                int casId = in.readInt();
                in.readInt();
                atrs.put(casId, in.readInt() > 0 ? in.createByteArray() : new byte[0]);
                reply.writeInt(0);
                return true;
            }
            case 1003: // LoadQueryCAResultInfo: a module's answer
                answers.add(Msgdata.CREATOR.createFromParcel(in).getMsgdataValue());
                reply.writeInt(0);
                return true;
            case 1004: { // GetCasidList
                Integer[] ids;
                synchronized (modules) {
                    ids = modules.keySet().toArray(new Integer[0]);
                }
                reply.writeInt(ids.length);
                for (int id : ids) {
                    reply.writeInt(id);
                }
                return true;
            }
            case 31: { // GetData: casId, cmdId, type
                int casId = in.readInt(), cmdId = in.readInt();
                writeBytes(reply, data.get(key(casId, cmdId)));
                return true;
            }
            case 32: { // SetData: casId, cmdId, type, Msgdata
                int casId = in.readInt(), cmdId = in.readInt();
                in.readInt();
                data.put(key(casId, cmdId), Msgdata.CREATOR.createFromParcel(in).getMsgdataValue());
                reply.writeInt(0);
                return true;
            }
            case 1005: { // loadCW: vendor, scheme, key count, (key, encrypted) each, CW, encrypted, parity
                int vendorId = in.readInt(), schemeId = in.readInt();
                Key[] keys = new Key[in.readInt()];
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = new Key(in.createByteArray(), in.readInt() == 1);
                }
                CWKey cw = new CWKey(in.createByteArray(), in.readInt() == 1, in.readInt());
                loaded.add(new LoadedCW(vendorId, schemeId, keys, cw));
                // As the real server does: the control word goes into the box's descrambler.
                reply.writeInt(ShadowDescramblerContextImpl.load(vendorId, cw.getKeyValue(), cw.getParity()) ? 0 : -1);
                return true;
            }
            case 1009: { // SetCAInfo: casId, cmdId, data
                int casId = in.readInt(), cmdId = in.readInt();
                caInfo.put(key(casId, cmdId), in.createByteArray());
                writeBytes(reply, null);
                return true;
            }
            case 1010: { // GetCAInfo: casId, cmdId, query data
                int casId = in.readInt(), cmdId = in.readInt();
                writeBytes(reply, caInfo.get(key(casId, cmdId)));
                return true;
            }
            case 1011: { // GetCAInfo: casId, query type, extern params
                int casId = in.readInt(), type = in.readInt();
                writeBytes(reply, caInfo.get(key(casId, type)));
                return true;
            }
            case 1012: { // registerTs: casId, CAT listener
                int casId = in.readInt();
                catListeners.register(in.readStrongBinder(), casId);
                result(reply, 0);
                return true;
            }
            case 1013: // unregisterTs: CAT listener
                result(reply, catListeners.unregister(in.readStrongBinder()));
                return true;
            default:
                return super.onTransact(code, in, reply, flags);
        }
    }

    /** Starts descrambling a scrambled service on a locked tuner: code 51 to the module of its CA system. */
    public Future<?> startDescrambling(int serviceId) {
        return descramble(51, serviceId);
    }

    /** Stops descrambling it: code 52. */
    public Future<?> stopDescrambling(int serviceId) {
        return descramble(52, serviceId);
    }

    private Future<?> descramble(int code, int serviceId) {
        return thread.submit(() -> {
            for (Box.Tuner t : Box.tuners()) {
                JSONObject ts = t.stream;
                if (t.status != Box.LOCK || ts == null) {
                    continue;
                }
                for (JSONObject s : Box.services(ts)) {
                    if (s.optInt("id") != serviceId || !s.has("caSystemId")) {
                        continue;
                    }
                    Module m = modules.get(s.optInt("caSystemId"));
                    if (m == null) {
                        throw new IllegalStateException("no CA module for " + s.optInt("caSystemId"));
                    }
                    Parcel p = Parcel.obtain();
                    p.writeInt(s.optInt("caSystemId"));
                    p.writeInt(s.optInt("ecmPid"));
                    p.writeInt(ts.optInt("emmPid", 0x1FFF));
                    ints(p, new int[0]); // private data
                    JSONObject net = Box.world().optJSONObject("network");
                    int[] ids = {s.optInt("lcn"), net == null ? 0 : net.optInt("id"), 0, serviceId, serviceId, t.id};
                    for (int id : ids) { // channel, network id, operator type, program, service, session
                        p.writeInt(id);
                    }
                    ints(p, new int[] {t.id, t.id, 0}); // stream path: tuner, demux, descrambler
                    JSONArray es = s.optJSONArray("streams");
                    int[] pids = new int[es == null ? 0 : es.length()], types = new int[pids.length];
                    for (int i = 0; i < pids.length; i++) {
                        pids[i] = es.optJSONObject(i).optInt("pid");
                        types[i] = es.optJSONObject(i).optInt("type");
                    }
                    ints(p, pids);
                    ints(p, types);
                    p.writeInt(0); // description length
                    p.writeInt(0); // end point
                    p.writeInt(t.id);
                    transact(m.listener, code, p);
                    return null;
                }
            }
            throw new IllegalStateException("service " + serviceId + " is not scrambled on a locked tuner");
        });
    }

    /** Eight ints, the values first, then zeros. */
    private static void ints(Parcel p, int[] values) {
        for (int i = 0; i < 8; i++) {
            p.writeInt(i < values.length ? values[i] : 0);
        }
    }

    /** Asks the module of the CA system (code 1006); the module's answer comes back through 1003 and is returned. */
    public Future<String> queryCAInfo(int casId, int queryType, String query) {
        return thread.submit(() -> {
            Module m = modules.get(casId);
            if (m == null) {
                throw new IllegalStateException("no CA module for " + casId);
            }
            byte[] b = query == null ? new byte[0] : query.getBytes();
            Parcel p = Parcel.obtain();
            p.writeInt(casId);
            p.writeInt(queryType);
            writeBytes(p, b);
            int before = answers.size();
            transact(m.listener, 1006, p);
            byte[] answer = answers.size() > before ? answers.get(before) : null;
            return answer == null ? null : new String(answer);
        });
    }

    private static void transact(IBinder to, int code, Parcel p) {
        Parcel reply = Parcel.obtain();
        try {
            if (!to.transact(code, p, reply, 0)) {
                throw new IllegalStateException("transaction " + code + " unknown to the module");
            }
            reply.readException(); // what the module threw comes back in the reply
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            reply.recycle();
            p.recycle();
        }
    }
}
