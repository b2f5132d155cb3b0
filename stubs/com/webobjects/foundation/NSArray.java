/*
 * Stand-in for WebObjects' NSArray, written from XPC's calls: a java.util.ArrayList with the
 * WebObjects names. Not the real WebObjects class.
 */
package com.webobjects.foundation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Unlike WebObjects' NSArray, which rejects null elements and changes, this is a mutable ArrayList
 * that accepts null.
 */
public class NSArray<E> extends ArrayList<E> {

	public NSArray() {
	}

	public NSArray(Collection<? extends E> objects) {
		super(objects);
	}

	@SafeVarargs
	public NSArray(E... objects) {
		super(Arrays.asList(objects));
	}

	public static <T> NSArray<T> emptyArray() {
		return new NSArray<T>();
	}

	public int count() {
		return size();
	}

	public E objectAtIndex(int index) {
		return get(index);
	}

	public boolean containsObject(Object o) {
		return contains(o);
	}

	public NSMutableArray<E> mutableClone() {
		return new NSMutableArray<E>(this);
	}

	public NSArray<E> immutableClone() {
		return new NSArray<E>(this);
	}

	public NSArray<E> arrayByAddingObject(E object) {
		NSArray<E> result = new NSArray<E>(this);
		result.add(object);
		return result;
	}

	public NSArray<E> arrayByAddingObjectsFromArray(Collection<? extends E> objects) {
		NSArray<E> result = new NSArray<E>(this);
		result.addAll(objects);
		return result;
	}
}
