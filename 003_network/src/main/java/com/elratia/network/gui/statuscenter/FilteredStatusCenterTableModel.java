/*
 * Table model for the filtered status tab. It maps each Status row to seven columns: severity
 * icon, severity-coloured text, node name, displayable status, host date-time, assignee and
 * product name. It also maps each column to the server sort field the table uses when that column
 * is clicked.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.busobj.Status;

import java.awt.Color;

import javax.swing.JLabel;

public class FilteredStatusCenterTableModel extends StatusCenterTableModel {
    public FilteredStatusCenterTableModel(NETStatusCenter statusCenter) {
        super(statusCenter);
    }

    /**
     * Returns an empty string for a null row or for a column outside 0–6. For the node name it
     * falls back to the host record's entry for the status's node system IID, and then to
     * UNKNOWN_MSG.
     */
    public Object getValueForColumn(Object row, int col) {
          HostRecord thisHost = null;
          Object retval = "";

          if (row != null) {
             Status status = (Status)row;
             switch (col) {
                  case 0 :
                      retval = NETStatusCenter.severityImageHT.get(status.getSeverity());
                      break;

                  case 1 :
                      // A new JLabel is built on every call so the text carries its severity
                      // colour to the renderer.
                      JLabel lbl = new JLabel(status.getText());
                      Color clr = getColorToUse( status.getSeverity() );
                      lbl.setForeground( clr );
                      retval = lbl;
                      break;

                  case 2 :
                      retval = status.getNodeName();
                      if (retval == null) {
                          thisHost = getHostRecord(status);
                          if (thisHost != null)
                              retval = thisHost.getNodeSystem(status.getNodeSystemIID());
                      }
                      if (retval == null)
                          retval = UNKNOWN_MSG;
                      break;

                  case 3 :
                      retval = status.getDisplayableStatus();
                      break;

                  case 4 :
                      retval = status.getHostDateTime();
                      break;

                  case 5 :
                      retval = status.getAssignedTo();
                      break;

                  case 6 :
                      retval = status.getProductName();
                      break;
             }
          }

          return retval;
    }
    
    /**
     * Returns null for a column with no sort field, such as the displayable status column, or when
     * findSortField finds no match. Column 2 is looked up by a numeric id rather than a Status
     * constant.
     */
    public SortField overrideSortFieldForColumn(int column) {
        SortField sf = null;
        switch(column) {
        
            case 0:
                sf = this.findSortField(Status.SORT_SEVERITY);
                break;
                
            case 1:
                sf = this.findSortField(Status.SORT_TEXT);
                break;
                
            case 2:
            	sf = findSortField(10101);        // node name
                break;
                
            case 3:
                sf = null;
                break;
                
            case 4:
                sf = this.findSortField(Status.SORT_HOST_DATE_TIME);
                break;
                
            case 5:
                sf = this.findSortField(Status.SORT_ASSIGNED_TO);
                break;
                
             case 6:
                sf = this.findSortField(Status.SORT_PRODUCT_NAME);
                break;
                
        }
        
        return sf;
    }
}
