/*
 * Unchecked exception that takes an optional message and passes it straight to RuntimeException.
 */
package it.belmedor.xpc.woapp;

public class XpNoSessionException extends RuntimeException {

	public XpNoSessionException () {
		super();
	}
	
	public XpNoSessionException (String message) {
		super(message);
	}

}
