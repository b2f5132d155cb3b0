/*
 * Stand-in for Project Wonder's AjaxDynamicElement, written from XPC's calls: an element with its
 * associations, which it reads in a component. Not the real Wonder class.
 */
package er.ajax;

import com.webobjects.appserver.WOActionResults;
import com.webobjects.appserver.WOAssociation;
import com.webobjects.appserver.WOComponent;
import com.webobjects.appserver.WOContext;
import com.webobjects.appserver.WOElement;
import com.webobjects.appserver.WORequest;
import com.webobjects.appserver.WOResponse;
import com.webobjects.foundation.NSDictionary;

/**
 * The name argument is ignored; a binding with no association reads as null, and required
 * resources are added before the children render.
 */
public abstract class AjaxDynamicElement extends WOElement {
	private final NSDictionary<String, WOAssociation> associations;
	private final WOElement children;

	@SuppressWarnings("unchecked")
	public AjaxDynamicElement(String name, NSDictionary associations, WOElement children) {
		this.associations = associations;
		this.children = children;
	}

	public Object valueForBinding(String name, WOComponent component) {
		WOAssociation a = associations.objectForKey(name);
		return a == null ? null : a.valueInComponent(component);
	}

	public void appendToResponse(WOResponse response, WOContext context) {
		addRequiredWebResources(response, context);
		if (children != null)
			children.appendToResponse(response, context);
	}

	protected abstract void addRequiredWebResources(WOResponse response, WOContext context);

	public abstract WOActionResults handleRequest(WORequest request, WOContext context);
}
