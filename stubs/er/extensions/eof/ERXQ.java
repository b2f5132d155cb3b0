/*
 * Stand-in for Project Wonder's ERXQ, written from XPC's calls: key-value qualifiers, compared in
 * memory as EOSortOrdering compares values, and written as SQL with parameters. Not the real Wonder
 * class.
 */
package er.extensions.eof;

import com.webobjects.eocontrol.EOQualifier;
import com.webobjects.eocontrol.EOSortOrdering;
import com.webobjects.foundation.NSKeyValueCoding;

import java.util.List;

public class ERXQ {

	public static EOQualifier equals(String key, Object value) {
		return new KeyValue(key, "=", value);
	}

	public static EOQualifier lessThan(String key, Object value) {
		return new KeyValue(key, "<", value);
	}

	public static EOQualifier isTrue(String key) {
		return equals(key, Boolean.TRUE);
	}

	public static EOQualifier isFalse(String key) {
		return equals(key, Boolean.FALSE);
	}

	public static EOQualifier isNull(String key) {
		return equals(key, null);
	}

	/**
	 * Wonder's ERXQ builds ERXKeyValueQualifier objects, but this stub builds instances of its own
	 * private qualifier class instead.
	 */
	private static class KeyValue extends EOQualifier {
		private final String key, operator;
		private final Object value;

		KeyValue(String key, String operator, Object value) {
			this.key = key;
			this.operator = operator;
			this.value = value;
		}

		public boolean evaluateWithObject(Object o) {
			Object v = NSKeyValueCoding.Utility.valueForKey(o, key);
			if (operator.equals("<"))
				return v != null && EOSortOrdering._compareValues(v, value, false) < 0;
			if (v instanceof Number && value instanceof Number)
				return EOSortOrdering._compareValues(v, value, false) == 0;
			return v == null ? value == null : v.equals(value);
		}

		public void _appendSQL(StringBuilder sql, List<Object> parameters) {
			sql.append('`').append(key).append('`');
			if (value == null) {
				sql.append(" IS NULL");
			} else {
				sql.append(' ').append(operator).append(" ?");
				parameters.add(value);
			}
		}
	}
}
