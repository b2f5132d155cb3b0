package it.belmedor.xpc;

import er.extensions.appserver.ERXApplication;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * What the tests share: the stand-in application, and the settings that point the stand-in at the
 * MariaDB server that .ci/run starts on this machine (user xpc, password xpc).
 */
public class TestEnv {
	public static final String dbUser = "xpc";
	public static final String dbPass = "xpc";
	static final String server = "jdbc:mariadb://127.0.0.1:3306/";

	static {
		System.setProperty("WOApplicationName", "XPCTest");
		System.setProperty("dbConnectUserGLOBAL", dbUser);
		System.setProperty("dbConnectPasswordGLOBAL", dbPass);
		if (ERXApplication.application() == null)
			new ERXApplication();
	}

	/** Creates the stand-in application once. */
	public static void init() {
	}

	/** Recreates database db empty, and points the stand-in's connection at it. */
	public static void useNewDatabase(String db) throws SQLException {
		try (Connection c = DriverManager.getConnection(server, dbUser, dbPass); Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + db);
			s.execute("CREATE DATABASE " + db);
		}
		System.setProperty("dbConnectURLGLOBAL", server + db);
	}
}
