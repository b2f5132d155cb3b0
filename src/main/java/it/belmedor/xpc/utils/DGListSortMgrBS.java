package it.belmedor.xpc.utils;

import com.webobjects.appserver.WODisplayGroup;

/**
 * Variant of DGListSortManager thought to be used by bootstrap buttons
 */
public class DGListSortMgrBS extends DGListSortManager {

    public DGListSortMgrBS (WODisplayGroup displayGroup) {
        super(displayGroup);
    }

    /**
     * For keyPath "btn.key" returns the sort direction icon if key is the current sort key,
     * otherwise null; any other keyPath is used as sort key through setCurrentSorter().
     * @param keyPath "btn.key" or a sort key
     * @return icon markup, or null
     */
    @Override
    public Object valueForKeyPath(String keyPath) {
        if (keyPath == null) return null;
        if (keyPath.length() > 4 && keyPath.startsWith("btn.",0)) {
            if (keyPath.substring(4).equals(currentSortKey)) {
                if (sortAscending) {
                    return "<span class=\"xpfasort\">&#xf0d8;</span>";
                } else {
                    return "<span class=\"xpfasort\">&#xf0d7;</span>";
                }
            } else {
                return null;
            }
        } else {
            setCurrentSorter(keyPath);
        }
        return null;
    }

}
