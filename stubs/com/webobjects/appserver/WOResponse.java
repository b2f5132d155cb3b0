/*
 * Stand-in for WebObjects' WOResponse, written from XPC's calls: content, headers (names in lower
 * case), status and a content stream. Not the real WebObjects class.
 */
package com.webobjects.appserver;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class WOResponse implements WOActionResults {
	private final StringBuilder content = new StringBuilder();
	private final Map<String, String> headers = new HashMap<>();
	private int status = 200;
	private InputStream contentStream;
	private int contentStreamBufferSize;
	private long contentStreamLength;

	/** The stand-in keeps no backtrack cache. */
	public void setStorePageInBacktrackCache(boolean value) {
	}

	public void setHeader(String value, String key) {
		headers.put(key.toLowerCase(), value);
	}

	public String headerForKey(String key) {
		return headers.get(key.toLowerCase());
	}

	public void setContent(String value) {
		content.setLength(0);
		appendContentString(value);
	}

	public void appendContentString(String value) {
		if (value != null)
			content.append(value);
	}

	public String contentString() {
		return content.toString();
	}

	public void setStatus(int value) {
		status = value;
	}

	public int status() {
		return status;
	}

	public void setContentStream(InputStream stream, int bufferSize, long length) {
		contentStream = stream;
		contentStreamBufferSize = bufferSize;
		contentStreamLength = length;
	}

	public InputStream contentInputStream() {
		return contentStream;
	}

	public int contentInputStreamBufferSize() {
		return contentStreamBufferSize;
	}

	public long contentInputStreamLength() {
		return contentStreamLength;
	}

	public WOResponse generateResponse() {
		return this;
	}
}
