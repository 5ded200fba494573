/*
 * Renders performance table cells right-aligned. It takes the text from the cell value, and for
 * PerformanceMetrics values it also picks a status icon from the metric's severity code. The base
 * renderer first styles the label for selection and focus and sets default text; each branch then
 * overrides the text and icon.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.busobj.FormattedNumber;
import com.elratia.network.core.busobj.PerformanceMetrics;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PerformanceCenterDetailsTableCellRightRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		// DefaultTableCellRenderer returns itself as the label, so one label is reused for every
		// cell. That is why each branch below sets or clears the icon; otherwise an icon from an
		// earlier cell would remain.
		JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		label.setHorizontalAlignment(SwingConstants.RIGHT);

		if (value instanceof PerformanceMetrics)
		{
			PerformanceMetrics performanceMetrics = (PerformanceMetrics) value;
			Object displayableData = performanceMetrics.getDisplayableData();

			// If the displayable data is none of these three types, the text stays as the base
			// renderer set it from the PerformanceMetrics value.
			if (displayableData instanceof String)
			{
				// Not a number
				label.setText((String) displayableData);
			}
			else if (displayableData instanceof Float)
			{
				label.setText(String.valueOf(displayableData));
			}
			else if (displayableData instanceof FormattedNumber)
			{
				label.setText(displayableData.toString());
			}
			if (performanceMetrics.getStatusSeverity().equals("10"))
			{
				// Critical
				label.setIcon(HSImages.getImage("com/elratia/network/gui/images/attention.png"));
			}
			else if (performanceMetrics.getStatusSeverity().equals("20"))
			{
				// Warning
				label.setIcon(HSImages.getImage("com/elratia/network/gui/images/warning-1.png"));
			}
			else if (performanceMetrics.getStatusSeverity().equals("30"))
			{
				// Informational
				label.setIcon(HSImages.getImage("com/elratia/network/gui/images/information-2.png"));
			}
			else
			{
				// Any other severity shows no icon
				label.setIcon(null);
			}
		}
		else if (value instanceof Integer)
		{
			label.setText(((Integer)value).toString());
			label.setIcon(null);
		}
		else if (value instanceof FormattedNumber) 
		{
			label.setText(value.toString());
			label.setIcon(null);
		}
		else
		{
			label.setText(((String)value));
			label.setIcon(null);
		}

		return label;

	}
}
