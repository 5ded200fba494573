/*
 * Lets the wrapped renderer build the cell component, then replaces its background only when the
 * cell is unselected and the background is still the table's own color or HSJTable.darkColor. This
 * keeps any other color the child chose. Odd rows get darkColor and even rows get the table
 * background. For example, row 3 gives 3 % 2 == 1 and is shaded, while row 0 is not.
 */
package com.elratia.common.client.components.table;

import com.elratia.common.client.components.HSJTable;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps another renderer and shades every other unselected row.
 */
public class GreyBarTableCellRenderer
implements TableCellRenderer
{
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GreyBarTableCellRenderer.class);

    /**
     * Never null: the no-argument constructor creates a DefaultTableCellRenderer and the other
     * constructor rejects null.
     */
    private TableCellRenderer childRenderer = null;

    public GreyBarTableCellRenderer()
    {
        childRenderer = new DefaultTableCellRenderer();
    }

    public GreyBarTableCellRenderer(TableCellRenderer child)
    {
        if (child == null)
            throw new NullPointerException(rbh.getText("null_renderer"));
        childRenderer = child;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
    {
        Component comp = childRenderer.getTableCellRendererComponent(table,
                                                                     value,
                                                                     isSelected,
                                                                     hasFocus,
                                                                     row,
                                                                     column);
        // Accepting darkColor here matters because a reused child component can still carry the
        // shade from an earlier odd row. The else branch then puts the plain background back for
        // even rows.
        if (table != null && !isSelected &&
                (comp.getBackground().equals(table.getBackground()) ||
                        comp.getBackground().equals(HSJTable.darkColor)))
        {
            if (row % 2 == 1)
                comp.setBackground(HSJTable.darkColor);
            else
                comp.setBackground(table.getBackground());
        }
        return comp;
    }
}
