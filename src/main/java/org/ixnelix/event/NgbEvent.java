/*
 * Base class for events: a type from the constants below, a subtype and a code, all fixed by the
 * only constructor and readable through getters.
 */
package org.ixnelix.event;

public abstract class NgbEvent {
    /**
     * These constants are static but not final, so the values read by subclasses at construction
     * are whatever they hold at that moment.
     */
    public static int ANY_TYPE     = 0;
    public static int KEY_EVENT    = 1;
    public static int MOUSE_EVENT  = 2;
    public static int USB_EVENT    = 3;
    public static int NETWORK_EVENT= 4;
    public static int CABLE_EVENT  = 5;
    public static int DCAS_EVENT   = 6;
    public static int DRM_EVENT    = 7;
    public static int EBS_EVENT    = 8;
    public static int USER_EVENT   = 0xFF;
    public static int ANY_SUBTYPE  = 0;
    public static int INVALID_CODE = -1;
    public static int ANY_CODE     = 0;
    /**
     * The ANY_* defaults never survive construction, since the only constructor assigns all three
     * fields.
     */
    protected int     type         = ANY_TYPE;
    protected int     subtype      = ANY_SUBTYPE;
    protected int     code         = ANY_CODE;

    protected NgbEvent(int type, int subtype, int code) {
        this.type = type;
        this.subtype = subtype;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("[NgbEvent:");
        str.append(" type=").append(type);
        str.append(" subtype=").append(subtype);
        str.append(" code=").append(code);
        str.append("]");
        return str.toString();
    }
}
