/*
 * Stand-in for Project Wonder's ERXExecutorService, written from XPC's calls: a
 * java.util.concurrent pool of daemon ERXTaskThreads, each told the task it runs. Not the real
 * Wonder class.
 */
package er.extensions.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ERXExecutorService {
	private static ExecutorService executorService;

	public static synchronized ExecutorService executorService() {
		if (executorService == null) {
			executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), r -> {
				ERXTaskThread t = new ERXTaskThread(r);
				t.setDaemon(true);
				return t;
			}) {
				protected void beforeExecute(Thread t, Runnable r) {
					((ERXTaskThread) t)._setTask(r);
				}

				protected void afterExecute(Runnable r, Throwable t) {
					((ERXTaskThread) Thread.currentThread())._setTask(null);
				}
			};
		}
		return executorService;
	}
}
