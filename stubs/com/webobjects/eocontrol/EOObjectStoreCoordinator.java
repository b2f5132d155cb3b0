/*
 * Stand-in for WebObjects' EOObjectStoreCoordinator, written from XPC's calls. It holds the JDBC
 * connection of its editing contexts and a lock that is held while it fetches or saves. The
 * connection is opened from the properties dbConnectURLGLOBAL, dbConnectUserGLOBAL and
 * dbConnectPasswordGLOBAL, and opened again when the URL property changes. SQL errors are thrown
 * as JDBCAdaptorException. Not the real WebObjects class.
 */
package com.webobjects.eocontrol;

import com.webobjects.jdbcadaptor.JDBCAdaptorException;

import er.extensions.foundation.ERXProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantLock;

public class EOObjectStoreCoordinator extends EOObjectStore {
	private final ReentrantLock lock = new ReentrantLock();
	private Connection connection;
	private String connectionURL;

	public interface SQLWork<T> {
		T run(Connection connection) throws SQLException;
	}

	public ReentrantLock _lock() {
		return lock;
	}

	/** Runs work on this coordinator's connection, holding the lock. */
	public <T> T _withConnection(SQLWork<T> work) {
		lock.lock();
		try {
			String url = ERXProperties.stringForKey("dbConnectURLGLOBAL");
			if (connection == null || !connection.isValid(5) || !connectionURL.equals(url)) {
				if (connection != null)
					connection.close();
				connection = null;
				connection = DriverManager.getConnection(url, ERXProperties.stringForKey("dbConnectUserGLOBAL"),
						ERXProperties.stringForKey("dbConnectPasswordGLOBAL"));
				connectionURL = url;
			}
			return work.run(connection);
		} catch (SQLException e) {
			throw new JDBCAdaptorException(e.getMessage(), e);
		} finally {
			lock.unlock();
		}
	}
}
