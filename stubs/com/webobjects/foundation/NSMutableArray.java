/*
 * Stand-in for WebObjects' NSMutableArray, written from XPC's calls. Not the real WebObjects class.
 */
package com.webobjects.foundation;

import java.util.Collection;

/**
 * Unlike WebObjects, removeObject drops only the first equal element.
 */
public class NSMutableArray<E> extends NSArray<E> {

	public NSMutableArray() {
	}

	public NSMutableArray(int capacity) {
		ensureCapacity(capacity);
	}

	public NSMutableArray(Collection<? extends E> objects) {
		super(objects);
	}

	@SafeVarargs
	public NSMutableArray(E... objects) {
		super(objects);
	}

	public void addObject(E object) {
		add(object);
	}

	public void insertObjectAtIndex(E object, int index) {
		add(index, object);
	}

	public boolean removeObject(Object object) {
		return remove(object);
	}

	public void removeAllObjects() {
		clear();
	}
}
