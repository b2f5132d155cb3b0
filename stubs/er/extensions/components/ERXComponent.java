/*
 * Stand-in for Project Wonder's ERXComponent, written from XPC's calls. Not the real Wonder class.
 */
package er.extensions.components;

import com.webobjects.appserver.WOComponent;
import com.webobjects.appserver.WOContext;
import com.webobjects.foundation.NSForwardException;

public class ERXComponent extends WOComponent {

	public ERXComponent(WOContext context) {
		super(context);
	}

	public String stringValueForBinding(String binding) {
		return stringValueForBinding(binding, null);
	}

	public String stringValueForBinding(String binding, String defaultValue) {
		Object value = valueForBinding(binding);
		return value != null ? value.toString() : defaultValue;
	}

	/** Creates the page with this component's context. */
	public <T extends WOComponent> T pageWithName(Class<T> componentClass) {
		try {
			return componentClass.getConstructor(WOContext.class).newInstance(context());
		} catch (ReflectiveOperationException e) {
			throw new NSForwardException(e);
		}
	}
}
