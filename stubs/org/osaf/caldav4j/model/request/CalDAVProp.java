/*
 * Stand-in for caldav4j's CalDAVProp, written from XPC's calls: a DAV property asked for by a
 * PROPFIND, given as namespace prefix and property name; an empty name asks for the prop element
 * alone. Not the real caldav4j class.
 */
package org.osaf.caldav4j.model.request;

public class CalDAVProp {
	private final String prefix;
	private final String name;

	public CalDAVProp(String prefix, String name) {
		this.prefix = prefix;
		this.name = name;
	}

	public String toPropFindXML() {
		String inner = name.isEmpty() ? "" : "<" + prefix + ":" + name + "/>";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + prefix + ":propfind xmlns:" + prefix + "=\"DAV:\"><"
				+ prefix + ":prop>" + inner + "</" + prefix + ":prop></" + prefix + ":propfind>";
	}
}
