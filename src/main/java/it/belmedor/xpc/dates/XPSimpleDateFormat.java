/*
 * SimpleDateFormat subclass that defaults to the Italian locale, holds shared pattern strings and
 * a far-future timestamp, and returns WebObjects NSTimestamp values. parse and parseDate run the
 * standard parse and then reject any year above 9999. The NoException variants wrap these two and
 * turn null input or a parse failure into null. parseObject goes through parse, so callers using
 * the generic method also get the year check.
 */
package it.belmedor.xpc.dates;

import com.webobjects.foundation.NSTimestamp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class XPSimpleDateFormat extends SimpleDateFormat {

	/**
	 * Built at class load in the JVM default time zone, so the instant it stands for depends on
	 * that setting.
	 */
	public final static NSTimestamp theFuture = new NSTimestamp(2036,12,31,23,59,59, TimeZone.getDefault());
	
	public final static String dateFormatterString = "dd/MM/yyyy";
	public final static String dateFormatterStringMysql = "yyyy-MM-dd";
	public final static String dateFormatterStringHtml5 = "yyyy-MM-dd";
	public final static String ISO8601date = "yyyy-MM-dd";
	public final static String dateFormatterStringMysqlAndTime = "yyyy-MM-dd HH:mm:ss";
	public final static String dateFormatterStringShortYear = "dd/MM/yy";
	public final static String dateFormatterStringDash = "dd-MM-yyyy";
	public final static String dateFormatterTime = "HH:mm";
	public final static String dateFormatterTimeAndSeconds = "HH:mm:ss";
	public final static String dateFormatterStringAndTime = "dd/MM/yyyy, HH:mm";
	public final static String dateFormatterStringAndTimeNoComma = "dd/MM/yyyy HH:mm";
	public final static String dateFormatterStringAndSeconds = "dd/MM/yyyy, HH:mm:ss";
	public final static String dateFormatterStringAndSecondsNoComma = "dd/MM/yyyy HH:mm:ss";
	public final static String dateFormatterForFileSystemName = "yyyy-MM-dd_HHmmssSSS";
	
	public final static String tibetDateFormatStr = "ddMMyy";
	public final static String tibetTimeFormatStr = "HHmmss";
	
	public XPSimpleDateFormat(String formatStr) {
		super(formatStr,Locale.ITALIAN);
	}
	
	public XPSimpleDateFormat(String formatStr, Locale aLocale) {
		super(formatStr,aLocale);
	}
	
	/**
     * Constructs a formatter using the given pattern, the Italian locale and the given time zone.
     * 
     * @exception NullPointerException
     *            if the given pattern is null
     * @exception IllegalArgumentException
     *            if the given pattern is invalid
     */
    public XPSimpleDateFormat(String formatStr, TimeZone timezone) {
    	super(formatStr,Locale.ITALIAN);
    	// Format and parse both work through the inherited calendar, so setting its zone makes
    	// this formatter read and write times in the given zone.
    	this.calendar.setTimeZone(timezone);
    }
	
	/**
	 * inizializza una stringa formattata in un timestamp WO (con un po' più di controllo). Occhio alla timezone!!!
	 */
	public NSTimestamp parse(String source) throws ParseException {
		Date date = super.parse(source);
		// Loads the parsed instant into this formatter's own calendar so the year is read in that
		// calendar's zone. With dd/MM/yyyy, "01/01/12345" parses to year 12345 and is refused.
		this.calendar.setTime(date);
	    int year = this.calendar.get(Calendar.YEAR);
	    if (year > 9999)
	    	throw new ParseException("Year ("+ year + ") is out of bounds: ", 0);
	    return new NSTimestamp(date);
	}
	
	/**
	 * inizializza una stringa formattata in un timestamp JAVA (con un po' più di controllo).
	 */
	public Date parseDate(String source) throws ParseException {
		Date date = super.parse(source);
		this.calendar.setTime(date);
	    int year = this.calendar.get(Calendar.YEAR);
	    if (year > 9999)
	    	throw new ParseException("Year ("+ year + ") is out of bounds: ", 0);
	    return date;
	}
	
	/// come parse, ma restituisce null se la stringa e' null o non valida
	public NSTimestamp parseNoException(String source){
		// Null input returns null without reaching the parser.
		if (source != null) {
			try {
				return parse(source);
			} catch (ParseException pe) {
				return null;
			}
		}
		return null;
	}
	
	/// come parseDate, ma restituisce null se la stringa e' null o non valida
	public Date parseDateNoException(String source) {
		if (source != null) {
			try {
				return parseDate(source);
			} catch (ParseException pe) {
				return null;
			}
		}
		return null;
	}
	
	public String formatNoException(Date date) {
        if (date != null) {
            try {
                // Any exception thrown while formatting, not just parse-related ones, becomes
                // null.
                return super.format(date);
                
            } catch (Exception pe) {
                return null;
            }
        }
        return null;
    }
	
	public NSTimestamp parseObject(String source) throws ParseException {
		// Reaches the year check through parse.
		return parse(source);
	}
	
}
