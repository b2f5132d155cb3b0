package it.belmedor.xpc.interfaces;

import com.webobjects.eocontrol.EOObjectStore;

public interface XPBgTaskItf {
    /**
     * Sends an interrupt request to the running task
     */
    public void sendInterrupt();

    /**
     * @return ObjectStore of this background task
     */
    public EOObjectStore objectStoreCoordinator();

}
