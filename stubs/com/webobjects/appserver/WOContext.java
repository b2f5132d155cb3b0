/*
 * Stand-in for WebObjects' WOContext, written from XPC's calls: the request, the current
 * component and the component action URL. Not the real WebObjects class.
 */
package com.webobjects.appserver;

import java.util.concurrent.atomic.AtomicInteger;

public class WOContext {
	private static final AtomicInteger counter = new AtomicInteger();
	private final WORequest request;
	private final String contextID = Integer.toString(counter.incrementAndGet());
	private WOComponent component;

	public WOContext(WORequest request) {
		this.request = request;
	}

	public WORequest request() {
		return request;
	}

	public WOComponent component() {
		return component;
	}

	public void _setCurrentComponent(WOComponent current) {
		component = current;
	}

	public String componentActionURL() {
		return "/WebObjects/" + WOApplication.application().name() + ".woa/wo/" + contextID + ".0";
	}
}
