/*
 * Extends a system IID with an integer object ID; equality needs the same concrete class, an equal
 * inherited system part and the same object ID.
 */
package com.elratia.common.core.network;

/**
 * An object that adds an object ID to a system iid.
 *
 */
public class ObjectID extends SystemIID {

    private static final long serialVersionUID = -967203919349555955L;
    private int oid;

    public ObjectID() {
    }


    public ObjectID(int oid) {

        // The one-argument form fixes the system IID at 0.
        this(0, oid);
    }


    public ObjectID(int siid, int oid) {

        super(siid);
        this.oid = oid;
    }


    public int getObjectID() {

        return oid;
    }


    public void setObjectID(int oid) {

        this.oid = oid;
    }


    public int hashCode() {

        // Product of both IDs and 79, e.g. system 2 and object 3 give 474; a zero in either ID
        // makes the hash 0.
        return getID() * oid * 79;
    }


    public boolean equals(Object o) {

        if (o == null || !getClass().equals(o.getClass()))
            return false;

        ObjectID other = (ObjectID) o;

        return super.equals(o) && other.oid == oid;
    }


    public String toString() {

        return "ObjectID " + getID() + ":" + oid;
    }
}
