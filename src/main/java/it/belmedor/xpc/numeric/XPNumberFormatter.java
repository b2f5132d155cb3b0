package it.belmedor.xpc.numeric;

import com.webobjects.foundation.NSNumberFormatter;

import it.belmedor.xpc.props.XPM_PrefValues;

public class XPNumberFormatter {
	/** 0,0 */
	public static NSNumberFormatter new1Dec() {
		NSNumberFormatter nf = new NSNumberFormatter("0.0");
		nf.setDecimalSeparator(",");
		nf.setStringForZero("0,0");
		return nf;
	}

	/** 0,00 */
	public static NSNumberFormatter new2Dec() {
		NSNumberFormatter nf = new NSNumberFormatter("0.00");
		nf.setDecimalSeparator(",");
		nf.setStringForZero("0,00");
		return nf;
	}
	
	/** 0,## */
	public static NSNumberFormatter new2DecSkip() {
		NSNumberFormatter nf = new NSNumberFormatter("#,##0.##");
		nf.setDecimalSeparator(",");
		nf.setStringForZero("0");
		return nf;
	}
	
	public static NSNumberFormatter new2DecNullShowsZero() {
		NSNumberFormatter nf = new NSNumberFormatter("0.00");
		nf.setDecimalSeparator(",");
		nf.setStringForZero("0,00");
		nf.setStringForNull("0,00");
		return nf;
	}
	
	/** 0,000 */
	public static NSNumberFormatter new3Dec() {
		NSNumberFormatter nf = new NSNumberFormatter("0.000");
		nf.setDecimalSeparator(",");
		nf.setStringForZero("0,000");
		return nf;
	}

	/** 0,000 */
	public static NSNumberFormatter new3DecNoDots() {
		NSNumberFormatter nf = new NSNumberFormatter("0.000");
		nf.setHasThousandSeparators(false);
		nf.setDecimalSeparator(",");
		nf.setStringForZero("0,000");
		return nf;
	}

	/** Returns a smart weight formatter, using the maximum # of decimals suggested by the pref value. */
	public static NSNumberFormatter newForWeight() {
		return new XPNumFormatterSmart(XPM_PrefValues.maxDecimalsForWeight());
	}
	/** Returns a smart weight formatter, using the maximum # of decimals suggested by the pref value, and with an option to skip trailing 0.*/
	public static NSNumberFormatter newForWeight(boolean stripTrailingZeroes) {
		return new XPNumFormatterSmart(XPM_PrefValues.maxDecimalsForWeight(), stripTrailingZeroes);
	}

	public static NSNumberFormatter newXDec(int numOfDecs) {
		if(numOfDecs >= 3) return XPNumberFormatter.new3Dec();
		if(numOfDecs == 2) return XPNumberFormatter.new2Dec();
		if(numOfDecs == 1) return XPNumberFormatter.new1Dec();
		return XPNumberFormatter.newInteger();
	}
	
	/** 0,00 but if it is 0, it is empty */
	public static NSNumberFormatter new2DecZeroIsNull() {
		NSNumberFormatter nf = new NSNumberFormatter("0.00");
		nf.setDecimalSeparator(",");
		nf.setStringForZero("");
		return nf;
	}
	
	/** 0,00 but if it is 0, it is 0 */
	public static NSNumberFormatter new2DecZeroNoDec() {
		NSNumberFormatter nf = new NSNumberFormatter("0.00");
		nf.setDecimalSeparator(",");
		nf.setStringForZero("0");
		return nf;
	}
	
	/** 0.00 */
	public static NSNumberFormatter new2DecDecimalDot() {
		NSNumberFormatter nf = new NSNumberFormatter("0.00");
		nf.setDecimalSeparator(".");
		return nf;
	}

	/** 0,00 (no thousands separator) */
	public static NSNumberFormatter new2DecNoDots() {
		NSNumberFormatter nf = new NSNumberFormatter("0.00");
		nf.setHasThousandSeparators(false);
		nf.setDecimalSeparator(",");
		nf.setStringForZero("0,00");
		return nf;
	}

	/** 0,## (no thousands separator), if it is 0 it is 0 */
	public static NSNumberFormatter new2DecNoDotsStrip() {
		NSNumberFormatter nf = new NSNumberFormatter("0.##");
		nf.setHasThousandSeparators(false);
		nf.setDecimalSeparator(",");
		nf.setStringForZero("0");
		return nf;
	}

	/** 0,00 (no thousands separator) but if it is 0, it is 0 */ 
	public static NSNumberFormatter new2DecNoDotsZeroNoDec() {
		NSNumberFormatter nf = new NSNumberFormatter("0.00");
		nf.setHasThousandSeparators(false);
		nf.setDecimalSeparator(",");
		nf.setStringForZero("0");
		return nf;
	}

	/** 0.00 (forzato con punto e niente migliaia per ambiente javascript) */
	public static NSNumberFormatter new2DecJS() {
		NSNumberFormatter nf = new NSNumberFormatter("0.00");
		nf.setHasThousandSeparators(false);
		nf.setDecimalSeparator(".");
		nf.setStringForZero("0.00");
		nf.setStringForNull("0.00");
		return nf;
	}
	
	/** 0 (with dots between thousands) */
	public static NSNumberFormatter newInteger() {
		NSNumberFormatter nf = new NSNumberFormatter("0");
		nf.setThousandSeparator(".");
		nf.setStringForZero("0");
		return nf;
	}
	
	/** Null -> null, 0->0; con dei punti tra le migliaia*/
	public static NSNumberFormatter newIntegerNullIsNull() {
		NSNumberFormatter nf = new NSNumberFormatter("0");
		nf.setThousandSeparator(".");
		return nf;
	}
	
	/** 0 */
	public static NSNumberFormatter newIntegerNoDots() {
		NSNumberFormatter nf = new NSNumberFormatter("0");
		nf.setHasThousandSeparators(false);
		nf.setStringForZero("0");
		return nf;
	}
	/** 0,## se non ci sono centesimi*/
	public static NSNumberFormatter newForTibet() {
		NSNumberFormatter nf = new NSNumberFormatter("0.##");
		nf.setHasThousandSeparators(false);
		nf.setDecimalSeparator(",");
		nf.setStringForZero("0");
		return nf;
	}

	public static NSNumberFormatter newForFPPrinter() {
		NSNumberFormatter nf = new NSNumberFormatter("0.##");
		nf.setHasThousandSeparators(false);
		nf.setDecimalSeparator(",");
		nf.setStringForZero("0");
		return nf;
	}
}
