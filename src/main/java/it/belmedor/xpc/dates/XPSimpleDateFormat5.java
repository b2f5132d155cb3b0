/*
 * Formatter that accepts two input shapes. Strings with a '/' after the first character go through
 * this formatter's own pattern, and anything else goes through a held XPSimpleDateFormat fixed to
 * yyyy-MM-dd. Each constructor builds that helper once, with the same locale and, where given, the
 * same time zone. setTimeZone updates both formatters. Formatting always uses the main pattern.
 */
package it.belmedor.xpc.dates;

import com.webobjects.foundation.NSTimestamp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class XPSimpleDateFormat5 extends SimpleDateFormat {

	// solo per evitare di istanziarlo di nuovo
	protected XPSimpleDateFormat sdf5; 
	
	// analizza le date nel formato indicato oppure, se non contengono '/', nel formato yyyy-MM-dd
	
	public XPSimpleDateFormat5(String formatStr) {
		super(formatStr,Locale.ITALIAN);
		sdf5 = new XPSimpleDateFormat(XPSimpleDateFormat.ISO8601date,Locale.ITALIAN);
	}
	
	public XPSimpleDateFormat5(String formatStr, Locale aLocale) {
		super(formatStr,aLocale);
		sdf5 = new XPSimpleDateFormat(XPSimpleDateFormat.ISO8601date,aLocale);
	}
	
	/**
     * Constructs a formatter using the given pattern, the Italian locale and the given time zone.
     * 
     * @exception NullPointerException
     *            if the given pattern is null
     * @exception IllegalArgumentException
     *            if the given pattern is invalid
     */
    public XPSimpleDateFormat5(String formatStr, TimeZone timezone) {
    	super(formatStr,Locale.ITALIAN);
    	// The zone goes onto the calendar directly because this class's setTimeZone would touch
    	// sdf5, which is still null at this point.
    	this.calendar.setTimeZone(timezone);
    	sdf5 = new XPSimpleDateFormat(XPSimpleDateFormat.ISO8601date,Locale.ITALIAN);
    	sdf5.setTimeZone(timezone);
    }
    
    public void setTimeZone(TimeZone timezone) {
    	super.setTimeZone(timezone);
    	sdf5.setTimeZone(timezone);
    }
    
	/**
	 * indexOf must be above 0, so a '/' at position 0 sends the string to the yyyy-MM-dd parser.
	 * "31/12/2020" uses the main pattern, while "2020-12-31" uses the helper, which alone applies
	 * the year-above-9999 check.
	 */
	public NSTimestamp parse(String source) throws ParseException {
		// con '/' usa il formato principale, altrimenti yyyy-MM-dd
		if (source.indexOf('/')>0)
			return new NSTimestamp(super.parse(source));
		else 
			return sdf5.parse(source);
	}
	
	public Date parseDate(String source) throws ParseException {
		// con '/' usa il formato principale, altrimenti yyyy-MM-dd
		if (source.indexOf('/')>0)
			return super.parse(source);
		else 
			return sdf5.parseDate(source);
	}
	
	/**
	 * Null input returns null before parseDate could dereference it.
	 */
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
	
	/// come parse, ma restituisce null se la stringa e' null o non valida
	public NSTimestamp parseNoException(String source) {
		if (source != null) {
			try {
				return parse(source);
			} catch (ParseException pe) {
				return null;
			}
		}
		return null;
	}
	
	public String formatNoException(Date date) {
        if (date != null) {
            try {
                return super.format(date);
                
            } catch (Exception pe) {
                return null;
            }
        }
        return null;
    }
	
	/**
	 * Narrows the generic parseObject to the two-shape parse.
	 */
	public NSTimestamp parseObject(String source) throws ParseException {
		return parse(source);
	}
	
}
