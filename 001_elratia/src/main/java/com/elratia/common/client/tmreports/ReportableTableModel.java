package com.elratia.common.client.tmreports;

/**
 * A table model that describes how each of its columns is written to a report.
 */
public interface ReportableTableModel
{
	/**
	 * Returns how the given column is written to a report.
	 */
	public ReportColumnDefinition getReportColDef(int column);
}
