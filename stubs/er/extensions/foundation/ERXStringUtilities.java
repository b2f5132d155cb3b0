/*
 * Stand-in for Project Wonder's ERXStringUtilities, written from XPC's calls. Not the real Wonder
 * class.
 */
package er.extensions.foundation;

public class ERXStringUtilities {

	/** "firstName" gives "First Name". */
	public static String displayNameForKey(String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < key.length(); i++) {
			char c = key.charAt(i);
			if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(key.charAt(i - 1)))
				sb.append(' ');
			sb.append(c);
		}
		return capitalize(sb.toString());
	}

	public static String capitalize(String value) {
		if (value == null || value.length() == 0)
			return value;
		return Character.toUpperCase(value.charAt(0)) + value.substring(1);
	}
}
