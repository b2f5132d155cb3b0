/*
 * Static getters, each reading one XPM_-prefixed key through ERXProperties and falling back to a
 * fixed default when that key is unset. Nothing is stored in this class, so every call asks
 * ERXProperties again.
 */
package it.belmedor.xpc.props;

import com.webobjects.foundation.NSArray;

import er.extensions.foundation.ERXProperties;

public class XPM_PrefValuesParent {
	public static String adminName() {
		return ERXProperties.stringForKeyWithDefault("XPM_adminName", "admin");
	}

	public static String adminEmail() {
		return ERXProperties.stringForKeyWithDefault("XPM_adminEmail", "support@company.example");
	}

	/* Default password for the admin user. */
	public static String adminPass() {
		return ERXProperties.stringForKeyWithDefault("XPM_adminPass", "ADMIN_PASSWORD_PLACEHOLDER");
	}

	public static String dbuser() {
		// With a null default, callers get null when XPM_dbuser is unset; dbpass and dbname below
		// behave the same way.
		return ERXProperties.stringForKeyWithDefault("XPM_dbuser", null);
	}

	public static String dbpass() {
		return ERXProperties.stringForKeyWithDefault("XPM_dbpass", null);
	}

	public static String dbname() {
		return ERXProperties.stringForKeyWithDefault("XPM_dbname", null);
	}
	
	/** Sottodirectory entro la quale vengono messi i PDF */
	public static String pdfDestDirName() {
		return ERXProperties.stringForKeyWithDefault("XPM_pdfDestDirName", "pdf");
	}

	public static int maxDecimalsForMoney() {
		return ERXProperties.intForKeyWithDefault("XPM_maxDecimalsForMoney", 2);
	}

	public static int maxDecimalsForWeight() {
		// XPNumberFormatter.newForWeight passes this to XPNumFormatterSmart as its decimals count,
		// and that constructor throws IllegalArgumentException for values outside 0 to 6.
		return ERXProperties.intForKeyWithDefault("XPM_maxDecimalsForWeight", 2);
	}
	
	public static boolean forceMailCentralized() {
		return ERXProperties.booleanForKeyWithDefault("XPM_forceMailCentralized", false);
	}
	
	public static boolean exceptionEmailIsActive() {
		return ERXProperties.booleanForKeyWithDefault("XPM_exceptionEmailActive", false);
	}

	public static NSArray<String> exceptionEmailRecipients() {
		// The default is a one-element list, built again on each call.
		return ERXProperties.arrayForKeyWithDefault("XPM_exceptionEmailRecipients", new NSArray<String>("support@company.example"));
	}

	public static String exceptionEmailSender() {
		return ERXProperties.stringForKeyWithDefault("XPM_exceptionEmailSender", "noreply@company.example");
	}

	/**
	 * @return defaults to 10000000
	 */
	public static int sessionPingInterval() {
		return ERXProperties.intForKeyWithDefault("XPM_sessionPingInterval", 10000000);
	}

	/**
	 * @return in sec, defaults to 3h
	 */
	public static double sessionTimeout() {
		// 10800 seconds is 3 × 3600, which is three hours.
		return ERXProperties.doubleForKeyWithDefault("XPM_sessionTimeout", 10800D);
	}

	/**
	 * @return default: socket timeout 8000, connection timeout 5000.
	 */
	public static int dfltCaldavClientSocketTimeout() {
		return ERXProperties.intForKeyWithDefault("XPM_dfltCaldavClientSocketTimeout", 8000);
	}
	public static int dfltCaldavClientConnectionTimeout() {
		return ERXProperties.intForKeyWithDefault("XPM_dfltCaldavClientConnectionTimeout", 5000);
	}

	/**
	 * @return <b>false</b> by default
	 */
	public static boolean useLogo() {
		return ERXProperties.booleanForKeyWithDefault("XPM_useLogo", false);
	}
}
