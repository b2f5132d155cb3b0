/*
 * Stand-in for Project Wonder's ERXGenericRecord, written from XPC's calls: a record that keeps
 * its column values by key. valueForKey uses an accessor of the record's class when there is one,
 * otherwise the stored value. The entity name comes from the class description, or is the simple
 * class name. Not the real Wonder class.
 */
package er.extensions.eof;

import com.webobjects.eocontrol.EOClassDescription;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.foundation.NSKeyValueCoding;

import java.util.LinkedHashMap;
import java.util.Map;

public class ERXGenericRecord implements ERXEnterpriseObject {
	private final Map<String, Object> values = new LinkedHashMap<>();
	private EOEditingContext editingContext;
	private String entityName;

	public Object storedValueForKey(String key) {
		return values.get(key);
	}

	public void takeStoredValueForKey(Object value, String key) {
		values.put(key, value);
	}

	public Object valueForKey(String key) {
		try {
			return NSKeyValueCoding.DefaultImplementation.valueForKey(this, key);
		} catch (IllegalArgumentException e) {
			return storedValueForKey(key);
		}
	}

	public void takeValueForKey(Object value, String key) {
		try {
			NSKeyValueCoding.DefaultImplementation.takeValueForKey(this, value, key);
		} catch (IllegalArgumentException e) {
			takeStoredValueForKey(value, key);
		}
	}

	public EOEditingContext editingContext() {
		return editingContext;
	}

	public String entityName() {
		if (entityName != null)
			return entityName;
		EOClassDescription d = EOClassDescription.classDescriptionForClass(getClass());
		return d != null ? d.entityName() : getClass().getSimpleName();
	}

	public Map<String, Object> _storedValues() {
		return values;
	}

	public void _setEditingContext(EOEditingContext ec) {
		editingContext = ec;
	}

	public void _setEntityName(String name) {
		entityName = name;
	}
}
