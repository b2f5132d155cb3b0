/*
 * Stand-in for Project Wonder's ERXSession, written from XPC's calls: a session with its ID. Not
 * the real Wonder class.
 */
package er.extensions.appserver;

import java.util.UUID;

public class ERXSession {
	private final String sessionID;

	public ERXSession() {
		this(UUID.randomUUID().toString().replace("-", ""));
	}

	public ERXSession(String sessionID) {
		this.sessionID = sessionID;
	}

	public String sessionID() {
		return sessionID;
	}
}
