package com.elratia.common.client.tmreports;

import java.awt.datatransfer.DataFlavor;

/**
 * A column of the table a report is made from, as listed (and dragged) in the report options.
 */
public class TMColumn
{
	/** The flavour of a column dragged between the lists of the report options. */
	public static final DataFlavor TM_COLUMN_FLAVOR = new DataFlavor(TMColumn.class, "Table column");

	/** The column's name, as the table shows it. */
	public final String name;

	/** The column's index in the table model. */
	public final int column;

	/**
	 * Neither argument is checked; name may be null.
	 */
	public TMColumn(String name, int column)
	{
		this.name = name;
		this.column = column;
	}

	/**
	 * The name is returned so that lists of columns show it as their label.
	 */
	public String toString()
	{
		return name;
	}
}
