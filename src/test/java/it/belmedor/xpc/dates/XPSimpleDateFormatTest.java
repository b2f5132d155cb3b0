/*
 * Checks XPSimpleDateFormat, with the day/month/year pattern that round-trips 31/12/2020. It
 * rejects five-digit years and has NoException variants that return null. It also checks
 * XPSimpleDateFormat5, which accepts both that pattern and yyyy-MM-dd, and the timestamp string
 * used in file names.
 */
package it.belmedor.xpc.dates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class XPSimpleDateFormatTest {

	@Test
	void parseWithYearCheck() throws ParseException {
		XPSimpleDateFormat f = new XPSimpleDateFormat(XPSimpleDateFormat.dateFormatterString);
		assertEquals("31/12/2020", f.format(f.parse("31/12/2020")));
		assertEquals("31/12/2020", f.format(f.parseObject("31/12/2020")));
		// A five-digit year is refused by both parse and parseDate; the NoException forms return
		// null for it, for null and for text that is not a date.
		assertThrows(ParseException.class, () -> f.parse("01/01/12345"));
		assertThrows(ParseException.class, () -> f.parseDate("01/01/12345"));
		assertNull(f.parseNoException("01/01/12345"));
		assertNull(f.parseNoException(null));
		assertNull(f.parseDateNoException("xx"));
		assertNull(f.formatNoException(null));
		assertEquals("31/12/2036", f.format(XPSimpleDateFormat.theFuture));
		// At epoch zero in UTC the time format gives 00:00.
		assertEquals("00:00", new XPSimpleDateFormat(XPSimpleDateFormat.dateFormatterTime, TimeZone.getTimeZone("UTC")).format(new Date(0)));
	}

	@Test
	void twoInputShapes() throws ParseException {
		XPSimpleDateFormat5 f = new XPSimpleDateFormat5(XPSimpleDateFormat.dateFormatterString, TimeZone.getTimeZone("UTC"));
		assertEquals(f.parse("31/12/2020"), f.parse("2020-12-31"));
		assertEquals("31/12/2020", f.formatNoException(f.parseDate("2020-12-31")));
		assertThrows(ParseException.class, () -> f.parse("12345-01-01"));
		// Text starting with "/" goes to the yyyy-MM-dd parser and fails, so the result is null.
		assertNull(f.parseNoException("/12/2020"), "a leading slash goes to the yyyy-MM-dd parser");
		assertNull(f.parseDateNoException(null));
		f.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
		// Midnight in GMT+2 is two hours before the epoch: -2 * 3600 * 1000 = -7200000 ms, and
		// both parsers must agree.
		assertEquals(-7200000L, f.parse("1970-01-01").getTime(), "setTimeZone reaches the yyyy-MM-dd parser");
		assertEquals(-7200000L, f.parse("01/01/1970").getTime());
	}

	@Test
	void dateStringForFileName() {
		// Four, two and two digits with dashes, an underscore, then nine digits.
		assertTrue(DateUtils.dateStringForFileName().matches("\\d{4}-\\d{2}-\\d{2}_\\d{9}"));
	}
}
