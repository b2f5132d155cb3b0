/*
 * Stand-in for Project Wonder's ERXObjectStoreCoordinator, written from XPC's calls: a named
 * coordinator, with the shared default one. Not the real Wonder class.
 */
package er.extensions.eof;

import com.webobjects.eocontrol.EOObjectStoreCoordinator;

public class ERXObjectStoreCoordinator extends EOObjectStoreCoordinator {
	private static ERXObjectStoreCoordinator defaultCoordinator;
	private final String name;

	public ERXObjectStoreCoordinator(String name) {
		this.name = name;
	}

	public static synchronized ERXObjectStoreCoordinator defaultCoordinator() {
		if (defaultCoordinator == null)
			defaultCoordinator = new ERXObjectStoreCoordinator("default");
		return defaultCoordinator;
	}

	public String name() {
		return name;
	}
}
