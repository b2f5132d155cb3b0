/*
 * Checks the Italian tax-code and VAT-number validators, the month-letter lookups and the base-36
 * progressive counter.
 */
package it.belmedor.xpc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PICFUtilsTest {

	@Test
	void codiceFiscaleOk() {
		assertTrue(PICFUtils.codiceFiscaleOk("RSSMRA80A01H501U"));
		// Lowercase input is accepted as well.
		assertTrue(PICFUtils.codiceFiscaleOk("rssmra80a01h501u"));
		assertFalse(PICFUtils.codiceFiscaleOk("RSSMRA80A01H501V"), "wrong check character");
		assertFalse(PICFUtils.codiceFiscaleOk("RSSMRA80A01H501"), "15 characters");
		assertFalse(PICFUtils.codiceFiscaleOk("RSSMRA80A01H50:U"), "not a letter or digit");
		assertFalse(PICFUtils.codiceFiscaleOk(null));
		assertFalse(PICFUtils.codiceFiscaleOk(""));
	}

	@Test
	void partitaIvaItOk() {
		// With the standard rule, odd-position digits sum to 25 and even-position digits doubled
		// and reduced sum to 22, for a total of 47, so the check digit is 3. The "IT" prefix is
		// accepted in any case.
		assertTrue(PICFUtils.partitaIvaItOk("12345678903"));
		assertTrue(PICFUtils.partitaIvaItOk("it12345678903"));
		assertFalse(PICFUtils.partitaIvaItOk("FR12345678903"));
		assertFalse(PICFUtils.partitaIvaItOk("12345678904"), "wrong check digit");
		assertFalse(PICFUtils.partitaIvaItOk("1234567890A"));
		assertFalse(PICFUtils.partitaIvaItOk("1234567890"));
		assertFalse(PICFUtils.partitaIvaItOk(null));
	}

	@Test
	void monthLetters() {
		// Month letters follow the tax-code table, which skips letters such as F, so F gives null.
		assertEquals("01", PICFUtils.monthStrFor('A'));
		assertEquals("06", PICFUtils.monthStrFor('H'));
		assertEquals("12", PICFUtils.monthStrFor('T'));
		assertNull(PICFUtils.monthStrFor('F'));
		assertEquals(7, PICFUtils.monthIntFor('L'));
		// An unknown letter gives 0 from the int variant.
		assertEquals(0, PICFUtils.monthIntFor('Z'));
	}

	@Test
	void toProgressivoUnivoco() {
		assertEquals("00000", FatturaElettronica.toProgressivoUnivoco(0));
		// Base 36 with digits 0 to 9 and then A to Z, padded to five characters: 35 is Z and 36 is
		// 10.
		assertEquals("0000Z", FatturaElettronica.toProgressivoUnivoco(35));
		assertEquals("00010", FatturaElettronica.toProgressivoUnivoco(36));
		// 36^5 - 1 = 60466175 fills all five digits, and 36^5 needs a sixth digit instead of
		// wrapping.
		assertEquals("ZZZZZ", FatturaElettronica.toProgressivoUnivoco(60466175));
		assertEquals("100000", FatturaElettronica.toProgressivoUnivoco(60466176));
	}
}
