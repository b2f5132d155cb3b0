/*
 * Stand-in for caldav4j's CalDAV4JException, written from XPC's calls. Not the real caldav4j class.
 */
package org.osaf.caldav4j.exceptions;

public class CalDAV4JException extends Exception {

	public CalDAV4JException(String message) {
		super(message);
	}

	public CalDAV4JException(String message, Throwable cause) {
		super(message, cause);
	}
}
