package it.belmedor.xpc.utils;

/**
 * Utilities for Fattura Elettronica
 */
public class FatturaElettronica {
    
    /**
     * Converts an integer number to the required "progressivo univoco"
     * String, which should contain ONLY numbers or (uppercase) letters,
     * but NOT SYMBOLS! Left-padded with zeros to at least 5 characters.
     * @param i original number
     * @return base 36 representation of i
     */
    public static String toProgressivoUnivoco(int i) {
        String s = Integer.toString(i, 36).toUpperCase();
        int len = s.length();
        if (len < 5) 
            return ("00000".substring(len)+s);
        else
            return s;        
    }
    
}
