/*
 * Stand-in for Project Wonder's ERXApplication, written from XPC's calls. The development mode
 * comes from the property er.extensions.ERXApplication.developmentMode (default false). Not the
 * real Wonder class.
 */
package er.extensions.appserver;

import com.webobjects.appserver.WOApplication;

import er.extensions.foundation.ERXProperties;

public class ERXApplication extends WOApplication {

	public static ERXApplication erxApplication() {
		return (ERXApplication) application();
	}

	public static boolean isDevelopmentModeSafe() {
		return ERXProperties.booleanForKeyWithDefault("er.extensions.ERXApplication.developmentMode", false);
	}
}
