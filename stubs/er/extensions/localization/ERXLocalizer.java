/*
 * Stand-in for Project Wonder's ERXLocalizer, written from XPC's calls. A localizer is named by an
 * English language name ("Italian") and knows its ISO code. The available languages and the
 * default one come from the properties er.extensions.ERXLocalizer.availableLanguages (default
 * "(English)") and er.extensions.ERXLocalizer.defaultLanguage (default "English"). Strings are
 * added with takeValueForKey; a missing key gives the key itself. Plurals follow English rules.
 * Not the real Wonder class.
 */
package er.extensions.localization;

import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSKeyValueCoding;

import er.extensions.foundation.ERXProperties;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ERXLocalizer implements NSKeyValueCoding {
	private static final Map<String, ERXLocalizer> localizers = new ConcurrentHashMap<>();

	private final String language;
	private final Map<String, Object> strings = new ConcurrentHashMap<>();

	protected ERXLocalizer(String language) {
		this.language = language;
	}

	public static NSArray<String> availableLanguages() {
		return ERXProperties.arrayForKeyWithDefault("er.extensions.ERXLocalizer.availableLanguages", new NSArray<String>("English"));
	}

	public static String defaultLanguage() {
		return ERXProperties.stringForKeyWithDefault("er.extensions.ERXLocalizer.defaultLanguage", "English");
	}

	public static ERXLocalizer localizerForLanguage(String language) {
		return localizers.computeIfAbsent(language, ERXLocalizer::new);
	}

	/** The first of the languages that is available, else the default localizer. */
	public static ERXLocalizer localizerForLanguages(NSArray<String> languages) {
		for (String l : languages)
			if (availableLanguages().containsObject(l))
				return localizerForLanguage(l);
		return defaultLocalizer();
	}

	public static ERXLocalizer defaultLocalizer() {
		return localizerForLanguage(defaultLanguage());
	}

	/** The stand-in has no sessions, so the current localizer is the default one. */
	public static ERXLocalizer currentLocalizer() {
		return defaultLocalizer();
	}

	public String language() {
		return language;
	}

	public String languageCode() {
		for (String code : Locale.getISOLanguages())
			if (new Locale(code).getDisplayLanguage(Locale.ENGLISH).equals(language))
				return code;
		return null;
	}

	public String localizedStringForKeyWithDefault(String key) {
		Object s = strings.get(key);
		return s != null ? s.toString() : key;
	}

	public String plurifiedString(String name, int count) {
		if (name == null || count == 1)
			return name;
		if (name.matches(".*[^aeiou]y"))
			return name.substring(0, name.length() - 1) + "ies";
		if (name.matches(".*(s|x|z|ch|sh)"))
			return name + "es";
		return name + "s";
	}

	public Object valueForKey(String key) {
		return strings.get(key);
	}

	public void takeValueForKey(Object value, String key) {
		strings.put(key, value);
	}
}
