/*
 * Loads one properties file, found from a bundle path and a file name, into an
 * ERXProperties._Properties at construction, and provides typed getters over it. The getters come
 * in pairs: the form that takes only a key throws a RuntimeException naming that key when it is
 * absent, and the other form returns the caller's default. Only absence triggers the default; a
 * value that is present but malformed still fails in its parse call. If loading fails, the stack
 * trace is printed and the object stays usable with possibly no properties, so the strict getters
 * then throw.
 */
package it.belmedor.xpc.props;

import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;

import er.extensions.foundation.ERXProperties;
import er.extensions.foundation.ERXValueUtilities;

import it.belmedor.xpc.files.XPFileUtils;
import it.belmedor.xpc.utils.Values;

import java.io.File;
import java.io.IOException;

public class PropsFileManager {
	/**
	 * Protected, so subclasses can read keys directly.
	 */
	protected ERXProperties._Properties props;

	public PropsFileManager(String bundlePath, String fileName) {
		props = new ERXProperties._Properties();
		try {
			props.load(new File(XPFileUtils.fullPathToFile(bundlePath, fileName)));
		} catch(IOException ioe) {
			ioe.printStackTrace();
		}   
	}

	public float		floatFor		(String key) {
		String s = props.getProperty(key);
		if(s == null) throw new RuntimeException("MISSING PROPERTY: " + key);
		// parseFloat accepts "2.5" but throws NumberFormatException for "2,5".
		return Float.parseFloat(s);
	}
	public float		floatFor		(String key, float defaultVal) {
		String s = props.getProperty(key);
		if(s == null) return defaultVal;
		return Float.parseFloat(s);
	}
	public int			intFor			(String key) {
		String s = props.getProperty(key);
		if(s == null) throw new RuntimeException("MISSING PROPERTY: " + key);
		return Integer.parseInt(s);
	}
	public int			intFor			(String key, int defaultVal) {
		String s = props.getProperty(key);
		if(s == null) return defaultVal;
		return Integer.parseInt(s);
	}
	public boolean		booleanFor		(String key) {
		String s = props.getProperty(key);
		if(s == null) throw new RuntimeException("MISSING PROPERTY: " + key);
		// Boolean.parseBoolean never throws: "TRUE" gives true, and "yes" or any other text gives
		// false.
		return Boolean.parseBoolean(s);
	}
	public boolean		booleanFor		(String key, boolean defaultVal) {
		String s = props.getProperty(key);
		if(s == null) return defaultVal;
		return Boolean.parseBoolean(s);
	}
	public float[]		floatArrFor		(String key) {
		String s = props.getProperty(key);
		if(s == null) throw new RuntimeException("MISSING PROPERTY: " + key);
		// ERXValueUtilities turns the text into an NSArray, and then each element is parsed as a
		// float in order, one array entry per element.
		NSArray<String> arr =  ERXValueUtilities.arrayValueWithDefault(s, null);
		int count = arr.count();
		float[] retVal = new float[count];
		for (int i = 0; i < count; i++) {
			retVal[i] = Float.parseFloat(arr.objectAtIndex(i));
		}
		return retVal;
	}
	public float[]		floatArrFor		(String key, float[] defaultVal) {
		String s = props.getProperty(key);
		if(s == null) return defaultVal;
		NSArray<String> arr =  ERXValueUtilities.arrayValueWithDefault(s, null);
		int count = arr.count();
		float[] retVal = new float[count];
		for (int i = 0; i < count; i++) {
			retVal[i] = Float.parseFloat(arr.objectAtIndex(i));
		}
		return retVal;
	}
	
	public String		stringFor		(String key) {
		String s = props.getProperty(key);
		if(s == null) throw new RuntimeException("MISSING PROPERTY: " + key);
		return s;
	}
	public String		stringFor		(String key, String defaultVal) {
		String s = props.getProperty(key);
		// An empty value counts as present, so the result is "" rather than defaultVal.
		if(s == null) return defaultVal;
		return s;
	}
	public String[]		stringArrFor	(String key) {
		String s = props.getProperty(key);
		if(s == null) throw new RuntimeException("MISSING PROPERTY: " + key);
		NSArray<String> arr =  ERXValueUtilities.arrayValueWithDefault(s, null);
		int count = arr.count();
		String[] retVal = new String[count];
		for (int i = 0; i < count; i++) {
			// Casting to Object picks String.valueOf(Object) and requires no String cast, so
			// elements that are not strings at run time are converted with toString.
			retVal[i] = String.valueOf((Object)arr.objectAtIndex(i));
		}
		return retVal;
	}
	public String[]		stringArrFor	(String key, String[] defaultVal) {
		String s = props.getProperty(key);
		if(s == null) return defaultVal;
		NSArray<String> arr =  ERXValueUtilities.arrayValueWithDefault(s, null);
		int count = arr.count();
		String[] retVal = new String[count];
		for (int i = 0; i < count; i++) {
			retVal[i] = String.valueOf((Object)arr.objectAtIndex(i));
		}
		return retVal;
	}
	public NSArray<String>		arrFor(String key) {
		String s = props.getProperty(key);
		if(s == null) throw new RuntimeException("MISSING PROPERTY: " + key);
		return ERXValueUtilities.arrayValueWithDefault(s, null);
	}
	public NSArray<String>		arrFor(String key, NSArray<String> defaultVal) {
		String s = props.getProperty(key);
		if(s == null) return defaultVal;
		return ERXValueUtilities.arrayValueWithDefault(s, null);
	}
	
	public NSArray<Integer>		arrIntFor(String key) {
		String s = props.getProperty(key);
		if(s == null) throw new RuntimeException("MISSING PROPERTY: " + key);
		// Values.integerArrayFromString does the parsing.
		return Values.integerArrayFromString(s);
	}
	public NSArray<Integer>		arrIntFor(String key, NSArray<Integer> defaultVal) {
		String s = props.getProperty(key);
		if(s == null) return defaultVal;
		return Values.integerArrayFromString(s);
	}

	public int[]		intArrFor(String key) {
		// Goes through arrIntFor(key), so a missing key throws the same "MISSING PROPERTY"
		// exception.
		NSArray<Integer> arr = arrIntFor(key);
		int count = arr.count();
		int[] retVal = new int[count];
		for (int i = 0; i < count; i++) {
			// Each Integer is unboxed into the primitive array.
			retVal[i] = arr.objectAtIndex(i);
		}
		return retVal;
	}
	
	public int[]		intArrFor(String key, int[] defaultVal) {
		String s = props.getProperty(key);
		if(s == null) return defaultVal;
		NSArray<Integer> arr = Values.integerArrayFromString(s);
		int count = arr.count();
		int[] retVal = new int[count];
		for (int i = 0; i < count; i++) {
			retVal[i] = arr.objectAtIndex(i);
		}
		return retVal;
	}
	
	public NSDictionary<String, Object>		dictFor(String key) {
		String s = props.getProperty(key);
		if(s == null) throw new RuntimeException("MISSING PROPERTY: " + key);
		// The text is converted to a dictionary by ERXValueUtilities.
		return ERXValueUtilities.dictionaryValueWithDefault(s, null);
	}
	public NSDictionary<String, Object>		dictFor(String key, NSDictionary<String, Object> defaultVal) {
		String s = props.getProperty(key);
		if(s == null) return defaultVal;
		return ERXValueUtilities.dictionaryValueWithDefault(s, null);
	}
}
