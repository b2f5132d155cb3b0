/*
 * Stand-in for Project Wonder's ERXEnterpriseObject, written from XPC's calls. Not the real Wonder
 * interface.
 */
package er.extensions.eof;

import com.webobjects.eocontrol.EOEnterpriseObject;

public interface ERXEnterpriseObject extends EOEnterpriseObject {
}
