/*
 * Pins down the text each number formatter produces, mostly with Italian separators (dot for
 * thousands, comma for decimals). The factory methods differ in decimal count, grouping,
 * trailing-zero handling and what null or zero shows. XPNumFormatterSmart is tested through its
 * constructor flags and its parser that does not throw.
 */
package it.belmedor.xpc.numeric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class XPNumberFormatterTest {
	/**
	 * 1234.5 has a single decimal, so it shows both padding and trailing-zero stripping.
	 */
	static final BigDecimal big = new BigDecimal("1234.5");

	@Test
	void italianFactories() {
		assertEquals("1234,50", XPNumberFormatter.new2Dec().format(big));
		assertEquals("0,00", XPNumberFormatter.new2Dec().format(BigDecimal.ZERO));
		// 1.005 is exact as a BigDecimal, so rounding half up to two decimals gives 1,01.
		assertEquals("1,01", XPNumberFormatter.new2Dec().format(new BigDecimal("1.005")));
		assertEquals("1234,5", XPNumberFormatter.new1Dec().format(big));
		assertEquals("1.234,5", XPNumberFormatter.new2DecSkip().format(big));
		// The skip variant also drops the decimals of zero.
		assertEquals("0", XPNumberFormatter.new2DecSkip().format(0));
		assertEquals("0,00", XPNumberFormatter.new2DecNullShowsZero().format(null));
		// Zero shows as an empty string, while new2DecNullShowsZero shows null as 0,00.
		assertEquals("", XPNumberFormatter.new2DecZeroIsNull().format(0));
		assertEquals("0", XPNumberFormatter.new2DecZeroNoDec().format(0.0));
		// These variants use a dot for decimals and no grouping.
		assertEquals("1234.50", XPNumberFormatter.new2DecDecimalDot().format(big));
		assertEquals("0.00", XPNumberFormatter.new2DecJS().format(null));
		assertEquals("1234,5", XPNumberFormatter.new2DecNoDotsStrip().format(big));
		assertEquals("1234,500", XPNumberFormatter.new3DecNoDots().format(big));
		assertEquals("1234,500", XPNumberFormatter.newXDec(4).format(big));
		assertEquals("1.234.567", XPNumberFormatter.newInteger().format(1234567));
		// Null shows as an empty string, while the plain integer formatter groups 1234567 as
		// 1.234.567.
		assertEquals("", XPNumberFormatter.newIntegerNullIsNull().format(null));
		assertEquals("1234567", XPNumberFormatter.newIntegerNoDots().format(1234567));
		assertEquals("2,5", XPNumberFormatter.newForTibet().format(new BigDecimal("2.50")));
	}

	@Test
	void smartFormatter() {
		XPNumFormatterSmart f = new XPNumFormatterSmart(2);
		// An integral value is shown without decimals, otherwise both decimals appear.
		assertEquals("1.234", f.format(new BigDecimal("1234.00")));
		assertEquals("1.234,50", f.format(big));
		assertEquals("7", f.format(7));
		assertEquals("", f.format(null));
		// The second flag strips trailing zeros, and a third flag of false also removes grouping.
		assertEquals("1.234,5", new XPNumFormatterSmart(2, true).format(big));
		assertEquals("1234,5", new XPNumFormatterSmart(2, true, false).format(big));
		// With the fourth flag false, the separators switch to a comma for thousands and a dot for
		// decimals.
		assertEquals("1,234.50", new XPNumFormatterSmart(2, false, true, false).format(big));
		// 2.001 at two decimals rounds to 2.00, which then shows as an integer.
		assertEquals("2", new XPNumFormatterSmart(2, true).format(new BigDecimal("2.001")));
		assertEquals("0", new XPNumFormatterSmart(2, true, true, false).format(new BigDecimal("0.001")));
		assertEquals("2.5", new XPNumFormatterSmart(2, true, true, false).format(new BigDecimal("2.50")));
		assertEquals("1.234,5", XPNumberFormatter.newForWeight(true).format(big));
		// With zero decimals, 1234.5 rounds up to 1235.
		assertEquals("1235", new XPNumFormatterSmart(0).format(big));
		assertEquals("1234", new XPNumFormatterSmart(0, false, false).format(1234));
		assertEquals("1234", new XPNumFormatterSmart(0, false, false, false).format(1234));
		// Parsing reads the Italian grouping back, and input with trailing garbage gives null
		// instead of an exception.
		assertEquals(0, big.compareTo(f.parseObjectNoException("1.234,5")));
		assertNull(f.parseObjectNoException("12x"));
		// Seven decimals is rejected by the constructor.
		assertThrows(IllegalArgumentException.class, () -> new XPNumFormatterSmart(7));
	}
}
