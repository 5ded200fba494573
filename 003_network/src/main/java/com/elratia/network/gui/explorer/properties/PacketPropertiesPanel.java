/*
 * A Swing properties panel that shows one packet's header fields and a table of its elements.
 * setObject fills the name, description, creator and date labels, then calls getPacketElementData.
 * That method sorts the elements by type and description and caches each element's Properties and
 * its type/description in arrays indexed like the sorted array handed to the table model.
 * loadOptions fills the product and install-status labels through separate lookups. A double-click
 * or the popup Properties action reads those arrays at the selected row to open a detail dialog,
 * so the arrays and the table rows must stay in the same order.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.PropertiesPanel;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.network.PacketElement;
import com.elratia.common.core.network.PacketElementDM;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.PacketElementAM;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketPropertiesPanel extends PropertiesPanel {
  private static ResourceBundleHandler rbh =
      ResourceBundleHandler.getHandler(PacketPropertiesPanel.class.getName());
  private static Logger logger = LogManager.getLogger(PacketPropertiesPanel.class);
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JPanel properties = new JPanel();
  private JLabel nameLabel = new JLabel();
  private JLabel descriptionLabel = new JLabel();
  private JLabel productLabel = new JLabel();
  private JLabel createdByLabel = new JLabel();
  private JLabel createDateLabel = new JLabel();
  private JLabel installDateLabel = new JLabel();
  private JLabel installStatusLabel = new JLabel();
  private JLabel nameData = new DataLabel();
  private JLabel descriptionData = new DataLabel();
  private JLabel productData = new DataLabel();
  private JLabel createdByData = new DataLabel();
  private JLabel createDateData = new DataLabel();
  private JLabel installDateData = new DataLabel();
  private JLabel installStatusData = new DataLabel();
  private GridBagLayout gridBagLayout3 = new GridBagLayout();
  private JPanel packetDataPanel = new JPanel();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private JScrollPane packetDataScrollPane = new JScrollPane();
  private PacketElementsTableModel packetElementsTableModel = new PacketElementsTableModel();
  private HSJTable packetDataTable = new HSJTable(packetElementsTableModel);
  private JPopupMenu popupMenu = new JPopupMenu();
  /**
   * Starts enabled after jbInit, but getPacketElementData disables it and re-enables it only when
   * at least one element has non-null properties.
   */
  private Action propertiesAction;
  private Properties props;
  /**
   * Parallel arrays filled in the sorted element order; index i describes table row i. They stay
   * null until a packet with elements is loaded, and they keep old contents when a later load
   * finds no elements.
   */
  private Properties[] packetProperties = null;
  private String[][] packetTypeDesc = null;
  private Border border1;
  private TitledBorder titledBorder1;
  private int oID;

  private Packet packet;

  /**
   * jbInit failures are only logged at debug level, so a partly built panel can still be shown.
   */
  public PacketPropertiesPanel(BasicIdentifier key) {
    super(key);

    try {
      jbInit();
    } catch (Exception e) {
      logger.debug("Error creating dialog.", e);
    }
  }

  private void jbInit() {

    // Popup action: it opens the detail dialog only when the selected row has cached properties,
    // otherwise it shows a "not found" message.
    propertiesAction =
        new AbstractAction(
            rbh.getStdMsg("properties_noun"),
            ImageHandling.getIconFromClasspath(
                "com/elratia/common/client/images/properties_16.png")) {
          public void actionPerformed(ActionEvent e) {
            if (packetProperties[packetDataTable.getSelectedRow()] != null) displayPacketData();
            else
              JOptionPane.showMessageDialog(
                  null,
                  rbh.getText("properties_not_found"),
                  rbh.getText("title"),
                  JOptionPane.INFORMATION_MESSAGE);
          }
        };
    // The mnemonic comes from a localized character, so it changes with the resource bundle.
    propertiesAction.putValue(
        Action.MNEMONIC_KEY, new Integer(rbh.getStdChar("property_verb_mnemonic")));
    popupMenu.add(propertiesAction);
    // saveObject does nothing and the cancel button reads "close", so only that one button is
    // offered.
    this.setOKButtonHidden(true);
    border1 = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
    titledBorder1 = new TitledBorder(border1, rbh.getText("packet_data"));
    this.setLayout(gridBagLayout1);
    this.setPreferredSize(new Dimension(700, 400));
    properties.setLayout(gridBagLayout3);
    properties.setOpaque(true);

    nameLabel.setText(rbh.getStdMsg("name_noun") + ":");
    descriptionLabel.setText(rbh.getStdMsg("description") + ":");
    productLabel.setText(rbh.getStdMsg("product") + ":");
    createdByLabel.setText(rbh.getStdMsg("created_by") + ":");
    createDateLabel.setText(rbh.getStdMsg("creation_date_time") + ":");
    installDateLabel.setText(rbh.getStdMsg("install_date_time") + ":");
    installStatusLabel.setText(rbh.getStdMsg("install_status") + ":");
    nameData.setText("");
    descriptionData.setText("");
    productData.setText("");
    createdByData.setText("");
    createDateData.setText("");
    installDateData.setText("");
    installStatusData.setText("");
    packetDataPanel.setLayout(gridBagLayout2);
    packetDataPanel.setBorder(titledBorder1);

    // The header grid takes row 0 with weighty 0, and the element table's panel takes row 1 with
    // weighty 1, so extra height goes to the table.
    add(
        properties,
        new GridBagConstraints(
            0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
    // Captions sit in column 0 with weightx 0 and values in column 1 with weightx 1, so only the
    // value column widens on resize.
    properties.add(
        nameLabel,
        new GridBagConstraints(
            0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        descriptionLabel,
        new GridBagConstraints(
            0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        productLabel,
        new GridBagConstraints(
            0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        createdByLabel,
        new GridBagConstraints(
            0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        createDateLabel,
        new GridBagConstraints(
            0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        installDateLabel,
        new GridBagConstraints(
            0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        installStatusLabel,
        new GridBagConstraints(
            0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        nameData,
        new GridBagConstraints(
            1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        descriptionData,
        new GridBagConstraints(
            1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        productData,
        new GridBagConstraints(
            1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        createdByData,
        new GridBagConstraints(
            1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        createDateData,
        new GridBagConstraints(
            1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        installDateData,
        new GridBagConstraints(
            1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    properties.add(
        installStatusData,
        new GridBagConstraints(
            1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(6, 6, 6, 6), 0, 0));
    add(
        packetDataPanel,
        new GridBagConstraints(
            0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(6, 6, 6, 6), 0, 0));
    packetDataPanel.add(
        packetDataScrollPane,
        new GridBagConstraints(
            0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(6, 6, 6, 6), 0, 0));

    // This replaces the table created in the field initializer with a new one on the same model;
    // every setting and listener below applies to this new instance.
    packetDataTable = new HSJTable(packetElementsTableModel);
    packetDataScrollPane.getViewport().add(packetDataTable, null);
    // Setting widths for columns 0 and 1 needs the model to report at least two columns.
    packetDataTable.getColumnModel().getColumn(0).setPreferredWidth(200);
    packetDataTable.getColumnModel().getColumn(1).setPreferredWidth(500);
    packetDataTable.setAutoResizeMode(HSJTable.AUTO_RESIZE_LAST_COLUMN);
    // Single selection keeps getSelectedRow as the one index that the caches are read by.
    packetDataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    packetDataTable.addMouseListener(new PacketPropertiesTableMouseListener());

    setHelpMapID(NETHelpManager.NET_PACKET_PROPS);
  }

  /**
   * Fetches the packet's elements by OID. NoDataException means the packet has none and leaves the
   * result null quietly; any other failure is logged and shown in an error dialog, and the method
   * still returns null. It then rebuilds the caches and the action's enabled state.
   */
  private PacketElement[] getPacketElementData(Packet packet) {
    PacketElement[] packetElementData = null;

    PacketElementDM dm = NetworkMRHelper.getPacketElementDM(this.getRoutingID());
    PacketElementAM am = NetworkMRHelper.getPacketElementAM(this.getRoutingID());

    try {
      packet.getOID();
      packetElementData = dm.getListByPacket(new ObjectID(packet.getOID()));
    } catch (NoDataException nde) {
      // There are no packet elements.
    } catch (Exception ex) {
      logger.debug("Unable to retrieve list of packet elements", ex);
      ThrowableDialog.showThrowable(
          this, rbh.getStdMsg("error_noun"), rbh.getMsg("packet_elements_error"), ex);
    }

    propertiesAction.setEnabled(false);
    if (packetElementData != null && packetElementData.length > 0) {
      // Sorting comes before the caches are built, so index i in packetProperties and
      // packetTypeDesc matches element i of the array returned to the model. For example, types
      // "B" then "A" become "A" then "B", and packetProperties[0] belongs to "A".
      Arrays.sort(packetElementData, ELEMENT_TYPE_COMPARATOR);
      packetProperties = new Properties[packetElementData.length];
      packetTypeDesc = new String[packetElementData.length][2];

      for (int i = 0; i < packetElementData.length; ++i) {
        try {
          // A failure here is only logged, so that row's properties stay null and its
          // type/description slots stay null too; the row then counts as having no properties.
          props = am.getPacketElementProperties(packetElementData[i]);
          packetProperties[i] = props;
          packetTypeDesc[i][0] = packetElementData[i].getElementType();
          packetTypeDesc[i][1] = packetElementData[i].getDescription();
          if (props != null) {
            // One element with properties is enough to enable the action for every row; rows
            // without properties still get the "not found" branch.
            propertiesAction.setEnabled(true);
            logger.debug("Packet Element Properties:  " + props.toString());
          } else logger.debug("Packet Element Properties:  None");
        } catch (Exception ex) {
          logger.debug("Error retrieving Packet Element Properites", ex);
        }
      }
    }

    return packetElementData;
  }

  /**
   * Returns null, which fits the panel never editing or saving a packet.
   */
  public Object getObject() {
    return null;
  }

  /**
   * The cast means only Packet objects are accepted. Date and time are formatted from the same
   * timestamp with two renderer styles and joined by a localized separator, giving a text of the
   * form date, separator, time.
   */
  public void setObject(Object o) {
    packet = (Packet) o;

    createdByData.setText(packet.getCreator());

    nameData.setText(packet.getName());
    descriptionData.setText(packet.getDescription());

    // format styles: 1 renders the date part, 2 renders the time part
    LocalizedRenderer lrDate = new LocalizedRenderer(1);
    LocalizedRenderer lrTime = new LocalizedRenderer(2);

    createDateData.setText(
        lrDate.doFormat(packet.getCreateDateTime())
            + rbh.getText("space_at_space")
            + lrTime.doFormat(packet.getCreateDateTime()));
    installDateData.setText(
        lrDate.doFormat(packet.getInstallDateTime())
            + rbh.getText("space_at_space")
            + lrTime.doFormat(packet.getInstallDateTime()));

    // Get all packet element data
    PacketElement[] packetElements = getPacketElementData(packet);
    // The model receives the same sorted array that indexed the caches, or null when the packet
    // has no elements or the lookup failed.
    packetElementsTableModel.setData(packetElements);
  }

  protected void resetFields() {}

  /**
   * The product and status lookups are independent, so one can fail while the other succeeds. A
   * product failure quietly shows "unknown"; a status failure also shows "unknown" but reports the
   * error in a dialog.
   */
  protected void loadOptions(Object object) throws Exception {
    Packet packet = (Packet) object;
    oID = packet.getOID();
    // attempt to get the product
    try {
      // The product is looked up by an ObjectID built from 0 and the packet's product header OID;
      // any exception along the chain, including a failed get, falls to "unknown".
      String productName =
          NetworkMRHelper.getProductDefaultsDM(getRoutingID())
              .get(new ObjectID(0, packet.getProductHeaderOID()))
              .getDescription();
      productData.setText(productName);
    } catch (Exception ex) {
      productData.setText(rbh.getStdMsg("unknown"));
    }
    // attempt to get the packet status
    try {
      PacketDistributionDM pddm = NetworkMRHelper.getPacketDistributionDM(getRoutingID());

      // The status code is turned into display text by Packet.getStatusText.
      int status = pddm.getCurrentPacketStatus(new ObjectID(0, packet.getOID()));

      installStatusData.setText(Packet.getStatusText(status));
    } catch (Exception ex) {
      installStatusData.setText(rbh.getStdMsg("unknown"));
      ThrowableDialog.showThrowable(
          this, rbh.getStdMsg("error_noun"), rbh.getMsg("packet_install_error"), ex);
    }
  }

  /**
   * The dialog gets its owner from getPropertiesDialog and receives the selected row's cached
   * properties, element type and description.
   */
  private void displayPacketData() {
    getPropertiesDialog();
    if (packetProperties[packetDataTable.getSelectedRow()] != null) {
      PacketDataPropertiesDialog.showPacketDataPropertiesDialog(
          getPropertiesDialog(),
          packetProperties[packetDataTable.getSelectedRow()],
          packetTypeDesc[packetDataTable.getSelectedRow()][0],
          packetTypeDesc[packetDataTable.getSelectedRow()][1]);
    } else {
      // The message is shown only while the action is enabled, that is, when some other element
      // has properties. When no element has any, a double-click on a row does nothing.
      if (propertiesAction.isEnabled()) {
        JOptionPane.showMessageDialog(
            getPropertiesDialog(),
            rbh.getText("properties_not_found"),
            rbh.getText("title"),
            JOptionPane.INFORMATION_MESSAGE);
      }
    }
  }

  /**
   * The proxy is cast to Packet and only its object ID is used to reload the full packet from the
   * packet data manager.
   */
  public Object loadObject(Proxy key) throws Exception {
    Packet realKey = (Packet) key;
    return NetworkMRHelper.getPacketDM(this.getRoutingID()).get(realKey.getObjectID());
  }

  /**
   * Empty, since the panel only displays data.
   */
  public void saveObject(Object object) throws Exception {}

  protected String getPreferredTitle() {
    return rbh.getText("title");
  }

  protected String getCancelButtonText() {
    return rbh.getStdMsg("close_verb");
  }

  /**
   * Handles double-click to open details and selects the row under the pointer before any popup
   * opens.
   */
  private class PacketPropertiesTableMouseListener extends MouseAdapter {
    public void mouseClicked(java.awt.event.MouseEvent e) {
      if (e.getClickCount() == 2) {
        displayPacketData();
      }
    }

    /**
     * Selecting the pressed row first makes the popup action act on the row that was clicked
     * rather than on an earlier selection; a press outside any row (rowAtPoint returns -1) keeps
     * the old selection.
     */
    public void mousePressed(MouseEvent e) {
      int rowPressed = packetDataTable.rowAtPoint(e.getPoint());
      if (rowPressed >= 0) {
        packetDataTable.setRowSelectionInterval(rowPressed, rowPressed);
      }
      // The popup trigger is checked on both press and release because Swing platforms differ on
      // which of the two events reports it.
      if (e.isPopupTrigger()) {
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
      }
    }

    public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  /**
   * Orders elements by element type, with a null type first, then by description when the types
   * are equal. For example, ("A","x") against ("A","y") returns "x".compareTo("y"), which is
   * negative, and (null,"z") against ("A","a") returns -1.
   */
  static class PacketElementTypeComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      PacketElement pe1 = (PacketElement) o1;
      PacketElement pe2 = (PacketElement) o2;

      String et1 = pe1.getElementType();
      String et2 = pe2.getElementType();
      String ed1 = pe1.getDescription();
      String ed2 = pe2.getDescription();

      // Reference equality here mainly catches two null types; equal strings held in different
      // objects go on to the compareTo below.
      if (et1 == et2) return 0;
      if (et1 == null) return -1;
      if (et2 == null) return 1;

      if (et1.compareTo(et2) == 0) return ed1.compareTo(ed2);

      return et1.compareTo(et2);
    }
  }

  /**
   * A single shared instance; the comparator holds no state, so sharing it is harmless.
   */
  public static final Comparator ELEMENT_TYPE_COMPARATOR = new PacketElementTypeComparator();
}
