/*
 * Stand-in for caldav4j's CalDAV4JProtocolException, written from XPC's calls. Not the real
 * caldav4j class.
 */
package org.osaf.caldav4j.exceptions;

public class CalDAV4JProtocolException extends CalDAV4JException {
	public CalDAV4JProtocolException(String message) {
		super(message);
	}
}
