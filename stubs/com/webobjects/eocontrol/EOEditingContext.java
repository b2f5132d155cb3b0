/*
 * Stand-in for WebObjects' EOEditingContext, written from XPC's calls, on JDBC through its
 * coordinator. An entity's table is its entity name and its primary key is the column "id".
 * Fetched rows become records (one object per row and context), inserted records get the
 * generated id on save, changed values are updated by id and deleted records are deleted by id.
 * Not the real WebObjects class.
 */
package com.webobjects.eocontrol;

import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSTimestamp;
import com.webobjects.foundation.NSUndoManager;

import er.extensions.eof.ERXGenericRecord;
import er.extensions.eof.ERXObjectStoreCoordinator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Tracks inserts, deletes and value snapshots per record and writes them over plain JDBC, taking
 * each entity's table from its entity name and its key from the column id, where WebObjects reads
 * both from the model.
 */
public class EOEditingContext extends EOObjectStore {
	private final EOObjectStore parentObjectStore;
	private final ReentrantLock lock = new ReentrantLock();
	/**
	 * Changes are never registered with this undo manager, so undo does nothing here, unlike
	 * WebObjects, which records each change on it.
	 */
	private final NSUndoManager undoManager = new NSUndoManager();
	private final List<ERXGenericRecord> inserted = new ArrayList<>();
	private final List<ERXGenericRecord> deleted = new ArrayList<>();
	private final Map<String, ERXGenericRecord> registered = new HashMap<>();
	private final Map<ERXGenericRecord, Map<String, Object>> snapshots = new IdentityHashMap<>();

	public EOEditingContext() {
		this(defaultParentObjectStore());
	}

	public EOEditingContext(EOObjectStore parentObjectStore) {
		this.parentObjectStore = parentObjectStore;
	}

	public static EOObjectStore defaultParentObjectStore() {
		return ERXObjectStoreCoordinator.defaultCoordinator();
	}

	public EOObjectStore parentObjectStore() {
		return parentObjectStore;
	}

	public EOObjectStoreCoordinator rootObjectStore() {
		EOObjectStore store = parentObjectStore;
		while (store instanceof EOEditingContext)
			store = ((EOEditingContext) store).parentObjectStore();
		return (EOObjectStoreCoordinator) store;
	}

	public NSUndoManager undoManager() {
		return undoManager;
	}

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

	public void insertObject(EOEnterpriseObject eo) {
		ERXGenericRecord r = (ERXGenericRecord) eo;
		r._setEditingContext(this);
		if (!inserted.contains(r))
			inserted.add(r);
	}

	/** A record inserted since the last save is forgotten; a saved one is deleted on save. */
	public void deleteObject(EOEnterpriseObject eo) {
		if (!inserted.remove(eo) && !deleted.contains(eo))
			deleted.add((ERXGenericRecord) eo);
	}

	public NSArray<EOEnterpriseObject> insertedObjects() {
		return new NSArray<EOEnterpriseObject>(inserted);
	}

	public NSArray<EOEnterpriseObject> deletedObjects() {
		return new NSArray<EOEnterpriseObject>(deleted);
	}

	private static String key(String entityName, Object id) {
		return entityName + "#" + id;
	}

	private static Object fromJDBC(Object value) {
		if (value instanceof java.util.Date)
			return new NSTimestamp((java.util.Date) value);
		if (value instanceof LocalDateTime)
			return new NSTimestamp(java.sql.Timestamp.valueOf((LocalDateTime) value));
		return value;
	}

	public NSArray objectsWithFetchSpecification(EOFetchSpecification spec) {
		StringBuilder sql = new StringBuilder("SELECT * FROM `" + spec.entityName() + "`");
		List<Object> params = new ArrayList<>();
		if (spec.qualifier() != null) {
			sql.append(" WHERE ");
			spec.qualifier()._appendSQL(sql, params);
		}
		StringJoiner order = new StringJoiner(", ", " ORDER BY ", "").setEmptyValue("");
		if (spec.sortOrderings() != null)
			for (EOSortOrdering s : spec.sortOrderings())
				order.add("`" + s.key() + (s._isAscending() ? "` ASC" : "` DESC"));
		sql.append(order);
		List<Map<String, Object>> rows = rootObjectStore()._withConnection(c -> {
			List<Map<String, Object>> result = new ArrayList<>();
			try (PreparedStatement st = c.prepareStatement(sql.toString())) {
				for (int i = 0; i < params.size(); i++)
					st.setObject(i + 1, params.get(i));
				try (ResultSet rs = st.executeQuery()) {
					ResultSetMetaData md = rs.getMetaData();
					while (rs.next()) {
						Map<String, Object> row = new LinkedHashMap<>();
						for (int i = 1; i <= md.getColumnCount(); i++)
							row.put(md.getColumnLabel(i), fromJDBC(rs.getObject(i)));
						result.add(row);
					}
				}
			}
			return result;
		});
		NSArray<ERXGenericRecord> objects = new NSArray<>();
		for (Map<String, Object> row : rows) {
			String k = key(spec.entityName(), row.get("id"));
			ERXGenericRecord eo = registered.get(k);
			if (eo == null) {
				eo = (ERXGenericRecord) EOClassDescription.classDescriptionForEntityName(spec.entityName())
						.createInstanceWithEditingContext(this, null);
				eo._setEditingContext(this);
				eo._storedValues().putAll(row);
				registered.put(k, eo);
				snapshots.put(eo, new HashMap<>(row));
			}
			if (!deleted.contains(eo))
				objects.add(eo);
		}
		return objects;
	}

	public void saveChanges() {
		// Each statement goes out on its own with no transaction begun here, so a failure midway
		// leaves earlier statements applied; WebObjects wraps a save in one adaptor transaction.
		rootObjectStore()._withConnection(c -> {
			for (ERXGenericRecord eo : inserted) {
				Map<String, Object> values = eo._storedValues();
				String cols = String.join("`, `", values.keySet());
				String sql = "INSERT INTO `" + eo.entityName() + "` " + (values.isEmpty() ? "() VALUES ()"
						: "(`" + cols + "`) VALUES (" + "?, ".repeat(values.size() - 1) + "?)");
				try (PreparedStatement st = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
					int i = 0;
					for (Object v : values.values())
						st.setObject(++i, v);
					st.executeUpdate();
					try (ResultSet keys = st.getGeneratedKeys()) {
						if (values.get("id") == null && keys.next())
							values.put("id", ((Number) keys.getObject(1)).intValue());
					}
				}
				registered.put(key(eo.entityName(), values.get("id")), eo);
				snapshots.put(eo, new HashMap<>(values));
			}
			inserted.clear();
			for (Map.Entry<ERXGenericRecord, Map<String, Object>> e : snapshots.entrySet()) {
				ERXGenericRecord eo = e.getKey();
				List<String> changed = new ArrayList<>();
				for (Map.Entry<String, Object> v : eo._storedValues().entrySet())
					if (!Objects.equals(v.getValue(), e.getValue().get(v.getKey())))
						changed.add(v.getKey());
				if (changed.isEmpty() || deleted.contains(eo))
					continue;
				try (PreparedStatement st = c.prepareStatement("UPDATE `" + eo.entityName() + "` SET `"
						+ String.join("` = ?, `", changed) + "` = ? WHERE `id` = ?")) {
					int i = 0;
					for (String k : changed)
						st.setObject(++i, eo._storedValues().get(k));
					st.setObject(++i, eo._storedValues().get("id"));
					st.executeUpdate();
				}
				e.setValue(new HashMap<>(eo._storedValues()));
			}
			for (ERXGenericRecord eo : deleted) {
				try (PreparedStatement st = c.prepareStatement("DELETE FROM `" + eo.entityName() + "` WHERE `id` = ?")) {
					st.setObject(1, eo._storedValues().get("id"));
					st.executeUpdate();
				}
				registered.remove(key(eo.entityName(), eo._storedValues().get("id")));
				snapshots.remove(eo);
			}
			deleted.clear();
			return null;
		});
	}

	/** Drops the unsaved insertions, deletions and changes. */
	public void revert() {
		inserted.clear();
		deleted.clear();
		for (Map.Entry<ERXGenericRecord, Map<String, Object>> e : snapshots.entrySet()) {
			e.getKey()._storedValues().clear();
			e.getKey()._storedValues().putAll(e.getValue());
		}
	}

	public void dispose() {
		inserted.clear();
		deleted.clear();
		registered.clear();
		snapshots.clear();
	}
}
