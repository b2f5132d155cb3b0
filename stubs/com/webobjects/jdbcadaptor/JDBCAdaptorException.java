/*
 * Stand-in for WebObjects' JDBCAdaptorException, written from XPC's calls: an SQL error of the
 * stand-in's JDBC access. Not the real WebObjects class.
 */
package com.webobjects.jdbcadaptor;

import java.sql.SQLException;

public class JDBCAdaptorException extends RuntimeException {
	public JDBCAdaptorException(String message, SQLException cause) {
		super(message, cause);
	}
}
