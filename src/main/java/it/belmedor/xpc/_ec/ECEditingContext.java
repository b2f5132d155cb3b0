/*
 * Editing context that keeps one undo level with registration off, guards against repeated dispose
 * and against saves after dispose, and routes saves made on ERXTaskThread threads through a single
 * static fair lock. Under that lock a background save picks the task's own coordinator or the
 * default one, polls every 300 ms while that coordinator is locked, saves anyway once the tries
 * run out, and then clears undo actions.
 */
package it.belmedor.xpc._ec;

import com.webobjects.eocontrol.EOObjectStore;

import er.extensions.concurrency.ERXTaskThread;
import er.extensions.eof.ERXEC;
import er.extensions.eof.ERXObjectStoreCoordinator;
import er.extensions.foundation.ERXProperties;

import it.belmedor.xpc.interfaces.XPBgTaskItf;

import java.util.concurrent.locks.ReentrantLock;

public class ECEditingContext
    extends ERXEC
{
    /**
     * Upper bound on polls; with the default 100 the loop sleeps at most 99 times, about 29.7
     * seconds, because the count is decremented before each check.
     */
    private static final int saveSepThreadCount;

    static {
        saveSepThreadCount = ERXProperties.intForKeyWithDefault("it.belmedor.saveSeparateThreadRetries", 100);
    }

    /**
     * Static and fair, so background saves from every instance run one at a time in arrival order.
     */
    private static ReentrantLock ourLocker = new ReentrantLock(true);

    /** equivalent to: disposed = !available */
    private boolean disposed;

    public ECEditingContext()
    {
        super(defaultParentObjectStore());
        undoManager().setLevelsOfUndo(1);
        undoManager().disableUndoRegistration();
    }

    public ECEditingContext(EOObjectStore parentObjectStore) {
        super(parentObjectStore);
        undoManager().setLevelsOfUndo(1);
        undoManager().disableUndoRegistration();
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isAvailable() {
        return !disposed;
    }

    @Override
    public void dispose() {
        if (disposed) {
            log.warn("######### editingContext " + hashCode() + " dispose() - already disposed! Thread " + Thread.currentThread().getName());
            return;
        }
        disposed = true;
        super.dispose();
    }

    @Override
    public void saveChanges() {
        // A disposed context logs with a stack trace and returns without saving, so callers see no
        // exception.
        if (disposed) {
            log.error("######### called saveChanges on an already disposed editingContext. Thread " + Thread.currentThread().getName());
            new Throwable().printStackTrace();
            return;
        }
        Thread currT = Thread.currentThread();

        if (currT instanceof ERXTaskThread) {
            saveSeparateThread((ERXTaskThread)currT);
        } else {
            super.saveChanges();
        }
    }

    private void saveSeparateThread(ERXTaskThread currT)
    {
        ourLocker.lock();
        try {
            Runnable theTask = currT.task();
            ERXObjectStoreCoordinator localCo;
            String localCooName;
            // Tasks implementing XPBgTaskItf may bring their own coordinator; a null one, or any
            // other kind of task, falls back to the default coordinator.
            if (theTask instanceof XPBgTaskItf) {
                localCo = (ERXObjectStoreCoordinator)((XPBgTaskItf)theTask).objectStoreCoordinator();
                if (localCo == null) {
                    localCo = ERXObjectStoreCoordinator.defaultCoordinator();
                    localCooName = "default";
                } else
                    localCooName = localCo.name();
            } else {
                localCo = ERXObjectStoreCoordinator.defaultCoordinator();
                localCooName = "default";
            }
            // With a setting of 1 there is no wait at all.
            int count = saveSepThreadCount;
            // wait (a limited number of times) for the coordinator to be released by other threads
            while (localCo._lock().isLocked() && --count > 0) {
                try {
                    log.info("######### saveSeparateThread  - thread '" + currT.getName() + "' coordinator '" +
                             localCooName + "' is LOCKED by another thread. Tries left: " + count);
                    Thread.sleep(300);
                }
                catch (InterruptedException e) {
                    // the interrupt stays set for the task, which stops waiting and saves
                    currT.interrupt();
                    break;
                }
            }
            // Reached whether or not the coordinator became free: the save is attempted after the
            // last try regardless.
            super.saveChanges();
            /* nbDa rimuovere anche  per editingContext separati da default undo mng? */
            super.undoManager().removeAllActions();
        } finally {
            ourLocker.unlock();
        }
    }

}
