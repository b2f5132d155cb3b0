/*
 * Converts text to a barcode-font string: printable characters pass through, digit runs are packed
 * two per character, then a weighted modulo-103 check character and 0xCE close it.
 */
package it.belmedor.xpc.barcode;

public class Code128 {
	public static String codeIt (String val) {
		if ((val == null) || (val.length() == 0))
			return ("");
		
		char [] carr = val.toCharArray();

		int len = carr.length;
		
		for (int i=0; i<len; ++i) {
			if ((carr[i] < 32) || (carr[i] > 126)) {
				carr[i] = ' ';
			}
		}
		
		StringBuilder retVal = new StringBuilder();
		
		int i=0;
		int checksum;
		boolean useTableB = true; 
		int currChar;
		
		while (i < len) {
			if (useTableB == true) {
				boolean isNum;
				// Pair mode needs 4 digits at the start or when exactly 4 remain, otherwise 6;
				// e.g. "AB123456" tests "B12345" at i=1 and fails, then switches at i=2 with 0xC7.
				if ((i==0) || (i+4 == len)) {
					isNum = isNumber (carr, i, 4);
				} else {
					isNum = isNumber (carr, i, 6);
				}
				if (isNum) {
					useTableB = false;
					if (i==0) {
						retVal.append((char) 0xCD);
					} else {
						retVal.append((char) 0xC7);
					}
				} else if (i==0) {
					retVal.append((char) 0xCC);
				}
			}
			if (useTableB == false) {
				if (isNumber(carr, i, 2)) {
					// A pair 0..99 is shifted by 32 below 95 and by 100 from 95 up; the checksum
					// loop undoes this same mapping.
					currChar = Character.digit(carr[i], 10)*10 + Character.digit(carr[i+1], 10);
					if (currChar < 95) {
						currChar += 32;
					} else {
						currChar += 100;
					}
					retVal.append((char) currChar);
					i += 2;
				} else {
					// An unpaired digit or a non-digit switches back, and the block below then
					// emits that same character in this pass.
					retVal.append((char) 0xC8);
					useTableB = true;
				}
			}
			if (useTableB) {
				retVal.append(carr[i]);
				i++;
			}
		}
		
		checksum = 0;
		
		// Calculate Checksum
		len = retVal.length();
		// E.g. "1234" gives 0xCD, ',', 'B' with values 105, 12, 34: 105, then (105+12)%103=14,
		// then (14+2*34)%103=82, appended as 'r'.
		for (int k=0; k<len; ++k) {
			currChar = retVal.charAt(k);
			if (currChar < 127) {
				currChar -= 32;
			} else {
				currChar -= 100;
			}
			if (k==0) {
				checksum = currChar;
			} else {
				checksum = (checksum + k*currChar) % 103;
			}
		}
		if (checksum < 95) {
			checksum += 32;
		} else {
			checksum += 100;
		}
		retVal.append((char) checksum);
		retVal.append((char) 0xCE);
		
		return retVal.toString();
	}
	
	
	static boolean isNumber (char[] carr, int position, int howMany) {
		final int max = position + howMany;
		// Returns false when the range runs past the end, so callers need no bounds check of their
		// own.
		if (max > carr.length) return false;
		for (; position < max; position++) {
			final char c = carr[position];
			if (c<48 || c>57) return false;
		}
		return true;
	}
}
