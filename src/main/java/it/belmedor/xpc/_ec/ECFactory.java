package it.belmedor.xpc._ec;

import com.webobjects.eocontrol.EOEditingContext;
import com.webobjects.eocontrol.EOObjectStore;

import er.extensions.eof.ERXEC;

public class ECFactory extends ERXEC.DefaultFactory {


    /**
     *  Create the concrete instance for a custom editing context.
     *
     * @param objectStore the parent object store, or null for the default one
     * @return a freshly minted editing context
     */
    protected EOEditingContext _createEditingContext(EOObjectStore objectStore) {

        ECEditingContext ec;

        if (objectStore != null) {
            ec = new ECEditingContext(objectStore);
        }
        else {
            ec = new ECEditingContext();
        }

        return ec;

    }
}
