/*
 * Stand-in for WebObjects' EOEnterpriseObject, written from XPC's calls. Not the real WebObjects
 * interface.
 */
package com.webobjects.eocontrol;

import com.webobjects.foundation.NSKeyValueCoding;

public interface EOEnterpriseObject extends NSKeyValueCoding {

	public Object storedValueForKey(String key);

	public void takeStoredValueForKey(Object value, String key);

	public EOEditingContext editingContext();
}
