/*
 * Drives DBVersionChecker.checkDbAndCreateIfNeeded through an Updater that records each callback
 * in calls. The first run, on a new empty database, creates the schema from the SQL file and
 * stores version 2. The second run starts after the stored version is forced back to 1, with a
 * current version of 3. It must call the upgrade step, then the ops step, then the post step, and
 * store 3. The XPM_db* system properties point XPM_PrefValues at the test database, and they are
 * cleared in finally.
 */
package it.belmedor.xpc._db;

import static org.junit.jupiter.api.Assertions.*;

import com.webobjects.eoaccess.EOUtilities;
import com.webobjects.eocontrol.EOEditingContext;

import er.extensions.eof.ERXEC;

import it.belmedor.xpc.TestEnv;
import it.belmedor.xpc.mysql.MysqlDirectWriter;
import it.belmedor.xpc.mysql.SqlUtils;
import it.belmedor.xpc.props.XPM_PrefValues;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DBVersionCheckerTest {

	/** The application's updater: its database from the XPM_db* settings, its SQL file a resource. */
	static class Updater implements DBVersUpdaterItf {
		/**
		 * One context per Updater, and the test reuses it for its own SQL checks against the same
		 * database.
		 */
		final EOEditingContext ec = ERXEC.newEditingContext();
		/**
		 * Records the order of callbacks so it can be compared with an exact List.of.
		 */
		final List<String> calls = new ArrayList<>();
		final int vers;

		Updater(int vers) {
			this.vers = vers;
		}

		public EOEditingContext ec() { return ec; }
		public String dbName() { return XPM_PrefValues.dbname(); }
		public String dbUser() { return XPM_PrefValues.dbuser(); }
		public String dbPass() { return XPM_PrefValues.dbpass(); }
		public String dbModelName() { return "XPCTest"; }
		public String sqlFileName() { return "xpc_h1.sql"; }
		public int currVersion() { return vers; }
		public String versTableEntityName() { return "DbVers"; }
		public String versTableVersFieldName() { return "theVers"; }
		public String versTableDateFieldName() { return "theDate"; }

		public void doDBUpdates(MysqlDirectWriter mw, int v) {
			// The test expects this once with the stored version (1), not once per version step,
			// so calls holds upd1 only.
			calls.add("upd" + v);
			mw.doCommand("UPDATE Item SET qty = qty + 10;");
		}

		public void doDbOps(MysqlDirectWriter mw) { calls.add("ops"); }
		public void doPostDBUpdates(int v) { calls.add("post" + v); }
	}

	@Test
	void checkDbAndCreateIfNeeded() throws Exception {
		TestEnv.init();
		TestEnv.useNewDatabase("xpc_h1_vers");
		String[][] settings = { { "XPM_dbname", "xpc_h1_vers" }, { "XPM_dbuser", TestEnv.dbUser }, { "XPM_dbpass", TestEnv.dbPass } };
		for (String[] p : settings)
			System.setProperty(p[0], p[1]);
		try {
			Updater u = new Updater(2);
			assertEquals(2, DBVersionChecker.checkDbAndCreateIfNeeded(u));
			assertEquals(List.of("ops"), u.calls);
			// Four rows come from the SQL file; the second run checks the count again to show that
			// upgrading did not recreate the table.
			assertEquals(4, SqlUtils.recordsInTable(null, null, "Item"));
			assertEquals(2, SqlUtils.maxValueForField(u.ec, null, "DbVers", "theVers"));

			// Raw SQL lowers the stored version to 1, so the next check sees an older database
			// than the current version 3.
			EOUtilities.rawRowsForSQL(u.ec, null, "UPDATE DbVers SET theVers = 1", SqlUtils.dummyColArr);
			u = new Updater(3);
			// The return value is the version found before upgrading: 1 here. On the empty
			// database it was 2, the version just created.
			assertEquals(1, DBVersionChecker.checkDbAndCreateIfNeeded(u));
			assertEquals(List.of("upd1", "ops", "post1"), u.calls);
			assertEquals(3, SqlUtils.maxValueForField(u.ec, null, "DbVers", "theVers"));
			assertEquals(4, SqlUtils.recordsInTable(null, null, "Item"));
			// The lowest qty reaches 13 only if the single +10 update ran exactly once on a row
			// that started at 3; a second run would give 23.
			assertEquals(13, SqlUtils.minValueForField(u.ec, null, "Item", "qty"));
		} finally {
			for (String[] p : settings)
				System.clearProperty(p[0]);
		}
	}
}
