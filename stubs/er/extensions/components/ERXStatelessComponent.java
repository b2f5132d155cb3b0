/*
 * Stand-in for Project Wonder's ERXStatelessComponent, written from XPC's calls. Not the real
 * Wonder class.
 */
package er.extensions.components;

import com.webobjects.appserver.WOContext;

public class ERXStatelessComponent extends ERXComponent {

	public ERXStatelessComponent(WOContext context) {
		super(context);
	}
}
