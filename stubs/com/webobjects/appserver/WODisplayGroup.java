/*
 * Stand-in for WebObjects' WODisplayGroup, written from XPC's calls. allObjects is the display
 * group's own mutable array; the displayed objects are its current batch, sorted by the sort
 * orderings when updateDisplayedObjects runs. Not the real WebObjects class.
 */
package com.webobjects.appserver;

import com.webobjects.eocontrol.EODataSource;
import com.webobjects.eocontrol.EOSortOrdering;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSMutableArray;

public class WODisplayGroup {
	private NSMutableArray<Object> allObjects = new NSMutableArray<>();
	private NSArray<Object> sortedObjects = new NSArray<>();
	private NSArray<Object> selectedObjects = new NSArray<>();
	private NSArray<EOSortOrdering> sortOrderings;
	private EODataSource dataSource;
	private int numberOfObjectsPerBatch;
	private int currentBatchIndex = 1;

	public NSArray<Object> allObjects() {
		return allObjects;
	}

	@SuppressWarnings("unchecked")
	public void setObjectArray(NSArray<?> objects) {
		allObjects = new NSMutableArray<Object>((NSArray<Object>) objects);
		updateDisplayedObjects();
	}

	public void updateDisplayedObjects() {
		sortedObjects = sortOrderings == null ? allObjects.immutableClone()
				: EOSortOrdering.sortedArrayUsingKeyOrderArray(allObjects, sortOrderings);
	}

	public NSArray<Object> displayedObjects() {
		if (numberOfObjectsPerBatch == 0)
			return sortedObjects;
		int from = Math.min((currentBatchIndex - 1) * numberOfObjectsPerBatch, sortedObjects.count());
		return new NSArray<Object>(sortedObjects.subList(from, Math.min(from + numberOfObjectsPerBatch, sortedObjects.count())));
	}

	public void setNumberOfObjectsPerBatch(int count) {
		numberOfObjectsPerBatch = count;
	}

	public int batchCount() {
		if (numberOfObjectsPerBatch == 0 || sortedObjects.count() == 0)
			return 1;
		return (sortedObjects.count() + numberOfObjectsPerBatch - 1) / numberOfObjectsPerBatch;
	}

	public int currentBatchIndex() {
		return currentBatchIndex;
	}

	public void setCurrentBatchIndex(int index) {
		currentBatchIndex = Math.max(index, 1);
	}

	public void clearSelection() {
		selectedObjects = new NSArray<>();
	}

	public void setSelectedObject(Object object) {
		selectedObjects = object == null ? new NSArray<>() : new NSArray<Object>(object);
	}

	public Object selectedObject() {
		return selectedObjects.isEmpty() ? null : selectedObjects.objectAtIndex(0);
	}

	public void displayBatchContainingSelectedObject() {
		int i = sortedObjects.indexOf(selectedObject());
		if (i >= 0 && numberOfObjectsPerBatch > 0)
			currentBatchIndex = i / numberOfObjectsPerBatch + 1;
	}

	public NSArray<EOSortOrdering> sortOrderings() {
		return sortOrderings;
	}

	public void setSortOrderings(NSArray<EOSortOrdering> orderings) {
		sortOrderings = orderings;
	}

	public EODataSource dataSource() {
		return dataSource;
	}

	public void setDataSource(EODataSource source) {
		dataSource = source;
	}

	/** Fetches the data source's objects into the display group. */
	public void qualifyDataSource() {
		// WebObjects' qualifyDataSource first builds a qualifier from the query values and sets it
		// on the data source; this stub only fetches and replaces the objects.
		setObjectArray(dataSource.fetchObjects());
	}
}
