package com.elratia.common.core.dm;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.filter.DataFilter;

/**
 * Keeps the data filters a user saved, by group. Registered as "COMMON.FilterManager".
 */
public interface IFilterManager extends IAbstractManager {

	/**
	 * The filters saved under the group; updateGroup replaces this whole set.
	 */
	public DataFilter[] listForGroup(String group) throws ResourceUnavailableException;

	/**
	 * Replaces the saved filters of the group the filters belong to with the given ones.
	 */
	public void updateGroup(DataFilter[] groupOfFilters) throws BadDataException, ResourceUnavailableException;

	/**
	 * A filter is named within its group, so the same name may exist in another group.
	 */
	public void delete(String name, String group);
}
