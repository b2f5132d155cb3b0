/*
 * Stand-in for Project Wonder's ERXFetchSpecification, written from XPC's calls. Not the real
 * Wonder class.
 */
package er.extensions.eof;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOFetchSpecification;
import com.webobjects.eocontrol.EOQualifier;
import com.webobjects.eocontrol.EOSortOrdering;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;

public class ERXFetchSpecification<T> extends EOFetchSpecification {

	public ERXFetchSpecification(String entityName, EOQualifier qualifier, NSArray<EOSortOrdering> sortOrderings) {
		super(entityName, qualifier, sortOrderings);
	}

	public ERXFetchSpecification(String entityName, EOQualifier qualifier, NSArray<EOSortOrdering> sortOrderings,
			boolean usesDistinct, boolean isDeep, NSDictionary hints) {
		// This stub drops usesDistinct, isDeep and hints; Wonder passes them on to the
		// EOFetchSpecification constructor.
		super(entityName, qualifier, sortOrderings);
	}

	@SuppressWarnings("unchecked")
	public NSArray<T> fetchObjects(EOEditingContext ec) {
		return ec.objectsWithFetchSpecification(this);
	}
}
