package it.belmedor.xpc.woapp;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOSortOrdering;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSMutableArray;

import er.extensions.eof.ERXGenericRecord;

/**
 * Support <b>general</b> class to manage an ordered list of a given entity records
 * in pages that handle autonomously some entity subset record list.<br>
 * 
 * To handle "cancel" and "save changes" operations it uses (and invokes methods of) the given editing context.
 *
 * The class provides 
 * <ul>
 * <li>list based access and modify methods, taking into account the addedList, deletedList lists</li>
 * <li>the "current item" and "selected record" for the list</li>
 * <li>structures and methods to support a "cancel editing" functionality</li>
 * </ul>
 * 
 * @param <T> it shall be a subclass of <code>ERXGenericRecord</code>
 *
 */
public class SubListManager <T extends ERXGenericRecord> {

	/**
	 * The current "active" records
	 */
	protected NSMutableArray <T> currList;
	
	/**
	 * A copy of the list as it was at the start of the current editing session, restored on cancel
	 */
	protected NSMutableArray <T> prevEditList;

	/**
	 * The records added during the current editing session
	 */
	protected NSMutableArray <T> addedList;

	/**
	 * The records removed from the list during the current editing session, deleted from the EC on save
	 */
	protected NSMutableArray <T> deletedList;

	/**
	 * A reference to the item currently "in the list"; collateral variable usable in a loop
	 */
	protected T recItem;
	
	/**
	 * the user "selected" record
	 */
	protected T recSel;
	
	/**
	 * The sorting structure
	 */
    protected NSArray<EOSortOrdering> sorter;
   

    /**
     * Signals if current sorting is current (false) or needs to be made (true)
     */
	protected boolean	dirty;
	
	/**
	 * The editing context used to delete records
	 */
	protected EOEditingContext	ec;
	
	void zeroVars () {
		currList = null;
		prevEditList = null;
		addedList = null;
		deletedList = null;
		recItem = recSel = null;
		sorter = null;
		ec = null;
	}


	/**
	 * Initializes the <code>SubListManager</code> instance, keeping a reference to the passed list.
	 * 
	 * @param editingContext the editing context of the records
	 * @param recordList the records list (used directly, not copied)
	 */
	public SubListManager (EOEditingContext editingContext, NSMutableArray <T> recordList) {
		if(recordList == null) {
			currList = new NSMutableArray <T> ();
		}
		else {
			currList = recordList; // store a reference to passed - parent - items.
		}
		
		ec = editingContext;
		init();
		initForEditing();
	}

	/**
	 * Initializes the <code>SubListManager</code> instance with a mutable copy of the passed list.
	 * 
	 * @param editingContext the editing context of the records
	 * @param recordList the records list
	 */
	public SubListManager (EOEditingContext editingContext, NSArray <T> recordList) {
		if(recordList == null) {
			currList = new NSMutableArray <T> ();
		}
		else {
			currList = recordList.mutableClone();
		}
		
		ec = editingContext;
		init();
		initForEditing();
	}

	/**
	 * Initializes the <code>SubListManager</code> instance with a list containing the passed record.
	 * 
	 * @param editingContext the editing context of the records
	 * @param record the single record of the initial list
	 */
	public SubListManager (EOEditingContext editingContext, T record) {
		if(record == null) {
			currList = new NSMutableArray <T> ();
		}
		else {
			currList = new NSMutableArray <T> (record);
		}
		ec = editingContext;
		init();
		initForEditing();
	}

	protected void init() {
		dirty = true;
		addedList = new NSMutableArray <T> ();
		deletedList = new NSMutableArray <T> ();
	}
	
	/**
	 * Stores a copy of the current list, to be restored on cancel.
	 */
	public void initForEditing () {
		prevEditList = currList.mutableClone();
	}
	
	/**
	 * Sets the sort orderings and marks the list as needing a sort.
	 * 
	 * @param theSorter
	 */
	public void setSorter (NSArray<EOSortOrdering> theSorter) {
    	sorter  = theSorter;
    	dirty = true;
    }

	/**
	 * perform the steps needed to insert the element in the current list. 
	 * @param elem 
	 * @param sorted
	 * @param first
	 * @return the current list of records
	 */
	public NSMutableArray <T> addToList(T elem, boolean sorted, boolean first) {
		if (elem == null)
			return currList;
		
		addedList.addObject(elem);
		deletedList.removeObject(elem);
		if ((sorted)&&(sorter != null)) {
			currList.addObject(elem);
    		EOSortOrdering.sortArrayUsingKeyOrderArray(currList,sorter);
    		dirty = false;
		}
		else {
			if (first)
				currList.insertObjectAtIndex(elem,0);
			else
				currList.addObject(elem);
			dirty = true;
		}

		return currList;
	}
	
	/**
	 * perform the steps needed to insert the element in the current list, BUT
	 * <b><u>only if it is not yet present</u></b>.
	 * @return the current list of records
	 */
	public NSMutableArray <T> addToListIfNotPresent(T elem, boolean sorted, boolean first) {
		if ((elem == null) || (currList.contains(elem)))
			return currList;
		
		return addToList(elem,sorted,first);
	}
	
	/**
	 * Removes the passed record from current list, but (possibly) <b>keeps it in the prevList</b> for later "cancellations"...
	 * @param elem
	 * @return the current list of records
	 */
	public NSMutableArray <T> deleteFromList(T elem) {
		if (elem == null)
			return currList;

		currList.remove(elem);
		
		if ((addedList.remove(elem))&&(!prevEditList.contains(elem))) {// unused record for sure
			ec.deleteObject(elem);
		}
		else { // unused record that may be used by the  "prevEditList" (on cancel operation)
			deletedList.addObject(elem);
		}
		

		return currList;
	}
	
	/**
	 * Deletes <b>ALL records</b> from list, going backward.
	 */
	public void deleteAllFromList () {
		int iniIdx = currList.count()-1;
		
		for (int i = iniIdx; i >= 0; i--) {
			T elem = currList.objectAtIndex(i);
			
			if ((addedList.remove(elem))&&(!prevEditList.contains(elem)))
				ec.deleteObject(elem);
			else
				deletedList.addObject(elem);
		}
		currList = new NSMutableArray <T> ();
	}
	
	/**
	 * Deletes the current list item from the list.
	 * @return the current list of records
	 */
	public NSMutableArray <T> deleteCurrentListItem () {
		return deleteFromList(recItem);
	}

	/**
	 * Cancels all changes performed on the current list during the editing session
	 * and restores the list saved at its start.
	 * @return the current list of records
	 */
	public NSMutableArray <T> cancelEditingSession () {
		dirty = true; // just to be sure...
		
		// added records not in the original list are deleted from the EC
		int iniIdx = addedList.count()-1;
		for (int i = iniIdx; i >= 0; i--) {
			T elem = addedList.objectAtIndex(i);
			
			if(!prevEditList.contains(elem)) {
				addedList.remove(i);
				ec.deleteObject(elem);
			}
		}
		iniIdx = deletedList.count() - 1;
		for (int i = iniIdx; i >= 0; i--) {
			T elem = deletedList.objectAtIndex(i);

			if(prevEditList.contains(elem)) // this one shall keep existing/living...
				deletedList.remove(i);
		}
		
		currList = prevEditList;
		initForEditing(); // a new editing session starts from the restored list
		return currList;
	}
	/**
	 * Deletes from the EC the added records that were not in the original list, and clears all the structures.
	 * @return the list saved at the start of the editing session
	 */
	public NSMutableArray <T> cancelAllAndCleanup () {
		// cleanup method to use (e.g.) on page / session termination
		int iniIdx = addedList.count()-1;
		for (int i = iniIdx; i >= 0; i--) {
			if (!prevEditList.contains(addedList.objectAtIndex(i))) // records of the original list stay
				ec.deleteObject(addedList.objectAtIndex(i));
		}
		NSMutableArray <T> retList = prevEditList;
		zeroVars();
		
		return retList;
	}
	
	/**
	 * Returns the list of in-memory stored records, assuring the array is sorted.
	 * 
	 * @return the current list of records
	 */
	public NSMutableArray <T> recListSorted() {
	
		if ((dirty)&&(sorter != null)) { // need sort...
    		EOSortOrdering.sortArrayUsingKeyOrderArray(currList, sorter);
			dirty = false;
		}
		
		return currList;
	}

	/**
	 * Returns the list of in-memory stored records; no check performed for sort assurance.
	 * 
	 * @return the current list of records
	 */
	public NSMutableArray <T> recList() {
		return currList;
	}

	/**
	 * Returns the list of "deleted" in-memory stored records.<br>
	 * Records in this list are deleted from the EC on <code>saveChanges()</code>.
	 * 
	 * @return the list of deleted records
	 */
	public NSMutableArray <T> deletedList() {
		return deletedList;
	}
	
	/**
	 * The number of stored records.<br>
	 * The collateral function to  {@link #haveRecInList() haveRecInList()} 
	 * 
	 * @return the number of records in list
	 */
	public int recListCount () {
		return currList.count();
	}
	
	/**
	 * Has the same functionality of {@link #recListCount()}, but returns an explicit <code>true / false</code> value.
	 * 
	 * @return <code>true</code> if any record is present in list
	 */
	public boolean haveRecInList () {
		if (currList.count() > 0)
			return true;
		else
			return false;
	}

	/**
	 * The "record is selected in list".<br>
	 * Compares and returns, <code>recSel</code> and <code>recItem</code> equality - <i>using <code>.equals</code></i>
	 * 
	 * @return if the current item is the selected record
	 */
	public boolean recListItemSelected () {
		if ((recItem != null) && (recItem.equals(recSel))) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns the current item (repetition "pointer")
	 * @return the current item
	 */
	public T recListItem () {
		return recItem;
	}
	
	/**
	 * sets the current item (repetition "pointer")
	 */
	public void setRecListItem (T theRec) {
		recItem = theRec;
	}
	
	/**
	 * Returns the selected element
	 * @return the selected record
	 */
	public T recListSel () {
		return recSel;
	}
	
	/**
	 * sets the selected element
	 */
	public void setRecListSel (T theRec) {
		recSel = theRec;
	}

	/**
	 * selects the current item
	 */
	public void setRecListSelToCurrentItem () {
		recSel = recItem;
	}
	
	/**
	 * Deletes the removed records from the EC, then either clears all structures or starts a new editing session.
	 */
	public NSMutableArray <T> saveChanges (boolean finalize) {
		int iniIdx = deletedList.count() - 1;
		for (int i = iniIdx; i >= 0; i--) {
			ec.deleteObject(deletedList.objectAtIndex(i));
		}
		
		NSMutableArray <T> retList = currList;
		
		if (finalize) {
			zeroVars();
		}
		else {
			// re-init for possible subsequent edit operations.
			init();
			initForEditing();
		}

		return retList;
	}
	
	@Override
	protected void finalize () throws Throwable {
		// delete from EC the added records that were not in the original list
		if (ec == null)
			return;
		try {
			int iniIdx = addedList.count()-1;
			for (int i = iniIdx; i >= 0; i--) {
				if (!prevEditList.contains(addedList.objectAtIndex(i)))
					ec.deleteObject(addedList.objectAtIndex(i));
			}
		}
			catch ( Exception e) { }
		super.finalize();
	}

}
