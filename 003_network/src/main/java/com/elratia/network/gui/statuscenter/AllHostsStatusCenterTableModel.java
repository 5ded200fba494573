/*
 * Maps each Status row to eight display columns of the all-hosts status table and picks the sort
 * field for a clicked column. getValueForColumn returns an icon, a coloured label or plain values.
 * It falls back to host records for node and host names and greys the severity icon when the
 * selected tab reports the current row as dirty.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.busobj.Status;

import java.awt.Color;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class AllHostsStatusCenterTableModel extends StatusCenterTableModel {

    public AllHostsStatusCenterTableModel(NETStatusCenter statusCenter) {
        super(statusCenter);
    }
    
    public Object getValueForColumn(Object row, int col) {
        HostRecord thisHost = null;
        Object retval = "";
        boolean dirtyRow = false;

        // The dirty check is keyed by guessCurrentRow(), not by the row object passed in, and it
        // runs even when row is null.
        if (getParentStatusCenter().selectedTab.isDirtyRow(guessCurrentRow())) {
            dirtyRow = true;
        }

        // A null row yields an empty string for every column.
        if (row != null) {
            Status status = (Status)row;

            switch (col) {
                case 0:
                    
                    ImageIcon ii = (ImageIcon)NETStatusCenter.severityImageHT.get(status.getSeverity());
                    
                    if(dirtyRow) {
                        // Dirty rows get a greyed copy of the severity icon; the shared icon in
                        // severityImageHT is left unchanged.
                        ii = new ImageIcon(GrayFilter.createDisabledImage(ii.getImage()));
                    }
                    
                    retval = ii;
                    break;
                    
                case 1:
                    
                    JLabel lbl = new JLabel(status.getText());
                    Color clr = getColorToUse(status.getSeverity());
                    lbl.setForeground(clr);
                    retval = lbl;
                    break;
                    
                case 2:
                    
                    // Falls back first to the host record's node system for the status's node
                    // system IID, then to UNKNOWN_MSG. For example, a status with no node name
                    // whose host record is not found shows UNKNOWN_MSG.
                    retval = status.getNodeName();

                    if (retval == null) {
                        thisHost = getHostRecord(status);
                        if (thisHost != null) {
                            retval = thisHost.getNodeSystem(status.getNodeSystemIID());
                        }
                    }

                    if (retval == null) {
                        retval = UNKNOWN_MSG;
                    }

                    break;
                    
                case 3:
                    retval = status.getDisplayableStatus();
                    break;
                    
                case 4:
                    retval = status.getHostDateTime();                      
                    break;
                    
                case 5:                                        
                    retval = status.getAssignedTo();
                    break;
                    
                case 6: 
                    retval = status.getProductName();
                    break;
                    
                case 7:
                    // Shows the name of the host record matching the status, or UNKNOWN_MSG when
                    // no record matches.
                    thisHost = getHostRecord(status);

                    if (thisHost != null) {
                        retval = thisHost.getName();

                    } else {
                        retval = UNKNOWN_MSG;
                    }
                    
                default:
                    break;
            }
        }

        return retval;
    }
    
    /**
     * Columns 3 and 7, and any column outside 0 to 6, return null. Column 2 looks up sort id
     * 10101.
     */
    public SortField overrideSortFieldForColumn(int column) {
       switch (column) {
           case 0:
               return findSortField(Status.SORT_SEVERITY);
               
           case 1:
               return findSortField(Status.SORT_TEXT);
               
           case 2:
               return findSortField(10101);
               
           case 4:
               return findSortField(Status.SORT_HOST_DATE_TIME);
               
           case 5:
               return findSortField(Status.SORT_ASSIGNED_TO);
               
           case 6:
               return findSortField(Status.SORT_PRODUCT_NAME);
       }
       
       return null;
    }      
}
