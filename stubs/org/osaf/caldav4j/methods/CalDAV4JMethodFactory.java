/*
 * Stand-in for caldav4j's CalDAV4JMethodFactory, written from XPC's calls. Not the real caldav4j
 * class.
 */
package org.osaf.caldav4j.methods;

public class CalDAV4JMethodFactory {

	public PutMethod createPutMethod() {
		return new PutMethod();
	}

	public GetMethod createGetMethod() {
		return new GetMethod();
	}

	public PropFindMethod createPropFindMethod() {
		return new PropFindMethod();
	}
}
