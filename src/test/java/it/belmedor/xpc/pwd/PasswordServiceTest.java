/*
 * Checks that PasswordService hashes to lowercase hex and that its random strings have the
 * expected shape.
 */
package it.belmedor.xpc.pwd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordServiceTest {

	@Test
	void encryptGivesSha1Hex() {
		PasswordService ps = PasswordService.getInstance();
		// The expected value has 40 hex digits, the length of a SHA-1 digest, and the second call
		// must match it.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", ps.encrypt("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", ps.encrypt("abc"), "the digest starts afresh");
		// Each byte becomes two lowercase digits, treated as unsigned: 0 gives 00, -1 gives ff and
		// 16 gives 10.
		assertEquals("00ff10", PasswordService.getHexString(new byte[] { 0, -1, 16 }));
	}

	@Test
	void randomStrings() {
		String a = PasswordService.almostUniqueAndRandomString();
		// Only lowercase letters and digits are allowed, with a length from 2 to 26.
		assertTrue(a.matches("[0-9a-z]{2,26}"));
		assertNotEquals(a, PasswordService.almostUniqueAndRandomString());
	}
}
