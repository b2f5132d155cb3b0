/*
 * Stand-in for WebObjects' WOActionResults, written from XPC's calls. Not the real WebObjects
 * interface.
 */
package com.webobjects.appserver;

public interface WOActionResults {
	public WOResponse generateResponse();
}
