/*
 * Carries an event record (type, subtype and code, plus a source, a coordinate pair or a byte
 * payload chosen by type) across Parcels, and keeps a small pool of spent instances shared by all
 * threads. Instances come from obtain, which pops the pool under gRecyclerLock or allocates a new
 * one; recycle resets an instance and pushes it back. The mRecycled flag makes a second recycle
 * without an obtain in between throw. writeToParcel and CREATOR must stay in step: both handle the
 * three ints first, then the same type-specific tail. have matches with wildcards, while equals
 * compares the type-specific fields.
 */
package android.app;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import org.ixnelix.event.NgbEvent;

public class NgbEventInfo implements Parcelable {
    public int type;
    public int subtype;
    public int code;

    public int source;

    public int x;
    public int y;

    public byte[] payload;

    /**
     * Private, so outside code gets instances only through obtain.
     */
    private NgbEventInfo() {
        initialize();
    }

    private void initialize() {
        type = 0;
        subtype = 0;
        code = 0;

        // -1 marks source and coordinates as unset, while the three type fields reset to 0.
        source = -1;

        x = -1;
        y = -1;

        payload = null;
    }

    /**
     * The pool is a LIFO list linked through mNext, and gRecyclerUsed counts its entries. Clearing
     * the flag and link after the lock is released is fine because the popped instance is no
     * longer reachable from the pool.
     */
    private static NgbEventInfo obtain() {
        NgbEventInfo ev;
        synchronized (gRecyclerLock) {
            ev = gRecyclerTop;
            if (ev == null)
                return new NgbEventInfo();
            gRecyclerTop = ev.mNext;
            gRecyclerUsed--;
        }
        ev.mRecycled = false;
        ev.mNext = null;
        return ev;
    }

    /**
     * Fields other than these three keep their initialize defaults, both on a fresh instance and
     * on a pooled one.
     */
    public static NgbEventInfo obtain(int inType, int inSubtype, int inCode) {
        NgbEventInfo e = obtain();
        e.type = inType;
        e.subtype = inSubtype;
        e.code = inCode;
        return e;
    }

    /**
     * When the pool already holds MAX_RECYCLED entries, this instance is left for the garbage
     * collector without a reset, but it stays marked recycled.
     */
    public final void recycle() {
        if (mRecycled) {
            throw new RuntimeException(toString() + " recycled twice!");
        }
        mRecycled = true;

        synchronized (gRecyclerLock) {
            if (gRecyclerUsed < MAX_RECYCLED) {
                gRecyclerUsed++;
                mNext = gRecyclerTop;
                gRecyclerTop = this;
                initialize();
            }
        }
    }

    /**
     * Each field matches when either side holds its ANY_ value or both are equal, so the test is
     * symmetric. For example, equal types, rhs.subtype ANY_SUBTYPE and codes 3 and 4 gives false.
     */
    public boolean have(NgbEventInfo rhs) {
        if (rhs == null) return false;

        if ((type != NgbEvent.ANY_TYPE && rhs.type != NgbEvent.ANY_TYPE && type != rhs.type)
                || (subtype != NgbEvent.ANY_SUBTYPE && rhs.subtype != NgbEvent.ANY_SUBTYPE && subtype != rhs.subtype)
                || (code != NgbEvent.ANY_CODE && rhs.code != NgbEvent.ANY_CODE && code != rhs.code))
            return false;

        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof NgbEventInfo)) return false;

        NgbEventInfo e = (NgbEventInfo) o;
        if (type != e.type || subtype != e.subtype || code != e.code) return false;

        // Only the extra field for this type is compared; CABLE and USB events compare on the
        // three ints alone.
        if (type == NgbEvent.KEY_EVENT || type == NgbEvent.NETWORK_EVENT) {
            if (source != e.source) return false;
        } else if (type == NgbEvent.MOUSE_EVENT) {
            if (x != e.x || y != e.y) return false;
        } else if (type == NgbEvent.CABLE_EVENT || type == NgbEvent.USB_EVENT) {
            // nothing to do here
        } else if (type == NgbEvent.EBS_EVENT) {
            // The same reference, including both null, is equal. One null and one empty array are
            // not.
            if (payload == e.payload) return true;
            if (payload == null || e.payload == null || payload.length != e.payload.length)
                return false;

            for (int i = 0; i < payload.length; ++i)
                if (payload[i] != e.payload[i]) return false;
        } else if (type == NgbEvent.USER_EVENT) {
            if (payload == e.payload) return true;
            if (payload == null || e.payload == null || payload.length != e.payload.length)
                return false;

            for (int i = 0; i < payload.length; ++i)
                if (payload[i] != e.payload[i]) return false;
        } else {
            // other event types never compare equal
            return false;
        }

        return true;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeInt(subtype);
        out.writeInt(code);

        // CABLE, USB and unlisted types write nothing after the three ints.
        if (type == NgbEvent.KEY_EVENT || type == NgbEvent.NETWORK_EVENT) {
            out.writeInt(source);
        } else if (type == NgbEvent.MOUSE_EVENT) {
            out.writeInt(x);
            out.writeInt(y);
        } else if (type == NgbEvent.EBS_EVENT || type == NgbEvent.DCAS_EVENT || type == NgbEvent.DRM_EVENT) {
            // A length of -1 encodes null, which keeps it distinct from 0, an empty array with no
            // array data following.
            if (payload == null) {
                out.writeInt(-1);
            } else {
                out.writeInt(payload.length);
                if (payload.length > 0) out.writeByteArray(payload);
            }
        } else if (type == NgbEvent.USER_EVENT) {
            if (payload == null) {
                out.writeInt(-1);
            } else {
                out.writeInt(payload.length);
                if (payload.length > 0) out.writeByteArray(payload);
            }
        }
    }

    public static final Parcelable.Creator<NgbEventInfo> CREATOR =
            new Parcelable.Creator<NgbEventInfo>() {
                @Override
                public NgbEventInfo createFromParcel(Parcel in) {
                    int t = in.readInt();
                    int st = in.readInt();
                    int sc = in.readInt();
                    // The result may be a pooled instance, so the receiver may recycle it.
                    NgbEventInfo e = NgbEventInfo.obtain(t, st, sc);

                    if (t == NgbEvent.KEY_EVENT || t == NgbEvent.NETWORK_EVENT) {
                        e.source = in.readInt();
                    } else if (t == NgbEvent.MOUSE_EVENT) {
                        e.x = in.readInt();
                        e.y = in.readInt();
                    } else if (t == NgbEvent.EBS_EVENT || t == NgbEvent.DCAS_EVENT || t == NgbEvent.DRM_EVENT) {
                        int bytes = in.readInt();
                        if (bytes == -1) {
                            e.payload = null;
                        } else {
                            // Lengths below -1, or beyond the bytes left, throw before any
                            // allocation. For example, a length of 1000000 with 20 bytes remaining
                            // throws instead of allocating a megabyte.
                            if (bytes < 0 || bytes > in.dataAvail())
                                throw new BadParcelableException("bad payload length " + bytes);
                            e.payload = new byte[bytes];
                            // A length of 0 skips the read, matching the writer, which sends no
                            // array for empty payloads.
                            if (bytes > 0) in.readByteArray(e.payload);
                        }
                    } else if (t == NgbEvent.USER_EVENT) {
                        int bytes = in.readInt();
                        if (bytes == -1) {
                            e.payload = null;
                        } else {
                            if (bytes < 0 || bytes > in.dataAvail())
                                throw new BadParcelableException("bad payload length " + bytes);
                            e.payload = new byte[bytes];
                            if (bytes > 0) in.readByteArray(e.payload);
                        }
                    }

                    return e;
                }

                @Override
                public NgbEventInfo[] newArray(int size) {
                    return new NgbEventInfo[size];
                }
            };

    /**
     * Caps pooled instances so the pool stays small however many are recycled.
     */
    private static final int MAX_RECYCLED = 10;

    private static final Object gRecyclerLock = new Object();
    private static int gRecyclerUsed = 0;
    private static NgbEventInfo gRecyclerTop = null;

    /**
     * Links pooled instances; it is null while an instance is in use.
     */
    private NgbEventInfo mNext = null;
    private boolean mRecycled = false;
}
