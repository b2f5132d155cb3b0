/*
 * Checks the string helpers by feeding each one a small literal and asserting the exact output.
 * The groups cover stripping, escaping for SQL, JSON, XML and HTML, file and URL names, length
 * limits, time and number parsing, charset conversion and localization. Every test is independent
 * except localization, which first stores a value in the shared default localizer.
 */
package it.belmedor.xpc.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.webobjects.foundation.NSArray;

import er.extensions.localization.ERXLocalizer;

import it.belmedor.xpc.numeric.XPNumberFormatter;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class StringHelperTest {

	@Test
	void strip() {
		// The expected value shows that both single and double quotes are removed.
		assertEquals("lalbero", StringHelper.stripApici("l'\"albero\""));
		// A CR LF pair becomes a single space, not two spaces.
		assertEquals("a b", StringHelper.stripCrLf("a\r\nb"));
		assertEquals("ab", StringHelper.stripSpaces(" a b "));
		assertEquals("12", StringHelper.stripLeadingChar_NotNull("0012", '0'));
		// When every character matches, nothing is left, so the result is the empty string and not
		// null.
		assertEquals("", StringHelper.stripTrailingChar_NotNull("000", '0'));
		assertEquals("ab", StringHelper.stripTrailingCrAndOrLf_NotNull("ab\r\n\n"));
		assertEquals("file", StringHelper.stripTrailingString("file.txt", ".txt"));
		assertEquals("a.b", StringHelper.stripAfterLast("a.b.c", '.'));
		// With no separator in the input, the input comes back unchanged.
		assertEquals("abc", StringHelper.stripAfterLast("abc", '.'));
		// The _NotNull variant turns null into the empty string.
		assertEquals("", StringHelper.stripSpaces_NotNull(null));
		assertEquals("1234567", StringHelper.stripChar_NotNull("1.234.567", '.'));
		assertEquals("ab", StringHelper.stripChar_NotNull("a*b", '*'));
		assertEquals("ab", StringHelper.stripString_NotNull("a.b", "."));
	}

	@Test
	void escapesAndJson() {
		assertEquals("l\\'a \\\"b\\\"", StringHelper.escapeQuotes("l'a \"b\""));
		assertEquals("l\\'a", StringHelper.escapeSingleQuote("l'a"));
		// Backslash, both quote kinds and the percent sign are each preceded by a backslash.
		assertEquals("a\\\\b\\'c\\\"d\\%", StringHelper.escapedForMysql("a\\b'c\"d%"));
		// CR LF collapses to one escaped \n and the tab becomes \t.
		assertEquals("a\\nb\\t\\\"c\\\"", StringHelper.jsonStr("a\r\nb\t\"c\""));
		assertEquals("a b", StringHelper.jsonStrNoCrLf("a\nb"));
		assertEquals("l\\'a", StringHelper.jsonStrAndSingleQuote("l'a"));
		// Each element is quoted and its inner double quote is escaped; null gives the empty array
		// "[ ]".
		assertEquals("[ \"a\", \"b\\\"\" ]", StringHelper.jsonArrayForStringArr(new NSArray<String>("a", "b\"")));
		assertEquals("[ ]", StringHelper.jsonArrayForStringArr(null));
		// Numbers pass through the given formatter, so the Italian decimal comma ends up inside
		// the array text.
		assertEquals("[ 1,50, 2,00 ]", StringHelper.jsonArrayForBigDecArr(new NSArray<BigDecimal>(new BigDecimal("1.5"), new BigDecimal("2")),
				XPNumberFormatter.new2Dec()));
		assertEquals("&lt;b&gt; &amp; &quot;x&quot; &apos;", StringHelper.xmlEncode("<b> & \"x\" '"));
		// CR LF and a lone LF each become one <br />, and a tab becomes a space.
		assertEquals("a<br />b<br />c d", StringHelper.html("a\r\nb\nc\td"));
		// Each character becomes its decimal code point: 'a' is 97 and 'à' is 224.
		assertEquals("&#97;&#224;", StringHelper.toHtmlEntities("aà"));
		assertEquals("&lt;p&gt;", StringHelper.escapeHtmlTagDelimiters("<p>"));
		// The match ignores case, and the wrapped text keeps its original casing "Bc".
		assertEquals("a <span class = \"hl\">Bc</span>", StringHelper.highlight("a Bc", "bc", "hl"));
	}

	@Test
	void fileSystemSafeNames() {
		// '?', the space and '/' are each replaced by '_', which is why "perch? a" gives two
		// underscores.
		assertEquals("perch__a_b.txt", StringHelper.fileSystemStrictString("perch? a/b.txt"));
		// Accents are dropped (à to a, è to e) and the space becomes '_'.
		assertEquals("Citta_e.pdf", StringHelper.urlSafe("Città è.pdf"));
		assertEquals("Cittae", StringHelper.urlSafeWithReplacement("Città è", ""));
		assertEquals("a_b_c", StringHelper.fileSystemSafeString("a b/c"));
		assertEquals("a b_c", StringHelper.fileSystemSafeStringSpaceAllowed("a b*c"));
		// The second argument caps the result at 2 characters.
		assertEquals("a_", StringHelper.fileSystemSafeString("a b/c", 2));
		// An empty name falls back to a fixed default.
		assertEquals("senza_titolo", StringHelper.urlSafe(""));
		assertEquals(".pdf", StringHelper.nameExtn("doc.pdf"));
	}

	@Test
	void limitsAndTruncation() {
		String s20 = "abcdefghijklmnopqrst";
		// 12 kept characters plus "..." make exactly 15; at a limit of 6 the test expects no
		// ellipsis.
		assertEquals("abcdefghijkl...", StringHelper.limitLen(s20, 15));
		assertEquals("abcdef", StringHelper.limitLen(s20, 6));
		// For 20 characters and a limit of 15, 6 head and 6 tail characters plus "..." fill the
		// 15.
		assertEquals("abcdef...opqrst", StringHelper.limitLenMid(s20, 15));
		assertEquals("abcde...pqrstu", StringHelper.limitLenMid(s20 + "u", 15));
		assertEquals(s20, StringHelper.limitLenMid(s20, 20));
		assertEquals("a b c", StringHelper.limitLenFiltered("a\r\nb\tc", 15));
		// Unlike limitLen, truncate keeps n characters and then appends the marker, so the result
		// is longer than n.
		assertEquals("abc...", StringHelper.truncate("abcdef", 3));
		assertEquals("abc***", StringHelper.truncate("abcdef", 3, '*'));
		assertArrayEquals(new String[] { "abc", "def" }, StringHelper.splitStr("abcdefgh", 3));
		assertArrayEquals(new String[] { "ab ", "cdef" }, StringHelper.splitStr("ab cdefgh", ' ', 4));
		// The full text, HTML-escaped, stays in the title attribute, and the visible part is cut
		// after 2 characters.
		assertEquals("<span title=\"a&amp;bc\">a&amp;...</span>", StringHelper.htmlTruncate("a&bc", 2));
	}

	@Test
	void timeAndNumbers() {
		// "24:00" is accepted as a valid end of day, while hour 25 and the single-digit minute in
		// "9:5" give null.
		assertArrayEquals(new int[] { 24, 0 }, StringHelper.timeStrToHM("24:00"));
		assertNull(StringHelper.timeStrToHM("9:5"));
		assertNull(StringHelper.timeStrToHM("25:00"));
		// With true, the hour and minute strings are padded to two digits.
		assertArrayEquals(new String[] { "09", "05" }, StringHelper.timeStrToHMStr("9:05", true));
		assertEquals("31/12/2020", StringHelper.mysqlDateStr2DateStr("2020-12-31"));
		assertTrue(StringHelper.isPhoneNumberLike("+39 051 123"));
		assertFalse(StringHelper.isPhoneNumberLike("051-123"));
		assertTrue(StringHelper.isAllNumbers("0123"));
		assertFalse(StringHelper.isAllNumbers(""));
		assertEquals(5, new NumberHelper().add(2, 3));
		assertNull(new NumberHelper().subtract(2, null));
	}

	@Test
	void charsets() {
		// 'à' has no US-ASCII code, so the replacement "?" takes its place.
		assertEquals("citt?", new String(new CharsetConverter("US-ASCII", "?").encode("città"), StandardCharsets.US_ASCII));
		assertEquals("citt\u00c3\u00a0", StringHelper.convertToCharset("città", StandardCharsets.UTF_8, StandardCharsets.ISO_8859_1));
		assertEquals("citt?", StringHelper.convertToCharset("città", StandardCharsets.US_ASCII, StandardCharsets.US_ASCII, "?"));
		// The single ISO-8859-1 byte for 'à' is not valid UTF-8 on its own, so it turns into the
		// replacement.
		assertEquals("citt?", StringHelper.convertToCharset("città", StandardCharsets.ISO_8859_1, StandardCharsets.UTF_8, "?"));
		// ISO-8859-1 has no euro sign, so it becomes the given "¿".
		assertEquals("¿1", new String(new CharsetConverter("ISO-8859-1", "¿").encode("€1"), StandardCharsets.ISO_8859_1));
	}

	@Test
	void localization() {
		// Puts a value into the shared default localizer, which the next assertion reads back.
		ERXLocalizer.defaultLocalizer().takeValueForKey("Cliente", "customer");
		assertEquals("Cliente", StringHelper.localized("customer"));
		assertEquals("Cliente", StringHelper.localize("er", "custom"));
		// A key with no translation comes back as itself.
		assertEquals("unknown", StringHelper.localize("unknown"));
		assertEquals("cities", StringHelper.pluralize("city"));
		// A count of 1 keeps the singular form.
		assertEquals("box", StringHelper.pluralize("box", 1));
		assertEquals("first name", StringHelper.humanize("firstName"));
		assertEquals("Name", StringHelper.capitalize("name"));
		assertEquals("mailto:a@b.it", StringHelper.mailto("A@B.it"));
	}
}
