/*
 * Each test gets a fresh database with a table T, with ECFactory registered as the editing-context
 * factory. The first test checks the factory's type, that an explicit coordinator is passed
 * through, and that a disposed context saves nothing. The second holds the lock of a background
 * task's coordinator on the test thread. It checks that the task's save waits for that lock, then
 * completes once it is released.
 */
package it.belmedor.xpc._ec;

import static org.junit.jupiter.api.Assertions.*;

import com.webobjects.eoaccess.EOUtilities;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOObjectStore;

import er.extensions.concurrency.ERXExecutorService;
import er.extensions.concurrency.ERXTask;
import er.extensions.eof.ERXEC;
import er.extensions.eof.ERXEOControlUtilities;
import er.extensions.eof.ERXObjectStoreCoordinator;

import it.belmedor.xpc.TestEnv;
import it.belmedor.xpc.interfaces.XPBgTaskItf;
import it.belmedor.xpc.mysql.SqlUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ECEditingContextTest {

	/** A background task of the application, with its own coordinator. */
	static class Task extends ERXTask implements XPBgTaskItf {
		/**
		 * Counted down only after saveChanges returns, so the test can tell whether the save has
		 * finished.
		 */
		final CountDownLatch saved = new CountDownLatch(1);

		public void _run() {
			EOEditingContext ec = ERXEC.newEditingContext();
			ERXEOControlUtilities.createAndInsertObject(ec, "T");
			ec.saveChanges();
			saved.countDown();
		}

		public void sendInterrupt() {
		}

		/**
		 * Exposes the coordinator the test set as parent object store; the save in _run waits on
		 * this lock.
		 */
		public EOObjectStore objectStoreCoordinator() {
			return parentObjectStore();
		}
	}

	@BeforeEach
	void setUp() throws Exception {
		TestEnv.init();
		TestEnv.useNewDatabase("xpc_h1_ec");
		ERXEC.setFactory(new ECFactory());
		// With an auto-increment key, inserted rows need no values, so an empty insert is a valid
		// row.
		EOUtilities.rawRowsForSQL(ERXEC.newEditingContext(), null, "CREATE TABLE T (id INT AUTO_INCREMENT PRIMARY KEY)", SqlUtils.dummyColArr);
	}

	@Test
	void factoryAndDispose() {
		EOEditingContext ec = ERXEC.newEditingContext();
		assertInstanceOf(ECEditingContext.class, ec);
		ERXObjectStoreCoordinator other = new ERXObjectStoreCoordinator("other");
		assertSame(other, ERXEC.newEditingContext(other).rootObjectStore());
		// After dispose, inserting and saving must leave T empty; the count of 0 below is the
		// proof.
		ec.dispose();
		ERXEOControlUtilities.createAndInsertObject(ec, "T");
		ec.saveChanges();
		assertEquals(0, SqlUtils.recordsInTable(null, null, "T"));
	}

	@Test
	void saveFromTaskWaitsForItsCoordinator() throws Exception {
		ERXObjectStoreCoordinator other = new ERXObjectStoreCoordinator("other");
		Task task = new Task();
		task.setParentObjectStore(other);
		// Locked before the task starts, and unlocked in finally so the task can still finish if
		// an assertion fails.
		other._lock().lock();
		try {
			ERXExecutorService.executorService().execute(task);
			Thread.sleep(700); // its editing context's own coordinator is free, yet the save waits
			// After 700 ms the latch is still at 1 and T has no row: the save is blocked.
			assertEquals(1, task.saved.getCount());
			assertEquals(0, SqlUtils.recordsInTable(null, null, "T"));
		} finally {
			other._lock().unlock();
		}
		// Once the lock is released the save must finish within 5 seconds and write exactly one
		// row.
		assertTrue(task.saved.await(5, TimeUnit.SECONDS));
		assertEquals(1, SqlUtils.recordsInTable(null, null, "T"));
	}
}
