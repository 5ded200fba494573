/*
 * Adapts a list of Status rows to a read-only Swing table whose columns come from ColumnDefinition
 * objects supplied after construction, so the table shows no columns until setColumnDefinitions
 * runs. The owning NETStatusCenter supplies the colours, the date renderer, the severity text and
 * the host table. Subclasses supply cell values. This class finds each row's host through a fixed
 * record or a one-entry cache, and turns cells into clipboard text by column: severity text, label
 * text, a formatted date or a plain string.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.SpecialCopyToClipboard;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Status;

import java.awt.Color;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public abstract class StatusCenterTableModel extends DataSetTableModel implements SpecialCopyToClipboard
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StatusCenterTableModel.class.getName());
	private ColumnDefinition[] colDefs = null;
	public static final String UNKNOWN_MSG = rbh.getStdMsg("unknown");
	private NETStatusCenter statusCenter = null;
	private HostRecord hostRecord = null;
	private HostRecord cachedHost = null;
	int ii = 0;
	private LocalizedRenderer localizedRenderer;

	public StatusCenterTableModel(NETStatusCenter statusCenter)
	{
		this.statusCenter = statusCenter;
		localizedRenderer = statusCenter.getDateRenderer();
		setWaitComponent(null);
	}

	/**
	 * Any status other than the two codes, including null, gets the info colour.
	 */
	protected Color getColorToUse(String status)
	{
		StatusCenterPreferences prefs = statusCenter.getPreferences();

		// 20 = WARNING
		// 10 = ATTENTION
		if ("20".equals(status))
			return prefs.getWarningColor();
		else if ("10".equals(status))
			return prefs.getAttentionColor();
		else
			return prefs.getInfoColor();
	}

	public Class getColumnClass(int col)
	{
		if (col == 0)
			return ImageIcon.class;
		else if (col == 1)
			return JLabel.class;
		else
			return String.class;
	}

	public int getColumnCount()
	{
		if (colDefs == null)
			return 0;
		else
			return colDefs.length;
	}

	public String getColumnName(int col)
	{
		if (col >= 0 && col < getColumnCount())
		{
			if (col == (getColumnCount() - 1))
				ii = 0;
			return colDefs[col].getDisplayName();
		}
		else
			return "";
	}

	public ColumnDefinition getColumnDefinition(int col)
	{
		if (colDefs == null)
			return null;
		else
			return colDefs[col];
	}

	public void setColumnDefinitions(ColumnDefinition[] colDefs)
	{
		this.colDefs = colDefs;
	}

	public void setHostRecord(HostRecord hostRecord)
	{
		this.hostRecord = hostRecord;
	}

	/**
	 * A host set through setHostRecord is used for every row. Otherwise the last lookup is cached
	 * by host ID: rows for hosts 5, 5, 7 look up 5, reuse it, then look up 7 and replace it. A
	 * failed lookup caches null, so the next call searches the table again.
	 */
	HostRecord getHostRecord(Status status)
	{

		if (hostRecord == null)
		{
			if (cachedHost != null && cachedHost.getHostProductIID().getID() == status.getHostProductIID())
				return cachedHost;

			HostRecord theHost = null;
			Hashtable hostRecordHT = statusCenter.getHostRecordHT();
			if (hostRecordHT != null)
			{
				ProductIID hostPIID = new ProductIID(status.getHostProductIID());
				theHost = (HostRecord) hostRecordHT.get(hostPIID);
			}
			cachedHost = theHost;
			return cachedHost;
		}
		else
			return hostRecord;
	}

	public String getClipboardTextAt(int row, int column)
	{
		String retval = null;

		switch (column)
		{
			case 0: // Status
				try
				{
					// An unknown severity code falls back to the raw code. Any failure, such as a
					// row that is not a Status, gives "?".
					String code = ((Status) get(row)).getSeverity();
					retval = (String) NETStatusCenter.severityTextHashtable.get(code);

					if (retval == null)
						retval = ((Status) get(row)).getSeverity();
				}
				catch (Exception ex)
				{
					retval = "?";
				}
				break;

			case 1:
				JLabel label = (JLabel) getValueAt(row, column);
				retval = label.getText();
				break;

			default:
				Object o = getValueAt(row, column);
				if (o instanceof Date)
					retval = localizedRenderer.doFormat((Date) o);
				else
				{
					// Non-date values are cast to String, so subclasses must return text for these
					// columns. A null value becomes an empty string.
					retval = (String) o;
					if (retval == null)
						retval = "";
				}
				break;
		}
		return retval;
	}

	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	protected NETStatusCenter getParentStatusCenter()
	{
		return statusCenter;
	}

}
