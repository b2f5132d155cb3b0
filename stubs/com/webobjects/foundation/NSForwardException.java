/*
 * Stand-in for WebObjects' NSForwardException, written from XPC's calls: a runtime exception that
 * wraps another throwable. Not the real WebObjects class.
 */
package com.webobjects.foundation;

public class NSForwardException extends RuntimeException {
	public NSForwardException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
