/*
 * Stand-in for caldav4j's MkCalendarMethod, written from XPC's calls: an MKCALENDAR request on
 * commons-httpclient 3.1. Not the real caldav4j class.
 */
package org.osaf.caldav4j.methods;

import org.apache.commons.httpclient.HttpMethodBase;

public class MkCalendarMethod extends HttpMethodBase {
	public String getName() {
		return "MKCALENDAR";
	}
}
