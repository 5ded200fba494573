/*
 * Collects messages on a checked exception under integer indexes, joining messages that share an
 * index with newlines. getMaxIndex returns the highest index added, or -1 until an index above -1
 * arrives.
 */
package com.elratia.common.core.opal;

import java.io.Serializable;
import java.util.Hashtable;

public class AbstractOpalException extends Exception implements Serializable {

    private Hashtable<Integer, String> table = new Hashtable<Integer, String>();
    private int maxIndex = -1;

    public AbstractOpalException(final String aMessage) {
        super(aMessage);
    }


    public int getMessageCount() {
        return table.size();
    }


    public int getMaxIndex() {
        return maxIndex;
    }


    public String getMessageTextForIndex(final int index) {
        final Integer key = new Integer(index);
        return table.get(key);
    }


    public Hashtable getAllMessages() {
        return table;
    }


    /**
     * Adding "a" and then "b" at index 3 stores "a\nb". maxIndex only ever rises, so keys can be
     * sparse, and indexes below it can return null from getMessageTextForIndex.
     */
    public void addException(final String aMessage, final int aIndex) {
        final Integer key = new Integer(aIndex);
        final String message = table.get(key);
        if (message == null) {
            table.put(key, aMessage);
        }
        else {
            table.put(key, message + "\n" + aMessage);
        }

        if (aIndex > maxIndex) {
            maxIndex = aIndex;
        }
    }

}
