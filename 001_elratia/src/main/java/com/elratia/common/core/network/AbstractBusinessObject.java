/*
 * Business-object base whose Proxy identifier is an ObjectID wrapping an int. The getters fall
 * back to null or 0 if the identifier has been replaced by another type.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;

public abstract class AbstractBusinessObject extends Proxy {

	private static final long serialVersionUID = 5528162788684003930L;

	public AbstractBusinessObject() {
        // A new object starts with an identifier of 0, so getObjectIDInt returns 0 until it is
        // set.
        setIdentifier(new ObjectID(0));
    }
    
    public ObjectID getObjectID() {
        BasicIdentifier identifier = getIdentifier();
        // The instanceof test alone already rejects null.
        if(identifier != null && identifier instanceof ObjectID)
            return (ObjectID) identifier;
        return null;
    }
    
    public int getObjectIDInt() {
        ObjectID oid = getObjectID();
        if(oid == null)
            return 0;
        return oid.getObjectID();
    }

    public void setObjectIDInt(int oID) {
    	setIdentifier(new ObjectID(oID));
    }

    public boolean equals(Object o) {
        // Equality comes entirely from Proxy.
        return super.equals(o);
    }
}
