package it.belmedor.xpc.woapp;

import com.webobjects.foundation.NSMutableArray;
import com.webobjects.foundation.NSMutableDictionary;

import er.extensions.appserver.ERXSession;

/**
 * Class that manages, for the enclosing WOApplication instance, the OPEN sessions/websessions.
 * <b><u>To avoid memory bloating</u> 
 * 	  <ul><li>iterating around the sessions map (for checks etc.)
 * 		  shall always be performed on the copy returned by method <code><b>openSessions()</b></code></li>
 * 		  <li>a session shall be removed from the "open sessions" list when it is terminated.</li>
 *     </ul>
 * </b>
 * 
 */
public class OpenSessions {
	
	/**
	 * Stores the open sessions, in this form:<br>
	 * <code>openSessions = [sessionID<sub>i</sub>, openSession<sub>i</sub>]</code>
	 */
    protected NSMutableDictionary <String,ERXSession>	openSessions; // [sessID,session]
    
    {
    	openSessions = new NSMutableDictionary<String,ERXSession>();
    }


	
    /**
     * Adds the session to the open sessions list, keyed by its session ID.
     * Sessions with a null ID or whose ID is already in the list are not added.
     *
     * @param sess the session to add to the list
     */
	public void addSessionToList (ERXSession	sess) {
		String	currID = sess.sessionID();
		if (currID == null) {
			System.out.println("##### addSessionToList: null session ID. Should not happen.");
			return;
		}
    	synchronized (openSessions) {
			if (openSessions.objectForKey(currID) != null) {
				System.out.println("##### addSessionToList: openSessions already contains session with given ID. Should be avoided.");
				return;
			}
			
			openSessions.setObjectForKey(sess,currID);
		}
	}

    /**
     * Removes the session from the open sessions list.
     *
     * @param sess the session being closed, to be removed from the list
     */
    public void removeSessionFromList (ERXSession sess) {
    	synchronized (openSessions) {
    		openSessions.removeObjectForKey(sess.sessionID());
    	}
    }

    public void removeSessionFromList (String sessionIdToRemove) {
    	synchronized (openSessions) {
    		openSessions.removeObjectForKey(sessionIdToRemove);
    	}
    }

    /**
     * Returns, in a new <code>MUTABLE</code> <code>NSArray</code>, all the open sessions in the list.
     * <b>To avoid memory bloating</b> this method shall be used in place of any other way
     * of iterating over the open sessions.
     * 
     * @return a new MUTABLE NSMutableArray
     */
    public NSMutableArray openSessions () {
    	// MUTABLE clone requested!
    	NSMutableArray currSess;
    	synchronized (openSessions) {
    		currSess = openSessions.allValues().mutableClone();
    	}
    	return currSess;
    }
	
}
