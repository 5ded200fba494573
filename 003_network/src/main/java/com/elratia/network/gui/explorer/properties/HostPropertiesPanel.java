/*
 * Shows and edits one Host's settings in a seven-tab properties panel, and writes the changes back
 * through the network data and access managers. The constructor runs in a fixed order: it builds
 * the layout, then creates the popup actions, then binds the buttons and checkboxes to those
 * actions. loadOptions fetches the host's address, version, product defaults, attached nodes,
 * visibility list and peer configuration, and records baselines: a Host clone, product-default
 * clones and the original SNMP values. setObject fills the controls from the Host, getObject
 * copies them back, prepareForSave decides whether to warn or stop, and saveObject persists only
 * what differs from those baselines. The host version read at load time decides which tabs and
 * fields are live and which settings get written.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.components.PropertiesPanel;
import com.elratia.common.client.components.RestrictedInputPasswordField;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.components.timespinner.TimeSpinner;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.dm.EncryptUtilAM;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.dm.IPeerInfoManager;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.NetworkSNMPSecureTrapManager;
import com.elratia.network.core.busobj.NetworkSNMPTrapManager;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostAM;
import com.elratia.network.core.dm.HostVisibilityAM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.peer.HostConfig;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a specific properties panel for the Host object.
 */
public class HostPropertiesPanel extends PropertiesPanel {

    private static final long serialVersionUID = -3578793029524595956L;
    // UI Resources
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostPropertiesPanel.class.getName());
    private static Logger logger = LogManager.getLogger(HostPropertiesPanel.class);
    /**
     * Indexes into tabbedPane that match the order in which jbInit adds the tabs: 0 host
     * information, 1 attached nodes, 2 product statuses, 3 performance metrics, 4 product metrics,
     * 5 host visibility, 6 diagnostics. If those add calls are reordered, both constants must
     * change, or the version gating will enable and disable the wrong tab.
     */
    private final static int PRODUCT_METRICS_TAB_POSITION = 4;
    private final static int PERFORMANCE_METRICS_TAB_POSITION = 3;
    /**
     * Minimum passphrase length passed to ValidationHelper by prepareForSave when an SNMP v3
     * passphrase in use is too short.
     */
    public static final int PASSPHRASE_MIN_LENGTH = 8;
    private JTabbedPane tabbedPane = new JTabbedPane();
    private JPanel topPanel = new JPanel();
    // General properties
    private DataLabel nameTextField = new DataLabel();
    private DataLabel certificateExpirationTextField = new DataLabel();
    private RestrictedInputTextField descriptionTextField = new RestrictedInputTextField(128, false);
    // General labels
    private JLabel nameLabel = new JLabel(rbh.getStdMsg("name_noun") + ":");
    private JLabel certificateExpirationLabel = new JLabel(rbh.getStdMsg("certificate_expiration_date") + ":");
    private JLabel descriptionLabel = new JLabel(rbh.getStdMsg("description") + ":");
    // Host Information properties
    private JPanel hostInformationPanel = new JPanel();
    private DataLabel addressTextField = new DataLabel();
    private DataLabel versionTextField = new DataLabel();
    private NumberSpinner portSpinner = new NumberSpinner(rbh.getStdMsg("listening_port"), 7474L, 1025L, 65535L, 1L, true);
    private NumberSpinner notifyPortSpinner = new NumberSpinner(rbh.getStdMsg("notification_port"), 4444L, 1025L, 65535L, 1L, true);
    private NumberSpinner timeZoneSpinner = new NumberSpinner(rbh.getStdMsg("time_zone"), 0L, -2400L, 2400L, 100L, true);
    private RestrictedInputTextField snmpAgentAddressTextField = new RestrictedInputTextField(128, false);
    private JLabel snmpAgentAddressLabel = new JLabel(rbh.getStdMsg("snmpAgentAddress") + ":");
    // SNMP event type drop down
    private JComboBox snmpEventTypeComboBox = new JComboBox(new Object[] {
            rbh.getText("snmp_event_type2"),
            rbh.getText("snmp_event_type3")});
    private JLabel snmpEventTypeLabel = new JLabel(rbh.getStdMsg("snmpEventType") + ":");

    // SNMP v3 settings
    private JCheckBox useSNMPv3CheckBox = new JCheckBox(rbh.getText("use_SNMPv3"));
    private RestrictedInputTextField snmpSecurityName = new RestrictedInputTextField(128, false);
    private JLabel snmpSecurityNameLabel = new JLabel(rbh.getText("snmp_security_user_name") + ":");
    private JLabel snmpAuthenticationPassphraseLabel = new JLabel(rbh.getText("authentication_passphrase") + ":");
    private RestrictedInputPasswordField snmpAuthenticationPassphrase = new RestrictedInputPasswordField(128, false);
    private JLabel snmpAuthenticationProtocolLabel = new JLabel(rbh.getText("authentication_protocol") + ":");
    private JComboBox snmpAuthenticationProtocolComboBox = new JComboBox(new Object[] {
            rbh.getText("*None"),
            rbh.getText("MD5"),
            rbh.getText("SHA")});
    private JLabel snmpPrivacyPassphraseLabel = new JLabel(rbh.getText("privacy_passphrase") + ":");
    private RestrictedInputPasswordField snmpPrivacyPassphrase = new RestrictedInputPasswordField(128, false);
    private JLabel snmpPrivacyProtocolLabel = new JLabel(rbh.getText("privacy_protocol") + ":");
    private JComboBox snmpPrivacyProtocolComboBox = new JComboBox(new Object[] {
            rbh.getText("*None"),
            rbh.getText("AES128"),
            rbh.getText("DES")});
    // Field labels
    private JLabel addressLabel = new JLabel(rbh.getStdMsg("address_noun") + ":");
    private JLabel versionLabel = new JLabel(rbh.getStdMsg("release_level") + ":");
    private JLabel portLabel = new JLabel(rbh.getStdMsg("listening_port") + ":");
    private JLabel notifyPortLabel = new JLabel(rbh.getStdMsg("notification_port") + ":");
    private JLabel timeZoneLabel = new JLabel(rbh.getStdMsg("time_zone") + ":");
    // Attached Nodes properties
    private JPanel attachedNodePanel = new JPanel();
    private JScrollPane attachedNodesTableScrollPane = new JScrollPane();
    private AttachedNodesTableModel attachedNodesTableModel = new AttachedNodesTableModel();
    private SortableTable attachedNodesTable = new SortableTable(attachedNodesTableModel);
    /**
     * Shared by the attached-nodes table and its model, and created in loadOptions; it stays null
     * if the node lookup there fails.
     */
    private AttachedNodesDataSetProducer attachedNodesDataSetProducer;
    // Product Instance Statuses properties
    private JPanel productStatusesPanel = new JPanel();
    private JLabel selectTextLabel = new JLabel(rbh.getText("escalation_options"));
    private JScrollPane statusesTableScrollPane = new JScrollPane();
    private HostStatusesTableModel productStatusesTableModel = new HostStatusesTableModel();
    private JTable productStatusesTable = new HSJTable(productStatusesTableModel);
    private JPopupMenu productStatusesPopupMenu = new JPopupMenu();
    private Action productDefaultsPropertiesAction;
    private JPanel productStatusesButtonOutsidePanel = new JPanel();
    /**
     * Per-entry clones of the product defaults taken in loadOptions. saveObject compares the table
     * model's entries against them position by position and saves only the entries that differ. It
     * stays null if that lookup failed.
     */
    private ProductDefaults[] initialProductDefaults = null;
    // Metrics properties
    private JPanel productMetricsPanel = new JPanel();
    private JLabel collectionTimeLabel = new JLabel(rbh.getText("collection_time") + ":");
    private JLabel purgeIntervalLabel = new JLabel(rbh.getText("purge_interval") + ":");
    // These values should probably be in the ResourceBundle file instead of here
    private TimeSpinner collectionTimeSpinner = new TimeSpinner();
    /**
     * setObject puts 90 here when the host's stored interval is 0 and clears the checkbox.
     * getObject reads the spinner only while purgeProductMetricsCheckBox is checked and otherwise
     * stores 0.
     */
    private NumberSpinner purgeIntervalSpinner = new NumberSpinner(rbh.getText("purge_interval"), 1095L, 90L, 9999L, 1L, true);
    private JCheckBox purgeProductMetricsCheckBox = new JCheckBox(rbh.getText("purge_product_metrics"));
    // Performance Metrics properties
    private JPanel performanceMetricsPanel = new JPanel(new GridBagLayout());
    private JCheckBox purgePerformanceMetricsSummaryCheckBox = new JCheckBox(rbh.getText("purge_performance_metrics_summaries"));
    private JLabel performanceMetricsSummaryPurgeIntervalLabel = new JLabel(rbh.getText("purge_interval_summary") + ":");
    private NumberSpinner performanceMetricsSummaryPurgeIntervalSpinner = new NumberSpinner(rbh.getText("purge_performance_metrics_summaries"), 365L, 1L, 3650L, 1L, true);
    private JCheckBox purgePerformanceMetricsDetailsCheckBox = new JCheckBox(rbh.getText("purge_performance_metrics_details"));
    private JLabel performanceMetricsDetailPurgeIntervalLabel = new JLabel(rbh.getText("purge_interval_detail") + ":");
    /**
     * The two performance-metrics spinners follow the same rule as the product one: a stored 0
     * shows 365 or 14 with the matching checkbox cleared, and getObject stores 0 while that
     * checkbox is unchecked.
     */
    private NumberSpinner performanceMetricsDetailPurgeIntervalSpinner = new NumberSpinner(rbh.getText("purge_performance_metrics_details"), 14L, 1L, 3650L, 1L, true);
    // Host Visibility properties
    private JPanel hostVisibilityPanel = new JPanel();
    private JButton addButton = new JButton(rbh.getStdMsg("add_verb"));
    private JButton editButton = new JButton(rbh.getStdMsg("edit_verb"));
    private JButton removeButton = new JButton(rbh.getStdMsg("remove_verb"));
    private JButton editProductStatusesButton = new JButton(rbh.getStdMsg("edit_verb"));
    private JScrollPane hostVisibilityTableScrollPane = new JScrollPane();
    private JLabel hostVisibilityLabel = new JLabel(rbh.getText("visibility_desc"));
    private HostVisibilityTableModel hostVisibilityTableModel = new HostVisibilityTableModel();
    private SortableTable hostVisibilityTable = new SortableTable(hostVisibilityTableModel);
    private JPopupMenu hostVisibilityPopupMenu = new JPopupMenu();
    private Action hostVisibilityPropertiesAction;
    private Action hostVisibilityAddAction;
    private Action hostVisibilityRemoveAction;
    private JPanel hostVisibilityButtonOutsidePanel = new JPanel();
    /**
     * Created in loadOptions from the stored visibility entries, the connected peers and the host
     * info manager, and shared by the visibility table and its model.
     */
    private HostVisibilityStatusDataSetProducer hostVisibilityStatusDataSetProducer;
    // Diagnostics properties
    private LoggingPropertiesPanel loggingPanel = new LoggingPropertiesPanel();
    private JPanel loggingContainerPanel = new JPanel();
    private JButton diagPageButton = new JButton(rbh.getText("view_diagnostic_page"));
    // Other members
    private Host host;
    /**
     * Clone of the host taken at the start of loadOptions. prepareForSave compares the ports
     * against it, and saveObject skips saving the host when the edited host equals it.
     */
    private Host initialHost = null;
    /**
     * Set from the product instance in loadOptions, and left at 0 if that lookup fails. They
     * decide whether the SNMP event type and SNMP v3 controls are usable, which metrics tabs are
     * enabled, and whether the logging level is read and written. With both at 0, the event type
     * is never written and the logging level is neither shown nor saved.
     */
    private int hostVersion;
    private int hostModificationLevel;
    /**
     * isCurrentHost trims and upper-cases the address before comparing, so these literals match
     * the input in any letter case.
     */
    private static final String LOCAL_HOST = "LOCALHOST";
    private static final String HOME = "127.0.0.1";
    /**
     * Path that launchDiagnosticsPage appends to an https URI built from the host address and the
     * listening port.
     */
    public static final String DIAGNOSTICS_URL = "/cp/HS_diagnostics.html";
    // SNMP Variables used for comparing.
    // Non-encrypted versions
    public String eventTypeComboBoxOriginal;
    /**
     * Values shown when loadOptions read the peer configuration. getObject compares the current
     * controls with them only to decide whether to show the event-type and SNMP v3 change notices.
     * They stay unset if no peer info manager is found.
     */
    public boolean useSNMPv3CheckBoxOriginal;
    public String originalSecurityName;
    public String originalAuthenticationPassphrase;
    public String originalAuthenticationProtocol;
    public String originalPrivacyPassphrase;
    public String originalPrivacyProtocol;


    /**
     * Layout comes first, then the actions, then the bindings. initControl calls setEnabled on
     * actions that only initPopupMenu creates, so these two calls must stay in this order. A
     * failure in jbInit is logged and shown in a dialog, and construction still goes on.
     */
    public HostPropertiesPanel(BasicIdentifier identifier, HSJFrame exFrame) {
        super(identifier);
        try {
            jbInit();
        } catch (Exception ex) {
            logger.debug("Unable to initialize GUI", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getStdMsg("gui_init_error"), ex);
        }
        initPopupMenu();
        initControl();
    }

    /**
     * Creates the four actions that the popup menus share with the buttons. Product defaults get
     * one Properties entry; host visibility gets Properties, a separator, Add and Remove.
     * Properties and Remove act on the table's selected row, which is why the mouse listeners
     * select the row under the pointer on press, before any popup appears. Add calls
     * editHostVisibilityStatus with null instead of a selected row.
     */
    private void initPopupMenu() {
        // For tab instance
        productDefaultsPropertiesAction =
                new AbstractAction(rbh.getText("properties"), ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png")) {
                    private static final long serialVersionUID = -458510732283634630L;

                    public void actionPerformed(ActionEvent e) {
                        ProductDefaults productDefaults =
                                productStatusesTableModel.getProductDefaults(productStatusesTable.getSelectedRow());
                        editProductInstance(productDefaults);
                    }
                };
        productStatusesPopupMenu.add(productDefaultsPropertiesAction);

        productStatusesTable.addMouseListener(new ProductStatusesTableMouseListener());

        // For host visibility
        hostVisibilityPropertiesAction = new AbstractAction(rbh.getText("properties"), ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png")) {
            private static final long serialVersionUID = -2793103526119508437L;

            public void actionPerformed(ActionEvent e) {
                HostVisibilityStatus hostVisibilityStatus =
                        (HostVisibilityStatus) hostVisibilityTableModel.getSafely(hostVisibilityTable.getSelectedRow(), HostVisibilityStatus.class);
                editHostVisibilityStatus(hostVisibilityStatus);
            }
        };

        // The mnemonic is the first character of the bundle text, boxed as an Integer. An empty
        // bundle value would make charAt throw while the panel is being constructed.
        hostVisibilityPropertiesAction.putValue(Action.MNEMONIC_KEY,
                                                new Integer(rbh.getText("properties_mnemonic").charAt(0)));

        hostVisibilityPopupMenu.add(hostVisibilityPropertiesAction);
        hostVisibilityPopupMenu.addSeparator();

        hostVisibilityAddAction = new AbstractAction(rbh.getStdMsg("add_verb"), ImageHandling.getIconFromClasspath("com/elratia/common/client/images/add_16.png")) {
            private static final long serialVersionUID = 723843156697950624L;

            public void actionPerformed(ActionEvent e) {
                editHostVisibilityStatus(null);
            }
        };

        hostVisibilityAddAction.putValue(Action.MNEMONIC_KEY,
                                         new Integer(rbh.getText("add_mnemonic").charAt(0)));

        hostVisibilityPopupMenu.add(hostVisibilityAddAction);

        hostVisibilityRemoveAction = new AbstractAction(rbh.getStdMsg("remove_verb"), ImageHandling.getIconFromClasspath("com/elratia/common/client/images/delete_16.png")) {
            private static final long serialVersionUID = -112929323258853376L;

            public void actionPerformed(ActionEvent e) {
                HostVisibilityStatus hostVisibilityStatus = (HostVisibilityStatus) hostVisibilityTableModel.getSafely(hostVisibilityTable.getSelectedRow(), HostVisibilityStatus.class);
                removeHostVisibilityStatus(hostVisibilityStatus);
            }
        };

        hostVisibilityRemoveAction.putValue(Action.MNEMONIC_KEY,
                                            new Integer(rbh.getText("remove_mnemonic").charAt(0)));

        hostVisibilityPopupMenu.add(hostVisibilityRemoveAction);
        hostVisibilityTable.addMouseListener(new HostVisibilityTableMouseListener());

    }

    protected String getPreferredTitle() {
        return rbh.getText("title");
    }

    /**
     * Loads everything the tabs display for the given Host, section by section. Each section
     * catches its own errors, logs them and shows a dialog, and the next section still runs, so a
     * failed lookup leaves only that part of the panel empty. host must be assigned before
     * enableProductMetrics reads its purge interval. The clone taken first is the baseline that
     * prepareForSave and saveObject compare against.
     */
    protected void loadOptions(Object object) throws Exception {
        // Get the Host object
        host = (Host) object;
        initialHost = (Host) host.clone();

        // Host Information
        // Get the address of the Host for displaying
        try {
            // The address shown comes from the host's SystemObject, looked up by the host's system
            // IID. launchDiagnosticsPage later reuses this label's text as the URI host.
            SystemObject system = NetworkMRHelper.getSystemObjectDM(getRoutingID()).get(new SystemIID(host.getSystemIID()));
            addressTextField.setText(system.getAddress());
        } catch (DataException ex) {
            logger.debug("Unable to retrieve host address", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_address_error"), ex);
        } catch (ResourceUnavailableException ex) {
            logger.debug("Unable to retrieve host address", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_address_error"), ex);
        }

        // Get the host version
        try {
            ProductInstance productInstance = NetworkMRHelper.getProductInstanceDM(getRoutingID()).get(host.getProductIID());
            versionTextField.setText(productInstance.getRelmod());

            // Product metrics need version 11 or later. Performance metrics need version 12 or
            // later, or version 11 at modification level 7 or above. For example, version 11 mod 5
            // enables the product metrics tab and disables the performance metrics tab.
            enableProductMetrics(productInstance.getVersion() >= 11);
            enablePerformanceMetrics(productInstance.getVersion() >= 12 || (productInstance.getVersion() == 11 && productInstance.getModificationLevel() >= 7));

            this.hostVersion = productInstance.getVersion();
            this.hostModificationLevel = productInstance.getModificationLevel();

            // Both tests use a non-short-circuit &, which gives the same result here because both
            // sides are plain comparisons. The event-type box is disabled when version is at most
            // 11 and modification at most 15; SNMP v3 is disabled when version is at most 11 and
            // modification at most 29. For example, version 11 mod 20 keeps the event type
            // editable but disables SNMP v3.
            if (hostVersion <= 11 & hostModificationLevel <= 15) {
                this.snmpEventTypeComboBox.setEnabled(false);
            }

            if (hostVersion <= 11 & hostModificationLevel <= 29) {
                this.useSNMPv3CheckBox.setEnabled(false);
                // This false baseline only lasts if no peer info manager is found further down;
                // otherwise the value from the peer configuration overwrites it.
                this.useSNMPv3CheckBoxOriginal = false;
            }
        } catch (DataException ex) {
            logger.debug("Unable to retrieve host vesion", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_version_error"), ex);
        } catch (ResourceUnavailableException ex) {
            logger.debug("Unable to retrieve host vesion", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_version_error"), ex);
        }

        // Get the ProductStatuses of the product instance on the host
        try {
            // The table holds the fetched array itself, while the clones made below keep an
            // unedited copy of each entry for saveObject to compare against.
            ProductDefaults[] productDefaults =
                    NetworkMRHelper.getProductDefaultsDM(getRoutingID()).getList();
            productStatusesTableModel.setData(productDefaults);

            initialProductDefaults = new ProductDefaults[productDefaults.length];
            for (int i = 0; i < productDefaults.length; i++) {
                this.initialProductDefaults[i] = (ProductDefaults) productDefaults[i].clone();
            }
        } catch (DataException ex) {
            logger.debug("Unable to retrieve product instances of the host", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_product_instance_error"), ex);
        } catch (ResourceUnavailableException ex) {
            logger.debug("Unable to retrieve product instances of the host", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_product_instance_error"), ex);
        }

        // Get the attached Nodes of the product instance on the host
        try {
            // These are the nodes attached to this host's product instance. The runtime status
            // lookup is optional: on ResourceUnavailableException only a warning is logged, and
            // the producer receives a null status list instead of the section failing.
            Node[] nodes = NetworkMRHelper.getNodeDM(getRoutingID()).getListByHost(host.getProductIID(), true);

            // Get the status of each Node
            RuntimeNodeProxy[] runTimeNodeProxyList = null;

            try {
                runTimeNodeProxyList = NetworkMRHelper.getRuntimeNodeInfoAM(getRoutingID()).getNodeInfo(1024, true);
            } catch (ResourceUnavailableException ex) {
                logger.warn("Error retrieving Node statuses", ex);
            }

            attachedNodesDataSetProducer = new AttachedNodesDataSetProducer(nodes, runTimeNodeProxyList);
            // Initialize the Attached Node Table
            attachedNodesTable.setProducer(attachedNodesDataSetProducer);
            // The name sort is applied both to the table and to the first data set, so the table's
            // current sort and the rows it first shows agree.
            attachedNodesTable.setCurrentSort(attachedNodesTableModel.getNameSortField());

            attachedNodesTableModel.setProducer(attachedNodesDataSetProducer);
            attachedNodesTableModel.setDataSet(attachedNodesDataSetProducer.getDataSet(null, null, attachedNodesTableModel.getNameSortField()));
        } catch (RemoteManagerNotFoundException ex) {
            logger.debug("The Host is no longer available.", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_no_longer_available"), ex);
        } catch (Exception ex) {
            logger.debug("Unable to retrieve attached nodes of the host", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_attached_node_error"), ex);
        }

        // Get the HostVisibilityStatusList of the product instance on the host
        try {
            HostVisibility[] hostVisibilityList = NetworkMRHelper.getHostVisibilityDM(getRoutingID()).getList();
            PeerID[] connectedPeers = null;
            PeerID hostPeerID = null;
            // Both peer lookups are optional: a failure, including one caused by a missing
            // manager, only logs a warning and leaves the value null, and the filtering below is
            // then skipped.
            IPeerInfoManager peerInfoManager = (IPeerInfoManager) ManagerRegistry.getManagerStartsWith(getRoutingID(), "PEER.PeerInfoManager");
            try {
                connectedPeers = peerInfoManager.getPeersFromRoutingTable();
            } catch (Exception ex) {
                logger.warn("Error retrieving Host Visibility Statuses", ex);
            }
            try {
                hostPeerID = peerInfoManager.resolveIdentifier(getRoutingID());
            } catch (Exception ex) {
                logger.warn("Error retrieving Host Visibility Statuses", ex);
            }

            // Removes the host's own peer ID from the connected list; for example, peers A, B and
            // H with host H leave A and B. If every entry equals H, the original array is kept
            // rather than replaced by an empty one.
            if (connectedPeers != null && connectedPeers.length > 0 && hostPeerID != null) {
                // Leave the current host out of the connected peers
                Vector<PeerID> nonLocalHostPeers = new Vector<PeerID>();
                for (int i = 0; i < connectedPeers.length; i++) {
                    if (!connectedPeers[i].equals(hostPeerID)) {
                        nonLocalHostPeers.addElement(connectedPeers[i]);
                    }
                }
                if (nonLocalHostPeers.size() > 0) {
                    connectedPeers = new PeerID[nonLocalHostPeers.size()];
                    nonLocalHostPeers.toArray(connectedPeers);
                }
            }

            INetworkHostInfoManager networkHostInfoManager = null;

            networkHostInfoManager =
                    (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith(getRoutingID(), "COMMON.NetworkHostInfoManager");
            // Initialize the Host Visibility Table
            hostVisibilityStatusDataSetProducer = new HostVisibilityStatusDataSetProducer(hostVisibilityList, connectedPeers, networkHostInfoManager);
            hostVisibilityTable.setProducer(hostVisibilityStatusDataSetProducer);
            hostVisibilityTable.setCurrentSort(hostVisibilityTableModel.getAddressSortField());

            hostVisibilityTableModel.setProducer(hostVisibilityStatusDataSetProducer);
            hostVisibilityTableModel.setDataSet(hostVisibilityStatusDataSetProducer.getDataSet(null, null, hostVisibilityTableModel.getAddressSortField()));
        } catch (DataException ex) {
            logger.debug("Unable to retrieve host visibility of the host", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_host_visibility_error"), ex);
        } catch (ResourceUnavailableException ex) {
            logger.debug("Unable to retrieve host visibility of the host", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_host_visibility_error"), ex);
        }

        // Diagnostics
        IPeerInfoManager peerInfoManager = (IPeerInfoManager) ManagerRegistry.getManagerStartsWith(getRoutingID(), "PEER.PeerInfoManager");

        if (peerInfoManager != null) {
            // Only newer hosts report the logging level.
            if ((hostVersion > 13) || ((hostVersion == 13) && (hostModificationLevel >= 4))) {
                loggingPanel.setSelectedLoggingLevel(peerInfoManager.getLoggingLevel());
            }

            // Used to decode the SNMP v3 passphrases.
            EncryptUtilAM encryptUtil = (EncryptUtilAM) ManagerRegistry.getManagerStartsWith(getRoutingID(), "COMMON.EncryptUtilAM");

            // The peer's configuration arrives as an XML string and is turned into a HostConfig
            // through XMLReflector. The SNMP agent address, event type, v3 settings and
            // certificate state all come from that object.
            String peerConfig = peerInfoManager.getPeerConfig();
            HostConfig config = (HostConfig) XMLReflector.readObject(XMLUtil.stringToDocument(peerConfig));
            String address = config.getSNMPAgentAddress();

            int eventType = config.getSNMPEventType();

            // A missing agent address is shown as empty text rather than null.
            if (address == null) {
                address = "";
            }

            this.snmpAgentAddressTextField.setText(address);

            String eventTypeString = Integer.toString(eventType);

            // Event type 7 selects the second combo entry; any other value, including 0, selects
            // the first. getObject maps these entries back to 7 and 4.
            if ("7".equals(eventTypeString)) { // SetSelected the drop down box choice to the event type from peer manager.
                snmpEventTypeComboBox.setSelectedItem(rbh.getText("snmp_event_type3"));
                this.eventTypeComboBoxOriginal = rbh.getText("snmp_event_type3"); // Set up for comparison to see if user changed values.
            } else {
                snmpEventTypeComboBox.setSelectedItem(rbh.getText("snmp_event_type2"));
                this.eventTypeComboBoxOriginal = rbh.getText("snmp_event_type2"); // Set up for comparison to see if user changed values.
            }

            // SNMP values for v3
            boolean doSNMPV3 = config.getDoSNMPv3();

            // A secure connection gets a lock icon and the certificate expiration text. Otherwise
            // the expiration label and value are hidden and any icon is cleared.
            if (config.getUseSecure()) {
                nameTextField.setIcon(NETImages.getImage("com/elratia/network/gui/images/lock.png"));
                certificateExpirationTextField.setText(config.getCertificateExpiration());
            } else {
                this.certificateExpirationLabel.setVisible(false);
                this.certificateExpirationTextField.setVisible(false);
                nameTextField.setIcon(null);
            }

            String securityName = config.getSNMPSecurityName();
            String authenticationPassphrase = config.getSNMPAuthorizationPassphrase();
            String privacyPassphrase = config.getSNMPPrivacyPassphrase();
            String authenticationProtocol = config.getSNMPAuthorizationProtocol();
            String privacyProtocol = config.getSNMPPrivacyProtocol();

            logger.debug("HostPropertiesPanel debug Auth Pass read from host config");

            // The configuration holds the passphrases base64 encoded. Empty ones skip decoding and
            // stay empty. getObject encodes the field text again on every call.
            if (!authenticationPassphrase.equals("")) /* Don't do this to an empty string! */ {
                authenticationPassphrase = String.valueOf(encryptUtil.decodeBase64ToChar(authenticationPassphrase));
                logger.debug("HostPropertiesPanel debug Auth Pass decoded");
            }

            logger.debug("HostPropertiesPanel debug Priv Pass read from host config");

            if (!privacyPassphrase.equals("")) /* Don't do this to an empty string! */ {
                privacyPassphrase = String.valueOf(encryptUtil.decodeBase64ToChar(privacyPassphrase));
                logger.debug("HostPropertiesPanel debug Priv Pass decoded");
            }

            // Each control is filled and its original recorded in the same step, so getObject's
            // change notices compare against exactly what was shown.
            this.useSNMPv3CheckBox.setSelected(doSNMPV3);
            this.useSNMPv3CheckBoxOriginal = doSNMPV3;
            this.snmpSecurityName.setText(securityName);
            this.originalSecurityName = securityName;
            this.snmpAuthenticationPassphrase.setText(authenticationPassphrase);
            this.originalAuthenticationPassphrase = authenticationPassphrase;
            this.snmpPrivacyPassphrase.setText(privacyPassphrase);
            this.originalPrivacyPassphrase = privacyPassphrase;
            // The protocol names are translated through the bundle before they are selected, while
            // the originals keep the raw names read from the configuration.
            this.snmpAuthenticationProtocolComboBox.setSelectedItem(rbh.getText(authenticationProtocol));
            this.originalAuthenticationProtocol = authenticationProtocol;
            this.snmpPrivacyProtocolComboBox.setSelectedItem(rbh.getText(privacyProtocol));
            this.originalPrivacyProtocol = privacyProtocol;
        }
    }

    /**
     * Method to enable and disable performance metrics related GUI components for older hosts
     *
     * @param enabled
     */
    private void enablePerformanceMetrics(boolean enabled) {
        // Enables or disables the performance metrics tab and every one of its controls together,
        // and gives a disabled tab a tooltip about the required version. Enabling here also
        // enables the interval spinners and labels whatever their checkboxes show; setObject and
        // the checkbox listeners are what tie those controls to the checkboxes.
        tabbedPane.setEnabledAt(PERFORMANCE_METRICS_TAB_POSITION, enabled);

        if (!enabled) {
            tabbedPane.setToolTipTextAt(PERFORMANCE_METRICS_TAB_POSITION, rbh.getText("need_version_11"));
        }

        // Performance Metrics properties
        purgePerformanceMetricsSummaryCheckBox.setEnabled(enabled);
        performanceMetricsSummaryPurgeIntervalLabel.setEnabled(enabled);
        performanceMetricsSummaryPurgeIntervalSpinner.setEnabled(enabled);
        purgePerformanceMetricsDetailsCheckBox.setEnabled(enabled);
        performanceMetricsDetailPurgeIntervalLabel.setEnabled(enabled);
        performanceMetricsDetailPurgeIntervalSpinner.setEnabled(enabled);
    }

    /**
     * Method to enable and disable product metrics related GUI components for older hosts
     *
     * @param enabled
     */
    private void enableProductMetrics(boolean enabled) {
        // Gates the product metrics tab the same way. Unlike the performance variant, it also sets
        // the purge checkbox from the host (checked when the stored interval is above 0) and makes
        // the interval spinner and label follow that checkbox, so host must already be assigned.
        // For example, a stored interval of 0 leaves the box cleared and the spinner disabled even
        // on a supported version.
        collectionTimeLabel.setEnabled(enabled);
        collectionTimeSpinner.setEnabled(enabled);
        purgeProductMetricsCheckBox.setEnabled(enabled);
        tabbedPane.setEnabledAt(PRODUCT_METRICS_TAB_POSITION, enabled);

        if (!enabled) {
            tabbedPane.setToolTipTextAt(PRODUCT_METRICS_TAB_POSITION, rbh.getText("need_version_11"));
        }

        // If the product metrics purge interval is greater than 0, we're purging
        // metrics, and need to check the box so that we can edit the value for
        // the purge interval.
        if (host.getProductMetricsPurgeInterval() > 0) {
            purgeProductMetricsCheckBox.setSelected(true);
        } else {
            purgeProductMetricsCheckBox.setSelected(false);

        }

        purgeIntervalSpinner.setEnabled(purgeProductMetricsCheckBox.isSelected());
        purgeIntervalLabel.setEnabled(purgeProductMetricsCheckBox.isSelected());
    }

    protected boolean allowResizing() {
        // don't allow resizing the host properties dialog
        return false;
    }

    /**
     * The proxy is returned unchanged. loadOptions, setObject and saveObject cast what they
     * receive to Host, so the object used must be a Host.
     */
    protected Object loadObject(Proxy proxy) throws Exception {
        // We don't need to do anything special here
        return proxy;
    }

    protected void resetFields() {
    }

    /**
     * Fills the controls from the Host. The name field shows the alias when one is set and the
     * host name otherwise; getObject writes the name back only in the second case. For each purge
     * interval, a stored 0 means no purging: the checkbox is cleared and the spinner gets a
     * default of 90, 365 or 14, so checking the box later starts from a usable value.
     */
    public void setObject(Object data) {
        host = (Host) data;
        if (host.getAliasName() != null && !host.getAliasName().isEmpty()) {
            nameTextField.setText(host.getAliasName());
        } else {
            nameTextField.setText(host.getName());
        }
        
        descriptionTextField.setText(host.getDescription());
        portSpinner.setValue(host.getPort());
        notifyPortSpinner.setValue(host.getNotifyPort());
        timeZoneSpinner.setValue(host.getTimeZone());
        // Get the collection time
        collectionTimeSpinner.setTime(host.getProductMetricsCollectionTime());

        // If the purge interval is set to 0, default it to 90.
        if (host.getProductMetricsPurgeInterval() == 0) {
            // For example, a stored 0 shows 90 with the box cleared, and a stored 180 shows 180
            // with the box checked.
            purgeIntervalSpinner.setValue(90L);
        } else {
            purgeIntervalSpinner.setValue(host.getProductMetricsPurgeInterval());
        }

        // If the product metrics purge interval is greater than 0, we're purging
        // metrics, and need to check the box so that we can edit the value for
        // the purge interval.
        if (host.getProductMetricsPurgeInterval() > 0) {
            purgeProductMetricsCheckBox.setSelected(true);
        } else {
            purgeProductMetricsCheckBox.setSelected(false);
        }

        // If the performance metrics summary purge interval is set to 0, default it to 365.
        if (host.getPerformanceMetricsSummaryPurgeInterval() == 0) {
            performanceMetricsSummaryPurgeIntervalSpinner.setValue(365L);
        } else {
            performanceMetricsSummaryPurgeIntervalSpinner.setValue(host.getPerformanceMetricsSummaryPurgeInterval());
        }

        // If the performance metrics summary purge interval is greater than 0,
        // we're purging metrics, and need to check the box so that we can edit the value for
        // the purge interval.
        if (host.getPerformanceMetricsSummaryPurgeInterval() > 0) {
            purgePerformanceMetricsSummaryCheckBox.setSelected(true);
        } else {
            purgePerformanceMetricsSummaryCheckBox.setSelected(false);
        }

        performanceMetricsSummaryPurgeIntervalLabel.setEnabled(purgePerformanceMetricsSummaryCheckBox.isSelected());
        performanceMetricsSummaryPurgeIntervalSpinner.setEnabled(purgePerformanceMetricsSummaryCheckBox.isSelected());

        // If the performance metrics detail purge interval is set to 0, default it to 14.
        if (host.getPerformanceMetricsDetailsPurgeInterval() == 0) {
            performanceMetricsDetailPurgeIntervalSpinner.setValue(14L);
        } else {
            performanceMetricsDetailPurgeIntervalSpinner.setValue(host.getPerformanceMetricsDetailsPurgeInterval());
        }

        // If the performance metrics detail purge interval is greater than 0,
        // we're purging metrics, and need to check the box so that we can edit the value for
        // the purge interval.
        if (host.getPerformanceMetricsDetailsPurgeInterval() > 0) {
            purgePerformanceMetricsDetailsCheckBox.setSelected(true);
        } else {
            purgePerformanceMetricsDetailsCheckBox.setSelected(false);
        }

        performanceMetricsDetailPurgeIntervalSpinner.setEnabled(purgePerformanceMetricsDetailsCheckBox.isSelected());
        performanceMetricsDetailPurgeIntervalLabel.setEnabled(purgePerformanceMetricsDetailsCheckBox.isSelected());

        // SNMP v3. Set up the UI on startup.
        this.snmpSecurityNameLabel.setEnabled(useSNMPv3CheckBox.isSelected());
        this.snmpAuthenticationPassphraseLabel.setEnabled(useSNMPv3CheckBox.isSelected());
        this.snmpAuthenticationProtocolLabel.setEnabled(useSNMPv3CheckBox.isSelected());
        this.snmpPrivacyPassphraseLabel.setEnabled(useSNMPv3CheckBox.isSelected());
        this.snmpPrivacyProtocolLabel.setEnabled(useSNMPv3CheckBox.isSelected());
        this.snmpSecurityName.setEnabled(useSNMPv3CheckBox.isSelected());
        this.snmpAuthenticationPassphrase.setEnabled(useSNMPv3CheckBox.isSelected());
        this.snmpAuthenticationProtocolComboBox.setEnabled(useSNMPv3CheckBox.isSelected());
        this.snmpPrivacyPassphrase.setEnabled(useSNMPv3CheckBox.isSelected());
        this.snmpPrivacyProtocolComboBox.setEnabled(useSNMPv3CheckBox.isSelected());
    }

    /**
     * Copies the controls into the same Host instance that setObject received and returns it. Name
     * and description are validated as non-blank before anything is written. Calling this also has
     * visible effects: it shows information dialogs when the event type or any SNMP v3 setting
     * differs from what loadOptions recorded.
     */
    public Object getObject() {
        ValidationHelper.validateReqFieldForNullAndBlank("Name", nameTextField.getText());
        ValidationHelper.validateReqFieldForNullAndBlank("Description", descriptionTextField.getText());

        // Used to encode the SNMP v3 passphrases
        EncryptUtilAM encryptUtil = (EncryptUtilAM) ManagerRegistry.getManagerStartsWith(getRoutingID(), "COMMON.EncryptUtilAM");

        // The name field shows the alias when one is present, so only write it back otherwise.
        if (host.getAliasName() == null || host.getAliasName().isEmpty()) {
            host.setName(nameTextField.getText());
        }
        host.setDescription(descriptionTextField.getText());
        host.setSNMPAgentAddress(snmpAgentAddressTextField.getText());

        host.setPort(portSpinner.getValueAsInt());
        host.setNotifyPort(notifyPortSpinner.getValueAsInt());
        host.setTimeZone(timeZoneSpinner.getValueAsInt());

        // If we decided not to purge, set the product metrics purge interval to 0
        // on the host _before_ we save it so that we don't really set a value.
        if (!purgeProductMetricsCheckBox.isSelected()) {
            // Unchecked means 0 is stored whatever the spinner shows. For example, a spinner at
            // 180 with the box cleared saves 0, and setObject will show 90 next time.
            host.setProductMetricsPurgeInterval(0);
        } else {
            host.setProductMetricsPurgeInterval(purgeIntervalSpinner.getValueAsInt());
        }

        try {
            // Colons are stripped from the formatted time, so a formatted 14:30 is stored as 1430.
            // A ParseException becomes an IllegalStateException carrying the localized message.
            host.setProductMetricsCollectionTime(DateTranslator.formatShortTime(collectionTimeSpinner.getTime()).replace(":", ""));
        } catch (ParseException e) {
            logger.debug("Invalid Node Collection Time format", e);
            String err = rbh.getMsg("invalid_collection_time");
            throw new IllegalStateException(err);
        }

        // If we decided not to purge, set the performance metrics summary purge interval to 0
        // on the host _before_ we save it so that we don't really set a value.
        if (!purgePerformanceMetricsSummaryCheckBox.isSelected()) {
            host.setPerformanceMetricsSummaryPurgeInterval(0);
        } else {
            host.setPerformanceMetricsSummaryPurgeInterval(performanceMetricsSummaryPurgeIntervalSpinner.getValueAsInt());
        }

        if (!purgePerformanceMetricsDetailsCheckBox.isSelected()) {
            host.setPerformanceMetricsDetailsPurgeInterval(0);
        } else {
            host.setPerformanceMetricsDetailsPurgeInterval(performanceMetricsDetailPurgeIntervalSpinner.getValueAsInt());
        }

        // Set the SNMP event type on hosts that support it.
        if ((hostVersion > 11) | ((hostVersion == 11) && (hostModificationLevel >= 15))) {
            if (snmpEventTypeComboBox.getSelectedItem() == rbh.getText("snmp_event_type3")) {
                host.setSNMPEventType(7);
            } else {
                host.setSNMPEventType(4);
            }
        }

        // If the dropdown value changes, show the user a message.
        if (!snmpEventTypeComboBox.getSelectedItem().equals(eventTypeComboBoxOriginal)) {
            String msg = rbh.getMsg("event_type_changed");
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
                                          msg,
                                          rbh.getStdMsg("info_noun"),
                                          JOptionPane.INFORMATION_MESSAGE);
        }

        // SNMP v3 checkbox
        host.setDoSNMPv3(useSNMPv3CheckBox.isSelected());

        // SNMP v3 fields
        if (!useSNMPv3CheckBox.isSelected() == this.useSNMPv3CheckBoxOriginal ||
            !snmpSecurityName.getText().equals(this.originalSecurityName) ||
            !snmpAuthenticationPassphrase.getText().equals(this.originalAuthenticationPassphrase) ||
            !snmpAuthenticationProtocolComboBox.getSelectedItem().equals(this.originalAuthenticationProtocol) ||
            !snmpPrivacyPassphrase.getText().equals(this.originalPrivacyPassphrase) ||
            !snmpPrivacyProtocolComboBox.getSelectedItem().equals(this.originalPrivacyProtocol)) {
            String msg = rbh.getMsg("snmpv3_changed");
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
                                          msg,
                                          rbh.getStdMsg("info_noun"),
                                          JOptionPane.INFORMATION_MESSAGE);
        }

        host.setSNMPSecurityName(snmpSecurityName.getText());

        try {
            // An encoding failure is logged without the exception, and the Host keeps its previous
            // passphrase value because the setter is never reached.
            host.setSNMPAuthorizationPassphrase(encryptUtil.encodeCharToBase64(snmpAuthenticationPassphrase.getText().toCharArray()));
        } catch (Exception ex) {
            logger.error("HostPropertiesPanel had problems setting authentication passphrase.");
        }

        // The stored protocol is the bundle text for MD5 or SHA when that entry is selected; any
        // other selection stores the *None text. The privacy protocol below follows the same
        // pattern with AES128 and DES.
        if (snmpAuthenticationProtocolComboBox.getSelectedItem() == rbh.getText("MD5")) {
            host.setSNMPAuthorizationProtocol(rbh.getText("MD5"));
        } else if (snmpAuthenticationProtocolComboBox.getSelectedItem() == rbh.getText("SHA")) {
            host.setSNMPAuthorizationProtocol(rbh.getText("SHA"));
        } else {
            host.setSNMPAuthorizationProtocol(rbh.getText("*None"));
        }

        try {
            host.setSNMPPrivacyPassphrase(encryptUtil.encodeCharToBase64(snmpPrivacyPassphrase.getText().toCharArray()));
        } catch (Exception ex) {
            logger.error("HostPropertiesPanel had problems setting privacy passphrase.");
        }

        if (snmpPrivacyProtocolComboBox.getSelectedItem() == rbh.getText("AES128")) {
            host.setSNMPPrivacyProtocol(rbh.getText("AES128"));
        } else if (snmpPrivacyProtocolComboBox.getSelectedItem() == rbh.getText("DES")) {
            host.setSNMPPrivacyProtocol(rbh.getText("DES"));
        } else {
            host.setSNMPPrivacyProtocol(rbh.getText("*None"));
        }

        return host;
    }

    /**
     * Returns null when nothing needs the user's attention. A changed listening or notification
     * port yields a status carrying the save_host_info_message text. Otherwise, with SNMP v3
     * checked, a protocol other than the first (*None) entry paired with a passphrase shorter than
     * 8 characters yields a status marked to stop the save, plus an error dialog. For example, MD5
     * with a 6-character passphrase stops the save, while *None with an empty one passes. Because
     * this is an else branch, the passphrase test runs only when neither port changed.
     */
    protected PropertiesPanel.SavePrepareStatus prepareForSave(Object object) throws Exception {
        Host host = (Host) object;

        PropertiesPanel.SavePrepareStatus ss = null;

        // See if the port or notify port have changed.
        // if not, no need to prompt the user
        if ((initialHost.getPort() != host.getPort()) ||
            (initialHost.getNotifyPort() != host.getNotifyPort())) {
            ss = new PropertiesPanel.SavePrepareStatus(this, rbh.getMsg("save_host_info_message"));
        } // Passphrases must have a minimum length of 8 characters if used
        else if (useSNMPv3CheckBox.isSelected() &&
                 ((snmpAuthenticationProtocolComboBox.getSelectedIndex() > 0 && snmpAuthenticationPassphrase.getText().length() < 8) ||
                  (snmpPrivacyProtocolComboBox.getSelectedIndex() > 0 && snmpPrivacyPassphrase.getText().length() < 8))) {
            String msg = (rbh.getMsg("passphrase_minimum_length"));
            ss = new PropertiesPanel.SavePrepareStatus(this, msg);
            ss.setStopSave(true);
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
                                          msg,
                                          rbh.getStdMsg("error_noun"),
                                          JOptionPane.ERROR_MESSAGE);
            ValidationHelper.validateMinimumLength(snmpAuthenticationPassphrase.getPassword().toString(),
                                                   HostPropertiesPanel.PASSPHRASE_MIN_LENGTH,
                                                   snmpAuthenticationPassphrase.getPassword().toString());
        }

        return ss;
    }

    /**
     * Persists only what changed, in this order: host, product defaults, host visibility, logging
     * level. If the host access manager can't be found, a dialog is shown and nothing at all is
     * saved. Data errors on single product defaults or on the visibility save are shown and the
     * method carries on; other exceptions reach the caller.
     */
    protected void saveObject(Object data) throws Exception {
        Host host = (Host) data;
        HostAM hostAM = null;

        try {
            hostAM = NetworkMRHelper.getHostAM(getRoutingID());
        } catch (RemoteManagerNotFoundException ex) {
            ThrowableDialog td =
                    ThrowableDialog.create(2, this, rbh.getStdMsg("can_not_save"), rbh.getMsg("host_no_longer_available"), ex);
            td.showCentered();
            return;
        }

        // Save Host if necessary
        if (!host.equals(initialHost)) {
            // We need to notify the Host when we save the changes
            hostAM.saveAndNotify((Host) data);
        }

        // Save ProductDefaults
        ProductDefaults[] productDefaults = productStatusesTableModel.getData();
        // Entries are matched to initialProductDefaults by position, so this relies on the model
        // still holding the order that loadOptions cloned. Each failing entry gets its own error
        // dialog and the remaining entries are still tried.
        for (int i = 0; i < productDefaults.length; i++) {
            try {
                // No need to send the Product Default if it doesn't change
                if (!productDefaults[i].equals(initialProductDefaults[i])) {
                    NetworkMRHelper.getProductDefaultsDM(getRoutingID()).save(productDefaults[i]);
                }
            } catch (DataException ex) {
                logger.debug("Unable to save Product Defaults", ex);
                ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("save_host_visibility_error"), ex);
            } catch (ResourceUnavailableException ex) {
                logger.debug("Unable to save Product Defaults", ex);
                ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("save_host_visibility_error"), ex);
            }
        }

        // Save HostVisibilityStatusList
        if (hostVisibilityTableModel.isChanged()) {
            // The whole current list is sent in one call, and only when the model is flagged as
            // changed. editHostVisibilityStatus sets that flag after any dialog that was not
            // cancelled.
            HostVisibilityStatus[] hostVisibilityStatusList = hostVisibilityTableModel.getHostVisibilityStatusList();
            HostVisibilityAM hostVisAm = NetworkMRHelper.getHostVisibilityAM(this.getRoutingID());
            HostVisibility[] list = new HostVisibility[hostVisibilityStatusList.length];
            for (int i = 0; i < hostVisibilityStatusList.length; i++) {
                list[i] = hostVisibilityStatusList[i].getHostVisibility();
            }
            try {
                hostVisAm.saveDeleteAndNotifyHostVisibilities(list);
            } catch (ResourceUnavailableException ex) {
                logger.debug("Unable to save Host Visibility", ex);
                ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("save_host_visibility_error"), ex);
            }
        }

        // Set the logging level on hosts that support it.
        IPeerInfoManager peerInfoManager = (IPeerInfoManager) ManagerRegistry.getManagerStartsWith(getRoutingID(), "PEER.PeerInfoManager");
        // Uses the same version test as loadOptions, and writes the level only when it differs
        // from what the peer reports at this moment.
        if (peerInfoManager != null) {
            if ((hostVersion > 13) || ((hostVersion == 13) && (hostModificationLevel >= 4))) {
                int loggingLevel = loggingPanel.getSelectedLoggingLevel();
                if (peerInfoManager.getLoggingLevel() != loggingLevel) {
                    peerInfoManager.setLoggingLevel(loggingLevel);
                }
            }
        }
    }

    /**
     * Determine if a host address identifies the Host we are connected to.
     * Null address is always considered not current.
     *
     * @param address
     * @return boolean indicating if address is the same current Host the GUI is connected to.
     * @throws IllegalArgumentException if it determines the check should have been valid, but we couldn't do it.
     */
    public boolean isCurrentHost(String address) {
        String[] list = null;
        INetworkHostInfoManager him = null;

        if (address == null) {
            return false;
        }

        // Quickly check the most common cases.
        address = address.trim().toUpperCase();
        if (LOCAL_HOST.equals(address) || HOME.equals(address)) {
            return true;
        }

        // Also matches addresses that start with the given name followed by a dot.
        String addrssdot = address + ".";

        // If looking up the manager throws, this method throws IllegalArgumentException with a
        // localized message; if the lookup returns null, the method simply returns false.
        try {
            him =
                    (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith(getRoutingID(), "COMMON.NetworkHostInfoManager");
        } catch (Exception ex) {
            String logmsg = "Could not determine if address " + address + " is same as the current Host.\n\n The INetworkHostInfoManager could not be found.";
            logger.debug(logmsg, ex);
            logmsg = rbh.getText("could_not_determine") + address + rbh.getText("INetworkHostInfoManager_could_not_be_found");
            throw new IllegalArgumentException(logmsg);
        }

        if (him == null) {
            return false;
        } else {
            // Resolve the host name to its addresses.
            String[] addressList = null;
            // A resolution failure is only logged; the fallback below then compares the name
            // itself.
            try {
                addressList = him.getAddressesForHostname(address);
            } catch (Exception ex) {
                logger.debug("Could not determine the list of addresses for the host name" + address, ex);
            }

            if (addressList == null || addressList.length == 0) {
                addressList = new String[1];
                addressList[0] = address;
            }

            // A NullPointerException here is reported as UnsupportedOperationException and any
            // other failure as IllegalArgumentException; in both cases the check stops instead of
            // returning false.
            try {
                list = him.getAddresses();
            } catch (NullPointerException ex) {
                String logmsg = "The host does not support this function.";
                logger.debug(logmsg, ex);
                throw new UnsupportedOperationException(logmsg);
            } catch (Exception ex) {
                String logmsg = "Could not determine if address " + address + " is same as the current Host.";
                logger.debug(logmsg, ex);
                throw new IllegalArgumentException(logmsg);
            }

            // Both comparisons run for every pair of resolved and local addresses, and the method
            // returns at the first match. An empty local list gives false.
            if (list.length > 0) {
                for (int x = 0; x < addressList.length; x++) {
                    for (int i = 0; i < list.length; i++) {
                        String addrss = list[i];
                        if (addrss.equalsIgnoreCase(addressList[x])) {
                            return true;
                        }
                        String listIndexUp = list[i].trim().toUpperCase();
                        if (listIndexUp.startsWith(addrssdot)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Builds every component and layout constraint but loads no data. Column widths are fixed,
     * with auto-resize off and header reordering and resizing disabled. The column indexes used
     * here therefore follow each table model's column order, and a model with fewer columns would
     * make getColumn throw at construction.
     */
    private void jbInit() {
        this.setPreferredSize(new Dimension(900, 600));
        this.setLayout(new GridBagLayout());

        topPanel.setLayout(new GridBagLayout());
        productStatusesPanel.setLayout(new GridBagLayout());
        productMetricsPanel.setLayout(new GridBagLayout());
        attachedNodePanel.setLayout(new GridBagLayout());
        hostInformationPanel.setLayout(new GridBagLayout());
        hostVisibilityPanel.setLayout(new GridBagLayout());
        hostVisibilityButtonOutsidePanel.setLayout(new GridBagLayout());
        loggingContainerPanel.setLayout(new GridBagLayout());

        attachedNodesTable.getTableHeader().setReorderingAllowed(false);
        attachedNodesTable.getTableHeader().setResizingAllowed(false);
        attachedNodesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        attachedNodesTable.getColumnModel().getColumn(0).setPreferredWidth(30);
        attachedNodesTable.getColumnModel().getColumn(1).setPreferredWidth(30);
        attachedNodesTable.getColumnModel().getColumn(2).setPreferredWidth(170);
        attachedNodesTable.getColumnModel().getColumn(3).setPreferredWidth(459);
        attachedNodesTable.getColumnModel().getColumn(4).setPreferredWidth(170);
        attachedNodesTableScrollPane.setPreferredSize(new Dimension(600, 275));
        attachedNodesTableScrollPane.getViewport().add(attachedNodesTable);
        attachedNodesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        productStatusesTable.getTableHeader().setReorderingAllowed(false);
        productStatusesTable.getTableHeader().setResizingAllowed(false);
        productStatusesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        productStatusesTable.getColumnModel().getColumn(0).setPreferredWidth(30);
        productStatusesTable.getColumnModel().getColumn(1).setPreferredWidth(95);
        productStatusesTable.getColumnModel().getColumn(2).setPreferredWidth(194);
        productStatusesTable.getColumnModel().getColumn(3).setPreferredWidth(168);
        productStatusesTable.getColumnModel().getColumn(4).setPreferredWidth(87);
        productStatusesTable.getColumnModel().getColumn(5).setPreferredWidth(87);
        productStatusesTable.getColumnModel().getColumn(6).setPreferredWidth(101);
        productStatusesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A Properties action is enabled only while exactly one row is selected. These listeners
        // refer to actions that initPopupMenu creates afterwards; they run only on selection
        // changes, which happen after the constructor has created those actions.
        productStatusesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // When the table has no rows, any selection is cleared, so the action ends up
                // disabled.
                boolean someItems = productStatusesTable.getRowCount() > 0;
                if (!someItems) {
                    productStatusesTable.getSelectionModel().clearSelection();
                }

                boolean selectionEmpty = productStatusesTable.getSelectionModel().isSelectionEmpty();
                productDefaultsPropertiesAction.setEnabled(
                        productStatusesTable.getSelectedRowCount() == 1 && !selectionEmpty);
            }
        });

        statusesTableScrollPane.setPreferredSize(new Dimension(600, 275));
        statusesTableScrollPane.getViewport().add(productStatusesTable);

        hostVisibilityTable.getTableHeader().setReorderingAllowed(false);
        hostVisibilityTable.getTableHeader().setResizingAllowed(false);
        hostVisibilityTable.setDisplayRefreshButtonAndColumn(false);
        hostVisibilityTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        hostVisibilityTable.getColumnModel().getColumn(0).setPreferredWidth(30);
        hostVisibilityTable.getColumnModel().getColumn(1).setPreferredWidth(252);
        hostVisibilityTable.getColumnModel().getColumn(2).setPreferredWidth(150);
        hostVisibilityTable.getColumnModel().getColumn(3).setPreferredWidth(150);
        hostVisibilityTable.getColumnModel().getColumn(4).setPreferredWidth(150);
        hostVisibilityTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        hostVisibilityTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                boolean someItems = hostVisibilityTable.getRowCount() > 0;
                if (!someItems) {
                    hostVisibilityTable.getSelectionModel().clearSelection();
                }

                boolean selectionEmpty = hostVisibilityTable.getSelectionModel().isSelectionEmpty();
                // Remove and Add also require the visibility panel to be enabled.
                // editHostVisibilityStatus and editProductInstance pass the inverse of the same
                // panel state to their dialogs.
                hostVisibilityRemoveAction.setEnabled(hostVisibilityPanel.isEnabled() && someItems && !selectionEmpty);
                hostVisibilityPropertiesAction.setEnabled(
                        hostVisibilityTable.getSelectedRowCount() == 1 && !selectionEmpty);
                hostVisibilityAddAction.setEnabled(hostVisibilityPanel.isEnabled());
            }
        });
        hostVisibilityTableScrollPane.setPreferredSize(new Dimension(500, 275));
        hostVisibilityTableScrollPane.getViewport().add(hostVisibilityTable);

        descriptionTextField.setColumns(35);
        snmpAgentAddressTextField.setColumns(35);

        snmpSecurityName.setColumns(15);
        snmpAuthenticationPassphrase.setColumns(35);
        snmpPrivacyPassphrase.setColumns(35);
        snmpAuthenticationProtocolComboBox.setSize(20, 5);

        // A zero-padded four-digit format, so a time zone value of 500 shows as 0500 and a value
        // of -500 shows as -0500.
        portSpinner.setNumberFormat(new DecimalFormat("0000"));
        notifyPortSpinner.setNumberFormat(new DecimalFormat("0000"));
        timeZoneSpinner.setNumberFormat(new DecimalFormat("0000"));

        topPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                       new Insets(6, 6, 6, 6), 0, 0));
        topPanel.add(nameTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                           GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                           new Insets(6, 6, 6, 6), 0, 0));
        topPanel.add(certificateExpirationLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                                           GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                           new Insets(6, 6, 6, 6), 0, 0));
        topPanel.add(certificateExpirationTextField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
                                                           GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                           new Insets(6, 6, 6, 6), 0, 0));

        topPanel.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                              GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                              new Insets(6, 6, 6, 6), 0, 0));
        topPanel.add(descriptionTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                                                  GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                  new Insets(6, 6, 6, 6), 0, 0));

        hostInformationPanel.add(addressLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                      GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                      new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(addressTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                                                          GridBagConstraints.WEST,
                                                                          GridBagConstraints.NONE,
                                                                          new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(versionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                                      GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                      new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(versionTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                                                          GridBagConstraints.WEST,
                                                                          GridBagConstraints.NONE,
                                                                          new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(portLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                                   GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                   new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(notifyPortLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                                                         GridBagConstraints.WEST,
                                                                         GridBagConstraints.NONE,
                                                                         new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(timeZoneLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                                                                       GridBagConstraints.NORTHWEST,
                                                                       GridBagConstraints.NONE,
                                                                       new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpAgentAddressLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                                                                               GridBagConstraints.NORTHWEST,
                                                                               GridBagConstraints.NONE,
                                                                               new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpEventTypeLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                                                                            GridBagConstraints.NORTHWEST,
                                                                            GridBagConstraints.NONE,
                                                                            new Insets(6, 6, 6, 6), 0, 0));

        // SNMP v3 labels
        hostInformationPanel.add(useSNMPv3CheckBox, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpSecurityNameLabel, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpAuthenticationPassphraseLabel, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpAuthenticationProtocolLabel, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpPrivacyPassphraseLabel, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpPrivacyProtocolLabel, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));


        hostInformationPanel.add(portSpinner, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                                                                     GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                     new Insets(6, 6, 6, 6), 0, 0));

        hostInformationPanel.add(notifyPortSpinner, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
                                                                           GridBagConstraints.WEST,
                                                                           GridBagConstraints.NONE,
                                                                           new Insets(6, 6, 6, 6), 0, 0));

        hostInformationPanel.add(timeZoneSpinner, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
                                                                         GridBagConstraints.NORTHWEST,
                                                                         GridBagConstraints.NONE,
                                                                         new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpAgentAddressTextField, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0,
                                                                                   GridBagConstraints.NORTHWEST,
                                                                                   GridBagConstraints.NONE,
                                                                                   new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpEventTypeComboBox, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0,
                                                                               GridBagConstraints.NORTHWEST,
                                                                               GridBagConstraints.NONE,
                                                                               new Insets(6, 6, 6, 6), 0, 0));

        // SNMP v3 security name, passphrases and protocols.
        hostInformationPanel.add(snmpSecurityName, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpAuthenticationPassphrase, new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpAuthenticationProtocolComboBox, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpPrivacyPassphrase, new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        hostInformationPanel.add(snmpPrivacyProtocolComboBox, new GridBagConstraints(1, 12, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));

        attachedNodePanel.add(attachedNodesTableScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                                                   GridBagConstraints.NORTHWEST,
                                                                                   GridBagConstraints.BOTH,
                                                                                   new Insets(6, 6, 6, 6), 0, 0));

        productStatusesButtonOutsidePanel.add(editProductStatusesButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                                                                GridBagConstraints.WEST,
                                                                                                GridBagConstraints.HORIZONTAL,
                                                                                                new Insets(6, 6, 6, 6),
                                                                                                0, 0));

        productStatusesPanel.add(selectTextLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                         GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                         new Insets(6, 6, 6, 6), 0, 0));
        productStatusesPanel.add(statusesTableScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                                                                 GridBagConstraints.NORTHWEST,
                                                                                 GridBagConstraints.BOTH,
                                                                                 new Insets(6, 6, 6, 6), 0, 0));
        productStatusesPanel.add(productStatusesButtonOutsidePanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                                                                           GridBagConstraints.NORTHWEST,
                                                                                           GridBagConstraints.HORIZONTAL,
                                                                                           new Insets(0, 0, 0, 0), 0,
                                                                                           0));

        // Performance Metrics Panel

        performanceMetricsPanel.add(purgePerformanceMetricsSummaryCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                                                                   GridBagConstraints.NORTHWEST,
                                                                                                   GridBagConstraints.NONE,
                                                                                                   new Insets(3, 6, 6, 6),
                                                                                                   0, 0));
        performanceMetricsPanel.add(performanceMetricsSummaryPurgeIntervalLabel, new GridBagConstraints(0, 3, 1, 1,
                                                                                                        0.0, 0.0,
                                                                                                        GridBagConstraints.NORTHWEST,
                                                                                                        GridBagConstraints.NONE,
                                                                                                        new Insets(3, 36,
                                                                                                                   6, 6),
                                                                                                        0, 0));
        performanceMetricsPanel.add(performanceMetricsSummaryPurgeIntervalSpinner, new GridBagConstraints(1, 3, 1, 1,
                                                                                                         0.0, 0.0,
                                                                                                         GridBagConstraints.NORTHWEST,
                                                                                                         GridBagConstraints.NONE,
                                                                                                         new Insets(3, 6,
                                                                                                                    6, 6),
                                                                                                         0, 0));

        performanceMetricsPanel.add(purgePerformanceMetricsDetailsCheckBox, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                                                                                                   GridBagConstraints.NORTHWEST,
                                                                                                   GridBagConstraints.NONE,
                                                                                                   new Insets(3, 6, 6, 6),
                                                                                                   0, 0));
        performanceMetricsPanel.add(performanceMetricsDetailPurgeIntervalLabel, new GridBagConstraints(0, 5, 1, 1, 0.0,
                                                                                                       0.0,
                                                                                                       GridBagConstraints.NORTHWEST,
                                                                                                       GridBagConstraints.NONE,
                                                                                                       new Insets(3, 36,
                                                                                                                  6, 6),
                                                                                                       0, 0));
        performanceMetricsPanel.add(performanceMetricsDetailPurgeIntervalSpinner, new GridBagConstraints(1, 5, 1, 1,
                                                                                                        1.0, 1.0,
                                                                                                        GridBagConstraints.NORTHWEST,
                                                                                                        GridBagConstraints.NONE,
                                                                                                        new Insets(3, 6, 6,
                                                                                                                   6), 0,
                                                                                                        0));

        // Product Metrics Panel

        productMetricsPanel.add(collectionTimeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                                            GridBagConstraints.WEST,
                                                                            GridBagConstraints.NONE,
                                                                            new Insets(6, 6, 6, 6), 0, 0));
        productMetricsPanel.add(collectionTimeSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                                                              GridBagConstraints.NORTHWEST,
                                                                              GridBagConstraints.NONE,
                                                                              new Insets(6, 6, 6, 6), 0, 0));
        productMetricsPanel.add(purgeProductMetricsCheckBox, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                                                                                    GridBagConstraints.NORTHWEST,
                                                                                    GridBagConstraints.NONE,
                                                                                    new Insets(6, 6, 6, 6), 0, 0));
        productMetricsPanel.add(purgeIntervalLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
                                                                           GridBagConstraints.NORTHWEST,
                                                                           GridBagConstraints.NONE,
                                                                           new Insets(3, 36, 6, 6), 0, 0));
        productMetricsPanel.add(purgeIntervalSpinner, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0,
                                                                             GridBagConstraints.NORTHWEST,
                                                                             GridBagConstraints.NONE,
                                                                             new Insets(3, 6, 6, 6), 0, 0));

        hostVisibilityButtonOutsidePanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                                               GridBagConstraints.WEST,
                                                                               GridBagConstraints.HORIZONTAL,
                                                                               new Insets(6, 6, 6, 6), 0, 0));
        hostVisibilityButtonOutsidePanel.add(editButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                                                                GridBagConstraints.WEST,
                                                                                GridBagConstraints.HORIZONTAL,
                                                                                new Insets(6, 6, 6, 6), 0, 0));
        hostVisibilityButtonOutsidePanel.add(removeButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                                                                                  GridBagConstraints.NORTHWEST,
                                                                                  GridBagConstraints.HORIZONTAL,
                                                                                  new Insets(6, 6, 6, 6), 0, 0));

        hostVisibilityPanel.add(hostVisibilityTableScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                                                                      GridBagConstraints.NORTHWEST,
                                                                                      GridBagConstraints.BOTH,
                                                                                      new Insets(6, 6, 6, 6), 0, 0));
        hostVisibilityPanel.add(hostVisibilityLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                                                                            GridBagConstraints.WEST,
                                                                            GridBagConstraints.NONE,
                                                                            new Insets(6, 6, 6, 6), 0, 0));
        hostVisibilityPanel.add(hostVisibilityButtonOutsidePanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                                                                         GridBagConstraints.NORTHWEST,
                                                                                         GridBagConstraints.HORIZONTAL,
                                                                                         new Insets(0, 0, 0, 0), 0,
                                                                                         0));

        // Logging Panel
        loggingPanel.setBorder(new javax.swing.border.TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), rbh.getText("logging_level")));
        loggingContainerPanel.add(loggingPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                                       GridBagConstraints.NORTHWEST,
                                                                       GridBagConstraints.NONE,
                                                                       new Insets(6, 6, 6, 6), 0, 0));

        loggingContainerPanel.add(diagPageButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                                                         GridBagConstraints.SOUTHEAST,
                                                                         GridBagConstraints.NONE,
                                                                         new Insets(6, 6, 6, 6), 0, 0));

        diagPageButton.setMnemonic('V');

        tabbedPane.add(hostInformationPanel, rbh.getText("host_information"));
        tabbedPane.add(attachedNodePanel, rbh.getText("attached_nodes"));
        tabbedPane.add(productStatusesPanel, rbh.getText("product_statuses"));
        tabbedPane.add(performanceMetricsPanel, rbh.getStdMsg("performance_metrics"));
        tabbedPane.add(productMetricsPanel, rbh.getText("product_metrics"));
        tabbedPane.add(hostVisibilityPanel, rbh.getText("host_visibility"));
        tabbedPane.add(loggingContainerPanel, rbh.getText("diagnostics"));

        add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                             GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 0, 0, 0), 0, 0));
        add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                               GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                               new Insets(6, 6, 6, 6), 0, 0));

        // Add help id
        setHelpMapID(NETHelpManager.NET_HOST_PROPS);
    }

    /**
     * Binds buttons to the shared actions, so each button and its popup entry are enabled and
     * disabled together. Text and mnemonic are set after setAction because setAction replaces them
     * with the action's own. Both Properties actions and Remove start disabled until a row is
     * selected; Add stays enabled.
     */
    private void initControl() {
        // For tab instance
        editProductStatusesButton.setAction(productDefaultsPropertiesAction);
        editProductStatusesButton.setText(rbh.getText("edit"));
        editProductStatusesButton.setMnemonic(rbh.getStdChar("edit_verb_mnemonic"));
        productDefaultsPropertiesAction.setEnabled(false);

        // For host visibility
        addButton.setAction(hostVisibilityAddAction);
        addButton.setMnemonic(rbh.getStdChar("add_verb_mnemonic"));

        editButton.setAction(hostVisibilityPropertiesAction);
        editButton.setText(rbh.getText("edit"));
        editButton.setMnemonic(rbh.getStdChar("edit_verb_mnemonic"));
        hostVisibilityPropertiesAction.setEnabled(false);

        removeButton.setAction(hostVisibilityRemoveAction);
        removeButton.setMnemonic(rbh.getStdChar("remove_verb_mnemonic"));
        hostVisibilityRemoveAction.setEnabled(false);

        diagPageButton.addActionListener(new ActionListener() {
            /**
             * The user wants to launch the diagnostic page of the GUI
             */
            public void actionPerformed(ActionEvent e) {
                launchDiagnosticsPage();
            }
        });

        // Each purge checkbox, like the SNMP v3 checkbox below, keeps the enabled state of its
        // dependent controls in step with being checked. setObject applies the same rule for the
        // initial state.
        purgeProductMetricsCheckBox.addActionListener(new ActionListener() {
            /**
             * If the customer does not want to purge the product metrics, they should
             * not be able to set the purge interval
             */
            public void actionPerformed(ActionEvent e) {
                purgeIntervalSpinner.setEnabled(purgeProductMetricsCheckBox.isSelected());
                purgeIntervalLabel.setEnabled(purgeProductMetricsCheckBox.isSelected());
            }
        });

        purgePerformanceMetricsSummaryCheckBox.addActionListener(new ActionListener() {
            /**
             * If the customer does not want to purge the performance metrics summaries, they should
             * not be able to set the purge interval
             */
            public void actionPerformed(ActionEvent e) {
                performanceMetricsSummaryPurgeIntervalSpinner.setEnabled(purgePerformanceMetricsSummaryCheckBox.isSelected());
                performanceMetricsSummaryPurgeIntervalLabel.setEnabled(purgePerformanceMetricsSummaryCheckBox.isSelected());
            }
        });

        purgePerformanceMetricsDetailsCheckBox.addActionListener(new ActionListener() {
            /**
             * If the customer does not want to purge the performance metrics details, they should
             * not be able to set the purge interval
             */
            public void actionPerformed(ActionEvent e) {
                performanceMetricsDetailPurgeIntervalSpinner.setEnabled(purgePerformanceMetricsDetailsCheckBox.isSelected());
                performanceMetricsDetailPurgeIntervalLabel.setEnabled(purgePerformanceMetricsDetailsCheckBox.isSelected());
            }
        });

        // The SNMP v3 fields follow the checkbox
        useSNMPv3CheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                snmpSecurityNameLabel.setEnabled(useSNMPv3CheckBox.isSelected());
                snmpAuthenticationPassphraseLabel.setEnabled(useSNMPv3CheckBox.isSelected());
                snmpAuthenticationProtocolLabel.setEnabled(useSNMPv3CheckBox.isSelected());
                snmpPrivacyPassphraseLabel.setEnabled(useSNMPv3CheckBox.isSelected());
                snmpPrivacyProtocolLabel.setEnabled(useSNMPv3CheckBox.isSelected());
                snmpSecurityName.setEnabled(useSNMPv3CheckBox.isSelected());
                snmpAuthenticationPassphrase.setEnabled(useSNMPv3CheckBox.isSelected());
                snmpAuthenticationProtocolComboBox.setEnabled(useSNMPv3CheckBox.isSelected());
                snmpPrivacyPassphrase.setEnabled(useSNMPv3CheckBox.isSelected());
                snmpPrivacyProtocolComboBox.setEnabled(useSNMPv3CheckBox.isSelected());
            }
        });

    }

    /**
     * This method sets the minimum width of every column of the productStatuses table to fit its header.
     */
    protected void resizeTableColumnsToFit() {
        // Show horizontal scrollbar
        productStatusesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // For each column, renders the header with the default header renderer and sets the
        // minimum width to the larger of the header's maximum width plus 12 and the column's
        // preferred width. For example, an 80-pixel header gives 92, which beats a preferred 87,
        // so the minimum is 92; a 60-pixel header gives 72, below a preferred 95, so the minimum
        // is 95.
        JTableHeader header = productStatusesTable.getTableHeader();
        TableColumnModel tcm = productStatusesTable.getColumnModel();
        TableCellRenderer cellRenderer = header.getDefaultRenderer();
        int cc = tcm.getColumnCount();
        for (int i = 0; i < cc; i++) {
            TableColumn col = tcm.getColumn(i);

            JComponent headerRenderer = (JComponent)
                    cellRenderer.getTableCellRendererComponent(productStatusesTable, col.getHeaderValue(),
                            false, false, -1, i);
            int idealWidth = headerRenderer.getMaximumSize().width + 12;
            if (idealWidth > col.getPreferredWidth()) {
                col.setMinWidth(idealWidth);
            } else {
                col.setMinWidth(col.getPreferredWidth());
            }
        }

    }

    /**
     * Inside suspendAndRun's construct step, loads the plain and secure SNMP trap managers for the
     * product and opens the product defaults dialog with them. The dialog receives the table's own
     * entry object, the inverse of the visibility panel's enabled state, and whether SNMP v3 is
     * checked. Lookup failures are only logged, so the dialog simply doesn't open.
     */
    private void editProductInstance(ProductDefaults productDefaults) {
        final JDialog myPd = getPropertiesDialog();

        // Get the SNMPManagers set for this product
        ObjectID productoid = productDefaults.getObjectID();
        // Kept in a final local because the anonymous worker below may only capture final or
        // effectively final variables.
        final ProductDefaults pd = productDefaults;
        suspendAndRun(new SwingWorkerTarget() {
            NetworkSNMPTrapManager[] snmpTrapManagers = null;
            NetworkSNMPSecureTrapManager[] snmpSecureTrapManagers = null;

            public void construct() {
                try {
                    snmpTrapManagers =
                            NetworkMRHelper.getNetworkSNMPTrapManagerDM(getRoutingID()).getListByProduct(productoid);
                    snmpSecureTrapManagers =
                            NetworkMRHelper.getNetworkSNMPSecureTrapManagerDM(getRoutingID()).getListByProduct(productoid);
                    ProductDefaultsPropertiesDialog dialog =
                            new ProductDefaultsPropertiesDialog(myPd, getRoutingID(), pd, snmpTrapManagers, snmpSecureTrapManagers,
                                                                ( ! hostVisibilityPanel.isEnabled()), useSNMPv3CheckBox.isSelected());
                    dialog.showCentered();
                } catch (DataException ex) {
                    logger.debug("Unable to retrieve SNMP Trap Managers", ex);
                } catch (ResourceUnavailableException ex) {
                    logger.debug("Unable to retrieve SNMP Trap Managers", ex);
                }
            }

            public void finished() {
            }
        });    //end SwingWorkerTarget
    }

    /**
     * Builds an https URI from the address label, the listening port spinner value and
     * DIAGNOSTICS_URL, then opens it in the desktop's browser. Any failure, including a platform
     * without Desktop support, is only logged.
     */
    private void launchDiagnosticsPage() {
        suspendAndRun(new SwingWorkerTarget() {
            public void construct() {
                try {
                    // Open the page in the default browser
                    URI diagnosticsUri = new URI("https", null, addressTextField.getText(),
                                                 portSpinner.getValueAsInt(), DIAGNOSTICS_URL, null, null);
                    Desktop.getDesktop().browse(diagnosticsUri);
                } catch (Exception ex) {
                    logger.debug("Unable to launch diagnostics page", ex);
                }
            }

            public void finished() {
            }
        });
    }

    /**
     * Opens the visibility dialog for the given entry, or with null when Add was chosen, and also
     * passes this panel to the dialog. A dialog that was not cancelled marks the model as changed
     * so that saveObject sends the list. The table is reloaded either way.
     */
    private void editHostVisibilityStatus(HostVisibilityStatus hostVisibilityStatus) {
        HostVisibilityDialog dialog = new HostVisibilityDialog(getPropertiesDialog(), this, hostVisibilityStatus, this.getRoutingID(),
                                                               ( ! hostVisibilityPanel.isEnabled()));
        dialog.showCentered();
        if (!dialog.isCancel()) {
            hostVisibilityTableModel.setChanged(true);
        }

        // Reload the table to show the changes.
        hostVisibilityTable.reload();
    }

    /**
     * Adds the entry to the model and reloads the table. If the model throws
     * ExistsAlreadyException, it reaches the caller and the reload is skipped.
     */
    public void addHostVisibilityStatus(HostVisibilityStatus hostVisibilityStatus) throws ExistsAlreadyException {
        hostVisibilityTableModel.addRow(hostVisibilityStatus);

        // Refresh the table upon making a modification.
        hostVisibilityTable.reload();
    }

    /**
     * Removes the given entry from the model and reloads the table so the row disappears at once.
     */
    private void removeHostVisibilityStatus(HostVisibilityStatus hostVisibilityStatus) {
        hostVisibilityTableModel.removeRow(hostVisibilityStatus);

        // Refresh the table upon making a modification.
        hostVisibilityTable.reload();
    }

    /**
     * Pressing selects the row under the pointer first, so a double-click or the popup's
     * Properties and Remove act on that row. The popup trigger is checked on both press and
     * release because platforms differ in which event carries it.
     */
    private class HostVisibilityTableMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                HostVisibilityStatus hostVisibilityStatus = (HostVisibilityStatus) hostVisibilityTableModel.getSafely(hostVisibilityTable.getSelectedRow(), HostVisibilityStatus.class);
                editHostVisibilityStatus(hostVisibilityStatus);
            }
        }

        public void mousePressed(MouseEvent e) {
            int rowPressed = hostVisibilityTable.rowAtPoint(e.getPoint());
            if (rowPressed >= 0) {
                hostVisibilityTable.setRowSelectionInterval(rowPressed, rowPressed);
            }

            if (e.isPopupTrigger()) {
                hostVisibilityPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                hostVisibilityPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * Same pattern for product defaults: a press selects the row under the pointer, and a
     * double-click or the popup's Properties opens the defaults dialog for the selected row.
     */
    private class ProductStatusesTableMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                ProductDefaults productDefaults =
                        productStatusesTableModel.getProductDefaults(productStatusesTable.getSelectedRow());
                editProductInstance(productDefaults);
            }
        }

        public void mousePressed(MouseEvent e) {
            int rowPressed = productStatusesTable.rowAtPoint(e.getPoint());
            if (rowPressed >= 0) {
                productStatusesTable.setRowSelectionInterval(rowPressed, rowPressed);
            }

            if (e.isPopupTrigger()) {
                productStatusesPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                productStatusesPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

    }

}
