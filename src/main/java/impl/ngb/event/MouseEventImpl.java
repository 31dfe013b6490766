/*
 * A static free list of up to MAX_RECYCLED mouse events, linked through mNext, with all list
 * changes made under gRecyclerLock.
 */
package impl.ngb.event;

import org.ixnelix.event.MouseEvent;

/**
 * Pooled MouseEvent: obtain takes an instance from the pool, recycle gives it back.
 */
public class MouseEventImpl extends MouseEvent {
	private static final int MAX_RECYCLED = 10;

	private static final Object gRecyclerLock = new Object();
	private static int gRecyclerUsed = 0;
	private static MouseEventImpl gRecyclerTop = null;

	private MouseEventImpl mNext = null;
	private boolean mRecycled = false;

	private MouseEventImpl(int subtype, int x, int y, int code){
		super(subtype, x, y, code);
	}

	/**
	 * Takes the pooled event on top when there is one and otherwise constructs a new one. subtype,
	 * x, y and code are all rewritten, so no value from an earlier use survives.
	 */
	public static MouseEventImpl obtain(int subtype, int x, int y, int code){
		MouseEventImpl ev;
		synchronized (gRecyclerLock) {
			ev = gRecyclerTop;
			if (ev == null)
				return new MouseEventImpl(subtype, x, y, code);
			gRecyclerTop = ev.mNext;
			gRecyclerUsed--;
		}
		ev.mRecycled = false;
		ev.mNext = null;
		ev.subtype = subtype;
		ev.x = x;
		ev.y = y;
		ev.code = code;
		return ev;
	}

	public final void recycle(){
		// A second recycle throws instead of pushing the same object twice, which would let obtain
		// return it to two callers.
		if (mRecycled) {
			throw new RuntimeException(toString() + " recycled twice!");
		}
		mRecycled = true;

		synchronized (gRecyclerLock) {
			// Only the first 10 recycled events are kept; later ones are dropped but stay marked
			// as recycled.
			if (gRecyclerUsed < MAX_RECYCLED) {
				gRecyclerUsed++;
				mNext = gRecyclerTop;
				gRecyclerTop = this;
			}
		}
	}
}
