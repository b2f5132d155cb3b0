/*
 * Static helpers for money and percentage arithmetic on BigDecimal: adding, removing and measuring
 * percentages, chaining discounts, dividing and multiplying, and cutting totals down to cash
 * steps. Most operations come in pairs: a NoRound form that keeps rScale decimals for intermediate
 * sums, and a rounded form that finishes at dec4Sums with HALF_UP. A chain can therefore run at
 * full precision and round once at the end. Null inputs usually yield zero2Dec instead of
 * throwing, and a null or zero percentage usually returns the input unchanged. The only shared
 * state is the constants, fixed at class initialization.
 */
package it.belmedor.xpc.numeric;

import com.webobjects.foundation.NSArray;

import it.belmedor.xpc.props.XPM_PrefValues;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Utilities per le somme di BigDecimals */
public class BigDecimalUtils {

	public static final BigDecimal thousand = new BigDecimal(1000).setScale(2);
	/**
	 * The divisor that turns a percentage into a fraction throughout the class; its scale is 2.
	 */
	public static final BigDecimal hundred = new BigDecimal(100).setScale(2);
	/**
	 * The fallback result for null operands, zero divisors and undefined ratios.
	 */
	public static final BigDecimal zero2Dec = BigDecimal.ZERO.setScale(2);
	
	/**
	 * Decimals kept by NoRound results and by most intermediate quotients before a final rounding.
	 */
	public static final int rScale = 10;
	/**
	 * Taken from XPM_PrefValues.maxDecimalsForMoney() once at class initialization and fixed
	 * afterwards; every rounded money result uses it.
	 */
	public static final int dec4Sums = XPM_PrefValues.maxDecimalsForMoney();
	
	/** Aggiunge la percentuale al valore mantenendo rScale decimali, per le somme intermedie */
	public static BigDecimal addPercentageNoRound(BigDecimal value, BigDecimal perc) {
		// A null value yields 0.00; a null or zero perc returns value as given, at its own scale
		// rather than rScale.
		if (value == null) return zero2Dec;
		if (perc == null || perc.signum() == 0) return value;

		// Computes value plus value*perc/100: for example 200 at 22 adds 44, giving
		// 244.0000000000.
		return value.add(value.multiply(perc).divide(hundred, rScale, RoundingMode.HALF_EVEN)).setScale(rScale, RoundingMode.HALF_EVEN);
	}
	
	/** Ritorna la differenza percentuale di valueWithPerc rispetto a value */
	public static BigDecimal findDeltaPercentageNoRound(BigDecimal value, BigDecimal valueWithPerc) {
		// A zero base would divide by zero, so it returns 0.00 like the null cases.
		if (value == null || valueWithPerc == null || value.signum() == 0) return zero2Dec;

		// Computes (valueWithPerc - value)*100/value: going from 100 to 122 gives 22.0000000000,
		// and a drop gives a negative percentage.
		return valueWithPerc.subtract(value).multiply(hundred).divide(value, rScale, RoundingMode.HALF_EVEN).setScale(rScale, RoundingMode.HALF_EVEN);
	}
	
	/** Ritorna valore con percentuale dovuta a margine/sconto/addPercentage */
	public static BigDecimal percentageOfNoRound(BigDecimal value, BigDecimal perc) {
		if (value == null) return zero2Dec;
		if (perc == null || perc.signum() == 0) return zero2Dec;

		// Divides by 100 first at rScale, then multiplies by perc: 250 at 8 gives 2.5000000000 * 8
		// = 20.0000000000.
		return value.divide(hundred, rScale, RoundingMode.HALF_EVEN).multiply(perc).setScale(rScale, RoundingMode.HALF_EVEN);
	}
	
	/** Calcolare il margine */
	public static BigDecimal findMarginPercentage(BigDecimal valueNoMargin, BigDecimal valueWithMargin) {
		// The margin is measured on the selling price, not on the cost; a null or zero value on
		// either side returns 100.00.
		if (valueNoMargin != null && valueWithMargin != null && valueWithMargin.signum() != 0 && valueNoMargin.signum() != 0) {
			BigDecimal retVal = valueWithMargin.subtract(valueNoMargin).multiply(hundred).setScale(rScale, RoundingMode.HALF_EVEN);
			// divide without a scale keeps the dividend's rScale, and the result is then rounded
			// to dec4Sums: cost 80 and price 100 give 2000/100 = 20.
			return retVal.divide(valueWithMargin, RoundingMode.HALF_EVEN).setScale(dec4Sums, RoundingMode.HALF_UP);
		} else
			return hundred;
	}
	
	/**
	 * The quotient is taken at rScale with HALF_EVEN; null operands or a zero divisor give 0.00.
	 */
	public static BigDecimal roundedDivideNoRound(BigDecimal toBeDivided, BigDecimal divisor) {
		if (toBeDivided != null && divisor != null && divisor.signum() != 0) 
			return toBeDivided.divide(divisor, rScale, RoundingMode.HALF_EVEN).setScale(rScale, RoundingMode.HALF_EVEN);
		else
			return zero2Dec;
	}
	
	/**
	 * The exact product is trimmed to rScale; a null operand gives 0.00.
	 */
	public static BigDecimal roundedMultiplyNoRound(BigDecimal val1, BigDecimal val2) {
		if (val1 != null && val2 != null) 
			return val1.multiply(val2).setScale(rScale, RoundingMode.HALF_EVEN);
		else
			return zero2Dec;
	}
		
	/** Sottrae la percentuale dal valore mantenendo rScale decimali */
	public static BigDecimal subtractPercentageNoRound(BigDecimal value, BigDecimal perc) {
		if (value == null) return zero2Dec;
		if (perc == null || perc.signum() == 0) return value;

		// Multiplies by (100-perc)/100, with the factor computed at rScale: 200 at 10 gives a
		// factor of 0.9000000000 and a result of 180.0000000000. A perc above 100 makes the factor
		// negative.
		return value.multiply(hundred.subtract(perc).divide(hundred, rScale, RoundingMode.HALF_EVEN)).setScale(rScale, RoundingMode.HALF_EVEN);
	}
	
	public static BigDecimal subtractPercentageNoRound(BigDecimal value, BigDecimal discount1, BigDecimal discount2) {
		// The two discounts are summed, not compounded: 10 and 5 remove 15%, not 14.5%. A null
		// discount counts as zero.
		BigDecimal d = discount1 != null ? discount1 : zero2Dec;
		if (discount2 != null) d = d.add(discount2);
		return subtractPercentageNoRound(value, d);
	}

	/**
	 * Applies discount1, then applies discount2 to what remains. The last step always goes through
	 * subtractPercentage, which returns its input untouched when discount2 is null or zero, so in
	 * that case the result is left unrounded when roundEachStep is false.
	 */
	public static BigDecimal subtractPercProgressive(BigDecimal value, BigDecimal discount1, BigDecimal discount2, boolean roundEachStep) {
		if (roundEachStep)
			value = subtractPercentage(value, discount1);
		else
			value = subtractPercentageNoRound(value, discount1);
		return subtractPercentage(value, discount2);
	}
	
	/**
	 * A three-step chain in which only discount3 always uses the rounded form: 100 with 10, 5 and
	 * 2, rounding each step at two decimals, gives 90, then 85.50, then 83.79.
	 */
	public static BigDecimal subtractPercProgressive(BigDecimal value, BigDecimal discount1, BigDecimal discount2, BigDecimal discount3, boolean roundEachStep) {
		if (roundEachStep)
			value = subtractPercentage(value, discount1);
		else
			value = subtractPercentageNoRound(value, discount1);
		
		if (roundEachStep)
			value = subtractPercentage(value, discount2);
		else
			value = subtractPercentageNoRound(value, discount2);
		return subtractPercentage(value, discount3);
	}
	
	public static BigDecimal subtractPercProgressive(BigDecimal value, boolean roundEachStep, BigDecimal... discounts) {
		// Null or empty discounts return value, or 0.00 when value is null; otherwise each
		// discount is applied to the result of the previous one.
		if (discounts == null || discounts.length == 0) return value != null ? value : zero2Dec;

		for (BigDecimal b : discounts) {
			if (roundEachStep)
				value = subtractPercentage(value, b);
			else
				value = subtractPercentageNoRound(value, b);
		}
		// With roundEachStep, every nonzero step has already rounded; otherwise the chain ran at
		// rScale and is rounded once here with HALF_UP.
		if (roundEachStep)
			return value;
		else
			return value.setScale(dec4Sums, RoundingMode.HALF_UP);
	}
	
	/**
	 * Same as the varargs form, for an NSArray iterated in array order.
	 */
	public static BigDecimal subtractPercProgressive(BigDecimal value, NSArray<BigDecimal> discounts, boolean roundEachStep) {
		if (discounts == null || discounts.count() == 0) return value != null ? value : zero2Dec;
		
		for (BigDecimal b : discounts) {
			if (roundEachStep)
				value = subtractPercentage(value, b);
			else
				value = subtractPercentageNoRound(value, b);
		}
		if (roundEachStep)
			return value;
		else
			return value.setScale(dec4Sums, RoundingMode.HALF_UP);
	}
	
	/** Aggiunge la percentuale al valore arrotondando a dec4Sums decimali */
	public static BigDecimal addPercentage(BigDecimal value, BigDecimal perc) {
		if (value == null) return zero2Dec;
		if (perc == null || perc.signum() == 0) return value;

		// Same formula as addPercentageNoRound, but the sum is rounded HALF_UP to dec4Sums.
		return value.add(value.multiply(perc).divide(hundred, rScale, RoundingMode.HALF_EVEN)).setScale(dec4Sums, RoundingMode.HALF_UP);
	}
	
	/** Sottrae la percentuale dal valore arrotondando a dec4Sums decimali */
	public static BigDecimal subtractPercentage(BigDecimal value, BigDecimal perc) {
		if (value == null) return zero2Dec;
		if (perc == null || perc.signum() == 0) return value;

		// The factor is computed at rScale and the product is rounded HALF_UP to dec4Sums.
		return value.multiply(hundred.subtract(perc).divide(hundred, rScale, RoundingMode.HALF_EVEN)).setScale(dec4Sums, RoundingMode.HALF_UP);
	}

	public static BigDecimal subtractPercentage(BigDecimal value, BigDecimal perc, int numOfDecimals) {
		if (value == null) return zero2Dec;
		if (perc == null || perc.signum() == 0) return value;

		// The factor keeps three decimals more than the result: numOfDecimals 2 gives a factor at
		// 5 decimals before the product is rounded to 2.
		return value.multiply(hundred.subtract(perc).divide(hundred, numOfDecimals+3, RoundingMode.HALF_EVEN)).setScale(numOfDecimals, RoundingMode.HALF_UP);
	}
	
	public static BigDecimal subtractPercentage(BigDecimal price, BigDecimal discount, BigDecimal discount1, BigDecimal discount2) {
		// The three discounts are summed into one percentage, so they are not compounded.
		BigDecimal d = discount != null ? discount : zero2Dec;
		if (discount1 != null) d = d.add(discount1);
		if (discount2 != null) d = d.add(discount2);
		return subtractPercentage(price, d);
	}
	
	public static BigDecimal subtractPercentage(BigDecimal price, BigDecimal discount1, BigDecimal discount2) {
		BigDecimal d = discount1 != null ? discount1 : zero2Dec;
		if (discount2 != null) d = d.add(discount2);
		return subtractPercentage(price, d);
	}
	
	public static BigDecimal subtractPercentage(BigDecimal price, NSArray<BigDecimal> discounts) {
		// A null array returns price untouched, and an empty one sums to 0.00, which also returns
		// price. Elements must be non-null, because each one is added directly.
		if (discounts == null) return price;
		int i = discounts.count();
		BigDecimal d = zero2Dec;
		// Iterates from the last index down; the order does not change the sum.
		while (--i >= 0) {
			d = d.add(discounts.objectAtIndex(i));
		}
		return subtractPercentage(price, d);
	}
	
	
	
	/** Voglio sapere quanto vale un dato item rispetto al totale: ad esempio quanto vale come sconto uno sconto globale rispetto al totale senza sconto 
	 * ritorno la percentuale in scala dec4Sums con arrotondamento alla mezza cifra decimale. */
	public static BigDecimal percOfValueRespectToTotal(BigDecimal value, BigDecimal total) {
		if (value == null || total == null || total.signum() == 0) return zero2Dec;

		// Computes value/total*100: 15 of 200 gives 0.0750000000*100, rounded to 7.50 at two
		// decimals.
		return value.divide(total, rScale, RoundingMode.HALF_EVEN).multiply(hundred).setScale(dec4Sums, RoundingMode.HALF_UP);
	}
	
	public static BigDecimal percOfValueRespectToTotalNoRound(BigDecimal value, BigDecimal total) {
		if (value == null || total == null || total.signum() == 0) return zero2Dec;

		// The same ratio, kept at rScale with HALF_UP.
		return value.divide(total, rScale, RoundingMode.HALF_EVEN).multiply(hundred).setScale(rScale, RoundingMode.HALF_UP);
	}

	/** Ritorna valore con percentuale dovuta a margine/sconto/addPercentage  */
	public static BigDecimal percentageOf(BigDecimal value, BigDecimal perc) {
		if (value == null) return zero2Dec;
		if (perc == null || perc.signum() == 0) return zero2Dec;

		// Rounded counterpart of percentageOfNoRound.
		return value.divide(hundred, rScale, RoundingMode.HALF_EVEN).multiply(perc).setScale(dec4Sums, RoundingMode.HALF_UP);
	}
	
	public static BigDecimal percentageOfRoundedDown(BigDecimal value, BigDecimal perc) {
		if (value == null) return zero2Dec;
		if (perc == null || perc.signum() == 0) return zero2Dec;

		// HALF_DOWN still rounds to the nearest value and only sends exact ties toward zero: 1.005
		// becomes 1.00 at two decimals, while 1.006 becomes 1.01.
		return value.divide(hundred, rScale, RoundingMode.HALF_EVEN).multiply(perc).setScale(dec4Sums, RoundingMode.HALF_DOWN);
	}
	
	public static BigDecimal roundedMultiply(BigDecimal val1, BigDecimal val2) {
		if (val1 != null && val2 != null) 
			return val1.multiply(val2).setScale(dec4Sums, RoundingMode.HALF_UP);
		else
			return zero2Dec;
	}
	
	public static BigDecimal roundedMultiplyUp(BigDecimal val1, BigDecimal val2) {
		if (val1 != null && val2 != null) 
			return val1.multiply(val2).setScale(dec4Sums, RoundingMode.CEILING);
		else
			return zero2Dec;
	}
	
	/**
	 * Same as above, with a caller-chosen number of decimals.
	 */
	public static BigDecimal roundedMultiplyUp(BigDecimal val1, BigDecimal val2, int numOfDecimals) {
		if (val1 != null && val2 != null) 
			return val1.multiply(val2).setScale(numOfDecimals, RoundingMode.CEILING);
		else
			return zero2Dec;
	}
	
	public static BigDecimal roundedDivide(BigDecimal toBeDivided, BigDecimal divisor) {
		if (toBeDivided != null && divisor != null && divisor.signum() != 0) 
			return toBeDivided.divide(divisor, rScale, RoundingMode.HALF_EVEN).setScale(dec4Sums, RoundingMode.HALF_UP);
		else
			return zero2Dec;
	}
	
	public static BigDecimal roundedDivide(BigDecimal toBeDivided, BigDecimal divisor, int numOfDecimals) {
		if (toBeDivided != null && divisor != null && divisor.signum() != 0) 
			return toBeDivided.divide(divisor, numOfDecimals+3, RoundingMode.HALF_EVEN).setScale(numOfDecimals, RoundingMode.HALF_UP);
		else
			return zero2Dec;
	}
	
	public static BigDecimal roundedDivideHalfDown(BigDecimal toBeDivided, BigDecimal divisor) {
		if (toBeDivided != null && divisor != null && divisor.signum() != 0) 
			return toBeDivided.divide(divisor, rScale, RoundingMode.HALF_EVEN).setScale(dec4Sums, RoundingMode.HALF_DOWN);
		else
			return zero2Dec;
	}
	
	public static BigDecimal roundedDivideUp(BigDecimal toBeDivided, BigDecimal divisor) {
		if (toBeDivided != null && divisor != null && divisor.signum() != 0)
			return toBeDivided.divide(divisor, rScale, RoundingMode.HALF_EVEN).setScale(dec4Sums, RoundingMode.CEILING);
		else
			return zero2Dec;
	}
	
	public static BigDecimal roundedDivideUp(BigDecimal toBeDivided, BigDecimal divisor, int numOfDecimals) {
		// Unlike roundedDivide with numOfDecimals, the intermediate quotient here stays at rScale.
		if (toBeDivided != null && divisor != null && divisor.signum() != 0)
			return toBeDivided.divide(divisor, rScale, RoundingMode.HALF_EVEN).setScale(numOfDecimals, RoundingMode.CEILING);
		else
			return zero2Dec;
	}

	/** Ritorna valore senza percentuale e percentuale, in scala dec4Sums */
	public static BigDecimal[] undoPercentage(BigDecimal theValue, BigDecimal percentage) {
		// Without a percentage, the value is returned whole with a 0.00 share; otherwise theValue
		// must be non-null.
		if (percentage == null || percentage.signum() == 0) return new BigDecimal[] { theValue, zero2Dec };
		BigDecimal fraction = BigDecimal.ONE.add(percentage.divide(hundred, rScale, RoundingMode.HALF_EVEN));
		// The net is gross/(1+p/100): 122 at 22 gives a fraction of 1.22 and a net of 100.00. The
		// share is taken as the difference, so the two elements add back exactly to theValue.
		BigDecimal num = theValue.divide(fraction, dec4Sums, RoundingMode.HALF_UP);
		return new BigDecimal[] { num, theValue.subtract(num) };
	}
	
	/** Ritorna il valore senza percentuale, in scala dec4Sums */
	public static BigDecimal undoPercentage_ValueOnly(BigDecimal theValue, BigDecimal percentage) {
		if (percentage == null || percentage.signum() == 0) return theValue;
		BigDecimal fraction = BigDecimal.ONE.add(percentage.divide(hundred, rScale, RoundingMode.HALF_EVEN));
		// Same net amount as the first element of undoPercentage.
		return theValue.divide(fraction, dec4Sums, RoundingMode.HALF_UP);
	}
	
	/** Ritorna la sola percentuale scorporata, in scala dec4Sums */
	public static BigDecimal undoPercentage_PercentageOnly(BigDecimal theValue, BigDecimal percentage) {
		if (percentage == null || percentage.signum() == 0) return zero2Dec;
		BigDecimal fraction = BigDecimal.ONE.add(percentage.divide(hundred, rScale, RoundingMode.HALF_EVEN));
		// Same share as the second element of undoPercentage: the gross minus the rounded net.
		return theValue.subtract(theValue.divide(fraction, dec4Sums, RoundingMode.HALF_UP));
	}
	
	/** Ritorna valore senza percentuale e percentuale, in scala rScale */
	public static BigDecimal[] undoPercentageNoRound(BigDecimal theValue, BigDecimal percentage) {
		if (percentage == null || percentage.signum() == 0) return new BigDecimal[] { theValue, zero2Dec };
		BigDecimal fraction = BigDecimal.ONE.add(percentage.divide(hundred, rScale, RoundingMode.HALF_EVEN));
		// The net is kept at rScale with HALF_EVEN, and the share is again the exact remainder.
		BigDecimal num = theValue.divide(fraction, rScale, RoundingMode.HALF_EVEN);
		return new BigDecimal[] { num, theValue.subtract(num) };
	}
	
	/** Ritorna la differenza percentuale di valueWithPerc rispetto a value */
	public static BigDecimal findDeltaPercentage(BigDecimal value, BigDecimal valueWithPerc) {
		if (value == null || valueWithPerc == null || value.signum() == 0) return zero2Dec;

		// Rounded counterpart of findDeltaPercentageNoRound.
		return valueWithPerc.subtract(value).multiply(hundred).divide(value, rScale, RoundingMode.HALF_EVEN).setScale(dec4Sums, RoundingMode.HALF_UP);
	}
	
	/**
	 * A null argument is ignored; when both are null the result is 0.00.
	 */
	public static BigDecimal minOf(BigDecimal one, BigDecimal two) {
		if (one == null) {
			if (two == null) return zero2Dec;
			else return two;
		}
		else if (two == null) return one;
		
		// compareTo ignores scale, so for equal values such as 1.0 and 1.00 the first argument is
		// returned.
		return one.compareTo(two) <= 0 ? one : two;
	}
	
	/** Ritorna lo sconto percentuale arrotondato a decimals cifre */
	public static BigDecimal findDiscountPercentage(int decimals, BigDecimal value, BigDecimal valueDiscounted) {
		// A zero base gives no ratio and returns 0.00. A zero discounted value means everything
		// was taken off and returns 100.00 at scale 2, whatever decimals asks.
		if (value == null || valueDiscounted == null || value.signum() == 0) return zero2Dec;
		if (valueDiscounted.signum() == 0) return hundred;

		// Computes 100 - 100*discounted/value: going from 200 down to 150 gives 100 - 75 = 25.
		return hundred.subtract(hundred.multiply(valueDiscounted).divide(value, rScale, RoundingMode.HALF_EVEN)).setScale(decimals, RoundingMode.HALF_UP);
	}
	
	public static boolean isInt(BigDecimal value) {
		if (value == null) return false;

		// Truncates toward zero and compares by value, so 5.00 counts as an integer and -2.5 does
		// not.
		if (value.setScale(0, RoundingMode.DOWN).compareTo(value) == 0)
			return true;

		return false;
	}
	
	public static boolean percValueOk(BigDecimal val) {
		// Accepts the closed range from 0 to 100.
		if (val != null && val.signum() >= 0 && val.compareTo(hundred) <= 0) return true;
		return false;
	}
	
	/** Etichette delle modalità di arrotondamento del totale */
	public static NSArray<String> roundModesForTotal() { return new NSArray<String>(new String[] { "5 centesimi", "10 centesimi", "50 centesimi", "1 euro" }); }
	/**
	 * Codes in the same order as the labels above; each one matches a case of roundSumTo.
	 */
	public static NSArray<Integer> roundModesForTotalInts() { return new NSArray<Integer>(new Integer[] {0, 1, 2, 3}); }

	/** Ritorna un array con importo arrotondato e profitto/sconto generato dall'arrotondamento ricevuto */
	public static BigDecimal[] roundSumTo(BigDecimal toBeRounded, Integer roundMode) {
		// Without a mode, the amount is returned unchanged with a 0.00 difference.
		if (roundMode == null) return new BigDecimal[] { toBeRounded, zero2Dec };
		
		BigDecimal roundedVal = null;
		// 0.5 is exact as a double, so this value is exactly one half.
		final BigDecimal zeroFive = new BigDecimal(0.5);
		switch (roundMode) {
			// The amount at two decimals is multiplied by ten and split into whole tenths and a
			// leftover. A leftover under one half drops to the tenth; otherwise the result is the
			// tenth plus 0.05. So 12.32 gives 12.30, 12.37 gives 12.35, and a positive amount
			// never rises.
			case 0: {
				// 5 centesimi
				BigDecimal[] divAndRem = toBeRounded.setScale(2, RoundingMode.HALF_UP).multiply(BigDecimal.TEN).divideAndRemainder(BigDecimal.ONE);
				if (divAndRem[1].compareTo(zeroFive) < 0) {
					roundedVal = divAndRem[0].divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
				} else {
					roundedVal = divAndRem[0].divide(BigDecimal.TEN, RoundingMode.HALF_UP).add(new BigDecimal(0.05)).setScale(2, RoundingMode.HALF_EVEN);
				}
			} break;
			
			// Truncates to the tenth: 12.37 gives 12.30.
			case 1: {
				// 10 centesimi
				roundedVal = toBeRounded.setScale(1, RoundingMode.DOWN).setScale(2);
			} break;
			
			// Truncates to the tenth, then keeps either the whole part or the whole part plus
			// 0.50: 12.37 gives 12.00 and 12.78 gives 12.50.
			case 2: {
				// 50 centesimi 
				BigDecimal[] divAndRem = toBeRounded.setScale(1, RoundingMode.DOWN).divideAndRemainder(BigDecimal.ONE);
				if (divAndRem[1].compareTo(zeroFive) < 0) {
					roundedVal = divAndRem[0].setScale(2);
				} else {
					roundedVal = divAndRem[0].setScale(2).add(zeroFive);
				}
			} break;
			
			// Truncates to the whole unit: 12.99 gives 12.00.
			case 3: {
				// 1 euro
				roundedVal = toBeRounded.setScale(0, RoundingMode.DOWN).setScale(2);
			} break;
			
			// Any other code leaves roundedVal null, so the subtraction below throws
			// NullPointerException.
			default: 
		}
		
		// For positive amounts, the second element is what rounding removed, for example 0.02 for
		// 12.37 in mode 0.
		return new BigDecimal[] { roundedVal, toBeRounded.subtract(roundedVal) };
	}

	/** Se uno è null equivale a zero */
	public static int compareNullIsZero(BigDecimal first, BigDecimal second) {
		// A null side compares like zero: null against 5 gives -1, and null against null gives 0.
		if (first == null) {
			if (second == null) return 0;

			return -second.signum();
		} else if (second == null)
			return first.signum();

		// compareTo ignores scale, so 2.0 and 2.00 compare as equal.
		return first.compareTo(second);
	}

	public static BigDecimal applyProgressiveDiscounts(int decimals, final BigDecimal price, BigDecimal... discounts) {
		// A null or zero price returns 0.00 at scale 2, not at decimals.
		if (price == null || price.signum() == 0) return zero2Dec;

		// Senza sconti il prezzo resta invariato
		if (discounts == null) return price;

		BigDecimal priceOut = price;
		for (int i = 0, lun = discounts.length; i < lun; i++) {
			BigDecimal value = discounts[i];
			// Null or zero discounts are skipped. Each factor (100-d)/100 is kept at 12 decimals,
			// and the product stays unrounded until the end.
			if (value != null && value.signum() != 0)
				priceOut = priceOut.multiply(hundred.subtract(value).divide(hundred, 12, RoundingMode.HALF_EVEN));
		}

		// 100 with 10 and 5 gives 100*0.9*0.95 = 85.5, rounded to 85.50 at two decimals.
		return priceOut.setScale(decimals, RoundingMode.HALF_UP);
	}
	
	/** Ritorna lo sconto globale equivalente alla lista di sconti progressivi */
	public static BigDecimal globalDiscountFromProgList(BigDecimal... discounts) {
		if (discounts == null) return zero2Dec;
		
		BigDecimal val = BigDecimal.ONE;
		for (int i = 0, lun = discounts.length; i < lun; i++) {
			BigDecimal value = discounts[i];
			if (value == null || value.signum() == 0) continue;
			
			// Multiplies the remaining fractions, each at 6 decimals: 10 and 5 give 0.9*0.95 =
			// 0.855.
			val = val.multiply(hundred.subtract(value).divide(hundred, 6, RoundingMode.HALF_EVEN));
		}
		
		// With no effective discount the product is still one, so 0.00 is returned.
		if (val.compareTo(BigDecimal.ONE) == 0)
			return zero2Dec;
		
		// Here 100*(1-0.855) = 14.5. The result is not rounded, so its scale grows with the number
		// of factors.
		return hundred.multiply(BigDecimal.ONE.subtract(val));
	}
	
	/** Ritorna lo sconto globale equivalente alla lista di sconti progressivi */
	public static BigDecimal globalDiscountFromProgList(NSArray<BigDecimal> discounts) {
		if (discounts == null) return zero2Dec;
		
		// Converts to an array and delegates; null or zero elements are skipped there.
		return globalDiscountFromProgList(discounts.toArray(new BigDecimal[0]));
	}
	
	/**
	 * The null check on the list runs before any check on price, so a null list returns price even
	 * when it is null or zero, where the varargs form would give 0.00.
	 */
	public static BigDecimal applyProgressiveDiscounts(int decimals, BigDecimal price, NSArray<BigDecimal> discounts) {
		// Senza sconti il prezzo resta invariato
		if (discounts == null) return price;

		return applyProgressiveDiscounts(decimals, price, discounts.toArray(new BigDecimal[0]));
	}
	
}
