/*
 * Stand-in for WebObjects' EODataSource, written from XPC's calls. Not the real WebObjects class.
 */
package com.webobjects.eocontrol;

import com.webobjects.foundation.NSArray;

public abstract class EODataSource {

	public abstract EOEditingContext editingContext();

	public abstract EOClassDescription classDescriptionForObjects();

	public abstract NSArray fetchObjects();
}
