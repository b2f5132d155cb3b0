/*
 * Stand-in for WebObjects' WOApplication, written from XPC's calls. It is not an application
 * server: it holds what XPC asks of the application. Creating it makes it the application. The
 * name comes from the property WOApplicationName (default: the class's simple name), the document
 * root from WODocumentRoot. Not the real WebObjects class.
 */
package com.webobjects.appserver;

import er.extensions.foundation.ERXProperties;

public class WOApplication {
	private static WOApplication application;
	private final WOResourceManager resourceManager = new WOResourceManager();

	public WOApplication() {
		application = this;
	}

	public static WOApplication application() {
		return application;
	}

	public String name() {
		return ERXProperties.stringForKeyWithDefault("WOApplicationName", getClass().getSimpleName());
	}

	public String getName() {
		return name();
	}

	public String documentRoot() {
		return ERXProperties.stringForKey("WODocumentRoot");
	}

	public WOResourceManager resourceManager() {
		return resourceManager;
	}
}
