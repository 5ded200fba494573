/*
 * Orders MapCenterTreeGraph objects by name, ignoring case, ascending or descending as fixed when
 * constructed; MapInfoManagerXML.listGraphs uses it to sort saved graphs.
 */
package com.elratia.network.gui.mapcenter;

import java.util.Comparator;

public class GraphComparator implements Comparator
{
    boolean ascending;

    public GraphComparator()
    {
        this(true);
    }

    public GraphComparator(boolean ascending)
    {
        this.ascending = ascending;
    }

    /**
     * Both arguments must be MapCenterTreeGraph instances, since anything else fails the cast with
     * ClassCastException.
     */
    public int compare(Object o1, Object o2)
    {
        MapCenterTreeGraph p1 = (MapCenterTreeGraph)o1;
        MapCenterTreeGraph p2 = (MapCenterTreeGraph)o2;
        return sortByString(p1.getName(), p2.getName());
    }

    /**
     * Null names count as empty strings, so they sort first when ascending; both names are
     * upper-cased before compareTo, so "alpha" and "ALPHA" compare as 0.
     */
    private int sortByString(String s1In, String s2In)
    {
        String s1 = s1In;
        String s2 = s2In;
        if (s1 == null)
        {
            s1 = "";
        }
        if (s2 == null)
        {
            s2 = "";
        }
        String S1 = s1.toUpperCase();
        String S2 = s2.toUpperCase();
        if (ascending)
        {
            return S1.compareTo(S2);
        }
        else
        {
            return S2.compareTo(S1);
        }
    }

    public boolean equals(Object o)
    {
        return false;
    }
}
