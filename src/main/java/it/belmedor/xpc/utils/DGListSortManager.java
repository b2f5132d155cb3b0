package it.belmedor.xpc.utils;

import com.webobjects.appserver.WODisplayGroup;
import com.webobjects.eocontrol.EOSortOrdering;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSMutableArray;
import com.webobjects.foundation.NSMutableDictionary;
import com.webobjects.foundation.NSSelector;

import org.apache.log4j.Logger;

public class DGListSortManager extends NSDictionary<String, Object>{
    protected static Logger log = Logger.getLogger(DGListSortManager.class);
    protected WODisplayGroup dG;
    
        // Points to the key currently used for sort
    protected String currentSortKey;
    protected boolean sortAscending;
    
    // Stores current sorters
    protected NSMutableDictionary <String, NSArray<EOSortOrdering>> sorters;


    public DGListSortManager (WODisplayGroup displayGroup) {
        dG = displayGroup;
        if (dG == null) log.error("DG == NULL!!! CANCELLA displayGroup DAL COMPONENT 'FIGLIO'...");

        sorters = new NSMutableDictionary();
    }
    
/**
 * Set display group, only if none is set yet
 * @param displayGroup
 * @return true if succeeded, false if not possible to assign displayGroup
 */
    public boolean setDisplayGroup(WODisplayGroup displayGroup) {
        if (dG == null) {
            dG = displayGroup;
            return true;
        }
        return false;
    }

    public WODisplayGroup displayGroup() {
        return dG;
    }

    /**
     * Remove sorter for column identified by key
     * @param key
     * @return true if a sorter was removed
     */
    public boolean removeSorter(String key) {
        if (sorters.removeObjectForKey(key) != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Remove all sorters
     */
    public void removeAllSorters() {
        sorters.removeAllObjects();
    }

    /**
     * Return array of sort, used in displayGroup
     * @return the sort or null if no sort
     */
    public NSArray<EOSortOrdering> currentSorter() {
        if (currentSortKey == null) return null;

        return sorters.objectForKey(currentSortKey);
    }

    /**
     * Assigns current sorting criteria. If currentSortKey == key then select between ascending and descending mode
     * @param key current sort field (key into display group)
     */
    public void setCurrentSorter(String key) {
        if (dG == null) {
            log.error("setCurrentSorter(): displayGroup is NULL!");
            return;
        }
        // It may be a null if key is not in hash
        NSArray<EOSortOrdering> nextSorter = sorters.objectForKey(key);
        if (nextSorter == null) {
            // No sorter defined!
            // Create a default one for this key!
            log.info("No sorter for key "+key+". Will create a default.");
            NSSelector sel = EOSortOrdering.CompareAscending;
            sortAscending = true;
            currentSortKey = key;
            sorters.setObjectForKey(new NSArray(EOSortOrdering.sortOrderingWithKey(key, sel)), key);
        } else {
            if (key.equals(currentSortKey)) {
                // Invert selection
                // Assume only the first
                EOSortOrdering first = nextSorter.objectAtIndex(0);
                first = EOSortOrdering.sortOrderingWithKey(key, invertSelector(first.selector()));
                
                int i = nextSorter.count();
                if (i > 1) {
                    NSMutableArray <EOSortOrdering> temp = new NSMutableArray(first);
                    for (int k = 1; k<i; ++k) {
                        temp.add(nextSorter.objectAtIndex(k));
                    }
                    sorters.setObjectForKey(temp, key);
                } else 
                    sorters.setObjectForKey(new NSArray(first), key);
            } else {
                currentSortKey = key;
                findSortDirection(sorters.objectForKey(key).objectAtIndex(0));
            }
        }
        dG.setSortOrderings(sorters.objectForKey(key));
        dG.updateDisplayedObjects();
    }
    
    protected NSSelector invertSelector(NSSelector sel) {
        if (sel.equals(EOSortOrdering.CompareAscending)) {
            sortAscending = false;
            return EOSortOrdering.CompareDescending;
            
        } else if (sel.equals(EOSortOrdering.CompareDescending)) {
            sortAscending = true;
            return EOSortOrdering.CompareAscending;
            
        } else if (sel.equals(EOSortOrdering.CompareCaseInsensitiveAscending)) {
            sortAscending = false;
            return EOSortOrdering.CompareCaseInsensitiveDescending;

        } else if (sel.equals(EOSortOrdering.CompareCaseInsensitiveDescending)) {
            sortAscending = true;
            return EOSortOrdering.CompareCaseInsensitiveAscending;
            
        } else {
            return sel;
        }
    }
    
    protected void findSortDirection(EOSortOrdering ordering) {
        NSSelector sel = ordering.selector();

        if (sel.equals(EOSortOrdering.CompareAscending) ||  sel.equals(EOSortOrdering.CompareCaseInsensitiveAscending)) {
            sortAscending = true;
        } else if (sel.equals(EOSortOrdering.CompareDescending) ||  sel.equals(EOSortOrdering.CompareCaseInsensitiveDescending)) {
            sortAscending = false;
        }
    }

    /**
     * Add a sorter, stored under the key of its first ordering (replaces any existing one)
     * @param value
     */
    public void addSorter(NSArray<EOSortOrdering> value) {
        if (value != null && value.count() > 0) {
            sorters.setObjectForKey(value, value.objectAtIndex(0).key());
        }
    }

    /**
     * Sets the primary sort criteria for the given key
     * @param sel desired sort selector (null means ascending)
     * @param key sort key
     */
    public void addPrimarySelectorForKey(NSSelector sel, String key) {
        addSelectorForKey(sel, key, null);
    }

/**
     * Adds sort criteria for primaryKey. If secondaryKey is set and differs from primaryKey,
     * an ordering on secondaryKey is appended to the existing sorter of primaryKey;
     * otherwise the first ordering of the sorter of primaryKey is set or replaced.
     * @param sel desired sort selector (null means ascending)
     * @param primaryKey sort key (if null nothing is done)
     * @param secondaryKey secondary sort key, or null to set the primary ordering
     */
    public void addSelectorForKey(NSSelector sel, String primaryKey, String secondaryKey) {
        NSArray<EOSortOrdering> theSorter;

        if (primaryKey == null) return;

        if (sel == null)
            sel = EOSortOrdering.CompareAscending;

        // It may be a null!
        theSorter = sorters.objectForKey(primaryKey);
        if (secondaryKey == null || primaryKey.equals(secondaryKey)) {
            EOSortOrdering s = EOSortOrdering.sortOrderingWithKey(primaryKey, sel);
            if (theSorter == null)
                sorters.setObjectForKey(new NSArray(s), primaryKey);
            else {
                // More than one, multiple sorter detected!
                // Replace only the first, keep the others
                int i = theSorter.count();
                if (i > 1) {
                    NSMutableArray <EOSortOrdering> temp = new NSMutableArray(s);
                    for (int k = 1; k<i; ++k) {
                        temp.add(theSorter.objectAtIndex(k));
                    }
                    sorters.setObjectForKey(temp.immutableClone(), primaryKey);
                } else  //Force the first
                    sorters.setObjectForKey(new NSArray(s), primaryKey);
            }
        } else {
            // Secondary key
            if (theSorter == null) {
                log.error("addSelectorForKey: cannot add secondary sort criteria because primary is not set.");
            } else {
                EOSortOrdering s = EOSortOrdering.sortOrderingWithKey(secondaryKey, sel);
                theSorter = theSorter.arrayByAddingObject(s);
                sorters.setObjectForKey(theSorter, primaryKey);
            }
        }
    }
    
    public boolean ascending() {
        return sortAscending;
    }

    /**
     * Override valueForKey in order to intercept setCurrentSorter
     * @param key
     * @return always null
     */
    @Override
    public Object valueForKey(String key) {
        if (key != null) {
            setCurrentSorter(key);
        }
        return null;
    }

    /**
     * For keyPath "css.key" returns the css class for the sort state of key;
     * any other keyPath is used as sort key through setCurrentSorter().
     * @param keyPath "css.key" or a sort key
     * @return css class string, or null
     */
    @Override
    public Object valueForKeyPath(String keyPath) {
        if (keyPath == null) return null;
        if (keyPath.length() > 4 && keyPath.startsWith("css.",0)) {
            if (keyPath.substring(4).equals(currentSortKey)) {
                if (sortAscending) {
                    return "lsm sort-ascending";
                } else {
                    return "lsm sort-descending";
                }
            } else {
                return "lsm";
            }
        } else {
            setCurrentSorter(keyPath);
        }
        return null;
    }

}
