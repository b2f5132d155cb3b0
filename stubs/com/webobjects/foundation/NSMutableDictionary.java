/*
 * Stand-in for WebObjects' NSMutableDictionary, written from XPC's calls. Not the real WebObjects
 * class.
 */
package com.webobjects.foundation;

public class NSMutableDictionary<K, V> extends NSDictionary<K, V> {

	public void setObjectForKey(V value, K key) {
		put(key, value);
	}

	public V removeObjectForKey(Object key) {
		return remove(key);
	}

	public void removeAllObjects() {
		clear();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void takeValueForKey(Object value, String key) {
		if (value == null)
			remove(key);
		else
			put((K) key, (V) value);
	}
}
