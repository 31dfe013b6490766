/*
 * Stand-in for the box's card reader behind DetachableSecurityDeviceManager's natives
 * (libtvos_ca_jni): its slots are the device handles; reset gives the inserted card's ATR and
 * sendData the card's answer to an APDU, computed by a small ISO 7816-4 memory card (READ BINARY,
 * UPDATE BINARY, status words). insertCard / removeCard / cardSends are where the box acts: the
 * reader's own thread then calls the manager's notify_ReceiveDeviceStatus or notify_ReceiveData.
 */
package sim;

import static org.welronia.net.cas.detachable.DetachableSecurityDeviceListener.*;

import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.welronia.net.cas.detachable.DetachableSecurityDeviceManager;

@Implements(value = DetachableSecurityDeviceManager.class, isInAndroidSdk = false)
public class ShadowDetachableSecurityDeviceManager {
    /** A card slot: open or not, the inserted card's ATR (null: empty), its memory and what it sent. */
    public static final class Slot {
        public volatile boolean open;
        public volatile byte[] atr;
        final byte[] memory = new byte[256];
        final Queue<byte[]> sent = new ConcurrentLinkedQueue<>();

        /** The card's answer to an APDU: data, then SW1 SW2. */
        synchronized byte[] answer(byte[] apdu) {
            if (apdu == null || apdu.length < 4) {
                return sw(null, 0x6700);
            }
            int ins = apdu[1] & 0xFF, offset = (apdu[2] & 0xFF) << 8 | apdu[3] & 0xFF;
            int n = apdu.length > 4 ? apdu[4] & 0xFF : 0;
            if (ins == 0xB0) { // READ BINARY, Le 0 meaning 256
                n = n == 0 ? 256 : n;
                return offset + n > memory.length ? sw(null, 0x6B00) : sw(Arrays.copyOfRange(memory, offset, offset + n), 0x9000);
            }
            if (ins == 0xD6) { // UPDATE BINARY, Lc and data
                if (apdu.length != 5 + n) {
                    return sw(null, 0x6700);
                }
                if (offset + n > memory.length) {
                    return sw(null, 0x6B00);
                }
                System.arraycopy(apdu, 5, memory, offset, n);
                return sw(null, 0x9000);
            }
            return sw(null, 0x6D00);
        }

        private static byte[] sw(byte[] data, int sw) {
            byte[] r = Arrays.copyOf(data == null ? new byte[0] : data, (data == null ? 0 : data.length) + 2);
            r[r.length - 2] = (byte) (sw >> 8);
            r[r.length - 1] = (byte) sw;
            return r;
        }
    }

    /** The box's slots by handle. */
    public static final Map<Integer, Slot> slots = new ConcurrentSkipListMap<>();
    private static final ExecutorService reader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "card-reader");
        t.setDaemon(true);
        return t;
    });

    static {
        reset();
    }

    /** Gives the box this many empty slots, handles 1 to count. */
    public static void setSlots(int count) {
        slots.clear();
        for (int i = 1; i <= count; i++) {
            slots.put(i, new Slot());
        }
    }

    @Resetter
    public static void reset() {
        setSlots(1);
    }

    /** A card goes into the slot: DEVICE_IN, or DEVICE_ERROR when its ATR has no valid TS byte (3B or 3F). */
    public static void insertCard(int handle, byte[] atr) {
        boolean valid = atr.length > 1 && (atr[0] == 0x3B || atr[0] == 0x3F);
        Slot s = slots.get(handle);
        synchronized (s) {
            s.atr = valid ? atr.clone() : null;
            Arrays.fill(s.memory, (byte) 0);
        }
        notify("notify_ReceiveDeviceStatus", handle, valid ? DEVICE_IN : DEVICE_ERROR);
    }

    /** The card leaves the slot: DEVICE_OUT. */
    public static void removeCard(int handle) {
        slots.get(handle).atr = null;
        notify("notify_ReceiveDeviceStatus", handle, DEVICE_OUT);
    }

    /** The card sends data by itself: notify_ReceiveData; receiveData0 reads it too. */
    public static void cardSends(int handle, byte[] data) {
        slots.get(handle).sent.add(data.clone());
        notify("notify_ReceiveData", handle, data.clone());
    }

    private static void notify(String method, int handle, Object arg) {
        reader.execute(() -> ReflectionHelpers.callInstanceMethod(DetachableSecurityDeviceManager.getInstance(), method,
                ClassParameter.from(int.class, handle),
                ClassParameter.from(arg instanceof Integer ? int.class : byte[].class, arg)));
    }

    @Implementation
    protected int[] getDetachableSecurityDevice0() {
        return slots.isEmpty() ? null : slots.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    @Implementation
    protected int open0(int handle) {
        Slot s = slots.get(handle);
        if (s == null) {
            return -1;
        }
        s.open = true;
        return 0;
    }

    @Implementation
    protected void close0(int handle) {
        Slot s = slots.get(handle);
        if (s != null) {
            s.open = false;
        }
    }

    @Implementation
    protected byte[] reset0(int handle, byte[] buffer) {
        Slot s = slots.get(handle);
        byte[] atr = s == null || s.atr == null ? new byte[0] : s.atr.clone();
        System.arraycopy(atr, 0, buffer, 0, Math.min(atr.length, buffer.length));
        return atr;
    }

    /** The card's answer; empty when the slot is closed or holds no card. */
    @Implementation
    protected byte[] sendData0(int handle, byte[] data) {
        Slot s = slots.get(handle);
        return s == null || !s.open || s.atr == null ? new byte[0] : s.answer(data);
    }

    /** The next data the card sent, at most len bytes (also copied into buffer); empty when none. */
    @Implementation
    protected byte[] receiveData0(int handle, byte[] buffer, int len) {
        Slot s = slots.get(handle);
        byte[] d = s == null ? null : s.sent.poll();
        d = d == null ? new byte[0] : Arrays.copyOf(d, Math.min(d.length, Math.min(len, buffer.length)));
        System.arraycopy(d, 0, buffer, 0, d.length);
        return d;
    }
}
