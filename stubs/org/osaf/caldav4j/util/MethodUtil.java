/*
 * Stand-in for caldav4j's MethodUtil, written from XPC's calls: an executed method whose status is
 * not a success (2xx) throws CalDAV4JException. Not the real caldav4j class.
 */
package org.osaf.caldav4j.util;

import org.apache.commons.httpclient.HttpMethod;
import org.osaf.caldav4j.exceptions.CalDAV4JException;

public class MethodUtil {
	public static void StatusToExceptions(HttpMethod method) throws CalDAV4JException {
		int status = method.getStatusCode();
		if (status < 200 || status >= 300)
			throw new CalDAV4JException("Error " + status + " (" + method.getStatusText() + ") for " + method.getName() + " " + method.getPath());
	}
}
