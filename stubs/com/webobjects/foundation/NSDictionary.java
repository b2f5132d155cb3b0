/*
 * Stand-in for WebObjects' NSDictionary, written from XPC's calls: a java.util.HashMap whose
 * key-value coding reads its entries. Not the real WebObjects class.
 */
package com.webobjects.foundation;

import java.util.HashMap;

public class NSDictionary<K, V> extends HashMap<K, V> implements NSKeyValueCoding {

	public V objectForKey(Object key) {
		return get(key);
	}

	public NSArray<V> allValues() {
		return new NSArray<V>(values());
	}

	public Object valueForKey(String key) {
		return get(key);
	}

	public void takeValueForKey(Object value, String key) {
		throw new IllegalStateException("NSDictionary is immutable: " + key);
	}

	public Object valueForKeyPath(String keyPath) {
		return NSKeyValueCoding.Utility.valueForKeyPath(this, keyPath);
	}
}
