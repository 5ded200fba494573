package com.elratia.common.core.access.dataset;

/**
 * Decides whether a joined row of a JoinedDataSet is kept.
 */
public interface JoinedRowFilter {

	/**
	 * Returns false to drop the row from the joined data set.
	 */
	public boolean keep(JoinedDataSet jds, Object[] row);
}
