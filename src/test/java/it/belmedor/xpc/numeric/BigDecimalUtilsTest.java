/*
 * Covers BigDecimal arithmetic for percentages, chained discounts, rounding and null handling.
 * Each assertion is a small worked example, and the expected scale matters because assertEquals on
 * BigDecimal compares scale as well as value. Where only the value matters, the tests use
 * compareTo.
 */
package it.belmedor.xpc.numeric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.webobjects.foundation.NSArray;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class BigDecimalUtilsTest {

	static BigDecimal bd(String s) {
		// Shorthand that keeps the scale of the literal, for example "85.50" has scale 2.
		return new BigDecimal(s);
	}

	@Test
	void percentagesAndMargins() {
		// The result's scale is not fixed here, so it is set to 2 before comparing.
		assertEquals(bd("122.00"), BigDecimalUtils.addPercentage(bd("100"), bd("22")).setScale(2));
		assertEquals(bd("90.00"), BigDecimalUtils.subtractPercentage(bd("100"), bd("10")));
		// Both percentages are added first (10 + 5 = 15), giving 85.00, unlike the chained 85.50
		// below.
		assertEquals(bd("85.00"), BigDecimalUtils.subtractPercentage(bd("100"), bd("10"), bd("5")));
		assertEquals(bd("22.00"), BigDecimalUtils.percentageOf(bd("100"), bd("22")));
		// Margin (100 - 80) / 100 gives 20.00, and a null cost gives a margin of 100.
		assertEquals(bd("20.00"), BigDecimalUtils.findMarginPercentage(bd("80"), bd("100")));
		assertEquals(BigDecimalUtils.hundred, BigDecimalUtils.findMarginPercentage(null, bd("100")));
		assertEquals(bd("20.00"), BigDecimalUtils.findDiscountPercentage(2, bd("100"), bd("80")));
		assertEquals(bd("25.00"), BigDecimalUtils.percOfValueRespectToTotal(bd("25"), bd("100")));
		// A null base gives zero with two decimals, while a null percentage returns the base
		// unchanged.
		assertEquals(BigDecimalUtils.zero2Dec, BigDecimalUtils.addPercentage(null, bd("10")));
		assertEquals(bd("7"), BigDecimalUtils.addPercentage(bd("7"), null));
		assertEquals(BigDecimalUtils.zero2Dec, BigDecimalUtils.percentageOf(bd("7"), BigDecimal.ZERO));
	}

	@Test
	void progressiveDiscounts() {
		// Discounts are chained: 100 less 10% is 90, and 90 less 5% is 85.50.
		assertEquals(bd("85.50"), BigDecimalUtils.applyProgressiveDiscounts(2, bd("100"), bd("10"), bd("5")));
		assertEquals(bd("85.50"), BigDecimalUtils.applyProgressiveDiscounts(2, bd("100"), new NSArray<BigDecimal>(bd("10"), bd("5"))));
		// 1 - 0.90 × 0.95 = 0.145, so the overall discount is 14.5%. compareTo ignores the scale.
		assertEquals(0, bd("14.5").compareTo(BigDecimalUtils.globalDiscountFromProgList(new NSArray<BigDecimal>(bd("10"), bd("5")))));
		assertEquals(BigDecimalUtils.zero2Dec, BigDecimalUtils.globalDiscountFromProgList(BigDecimal.ZERO));
		// An empty discount list leaves the value unchanged.
		assertEquals(bd("85.50"), BigDecimalUtils.applyProgressiveDiscounts(2, bd("85.50"), new NSArray<BigDecimal>()));
		assertEquals(BigDecimalUtils.zero2Dec, BigDecimalUtils.globalDiscountFromProgList(new NSArray<BigDecimal>()));
		assertEquals(bd("85.50"), BigDecimalUtils.subtractPercProgressive(bd("100"), true, bd("10"), bd("5")));
		assertEquals(BigDecimalUtils.zero2Dec, BigDecimalUtils.applyProgressiveDiscounts(2, null, bd("10")));
	}

	@Test
	void roundedOperations() {
		// 10 / 3 rounds to 3.33 at two decimals, and the Up variant at three decimals gives 3.334.
		assertEquals(bd("3.33"), BigDecimalUtils.roundedDivide(bd("10"), bd("3")));
		assertEquals(bd("3.334"), BigDecimalUtils.roundedDivideUp(bd("10"), bd("3"), 3));
		// Dividing by zero gives zero instead of an exception.
		assertEquals(BigDecimalUtils.zero2Dec, BigDecimalUtils.roundedDivide(bd("10"), BigDecimal.ZERO));
		assertEquals(bd("2.47"), BigDecimalUtils.roundedMultiply(bd("1.234"), bd("2")));
		// 1.231 × 2 = 2.462 rounds up to 2.47, while 1.234 × 2 = 2.468 rounds normally to 2.47.
		assertEquals(bd("2.47"), BigDecimalUtils.roundedMultiplyUp(bd("1.231"), bd("2")));
		assertTrue(BigDecimalUtils.isInt(bd("4.00")));
		assertFalse(BigDecimalUtils.isInt(bd("4.01")));
		assertTrue(BigDecimalUtils.percValueOk(bd("100")));
		assertFalse(BigDecimalUtils.percValueOk(bd("-1")));
		assertEquals(bd("2"), BigDecimalUtils.minOf(bd("2"), bd("3")));
		assertEquals(bd("3"), BigDecimalUtils.minOf(null, bd("3")));
	}

	@Test
	void roundSumTo() {
		// The mode sets the step: 0 gives multiples of 0.05, so 12.32 becomes 12.30 and 12.37
		// becomes 12.35, each leaving 0.02.
		assertArrayEquals(new BigDecimal[] { bd("12.30"), bd("0.02") }, BigDecimalUtils.roundSumTo(bd("12.32"), 0));
		assertArrayEquals(new BigDecimal[] { bd("12.35"), bd("0.02") }, BigDecimalUtils.roundSumTo(bd("12.37"), 0));
		// Mode 1 uses steps of 0.10, mode 2 steps of 0.50 (12.87 to 12.50) and mode 3 whole units.
		// The second element is always the part removed.
		assertArrayEquals(new BigDecimal[] { bd("12.30"), bd("0.07") }, BigDecimalUtils.roundSumTo(bd("12.37"), 1));
		assertArrayEquals(new BigDecimal[] { bd("12.00"), bd("0.37") }, BigDecimalUtils.roundSumTo(bd("12.37"), 2));
		assertArrayEquals(new BigDecimal[] { bd("12.50"), bd("0.37") }, BigDecimalUtils.roundSumTo(bd("12.87"), 2));
		assertArrayEquals(new BigDecimal[] { bd("12.00"), bd("0.87") }, BigDecimalUtils.roundSumTo(bd("12.87"), 3));
		// A null mode keeps the value and gives a remainder of zero.
		assertArrayEquals(new BigDecimal[] { bd("12.87"), BigDecimalUtils.zero2Dec }, BigDecimalUtils.roundSumTo(bd("12.87"), null));
	}

	@Test
	void compareNullIsZero() {
		// Null counts as zero, so it is less than 5 and greater than -5.
		assertEquals(0, BigDecimalUtils.compareNullIsZero(null, null));
		assertEquals(-1, BigDecimalUtils.compareNullIsZero(null, bd("5")));
		assertEquals(1, BigDecimalUtils.compareNullIsZero(null, bd("-5")));
		assertEquals(1, BigDecimalUtils.compareNullIsZero(bd("5"), null));
		assertEquals(-1, BigDecimalUtils.compareNullIsZero(bd("4"), bd("5")));
	}
}
