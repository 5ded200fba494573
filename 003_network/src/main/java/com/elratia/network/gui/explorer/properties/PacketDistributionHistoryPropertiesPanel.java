/*
 * Shows one packet distribution in a Swing panel: its summary fields as label pairs above a
 * read-only table of its history entries. The constructor stores the identifier and builds the
 * layout. Later calls to setObject fill the value labels from the given PacketDistribution. They
 * also load its history records through a data manager that NetworkMRHelper looks up with that
 * identifier, and pass the records to the inner table model. Passing null clears every value label
 * and empties the table. The table is built over the model while the fields are set up, so its
 * three columns already exist when the layout code sets their widths.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.common.core.network.PacketDistributionHistory;
import com.elratia.common.core.network.PacketDistributionHistoryDM;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.dm.NetworkMRHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketDistributionHistoryPropertiesPanel extends JPanel
{
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketDistributionHistoryPropertiesPanel.class.getName());
   private static Logger logger = LogManager.getLogger(PacketDistributionHistoryPropertiesPanel.class);

   /**
    * Kept only so setObject can look up the history data manager for each distribution it
    * displays.
    */
   private BasicIdentifier identifier;

   private JLabel statusLabel = new JLabel();
   private JLabel installDateLabel = new JLabel();
   private JLabel toSystemLabel = new JLabel();
   private JLabel productLabel = new JLabel();
   private JLabel packetLabel = new JLabel();
   private JLabel fillerLabel = new JLabel();
   private JScrollPane histScroller = new JScrollPane();
   /**
    * The model must be created before the table on the next line, because the table is constructed
    * over it and takes its column count (3) from it.
    */
   private PacketDistributionHistoryPropertiesTableModel histTableModel = new PacketDistributionHistoryPropertiesTableModel();
   private JTable histTable = new HSJTable(histTableModel);

   private DataLabel packetDataLabel = new DataLabel();
   private DataLabel packetDescDataLabel = new DataLabel();
   private DataLabel productDataLabel = new DataLabel();
   private DataLabel toSystemDataLabel = new DataLabel();
   private DataLabel installDateDataLabel = new DataLabel();
   private DataLabel statusDataLabel = new DataLabel();
   private LocalizedRenderer lr = new LocalizedRenderer();

   
   
   /**
    * Layout failures are logged at debug level and swallowed, so the panel may come back partly
    * built rather than throwing.
    */
   public PacketDistributionHistoryPropertiesPanel(BasicIdentifier identifier)
   {
      super();
      
      this.identifier = identifier;
      
      try
      {
         jbInit();
      }
      catch (Exception e)
      {
         logger.debug("Error creating dialog.", e);
      }
   }

   /**
    * Grid rows 0 to 2 hold label/value pairs across four columns, row 4 holds a width filler, and
    * row 5 holds the history table spanning all four columns.
    */
   private void jbInit() throws Exception
   {
      setLayout(new GridBagLayout());
      setMinimumSize(new Dimension(300, 165));
      setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, SystemColor.windowBorder, new Color(103, 101, 98), new Color(148, 145, 140)));
      // Indexes 0, 1 and 2 are the model's date/time, user and details columns, so they match the
      // order of its headings.
      histTable.getColumnModel().getColumn(0).setPreferredWidth(140);
      histTable.getColumnModel().getColumn(1).setPreferredWidth(100);
      histTable.getColumnModel().getColumn(2).setPreferredWidth(200);
      // Only the details column grows or shrinks when the viewport width changes, so the date and
      // user widths set above stay fixed.
      histTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

      statusLabel.setText(rbh.getStdMsg("status") + ":");
      installDateLabel.setText(rbh.getText("install_date_time") + ":");
      toSystemLabel.setText(rbh.getText("to_system") + ":");
      productLabel.setText(rbh.getStdMsg("product") + ":");
      packetLabel.setText(rbh.getStdMsg("packet_noun") + ":");

      add(packetLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      add(packetDataLabel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      // Row 0 has no second label/value pair, so the description value spans both columns 2 and 3.
      add(packetDescDataLabel, new GridBagConstraints(2, 0, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      add(productLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      add(productDataLabel, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      add(installDateLabel, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      add(installDateDataLabel, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      add(toSystemLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      add(toSystemDataLabel, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      add(statusLabel, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
      add(statusDataLabel, new GridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

      // A label with width 200 and zero height holds grid column 1 at least 200 pixels wide
      // without adding content height. Only its 6-pixel insets add vertical space.
      Dimension prefSize = fillerLabel.getPreferredSize();
      prefSize.width = 200;
      prefSize.height = 0;
      fillerLabel.setPreferredSize(prefSize);
      fillerLabel.setMinimumSize(prefSize);

      add(fillerLabel, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

      // Adding the table to the scroll pane's viewport lets its header show and its rows scroll.
      histScroller.getViewport().add(histTable, null);
      // This is the only component with non-zero weights (1, 1) and BOTH fill, so it takes all
      // extra space when the panel is resized.
      add(histScroller, new GridBagConstraints(0, 5, 4, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
   }
   
   /**
    * Only the history lookup is guarded here. If it fails, pdhList stays null, the table shows no
    * rows, and the summary labels are still filled. Exceptions raised outside that try block reach
    * the caller.
    */
   public void setObject(PacketDistribution pd) throws ResourceUnavailableException, DataException
   {
      PacketDistributionHistory[] pdhList = null;
      
      if (pd != null)
      {
         PacketDistributionHistoryDM phdm = NetworkMRHelper.getPacketDistributionHistoryDM(identifier);
         ObjectID pdOid = pd.getObjectID();
         
         try
         {
            pdhList = phdm.getListByPacketDistribution(pdOid);
         }
         catch (Exception ex)
         {
            logger.debug("Error loading Packet Distribution History", ex);
         }
         
         histTableModel.setData(pdhList);
         
         packetDataLabel.setText(pd.getPacketName());
         packetDescDataLabel.setText(pd.getPacketDescription());
         productDataLabel.setText(pd.getProductName());
         toSystemDataLabel.setText(pd.getDestinationName());
         // The install date goes through the LocalizedRenderer's formatting, while history dates
         // in the table use DateTranslator.
         installDateDataLabel.setText(lr.doFormat(pd.getInstallDateTime()));
         statusDataLabel.setText(pd.getStatusString());
      }
      else
      {
         // pdhList is still null on this branch, so this call empties the table.
         histTableModel.setData(pdhList);
         
         packetDataLabel.setText("");
         packetDescDataLabel.setText("");
         productDataLabel.setText("");
         toSystemDataLabel.setText("");
         installDateDataLabel.setText("");
         statusDataLabel.setText("");
      }
   }

   /**
    * Read-only view of a PacketDistributionHistory array. A null array gives zero rows, and every
    * cell is read straight from the array element at that row.
    */
   public class PacketDistributionHistoryPropertiesTableModel extends AbstractTableModel
   {
      /**
       * The order of these headings must match the column branches in getValueAt: 0 is the
       * occurrence date/time, 1 the user, 2 the description.
       */
      private String[] columnHeadings = { rbh.getStdMsg("host_date_time"), rbh.getStdMsg("user_noun"), rbh.getText("distribution_details") };
      private PacketDistributionHistory[] pdh;

      public PacketDistributionHistoryPropertiesTableModel()
      {
         // Do nothing.
      }

      public Object getValueAt(int row, int col)
      {
         // Guards against a call made before any data is set or after null was passed. Rows are
         // otherwise indexed directly, so callers must stay below getRowCount.
         if (pdh == null)
            return null;

         if (col == 0)
         {
            return DateTranslator.formatDateTime(pdh[row].getOccurrenceDateTime());
         }
         else if (col == 1)
         {
            return pdh[row].getOccurrenceUser();
         }
         else if (col == 2)
         {
            return pdh[row].getOccurrenceDescription();
         }

         // Reached only for a column index other than 0, 1 or 2.
         return null;
      }

      public String getColumnName(int column)
      {
         return columnHeadings[column];
      }

      public int getRowCount()
      {
         if (pdh == null)
            return 0;

         return pdh.length;
      }

      public int getColumnCount()
      {
         // Fixed at 3, which must stay equal to the length of columnHeadings and to the number of
         // branches in getValueAt.
         return 3;
      }

      /**
       * All columns are reported as String whatever the index, because the switch has only a
       * default case.
       */
      public Class getColumnClass(int columnIndex)
      {
         switch (columnIndex)
         {
            default:
            {
               return String.class;
            }
         }
      }

      public boolean isCellEditable(int row, int col)
      {
         return false;
      }

      /**
       * Stores the caller's array reference as given, and null is accepted. fireTableDataChanged
       * makes the table query the row count and every cell again.
       */
      public void setData(PacketDistributionHistory[] pdh)
      {
         this.pdh = pdh;
         fireTableDataChanged();
      }

      public PacketDistributionHistory[] getData()
      {
         return pdh;
      }

      /**
       * Has no null or bounds check, so row must be a valid index into data that has already been
       * set.
       */
      public PacketDistributionHistory getPacketDistributionHistory(int row)
      {
         return pdh[row];
      }
   }
}
