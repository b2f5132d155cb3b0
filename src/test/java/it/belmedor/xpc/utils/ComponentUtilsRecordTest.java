/*
 * Builds a fresh database with a two-row Item table and checks that ComponentUtils looks up a
 * record by numeric or string id, returning null rather than throwing for bad input.
 */
package it.belmedor.xpc.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.webobjects.eoaccess.EOUtilities;
import com.webobjects.eocontrol.EOEditingContext;

import er.extensions.eof.ERXEC;

import it.belmedor.xpc.TestEnv;
import it.belmedor.xpc.mysql.SqlUtils;

import org.junit.jupiter.api.Test;

class ComponentUtilsRecordTest {

	@Test
	void recordForId() throws Exception {
		TestEnv.init();
		TestEnv.useNewDatabase("xpc_h1_rec");
		EOEditingContext ec = ERXEC.newEditingContext();
		// The table is created by raw SQL, so it only exists inside this test's database.
		EOUtilities.rawRowsForSQL(ec, null, "CREATE TABLE Item (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(9))", SqlUtils.dummyColArr);
		// AUTO_INCREMENT on an empty table gives ids 1 and 2, in insert order.
		EOUtilities.rawRowsForSQL(ec, null, "INSERT INTO Item (name) VALUES ('a'), ('b')", SqlUtils.dummyColArr);
		assertEquals("b", ComponentUtils.recordForId(ec, 2, "Item").valueForKey("name"));
		assertEquals("a", ComponentUtils.recordForIdStr(ec, "1", "Item").valueForKey("name"));
		// Null is returned for an id with no row, a null id and an unknown table name.
		assertNull(ComponentUtils.recordForId(ec, 3, "Item"));
		assertNull(ComponentUtils.recordForId(ec, null, "Item"));
		assertNull(ComponentUtils.recordForId(ec, 1, "Nope"));
		// An id string that does not parse as a number gives null.
		assertNull(ComponentUtils.recordForIdStr(ec, "1x", "Item"));
		assertNull(ComponentUtils.recordForIdStr(ec, null, "Item"));
	}
}
