/*
 * Checks the Values helpers in three groups: turning key-value results, including
 * NSKeyValueCoding.NullValue, into typed values; comparing values under flags that say how null
 * counts; and building or merging NSArrays.
 */
package it.belmedor.xpc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSKeyValueCoding;
import com.webobjects.foundation.NSMutableArray;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class ValuesTest {
	/**
	 * NullValue is the placeholder NSKeyValueCoding uses for null, so these tests pass it where a
	 * fetched attribute would be empty.
	 */
	static final Object nul = NSKeyValueCoding.NullValue;

	@Test
	void safeConversions() {
		assertNull(Values.safeIntForValueForKey(nul));
		assertEquals(7, Values.safeIntForValueForKey(7L));
		assertEquals(0, Values.safeIntForValueForKey_NullIsZero(null));
		assertEquals(0L, Values.safeLongForValueForKey_NullIsZero(nul));
		assertEquals("", Values.safeStringForValueForKey_NeverNull(nul));
		assertEquals("5", Values.safeStringForValueForKey(5));
		assertEquals(BigDecimal.ZERO, Values.safeBigDecForValueForKey_NullIsZero(nul));
		assertNull(Values.safeTimestampForValueForKey(nul));
		assertNull(Values.safeObjectForValueForKey(nul));
		assertTrue(Values.safeBoolForValueForKey(1));
		assertTrue(Values.safeBoolForValueForKey("TRUE"));
		// Only 1 and a true string count as true here, because 2 gives false, so a number is not
		// simply tested for being non-zero.
		assertFalse(Values.safeBoolForValueForKey(2));
		assertFalse(Values.safeBoolForValueForKey(nul));
	}

	@Test
	void comparisonsWithNullRules() {
		// The third argument makes null equal to zero: with true, null matches 0; with false it
		// does not, yet two nulls still match.
		assertTrue(Values.compareInts(null, 0, true));
		assertFalse(Values.compareInts(null, 0, false));
		assertTrue(Values.compareInts(null, null, false));
		assertFalse(Values.compareLongs(3L, null, true));
		// 1.0 and 1.00 match, so the comparison ignores scale, unlike BigDecimal.equals.
		assertTrue(Values.compareBigDecs(new BigDecimal("1.0"), new BigDecimal("1.00"), false));
		assertTrue(Values.compareBigDecs(BigDecimal.ZERO, null, true));
		// NullIsFalse treats null as false, while NullIsNull on the next line keeps null apart
		// from false.
		assertTrue(Values.compareBoolsNullIsFalse(null, false));
		assertFalse(Values.compareBoolsNullIsNull(null, false));
		assertTrue(Values.compareStrsIgnoreCase("Ab", "aB"));
		assertFalse(Values.compareStrs(null, "a"));
		assertTrue(Values.compareIntWithValueForKey(null, nul, false));
		assertTrue(Values.compareBigDecWithValueForKey(BigDecimal.ONE, new BigDecimal("1.00"), false));
		assertTrue(Values.compareObjectWithValueForKey(null, nul));
		assertTrue(Values.compareBoolWithValueForKey(false, nul));
	}

	@Test
	void arrays() {
		// Parentheses are required and quoted numbers are accepted; an element that is not a
		// number, or missing parentheses, gives null rather than a partial array.
		assertEquals(new NSArray<Integer>(1, 2, 3), Values.integerArrayFromString("(1, 2,3)"));
		assertEquals(new NSArray<Integer>(4, 5), Values.integerArrayFromString("(\"4\", \"5\")"));
		assertNull(Values.integerArrayFromString("(1, x)"));
		assertNull(Values.integerArrayFromString("1, 2"));
		assertEquals(0, Values.integerArrayFromString_NeverNull(null).count());
		assertEquals(new NSArray<Integer>(0, 1, 2), Values.intArrayForCount(3));
		assertEquals(0, Values.intArrayForCount(0).count());
		NSMutableArray<String> first = new NSMutableArray<>("a", "b");
		// b, already in first, is not added twice, and c is appended after the existing items.
		assertEquals(new NSArray<String>("a", "b", "c"), Values.addObjectsToArrayNoDuplicates(first, new NSArray<String>("b", "c")));
	}
}
