/*
 * Stand-in for WebObjects' EOQualifier, written from XPC's calls. A qualifier is evaluated in
 * memory, or written as an SQL condition with its values as parameters. Qualifiers are joined with
 * and/or. Not the real WebObjects class.
 */
package com.webobjects.eocontrol;

import com.webobjects.foundation.NSArray;

import java.util.List;

public abstract class EOQualifier {

	public abstract boolean evaluateWithObject(Object object);

	/** Appends this condition to sql, adding its values to parameters. */
	public abstract void _appendSQL(StringBuilder sql, List<Object> parameters);

	public static <T> NSArray<T> filteredArrayWithQualifier(NSArray<T> array, EOQualifier qualifier) {
		NSArray<T> result = new NSArray<T>();
		for (T o : array)
			if (qualifier.evaluateWithObject(o))
				result.add(o);
		return result;
	}

	public EOQualifier and(EOQualifier other) {
		return new Join(this, other, true);
	}

	public EOQualifier or(EOQualifier other) {
		return new Join(this, other, false);
	}

	private static class Join extends EOQualifier {
		private final EOQualifier left, right;
		private final boolean and;

		Join(EOQualifier left, EOQualifier right, boolean and) {
			this.left = left;
			this.right = right;
			this.and = and;
		}

		public boolean evaluateWithObject(Object o) {
			return and ? left.evaluateWithObject(o) && right.evaluateWithObject(o)
					: left.evaluateWithObject(o) || right.evaluateWithObject(o);
		}

		public void _appendSQL(StringBuilder sql, List<Object> parameters) {
			sql.append('(');
			left._appendSQL(sql, parameters);
			sql.append(and ? " AND " : " OR ");
			right._appendSQL(sql, parameters);
			sql.append(')');
		}
	}
}
