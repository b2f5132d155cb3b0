/*
 * Static helpers that build and edit ical4j components for the client: new events and to-dos get a
 * random lowercase-alphanumeric UID of calEvtUidLen characters, and lookup, replace and delete all
 * match components by their UID value. Time zones come from one shared registry whose access is
 * synchronized. Null inputs yield null or the input unchanged rather than exceptions.
 */
package it.belmedor.xpc.caldav;

import com.Ostermiller.util.RandPass;

import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.TimeZone;
import net.fortuna.ical4j.model.TimeZoneRegistry;
import net.fortuna.ical4j.model.TimeZoneRegistryFactory;
import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VToDo;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.DtStart;
import net.fortuna.ical4j.model.property.Duration;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Summary;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

public class XPCaldavHelper {
	
	public static final int calEvtUidLen = 28; // Current module length of UIDs for calendar components
	
	public static Uid generateUid() {
		RandPass rand = new RandPass(RandPass.LOWERCASE_LETTERS_AND_NUMBERS_ALPHABET);
		// Each call draws a fresh random value; it is not compared with UIDs already in any
		// calendar.
		return new Uid(rand.getPass(calEvtUidLen));
	}
	
	public static String getUid(CalendarComponent comp) {
		if (comp == null) return null;
		Property p = comp.getProperty("UID");
		if (p != null) return p.getValue();
		return null;
	}
	
	public static VEvent getEvent(Calendar cal, String uid) {
		CalendarComponent event = getCalendarComponent(cal, uid);
		// A component with the matching UID but of another type still yields null.
		if (event != null && event instanceof VEvent) return (VEvent) event;
		return null;
	}

	public static VToDo getToDo(Calendar cal, String uid) {
		CalendarComponent todo = getCalendarComponent(cal, uid);
		if (todo != null && todo instanceof VToDo) return (VToDo) todo;
		return null;
	}
	
	public static CalendarComponent getCalendarComponent(Calendar cal, String uid) {
		if (cal == null || uid == null) return null;
		ComponentList clist = cal.getComponents();
		// Returns the first component whose UID equals uid; components without a UID never match,
		// since equals(null) is false.
		for (Object c : clist) {
			if (c instanceof CalendarComponent) {
				if (uid.equals(getComponentUid((CalendarComponent) c)))
					return (CalendarComponent) c;
			}
		}
		return null;
	}
	
	public static String getComponentUid(CalendarComponent comp) {
		if (comp == null) return null;
		Property p = comp.getProperty("UID");
		if (p != null) return p.getValue();
		return null;
	}
	
	public static VEvent setEventDescription(VEvent event, String description) {
		if (event == null) return null;
		PropertyList pl = event.getProperties();
		Description d = event.getDescription();
		// The existing Description is removed before adding, so it is replaced; a null description
		// just clears it.
		if (d != null) pl.remove(d);
		if (description != null) pl.add(new Description(description));
		return event;
	}

	public static VEvent setEventSummary(VEvent event, String summary) {
		if (event == null) return null;
		PropertyList pl = event.getProperties();
		Summary d = event.getSummary();
		if (d != null) pl.remove(d);
		if (summary != null) pl.add(new Summary(summary));
		return event;
	}

	public static VEvent createAllDayEvent(java.util.Calendar date, String summary) {
		if (date == null) return null;
		// Mutates the caller's Calendar, setting 23:59 before converting to a date-only value.
		date.set(java.util.Calendar.HOUR_OF_DAY, 23);
		date.set(java.util.Calendar.MINUTE, 59);
		Date vDate = new Date(date.getTime());
		VEvent e = new VEvent(vDate, summary);
		e.getProperties().add(generateUid());
		return e;
	}
	
	public static VEvent createEvent(java.util.Calendar startDate,
			java.util.Calendar endDate, String summary) {
		if (startDate == null) return null;
		// A null end yields an all-day event on the start date.
		if (endDate == null) return createAllDayEvent(startDate, summary);
		DateTime dFrom = new DateTime(startDate.getTime());
		//Specifity the tz. for startDate (assuming that the tz of endDate is the same)
		TimeZone tz = timezoneForId(startDate.getTimeZone().getID());
		dFrom.setTimeZone(tz);
		DateTime dTo = new DateTime(endDate.getTime());
		dTo.setTimeZone(tz);
		VEvent e = new VEvent(dFrom, dTo, summary);
		e.getProperties().add(generateUid());
		return e;
	}
	
	static TimeZoneRegistry tzr = TimeZoneRegistryFactory.getInstance().createRegistry();
	protected static TimeZone timezoneForId(String timeZoneID) {
		// A null ID falls back to Europe/Rome.
		if (timeZoneID == null) timeZoneID = "Europe/Rome";
		TimeZone timeZone;
		// The registry is static and shared by every caller, hence the lock around lookups.
		synchronized (tzr) {
			timeZone = tzr.getTimeZone(timeZoneID);
		}
		return timeZone;
	}
	
	public static VToDo createToDo(java.util.Calendar startDate,
			java.util.Calendar endDate, String summary, String description) {
		if (startDate == null) return null;
		VToDo e = new VToDo();
		PropertyList props = e.getProperties();
		props.add(generateUid());
		if (startDate != null) {
			TimeZone tz = timezoneForId(startDate.getTimeZone().getID());
			java.util.Date sd = startDate.getTime();
			DateTime todoStart = new DateTime(sd);
			todoStart.setTimeZone(tz);
			props.add(new DtStart(todoStart));
			if (endDate != null) {
				// The end is stored as a Duration measured from the start, not as a separate end
				// date.
				props.add(new Duration(sd, endDate.getTime()));
			}
		}
		if (summary != null) props.add(new Summary(summary));
		if (description != null) props.add(new Description(description));
		return e;
	}
	
	public static Calendar createCalendar() {
		Calendar	cal = new Calendar();
		PropertyList props = cal.getProperties();
		// Every calendar gets the same product id, version 2.0 and Gregorian scale, ready for
		// components to be added.
		props.add(new ProdId("-//Ben Fortuna//iCal4j 1.0//EN"));
		props.add(Version.VERSION_2_0);
		props.add(CalScale.GREGORIAN);
		return cal;
	}
	
	public static Calendar updateCalendar(Calendar cal, CalendarComponent comp) {
		// Replaces by UID: a component with comp's UID is removed, then comp is appended; a null
		// cal or comp leaves things unchanged.
		cal = deleteFromCalendar(cal, comp);
		return addToCalendar(cal, comp);
	}
	
	public static Calendar addToCalendar(Calendar cal, CalendarComponent comp) {
		if (cal != null && comp != null)
			cal.getComponents().add(comp);
		return cal;
	}

	public static Calendar deleteFromCalendar(Calendar cal, CalendarComponent comp) {
		if (cal != null && comp != null) {
			// Only the first component with the same UID is removed; a comp without a UID removes
			// nothing.
			CalendarComponent existingComponent = getCalendarComponent(cal, getUid(comp));
			if (existingComponent != null) 
				cal.getComponents().remove(existingComponent);
		}
		return cal;
	}

}
