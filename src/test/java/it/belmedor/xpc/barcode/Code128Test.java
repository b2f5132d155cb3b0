package it.belmedor.xpc.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Code128Test {

	static String chars(int... c) {
		return new String(c, 0, c.length);
	}

	@Test
	void codeIt() {
		// start C, pairs 12 and 34, check 'r' (105 + 12 + 2*34 = 185 % 103 = 82), stop
		assertEquals(chars(0xCD, ',', 'B', 'r', 0xCE), Code128.codeIt("1234"));
		// start B, two letters, switch to C when 6 digits follow; check 1056 % 103 = 26 -> ':'
		assertEquals(chars(0xCC, 'A', 'B', 0xC7, ',', 'B', 'X', ':', 0xCE), Code128.codeIt("AB123456"));
		// pairs from 95 up are shifted by 100; an odd digit left over switches back to B
		assertEquals(chars(0xCD, 199, 199, 0xC8, '5', 'a', 0xCE), Code128.codeIt("99995"));
		// three digits at the start are not enough for C; control characters become spaces
		assertEquals(0xCC, Code128.codeIt("995").charAt(0));
		assertEquals(chars(0xCC, 'A', ' ', 'B', 'A', 0xCE), Code128.codeIt("A\tB"));
		assertEquals("", Code128.codeIt(null));
		assertEquals("", Code128.codeIt(""));
	}
}
