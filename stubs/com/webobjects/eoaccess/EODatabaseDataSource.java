/*
 * Stand-in for WebObjects' EODatabaseDataSource, written from XPC's calls: fetches an entity's
 * records into an editing context. Not the real WebObjects class.
 */
package com.webobjects.eoaccess;

import com.webobjects.eocontrol.EOClassDescription;
import com.webobjects.eocontrol.EODataSource;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOFetchSpecification;
import com.webobjects.foundation.NSArray;

public class EODatabaseDataSource extends EODataSource {
	private final EOEditingContext ec;
	private final String entityName;
	private EOFetchSpecification fetchSpecification;

	public EODatabaseDataSource(EOEditingContext ec, String entityName) {
		this.ec = ec;
		this.entityName = entityName;
		fetchSpecification = new EOFetchSpecification(entityName, null, null);
	}

	public EOEditingContext editingContext() {
		return ec;
	}

	public EOClassDescription classDescriptionForObjects() {
		return EOClassDescription.classDescriptionForEntityName(entityName);
	}

	public EOFetchSpecification fetchSpecification() {
		return fetchSpecification;
	}

	public void setFetchSpecification(EOFetchSpecification spec) {
		fetchSpecification = spec;
	}

	public NSArray fetchObjects() {
		// WebObjects also applies the data source's auxiliary qualifier; this stub fetches with
		// the fetch specification alone.
		return ec.objectsWithFetchSpecification(fetchSpecification);
	}
}
