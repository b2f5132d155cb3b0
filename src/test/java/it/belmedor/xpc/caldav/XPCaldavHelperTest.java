/*
 * Checks the static XPCaldavHelper functions on local ical4j objects, with no server. It covers
 * how calendars, timed and all-day events and to-dos are built, and how their uids look. It also
 * covers lookup, update and delete by uid in a Calendar, and what each function returns for null
 * or uid-less input.
 */
package it.belmedor.xpc.caldav;

import static it.belmedor.xpc.caldav.XPCaldavHelper.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VToDo;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;
import org.junit.jupiter.api.Test;

class XPCaldavHelperTest {

	/**
	 * Month 2 is March, since Calendar months count from 0. clear() zeroes the seconds and
	 * milliseconds, so values are exact to the minute.
	 */
	static java.util.Calendar at(String tz, int hour, int minute) {
		java.util.Calendar c = new GregorianCalendar(TimeZone.getTimeZone(tz));
		c.clear();
		c.set(2024, 2, 15, hour, minute);
		return c;
	}

	@Test
	void createsCalendarsEventsAndToDos() {
		Calendar cal = createCalendar();
		// createCalendar fills in the product id, version 2.0 and the Gregorian scale.
		assertEquals("-//Ben Fortuna//iCal4j 1.0//EN", cal.getProductId().getValue());
		assertEquals(Version.VERSION_2_0, cal.getVersion());
		assertEquals(CalScale.GREGORIAN, cal.getCalendarScale());

		VEvent ev = createEvent(at("America/New_York", 10, 0), at("America/New_York", 11, 30), "Riunione");
		// A timed event keeps the input calendar's zone, and its values show local time: 10:00
		// stays 100000, with no conversion to UTC.
		assertEquals("America/New_York", ((DateTime) ev.getStartDate().getDate()).getTimeZone().getID());
		assertEquals("20240315T100000", ev.getStartDate().getValue());
		assertEquals("20240315T113000", ev.getEndDate().getValue());
		assertEquals("Riunione", ev.getSummary().getValue());

		java.util.Calendar day = at("Europe/Rome", 8, 0);
		// A null end makes an all-day event: DTSTART carries VALUE=DATE and only the date.
		VEvent allDay = createEvent(day, null, "Ferie");
		assertEquals("DATE", allDay.getStartDate().getParameter("VALUE").getValue());
		assertEquals("20240315", allDay.getStartDate().getValue());
		// createEvent changes the Calendar passed in: day was 08:00 and afterwards reads 23:59,
		// that is 23*60+59 = 1439 minutes.
		assertEquals(23 * 60 + 59, day.get(java.util.Calendar.HOUR_OF_DAY) * 60 + day.get(java.util.Calendar.MINUTE));

		VToDo td = createToDo(at("Europe/Rome", 9, 0), at("Europe/Rome", 11, 15), "Da fare", "Note");
		assertEquals("Europe/Rome", ((DateTime) td.getStartDate().getDate()).getTimeZone().getID());
		// From 9:00 to 11:15 gives PT2H15M; with a null end the to-do has no duration.
		assertEquals("PT2H15M", td.getDuration().getValue());
		assertEquals("Note", td.getDescription().getValue());
		assertNull(createToDo(at("Europe/Rome", 9, 0), null, null, null).getDuration());

		// Each uid is 28 lowercase letters or digits, and two components get different uids.
		for (CalendarComponent c : new CalendarComponent[] { ev, allDay, td, createAllDayEvent(day, "x") })
			assertTrue(getUid(c).matches("[a-z0-9]{28}"), getUid(c));
		assertNotEquals(getUid(ev), getUid(td));
		// A null start makes each creator return null.
		assertNull(createEvent(null, day, "x"));
		assertNull(createAllDayEvent(null, "x"));
		assertNull(createToDo(null, day, "x", "y"));
	}

	@Test
	void findsEditsReplacesAndDeletesByUid() {
		java.util.Calendar day = at("Europe/Rome", 8, 0);
		VEvent ev = createAllDayEvent(day, "A");
		VToDo td = createToDo(day, null, "T", null);
		Calendar cal = addToCalendar(addToCalendar(createCalendar(), ev), td);
		String uid = getUid(ev);
		// getCalendarComponent matches any type by uid; getEvent and getToDo also require the
		// type, so a cross lookup gives null.
		assertSame(ev, getCalendarComponent(cal, uid));
		assertSame(ev, getEvent(cal, uid));
		assertNull(getToDo(cal, uid));
		assertSame(td, getToDo(cal, getUid(td)));
		assertNull(getEvent(cal, getUid(td)));
		assertNull(getEvent(cal, "nessuno"));

		// The setters return the component, so they chain. A second description replaces the
		// first, leaving one DESCRIPTION property, and null removes the property.
		setEventDescription(setEventSummary(ev, "B"), "d1");
		setEventDescription(ev, "d2");
		assertEquals("B", ev.getSummary().getValue());
		assertEquals(1, ev.getProperties("DESCRIPTION").size());
		assertEquals("d2", ev.getDescription().getValue());
		setEventDescription(setEventSummary(ev, null), null);
		assertNull(ev.getSummary());
		assertNull(ev.getDescription());

		VEvent other = new VEvent(new PropertyList());
		other.getProperties().add(new Uid(uid));
		// updateCalendar swaps in the component with the same uid: the count stays 2 and the same
		// Calendar is returned.
		assertSame(cal, updateCalendar(cal, other));
		assertEquals(2, cal.getComponents().size());
		assertSame(other, getEvent(cal, uid));
		// Removal goes by uid, so another object with that uid removes the stored one.
		deleteFromCalendar(cal, other);
		assertEquals(1, cal.getComponents().size());
		assertNull(getEvent(cal, uid));

		assertNull(getUid(null));
		assertNull(getUid(new VEvent(new PropertyList())));
		assertNull(getCalendarComponent(null, uid));
		assertNull(getCalendarComponent(cal, null));
		assertNull(setEventSummary(null, "x"));
		assertNull(setEventDescription(null, "x"));
		assertNull(addToCalendar(null, ev));
		assertSame(cal, updateCalendar(cal, null));
		// A component without a uid matches nothing, and the count stays 1.
		deleteFromCalendar(cal, new VEvent(new PropertyList()));
		assertEquals(1, cal.getComponents().size());
	}
}
