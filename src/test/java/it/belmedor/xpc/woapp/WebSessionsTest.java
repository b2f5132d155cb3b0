/*
 * Tests SubListManager, which tracks additions to and deletions from a list of records in an
 * editing context until they are saved or cancelled, and OpenSessions, which keeps one entry per
 * session ID. The sub-list test uses a new database in which b and d are stored rows, while c, a,
 * e and f are inserted into the context and not yet saved.
 */
package it.belmedor.xpc.woapp;

import static org.junit.jupiter.api.Assertions.*;

import com.webobjects.eoaccess.EOUtilities;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOFetchSpecification;
import com.webobjects.eocontrol.EOSortOrdering;
import com.webobjects.foundation.NSArray;

import er.extensions.appserver.ERXSession;
import er.extensions.eof.ERXEC;
import er.extensions.eof.ERXGenericRecord;

import it.belmedor.xpc.TestEnv;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

@SuppressWarnings("unchecked")
class WebSessionsTest {
	static { TestEnv.init(); }

	/**
	 * Inserts a new Riga record into ec, so it shows in ec.insertedObjects until it is deleted or
	 * saved.
	 */
	static ERXGenericRecord newRow(EOEditingContext ec, String name) {
		ERXGenericRecord r = (ERXGenericRecord) EOUtilities.createAndInsertInstance(ec, "Riga");
		r.takeValueForKey(name, "name");
		return r;
	}

	@Test
	void subList() throws Exception {
		TestEnv.useNewDatabase("xpc_h2_sub");
		EOEditingContext ec = ERXEC.newEditingContext();
		EOUtilities.rawRowsForSQL(ec, "M", "CREATE TABLE Riga (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(9))", new NSArray<>());
		EOUtilities.rawRowsForSQL(ec, "M", "INSERT INTO Riga (name) VALUES ('b'), ('d')", new NSArray<>());
		NSArray<EOSortOrdering> byName = new NSArray<>(EOSortOrdering.sortOrderingWithKey("name", EOSortOrdering.CompareAscending));
		EOFetchSpecification spec = new EOFetchSpecification("Riga", null, byName);
		// The fetch sorted by name makes old equal to b, d.
		NSArray<ERXGenericRecord> old = ec.objectsWithFetchSpecification(spec);
		ERXGenericRecord b = old.get(0), d = old.get(1), c = newRow(ec, "c"), a = newRow(ec, "a");
		SubListManager<ERXGenericRecord> kept = new SubListManager<>(ec, old);
		kept.deleteFromList(b);
		kept.addToList(b, false, false); // an old one removed and added again stays in the EC
		// Cancelling returns the original list and leaves nothing pending deletion in the context.
		assertEquals(List.of(b, d), kept.cancelAllAndCleanup());
		assertEquals(List.of(), ec.deletedObjects());
		SubListManager<ERXGenericRecord> m = new SubListManager<>(ec, old);
		m.setSorter(byName);
		// The sorter keeps a, b, c, d in name order whatever the flags are, and adding c again
		// while present changes nothing.
		m.addToList(c, true, false);
		m.addToList(a, false, true);
		m.addToListIfNotPresent(c, false, false);
		assertEquals(List.of(a, b, c, d), m.recList());
		m.deleteFromList(a); // added now: gone from the EC
		m.deleteFromList(b); // an old one: kept for cancel
		assertEquals(List.of(c, d), m.recList());
		// Deleting an old row only records it in deletedList; the context deletes it on
		// saveChanges.
		assertEquals(List.of(c), ec.insertedObjects());
		assertEquals(List.of(b), m.deletedList());
		assertEquals(List.of(), ec.deletedObjects());
		// Cancelling restores b, removes the inserted c from the context and empties deletedList.
		assertEquals(List.of(b, d), m.cancelEditingSession());
		assertEquals(List.of(), ec.insertedObjects());
		assertEquals(List.of(), m.deletedList());
		ERXGenericRecord f = newRow(ec, "f");
		m.addToList(f, false, false);
		m.deleteFromList(f); // cancel started a new editing session
		assertEquals(List.of(), ec.insertedObjects());

		m.initForEditing();
		m.deleteFromList(b);
		// saveChanges(false) returns the remaining list and only now deletes b in the context.
		assertEquals(List.of(d), m.saveChanges(false));
		assertEquals(List.of(b), ec.deletedObjects());
		assertEquals(List.of(), m.deletedList());
		m.addToList(newRow(ec, "e"), false, false);
		m.deleteFromList(d);
		m.addToList(d, false, false);
		// Clearing the list drops the unsaved e from the context and records d, the one remaining
		// old row, as deleted, once even though it was deleted and re-added.
		m.deleteAllFromList();
		assertEquals(List.of(), m.recList());
		assertEquals(List.of(), ec.insertedObjects());
		assertEquals(List.of(d), m.deletedList());
		assertEquals(List.of(), m.saveChanges(true));
		assertEquals(List.of(b, d), ec.deletedObjects());
		// After the context saves, the fetch finds no rows, so both b and d were deleted in the
		// database.
		ec.saveChanges();
		assertEquals(List.of(), ec.objectsWithFetchSpecification(spec));
	}

	@Test
	void openSessions() {
		OpenSessions os = new OpenSessions();
		ERXSession s1 = new ERXSession("s1"), s2 = new ERXSession("s2");
		os.addSessionToList(s1);
		os.addSessionToList(s2);
		// A second session with ID s1 and one with a null ID are not added.
		os.addSessionToList(new ERXSession("s1"));
		os.addSessionToList(new ERXSession(null));
		List<ERXSession> copy = os.openSessions();
		assertEquals(Set.of(s1, s2), new HashSet<>(copy));
		// The returned list is a copy, so clearing it leaves the manager's list intact.
		copy.clear();
		os.removeSessionFromList(s1);
		assertEquals(List.of(s2), os.openSessions());
		// Removal works by session object or by ID string.
		os.removeSessionFromList("s2");
		assertEquals(List.of(), os.openSessions());
	}
}
