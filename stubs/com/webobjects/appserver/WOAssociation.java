/*
 * Stand-in for WebObjects' WOAssociation, written from XPC's calls: a binding's value, either
 * constant or read by key path from a component. Not the real WebObjects class.
 */
package com.webobjects.appserver;

public class WOAssociation {
	private final String keyPath;
	private final Object value;

	private WOAssociation(String keyPath, Object value) {
		this.keyPath = keyPath;
		this.value = value;
	}

	public static WOAssociation associationWithKeyPath(String keyPath) {
		return new WOAssociation(keyPath, null);
	}

	public static WOAssociation associationWithValue(Object value) {
		return new WOAssociation(null, value);
	}

	public Object valueInComponent(WOComponent component) {
		return keyPath == null ? value : component.valueForKeyPath(keyPath);
	}
}
