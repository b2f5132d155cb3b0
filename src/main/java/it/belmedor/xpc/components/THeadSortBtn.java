/*
 * Stateless table-header sort button that reads its label, a sorter object and a key path from
 * bindings and caches each one until reset. The action reads the key path from the sorter and
 * returns null, so the current page is shown again. sortDirStr reads "btn." plus the key path from
 * the same sorter.
 */
package it.belmedor.xpc.components;

import com.webobjects.appserver.WOActionResults;
import com.webobjects.appserver.WOContext;

import er.extensions.components.ERXStatelessComponent;

import it.belmedor.xpc.utils.DGListSortMgrBS;

public class THeadSortBtn extends ERXStatelessComponent {
    public THeadSortBtn(WOContext context) { super(context); }
	
    private String value, keypath;
    private DGListSortMgrBS sorter;
    
	/**
	 * Clears the caches so a reused stateless instance reads its bindings again instead of showing
	 * the previous use's values.
	 */
	public void reset() {
		sorter = null;
		value = null;
		keypath = null;
		super.reset();
	}
    
    public String value() {
    	if (value == null)
    		value = stringValueForBinding("value");
    	return value;
    }
    
    DGListSortMgrBS sorter() {
    	if (sorter == null)
    		sorter = (DGListSortMgrBS)valueForBinding("sorter");
    	return sorter;
    }
    
    
    String keypath() {
    	if (keypath == null)
    		keypath = stringValueForBinding("keypath");
    	return keypath;
    }
    
    public WOActionResults theAction() {
    	sorter().valueForKey(keypath());
    	return null;
    }
    
    public String sortDirStr() {
    	return (String) sorter().valueForKeyPath("btn." +keypath());
    } 

}
