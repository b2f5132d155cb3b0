/*
 * Stand-in for caldav4j's PutMethod, written from XPC's calls: commons-httpclient 3.1's PUT. Not
 * the real caldav4j class.
 */
package org.osaf.caldav4j.methods;

public class PutMethod extends org.apache.commons.httpclient.methods.PutMethod {
}
