/*
 * Holds the display settings for one table column and copies them onto a Swing TableColumn when
 * prepareColumn is called. Widths only take effect when they are above zero, and a null renderer,
 * editor or display name leaves the column's existing value alone. The column class, movable flag
 * and sort field are only stored and returned here; prepareColumn does not apply them.
 */
package com.elratia.common.client.components.table;

import com.elratia.common.core.filter.SortField;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ColumnDefinition
{
	private static final Logger logger = LogManager.getLogger(ColumnDefinition.class);
	private String displayName = "";
	private int preferredWidth = 100;
	private TableCellRenderer renderer = null;
	private boolean sizeWidthToFit = true;
	/**
	 * Zero is the default for both minWidth and maxWidth and means unset, because prepareColumn
	 * only applies a width above zero.
	 */
	private int minWidth;
	private int maxWidth;
	private boolean isMovable;
	private Class columnClass = Object.class;
	private TableCellEditor editor = null;
    private SortField sort = null;

	/**
	 * Passes a null renderer, so prepareColumn leaves the column's current renderer in place.
	 */
	public ColumnDefinition(String displayName, int preferredWidth, boolean sizeWidthToFit )
	{
		this( displayName, preferredWidth, sizeWidthToFit, null );
	}

	/**
	 * Columns start movable, and min and max widths start at zero, meaning unset.
	 */
	public ColumnDefinition(String displayName, int preferredWidth, boolean sizeWidthToFit, TableCellRenderer renderer)
	{
		this.displayName = displayName;
		this.preferredWidth = preferredWidth;
		this.renderer = renderer;
		this.sizeWidthToFit = sizeWidthToFit;
		isMovable = true;
	}

	/**
	 * Applies each setting in turn. The first failure logs only the display name at debug level,
	 * without the exception, and skips every later step, so a column can be left only partly
	 * prepared.
	 */
	public void prepareColumn(TableColumn column)
	{
		try
		{
			if (preferredWidth > 0)
				column.setPreferredWidth(preferredWidth);

			if (minWidth > 0)
				column.setMinWidth(minWidth);

			if (maxWidth > 0)
				column.setMaxWidth(maxWidth);

			if (renderer != null)
				column.setCellRenderer(renderer);

			// This runs after the width setters, so any widths sizeWidthToFit sets replace the
			// preferred, min and max values applied above.
			if (isSizeWidthToFit())
				column.sizeWidthToFit();

			// A null display name keeps the column's existing header value.
			if (displayName != null)
				column.setHeaderValue(displayName);

			if (editor != null)
				column.setCellEditor(editor);
		}
		catch (Exception ex)
		{
			logger.debug("Error preparing " + displayName + " column.");
		}
	}

	public TableCellEditor getColumnCellEditor()
	{
		return editor;
	}

	public void setColumnCellEditor(TableCellEditor editor)
	{
		this.editor = editor;
	}

	public Class getColumnClass()
	{
		return columnClass;
	}

	public void setColumnClass(Class newColumnClass)
	{
		columnClass = newColumnClass;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public int getPreferredWidth()
	{
		return preferredWidth;
	}

	public void setPreferredWidth(int width)
	{
		this.preferredWidth = width;
	}

	public TableCellRenderer getRenderer()
	{
		return renderer;
	}

	public void setRenderer(TableCellRenderer renderer)
	{
		this.renderer = renderer;
	}

	public int getMinWidth()
	{
		return minWidth;
	}

	public void setMinWidth(int minWidth)
	{
		this.minWidth = minWidth;
	}

	public int getMaxWidth()
	{
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth)
	{
		this.maxWidth = maxWidth;
	}

	public boolean isSizeWidthToFit()
	{
		return sizeWidthToFit;
	}

    public SortField getSort()
    {
        return sort;
    }

    public void setSort(SortField sort)
    {
        this.sort = sort;
    }

    public void setSizeWidthToFit(boolean sizeWidthToFit)
	{
		this.sizeWidthToFit = sizeWidthToFit;
	}

	public boolean isMovable() {
		return isMovable;
	}

	public void setMovable(boolean canThisColumnBeMovedAround) {
		this.isMovable = canThisColumnBeMovedAround;
	}
}
