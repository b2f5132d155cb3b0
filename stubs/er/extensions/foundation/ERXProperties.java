/*
 * Stand-in for Project Wonder's ERXProperties, written from XPC's calls: settings are the JVM's
 * system properties (-Dkey=value). Not the real Wonder class.
 */
package er.extensions.foundation;

import com.webobjects.foundation.NSArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads each setting from JVM system properties; numeric getters trim and parse, so malformed text
 * throws, and booleans accept only true, yes (any case) or 1.
 */
public class ERXProperties {

	public static class _Properties extends Properties {
		public void load(File file) throws IOException {
			try (InputStream in = new FileInputStream(file)) {
				load(in);
			}
		}
	}

	public static String stringForKey(String key) {
		return System.getProperty(key);
	}

	public static String stringForKeyWithDefault(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	public static int intForKeyWithDefault(String key, int defaultValue) {
		String s = stringForKey(key);
		return s == null ? defaultValue : Integer.parseInt(s.trim());
	}

	public static long longForKeyWithDefault(String key, long defaultValue) {
		String s = stringForKey(key);
		return s == null ? defaultValue : Long.parseLong(s.trim());
	}

	public static double doubleForKeyWithDefault(String key, double defaultValue) {
		String s = stringForKey(key);
		return s == null ? defaultValue : Double.parseDouble(s.trim());
	}

	public static boolean booleanForKeyWithDefault(String key, boolean defaultValue) {
		String s = stringForKey(key);
		if (s == null)
			return defaultValue;
		s = s.trim();
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1");
	}

	public static <T> NSArray<T> arrayForKeyWithDefault(String key, NSArray<T> defaultValue) {
		return ERXValueUtilities.arrayValueWithDefault(stringForKey(key), defaultValue);
	}
}
