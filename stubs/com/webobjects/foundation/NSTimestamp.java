/*
 * Stand-in for WebObjects' NSTimestamp, written from XPC's calls: a java.sql.Timestamp, with
 * months counted from 1 in the field constructor. Not the real WebObjects class.
 */
package com.webobjects.foundation;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class NSTimestamp extends java.sql.Timestamp {

	public NSTimestamp() {
		super(System.currentTimeMillis());
	}

	public NSTimestamp(long millis) {
		super(millis);
	}

	public NSTimestamp(Date date) {
		super(date.getTime());
	}

	public NSTimestamp(int year, int month, int day, int hour, int minute, int second, TimeZone zone) {
		super(millis(year, month, day, hour, minute, second, zone));
	}

	private static long millis(int year, int month, int day, int hour, int minute, int second, TimeZone zone) {
		GregorianCalendar cal = new GregorianCalendar(zone);
		cal.clear();
		cal.set(year, month - 1, day, hour, minute, second);
		return cal.getTimeInMillis();
	}
}
