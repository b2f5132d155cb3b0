package it.belmedor.xpc.utils;

/**
 * static method to manipulate Partita IVA or Codice Fiscale
 */
public class PICFUtils {
/**
 * Month from a character ('A', 'R'...) in the cf! IT ONLY!
 * @param letter surrogate for month, inside cf
 * @return String with two decimal digits for the month, or null if letter is not a month letter.
 */
    public static String monthStrFor(char letter) {
        switch (letter) {
            case 'A': return "01";
            case 'B': return "02";
            case 'C': return "03";
            case 'D': return "04";
            case 'E': return "05";
            case 'H': return "06";
            case 'L': return "07";
            case 'M': return "08";
            case 'P': return "09";
            case 'R': return "10";
            case 'S': return "11";
            case 'T': return "12";

        }
        return null;
    }

    /**
     * Month (1-based) from a character ('A', 'R'...) in the cf! IT ONLY!
     * @param letter surrogate for month, inside cf
     * @return month number, or 0 if letter is not a month letter
     */
    public static int monthIntFor(char letter) {
        switch (letter) {
            case 'A': return 1;
            case 'B': return 2;
            case 'C': return 3;
            case 'D': return 4;
            case 'E': return 5;
            case 'H': return 6;
            case 'L': return 7;
            case 'M': return 8;
            case 'P': return 9;
            case 'R': return 10;
            case 'S': return 11;
            case 'T': return 12;

        }
        return 0;
    }

/**
     * Verify validity of Codice Fiscale (16 characters, including its check character)
     * @param cF text entry for Codice Fiscale
     * @return true if Codice Fiscale is correct, false otherwise
     */
    public static boolean codiceFiscaleOk(String cF) {
        if (cF == null || cF.length() == 0) return false;
        if (cF.length() != 16) return false;
        // Values of characters in odd positions (digits are mapped to 'A'..'J')
        final int weights[] = new int['Z'-'A'+1];
         weights['A'-'A'] = 1;

        weights['C'-'A'] = 5;
        weights['D'-'A'] = 7;
        weights['E'-'A'] = 9;
        weights['F'-'A'] = 13;
        weights['G'-'A'] = 15;
        weights['H'-'A'] = 17;
        weights['I'-'A'] = 19;
        weights['J'-'A'] = 21;

        weights['K'-'A'] = 2;
        weights['L'-'A'] = 4;
        weights['M'-'A'] = 18;
        weights['N'-'A'] = 20;
        weights['O'-'A'] = 11;
        weights['P'-'A'] = 3;
        weights['Q'-'A'] = 6;
        weights['R'-'A'] = 8;
        weights['S'-'A'] = 12;

        weights['T'-'A'] = 14;
        weights['U'-'A'] = 16;
        weights['V'-'A'] = 10;
        weights['W'-'A'] = 22;
        weights['X'-'A'] = 25;
        weights['Y'-'A'] = 24;
        weights['Z'-'A'] = 23;

        cF = cF.toUpperCase();
        int c;

        for (int i = 0; i < 16; ++i) {
            c = cF.charAt(i);
            if ( ((c < '0') || (c > '9')) &&
                 (c < 'A') || (c > 'Z')) return false;
        }
        int s = 0;
        for (int i = 1; i <= 13; i += 2) {
            c = cF.charAt(i);
            if ((c >= '0')&& (c <= '9'))
                s += c-'0';
            else
                s += c-'A';
        }
        for (int i = 0; i <= 14; i += 2) {
            c = cF.charAt(i);
            if ((c >= '0')&& (c <= '9'))
                c += ('A' - '0');

            s += weights[c-'A'];
        }
        if (s%26+'A' != cF.charAt(15)) return false;
        return true;
    }

    /**
     * Verify validity of Partita IVA (11 digits, optionally prefixed by "IT")
     * @param pI text entry for partita IVA, including its check digit
     * @return true if partita Iva is correct, false otherwise
     */
    static public boolean partitaIvaItOk(String pI) {
        int c, s;
        char ch;

        if (pI == null) return false;
        if (pI.length() == 13) {
            if (!pI.substring(0, 2).equalsIgnoreCase("IT"))
                return false;
             else
                pI = pI.substring(2);
        } else {
            if (pI.length() != 11)
                return false;
        }
        for (int i = 0; i < 11; ++i) {
            ch = pI.charAt(i);
            if (ch < '0' || ch > '9') return false;
        }
        s = 0;
        for (int i = 0; i <= 9; i += 2)
            s += pI.charAt(i)-'0';
        for (int i = 1; i <= 9; i += 2) {
            c = 2 * (pI.charAt(i)-'0');
            if (c > 9)
                c = c - 9;
            s += c;
        }
        if ( (10-s%10)%10 != pI.charAt(10)-'0' )
            return false;
        return true;
    }
}
