/*
 * Dynamic element that writes the current component's Ajax action URL into the page as plain text,
 * followed by whatever the superclass renders; a request to that URL returns the value of the
 * "action" binding, resolved against the current component.
 */
package it.belmedor.xpc.ajaxwo;

import com.webobjects.appserver.WOActionResults;
import com.webobjects.appserver.WOContext;
import com.webobjects.appserver.WOElement;
import com.webobjects.appserver.WORequest;
import com.webobjects.appserver.WOResponse;
import com.webobjects.foundation.NSDictionary;

import er.ajax.AjaxDynamicElement;
import er.ajax.AjaxUtils;

public class XPAjaxActionUrl extends AjaxDynamicElement {
    public XPAjaxActionUrl(String name, NSDictionary associations, WOElement children) {
        super(name, associations, children);
    }

    @Override
    public void appendToResponse(WOResponse response, WOContext context) {
        response.appendContentString(AjaxUtils.ajaxComponentActionUrl(context));
        super.appendToResponse(response, context);
    }

    /**
     * Left empty, so the element adds no script or style resources.
     */
    protected void addRequiredWebResources(WOResponse res, WOContext context) {
    }

    public WOActionResults handleRequest(WORequest request, WOContext context) {
        return (WOActionResults) valueForBinding("action", context.component());
    }
}
