/*
 * Stand-in for the box's smart-home service, published as `tvos.iot`. The real server commands
 * other machines (it sends wifi settings to new devices and talks to the device cloud), so this is
 * a plain stand-in: it reads each transaction as org.telledex.iotappsdk.SmartHomeIotService writes
 * it, keeps what it is told and answers from that.
 * SL_ calls answer 0, or -1 when refused. Device-management calls answer a status and a JSON body:
 * 200, 400 (bad JSON or page), 401 (before setUid), 404 (unknown device), 409 (already bound).
 * Pages count from 1; calls that name no page size use PAGE_SIZE.
 */
package sim;

import static org.telledex.iotappsdk.ISmartHomeIotService.*;

import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telledex.iotappsdk.ISmartHomeIotService;
import org.telledex.iotappsdk.SKYLINK_AUTH_MODE;
import org.telledex.iotappsdk.SKYLINK_ENCRYPT_TYPE;

public class IotServer extends Binder {
    public static final int PAGE_SIZE = 10;
    private static final int STOPPED = 0, RUNNING = 1, PAUSED = 2;

    private String ssid, pwd, pin, uid, devkey;
    private int auth, crypt;
    private int broadcast = STOPPED, multicast = STOPPED;
    private int nextId = 1;
    /** Bound devices by mac; each record holds what deviceBind was given, its "id" and "shadow". */
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    /** Sub-devices by mac, per gateway mac; each may hold "ports" (port -> name). */
    private final Map<String, Map<String, JSONObject>> gateways = new LinkedHashMap<>();

    /** A device-management call's failure status. */
    private static final class Fail extends Exception {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws android.os.RemoteException {
        if (code < SKYLINK_SETWIFI || code > DEVMAN_GATEWAYDEVICE_LIS) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(ISmartHomeIotService.DESCRIPTOR);
        reply.writeNoException();
        if (code < DEVMAN_SET_UID) {
            reply.writeInt(setup(code, data));
        } else if (code == DEVMAN_SET_UID) {
            String u = data.readString();
            String key = data.readString();
            boolean ok = u != null && !u.isEmpty();
            if (ok) {
                uid = u;
                devkey = key;
            }
            reply.writeInt(ok ? 1 : 0);
        } else {
            int status = 200;
            String body;
            try {
                if (uid == null) {
                    throw new Fail(401, "no user id set");
                }
                body = manage(code, data).toString();
            } catch (Fail f) {
                status = f.status;
                body = error(f.getMessage());
            } catch (JSONException e) {
                status = 400;
                body = error(e.getMessage());
            }
            reply.writeInt(status);
            reply.writeString(body);
        }
        return true;
    }

    private int setup(int code, Parcel data) {
        switch (code) {
            case SKYLINK_SETWIFI: {
                String s = data.readString();
                String p = data.readString();
                int type = data.readInt();
                int key = data.readInt();
                if (SKYLINK_AUTH_MODE.WLAN_AUTH_NONE.valueOf(type) == SKYLINK_AUTH_MODE.WLAN_AUTH_INVALID
                        || SKYLINK_ENCRYPT_TYPE.WLAN_CRYPT_NONE.valueOf(key) == SKYLINK_ENCRYPT_TYPE.WLAN_CRYPT_INVALID) {
                    return -1;
                }
                ssid = s;
                pwd = p;
                auth = type;
                crypt = key;
                return 0;
            }
            case SKYLINK_SETPIN:
                pin = data.readString();
                return 0;
            case SKYLINK_STOPCONFIG:
                broadcast = multicast = STOPPED;
                return 0;
            case SKYLINK_BROADCAST:
            case SKYLINK_MULTICAST:
                data.readInt();
                data.readInt();
                if (ssid == null) {
                    return -1; // nothing to send yet
                }
                if (code == SKYLINK_BROADCAST) {
                    broadcast = RUNNING;
                } else {
                    multicast = RUNNING;
                }
                return 0;
            case SKYLINK_BROADCAST_PAUSE:
                data.readInt();
                if (broadcast != RUNNING) {
                    return -1;
                }
                broadcast = PAUSED;
                return 0;
            case SKYLINK_MULTICAST_PAUSE:
                data.readInt();
                if (multicast != RUNNING) {
                    return -1;
                }
                multicast = PAUSED;
                return 0;
            case SKYLINK_BROADCAST_STOP:
                broadcast = STOPPED;
                return 0;
            default:
                multicast = STOPPED;
                return 0;
        }
    }

    private JSONObject manage(int code, Parcel data) throws Fail, JSONException {
        switch (code) {
            case DEVMAN_DEVICE_LIST:
                return page(devices.values(), data.readInt(), data.readInt());
            case DEVMAN_DEVICE_BINDSTATUS: {
                String mac = data.readString();
                return new JSONObject().put("mac", mac).put("bound", devices.containsKey(mac));
            }
            case DEVMAN_DEVICE_BIND: {
                JSONObject dev = new JSONObject(data.readString());
                String mac = dev.getString("mac");
                if (devices.containsKey(mac)) {
                    throw new Fail(409, "already bound: " + mac);
                }
                dev.put("id", String.valueOf(nextId++));
                if (!dev.has("shadow")) {
                    dev.put("shadow", new JSONObject());
                }
                devices.put(mac, dev);
                return new JSONObject().put("mac", mac).put("id", dev.getString("id"));
            }
            case DEVMAN_DEVICE_SHADOW_MODIFY: {
                JSONObject dev = device(data.readString());
                merge(dev.getJSONObject("shadow"), new JSONObject(data.readString()));
                return shadow(dev, null);
            }
            case DEVMAN_DEVICE_SHADOW_QUERY: { // type 0: any type; filter: a mac, or empty for all
                int type = data.readInt();
                int page = data.readInt();
                String mac = data.readString();
                String module = data.readString();
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject dev : devices.values()) {
                    if ((type == 0 || dev.optInt("type") == type) && (empty(mac) || mac.equals(dev.getString("mac")))) {
                        found.add(shadow(dev, module));
                    }
                }
                return page(found, page, PAGE_SIZE);
            }
            case DEVMAN_DEVICE_UNBIND: {
                JSONObject dev = device(data.readString());
                String id = data.readString();
                if (!dev.getString("id").equals(id)) {
                    throw new Fail(404, "no device " + id);
                }
                devices.remove(dev.getString("mac"));
                gateways.remove(dev.getString("mac"));
                return new JSONObject().put("mac", dev.getString("mac")).put("unbound", true);
            }
            case DEVMAN_DEVICE_INFO_UPDATE:
                return device(data.readString());
            case DEVMAN_DEVICE_SHADOW_MODIFY_PROPS_INTURN: {
                JSONObject dev = device(data.readString());
                JSONArray steps = new JSONArray(data.readString());
                for (int i = 0; i < steps.length(); i++) {
                    merge(dev.getJSONObject("shadow"), steps.getJSONObject(i));
                }
                return shadow(dev, null);
            }
            case DEVMAN_GATEWAYDEVICE_LIST_FULL: {
                int page = data.readInt();
                int size = data.readInt();
                return page(subDevices(data.readString(), false).values(), page, size);
            }
            case DEVMAN_GATEWAYDEVICE_OPTION: {
                int page = data.readInt();
                JSONObject post = new JSONObject(data.readString());
                Map<String, JSONObject> subs = subDevices(post.getString("gateway"), true);
                JSONArray add = post.optJSONArray("add");
                for (int i = 0; add != null && i < add.length(); i++) {
                    subs.put(add.getJSONObject(i).getString("mac"), add.getJSONObject(i));
                }
                JSONArray remove = post.optJSONArray("remove");
                for (int i = 0; remove != null && i < remove.length(); i++) {
                    subs.remove(remove.getString(i));
                }
                return page(subs.values(), page, PAGE_SIZE);
            }
            case DEVMAN_GATEWAYDEVICE_MULTIPORTS_GETNAME_BY_PROP:
                return names(data.readString(), data.readString(), data.readString());
            case DEVMAN_GATEWAYDEVICE_MULTIPORTS_GETNAME_FULL:
                return names(data.readString(), data.readString(), null);
            case DEVMAN_GATEWAYDEVICE_MULTIPORTS_CHANGE_NAME_BY_PROP: {
                JSONObject post = new JSONObject(data.readString());
                String prop = post.getString("prop");
                String value = post.getString("value");
                int changed = 0;
                for (Map<String, JSONObject> subs : gateways.values()) {
                    for (JSONObject sub : subs.values()) {
                        if (value.equals(String.valueOf(sub.opt(prop)))) {
                            if (!sub.has("ports")) {
                                sub.put("ports", new JSONObject());
                            }
                            sub.getJSONObject("ports").put(post.getString("port"), post.getString("name"));
                            changed++;
                        }
                    }
                }
                if (changed == 0) {
                    throw new Fail(404, "no device with " + prop + "=" + value);
                }
                return new JSONObject().put("changed", changed);
            }
            case DEVMAN_GATEWAYDEVICE_UPDATE_NETWORK: {
                JSONObject post = new JSONObject(data.readString());
                JSONObject gateway = device(post.getString("gateway"));
                JSONObject network = new JSONObject(post.toString());
                network.remove("gateway");
                gateway.put("network", network);
                return new JSONObject().put("gateway", gateway.getString("mac")).put("network", network);
            }
            default: { // DEVMAN_GATEWAYDEVICE_LIS: gateways with sub-devices, mac containing the filter
                int page = data.readInt();
                int size = data.readInt();
                String filter = data.readString();
                List<JSONObject> found = new ArrayList<>();
                for (Map.Entry<String, Map<String, JSONObject>> e : gateways.entrySet()) {
                    if (empty(filter) || e.getKey().contains(filter)) {
                        found.add(new JSONObject(devices.get(e.getKey()).toString())
                                .put("subDevices", e.getValue().size()));
                    }
                }
                return page(found, page, size);
            }
        }
    }

    private JSONObject device(String mac) throws Fail {
        JSONObject dev = devices.get(mac);
        if (dev == null) {
            throw new Fail(404, "not bound: " + mac);
        }
        return dev;
    }

    /** The sub-devices of a bound gateway; a bound device becomes a gateway at its first option call. */
    private Map<String, JSONObject> subDevices(String gateway, boolean create) throws Fail {
        device(gateway);
        return create ? gateways.computeIfAbsent(gateway, g -> new LinkedHashMap<>())
                : gateways.getOrDefault(gateway, new LinkedHashMap<>());
    }

    /** A device's mac and shadow, only the properties named in module (comma-separated) if any. */
    private static JSONObject shadow(JSONObject dev, String module) throws JSONException {
        JSONObject all = dev.getJSONObject("shadow");
        JSONObject shadow = all;
        if (!empty(module)) {
            shadow = new JSONObject();
            for (String prop : module.split(",")) {
                if (all.has(prop.trim())) {
                    shadow.put(prop.trim(), all.get(prop.trim()));
                }
            }
        }
        return new JSONObject().put("mac", dev.getString("mac")).put("shadow", shadow);
    }

    /** The name of the port on every sub-device (with prop equal to value, if value is given). */
    private JSONObject names(String port, String prop, String value) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map<String, JSONObject> subs : gateways.values()) {
            for (JSONObject sub : subs.values()) {
                JSONObject ports = sub.optJSONObject("ports");
                Object key = sub.opt(prop);
                if (ports != null && ports.has(port) && key != null
                        && (value == null || value.equals(String.valueOf(key)))) {
                    list.put(new JSONObject().put(prop, key).put("mac", sub.getString("mac"))
                            .put("name", ports.getString(port)));
                }
            }
        }
        return new JSONObject().put("port", port).put("list", list);
    }

    private static JSONObject page(Collection<JSONObject> all, int page, int size) throws Fail, JSONException {
        if (page < 1 || size < 1) {
            throw new Fail(400, "bad page " + page + "/" + size);
        }
        JSONArray list = new JSONArray();
        Iterator<JSONObject> it = all.iterator();
        for (int i = 0; it.hasNext() && i < page * size; i++) {
            JSONObject o = it.next();
            if (i >= (page - 1) * size) {
                list.put(o);
            }
        }
        return new JSONObject().put("total", all.size()).put("page", page).put("list", list);
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext();) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
