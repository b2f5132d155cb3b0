/*
 * Stand-in for Project Wonder's ERXDatabaseDataSource, written from XPC's calls. Not the real
 * Wonder class.
 */
package er.extensions.eof;

import com.webobjects.eoaccess.EODatabaseDataSource;
import com.webobjects.eocontrol.EOEditingContext;

public class ERXDatabaseDataSource extends EODatabaseDataSource {
	public ERXDatabaseDataSource(EOEditingContext ec, String entityName) {
		super(ec, entityName);
	}
}
