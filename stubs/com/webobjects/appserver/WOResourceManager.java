/*
 * Stand-in for WebObjects' WOResourceManager, written from XPC's calls. Resources are read from the
 * class path: the application's under Resources/ and WebServerResources/, a framework's under
 * NAME.framework/Resources/ and NAME.framework/WebServerResources/, a localized one first under
 * LANGUAGE.lproj/ inside these. A missed URL contains ERROR_NOT_FOUND. Not the real WebObjects
 * class.
 */
package com.webobjects.appserver;

import com.webobjects.foundation.NSArray;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WOResourceManager {

	private URL find(String name, String framework, NSArray<String> languages, String... folders) {
		String bundle = framework == null ? "" : framework + ".framework/";
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		for (String folder : folders) {
			if (languages != null)
				for (String language : languages) {
					URL url = loader.getResource(bundle + folder + language + ".lproj/" + name);
					if (url != null)
						return url;
				}
			URL url = loader.getResource(bundle + folder + name);
			if (url != null)
				return url;
		}
		return null;
	}

	public URL pathURLForResourceNamed(String name, String framework, NSArray<String> languages) {
		return find(name, framework, languages, "Resources/", "WebServerResources/");
	}

	public byte[] bytesForResourceNamed(String name, String framework, NSArray<String> languages) {
		URL url = pathURLForResourceNamed(name, framework, languages);
		if (url == null)
			return null;
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	public String urlForResourceNamed(String name, String framework, NSArray<String> languages, WORequest request) {
		if (find(name, framework, languages, "WebServerResources/") == null)
			return "/ERROR_NOT_FOUND/framework=" + framework + "/filename=" + name;
		if (framework == null)
			return "/WebObjects/" + WOApplication.application().name() + ".woa/Contents/WebServerResources/" + name;
		return "/WebObjects/Frameworks/" + framework + ".framework/WebServerResources/" + name;
	}
}
