/*
 * Runs the MariaDB helpers against a real server through the mysql client. Before each test,
 * TestEnv gives a fresh database, and most tests load it from xpc_h1.sql using executeSqlFile. Raw
 * SQL goes through sql(), and count() reads back rows of Item by name, so each test can check what
 * the helpers wrote.
 */
package it.belmedor.xpc.mysql;

import static org.junit.jupiter.api.Assertions.*;

import com.webobjects.eoaccess.EOUtilities;
import com.webobjects.eocontrol.EOEditingContext;

import er.extensions.eof.ERXEC;

import it.belmedor.xpc.TestEnv;
import it.belmedor.xpc.files.XPFileUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** DBStartupUtils, MysqlDirectWriter and SqlUtils on MariaDB, with its mysql client. */
class MysqlTest {
	/**
	 * All tests share this database name and the test credentials from TestEnv.
	 */
	static final String DB = "xpc_h1_my", U = TestEnv.dbUser, P = TestEnv.dbPass;
	String sqlFile;
	EOEditingContext ec;

	@BeforeEach
	void setUp() throws Exception {
		TestEnv.init();
		TestEnv.useNewDatabase(DB);
		ec = ERXEC.newEditingContext();
		sqlFile = XPFileUtils.fullPathToFile(null, "xpc_h1.sql");
	}

	void sql(String s) {
		// Raw statements run through EOF with the dummy column list, because their result rows are
		// never read.
		EOUtilities.rawRowsForSQL(ec, null, s, SqlUtils.dummyColArr);
	}

	int count(String name) {
		// Counts the Item rows whose name equals the given string, which lets the tests confirm
		// that writes happened.
		return SqlUtils.recordsInTableForStrKeyValue(ec, null, "Item", "name", name);
	}

	@Test
	void startupUtils() {
		String other = DB + "_new";
		// Dropping the database first makes the emptiness check start from a known state.
		sql("DROP DATABASE IF EXISTS " + other);
		assertTrue(DBStartupUtils.dbIsEmpty(ec, null, other, U, P)); // missing: created by executeSqlFile.sh
		sql("CREATE TABLE " + other + ".T (id INT)");
		assertFalse(DBStartupUtils.dbIsEmpty(ec, null, other, U, P));
		sql("DROP DATABASE " + other);
		DBStartupUtils.createEmptyDb(other, U, P);
		assertTrue(DBStartupUtils.dbIsEmpty(ec, null, other, U, P));
		DBStartupUtils.executeSqlFile(other, U, P, sqlFile);
		assertTrue(DBStartupUtils.dbHasTable(ec, null, other, "Item"));
		assertFalse(DBStartupUtils.dbHasTable(ec, null, other, "Nope"));
		assertTrue(DBStartupUtils.tableHasField(ec, null, other, "Item", "qty"));
		assertFalse(DBStartupUtils.tableHasField(ec, null, other, "Item", "nope"));
		// The loaded file holds 4 Item rows, and the table name here carries the database prefix
		// because the editing context points at DB.
		assertEquals(4, SqlUtils.recordsInTable(ec, null, other + ".Item"));
		sql("DROP DATABASE " + other);
	}

	@Test
	void checkDBVersionCallsHooks() {
		DBStartupUtils.executeSqlFile(DB, U, P, sqlFile);
		List<String> calls = new ArrayList<>();
		DBStartupUtils s = new DBStartupUtils() {
			protected void doDbOps(MysqlDirectWriter w) {
				calls.add("ops");
			}

			protected void doDBUpdates(MysqlDirectWriter w, int v) {
				calls.add("upd" + v);
				w.doCommand("ALTER TABLE Item ADD note VARCHAR(9);");
			}

			protected void doPostDBUpdates(EOEditingContext ec, int v) {
				calls.add("post" + v);
			}
		};
		// The first call on a new database returns 1 and stores version 1 in DbVers.
		assertEquals(1, s.checkDBVersion(ERXEC.newEditingContext(), DB, U, P, "DbVers", 1));
		assertEquals(1, SqlUtils.maxValueForField(ec, null, "DbVers", "theVers"));
		assertEquals(1, s.checkDBVersion(ERXEC.newEditingContext(), DB, U, P, "DbVers", 3));
		assertEquals(3, s.checkDBVersion(ERXEC.newEditingContext(), DB, U, P, "DbVers", 3));
		// The recorded list fixes the hook order. Every call runs doDbOps first. Only the first
		// call runs doDBUpdates, with 1. The second call then runs doPostDBUpdates with 1, and the
		// third runs doDbOps alone.
		assertEquals(List.of("ops", "upd1", "ops", "post1", "ops"), calls);
		assertEquals(3, SqlUtils.maxValueForField(ec, null, "DbVers", "theVers"));
		// The ALTER run by doDBUpdates must have reached the database.
		assertTrue(DBStartupUtils.tableHasField(ec, null, DB, "Item", "note"));
	}

	@Test
	void mysqlDirectWriter() throws Exception {
		DBStartupUtils.executeSqlFile(DB, U, P, sqlFile);
		MysqlDirectWriter w = new MysqlDirectWriter();
		w.open(U, P, DB);
		w.doCommand("INSERT INTO Item (name) VALUES ('w1');");
		// An unbalanced quote makes the check fail, so the command is not sent and no "w2" row
		// appears.
		assertFalse(w.doCommandWithChecks("INSERT INTO Item (name) VALUES ('w2);"));
		assertTrue(w.doCommandWithChecks("INSERT INTO Item (name) VALUES (\"w3\");"));
		// Once open, the writer refuses another user or host with IllegalStateException, but
		// reopening with the same arguments is allowed.
		assertThrows(IllegalStateException.class, () -> w.open("root", P, DB));
		assertThrows(IllegalStateException.class, () -> w.open("otherhost", U, P, DB));
		w.open(U, P, DB);
		w.closeAndReopen();
		// closeAndReopen must have flushed the earlier commands, since the counts are read through
		// a separate connection.
		assertEquals(List.of(1, 0, 1), List.of(count("w1"), count("w2"), count("w3")));
		w.doCommand("DELETE FROM Item WHERE name = 'w1';");
		w.close();
		assertEquals(0, count("w1"));
		sql("CREATE USER IF NOT EXISTS 'xpc_sp'@'localhost' IDENTIFIED BY 'a b$c'");
		sql("GRANT ALL ON " + DB + ".* TO 'xpc_sp'@'localhost'");
		MysqlDirectWriter s = new MysqlDirectWriter();
		s.open("xpc_sp", "a b$c", DB); // the password reaches mysql as it is
		s.doCommand("INSERT INTO Item (name) VALUES ('sp');");
		s.doCommand("SELECT REPEAT('x', 200000);"); // more output than a pipe holds
		// The preemptive timeout turns a hanging close into a failure instead of a stuck build.
		assertTimeoutPreemptively(Duration.ofSeconds(30), s::close);
		assertEquals(1, count("sp"));
		// A command is accepted only if it ends with ';' and its quotes are balanced, and null is
		// rejected.
		assertFalse(MysqlDirectWriter.commandQuotesAndEndOk("SELECT 1"));
		assertFalse(MysqlDirectWriter.commandQuotesAndEndOk("SELECT \"a;"));
		assertFalse(MysqlDirectWriter.commandQuotesAndEndOk(null));
		assertTrue(MysqlDirectWriter.commandQuotesAndEndOk("SELECT 'a', \"b\";"));
	}

	@Test
	void sqlUtils() {
		DBStartupUtils.executeSqlFile(DB, U, P, sqlFile);
		assertEquals(4, SqlUtils.recordsInTable(ec, null, "Item"));
		// A null editing context still works and gives the same count.
		assertEquals(4, SqlUtils.recordsInTable(null, null, "Item"));
		assertEquals(2, SqlUtils.recordsInTableForNumKeyValue(null, null, "Item", "qty", 5));
		assertEquals(1, SqlUtils.recordsInTableForStrKeyValue(null, null, "Item", "name", "l'a"));
		assertEquals(1, count("città"));
		assertEquals(3, SqlUtils.minValueForField(ec, null, "Item", "qty"));
		assertEquals(7, SqlUtils.maxValueForField(ec, null, "Item", "qty"));
		// DbVers exists but has no rows, so both min and max give null rather than zero.
		assertNull(SqlUtils.minValueForField(ec, null, "DbVers", "theVers"));
		assertNull(SqlUtils.maxValueForField(ec, null, "DbVers", "theVers"));
		// GregorianCalendar months start at 0, so 2 is March.
		GregorianCalendar c = new GregorianCalendar(2024, 2, 5, 7, 8, 9);
		// Date parts are written without zero padding.
		assertEquals("2024-3-5", SqlUtils.dateForMysql(c));
		assertEquals("2024-3-5 7:8:9", SqlUtils.dateForMysqlWithTime(c.getTime()));
	}
}
