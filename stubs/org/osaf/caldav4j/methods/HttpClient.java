/*
 * Stand-in for caldav4j's HttpClient, written from XPC's calls: commons-httpclient 3.1's client.
 * Not the real caldav4j class.
 */
package org.osaf.caldav4j.methods;

public class HttpClient extends org.apache.commons.httpclient.HttpClient {
}
