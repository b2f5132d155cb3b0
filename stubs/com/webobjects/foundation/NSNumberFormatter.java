/*
 * Stand-in for WebObjects' NSNumberFormatter, written from XPC's calls, on java.text.DecimalFormat.
 * The pattern uses '.' for decimals and ',' for grouping; a pattern without ',' has no grouping.
 * setThousandSeparator turns grouping on (groups of 3), setHasThousandSeparators(false) turns it
 * off. A decimal separator equal to the grouping one swaps the two. Zero and null have their own
 * strings. Values are rounded half up; parsing gives a BigDecimal and must use the whole text.
 * Not the real WebObjects class.
 */
package com.webobjects.foundation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Locale;

public class NSNumberFormatter extends Format {
	private final DecimalFormat format;
	private String stringForZero;
	private String stringForNull = "";

	public NSNumberFormatter(String pattern) {
		format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setParseBigDecimal(true);
	}

	public void setDecimalSeparator(String separator) {
		DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
		char c = separator.charAt(0);
		if (symbols.getGroupingSeparator() == c)
			symbols.setGroupingSeparator(symbols.getDecimalSeparator());
		symbols.setDecimalSeparator(c);
		format.setDecimalFormatSymbols(symbols);
	}

	public void setThousandSeparator(String separator) {
		DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
		char c = separator.charAt(0);
		if (symbols.getDecimalSeparator() == c)
			symbols.setDecimalSeparator(symbols.getGroupingSeparator());
		symbols.setGroupingSeparator(c);
		format.setDecimalFormatSymbols(symbols);
		setHasThousandSeparators(true);
	}

	public void setHasThousandSeparators(boolean value) {
		format.setGroupingUsed(value);
		if (value)
			format.setGroupingSize(3);
	}

	public void setStringForZero(String value) {
		stringForZero = value;
	}

	public void setStringForNull(String value) {
		stringForNull = value;
	}

	public String stringForObjectValue(Object value) {
		if (value == null)
			return stringForNull;
		if (stringForZero != null && value instanceof Number && new BigDecimal(value.toString()).signum() == 0)
			return stringForZero;
		return format.format(value);
	}

	@Override
	public StringBuffer format(Object value, StringBuffer toAppendTo, FieldPosition pos) {
		return toAppendTo.append(stringForObjectValue(value));
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		int start = pos.getIndex();
		Object result = format.parse(source, pos);
		if (result != null && pos.getIndex() != source.length()) {
			pos.setErrorIndex(pos.getIndex());
			pos.setIndex(start);
			return null;
		}
		return result;
	}
}
