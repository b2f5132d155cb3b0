/*
 * Stateless link component that turns a bound email address into a mailto href and an Italian
 * title. hasValue reads the binding once per use and also fills value. This means value,
 * mailtoAddr and titleStr depend on hasValue or noValue being called first.
 */
package it.belmedor.xpc.components;

import com.webobjects.appserver.WOContext;

import er.extensions.components.ERXStatelessComponent;

public class XPMailtoHyperlink extends ERXStatelessComponent {
    public XPMailtoHyperlink(WOContext context) { super(context); }

    private String value;
    private Boolean hasValue;
	
	public void reset() {
    	super.reset();
    	
    	value = null;
    	hasValue = null;
	}
    
    public String value() {
   		return value;
    }
    
    public boolean hasValue() {
    	if (hasValue == null) {
    		value = stringValueForBinding("value",null);
    		hasValue = Boolean.valueOf(value != null);
    	}
    	return hasValue.booleanValue();
    }
    
    public boolean noValue() {
    	return !hasValue();
    }
    
    public String mailtoAddr() {
    	return "mailto:" + value;
    }

    public String titleStr() {
    	return "Invia un'email a " +value;
    }

    
}
