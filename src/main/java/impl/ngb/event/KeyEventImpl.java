/*
 * Keeps a static free list of at most MAX_RECYCLED events, linked through mNext and guarded by
 * gRecyclerLock.
 */
package impl.ngb.event;

import org.ixnelix.event.KeyEvent;

/**
 * Pooled KeyEvent: obtain takes an instance from the pool, recycle gives it back.
 */
public class KeyEventImpl extends KeyEvent {
	private static final int MAX_RECYCLED = 10;

	private static final Object gRecyclerLock = new Object();
	private static int gRecyclerUsed = 0;
	private static KeyEventImpl gRecyclerTop = null;

	private KeyEventImpl mNext = null;
	private boolean mRecycled = false;

	private KeyEventImpl(int source, int subtype, int code){
		super(source, subtype, code);
	}

	/**
	 * Pops the top pooled event, or allocates a new one when the pool is empty. The popped event
	 * gets all three fields overwritten outside the lock, because it is no longer reachable from
	 * the pool.
	 */
	public static KeyEventImpl obtain(int source, int subtype, int code){
		KeyEventImpl ev;
		synchronized (gRecyclerLock) {
			ev = gRecyclerTop;
			if (ev == null)
				return new KeyEventImpl(source, subtype, code);
			gRecyclerTop = ev.mNext;
			gRecyclerUsed--;
		}
		ev.mRecycled = false;
		ev.mNext = null;
		ev.source = source;
		ev.subtype = subtype;
		ev.code = code;
		return ev;
	}

	public final void recycle(){
		// mRecycled catches a second recycle of the same object, which would link it into the list
		// twice and hand it out to two callers.
		if (mRecycled) {
			throw new RuntimeException(toString() + " recycled twice!");
		}
		mRecycled = true;

		synchronized (gRecyclerLock) {
			// With 10 events already pooled, this one is marked recycled but left for the garbage
			// collector.
			if (gRecyclerUsed < MAX_RECYCLED) {
				gRecyclerUsed++;
				mNext = gRecyclerTop;
				gRecyclerTop = this;
			}
		}
	}
}
