package it.belmedor.xpc.utils;

import com.webobjects.appserver.WODisplayGroup;
import com.webobjects.eoaccess.EODatabaseDataSource;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOFetchSpecification;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSKeyValueCoding;
import com.webobjects.foundation.NSMutableArray;

import er.extensions.eof.ERXDatabaseDataSource;
import er.extensions.eof.ERXFetchSpecification;
import er.extensions.eof.ERXGenericRecord;
import er.extensions.eof.ERXQ;

import it.belmedor.xpc.mysql.SqlUtils;

/**
 * Utilities in this class are used to manipulate display groups and fetch records
 */
public class ComponentUtils {

    /**
     * When elements of objectsArray decrease, it may happen that currentBatchIndex
     * no more points at existing elements. May be problematic.
     * @param dg
     */
    public static void checkDisplayGroupDisplayedList (WODisplayGroup dg) {
        if (dg != null) {
            if (dg.displayedObjects().count() == 0 && dg.currentBatchIndex() > 1) {
                        dg.setCurrentBatchIndex(dg.batchCount());
                    }
       }
    }
    
    /**
     * Removes elem from dG and updates display
     * @param dG
     * @param element 
     */
    public static void removeElementFromDg(WODisplayGroup dG, NSKeyValueCoding element) {
        if (dG != null && element != null) {
            dG.clearSelection();
            dG.allObjects().remove(element);
            dG.updateDisplayedObjects();
            ComponentUtils.checkDisplayGroupDisplayedList(dG);               
        }
    }
    
    /**
     * Select element in display group, updates display and shows the batch containing this element
     * @param dG
     * @param element 
     */
        public static void selectAndShowInDg (WODisplayGroup dG, NSKeyValueCoding element) {
        if (dG != null && element != null) {
            dG.updateDisplayedObjects();
            dG.setSelectedObject(element);
            dG.displayBatchContainingSelectedObject();
        }
    }

        /**
         * Adds element to dg (! do not update database)
         * @param dG
         * @param element
         */
    public static void addElementToDg(WODisplayGroup dG, NSKeyValueCoding element) {
        if (dG != null && element != null) {
            NSMutableArray<NSKeyValueCoding> all = (NSMutableArray)dG.allObjects();
            if (all == null) {
                // No list yet, make a new one
                ComponentUtils.assignListToDispGroup(dG, new NSArray(element));
            } else {
                all.addObject(element);
                ComponentUtils.selectAndShowInDg(dG, element);
            }
        }
    }

        public static void addElementToDgIfMissing(WODisplayGroup dG, NSKeyValueCoding element) {
        if (dG != null && element != null) {
            NSMutableArray<NSKeyValueCoding> all = (NSMutableArray)dG.allObjects();
            if (all == null) {
                // No list yet, make a new one
                ComponentUtils.assignListToDispGroup(dG, new NSArray(element));
            } else {
                if (!all.contains(element)) all.addObject(element);
                ComponentUtils.selectAndShowInDg(dG, element);
            }
        }
    }

    public static void removeSelectionFromDg(WODisplayGroup dG, NSArray<NSKeyValueCoding> sel) {
        if (dG != null && sel != null && sel.count() != 0) {
            dG.clearSelection();
            dG.allObjects().removeAll(sel);
            dG.updateDisplayedObjects();
            ComponentUtils.checkDisplayGroupDisplayedList(dG);                  
        }
        
    }


   /**
 * Moves the data source of a displayGroup to targetEc, keeping its fetch specification,
 * if it currently uses a different editing context.
 */
   public static void adjustDisplayGroupEditingContext(WODisplayGroup dG, EOEditingContext targetEc) {
        if (dG != null && !dG.dataSource().editingContext().equals(targetEc)) {
            EOFetchSpecification spec = ((EODatabaseDataSource) dG.dataSource()).fetchSpecification();
            EODatabaseDataSource newDS = new ERXDatabaseDataSource(targetEc, dG.dataSource().classDescriptionForObjects().entityName());
            dG.setDataSource(newDS);
            newDS.setFetchSpecification(spec);
        }
   }
   
   /**
    * Assigns newList to dG. currentBatchIndex is set to 1, allObjects are replaced with newList
    * @param dG
    * @param newList immutable NSArray, which typically originates from fetch
    */
    public static void assignListToDispGroup (WODisplayGroup dG, NSArray<? extends NSKeyValueCoding> newList) {
        if (dG != null) {
            if (newList == null)
                newList = new NSMutableArray();
                    
            dG.clearSelection();
            dG.setCurrentBatchIndex(1);
            dG.setObjectArray(newList);
        }
    }
    
    /**
     * Clears the selection and requalifies the data source.
     * @param dG 
     */
    public static  void resetDispGroup (WODisplayGroup dG) {
        if (dG != null) {
            dG.clearSelection();
            dG.qualifyDataSource();
        }
    }
    
/**
 * Return number of records in the table of the entity of dg's data source
 * @param dg
 * @param modelName
 * @return record count, 0 if dg is null
 */
    public static int recordsInDgTable(WODisplayGroup dg, String modelName) {
        int result = 0;
        if (dg != null) {
            result = SqlUtils.recordsInTable(dg.dataSource().editingContext(), modelName, dg.dataSource().classDescriptionForObjects().entityName());
        }
        return result;
    }
    

    /**
     * Return a "record", identified by primary key idStr, fetched from entityName. If record doesn't exist, null is returned
     * @param idStr record ID as String
     * @param entityName
     * @return record identified by ID, entityName, or null if no record found
     */
    public static ERXGenericRecord recordForIdStr(EOEditingContext ec, String idStr, String entityName) {
        int id;

        if (idStr == null) return null;
        try {
            id = Integer.parseInt(idStr);
        } catch (Exception ex) {
            return null;
        }

        return recordForId(ec, id, entityName);
    }

        /**
     * Return a "record", identified by numeric primary key, fetched from entityName. If record doesn't exist, null is returned
     * @param id record ID
     * @return record identified by ID, entityName, or null if no record found
     */
    public static ERXGenericRecord recordForId(EOEditingContext ec, Integer id, String entityName) {
        if (id == null) return null;
        ERXFetchSpecification fetchSpec = new ERXFetchSpecification(entityName, ERXQ.equals("id", id), null);           
        fetchSpec.setIsDeep(false);
        NSArray list;
        try {
            list = fetchSpec.fetchObjects(ec);
        } catch (Exception ex) {
            return null;
        }
        if (list.count() > 0) {
                return (ERXGenericRecord) list.objectAtIndex(0);
        } else return null;
    }
}
