/*
 * Stand-in for Project Wonder's ERXEC, written from XPC's calls: new editing contexts come from
 * the registered factory, which an application sets with setFactory. Not the real Wonder class.
 */
package er.extensions.eof;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOObjectStore;

import org.apache.log4j.Logger;

public class ERXEC extends EOEditingContext {
	public static final Logger log = Logger.getLogger(ERXEC.class);

	private static Factory factory = new DefaultFactory();

	public interface Factory {
		public EOEditingContext _newEditingContext(EOObjectStore objectStore);
	}

	public static class DefaultFactory implements Factory {
		public EOEditingContext _newEditingContext(EOObjectStore objectStore) {
			return _createEditingContext(objectStore);
		}

		protected EOEditingContext _createEditingContext(EOObjectStore objectStore) {
			return new ERXEC(objectStore != null ? objectStore : defaultParentObjectStore());
		}
	}

	public ERXEC(EOObjectStore parentObjectStore) {
		super(parentObjectStore);
	}

	public static void setFactory(Factory newFactory) {
		factory = newFactory;
	}

	public static EOEditingContext newEditingContext() {
		return factory._newEditingContext(null);
	}

	public static EOEditingContext newEditingContext(EOObjectStore objectStore) {
		return factory._newEditingContext(objectStore);
	}
}
