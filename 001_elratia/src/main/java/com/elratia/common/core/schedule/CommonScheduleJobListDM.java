/*
 * Declares the lister of schedule jobs, which is also a sortable data set producer.
 */
package com.elratia.common.core.schedule;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.SortableDataSetProducer;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;

/**
 * Lists schedule jobs, registered as "COMMON.CommonScheduleJobListDM".
 */
public interface CommonScheduleJobListDM extends IAbstractManager, SortableDataSetProducer {

	/**
	 * Returns the jobs that pass the filter, ordered by the sort field, as one DataSet; a data
	 * source that can't be reached raises ResourceUnavailableException.
	 */
	public DataSet getJobList(DataFilter filter, SortField sort) throws ResourceUnavailableException;
}
