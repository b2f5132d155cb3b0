/*
 * Stand-in for WebObjects' WOComponent, written from XPC's calls. There is no template engine:
 * appendToResponse renders nothing of its own, and
 * generateResponse gives the response it appends to. A parent sets a component's bindings with
 * _setParent, as a template would; a binding's association is read in the parent. Not the real
 * WebObjects class.
 */
package com.webobjects.appserver;

import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSKeyValueCoding;

public class WOComponent implements WOActionResults, NSKeyValueCoding {
	private final WOContext context;
	private WOComponent parent;
	private NSDictionary<String, WOAssociation> bindings = new NSDictionary<>();

	public WOComponent(WOContext context) {
		this.context = context;
	}

	public WOContext context() {
		return context;
	}

	public WOComponent parent() {
		return parent;
	}

	public void _setParent(WOComponent parentComponent, NSDictionary<String, WOAssociation> componentBindings) {
		parent = parentComponent;
		bindings = componentBindings;
	}

	public Object valueForBinding(String binding) {
		WOAssociation a = bindings.objectForKey(binding);
		return a == null ? null : a.valueInComponent(parent);
	}

	public void reset() {
	}

	public void appendToResponse(WOResponse response, WOContext context) {
	}

	public WOResponse generateResponse() {
		WOResponse response = new WOResponse();
		appendToResponse(response, context);
		return response;
	}

	public Object valueForKey(String key) {
		return NSKeyValueCoding.DefaultImplementation.valueForKey(this, key);
	}

	public void takeValueForKey(Object value, String key) {
		NSKeyValueCoding.DefaultImplementation.takeValueForKey(this, value, key);
	}

	public Object valueForKeyPath(String keyPath) {
		return NSKeyValueCoding.Utility.valueForKeyPath(this, keyPath);
	}
}
