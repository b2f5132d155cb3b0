/*
 * Keeps 1-based position numbers in a key-value field of each row of a list, along with a parallel
 * array of per-row indexes that a repetition edits through rowListItemPosition and
 * setRowListItemPosition at indexInRepetition. buildRowListIndex, rebuildRowListIndex or
 * sortUsingSorterAndRenumber must run first so that this array lines up with the list.
 * renumberAndSortRows then reorders the rows by the edited indexes, optionally adding one row, and
 * writes positions 1..n back into both the rows and the array.
 */
package it.belmedor.xpc.utils;

import com.webobjects.eocontrol.EOSortOrdering;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSKeyValueCoding;
import com.webobjects.foundation.NSMutableArray;

public class RowListPosMgr {

	/**
	 * Current row index within the list, set by the repetition; the position accessors and the
	 * class and id helpers below all read it.
	 */
	public int indexInRepetition;
	/**
	 * When non-null, overrides the default slot (0 or 10000) given to an added or edited row.
	 */
	public Integer additionalRowPosition; //inserire in .wo e non qui!!!
	
	private String posField;
	private NSMutableArray<Integer> rowListIndexes;
    private NSArray<EOSortOrdering> rowListSorter;
    private boolean addLinesLastPos; //inserire in .wo e non qui!!!
	
	/**
	 * Manage position in ordered list of rows.
	 * @param positionInListKey the key; mandatory!!!
	 * @param insertNewRowsLastPosition set the default position (0 if false, last if true)
	 */
	public RowListPosMgr(String positionInListKey,boolean insertNewRowsLastPosition) {
		posField=positionInListKey;
        // Ascending sort on the position field, used to order rows by their stored number.
        EOSortOrdering sortOrdering = EOSortOrdering.sortOrderingWithKey(posField, EOSortOrdering.CompareAscending);
        rowListSorter = new NSArray(sortOrdering);
        addLinesLastPos=insertNewRowsLastPosition;
	}
	
	public NSArray<EOSortOrdering> rowListSorter() {
		return rowListSorter;
	}

	public void setAddLinesLastPos(boolean val) {
		addLinesLastPos=val;
	}
	public boolean addLinesLastPos() {
		return addLinesLastPos;
	}
	
	/**
	 * Builds a sort key for each row and writes it into the position field, then sorts and
	 * renumbers. rowListIndexes must already match rowList one-to-one.
	 */
	public NSArray renumberAndSortRows(NSArray<? extends NSKeyValueCoding> rowList,NSKeyValueCoding additionalRow,
			boolean editingExistentRow) {
		NSArray<NSKeyValueCoding> theList=(NSArray<NSKeyValueCoding>) rowList;
		// For an empty or null list only an added row can result, and it is numbered 1; otherwise
		// the input is returned as is and rowListIndexes is left untouched.
		if (theList==null || theList.count()==0) {
			if (additionalRow!=null) {
				additionalRow.takeValueForKey(1, posField);
				rowListIndexes=new NSMutableArray();
				rowListIndexes.add(1);
				theList=new NSMutableArray(additionalRow);
			}
			return theList;
		}
		if (additionalRow!=null) {
			Integer addPos;
			if (additionalRowPosition==null) {
				// Slot 0 puts the row before every other row; 10000 puts it after any row whose
				// index is below 10000.
				if (addLinesLastPos) addPos=10000; else addPos=0;
			} else addPos=additionalRowPosition;
			if (editingExistentRow) {
				// An edited row keeps its place in the list; only its entry in rowListIndexes
				// changes.
				rowListIndexes.set(theList.indexOf(additionalRow), addPos);
			} else {
				// A new row's field is set to addPos, so its key below becomes
				// 100000*addPos-addPos, for example 0 for the first slot.
				additionalRow.takeValueForKey(addPos,posField);
				rowListIndexes.addObject(addPos);
				theList=theList.arrayByAddingObject(additionalRow);
			}		
		}
		for (int i=theList.count()-1;i>=0;i--) {
			if (rowListIndexes.objectAtIndex(i)==null) rowListIndexes.set(i, 0);
			NSKeyValueCoding item=theList.objectAtIndex(i);
			if (item.valueForKey(posField)==null) {
				item.takeValueForKey(100000, posField);
			} else {
				// The key is 100000*index minus the current position, so rows with equal index
				// sort by descending old position. With A, B, C at 1, 2, 3 and C's index changed
				// to 1, the keys are 99999, 199998 and 99997, giving C, A, B. A row with no
				// position gets key 100000.
				item.takeValueForKey((100000*rowListIndexes.objectAtIndex(i).intValue())-((Integer)item.valueForKey(posField)).intValue(), 
						posField);
			}
		}
		// The final pass numbers the sorted rows 1..n and resets rowListIndexes to match.
		theList=EOSortOrdering.sortedArrayUsingKeyOrderArray(theList,rowListSorter);
		int i=theList.count();
		rowListIndexes=new NSMutableArray(i);
		for (int k=1;k<=i;k++) {
			rowListIndexes.add(k);
			theList.objectAtIndex(k-1).takeValueForKey(k, posField);
		}
		return theList;
	}
	
	/* come renumberAndSortRows(), ma la nuova riga viene inserita in ultima posizione
	 * (addLinesLastPos forzato a true solo per questa chiamata)
	 */
	public NSArray renumberAndSortRowsLastPos(NSArray<? extends NSKeyValueCoding> rowList,NSKeyValueCoding additionalRow,
			boolean editingExistentRow) {
		boolean orig=addLinesLastPos;
		addLinesLastPos=true;
		NSArray retVal=renumberAndSortRows(rowList,additionalRow,editingExistentRow);
		addLinesLastPos=orig;
		return retVal;
	}
	
	/**
	 * Sorts by the stored position first and then renumbers, so positions 2, 5, 9 become 1, 2, 3.
	 */
	public NSArray rebuildRowListIndex(NSArray<? extends NSKeyValueCoding> rowList) {
		if (rowList==null) return null;
		rowList=EOSortOrdering.sortedArrayUsingKeyOrderArray(rowList,rowListSorter);
		int i=rowList.count();
		rowListIndexes=new NSMutableArray(i);
		for (int k=1;k<=i;k++) {
			((NSKeyValueCoding) rowList.objectAtIndex(k-1)).takeValueForKey(k, posField);
			rowListIndexes.addObject(k);
		}
		return rowList;
	}
	
	/**
	 * Numbers the rows 1..n in the order given, ignoring any stored positions.
	 */
	public NSArray buildRowListIndex(NSArray<? extends NSKeyValueCoding> rowList) {
		if (rowList==null) return null;
		int i=rowList.count();
		rowListIndexes=new NSMutableArray(i);
		for (int k=1;k<=i;k++) {
			((NSKeyValueCoding) rowList.objectAtIndex(k-1)).takeValueForKey(k, posField);
			rowListIndexes.addObject(k);
		}
		return rowList;
	}
	
	/**
	 * Requires rowListIndexes to be built and indexInRepetition to be within its range.
	 */
	public Integer rowListItemPosition() {
		return rowListIndexes.objectAtIndex(indexInRepetition);
	}
	
	public void setRowListItemPosition(Integer rowListItemPosition) {
		// A null value leaves the stored index unchanged.
		if (rowListItemPosition!=null)
			rowListIndexes.set(indexInRepetition, rowListItemPosition);
	}
	
	/**
	 * Lists with zero or one row are returned unsorted, and rowListIndexes is not rebuilt for
	 * them.
	 */
	public NSArray sortUsingSorterAndRenumber(NSArray<? extends NSKeyValueCoding> rowList, NSArray<EOSortOrdering> sorter) {
		if (rowList!=null && rowList.count()>1) {
			rowList=EOSortOrdering.sortedArrayUsingKeyOrderArray(rowList,sorter);
			return buildRowListIndex(rowList);
		} else return rowList;
	}
	
	
	public String oddEvenClass() {
		// Index 0 gives "even", so the first row counts as even.
		return ((indexInRepetition%2)==0)?"even":"odd";
	}

	public String oddEvenClass2() {
		return ((indexInRepetition%2)==0)?"even2":"odd2";
	}

	
	public String alphaIndexInRep() {
		// Gives one id per row, such as "rlp0" or "rlp1".
		return new StringBuilder("rlp").append(indexInRepetition).toString();
	}
	
}
