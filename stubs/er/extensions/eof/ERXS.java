/*
 * Stand-in for Project Wonder's ERXS, written from XPC's calls. Not the real Wonder class.
 */
package er.extensions.eof;

import com.webobjects.eocontrol.EOSortOrdering;

public class ERXS {
	public static EOSortOrdering asc(String key) {
		return EOSortOrdering.sortOrderingWithKey(key, EOSortOrdering.CompareAscending);
	}
}
