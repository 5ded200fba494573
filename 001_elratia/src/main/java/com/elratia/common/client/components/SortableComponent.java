package com.elratia.common.client.components;

import com.elratia.common.core.filter.DataFilter;

/**
 * A component listing data that it can reload, and filter on reload.
 */
public interface SortableComponent
{
	/**
	 * Reloads the data, applying the filter set last.
	 */
	public void reload();

	/**
	 * Sets the filter the next reload applies; null shows all rows.
	 */
	public void setDataFilter(DataFilter filter);
}
