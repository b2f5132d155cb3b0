/*
 * Stand-in for Project Wonder's ERXEOControlUtilities, written from XPC's calls. Not the real Wonder
 * class.
 */
package er.extensions.eof;

import com.webobjects.eoaccess.EOUtilities;
import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOEnterpriseObject;

public class ERXEOControlUtilities {
	public static EOEnterpriseObject createAndInsertObject(EOEditingContext ec, String entityName) {
		return EOUtilities.createAndInsertInstance(ec, entityName);
	}
}
