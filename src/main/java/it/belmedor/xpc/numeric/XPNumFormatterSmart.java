/*
 * Formats whole values with the inherited "0" pattern and passes BigDecimals that have a nonzero
 * fraction to a second, fixed-decimals NSNumberFormatter held in a field. Every constructor ends
 * up in the (boolean, int) one, which builds that second formatter and sets its separators. The
 * longer overloads then set the strip flag and can turn thousand separators off on both
 * formatters. The overridden setters forward separator, zero and null strings to the second
 * formatter whenever it exists, so the integer and decimal outputs stay consistent.
 */
package it.belmedor.xpc.numeric;

import com.webobjects.foundation.NSNumberFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Formats numbers as integers, unless the value is a BigDecimal with a fractional part: in that case a fixed-decimals
 * formatter is used, and with stripTrailingZeroes=true the trailing zeroes are then removed (with a regex).
 */
public class XPNumFormatterSmart extends NSNumberFormatter {
	/**
	 * The pattern is anchored at the end, so one replaceFirst removes an optional separator plus
	 * the trailing zeroes: "12,50" becomes "12,5" and "12,500" becomes "12,5".
	 */
	private static final Pattern trailingZerosPattern = Pattern.compile("[.,]?0+$");
	/**
	 * Stays null when 0 decimals are requested, and each method that uses it checks for null
	 * first.
	 */
	private NSNumberFormatter fixedFormatter;
	/**
	 * Stays false unless a constructor that takes the flag sets it, after the delegated
	 * constructor has run.
	 */
	private boolean stripTrailingZeroes;

	public XPNumFormatterSmart(int decimals, boolean withMaxDecimalsNoTrailingZeroes) {
		this(true, decimals); // dec=","
		stripTrailingZeroes = withMaxDecimalsNoTrailingZeroes;
	}

	/**
	 * With 0 decimals fixedFormatter is null, so only the integer formatter loses its thousand
	 * separators.
	 */
	public XPNumFormatterSmart(int decimals, boolean withMaxDecimalsNoTrailingZeroes, boolean withThousandSeparator) {
		this(true, decimals); // dec=","
		stripTrailingZeroes = withMaxDecimalsNoTrailingZeroes;
		if(!withThousandSeparator) {
			setHasThousandSeparators(false);
			if(fixedFormatter != null)
				fixedFormatter.setHasThousandSeparators(false);
		}
	}

	public XPNumFormatterSmart(int decimals, boolean withMaxDecimalsNoTrailingZeroes, boolean withThousandSeparator, boolean decimalSepIsComma) {
		this(decimalSepIsComma, decimals);
		stripTrailingZeroes = withMaxDecimalsNoTrailingZeroes;
		if(!withThousandSeparator) {
			setHasThousandSeparators(false);
			if(fixedFormatter != null)
				fixedFormatter.setHasThousandSeparators(false);
		}
	}

	public XPNumFormatterSmart(int decimals) {
		this(true, decimals); // dec=","
	}

	/**
	 * With 0 decimals no fixed-decimals formatter is created, so every value is formatted as an integer.
	 */
	public XPNumFormatterSmart(boolean decimalSepIsComma, int numOfDecimals) {
		// Java requires the super call first, so the range check below runs only after the parent
		// is built; an invalid count still throws before any field is set.
		super("0");
		super.setStringForZero("0");
		if(numOfDecimals<0 || numOfDecimals>6) throw new IllegalArgumentException("Number of decimals must be between 0 and 6 (inclusive).");

		switch (numOfDecimals) {
		case 1:
			fixedFormatter = new NSNumberFormatter("0.0");
			break;
		case 2:
			fixedFormatter = new NSNumberFormatter("0.00");
			break;
		case 3:
			fixedFormatter = new NSNumberFormatter("0.000");
			break;
		case 4:
			fixedFormatter = new NSNumberFormatter("0.0000");
			break;
		case 5:
			fixedFormatter = new NSNumberFormatter("0.00000");
			break;
		case 6:
			fixedFormatter = new NSNumberFormatter("0.000000");
			break;
		// With 0 decimals this returns before the separator setup below, so decimalSepIsComma has
		// no effect and the integer formatter keeps its default thousand separator.
		default: return;
		}

		// In both branches the thousand separator is the character not used for decimals; comma
		// mode gives "1.234" for integers and "1.234,5" for fractions.
		if(decimalSepIsComma) {
			setThousandSeparator(".");
			fixedFormatter.setDecimalSeparator(",");
			fixedFormatter.setThousandSeparator(".");
		} else {
			setThousandSeparator(",");
			fixedFormatter.setDecimalSeparator(".");
			fixedFormatter.setThousandSeparator(",");
		}
		fixedFormatter.setStringForZero("0");
	}

	/**
	 * Only the fixed formatter changes; the integer formatter keeps its decimal separator.
	 */
	@Override
	public void setDecimalSeparator(String newSeparator) {
		if(fixedFormatter != null)
			fixedFormatter.setDecimalSeparator(newSeparator);
	}

	/**
	 * Takes only the decimal separator from the locale (Locale.ITALY gives ",") and leaves both
	 * thousand separators unchanged.
	 */
	public void setDecimalSeparator(Locale locale) {
		DecimalFormat format= (DecimalFormat)DecimalFormat.getInstance(locale);
		DecimalFormatSymbols symbols= format.getDecimalFormatSymbols();
		if(fixedFormatter != null)
			fixedFormatter.setDecimalSeparator(String.valueOf(symbols.getDecimalSeparator()));
	}

	/**
	 * String output when you format a 0 value.
	 *
	 * @param newString
	 */
	@Override
	public void setStringForZero(String newString) {
		super.setStringForZero(newString);
		if(fixedFormatter != null)
			fixedFormatter.setStringForZero(newString);
	}

	/**
	 * String output when you format a null value.
	 *
	 * @param newString
	 */
	@Override
	public void setStringForNull(String newString) {
		super.setStringForNull(newString);
		if(fixedFormatter != null)
			fixedFormatter.setStringForNull(newString);
	}

	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		// A null value appends nothing, so the string set through setStringForNull is not used on
		// this path.
		if(obj == null) return toAppendTo;
		// Comparing with the value truncated toward zero finds a fraction whatever the scale.
		// 12.50 differs from 12 and goes to the fixed formatter, while 12.00 equals 12 and prints
		// as "12". Values that are not BigDecimal never take this branch.
		if(fixedFormatter != null && obj instanceof BigDecimal && ((BigDecimal)obj).compareTo(((BigDecimal)obj).setScale(0, RoundingMode.DOWN)) != 0) {
			// Only BigDecimals with a fractional part use the fixed-decimals formatter
			String s = fixedFormatter.stringForObjectValue(obj);
			if(stripTrailingZeroes) s = trailingZerosPattern.matcher(s).replaceFirst("");
			return toAppendTo.append(s);
		}
		// Uses this object's "0" pattern, which has no decimal part.
		return toAppendTo.append(stringForObjectValue(obj));
	}
	
	/**
	 * Parses with the integer formatter's settings; a ParseException and a null result both return
	 * null, so callers cannot tell them apart.
	 */
	public BigDecimal parseObjectNoException(String source) {
		try {
			Object b = super.parseObject(source);
			if(b == null) return null;
			return (BigDecimal)b;
		} catch (ParseException e) { }
		return null;
	}
}
