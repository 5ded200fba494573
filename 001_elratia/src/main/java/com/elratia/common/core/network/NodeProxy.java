/*
 * Holds a lightweight node reference made of three parts: an identifier that must be a ProductIID,
 * a system IID kept as a plain int, and a node type limited to five codes. setType and
 * setIdentifier reject values outside those rules with IllegalArgumentException. equals adds the
 * system IID and the type to the inherited comparison.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Identifiable;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.Equal;

/**
 * 'Light' version of a Node object.
 */
public class NodeProxy extends Proxy implements Identifiable {

    public static final int PRIMARY     = 0;
    public static final int HOST        = 1;
    public static final int ALTERNATE   = 2;
    public static final int REMOTE      = 3;
    public static final int REMOTE_HOST = 4;

    private static final long serialVersionUID = 3039358070995615073L;

    /**
     * Stores only the numeric ID; getSystemIID builds a fresh SystemIID from it on each call, and
     * setSystemIID with a null argument throws NullPointerException.
     */
    private int siid;
    /**
     * Starts at 0, which is PRIMARY, until setType is called.
     */
    private int type;

    /**
     * Get the node type.
     */
    public int getType() {

        return type;
    }


    /**
     * Set the node type.
     */
    public void setType(int type) {

        // Only the five constants 0 to 4 are accepted; for example 5 or -1 throws and leaves the
        // current type unchanged.
        switch (type) {

        case PRIMARY:
        case HOST:
        case ALTERNATE:
        case REMOTE:
        case REMOTE_HOST:
            this.type = type;
            break;
        default:
            throw new IllegalArgumentException("The type is not valid.");
        }
    }


    public int getSystemIIDInt() {

        return siid;
    }


    public void setSystemIIDInt(int siid) {

        this.siid = siid;
    }

    public SystemIID getSystemIID() {

        return new SystemIID(siid);
    }


    public void setSystemIID(SystemIID siid) {

        this.siid = siid.getID();
    }


    public int hashCode() {

        return getProductIIDInt() * 80;
    }


    public void setIdentifier(BasicIdentifier id) {

        // A null identifier also fails here, so the message then reads "The identifier null".
        if (id == null || !(id instanceof ProductIID)) {

            throw new IllegalArgumentException("The identifier " + id + " is not valid - it must be a ProductIID");
        }
        else
            super.setIdentifier(id);
    }


    public boolean equals(Object o) {

        if (o != null && o instanceof NodeProxy) {

            NodeProxy p = (NodeProxy) o;
            return super.equals(o) && Equal.isEqual(p.siid, siid) && Equal.isEqual(p.type, type);
        }

        return false;
    }
}
