/*
 * Stand-in for Project Wonder's AjaxUtils, written from XPC's calls. Not the real Wonder class.
 */
package er.ajax;

import com.webobjects.appserver.WOContext;

public class AjaxUtils {
	public static String ajaxComponentActionUrl(WOContext context) {
		return context.componentActionURL();
	}
}
