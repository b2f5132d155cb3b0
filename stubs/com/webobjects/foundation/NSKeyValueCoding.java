/*
 * Stand-in for WebObjects' key-value coding, written from XPC's calls. A key is read from the
 * object's own valueForKey, a map entry, an accessor method (key, getKey, isKey) or a field, and
 * written through setKey or the field. Not the real WebObjects interface.
 */
package com.webobjects.foundation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public interface NSKeyValueCoding {

	/** Marks a null value inside collections and raw rows. */
	public static final Null NullValue = new Null();

	public Object valueForKey(String key);

	public void takeValueForKey(Object value, String key);

	public static final class Null {
		private Null() {
		}

		public String toString() {
			return "<null>";
		}
	}

	public static class Utility {
		public static Object valueForKey(Object target, String key) {
			if (target == null)
				return null;
			if (target instanceof NSKeyValueCoding)
				return ((NSKeyValueCoding) target).valueForKey(key);
			if (target instanceof Map)
				return ((Map<?, ?>) target).get(key);
			return DefaultImplementation.valueForKey(target, key);
		}

		/** The rest of the path goes to the next object's own valueForKeyPath where it has one (an NSDictionary). */
		public static Object valueForKeyPath(Object target, String keyPath) {
			int dot = keyPath.indexOf('.');
			if (dot < 0)
				return valueForKey(target, keyPath);
			Object value = valueForKey(target, keyPath.substring(0, dot));
			String rest = keyPath.substring(dot + 1);
			return value instanceof NSDictionary ? ((NSDictionary<?, ?>) value).valueForKeyPath(rest) : valueForKeyPath(value, rest);
		}
	}

	public static class DefaultImplementation {
		private static String cap(String key) {
			return Character.toUpperCase(key.charAt(0)) + key.substring(1);
		}

		private static Method method(Class<?> c, int args, String... names) {
			for (; c != null; c = c.getSuperclass()) {
				for (String name : names)
					for (Method m : c.getDeclaredMethods())
						if (m.getName().equals(name) && m.getParameterCount() == args) {
							m.setAccessible(true);
							return m;
						}
			}
			return null;
		}

		private static Field field(Class<?> c, String key) {
			for (; c != null; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields())
					if (f.getName().equals(key) || f.getName().equals("_" + key)) {
						f.setAccessible(true);
						return f;
					}
			}
			return null;
		}

		/** Throws IllegalArgumentException when the object has no accessor or field for key. */
		public static Object valueForKey(Object target, String key) {
			try {
				Method m = method(target.getClass(), 0, key, "get" + cap(key), "is" + cap(key), "_" + key);
				if (m != null)
					return m.invoke(target);
				Field f = field(target.getClass(), key);
				if (f != null)
					return f.get(target);
			} catch (ReflectiveOperationException e) {
				throw new NSForwardException(e);
			}
			throw new IllegalArgumentException("valueForKey: unknown key '" + key + "' for " + target.getClass().getName());
		}

		/** Throws IllegalArgumentException when the object has no setter or field for key. */
		public static void takeValueForKey(Object target, Object value, String key) {
			try {
				Method m = method(target.getClass(), 1, "set" + cap(key), "_set" + cap(key));
				if (m != null) {
					m.invoke(target, value);
					return;
				}
				Field f = field(target.getClass(), key);
				if (f != null) {
					f.set(target, value);
					return;
				}
			} catch (ReflectiveOperationException e) {
				throw new NSForwardException(e);
			}
			throw new IllegalArgumentException("takeValueForKey: unknown key '" + key + "' for " + target.getClass().getName());
		}
	}
}
