package it.belmedor.xpc.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.webobjects.appserver.WOComponent;
import com.webobjects.appserver.WODisplayGroup;
import com.webobjects.appserver.WORequest;
import com.webobjects.eoaccess.EODatabaseDataSource;
import com.webobjects.eoaccess.EOUtilities;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOFetchSpecification;
import com.webobjects.eocontrol.EOSortOrdering;
import com.webobjects.foundation.NSArray;

import er.extensions.eof.ERXDatabaseDataSource;
import er.extensions.eof.ERXEC;
import er.extensions.eof.ERXGenericRecord;
import er.extensions.eof.ERXQ;

import it.belmedor.xpc.TestEnv;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

@SuppressWarnings("unchecked")
class WebUtilsTest {
	static { TestEnv.init(); }

	/**
	 * Builds a record from alternating key and value arguments, so the count must be even or kv[i
	 * + 1] runs past the end.
	 */
	static ERXGenericRecord rec(Object... kv) {
		ERXGenericRecord r = new ERXGenericRecord();
		for (int i = 0; i < kv.length; i += 2)
			r.takeValueForKey(kv[i + 1], (String) kv[i]);
		return r;
	}

	/**
	 * Reads one key from each row so that an order can be compared with List.of.
	 */
	static List<Object> values(List<?> rows, String key) {
		return rows.stream().map(r -> ((ERXGenericRecord) r).valueForKey(key)).toList();
	}

	@Test
	void sortManager() {
		WODisplayGroup dg = new WODisplayGroup();
		dg.setObjectArray(new NSArray<>(rec("last", "Rossi", "first", "Mario", "age", 40), rec("last", "Bianchi", "first", "Luca", "age", 50),
				rec("last", "Rossi", "first", "Anna", "age", 30)));
		DGListSortManager m = new DGListSortManager(dg);
		m.addSelectorForKey(null, "first", "last"); // no primary sorter yet: ignored
		// Because the earlier call was ignored, there is no sorter under first, so removal reports
		// false.
		assertFalse(m.removeSorter("first"));
		m.addPrimarySelectorForKey(EOSortOrdering.CompareDescending, "last");
		m.addSelectorForKey(null, "last", "first");
		m.addSelectorForKey(null, "last", null); // replaces the first ordering, keeps the second
		// A key-value read of a column name acts as a click: this first click sorts last
		// ascending, Bianchi before Rossi, with first breaking the tie, Anna before Mario.
		m.valueForKeyPath("last");
		assertEquals(List.of("Luca", "Anna", "Mario"), values(dg.displayedObjects(), "first"));
		// The anonymous subclass's field lets key-value coding reach the manager through the path
		// listSorter.css.last.
		WOComponent page = new WOComponent(null) { DGListSortManager listSorter = m; }; // a template's class binding
		assertEquals("lsm sort-ascending", page.valueForKeyPath("listSorter.css.last"));
		// A column that is not the current sort gets only the base class lsm.
		assertEquals("lsm", m.valueForKeyPath("css.age"));
		// A second click on the same column flips last to descending, while the tie-break on first
		// stays ascending.
		m.valueForKey("last");
		assertEquals(List.of("Anna", "Mario", "Luca"), values(dg.displayedObjects(), "first"));
		assertEquals("lsm sort-descending", page.valueForKeyPath("listSorter.css.last"));
		// Registers age descending; the click that follows gives ages 50, 40, 30 and the
		// descending class.
		m.addSorter(new NSArray<>(EOSortOrdering.sortOrderingWithKey("age", EOSortOrdering.CompareDescending)));
		m.valueForKey("age");
		assertEquals(List.of("Luca", "Mario", "Anna"), values(dg.displayedObjects(), "first"));
		assertEquals("lsm sort-descending", m.valueForKeyPath("css.age"));
		// Removing the sorter that is current leaves no current sorter.
		assertTrue(m.removeSorter("age"));
		assertNull(m.currentSorter());
	}

	@Test
	void displayGroupEdits() {
		ERXGenericRecord a = rec("n", 1), b = rec("n", 2), c = rec("n", 3), d = rec("n", 4), e = rec("n", 5);
		WODisplayGroup dg = new WODisplayGroup();
		dg.setNumberOfObjectsPerBatch(2);
		// With two objects per batch, a to d fill batches 1 and 2, and adding e selects it and
		// shows batch 3, which holds only e.
		ComponentUtils.assignListToDispGroup(dg, new NSArray<>(a, b, c, d));
		ComponentUtils.addElementToDg(dg, e);
		assertSame(e, dg.selectedObject());
		assertEquals(List.of(e), dg.displayedObjects());
		// b is already present, so it is selected rather than added again, and the display moves
		// to batch 1, which holds a and b.
		ComponentUtils.addElementToDgIfMissing(dg, b);
		assertEquals(List.of(a, b, c, d, e), dg.allObjects());
		assertSame(b, dg.selectedObject());
		assertEquals(1, dg.currentBatchIndex());
		dg.setCurrentBatchIndex(3);
		ComponentUtils.removeElementFromDg(dg, e); // the last batch empties: show the new last one
		// The selection is cleared even though the selected b was not the object removed.
		assertNull(dg.selectedObject());
		assertEquals(List.of(c, d), dg.displayedObjects());
		// Removing a, c and d leaves b alone, and the display shows it on batch 1.
		ComponentUtils.removeSelectionFromDg(dg, new NSArray<>(a, c, d));
		assertEquals(List.of(b), dg.displayedObjects());
		// A null list empties the group and resets the batch index to 1.
		ComponentUtils.assignListToDispGroup(dg, null);
		assertEquals(List.of(), dg.allObjects());
		assertEquals(1, dg.currentBatchIndex());
	}

	@Test
	void displayGroupOnTable() throws Exception {
		TestEnv.useNewDatabase("xpc_h2_dg");
		EOEditingContext ec1 = ERXEC.newEditingContext(), ec2 = ERXEC.newEditingContext();
		// The Person table is created and filled through raw SQL on model M, so the fetch runs
		// against real rows with ids 1 to 3.
		EOUtilities.rawRowsForSQL(ec1, "M", "CREATE TABLE Person (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(9))", new NSArray<>());
		EOUtilities.rawRowsForSQL(ec1, "M", "INSERT INTO Person (name) VALUES ('a'), ('b'), ('c')", new NSArray<>());
		ERXDatabaseDataSource ds = new ERXDatabaseDataSource(ec1, "Person");
		// The qualifier id < 3 limits fetches to a and b, while recordsInDgTable later counts all
		// three rows.
		EOFetchSpecification spec = new EOFetchSpecification("Person", ERXQ.lessThan("id", 3), null);
		ds.setFetchSpecification(spec);
		WODisplayGroup dg = new WODisplayGroup();
		dg.setDataSource(ds);
		// Given the data source's own editing context, the group keeps the same data source
		// object.
		ComponentUtils.adjustDisplayGroupEditingContext(dg, ec1);
		assertSame(ds, dg.dataSource());
		// With another context the data source reports ec2 and still holds the same fetch
		// specification instance.
		ComponentUtils.adjustDisplayGroupEditingContext(dg, ec2);
		assertSame(ec2, dg.dataSource().editingContext());
		assertSame(spec, ((EODatabaseDataSource) dg.dataSource()).fetchSpecification());
		dg.setSelectedObject("x");
		// resetDispGroup clears the selection and refetches, so the rows come from ec2 and are
		// limited by the qualifier.
		ComponentUtils.resetDispGroup(dg);
		assertNull(dg.selectedObject());
		assertEquals(List.of("a", "b"), values(dg.allObjects(), "name"));
		assertSame(ec2, ((ERXGenericRecord) dg.allObjects().get(0)).editingContext());
		// The count covers the whole table, 3, ignoring the qualifier, and a null group gives 0.
		assertEquals(3, ComponentUtils.recordsInDgTable(dg, "M"));
		assertEquals(0, ComponentUtils.recordsInDgTable(null, "M"));
	}

	@Test
	void rowPositions() {
		RowListPosMgr m = new RowListPosMgr("pos", false);
		ERXGenericRecord a = rec("name", "z"), b = rec("name", "x"), c = rec("name", "y");
		// Starting from null builds a list; b, added after a, goes in front of a, while the
		// LastPos variant appends c, giving b, a, c.
		NSArray<ERXGenericRecord> rows = m.renumberAndSortRows(null, a, false);
		rows = m.renumberAndSortRows(rows, b, false);
		rows = m.renumberAndSortRowsLastPos(rows, c, false);
		assertEquals(List.of(b, a, c), rows);
		// Index 2 in b, a, c counts from zero and points at c.
		m.indexInRepetition = 2;
		m.setRowListItemPosition(1); // c typed to position 1
		rows = m.renumberAndSortRows(rows, null, false);
		assertEquals(List.of(c, b, a), rows);
		// Position 3 for c, already in the list, moves it rather than duplicating it, and
		// positions are rewritten as 1, 2, 3.
		m.additionalRowPosition = 3;
		rows = m.renumberAndSortRows(rows, c, true);
		assertEquals(List.of(b, a, c), rows);
		assertEquals(List.of(1, 2, 3), values(rows, "pos"));
		m.additionalRowPosition = null;
		// With additionalRowPosition cleared and addLinesLastPos on, the new row d goes to the
		// end.
		m.setAddLinesLastPos(true);
		ERXGenericRecord d = rec("name", "w");
		rows = m.renumberAndSortRows(rows, d, false);
		assertEquals(List.of(b, a, c, d), rows);
		// rebuildRowListIndex orders by the stored pos values, so a with 9 moves last, b, c, d, a,
		// and the rows are renumbered 1 to 4.
		a.takeValueForKey(9, "pos");
		rows = m.rebuildRowListIndex(rows);
		assertEquals(List.of(b, c, d, a), rows);
		assertEquals(List.of(1, 2, 3, 4), values(rows, "pos"));
		// Names w, x, y, z give d, b, c, a, and the positions are renumbered to match.
		rows = m.sortUsingSorterAndRenumber(rows, new NSArray<>(EOSortOrdering.sortOrderingWithKey("name", EOSortOrdering.CompareAscending)));
		assertEquals(List.of(d, b, c, a), rows);
		assertEquals(List.of(1, 2, 3, 4), values(rows, "pos"));
		// The odd and even classes follow indexInRepetition: 2 gives even, 3 gives odd.
		assertEquals(List.of("even", "even2"), List.of(m.oddEvenClass(), m.oddEvenClass2()));
		m.indexInRepetition = 3;
		assertEquals(List.of("odd", "odd2"), List.of(m.oddEvenClass(), m.oddEvenClass2()));
		// Index 3 now holds a, whose position is 4.
		assertEquals(4, m.rowListItemPosition());
	}

	static WORequest req(Map<String, List<String>> headers) {
		return new WORequest("GET", "/", "HTTP/1.1", headers, null, null);
	}

	@Test
	void userIp() {
		String[] names = { "HTTP_CLIENT_IP", "X-Forwarded-For", "X-Real-IP", "HTTP_X_FORWARDED_FOR", "HTTP_X_FORWARDED",
				"HTTP_FORWARDED_FOR", "HTTP_FORWARDED", "HTTP_X_CLUSTER_CLIENT_IP", "REMOTE_ADDR", "REMOTE_HOST" };
		Map<String, List<String>> h = new HashMap<>();
		for (int i = 0; i < names.length; i++)
			h.put(names[i], List.of("10.0.0." + i));
		// Each round expects the first header in names that still has a value and then empties it,
		// so the loop fixes the order of precedence from HTTP_CLIENT_IP down to REMOTE_HOST.
		for (int i = 0; i < names.length; i++) {
			assertEquals("10.0.0." + i, XPCUtils.findUserIP(req(h)));
			h.put(names[i], List.of());
		}
		// With every header empty, and with no request at all, the result is null.
		assertNull(XPCUtils.findUserIP(req(h)));
		assertNull(XPCUtils.findUserIP(null));
	}

	@Test
	void browserLanguage() {
		// Limits the localizer to Italian and English; the property is cleared at the end so that
		// later tests see the default.
		System.setProperty("er.extensions.ERXLocalizer.availableLanguages", "(Italian, English)");
		WORequest it = req(Map.of("Accept-Language", List.of("de-DE,it;q=0.8,en;q=0.5")));
		// de comes first but German is not available, so the next code, it, is chosen.
		assertEquals("it", XPCUtils.browserLanguageCode(it));
		assertEquals("Italian", XPCUtils.localizerForBrowserLanguages(it).language());
		// Without an Accept-Language header there is no code, and the localizer falls back to
		// English, as it does for a null request.
		assertNull(XPCUtils.browserLanguageCode(req(Map.of())));
		assertEquals("English", XPCUtils.localizerForBrowserLanguages(req(Map.of())).language());
		assertEquals("English", XPCUtils.localizerForBrowserLanguages(null).language());
		System.clearProperty("er.extensions.ERXLocalizer.availableLanguages");
	}
}
