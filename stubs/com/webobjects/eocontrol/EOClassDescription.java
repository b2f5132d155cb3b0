/*
 * Stand-in for WebObjects' EOClassDescription, written from XPC's calls. It ties an entity name to
 * the class of its records: an application registers its own record classes, and an entity that
 * is not registered uses ERXGenericRecord. Not the real WebObjects class.
 */
package com.webobjects.eocontrol;

import com.webobjects.foundation.NSForwardException;

import er.extensions.eof.ERXGenericRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EOClassDescription {
	private static final Map<String, EOClassDescription> byEntity = new ConcurrentHashMap<>();
	private static final Map<Class<?>, EOClassDescription> byClass = new ConcurrentHashMap<>();

	private final String entityName;
	private final Class<? extends EOEnterpriseObject> objectClass;

	public EOClassDescription(String entityName, Class<? extends EOEnterpriseObject> objectClass) {
		this.entityName = entityName;
		this.objectClass = objectClass;
	}

	public static void registerClassDescription(EOClassDescription description, Class<?> objectClass) {
		byEntity.put(description.entityName(), description);
		byClass.put(objectClass, description);
	}

	public static EOClassDescription classDescriptionForEntityName(String entityName) {
		EOClassDescription d = byEntity.get(entityName);
		return d != null ? d : new EOClassDescription(entityName, ERXGenericRecord.class);
	}

	public static EOClassDescription classDescriptionForClass(Class<?> objectClass) {
		return byClass.get(objectClass);
	}

	public String entityName() {
		return entityName;
	}

	public EOEnterpriseObject createInstanceWithEditingContext(EOEditingContext ec, Object globalID) {
		try {
			EOEnterpriseObject eo = objectClass.getConstructor().newInstance();
			((ERXGenericRecord) eo)._setEntityName(entityName);
			return eo;
		} catch (ReflectiveOperationException e) {
			throw new NSForwardException(e);
		}
	}
}
