/*
 * Static helpers for reading and comparing values taken from key-value coding, where
 * NSKeyValueCoding.NullValue stands for a missing value, plus shared MIME, header-name and
 * line-break constants. The safe...ForValueForKey readers turn null or NullValue into Java null
 * and otherwise cast, so a value of the wrong type throws ClassCastException; the _NeverNull and
 * _NullIsZero variants wrap them with a default. The compare...WithValueForKey methods apply the
 * same null mapping and then delegate to the typed compare methods, whose flags decide whether
 * null equals zero or false. Further helpers parse a parenthesised integer list and merge arrays
 * without duplicates.
 */
package it.belmedor.xpc.utils;

import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSKeyValueCoding;
import com.webobjects.foundation.NSMutableArray;
import com.webobjects.foundation.NSTimestamp;

import java.math.BigDecimal;

public class Values {

	public static final String xpcFrameworkName="XPC";
	
	public static final String ctype="content-type";
	public static final String cdisposition="content-disposition";
	public static final String binaryMime="application/octet-stream";
	public static final String pdfMime="application/pdf";
	public static final String xmlMime="application/xml";
	public static final String textMime="text/plain";
	public static final String textUtf8Mime="text/plain; charset=utf-8";
	public static final String htmlUtf8Mime="text/html; charset=utf-8";
    public static final String xlsxExcelMime="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String jsonMime="application/json; charset=utf-8";

	public static final String crStr="\r";
	public static final String lfStr="\n";
	public static final char cr='\r';
	public static final char lf='\n';
	public static final String crlf="\r\n";
	
    /**
     * Returns 0..count-1, so count 3 gives [0,1,2]; count 0 returns the shared empty array rather
     * than a new mutable one.
     */
    public static NSArray<Integer> intArrayForCount(int count) {
    	if (count==0) return NSArray.emptyArray();
        NSMutableArray<Integer> ret = new NSMutableArray(count);
        for (int i = 0; i < count; i++) {
            ret.addObject(i);
        }
        return ret;
    }

	/**
	 * Only NSTimestamp values are accepted; any other type throws ClassCastException.
	 */
	public static NSTimestamp safeTimestampForValueForKey(Object value){
		if (value==null || NSKeyValueCoding.NullValue.equals(value))
			return null;
		else return (NSTimestamp)value;
	}

	/**
	 * Any non-null object is converted with toString, so numbers come back as their text.
	 */
	public static String safeStringForValueForKey(Object value){
		if (value==null || NSKeyValueCoding.NullValue.equals(value))
			return null;
		else return value.toString();
	}
	
	/**
	 * Any Number is accepted and truncated by intValue, so 2.9 gives 2.
	 */
	public static Integer safeIntForValueForKey(Object value){
		if (value==null || NSKeyValueCoding.NullValue.equals(value))
			return null;
		else return ((Number)value).intValue();
	}
	
	public static Long safeLongForValueForKey(Object value){
		if (value==null || NSKeyValueCoding.NullValue.equals(value))
			return null;
		else return ((Number)value).longValue();
	}
	
	/**
	 * Only BigDecimal values are accepted; a Double or Integer throws ClassCastException.
	 */
	public static BigDecimal safeBigDecForValueForKey(Object value){
		if (value==null || NSKeyValueCoding.NullValue.equals(value))
			return null;
		else return (BigDecimal)value;
	}
	
	public static Object safeObjectForValueForKey(Object value){
		if (value==null || NSKeyValueCoding.NullValue.equals(value))
			return null;
		else return value;
	}
	
	public static String safeStringForValueForKey_NeverNull(Object value) {
		String s=safeStringForValueForKey(value);
		if (s==null) return "";
		else return s;
	}
	
	public static Integer safeIntForValueForKey_NullIsZero(Object value) {
		Integer i=safeIntForValueForKey(value);
		if (i==null) return 0;
		else return i;
	}
	
	public static Long safeLongForValueForKey_NullIsZero(Object value) {
		Long i=safeLongForValueForKey(value);
		if (i==null) return 0L;
		else return i;
	}

	public static BigDecimal safeBigDecForValueForKey_NullIsZero(Object value) {
		BigDecimal b=safeBigDecForValueForKey(value);
		if (b==null) return BigDecimal.ZERO;
		else return b;
	}

	/**
	 * A Boolean is used as is. A Number is true only when its intValue is 1, so 1.7 is true and 2
	 * is false. A String is true only for "true" in any letter case, and every other value is
	 * false.
	 */
	public static boolean safeBoolForValueForKey(Object value){
		if (value==null || NSKeyValueCoding.NullValue.equals(value)) return false;
		if (value instanceof Boolean) return ((Boolean)value).booleanValue();
		else if (value instanceof Number) {
			if (((Number)value).intValue()==1) return true;
			else return false;
		}
		else if (value instanceof String) {
			return ((String)value).equalsIgnoreCase("true");
		}
		return false;
	}

	/**
	 * With useNullAsZero, null matches 0 or null, so (null, 0) is true and (null, 5) is false;
	 * without it, null matches only null.
	 */
	public static boolean compareInts(Integer a, Integer b, boolean useNullAsZero) {
		if (useNullAsZero) {
			if (a==null) {
				if (b==null || b.intValue()==0) return true;
				else return false;
			}
			if (b==null) {
				if (a.intValue()==0) return true;
				else return false;
			}
			if (a.intValue()==b.intValue()) return true;
			else return false;
			
		} else {
			if (a==null) {
				if (b==null) return true;
				else return false;
			}
			if (b==null) return false;
			if (a.intValue()==b.intValue()) return true;
			else return false;
		}
	}
	
	/**
	 * Same rules as compareInts, applied to long values.
	 */
	public static boolean compareLongs(Long a, Long b, boolean useNullAsZero) {
		if (useNullAsZero) {
			if (a==null) {
				if (b==null || b.longValue()==0L) return true;
				else return false;
			}
			if (b==null) {
				if (a.longValue()==0L) return true;
				else return false;
			}
			if (a.longValue()==b.longValue()) return true;
			else return false;
			
		} else {
			if (a==null) {
				if (b==null) return true;
				else return false;
			}
			if (b==null) return false;
			if (a.longValue()==b.longValue()) return true;
			else return false;
		}
	}
	
	public static boolean compareStrs(String a, String b) {
		if (a==null) {
			if (b==null) return true;
			else return false;
		}
		return a.equals(b);
	}
	
	public static boolean compareStrsIgnoreCase(String a, String b) {
		if (a==null) {
			if (b==null) return true;
			else return false;
		}
		return a.equalsIgnoreCase(b);
	}
	
	public static boolean compareObjects(Object a, Object b) {
		if (a==null) {
			if (b==null) return true;
			else return false;
		}
		return a.equals(b);
	}
	
	/**
	 * Uses compareTo, so scale is ignored: 1.0 and 1.00 are equal, unlike with BigDecimal.equals.
	 */
	public static boolean compareBigDecs(BigDecimal a, BigDecimal b, boolean useNullAsZero) {
		if (useNullAsZero) {
			if (a==null) {
				if (b==null || b.compareTo(BigDecimal.ZERO)==0) return true;
				else return false;
			}
			if (b==null) {
				if (a.compareTo(BigDecimal.ZERO)==0) return true;
				else return false;
			}
			if (a.compareTo(b)==0) return true;
			else return false;
			
		} else {
			if (a==null) {
				if (b==null) return true;
				else return false;
			}
			if (b==null) return false;
			if (a.compareTo(b)==0) return true;
			else return false;
		}
	}
	
	/**
	 * Null counts as false, so (null, false) and (false, null) are both true.
	 */
	public static boolean compareBoolsNullIsFalse(Boolean a, Boolean b) {
		if (a==null) {
			if (b==null || b==false) return true;
			else return false;
		}
		if (b==null) {
			if (a==false) return true;
			else return false;
		}
		if (a.booleanValue()==b.booleanValue()) return true;
		else return false;
	}
	
	/*
	 * a differenza di compareBoolsNullIsFalse(), distingue [null,false] da [null,null]
	 */
	 public static boolean compareBoolsNullIsNull(Boolean a, Boolean b) {
		 if (a==null) {
			 if (b==null) return true;
			 else return false;
		 }
		 if (b==null) return false;
		 if (a.booleanValue()==b.booleanValue()) return true;
		 else return false;
	 }
	
	/**
	 * Number values of any type are truncated with intValue before comparing, so 3.5 matches 3.
	 */
	public static boolean compareIntWithValueForKey(Integer a, Object value, boolean useNullAsZero) {
		if (value==null || NSKeyValueCoding.NullValue.equals(value))
			return compareInts(a, null, useNullAsZero);
		else return compareInts(a,((Number)value).intValue(),useNullAsZero);
	}
	
	public static boolean compareLongWithValueForKey(Long a, Object value, boolean useNullAsZero) {
		if (value==null || NSKeyValueCoding.NullValue.equals(value))
			return compareLongs(a,null,useNullAsZero);
		else return compareLongs(a,((Number)value).longValue(), useNullAsZero);
	}
	
	/**
	 * A non-BigDecimal value throws ClassCastException instead of being converted.
	 */
	public static boolean compareBigDecWithValueForKey(BigDecimal a, Object value, boolean useNullAsZero) {
		if (value==null || NSKeyValueCoding.NullValue.equals(value))
			return compareBigDecs(a, null, useNullAsZero);
		else return compareBigDecs(a,(BigDecimal)value, useNullAsZero);
	}

	public static boolean compareStrWithValueForKey(String a, Object value) {
		if (value==null || NSKeyValueCoding.NullValue.equals(value)) return compareStrs(a,null);
		else return compareStrs(a,(String)value);
	}
	
	public static boolean compareStrWithValueForKeyIgnoreCase(String a, Object value) {
		if (value==null || NSKeyValueCoding.NullValue.equals(value)) return compareStrsIgnoreCase(a,null);
		else return compareStrsIgnoreCase(a,(String)value);
	}
	
	/**
	 * A plain null needs no mapping here because compareObjects handles it directly.
	 */
	public static boolean compareObjectWithValueForKey(Object object, Object value) {
		if (NSKeyValueCoding.NullValue.equals(value)) value=null;
		return compareObjects(object,value);
	}
	
	/**
	 * Null and NullValue both count as false here.
	 */
	public static boolean compareBoolWithValueForKey(Boolean a, Object value) {
		if (value==null || NSKeyValueCoding.NullValue.equals(value))
			return compareBoolsNullIsFalse(a, null);
		else return compareBoolsNullIsFalse(a,(Boolean)value);
	}

	/**
	 * Never returns null: malformed input yields a new empty array.
	 */
	public static NSMutableArray<Integer> integerArrayFromString_NeverNull(String s) {
		NSMutableArray<Integer> retVal=integerArrayFromString(s);
		if (retVal==null) return new NSMutableArray<Integer>();
		else return retVal;
	}
	
	/**
	 * create an array of integer objects by parsing a string WO formatted ("(int1,int2,int3)")
	 */
	public static NSMutableArray<Integer> integerArrayFromString(String s) {
		// Input must be at least three characters long and wrapped in parentheses; "()" returns
		// null.
		if (s==null || s.length()<3 || !s.startsWith("(") || !s.endsWith(")")) return null;
		s=s.substring(1,s.length()-1);
		// One leading quote and an optional trailing quote are stripped, and quotes next to commas
		// are consumed by the split pattern, so ("1", "2") yields [1,2].
		if (s.startsWith("\"")) s=s.substring(1,s.endsWith("\"")?s.length()-1:s.length());
		String[] list=s.split("\"?\\p{Blank}*,\\p{Blank}*\"?");
		NSMutableArray<Integer> retVal=new NSMutableArray<Integer>(list.length);
		// Any element that is not a plain integer makes the whole result null; for example "(
		// 1,2)" fails on the blank before 1.
		try {
			for (String v : list) {
				retVal.addObject(Integer.parseInt(v));				
			}
			return retVal;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Appends to first in place and returns it, and a null first is replaced by a new array.
	 * Elements already present, including ones added earlier in the same call, are skipped by
	 * equals, so adding [a,a,b] to [b] gives [b,a].
	 */
	public static NSMutableArray addObjectsToArrayNoDuplicates(NSMutableArray first,NSArray toBeAdded) {
		if (first==null) first=new NSMutableArray();
		if (toBeAdded==null) return first;
		for (Object o : toBeAdded)
			if (!first.containsObject(o))
				first.addObject(o);
		return first;
	}
	
}
