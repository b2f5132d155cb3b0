/*
 * Request and address helpers: picks a client IP from proxy and server headers, chooses a
 * localizer from the browser's languages, and checks e-mail addresses first by syntax and then by
 * a DNS MX lookup. The e-mail check queries DNS over the network on every call.
 */
package it.belmedor.xpc.utils;

import com.webobjects.appserver.WORequest;
import com.webobjects.foundation.NSArray;
import com.webobjects.foundation.NSDictionary;

import er.extensions.localization.ERXLocalizer;
import er.javamail.ERJavaMail;

import java.util.Hashtable;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class XPCUtils {
	
	/**
	 * Headers are tried in a fixed order and the first one with a value wins, returning only its
	 * first value; the result is null if none of them is present.
	 */
	public static String findUserIP(WORequest request) {
		if (request==null) return null;
		NSDictionary<String,NSArray<String>> headers=request.headers();
		NSArray<String> arr=headers.objectForKey("http_client_ip");
		if (arr!=null && arr.count()>0) return arr.objectAtIndex(0);
		arr=headers.objectForKey("x-forwarded-for");
		if (arr!=null && arr.count()>0) return arr.objectAtIndex(0);
		arr=headers.objectForKey("x-real-ip");
		if (arr!=null && arr.count()>0) return arr.objectAtIndex(0);
		arr=headers.objectForKey("http_x_forwarded_for");
		if (arr!=null && arr.count()>0) return arr.objectAtIndex(0);
		arr=headers.objectForKey("http_x_forwarded");
		if (arr!=null && arr.count()>0) return arr.objectAtIndex(0);
		arr=headers.objectForKey("http_forwarded_for");
		if (arr!=null && arr.count()>0) return arr.objectAtIndex(0);
		arr=headers.objectForKey("http_forwarded");
		if (arr!=null && arr.count()>0) return arr.objectAtIndex(0);
		arr=headers.objectForKey("http_x_cluster_client_ip");
		if (arr!=null && arr.count()>0) return arr.objectAtIndex(0);
		arr=headers.objectForKey("remote_addr");
		if (arr!=null && arr.count()>0) return arr.objectAtIndex(0);
		arr=headers.objectForKey("remote_host");
		if (arr!=null && arr.count()>0) return arr.objectAtIndex(0);
		return null;
	}
	
	/**
	 * Returns null when the browser sends no languages, whereas localizerForBrowserLanguages falls
	 * back to the default localizer.
	 */
	public static String browserLanguageCode(WORequest request) {
		if (request==null) return null;
		NSArray<String> browserLanguages=request.browserLanguages();
		if (browserLanguages!=null && browserLanguages.count()>0) {
			ERXLocalizer localizer=ERXLocalizer.localizerForLanguages(browserLanguages);
			return localizer.languageCode();
		} else return null;
	}
	
	public static ERXLocalizer localizerForBrowserLanguages(WORequest request) {
		if (request==null) return ERXLocalizer.defaultLocalizer();
		NSArray<String> browserLanguages=request.browserLanguages();
		if (browserLanguages!=null && browserLanguages.count()>0) {
			return ERXLocalizer.localizerForLanguages(browserLanguages);
		} else return ERXLocalizer.defaultLocalizer();
	}
	
	public static boolean domainHasMX(String domain) {
		try {
			Hashtable env=new Hashtable();
			// Uses the JDK's JNDI DNS provider; with no provider URL set, the lookup goes to the
			// system's configured DNS servers.
			env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
			DirContext ictx=new InitialDirContext(env);
			Attributes attrs;
			// The context is closed even if the lookup throws, and the attributes are read only
			// after closing.
			try { attrs=ictx.getAttributes(domain, new String[] { "MX" }); } finally { ictx.close(); }
			Attribute attr=attrs.get("MX");
			if (attr==null) return false;
			// True only if at least one MX record exists; unknown domains, timeouts and any other
			// exception all give false.
			if (attr.size()>0) return true;
			else return false;
		} catch (Exception e) {return false;}
	}
	
    /**
     * A syntactically valid address still fails when its domain, taken after the last '@', has no
     * MX record.
     */
    public static boolean isValidEmail(String email) {
		if (email==null) return false;
    	if (!ERJavaMail.sharedInstance().isValidEmail(email)) return false;
        int pos=email.lastIndexOf('@');
        return domainHasMX(email.substring(pos+1));
    }
	
}
