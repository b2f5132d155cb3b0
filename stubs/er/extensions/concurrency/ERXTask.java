/*
 * Stand-in for Project Wonder's ERXTask, written from XPC's calls: a background task whose work is
 * _run, with editing contexts under its parent object store (the default one when none is set).
 * Not the real Wonder class.
 */
package er.extensions.concurrency;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOObjectStore;

import er.extensions.eof.ERXEC;

public abstract class ERXTask implements Runnable {
	private EOObjectStore parentObjectStore;

	public abstract void _run();

	public void run() {
		_run();
	}

	public EOObjectStore parentObjectStore() {
		return parentObjectStore;
	}

	public void setParentObjectStore(EOObjectStore objectStore) {
		parentObjectStore = objectStore;
	}

	protected EOEditingContext newEditingContext() {
		return ERXEC.newEditingContext(parentObjectStore);
	}
}
