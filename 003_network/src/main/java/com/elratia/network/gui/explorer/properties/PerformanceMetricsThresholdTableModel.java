/*
 * A Swing table model that lists performance metric thresholds in five columns: metric, pool or
 * unit, and the attention, warning and informational thresholds. Rows come from a
 * PerformanceMetricsThresholdDataSetProducer attached through setProducer, which must be set
 * before any row method is called. Adding or removing a row goes through that producer, marks the
 * model as changed and refreshes the whole table. The three severity columns pass the whole
 * threshold object to the cell, and a column-specific renderer picks the matching value and
 * enabled state. Rows are sorted ascending by metric at first.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceMetricList;
import com.elratia.network.core.busobj.PerformanceMetricsThreshold;
import com.elratia.network.gui.performancecenter.PerformanceMetricsThresholdDataSetProducer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceMetricsThresholdTableModel extends DataSetTableModel
{
	private static final long serialVersionUID = -4947863482813040001L;

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricsThresholdTableModel.class.getName());
	private static Logger logger = LogManager.getLogger(PerformanceMetricsThresholdTableModel.class);

	/**
	 * The order of these headings fixes the column indexes used by every switch below.
	 */
	private String[] columnHeadings = { rbh.getText("metric"), rbh.getText("pool_or_unit"),rbh.getStdMsg("attention_noun"), rbh.getStdMsg("warning_noun"), rbh.getStdMsg("informational_noun")};

	/**
	 * getMetricSortField and overrideSortFieldForColumn(0) both return this same SortField
	 * instance.
	 */
	private SortField metricSortField = new GenericSortField(PerformanceMetricsThresholdDataSetProducer.SORT_METRIC, SortField.SORT_ASCENDING);
	private PerformanceMetricsThresholdDataSetProducer performanceMetricsThresholdDataSetProducer;
	/**
	 * Set to true by addRow and removeRow and cleared only through setChanged.
	 */
	private boolean changed = false;
	
	public PerformanceMetricsThresholdTableModel()
	{
		// sort initially by metric 
		setSortFields(new SortField [] {metricSortField});
	}

	public SortField getMetricSortField()
	{
		return metricSortField;
	}

	/**
	 * An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	public String getColumnName(int column)
	{
		return columnHeadings[column];
	}

	public int getColumnCount()
	{
		return columnHeadings.length;
	}

	/**
	 * Columns 2 to 4 report Object because their cell value is the whole threshold object, not a
	 * string.
	 */
	public Class getColumnClass(int columnIndex)
	{
		switch (columnIndex)
		{
			case 0:
				return String.class; // Metric
			case 1:
				return String.class; // Disk Pool/Units
			case 2:
            case 3:
            case 4:
            return Object.class;      // Attention/Warning/Informational thresholds
			default:
				return String.class;
		}
	}
	
	public boolean isCellEditable(int row, int col)
	{
		if ( getColumnClass(col) == Float.class ) // no column currently reports Float
			return true;
		return false;
	}
	
	/**
	 * obj must be a PerformanceMetricsThreshold, or the cast throws.
	 */
	protected Object getValueForColumn(Object obj, int col)
	{
		PerformanceMetricsThreshold performanceMetricsThreshold;
		performanceMetricsThreshold = (PerformanceMetricsThreshold) obj;

		switch (col)
		{
			case 0:
				return PerformanceMetricList.getPerformanceMetricText(performanceMetricsThreshold.getMetricsKey());
			case 1:
				String ordinalKey = performanceMetricsThreshold.getOrdinalKey();
				// A null or blank key shows as empty text, and "-1" shows the "any" text. Any
				// other key is parsed as an integer and printed again, so "007" shows as "7",
				// while text that is not a number, including digits with surrounding spaces,
				// throws NumberFormatException.
				if ( ordinalKey == null || ordinalKey.trim().length() == 0) return "";
				if ( "-1".equals(ordinalKey) )
					return PerformanceMetricsThreshold.ORDINAL_KEY_ANY_TEXT;
				else
					return String.valueOf(Integer.valueOf(ordinalKey).intValue());
			// The severity columns return the threshold itself so that their renderers can read
			// both the value and whether it is enabled.
			case 2:
            return performanceMetricsThreshold;
			case 3:
            return performanceMetricsThreshold;
            case 4:
            return performanceMetricsThreshold;
            default:
				return "";
		}
	}

	/**
	 * Preferred widths are 10, 30, 50, 50 and 80. The metric column has a null renderer, and an
	 * unknown index returns null.
	 */
	public ColumnDefinition getColumnDefinition(int column)
	{
		switch (column)
		{
		case 0:
			return new ColumnDefinition(columnHeadings[column], 10, false, null);
		case 1:
			return new ColumnDefinition(columnHeadings[column], 30, false, new PerformanceMetricsThresholdDiskPoolRenderer());
		case 2:
         return new ColumnDefinition(columnHeadings[column], 50, false, new PerformanceMetricsThresholdAttentionRenderer());
      case 3:
         return new ColumnDefinition(columnHeadings[column], 50, false, new PerformanceMetricsThresholdWarningRenderer());
      case 4:
         return new ColumnDefinition(columnHeadings[column], 80, false, new PerformanceMetricsThresholdInformationalRenderer());
      default:
			return null;
		}
	}

	public void setProducer(PerformanceMetricsThresholdDataSetProducer performanceMetricsThresholdDataSetProducer)
	{
		this.performanceMetricsThresholdDataSetProducer = performanceMetricsThresholdDataSetProducer;
	}

	/**
	 * Delegates to the producer, so it throws NullPointerException if setProducer has not been
	 * called.
	 */
	public PerformanceMetricsThreshold getPerformanceMetricsThreshold(int i)
	{
		return performanceMetricsThresholdDataSetProducer.getPerformanceMetricsThreshold(i);
	}

	public PerformanceMetricsThreshold[] getPerformanceMetricsThresholdList()
	{
		return performanceMetricsThresholdDataSetProducer.getPerformanceMetricsThresholdList();
	}

	public void removeRow(PerformanceMetricsThreshold performanceMetricsThreshold)
	{
		performanceMetricsThresholdDataSetProducer.remove(performanceMetricsThreshold);
		changed = true;
		fireTableDataChanged();
	}

	/**
	 * If the producer throws ExistsAlreadyException, it propagates before changed is set, so a
	 * failed add leaves the flag and the table untouched.
	 */
	public void addRow(PerformanceMetricsThreshold performanceMetricsThreshold) throws ExistsAlreadyException
	{
		performanceMetricsThresholdDataSetProducer.add(performanceMetricsThreshold);
		changed = true;
		fireTableDataChanged();
	}

	/**
	 * The element that is the very same object is skipped, so this returns true only when another
	 * element is equal to it; an entry already in the list is not counted as its own duplicate.
	 */
	public boolean hasRow(PerformanceMetricsThreshold performanceMetricsThreshold)
	{
		PerformanceMetricsThreshold[] performanceMetricsThresholdList = performanceMetricsThresholdDataSetProducer.getPerformanceMetricsThresholdList();
		for (int i = 0; i < performanceMetricsThresholdList.length; i++)
		{
			if (performanceMetricsThresholdList[i] == performanceMetricsThreshold)
				continue;
			if (performanceMetricsThresholdList[i].equals(performanceMetricsThreshold))
				return true;
		}
		return false;
	}
	
	public boolean isChanged()
	{
		return changed;
	}
	
	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	/**
	 * Only the metric column supplies its own sort field; other columns return null.
	 */
	protected SortField overrideSortFieldForColumn(int col)
	{
		switch (col)
		{
			case 0:
				return metricSortField;
			default:
				return null;
		}
	}

	/**
	 * Centers the pool or unit text; the value must be a String, or the cast throws.
	 */
	private class PerformanceMetricsThresholdDiskPoolRenderer extends DefaultTableCellRenderer
	{
			private static final long serialVersionUID = -8768455493490368768L;

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				String valueString = (String) value;
				try
				{
					Float.parseFloat(valueString);
					label.setText(valueString);
				}
				catch (NumberFormatException nfe)
				{
					label.setText(valueString);
				}
				return label;
			}
	}

	/**
	 * Shows the attention threshold text and greys the label out when attention is not enabled for
	 * that row.
	 */
	private class PerformanceMetricsThresholdAttentionRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = -8768464493490368768L;

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			
         JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setHorizontalAlignment(SwingConstants.CENTER);
         PerformanceMetricsThreshold performanceMetricsThreshold = (PerformanceMetricsThreshold) value;
         
         label.setEnabled(performanceMetricsThreshold.getAttentionEnabled());
         label.setText(performanceMetricsThreshold.getAttentionValueString());
			
         return label;
		}
	}

   /**
    * Same as the attention renderer, but it reads the warning value and warning enabled flag.
    */
   private class PerformanceMetricsThresholdWarningRenderer extends DefaultTableCellRenderer
   {
      private static final long serialVersionUID = -8768464493490368888L;

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
         
         JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         label.setHorizontalAlignment(SwingConstants.CENTER);
         PerformanceMetricsThreshold performanceMetricsThreshold = (PerformanceMetricsThreshold) value;
         
         label.setEnabled(performanceMetricsThreshold.getWarningEnabled());
         label.setText(performanceMetricsThreshold.getWarningValueString());
         
         return label;
      }
   }

   /**
    * Same pattern for the informational value and informational enabled flag.
    */
   private class PerformanceMetricsThresholdInformationalRenderer extends DefaultTableCellRenderer
   {
      private static final long serialVersionUID = -8768464667490368768L;

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
         
         JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
         label.setHorizontalAlignment(SwingConstants.CENTER);
         PerformanceMetricsThreshold performanceMetricsThreshold = (PerformanceMetricsThreshold) value;
         
         label.setEnabled(performanceMetricsThreshold.getInformationalEnabled());
         label.setText(performanceMetricsThreshold.getInformationalValueString());
         
         return label;
      }
   }


}
