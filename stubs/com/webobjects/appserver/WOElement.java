/*
 * Stand-in for WebObjects' WOElement, written from XPC's calls. Not the real WebObjects class.
 */
package com.webobjects.appserver;

public abstract class WOElement {
	public void appendToResponse(WOResponse response, WOContext context) {
	}
}
