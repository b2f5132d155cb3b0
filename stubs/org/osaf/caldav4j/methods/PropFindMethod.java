/*
 * Stand-in for caldav4j's PropFindMethod, written from XPC's calls: a PROPFIND request with a
 * Depth header and the XML body of its property request, on commons-httpclient 3.1. Not the real
 * caldav4j class.
 */
package org.osaf.caldav4j.methods;

import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.osaf.caldav4j.model.request.CalDAVProp;

public class PropFindMethod extends EntityEnclosingMethod {

	public String getName() {
		return "PROPFIND";
	}

	public void setDepth(int depth) {
		setRequestHeader("Depth", Integer.toString(depth));
	}

	public void setPropFindRequest(CalDAVProp prop) {
		try {
			setRequestEntity(new StringRequestEntity(prop.toPropFindXML(), "application/xml", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
