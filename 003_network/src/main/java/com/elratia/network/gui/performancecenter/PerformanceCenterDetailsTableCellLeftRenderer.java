/*
 * Table cell renderer that left-aligns text. For PerformanceMetrics values it shows their
 * displayable data plus an icon chosen by status severity; Integer values are shown as their
 * number, and any other value is cast to String.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.images.HSImages;
import com.elratia.network.core.busobj.PerformanceMetrics;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PerformanceCenterDetailsTableCellLeftRenderer extends DefaultTableCellRenderer
{

    public PerformanceCenterDetailsTableCellLeftRenderer(){
        super();
    }

    public Component getTableCellRendererComponent(JTable table ,Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        JLabel l = (JLabel)super.getTableCellRendererComponent(table, value, isSelected,  hasFocus, row, column);

        l.setHorizontalAlignment(SwingConstants.LEFT);
        // The label is reused for every cell, so the icon is cleared first to keep one cell's icon
        // from showing in the next.
        l.setIcon(null);
        
        if(value instanceof PerformanceMetrics){
            PerformanceMetrics performanceMetrics = (PerformanceMetrics)value;
            // Data that is neither a String nor a Float keeps the text the superclass set from the
            // value itself.
            Object displayableData =  performanceMetrics.getDisplayableData();
            if(displayableData instanceof String)
            {
                l.setText((String) displayableData);
            }
            else if(displayableData instanceof Float)
            {
                l.setText(String.valueOf(displayableData));
            }

            // Severities 10, 20 and 30 pick the attention, warning and information icons; any
            // other value shows no icon.
            if (performanceMetrics.getStatusSeverity().equals("10")) 
            {
                l.setIcon(HSImages.getImage("com/elratia/network/gui/images/attention.png"));
            } 
            else if (performanceMetrics.getStatusSeverity().equals("20")) 
            {
                l.setIcon(HSImages.getImage("com/elratia/network/gui/images/warning-1.png"));
            } 
            else if (performanceMetrics.getStatusSeverity().equals("30")) 
            {
                l.setIcon(HSImages.getImage("com/elratia/network/gui/images/information-2.png"));
            } 
            else
            {
                l.setIcon(null);
            }
        } else if(value instanceof Integer){
            l.setText(((Integer) value).toString());
        } else {
            l.setText((String) value);
        }

        return l; 
    }

}
