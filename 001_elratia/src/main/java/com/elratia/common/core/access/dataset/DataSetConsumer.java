package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.DataSet;

/**
 * Something that shows or uses the rows of a DataSet handed to it.
 */
public interface DataSetConsumer {

	/**
	 * Takes the raw DataSet type, so rows of any type are accepted.
	 */
	public void setDataSet(DataSet ds);
}
