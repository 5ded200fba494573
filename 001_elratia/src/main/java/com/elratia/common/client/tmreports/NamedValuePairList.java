package com.elratia.common.client.tmreports;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The named values of a report header, in the order they were added.
 */
public class NamedValuePairList
{
	private final List<NamedValuePair> pairs = new ArrayList<NamedValuePair>();

	public void add(NamedValuePair pair)
	{
		pairs.add(pair);
	}

	public int size()
	{
		return pairs.size();
	}

	/**
	 * Iterates in insertion order; the iterator's remove changes this list itself.
	 */
	public Iterator<NamedValuePair> getValueIterator()
	{
		return pairs.iterator();
	}
}
