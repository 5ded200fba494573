package com.elratia.common.client.explorer;

import com.elratia.common.client.components.table.AbstractColumnDefinitionTableModel;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.util.AbstractImageList;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.ImageIcon;

/** Table model showing icon, name and description of explorer nodes. */

public class DefaultExplorerTableModel extends AbstractColumnDefinitionTableModel {

    private static final ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(DefaultExplorerTableModel.class.getName());

    private AbstractImageList icons = null;

    /**
     * @param     exFrame        AbstractExplorerFrame
     * @param     icons          AbstractImageList
     */
    public DefaultExplorerTableModel(AbstractExplorerFrame exFrame, AbstractImageList icons) {
        super(getDefaultColumns(true));
        this.icons = icons;
    }

    /**
     * @param     exFrame        AbstractExplorerFrame
     * @param     icons          AbstractImageList
     * @param     local          ColumnDefinition[]
     */
    public DefaultExplorerTableModel(AbstractExplorerFrame exFrame,
            AbstractImageList icons, ColumnDefinition[] local) {
        super(local);
        this.icons = icons;
    }

    /**
     * @param     exFrame        AbstractExplorerFrame
     * @param     icons          AbstractImageList
     * @param     allowSorting   Boolean
     */
    public DefaultExplorerTableModel(AbstractExplorerFrame exFrame,
            AbstractImageList icons, boolean allowSorting) {
        super(getDefaultColumns(allowSorting));
        this.icons = icons;
    }

    /**
     * Creates explorer table model, builds the columns for this explorer with 
     * the supplied image icons.
     * 
     * @param     icons          AbstractImageList
     */
    public DefaultExplorerTableModel(AbstractImageList icons) {
        super(getDefaultColumns(true));
        this.icons = icons;
    }

    /**
     * Creates explorer table model, builds the columns for this explorer with 
     * the supplied image icons.
     * 
     * @param     icons          AbstractImageList
     * @param     allowSorting   Boolean
     */
    public DefaultExplorerTableModel(AbstractImageList icons, boolean allowSorting) {
        super(getDefaultColumns(allowSorting));
        this.icons = icons;
    }

    /**
     * Creates explorer table model, builds the columns for this explorer with 
     * the supplied image icons, and array of ColumnDefinitions.
     * 
     * @param     icons          AbstractImageList
     * @param     columns        ColumnDefinition[] an array of columns for this table
     */
    public DefaultExplorerTableModel(AbstractImageList icons, ColumnDefinition[] columns) {
        super(columns);
        this.icons = icons;
    }

    /**
     * Returns the default maximum entries of this model.
     */
    @Override
    protected int getDefaultMaxEntries() {
        // Caps the entries the model holds at 600 unless a subclass overrides it.
        return 600;
    }

    /**
     * Get the default columns needed for building an Explorer Table Model,
     * with sorting allowed.
     * @return an array of ColumnDefinitions used for building an explorer table model.
     * @see     ColumnDefinition
     */
    public static ColumnDefinition[] getDefaultColumns() {
        return getDefaultColumns(true);
    }

    /**
     * Get the default columns needed for building an Explorer Table Model,
     * without a secondary sort.
     * @param allowSorting A boolean indicating if sorting should be allowed.
     * @return an array of ColumnDefinitions used for building an explorer table model.
     * @see     ColumnDefinition
     */
    public static ColumnDefinition[] getDefaultColumns(boolean allowSorting) {
        return getDefaultColumns(allowSorting, false);
    }

    /**
     * Get the default columns needed for building an Explorer Table Model.
     * Column 1 is an icon column with a fixed width of 20 that cannot be moved.
     * Column 2 is a name column with width 100 and minimum width 50 that cannot be moved.
     * Column 3 is a description column with width 250 and minimum width 100 that cannot be moved.
     * 
     * @param allowSorting    A boolean indicating if the name and description
     *                        columns get a sort.
     * @param secondarySortNameByDesc   If true, sorting by name uses the
     *                                  description as a secondary sort.
     * @return an array of ColumnDefinitions used for building an explorer table model.
     * @see     ColumnDefinition
     */
    public static ColumnDefinition[] getDefaultColumns(
            boolean allowSorting, boolean secondarySortNameByDesc) {
        // New sort objects are built on each call, so setting a secondary sort on one column array
        // never affects another.
        GenericSortField sortByName = new GenericSortField(Proxy.SORT_NAME, SortField.SORT_ASCENDING);
        GenericSortField sortByDesc = new GenericSortField(Proxy.SORT_DESCRIPTION, SortField.SORT_ASCENDING);

        // The name sort falls back to description only when asked; the description sort never gets
        // a secondary sort.
        if (secondarySortNameByDesc) {
            sortByName.setSecondarySort(sortByDesc);
        }

        // Column order is icon, name, description; getValueForColumn relies on those positions.
        ColumnDefinition[] local = new ColumnDefinition[3];
        // Equal minimum, maximum and preferred widths keep the icon column at exactly 20 pixels.
        local[0] = new ColumnDefinition("", 20, false, null); // Icon
        local[0].setMaxWidth(20);
        local[0].setMinWidth(20);
        local[0].setMovable(false);
        local[0].setColumnClass(ImageIcon.class);

        local[1] = new ColumnDefinition(rbh.getText("Name"), 100, false, null); // Name
        local[1].setMinWidth(50);
        local[1].setMovable(false);
        // Without sorting, name and description carry no sort field, so clicking their headers
        // does not sort.
        if (allowSorting) {
            local[1].setSort(sortByName);
        }

        local[2] = new ColumnDefinition(rbh.getText("Description"), 250, false, null);
        local[2].setMinWidth(100);
        local[2].setMovable(false);
        if (allowSorting) {
            local[2].setSort(sortByDesc);
        }

        return local;
    }

    /*  *****************         Implementation of Table Model           ******************  */

    @Override
    protected Object getValueForColumn(Object obj, int column) {
        // Every row object must be an ExplorerNode, otherwise the cast throws.
        ExplorerNode exNode = (ExplorerNode) obj;
        String name = exNode.getName();

        switch (column) {
        case 0: ///  Column 0:  Icon Image
            // Without an image list the icon cell stays empty instead of failing.
            if (icons != null) { return icons.getIcon(exNode.getImageIndex()); }
            break;
        case 1: ///  Column 1:  Name Text
            return name;
        case 2: ///  Column 2:  Description Text
            return exNode.getDescription();
        }

        return null;
    }
}
