/*
 * Reads typed values, arrays and dictionaries from the xpc-test.properties resource through
 * PropsFileManager, after TestEnv.init. The single-argument getters throw on a missing key, and
 * the two-argument getters return the given default. XPM_PrefValues reads defaults that system
 * properties can override, and those overrides are cleared afterwards.
 */
package it.belmedor.xpc.props;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;

import it.belmedor.xpc.TestEnv;

import org.junit.jupiter.api.Test;

class PropsFileManagerTest {

	@Test
	void typedValuesArraysAndDictionaries() {
		TestEnv.init();
		PropsFileManager p = new PropsFileManager(null, "xpc-test.properties");
		assertEquals(1.5f, p.floatFor("rate"));
		assertEquals(42, p.intFor("count"));
		assertTrue(p.booleanFor("enabled"));
		assertEquals("XPC", p.stringFor("name"));
		assertArrayEquals(new float[] { 1.5f, 2f }, p.floatArrFor("rates"));
		assertArrayEquals(new String[] { "a", "b c" }, p.stringArrFor("names"));
		// arrFor gives the same values as stringArrFor, but as an NSArray.
		assertEquals(new NSArray<String>("a", "b c"), p.arrFor("names"));
		assertArrayEquals(new int[] { 3, 4 }, p.intArrFor("ids"));
		assertEquals(new NSArray<Integer>(3, 4), p.arrIntFor("ids"));
		NSDictionary<String, Object> dict = p.dictFor("dict");
		assertEquals("1", dict.objectForKey("a"));
		// A dictionary entry can hold a nested list.
		assertEquals(new NSArray<String>("x", "y"), dict.objectForKey("b"));
	}

	@Test
	void defaultsAndMissingProperties() {
		TestEnv.init();
		PropsFileManager p = new PropsFileManager(null, "xpc-test.properties");
		assertEquals(7, p.intFor("missing", 7));
		assertEquals("d", p.stringFor("missing", "d"));
		assertNull(p.dictFor("missing", null));
		assertArrayEquals(new int[] { 1 }, p.intArrFor("missing", new int[] { 1 }));
		RuntimeException e = assertThrows(RuntimeException.class, () -> p.intFor("missing"));
		// The message names the missing key.
		assertEquals("MISSING PROPERTY: missing", e.getMessage());
		assertThrows(RuntimeException.class, () -> p.arrFor("missing"));
	}

	@Test
	void prefValues() {
		assertEquals("admin", XPM_PrefValues.adminName());
		assertEquals(2, XPM_PrefValues.maxDecimalsForMoney());
		assertEquals(10800D, XPM_PrefValues.sessionTimeout());
		assertEquals(new NSArray<String>("support@company.example"), XPM_PrefValues.exceptionEmailRecipients());
		// Overrides use the key name with its XPM_ prefix, and list values use a parenthesised,
		// comma-separated form.
		System.setProperty("XPM_exceptionEmailRecipients", "(a@b.it, c@d.it)");
		System.setProperty("XPM_useLogo", "true");
		System.setProperty("XPM_dfltCaldavClientSocketTimeout", "100");
		try {
			assertEquals(new NSArray<String>("a@b.it", "c@d.it"), XPM_PrefValues.exceptionEmailRecipients());
			assertTrue(XPM_PrefValues.useLogo());
			assertEquals(100, XPM_PrefValues.dfltCaldavClientSocketTimeout());
		} finally {
			// Clearing in finally keeps the overrides from leaking into later tests.
			System.clearProperty("XPM_exceptionEmailRecipients");
			System.clearProperty("XPM_useLogo");
			System.clearProperty("XPM_dfltCaldavClientSocketTimeout");
		}
	}
}
