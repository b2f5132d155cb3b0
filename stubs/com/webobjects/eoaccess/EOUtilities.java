/*
 * Stand-in for WebObjects' EOUtilities, written from XPC's calls. Raw SQL runs on the editing
 * context's coordinator connection; each row becomes a dictionary under the given keys, in column
 * order, with NullValue for SQL NULL. Not the real WebObjects class.
 */
package com.webobjects.eoaccess;

import com.webobjects.eocontrol.EOClassDescription;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOEnterpriseObject;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSKeyValueCoding;
import com.webobjects.foundation.NSMutableDictionary;

import java.sql.ResultSet;
import java.sql.Statement;

public class EOUtilities {

	public static NSArray rawRowsForSQL(EOEditingContext ec, String modelName, String sql, NSArray<String> keys) {
		return ec.rootObjectStore()._withConnection(c -> {
			NSArray<NSMutableDictionary<String, Object>> rows = new NSArray<>();
			try (Statement st = c.createStatement()) {
				if (!st.execute(sql))
					return rows;
				try (ResultSet rs = st.getResultSet()) {
					int columns = rs.getMetaData().getColumnCount();
					while (rs.next()) {
						NSMutableDictionary<String, Object> row = new NSMutableDictionary<>();
						for (int i = 1; i <= columns && i <= keys.count(); i++) {
							Object value = rs.getObject(i);
							row.setObjectForKey(value == null ? NSKeyValueCoding.NullValue : value, keys.objectAtIndex(i - 1));
						}
						rows.add(row);
					}
				}
			}
			return rows;
		});
	}

	public static EOEnterpriseObject createAndInsertInstance(EOEditingContext ec, String entityName) {
		EOEnterpriseObject eo = EOClassDescription.classDescriptionForEntityName(entityName).createInstanceWithEditingContext(ec, null);
		ec.insertObject(eo);
		return eo;
	}
}
