/*
 * Adds or subtracts two numbers as ints, so fractions are dropped first (2.7 + 1.5 gives 3), and a
 * null operand yields null.
 */
package it.belmedor.xpc.helper;

public class NumberHelper {
    public Number add( Number s1, Number s2) {
        return ((s1 != null && s2 != null)
                    ? s1.intValue() + s2.intValue()
                    : null);
    }
    
    public Number subtract( Number s1, Number s2) {
        return ((s1 != null && s2 != null)
                    ? s1.intValue() - s2.intValue()
                    : null);
    }
}
