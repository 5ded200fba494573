/*
 * Supplies the sort value for a Proxy to the generic comparator: the plain name, not the alias,
 * for SORT_NAME, and the description for SORT_DESCRIPTION; any other field throws
 * IllegalStateException.
 */
package com.elratia.common.core.busobj;

import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.GenericComparator;

public class ProxyComparator extends GenericComparator
{
	public ProxyComparator(SortField sf, boolean caseSensitive)
	{
		super(sf, caseSensitive);
	}

	@Override
	protected String getCompareValue(Object o, int field)
	{
		if (field == Proxy.SORT_NAME)
			return ((Proxy) o).getName();
		else if (field == Proxy.SORT_DESCRIPTION)
			return ((Proxy) o).getDescription();

		throw new IllegalStateException("Unknown sort field: " + field);
	}
}
