/*
 * Backs a Swing table of host visibility rows, each a HostVisibilityStatus fetched from the
 * HostVisibilityStatusDataSetProducer. Row lookups, additions and removals all go to the producer,
 * so setProducer must be called before any of them. The model maps each row to five columns (a
 * connection icon, address, port, status and include-nodes flag) and registers address and status
 * sort fields that the producer's comparator recognises. A changed flag records local additions
 * and removals until a caller resets it through setChanged.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.images.NETImages;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostVisibilityTableModel extends DataSetTableModel {
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostVisibilityDialog.class.getName());
    private static Logger logger = LogManager.getLogger(HostVisibilityTableModel.class);

    /**
     * The blank first heading sits over the icon column, and this array's length fixes the column
     * count.
     */
    private String[] columnHeadings = {" ", rbh.getStdMsg("address_noun"), rbh.getStdMsg("port_noun"), rbh.getStdMsg("status"),
            rbh.getStdMsg("include_nodes")};

    /**
     * Both sort fields start ascending; their field codes are the producer's SORT_ADDRESS and
     * SORT_STATUS, which its comparator tests to choose the compared string.
     */
    private SortField addressSortField = new GenericSortField(HostVisibilityStatusDataSetProducer.SORT_ADDRESS, SortField.SORT_ASCENDING);
    private SortField statusSortField = new GenericSortField(HostVisibilityStatusDataSetProducer.SORT_STATUS, SortField.SORT_ASCENDING);
    
    private HostVisibilityStatusDataSetProducer producer;
    
    // True if rows have been added or removed
    private boolean changed = false;

    public HostVisibilityTableModel() {
    	// Set the sort fields for this table model
    	setSortFields(new SortField[] {addressSortField, statusSortField});
    }

    public SortField getAddressSortField() {
    	return addressSortField;
    }
    
    public SortField getStatusSortField() {
    	return statusSortField;
    }
    
    public String getColumnName(int column) {
        return columnHeadings[column];
    }

    public int getColumnCount() {
        return columnHeadings.length;
    }

    /**
     * Declaring ImageIcon for column 0 lets JTable's default renderer draw the icon instead of
     * text.
     */
    public Class getColumnClass(int columnIndex) {
        if (columnIndex == 0)
            return ImageIcon.class;
        return String.class;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    protected Object getValueForColumn(Object obj, int col) {
        HostVisibilityStatus hostVisibilityStatus = (HostVisibilityStatus)obj;

        switch (col) {
	        // Status is compared ignoring case, so a connected host gets the host icon and every
	        // other status gets the not-connected icon.
	        case 0:
	        	if (hostVisibilityStatus.getStatus().equalsIgnoreCase(HostVisibilityStatus.STATUS_CONNECTED))
	        		return NETImages.getImage("com/elratia/network/gui/images/host.png");
	        	else
	        		return NETImages.getImage("com/elratia/network/gui/images/host-not-connected-16.png");
	        case 1:
	            return hostVisibilityStatus.getHostVisibility().getHostAddress();
	        case 2:
	            // The numeric port is turned into a string to match the String class declared for
	            // this column.
	            return String.valueOf(hostVisibilityStatus.getHostVisibility().getHostPort());
	        case 3:
	            return hostVisibilityStatus.getStatus();
	        case 4:
	        	return Convert.booleanToYesNo(hostVisibilityStatus.getHostVisibility().getIncludeNodes());
	        default:
	            return "";
        }
    }

    /**
     * Only the address and status columns map to sort fields; null for the icon, port and
     * include-nodes columns.
     */
    protected SortField overrideSortFieldForColumn(int col) {
        switch (col) {
            case 1:
                return addressSortField;
            case 3:
            	return statusSortField;
            default:
                return null;
        }
    }

	/**
	 * Widths for columns 0 to 4 are 30, 243, 75, 115 and 105; any other index returns null.
	 */
	public ColumnDefinition getColumnDefinition(int column) {
        switch (column) {
            case 0:
                return new ColumnDefinition(columnHeadings[column], 30, true, null);
            case 1:
            	return new ColumnDefinition(columnHeadings[column], 243, true, null);            
            case 2:
            	return new ColumnDefinition(columnHeadings[column], 75, true, null);            
            case 3:
            	return new ColumnDefinition(columnHeadings[column], 115, true, null);            
            case 4:
            	return new ColumnDefinition(columnHeadings[column], 105, true, null);            
            default:
                return null;
        }
    }

	public void setProducer(HostVisibilityStatusDataSetProducer producer)
    {
    	this.producer = producer;
    }
	
	/**
	 * The index is passed straight to the producer's internal list, in insertion order, not the
	 * sorted order of a data set.
	 */
	public HostVisibilityStatus getHostVisibilityStatus(int i) {
		return producer.getHostVisbilityStatus(i);
	}
	
	public HostVisibilityStatus[] getHostVisibilityStatusList() {
		return producer.getHostVisbilityStatusList();
	}

    /**
     * The flag is set even when the object was not in the producer's list.
     */
    public void removeRow(HostVisibilityStatus hostVisibilityStatus) {
    	producer.remove(hostVisibilityStatus);

    	// Track that local changes have been made to this dataset
        changed = true;
    	fireTableDataChanged();
    }

	/**
	 * A duplicate host object, or a known address already held by another row (compared ignoring
	 * case), makes the producer throw before the flag is set or listeners are told.
	 */
	public void addRow(HostVisibilityStatus hostVisibilityStatus) throws ExistsAlreadyException {
    	producer.add(hostVisibilityStatus);

    	// Track that local changes have been made to this dataset
        changed = true;
    	fireTableDataChanged();
    }

    /**
     * @return  true if this object's dataset has been modified (row added or removed).
     */
    public boolean isChanged() {
        return changed;
    }

    /**
     * @param  changed true if this object's dataset has been modified (row added or removed).
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }    
}
