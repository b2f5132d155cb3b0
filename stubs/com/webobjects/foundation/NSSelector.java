/*
 * Stand-in for WebObjects' NSSelector, written from XPC's calls: a named selector, as used by the
 * sort orderings. Not the real WebObjects class.
 */
package com.webobjects.foundation;

public class NSSelector {
	private final String name;

	public NSSelector(String name) {
		this.name = name;
	}

	public String name() {
		return name;
	}

	public String toString() {
		return name;
	}
}
