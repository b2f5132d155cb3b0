/*
 * Stand-in for Project Wonder's ERXTaskThread, written from XPC's calls: a pool thread of
 * ERXExecutorService that knows the task it runs. Not the real Wonder class.
 */
package er.extensions.concurrency;

public class ERXTaskThread extends Thread {
	private volatile Runnable task;

	public ERXTaskThread(Runnable target) {
		super(target);
	}

	public Runnable task() {
		return task;
	}

	void _setTask(Runnable runnable) {
		task = runnable;
	}
}
