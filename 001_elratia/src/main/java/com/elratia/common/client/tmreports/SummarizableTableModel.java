package com.elratia.common.client.tmreports;

/**
 * A table model that gives the summary lines of its report.
 */
public interface SummarizableTableModel
{
	/**
	 * @return the summary records, each for a column or for the whole table
	 *         ({@link SummaryRecord#NO_INDEX})
	 */
	public SummaryRecord[] getSummaryFieldDefinitions();
}
