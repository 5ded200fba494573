/*
 * Backs a two-column table of packet elements, showing each element's type and description.
 * setData swaps in a new array and refreshes the table, and a null array gives zero rows. Cells
 * are read from, and setValueAt writes to, the element objects themselves.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.core.network.PacketElement;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketElementsTableModel extends AbstractTableModel 
{    
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketPropertiesPanel.class.getName());
    private static Logger logger = LogManager.getLogger(PacketElementsTableModel.class);

    /**
     * The number of headings drives getColumnCount, and their order must match the column branches
     * in getValueAt and setValueAt.
     */
    private String[] columnHeadings = {rbh.getStdMsg("type_noun"), rbh.getStdMsg("description")};
    private PacketElement[] packetElements;
    
    public PacketElementsTableModel()
    {
        // Do nothing.
    }

    public Object getValueAt(int row, int col)
    {
        if (packetElements == null) 
        {
            return null;
        }
        
        if (col == 0) 
        {
            return packetElements[row].getElementType();
        } 
        else if (col == 1) 
        {
            return packetElements[row].getDescription();
        }
        
        return null;
    }
    
    /**
     * Writes straight into the element at that row, which is the caller's object since setData
     * keeps the array as given. The value is cast to String, and the array must be non-null.
     */
    public void setValueAt(Object value, int row, int col) 
    {
        if (col == 0) 
        {
            packetElements[row].setElementType((String) value);
        }
        else if (col == 1) 
        {
            packetElements[row].setDescription((String) value);
        }

        // Notifies listeners for the cell whatever the column index, including one that matched
        // neither branch.
        fireTableCellUpdated(row, col);
    }

    public String getColumnName(int column)
    {
        return columnHeadings[column];
    }

    public int getRowCount()
    {
        if (packetElements == null) 
        {
            return 0;
        }
        
        return packetElements.length;
    }

    public int getColumnCount()
    {
        return columnHeadings.length;
    }

    public Class getColumnClass(int columnIndex)
    {
        switch ( columnIndex ) 
        {
            default: 
            {
                return String.class;
            }
        }
    }

    /**
     * Every cell reports non-editable, so the table never starts an editor and setValueAt runs
     * only when called directly.
     */
    public boolean isCellEditable(int row, int col)
    {
        return false;
    }
    
    /**
     * Keeps the caller's array reference, and null is accepted. fireTableDataChanged makes the
     * table reread the row count and every cell.
     */
    public void setData(PacketElement[] packetElements) 
    {
        this.packetElements = packetElements;
        
        fireTableDataChanged();
    }
    
    public PacketElement[] getData() 
    {
        return packetElements;
    }
}
