/*
 * Stand-in for WebObjects' EOFetchSpecification, written from XPC's calls. Not the real WebObjects
 * class.
 */
package com.webobjects.eocontrol;

import com.webobjects.foundation.NSArray;

public class EOFetchSpecification {
	private final String entityName;
	private final EOQualifier qualifier;
	private final NSArray<EOSortOrdering> sortOrderings;

	public EOFetchSpecification(String entityName, EOQualifier qualifier, NSArray<EOSortOrdering> sortOrderings) {
		this.entityName = entityName;
		this.qualifier = qualifier;
		this.sortOrderings = sortOrderings;
	}

	public String entityName() {
		return entityName;
	}

	public EOQualifier qualifier() {
		return qualifier;
	}

	public NSArray<EOSortOrdering> sortOrderings() {
		return sortOrderings;
	}

	/** The stand-in has no entity inheritance, so every fetch is flat. */
	public void setIsDeep(boolean value) {
	}
}
