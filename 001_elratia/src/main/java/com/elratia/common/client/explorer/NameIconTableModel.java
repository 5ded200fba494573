package com.elratia.common.client.explorer;

import com.elratia.common.client.components.table.AbstractColumnDefinitionTableModel;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.util.AbstractImageList;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.ImageIcon;

/**
 * Table model for usage with name/icon-based lists.
 */
public class NameIconTableModel extends AbstractColumnDefinitionTableModel
{
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NameIconTableModel.class.getName());
	private AbstractImageList images;

	/**
	 * Constructor. Sorting for the Name column is enabled by default.
	 *
	 * @param exFrame Frame that the table belongs to
	 * @param images List of icons
	 */
	public NameIconTableModel(AbstractExplorerFrame exFrame, AbstractImageList images)
	{
		// Sort enabled by default
		super(getNameIconColumns(true));

		this.images = images;

		// Rows are fetched in the calling thread, not in the background.
		setUseAsynchronousFetch(false);
	}

	/**
	 * Constructor. Specifies sorting for the Name column.
	 *
	 * @param exFrame Frame that the table belongs to
	 * @param images List of icons
	 * @param allowSorting True to enable sorting, False to disable
	 */
	public NameIconTableModel(AbstractExplorerFrame exFrame, AbstractImageList images, boolean allowSorting)
	{
		super(getNameIconColumns(allowSorting));

		this.images = images;

		setUseAsynchronousFetch(false);
	}

	/**
	 * Constructor. Enables sorting for the Name column
	 *
	 * @param images List of icons
	 */
	public NameIconTableModel(AbstractImageList images)
	{
		super(getNameIconColumns(true));
		this.images = images;

		setUseAsynchronousFetch(false);
	}

	/**
	 * Constructor. Specifies sorting for the Name column
	 *
	 * @param images List of icons
	 * @param allowSorting True to enable sorting, False to disable
	 */
	public NameIconTableModel(AbstractImageList images, boolean allowSorting)
	{
		super(getNameIconColumns(allowSorting));
		this.images = images;

		setUseAsynchronousFetch(false);
	}

	public static ColumnDefinition[] getNameIconColumns()
	{
		return getNameIconColumns(true);
	}

	public static ColumnDefinition[] getNameIconColumns(boolean allowSorting)
	{
		ColumnDefinition[] local = new ColumnDefinition[2];

		// Minimum and maximum both equal 20, so users cannot resize the icon column.
		local[0] = new ColumnDefinition("", 20, false, null);
		local[0].setMaxWidth(20);
		local[0].setMinWidth(20);
		local[0].setMovable(false);
		local[0].setColumnClass(ImageIcon.class);

		local[1] = new ColumnDefinition(rbh.getStdMsg("name_noun"), 100, false, null);
		local[1].setMinWidth(50);
		local[1].setMovable(false);
		if (allowSorting)
		{
			// Sorting on the name column is only attached when allowed; without it the column has
			// no sort field.
			local[1].setSort(new GenericSortField(Proxy.SORT_NAME, SortField.SORT_ASCENDING));
		}

		return local;
	}

	@Override
	protected Object getValueForColumn(Object obj, int column)
	{
		// Rows must be ExplorerNode objects; anything else fails this cast.
		ExplorerNode exNode = (ExplorerNode)obj;
		String name = exNode.getName();

		ImageIcon icon;
		switch (column)
		{
		case 0:
			if (images != null)
			{
				// A missing image list or icon leaves column 0 empty rather than failing.
				if ((icon = images.getIcon(exNode.getImageIndex())) != null) { return (icon); }
			}
			break;

		case 1:
			return (name);

		default:
			break;
		}
		return (null);
	}
}
