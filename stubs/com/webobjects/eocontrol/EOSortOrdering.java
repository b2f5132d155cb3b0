/*
 * Stand-in for WebObjects' EOSortOrdering, written from XPC's calls. Orderings are evaluated in
 * memory through key-value coding (nulls first when ascending, numbers by value, strings with or
 * without case), and become ORDER BY clauses for fetches. Not the real WebObjects class.
 */
package com.webobjects.eocontrol;

import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSKeyValueCoding;
import com.webobjects.foundation.NSMutableArray;
import com.webobjects.foundation.NSSelector;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts in memory by key-value coding and supplies the key and direction for the ORDER BY clauses
 * of fetches.
 */
public class EOSortOrdering {
	public static final NSSelector CompareAscending = new NSSelector("compareAscending:");
	public static final NSSelector CompareDescending = new NSSelector("compareDescending:");
	public static final NSSelector CompareCaseInsensitiveAscending = new NSSelector("compareCaseInsensitiveAscending:");
	public static final NSSelector CompareCaseInsensitiveDescending = new NSSelector("compareCaseInsensitiveDescending:");

	private final String key;
	private final NSSelector selector;

	public EOSortOrdering(String key, NSSelector selector) {
		this.key = key;
		this.selector = selector;
	}

	public static EOSortOrdering sortOrderingWithKey(String key, NSSelector selector) {
		return new EOSortOrdering(key, selector);
	}

	public String key() {
		return key;
	}

	public NSSelector selector() {
		return selector;
	}

	/**
	 * The selector is checked by identity, so a separately made compareAscending: selector sorts
	 * descending here, unlike WebObjects, where selectors with the same name are equal.
	 */
	public boolean _isAscending() {
		return selector == CompareAscending || selector == CompareCaseInsensitiveAscending;
	}

	/** Compares two values: null first, numbers by value, strings optionally ignoring case. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int _compareValues(Object a, Object b, boolean ignoreCase) {
		if (a == NSKeyValueCoding.NullValue)
			a = null;
		if (b == NSKeyValueCoding.NullValue)
			b = null;
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? -1 : 1);
		if (a instanceof Number && b instanceof Number)
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		if (ignoreCase && a instanceof String && b instanceof String)
			return ((String) a).compareToIgnoreCase((String) b);
		return ((Comparable) a).compareTo(b);
	}

	private static Comparator<Object> comparator(List<? extends EOSortOrdering> orderings) {
		return (a, b) -> {
			for (EOSortOrdering s : orderings) {
				boolean ignoreCase = s.selector == CompareCaseInsensitiveAscending || s.selector == CompareCaseInsensitiveDescending;
				int r = _compareValues(NSKeyValueCoding.Utility.valueForKey(a, s.key),
						NSKeyValueCoding.Utility.valueForKey(b, s.key), ignoreCase);
				if (r != 0)
					return s._isAscending() ? r : -r;
			}
			return 0;
		};
	}

	public static <T> NSArray<T> sortedArrayUsingKeyOrderArray(NSArray<T> array, List<? extends EOSortOrdering> orderings) {
		NSArray<T> result = new NSArray<T>(array);
		result.sort(comparator(orderings));
		return result;
	}

	public static void sortArrayUsingKeyOrderArray(NSMutableArray<?> array, List<? extends EOSortOrdering> orderings) {
		array.sort(comparator(orderings));
	}
}
