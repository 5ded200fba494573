package com.elratia.common.core.xml;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * This class facilitates the XML serialization of Hashtables that contain key/value pairs.
 * This class is allocated in the <b>common.core</b> package to support serialization of 
 * core object types.
 */
public class XMLHashtable extends Hashtable implements XMLSerializable {

    /**
     * Create an instance of XMLHashtable.
     */
    public XMLHashtable() {
        super();
    }

    /**
     * Create an instance of XMLHashtable.
     * 
     * @param initialCapacity int
     */
    public XMLHashtable(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Create an instance of XMLHashtable.
     * 
     * @param initialCapacity int
     * @param loadFactor float
     */
    public XMLHashtable(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    /**
     * Create an instance of XMLHashtable.
     * 
     * @param t Map
     */
    public XMLHashtable(Map t) {
        super(t);
    }

    /**
     * Add an ObjectPair representing a key and value to the Hashtable.
     * 
     * @param p ObjectPair
     */
    public void addObjectPair(ObjectPair p) {
        // Hashtable rejects null keys and values with NullPointerException, and an existing key is
        // overwritten.
        this.put(p.getKey(), p.getValue());
    }

    /**
     * Get an array of ObjectPairs.
     * 
     * @return ObjectPair[]
     */
    public ObjectPair[] getObjectPairs() {
        ObjectPair[] p = null;

        // Hashtable methods lock on this, so holding the lock keeps size and the entries
        // consistent while the array is filled.
        synchronized (this) {
            p = new ObjectPair[this.size()];

            Set set = this.entrySet();
            Iterator iter = set.iterator();

            int i = 0;

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // ObjectPair throws on unsupported key or value types, so a table holding other
                // types cannot be converted.
                p[i] = new ObjectPair(entry.getKey(), entry.getValue());

                i++;
            }

        } // sync (this)

        return p;
    }

    /**
     * Return a list of names of methods that cannot be invoked during serialization.
     * The list should represent the method name only (e.g. <code>getClass</code>).
     * 
     * @return String[]
     */
    @Override
    public String[] doNotInvoke() {
        // Keeps serialization from calling getClass as if it were a property getter.
        String[] out = { "getClass" };
        return out;
    }

    /**
     * Custom method to read in any application-specific XML elements.
     * 
     * @param XMLelement Element
     * @throws DOMException
     */
    public void loadCustomElement(Element XMLelement) throws DOMException {
    }

    /**
     * Method that allows application-specific elements to be saved to XML
     * 
     * @param XMLelement Element
     * @throws DOMException
     */
    public void saveCustomElements(Element XMLelement) throws DOMException {
    }

} // end of class XMLHashtable
