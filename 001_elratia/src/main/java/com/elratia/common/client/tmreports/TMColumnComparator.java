package com.elratia.common.client.tmreports;

import java.util.Comparator;

/**
 * Orders report columns as the table model orders them.
 */
public class TMColumnComparator implements Comparator<Object>
{
	public int compare(Object o1, Object o2)
	{
		// Both arguments must be TMColumn; any other object throws ClassCastException.
		return Integer.compare(((TMColumn) o1).column, ((TMColumn) o2).column);
	}
}
