package it.belmedor.xpc.ftpsender;

import static org.junit.jupiter.api.Assertions.*;

import com.webobjects.eoaccess.EOUtilities;
import com.webobjects.eocontrol.EOClassDescription;
import com.webobjects.foundation.NSTimestamp;

import er.extensions.concurrency.ERXExecutorService;
import er.extensions.eof.ERXEC;
import er.extensions.eof.ERXGenericRecord;

import it.belmedor.xpc.TestEnv;
import it.belmedor.xpc._ec.ECFactory;
import it.belmedor.xpc.mysql.SqlUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FtpSender and FtpSenderMulti against Apache FtpServer on loopback; the sender runs as an ERXExecutorService task. */
public class FtpSenderTest {
	/**
	 * One server serves every test; port holds the port the system gave its listener.
	 */
	static FtpServer server;
	static int port;
	/**
	 * The last sender started, kept so that the after-each step can stop it.
	 */
	static FtpSenderCommon started;
	@TempDir
	static Path home;

	/** The application's entity class for the queued files. */
	public static class FtpItem extends ERXGenericRecord implements FtpItemItf {
		public Boolean flagSent() { return (Boolean) storedValueForKey("flagSent"); }
		public void setFlagSent(Boolean v) { takeStoredValueForKey(v, "flagSent"); }
		public Integer id() { return (Integer) storedValueForKey("id"); }
		public void setId(Integer v) { takeStoredValueForKey(v, "id"); }
		public String theData() { return (String) storedValueForKey("theData"); }
		public void setTheData(String v) { takeStoredValueForKey(v, "theData"); }
		public NSTimestamp theDate() { return (NSTimestamp) storedValueForKey("theDate"); }
		public void setTheDate(NSTimestamp v) { takeStoredValueForKey(v, "theDate"); }
		public String theFtpFilename() { return (String) storedValueForKey("theFtpFilename"); }
		public void setTheFtpFilename(String v) { takeStoredValueForKey(v, "theFtpFilename"); }
		public String theFilenamePrefix() { return (String) storedValueForKey("theFilenamePrefix"); }
		public void setTheFilenamePrefix(String v) { takeStoredValueForKey(v, "theFilenamePrefix"); }
		public String theDestCharset() { return (String) storedValueForKey("theDestCharset"); }
		public void setTheDestCharset(String v) { takeStoredValueForKey(v, "theDestCharset"); }
	}

	@BeforeAll
	static void startServer() throws Exception {
		TestEnv.init();
		// The editing-context factory is set before sql, or anything else, asks ERXEC for an
		// editing context.
		ERXEC.setFactory(new ECFactory());
		// Binds the entity name FtpItem to the FtpItem class for this test's records.
		EOClassDescription.registerClassDescription(new EOClassDescription("FtpItem", FtpItem.class), FtpItem.class);
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port, which is read back after start.
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser u = new BaseUser();
		u.setName("xpc");
		u.setPassword("xpc");
		u.setHomeDirectory(home.toString());
		u.setAuthorities(List.of(new WritePermission()));
		um.save(u);
		sf.setUserManager(um);
		server = sf.createServer();
		server.start();
		// The bound port is known only after start, through the DefaultFtpServer's named listener.
		port = ((DefaultFtpServer) server).getListener("default").getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@AfterEach
	void quit() {
		if (started != null)
			started.quit(); // a no-op unless a test failed while the sender ran
	}

	@BeforeEach
	void setUp() throws Exception {
		// Each test gets its own new database, so rows left by one test don't reach the next.
		TestEnv.useNewDatabase("xpc_h1_ftp");
		sql("CREATE TABLE FtpItem (id INT AUTO_INCREMENT PRIMARY KEY, flagSent BOOLEAN, theData TEXT, theDate DATETIME,"
				+ " theFtpFilename VARCHAR(80), theFilenamePrefix VARCHAR(20), theDestCharset VARCHAR(20))");
	}

	static void sql(String s) {
		// A dummy column array lets rawRowsForSQL run statements that return no rows.
		EOUtilities.rawRowsForSQL(ERXEC.newEditingContext(), null, s, SqlUtils.dummyColArr);
	}

	static int rows(String key, Object value) {
		// A null key counts all rows; number and string values go to different SqlUtils counts.
		return value instanceof Number ? SqlUtils.recordsInTableForNumKeyValue(null, null, "FtpItem", key, (Number) value)
				: SqlUtils.recordsInTableForStrKeyValue(null, null, "FtpItem", key, (String) value);
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/** Starts the sender as the application does, and waits until it waits for its queue. */
	static void start(FtpSenderCommon s) throws InterruptedException {
		started = s;
		ERXExecutorService.executorService().execute(s);
		// TIMED_WAITING shows that the thread has finished its start-up work and is waiting, with
		// a timeout, so later checks can rely on that work.
		waitUntil(() -> s.thisThread != null && s.thisThread.getState() == Thread.State.TIMED_WAITING);
	}

	/** Waits until the sender's task has ended. */
	static void ended(FtpSenderCommon s) throws InterruptedException {
		// The task clears both thisThread and itemsQ when it ends.
		waitUntil(() -> s.thisThread == null && s.itemsQ == null);
	}

	@Test
	void ftpSenderFromSettings() throws Exception {
		Files.createDirectories(home.resolve("up"));
		Files.createDirectories(home.resolve("dest"));
		String[][] settings = { { "ftpItemTableEntityName", "FtpItem" }, { "hostname", "127.0.0.1" }, { "hostport", "" + port },
				{ "username", "xpc" }, { "password", "xpc" }, { "filenameformat", "yyyyMMdd" }, { "uploadDir", "up" },
				{ "destDir", "/dest" }, { "ageDaysForDeletingRecords", "30" } };
		// The settings are read as system properties when the instance is created, which is why
		// they can be cleared right after getInstance.
		for (String[] s : settings)
			System.setProperty("it.belmedor.ftpsender." + s[0], s[1]);
		FtpSender sender = FtpSender.getInstance();
		for (String[] s : settings)
			System.clearProperty("it.belmedor.ftpsender." + s[0]);
		// The two sent rows are 40 and 20 days old, checked against the 30-day limit.
		sql("INSERT INTO FtpItem (flagSent, theData, theDate) VALUES (1, 'x', NOW() - INTERVAL 40 DAY), (1, 'y', NOW() - INTERVAL 20 DAY)");
		start(sender);
		assertEquals(1, rows(null, null)); // the sent row older than 30 days is gone

		// The file name is the prefix, the date in yyyyMMdd form, an underscore, a five-digit
		// counter starting at 00001, and .txt.
		sender.addToQueue("pre_", new NSTimestamp(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05")), "città €", "ISO-8859-15");
		String name = "pre_20240305_00001.txt";
		waitUntil(() -> rows("theFtpFilename", name) == 1);
		// Both the remaining old row and the new one are now marked sent.
		assertEquals(2, rows("flagSent", 1));
		// The file in /dest holds the text encoded in ISO-8859-15, the destination charset given.
		assertArrayEquals("città €".getBytes("ISO-8859-15"), Files.readAllBytes(home.resolve("dest").resolve(name)));
		sender.quit();
		ended(sender);
	}

	@Test
	void ftpSenderMulti() throws Exception {
		sql("INSERT INTO FtpItem (flagSent, theData, theDate, theFilenamePrefix) VALUES (0, 'old', NOW(), 'm'),"
				+ " (1, 'x', NOW() - INTERVAL 400 DAY, NULL)");
		// Built directly from host, port, credentials and entity name; the name formatter must be
		// set before start.
		FtpSenderMulti m = new FtpSenderMulti("127.0.0.1", port, "xpc", "xpc", "FtpItem");
		SimpleDateFormat year = new SimpleDateFormat("yyyy");
		m.setFileNameDateFormatter(year);
		start(m); // unsent rows are sent at start, old sent ones deleted (365 days)
		// The unsent row with prefix m was uploaded at start as m, the current year, _00001 and
		// .txt.
		assertEquals("old", Files.readString(home.resolve("m" + year.format(new Date()) + "_00001.txt")));
		// The 400-day-old sent row is gone, and the single row left is the uploaded one, now sent.
		assertEquals(List.of(1, 1), List.of(rows(null, null), rows("flagSent", 1)));
		// Empty text must leave the table at one row.
		m.addToQueue("e", null, "", null);
		assertEquals(1, rows(null, null));
		m.quitGracefullyWhenDone();
		m.addToQueue("q", null, "last", null); // wakes it up: it ends, leaving the row for the next start
		ended(m);
		assertEquals(1, rows("flagSent", 0));

		// Starting the same object again sends the row left unsent, giving two sent rows.
		start(m);
		assertEquals(2, rows("flagSent", 1));
		// sendInterrupt ends the task as well.
		m.sendInterrupt();
		ended(m);
	}

	@Test
	void emptyRowAndFailedDeletionDontStopUploads() throws Exception {
		sql("INSERT INTO FtpItem (flagSent, theData, theDate) VALUES (1, 'x', NOW() - INTERVAL 400 DAY), (0, '', NOW())");
		// A foreign key from Ref to FtpItem.
		sql("CREATE TABLE Ref (item INT, FOREIGN KEY (item) REFERENCES FtpItem (id))");
		sql("INSERT INTO Ref VALUES (1)"); // the old sent row can't be deleted
		// The failed pruning at start does not stop the sender.
		FtpSenderMulti m = new FtpSenderMulti("127.0.0.1", port, "xpc", "xpc", "FtpItem");
		start(m); // the row with no data is marked done
		m.addToQueue("r", null, "ref", null);
		// Three sent rows: the old row that could not be deleted, the empty row marked done and
		// the new upload.
		waitUntil(() -> rows("flagSent", 1) == 3);
		m.quit();
		ended(m);
	}

	@Test
	void wrongPasswordStopsTask() throws Exception {
		sql("INSERT INTO FtpItem (flagSent, theData, theDate) VALUES (0, 'a', NOW())");
		// The wrong password makes the login fail, and that ends the task.
		FtpSenderMulti m = new FtpSenderMulti("127.0.0.1", port, "xpc", "wrong", "FtpItem");
		start(m);
		m.addToQueue(null, null, "b", null);
		ended(m);
		// Neither the stored row nor the queued one is sent, yet the queued text was still stored
		// as a row.
		assertEquals(2, rows("flagSent", 0));
	}
}
