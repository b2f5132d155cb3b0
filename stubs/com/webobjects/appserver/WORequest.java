/*
 * Stand-in for WebObjects' WORequest, written from XPC's calls: header names are kept in lower
 * case, and the browser languages are the English names of the Accept-Language codes, in order.
 * Not the real WebObjects class.
 */
package com.webobjects.appserver;

import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;
import com.webobjects.foundation.NSMutableArray;
import com.webobjects.foundation.NSMutableDictionary;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WORequest {
	private final NSMutableDictionary<String, NSArray<String>> headers = new NSMutableDictionary<>();

	public WORequest(String method, String url, String httpVersion, Map<String, ? extends List<String>> headers, Object content,
			Map<String, Object> userInfo) {
		if (headers != null)
			for (Map.Entry<String, ? extends List<String>> e : headers.entrySet())
				this.headers.setObjectForKey(new NSArray<String>(e.getValue()), e.getKey().toLowerCase());
	}

	public NSDictionary<String, NSArray<String>> headers() {
		return headers;
	}

	public NSArray<String> browserLanguages() {
		NSMutableArray<String> languages = new NSMutableArray<>();
		NSArray<String> accept = headers.objectForKey("accept-language");
		if (accept != null)
			for (String value : accept)
				for (String part : value.split(",")) {
					String code = part.split(";")[0].trim().split("-")[0];
					String name = new Locale(code).getDisplayLanguage(Locale.ENGLISH);
					if (code.length() > 0 && !languages.contains(name))
						languages.addObject(name);
				}
		return languages;
	}
}
