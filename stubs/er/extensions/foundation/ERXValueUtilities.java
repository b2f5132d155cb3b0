/*
 * Stand-in for Project Wonder's ERXValueUtilities, written from XPC's calls. Strings in property
 * list form are parsed: arrays "(a, b)", dictionaries "{ k = v; }", quoted or bare strings. Text
 * of another form gives the default. Not the real Wonder class.
 */
package er.extensions.foundation;

import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSMutableArray;
import com.webobjects.foundation.NSMutableDictionary;

/**
 * Strings are parsed by a recursive scanner sharing one position cell, and any parse error or text
 * left after the first value yields null, so the caller gets its default. Values that are not
 * strings are used only if already of the wanted type.
 */
public class ERXValueUtilities {

	@SuppressWarnings("unchecked")
	public static <T> NSArray<T> arrayValueWithDefault(Object value, NSArray<T> defaultValue) {
		Object o = value instanceof String ? parse((String) value) : value;
		return o instanceof NSArray ? (NSArray<T>) o : defaultValue;
	}

	@SuppressWarnings("unchecked")
	public static <K, V> NSDictionary<K, V> dictionaryValueWithDefault(Object value, NSDictionary<K, V> defaultValue) {
		Object o = value instanceof String ? parse((String) value) : value;
		return o instanceof NSDictionary ? (NSDictionary<K, V>) o : defaultValue;
	}

	private static Object parse(String s) {
		int[] pos = { 0 };
		try {
			Object o = parseValue(s, pos);
			skip(s, pos);
			return pos[0] == s.length() ? o : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void skip(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0])))
			pos[0]++;
	}

	private static void expect(String s, int[] pos, char c) {
		skip(s, pos);
		if (s.charAt(pos[0]++) != c)
			throw new IllegalArgumentException("expected " + c);
	}

	private static Object parseValue(String s, int[] pos) {
		skip(s, pos);
		char c = s.charAt(pos[0]);
		if (c == '(') {
			pos[0]++;
			NSMutableArray<Object> array = new NSMutableArray<>();
			skip(s, pos);
			if (s.charAt(pos[0]) == ')') {
				pos[0]++;
				return array;
			}
			do {
				array.addObject(parseValue(s, pos));
				skip(s, pos);
			} while (s.charAt(pos[0]++) == ',');
			if (s.charAt(pos[0] - 1) != ')')
				throw new IllegalArgumentException("expected )");
			return array;
		}
		if (c == '{') {
			pos[0]++;
			NSMutableDictionary<Object, Object> dict = new NSMutableDictionary<>();
			for (skip(s, pos); s.charAt(pos[0]) != '}'; skip(s, pos)) {
				Object key = parseValue(s, pos);
				expect(s, pos, '=');
				dict.setObjectForKey(parseValue(s, pos), key);
				expect(s, pos, ';');
			}
			pos[0]++;
			return dict;
		}
		StringBuilder sb = new StringBuilder();
		if (c == '"') {
			for (pos[0]++; (c = s.charAt(pos[0]++)) != '"';)
				sb.append(c == '\\' ? s.charAt(pos[0]++) : c);
			return sb.toString();
		}
		while (pos[0] < s.length() && !Character.isWhitespace(c = s.charAt(pos[0])) && "(){},;=\"".indexOf(c) < 0) {
			sb.append(c);
			pos[0]++;
		}
		if (sb.length() == 0)
			throw new IllegalArgumentException("unexpected " + c);
		return sb.toString();
	}
}
