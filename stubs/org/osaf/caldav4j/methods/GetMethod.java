/*
 * Stand-in for caldav4j's GetMethod, written from XPC's calls: commons-httpclient 3.1's GET, whose
 * body ical4j parses as a calendar. Not the real caldav4j class.
 */
package org.osaf.caldav4j.methods;

import java.io.IOException;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;

public class GetMethod extends org.apache.commons.httpclient.methods.GetMethod {

	public Calendar getResponseBodyAsCalendar() throws IOException, ParserException {
		return new CalendarBuilder().build(getResponseBodyAsStream());
	}
}
