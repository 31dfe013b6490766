/*
 * Wraps a ThreadPoolExecutor with equal core and maximum size and an unbounded queue, so extra
 * work waits in line instead of being rejected.
 */
package impl.ngb.broadcast.dvb.si;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs SI transactions on up to a fixed number of worker threads, in the order they came.
 */
public class SIWorkQueue {
	private ThreadPoolExecutor executor;

	public SIWorkQueue(int threads) {
		executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "SIWorkQueue");
						t.setDaemon(true);
						return t;
					}
				});
		// Even core workers end after 30 idle seconds, so an unused queue holds no threads.
		executor.allowCoreThreadTimeOut(true);
	}

	public void execute(SITransaction task) {
		executor.execute(task);
	}

	/**
	 * Drops a transaction that has not started yet.
	 */
	public void remove(SITransaction task) {
		executor.remove(task);
	}
}
