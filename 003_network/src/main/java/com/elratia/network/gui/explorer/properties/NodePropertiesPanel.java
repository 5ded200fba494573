/*
 * Presents a tabbed dialog panel for viewing and editing one network node: its identity, ports,
 * host addresses, per-product status and metrics flags, performance metrics collection and
 * thresholds, and logging level. loadObject fetches the node and derives its license text.
 * loadOptions gathers runtime state, product instances, thresholds, system data and the node's own
 * configuration into shared fields (node, initialNode, productInstance, systemObject,
 * nodeOffline). setObject pushes those values into the widgets and wires listeners, and getObject
 * copies the widgets back into the node. prepareForSave runs collection-service checks and
 * confirmation dialogs that can stop a save. saveObject then writes through several managers, and
 * the follow-up methods report and act on port or host changes.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400ProductLicenseDM;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.PropertiesPanel;
import com.elratia.common.client.components.PropertiesPanelFollowUp;
import com.elratia.common.client.components.RefreshableWindow;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.common.tl.dm.IPeerInfoManager;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.network.core.busobj.CommonLicense;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.PerformanceMetricsThreshold;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.CollectionServicesAM;
import com.elratia.network.core.dm.CommonLicenseDM;
import com.elratia.network.core.dm.INetworkNodeInfoManager;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeAM;
import com.elratia.network.core.dm.PerformanceMetricsThresholdAM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.licensemanager.LicenseInstance;
import com.elratia.network.core.licensemanager.NodeLicense;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.actions.NodeActions;
import com.elratia.network.gui.explorer.quickview.NodeQuickView;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.gui.performancecenter.PerformanceCenterThresholdsDialog;
import com.elratia.network.gui.performancecenter.PerformanceMetricsThresholdDataSetProducer;
import com.elratia.network.peer.NodeConfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Acts as its own follow-up handler through setFollowUp in the constructor, so the same instance
 * answers actionRequired, delayWindowClose and doAction using state collected while loading. Most
 * behaviour depends on fields filled in loadOptions, such as node, initialNode, productInstance,
 * systemObject and nodeOffline, so those must be set before setObject, getObject or the save
 * methods read them.
 */
public class NodePropertiesPanel extends PropertiesPanel implements PropertiesPanelFollowUp {
    private static final long serialVersionUID = 6874101546216748655L;
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodePropertiesPanel.class.getName());
    private static Logger logger = LogManager.getLogger(NodePropertiesPanel.class);

    /**
     * Path of the diagnostics page on the node
     */
    public final static String DIAGNOSTICS_URL = "/cp/HS_diagnostics.html";

    // Tab Position Constants
    private static final int PRODUCT_METRICS_TAB_POSITION = 4;
    /**
     * Both tab indexes must match the order of the tabbedPane.add calls in jbInit: node info 0,
     * host info 1, product statuses 2, performance metrics 3, product metrics 4, diagnostics 5.
     * loadOptions disables tabs by these numbers, so reordering the add calls without changing
     * them would disable the wrong tabs.
     */
    private static final int PERFORMANCE_METRICS_TAB_POSITION = 3;

    // Window Components
    private JTabbedPane tabbedPane = new JTabbedPane();
    private JPanel nameDescPanel = new JPanel();
    private DataLabel nameTextField = new DataLabel();
    private RestrictedInputTextField descriptionTextField = new RestrictedInputTextField(128, false);
    private JLabel nameLabel = new JLabel(rbh.getStdMsg("name_noun") + ":");
    private JLabel descriptionLabel = new JLabel(rbh.getStdMsg("description") + ":");
    private JPanel nodeInformationPanel = new JPanel();
    private DataLabel addressTextField = new DataLabel();
    private DataLabel certificateExpirationTextField = new DataLabel();
    private DataLabel versionTextField = new DataLabel();
    private NumberSpinner portSpinner = new NumberSpinner(rbh.getStdMsg("listening_port"), 7473L, 1025L, 65535L, 1L,
            true);
    private NumberSpinner notifyPortSpinner = new NumberSpinner(rbh.getStdMsg("notification_port"), 4443L, 1025L,
            65535L, 1L, true);
    private DataLabel statusTextField = new DataLabel();
    private NumberSpinner timeZoneSpinner = new NumberSpinner(rbh.getStdMsg("time_zone"), 0L, -2400L, 2400L, 100L,
            true);
    private JLabel versionLabel = new JLabel(rbh.getStdMsg("release_level") + ":");
    private JLabel addressLabel = new JLabel(rbh.getStdMsg("address_noun") + ":");
    private JLabel certificateExpirationLabel = new JLabel(rbh.getStdMsg("certificate_expiration_date") + ":");
    private JLabel portLabel = new JLabel(rbh.getStdMsg("listening_port") + ":");
    private JLabel notifyPortLabel = new JLabel(rbh.getStdMsg("notification_port") + ":");
    private JLabel statusLabel = new JLabel(rbh.getStdMsg("status") + ":");
    private JLabel timeZoneLabel = new JLabel(rbh.getStdMsg("time_zone") + ":");
    private JLabel licenseStatusLabel = new JLabel(rbh.getStdMsg("license") + ":");
    private DataLabel licenseInfoLabel = new DataLabel();
    private JPanel hostInformationPanel = new JPanel();
    private JPanel alternateHostInformationPanel = new JPanel();
    private JPanel primaryHostInformationPanel = new JPanel();
    private RestrictedInputTextField primaryAddressTextField = new RestrictedInputTextField(256, false);
    private JButton primaryVerifyButton = new JButton(rbh.getStdMsg("verify_verb"));
    private NumberSpinner primaryPortSpinner = new NumberSpinner(rbh.getStdMsg("listening_port"), 7474L, 1025L,
            65535L, 1L, true);
    private RestrictedInputTextField alternateAddressTextField = new RestrictedInputTextField(256, false);
    private JButton alternateVerifyButton = new JButton(rbh.getStdMsg("verify_verb"));
    private NumberSpinner alternatePortSpinner = new NumberSpinner(rbh.getStdMsg("listening_port"), 7474L, 1025L,
            65535L, 1L, true);
    private JLabel primaryHostAddressLabel = new JLabel(rbh.getStdMsg("address_noun") + ":");
    private JLabel primaryPortLabel = new JLabel(rbh.getStdMsg("port_noun") + ":");
    private JLabel alternateHostAddressLabel = new JLabel(rbh.getStdMsg("address_noun") + ":");
    private JLabel alternateHostPortLabel = new JLabel(rbh.getStdMsg("port_noun") + ":");
    private JPanel productStatusesPanel = new JPanel();
    private JScrollPane tableScrollPane = new JScrollPane();
    private NodeStatusesTableModel statusesTableModel = new NodeStatusesTableModel();
    private HSJTable statusesTable = new HSJTable(statusesTableModel);
    private JLabel selectTextLabel = new JLabel(rbh.getStdMsg("select_status_type"));

    private JPanel productMetricsPanel = new JPanel();
    private JScrollPane productMetricTableScrollPane = new JScrollPane();
    private NodeMetricsTableModel productMetricsTableModel = new NodeMetricsTableModel();
    private HSJTable productMetricsTable = new HSJTable(productMetricsTableModel);
    private JLabel productMetricsSelectTextLabel = new JLabel(rbh.getStdMsg("select_metrics"));
    private JPanel performanceMetricsPanel = new JPanel(new GridBagLayout());
    private JPanel performanceMetricsCollectionIntervalPanel = new JPanel(new GridBagLayout());
    private JPanel performanceMetricsDiskCollectionIntervalPanel = new JPanel(new GridBagLayout());
    private JPanel performanceMetricsCategorieslPanel = new JPanel(new GridBagLayout());
    private JLabel performanceMetricsCollectionIntervalLabel = new JLabel(rbh.getText("collection_interval") + ":");
    private JLabel performanceMetricsCollectionIntervalMessageLabel = new JLabel(
            rbh.getText("collection_interval_message"));
    private JLabel performanceMetricsCollectionIntervalMessageLabelPart2 = new JLabel(
            rbh.getText("collection_interval_message_part2"));
    private JLabel performanceMetricsDiskCollectionIntervalLabel = new JLabel(
            rbh.getText("disk_collection_interval") + ":");
    private JLabel performanceMetricsDiskCollectionIntervalMessageLabel = new JLabel(
            rbh.getText("disk_collection_interval_message"));
    private JPanel performanceMetricsOutsidePanel = new JPanel(new GridBagLayout());
    private JCheckBox collectPerformanceMetricsCheckbox = new JCheckBox(rbh.getText("collect_performance_metrics"));
    private JCheckBox enableThresholdsCheckbox = new JCheckBox(rbh.getText("enable_thresholds"));

    /**
     * The item order matters in two places. getObject and setObject map these texts to and from
     * seconds (15, 30, 60, 300, 900, 1800, 3600). prepareForSave also compares this combo's
     * selected index against the disk combo's index, so inserting or reordering items changes that
     * comparison.
     */
    private JComboBox performanceMetricsCollectionIntervalComboBox = new JComboBox(new Object[] {
            rbh.getText("collection_interval_fifteen_seconds"),
            rbh.getText("collection_interval_thirty_seconds"),
            rbh.getText("collection_interval_one_minute"),
            rbh.getText("collection_interval_five_minutes"),
            rbh.getText("collection_interval_fifteen_minutes"),
            rbh.getText("collection_interval_thirty_minutes"),
            rbh.getText("collection_interval_sixty_minutes") });
    /**
     * Index 0 here (five minutes) matches index 3 of the system interval list, and the later items
     * follow the same texts. That alignment is why prepareForSave subtracts 3 from the system
     * index before comparing. The last item, 7200 seconds, has no counterpart in the system list.
     */
    private JComboBox performanceMetricsDiskCollectionIntervalComboBox = new JComboBox(new Object[] {
            rbh.getText("collection_interval_five_minutes"),
            rbh.getText("collection_interval_fifteen_minutes"),
            rbh.getText("collection_interval_thirty_minutes"),
            rbh.getText("collection_interval_sixty_minutes"),
            rbh.getText("collection_interval_one_hundred_twenty_minutes") });
    /**
     * Both flags start false and are set by item listeners that loadOptions and setObject register
     * only after the initial selection is made, so load-time selection never sets them. They only
     * gate the interval warnings and checks in prepareForSave.
     */
    private boolean collectionIntervalChanged = false;
    private boolean diskCollectionIntervalChanged = false;
    /**
     * The model holds the thresholds shown in the table and tracks whether they changed.
     * saveObject sends the list to the threshold manager only when isChanged reports true, which
     * editPerformanceMetricsThreshold sets after a dialog that was not cancelled.
     */
    private PerformanceMetricsThresholdTableModel performanceMetricsThresholdTableModel = new PerformanceMetricsThresholdTableModel();
    private SortableTable performanceMetricsThresholdTable = new SortableTable(performanceMetricsThresholdTableModel);
    private JScrollPane performanceMetricsThresholdScrollPane = new JScrollPane(performanceMetricsThresholdTable);
    private JPopupMenu performanceMetricsThresholdPopupMenu = new JPopupMenu();
    private JButton addButton = new JButton(rbh.getStdMsg("add_verb"));
    private JButton editButton = new JButton(rbh.getStdMsg("edit_verb"));
    private JButton removeButton = new JButton(rbh.getStdMsg("remove_verb"));
    /**
     * Shares grid cell (0,0) of loggingContainerPanel with nodeOfflineLabel. loadOptions removes
     * one of the two depending on nodeOffline, so only one is ever left visible in that cell.
     */
    private LoggingPropertiesPanel loggingPanel = new LoggingPropertiesPanel();
    private JPanel loggingContainerPanel = new JPanel();
    private JButton diagPageButton = new JButton(rbh.getText("view_diagnostic_page"));
    private JLabel nodeOfflineLabel = new JLabel(rbh.getText("the_node_is_currently_not_connected"));

    // Other member variables
    private Component parentContainer;
    /**
     * Replaced in loadOptions, setObject and prepareForSave. getObject writes the edited values
     * into whichever Node instance this field holds at that moment.
     */
    private Node node;
    /**
     * A clone taken in loadOptions before any editing. saveObject compares against it to decide
     * whether the node needs saving, and actionRequired compares against it instead of its
     * oldObject argument.
     */
    private Node initialNode = null;
    /**
     * Copied from the node's own product instance in loadOptions and left at 0 when no instance is
     * found, so the version 13 modification 4 test for logging level then fails. The field is used
     * on both load and save.
     */
    private int nodeVersion;
    private int nodeModificationLevel;
    /**
     * Filled with clones of the product instances as they were loaded, taken before the user edits
     * the status table.
     */
    private ProductInstance[] initialProductInstanceList = null;
    private SystemObject systemObject;
    /**
     * The product instance for the node itself, or null when the lookup fails or throws. setObject
     * shows its release and modification text only when it is non-null. prepareForSave and
     * saveObject each fetch a fresh local copy instead of using this field.
     */
    private ProductInstance productInstance = null;
    /**
     * Starts true and becomes false only when loadOptions finds a runtime entry for this node
     * whose state is ONLINE or ONLINE_SECURE. So a node with no runtime entry, or a failed status
     * lookup, is treated as offline.
     */
    private boolean nodeOffline = true;
    /**
     * This is the popup the thresholds mouse listener actually shows. It holds the three threshold
     * actions built in initPopupMenu.
     */
    private JPopupMenu performanceMetricsPopupMenu = new JPopupMenu();
    /**
     * Each of these three actions is shared between a popup menu item and a button through
     * setAction in initControl. Enabling or disabling an action therefore changes both controls
     * together.
     */
    private Action thresholdPropertiesAction;
    private Action thresholdAddAction;
    private Action thresholdRemoveAction;
    /**
     * Set only by the ActionListener on the collect checkbox. Programmatic setSelected does not
     * fire ActionEvents, so loading never sets it. When it is true and collection is selected,
     * prepareForSave shows the informational message about collected data.
     */
    private boolean collectionRequestChanged = false;
    private PerformanceMetricsThresholdDataSetProducer performanceMetricsThresholdDataSetProducer;

    // Performance Metrics Categories
    private JCheckBox collectSystemPerformanceMetricsCheckbox = new JCheckBox(
            rbh.getText("system_performance_metrics"));
    private JCheckBox collectSystemPerformanceSummariesCheckbox = new JCheckBox(
            rbh.getText("system_performance_metrics_summaries"));
    private JCheckBox collectDiskPerformanceMetricsCheckbox = new JCheckBox(
            rbh.getText("disk_performance_metrics"));
    private JCheckBox collectDiskPerformanceSummariesCheckbox = new JCheckBox(
            rbh.getText("disk_performance_metrics_summaries"));
    private JCheckBox collectMemoryPerformanceMetricsCheckbox = new JCheckBox(
            rbh.getText("memory_performance_metrics"));
    private JCheckBox collectMemoryPerformanceSummariesCheckbox = new JCheckBox(
            rbh.getText("memory_performance_metrics_summaries"));
    /**
     * Captured in loadOptions from the disk combo's selection after the node's interval is
     * applied. prepareForSave restores it when the user declines the five-minute disk interval
     * warning.
     */
    private String previousPerformanceMetricsDiskCollectionIntervalComboBoxValue;

    /**
     * Constructor creates my heirarchy and initializes my values
     *
     * @param identifier The identifier of the node
     * @param container The parent component of this panel
     */
    public NodePropertiesPanel(BasicIdentifier identifier, Component container) {
        // The parent constructor receives the identifier; how and when it triggers loading is
        // handled by PropertiesPanel.
        super(identifier);
        parentContainer = container;

        // Set up my GUI
        try {
            // A failure while building the layout is logged and shown, but construction still
            // continues, so the panel may appear partly built.
            jbInit();
        } catch (Exception ex) {
            logger.debug("Unable to initialize GUI", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getStdMsg("gui_init_error"), ex);
        }

        // initPopupMenu must run before initControl, because initControl assigns the threshold
        // actions created there to the add, edit and remove buttons. Reversing the two calls would
        // hand null actions to setAction.
        initPopupMenu();
        initControl();

        statusesTable.setModel(statusesTableModel);
        productMetricsTable.setModel(productMetricsTableModel);
        // Registering this panel as the follow-up lets the dialog call actionRequired and doAction
        // on it.
        setFollowUp(this);
    }

    /**
     * Builds the three threshold actions and their popup entries. Properties and Remove read the
     * currently selected row through the table model's getSafely with the threshold class. Add
     * passes null, so the threshold dialog opens with no existing threshold.
     */
    private void initPopupMenu() {
        // Add properties menu item
        thresholdPropertiesAction = new AbstractAction(rbh.getText("properties"),
                ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png")) {

            public void actionPerformed(ActionEvent e) {
                PerformanceMetricsThreshold performanceMetricsThreshold = (PerformanceMetricsThreshold) performanceMetricsThresholdTableModel
                        .getSafely(performanceMetricsThresholdTable.getSelectedRow(),
                                PerformanceMetricsThreshold.class);
                editPerformanceMetricsThreshold(performanceMetricsThreshold);
            }
        };
        // The mnemonic is the first character of a resource text. An empty resource string would
        // make charAt(0) throw StringIndexOutOfBoundsException while the panel is being
        // constructed.
        thresholdPropertiesAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getText("properties_mnemonic")
            .charAt(0)));
        performanceMetricsPopupMenu.add(thresholdPropertiesAction);

        // Add separator
        performanceMetricsPopupMenu.addSeparator();

        // Add "Add" menu item
        thresholdAddAction = new AbstractAction(rbh.getStdMsg("add_verb"),
                ImageHandling.getIconFromClasspath("com/elratia/common/client/images/add_16.png")) {

            public void actionPerformed(ActionEvent e) {
                // Passing null, instead of a selected row, is what makes this the "add" path into
                // the same dialog used for editing.
                editPerformanceMetricsThreshold(null);
            }
        };
        thresholdAddAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getText("add_mnemonic").charAt(0)));
        performanceMetricsPopupMenu.add(thresholdAddAction);

        // Add remove menu item
        thresholdRemoveAction = new AbstractAction(rbh.getStdMsg("remove_verb"),
                ImageHandling.getIconFromClasspath("com/elratia/common/client/images/delete_16.png")) {

            public void actionPerformed(ActionEvent e) {
                PerformanceMetricsThreshold performanceMetricsThreshold = (PerformanceMetricsThreshold) performanceMetricsThresholdTableModel
                        .getSafely(performanceMetricsThresholdTable.getSelectedRow(),
                                PerformanceMetricsThreshold.class);
                removePerformanceMetricsThreshold(performanceMetricsThreshold);
            }
        };
        thresholdRemoveAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getText("remove_mnemonic").charAt(0)));
        performanceMetricsPopupMenu.add(thresholdRemoveAction);

        // Supplies double-click editing and the context popup. mousePressed selects the row under
        // the pointer first, so the popup's actions apply to that row.
        performanceMetricsThresholdTable.addMouseListener(new ThresholdsTableMouseListener());

    }

    protected String getPreferredTitle() {
        return rbh.getText("title");
    }

    /**
     * Used to load the node data and any other information needed for this class
     * before the parents constructor finishes and any ui stuff is done.
     */
    protected void loadOptions(Object object) throws Exception {

        // The clone is taken before any widget can change the node, which keeps it as the baseline
        // for saveObject and actionRequired.
        node = (Node) object;
        initialNode = (Node) node.clone();

        // Determine the node status
        try {
            // The runtime list covers many products. Only the entry whose product IID equals the
            // node's is used, and the loop stops at the first match. Without a match, the status
            // and license labels stay empty and nodeOffline keeps its initial true.
            RuntimeNodeProxy[] runTimeNodeProxy = NetworkMRHelper.getRuntimeNodeInfoAM(getRoutingID()).getNodeInfo(
                    1024);

            // Set the node statuses if applicable
            for (int i = 0; i < runTimeNodeProxy.length; i++) {
                if (node.getProductIIDInt() == runTimeNodeProxy[i].getProductIIDInt()) {
                    statusTextField.setText(runTimeNodeProxy[i].getStateAsString());
                    licenseInfoLabel.setText(node.getLicenseText());

                    licenseInfoLabel.setIcon(NodeQuickView.getLicenseIcon(node.getLicenseType()));

                    // Any state other than the two online states counts as offline. For example, a
                    // node reporting some error state switches the whole dialog to read-only,
                    // provided the properties dialog already exists.
                    nodeOffline = ((runTimeNodeProxy[i].getState() != RuntimeNodeProxy.ONLINE) && (runTimeNodeProxy[i].getState() != RuntimeNodeProxy.ONLINE_SECURE));

                    PropertiesDialog pd = getPropertiesDialog();
                    // Disable dialog if applicable
                    if (nodeOffline && (pd != null)) {
                        pd.setDialogToReadOnlyMode();
                    }
                    break;
                }
            }
        } catch (RemoteManagerNotFoundException ex) {
            // Both status failures are reported to the user, and loading continues with the
            // product instance lookups below.
            logger.debug("The Host is no longer available.", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("node_status_error"), ex);
        } catch (ResourceUnavailableException ex) {
            logger.debug("Unable to retrieve node status", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("node_status_error"), ex);
        }
        // Retrieve any product statuses for this node
        try {

            // The status table receives every product instance of the node. The node's own
            // instance is fetched separately, and its version drives the feature checks below.
            ProductInstance[] productInstanceList = NetworkMRHelper.getProductInstanceDM(getRoutingID())
                    .getListByNode(node.getProductIID(), true);
            statusesTableModel.setData(productInstanceList);
            productInstance = NetworkMRHelper.getProductInstanceDM(getRoutingID()).get(
                    node.getProductIID());

            //
            // Check the node version.
            //
            if (productInstance != null) {
                nodeVersion = productInstance.getVersion();
                nodeModificationLevel = productInstance.getModificationLevel();
            }

            // The product metrics list keeps, in ProductDefaults order, the first instance whose
            // product code matches each metrics product, ignoring case. For example, with metrics
            // products A and B and instances b and c, the table shows only b. Nodes below version
            // 11 get an empty table and a disabled tab.
            if (productInstance != null && productInstance.getVersion() >= 11) {
                ProductDefaults[] metricsProducts;
                ArrayList<ProductInstance> metricsProductInstanceList = new ArrayList<>();
                metricsProducts = NetworkMRHelper.getProductDefaultsDM(getRoutingID()).getMetricsProducts();
                for (int i = 0; i < metricsProducts.length; i++) {
                    for (int j = 0; j < productInstanceList.length; j++) {
                        if (metricsProducts[i].getProductCode().equalsIgnoreCase(
                                productInstanceList[j].getProductCode())) {
                            metricsProductInstanceList.add(productInstanceList[j]);
                            break;
                        }
                    }
                }
                productMetricsTableModel.setData(metricsProductInstanceList
                        .toArray(new ProductInstance[metricsProductInstanceList.size()]));
            } else {
                tabbedPane.setEnabledAt(PRODUCT_METRICS_TAB_POSITION, false);
                productMetricsTableModel.setData(new ProductInstance[0]);
            }

            // Retrieve any performance metrics thresholds for this node
            if (productInstance != null
                    && (productInstance.getVersion() > 11 || (productInstance.getVersion() >= 11 && productInstance
                            .getModificationLevel() >= 7))) {

                // Reached only for version above 11, or version 11 at modification level 7 or
                // higher. Version 11.6, for instance, takes the else branch and disables the
                // performance metrics tab. The table and its model are given the same producer and
                // the same metric sort field, and the first data set is requested with null for
                // the first two arguments.
                PerformanceMetricsThreshold[] performanceMetricsThresholds = NetworkMRHelper
                        .getPerformanceMetricsThresholdDM(getRoutingID()).getListBySystem(node.getSystemIID());

                // Update the data set producer for the performance metrics thresholds
                performanceMetricsThresholdDataSetProducer = new PerformanceMetricsThresholdDataSetProducer(
                        performanceMetricsThresholds);

                performanceMetricsThresholdTable.setProducer(performanceMetricsThresholdDataSetProducer);
                performanceMetricsThresholdTable.setCurrentSort(performanceMetricsThresholdTableModel.getMetricSortField());

                performanceMetricsThresholdTableModel.setProducer(performanceMetricsThresholdDataSetProducer);
                performanceMetricsThresholdTableModel.setDataSet(performanceMetricsThresholdDataSetProducer.getDataSet(
                        null, null, performanceMetricsThresholdTableModel.getMetricSortField()));
            } else {
                tabbedPane.setEnabledAt(PERFORMANCE_METRICS_TAB_POSITION, false);
            }

            // Save a list of the current products
            initialProductInstanceList = new ProductInstance[productInstanceList.length];
            // The clones are taken before the table can be edited, so they keep the loaded values.
            for (int i = 0; i < productInstanceList.length; i++) {
                initialProductInstanceList[i] = (ProductInstance) productInstanceList[i].clone();
            }

            // Retrieve the system information to use later
            systemObject = NetworkMRHelper.getSystemObjectDM(getRoutingID()).get(
                    new SystemIID(node.getSystemIID()));
        } catch (DataException ex) {
            // An exception anywhere in this block leaves the later results unset, for example
            // productInstance or systemObject stays null. setObject checks both for null before
            // using them.
            logger.debug("Unable to retrieve product instances of the node", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("product_instances_error"), ex);
        } catch (ResourceUnavailableException ex) {
            logger.debug("Unable to retrieve product instances of the node", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("product_instances_error"), ex);
        }

        // Performance metrics categories are only available on newer nodes
        if (productInstance != null && ((productInstance.getVersion() > 11)
                || ((productInstance.getVersion() == 11) && (productInstance.getModificationLevel() >= 14)))) {
            // Ask the node what the current configuration is.
            try {
                // Runs only for version above 11, or version 11 at modification level 14 or
                // higher; otherwise the categories panel and the disk interval controls are
                // hidden. The manager is looked up by the node's own product IID with a name
                // prefix, so the values come from the node rather than the routing host.
                INetworkNodeInfoManager networkNodeInfoManager = (INetworkNodeInfoManager) ManagerRegistry
                        .getManagerStartsWith(node.getProductIID(), "NETWORK.NetworkNodeInfoManager");
                collectSystemPerformanceMetricsCheckbox.setSelected(networkNodeInfoManager
                        .getCollectSystemPerformanceMetrics());
                collectSystemPerformanceSummariesCheckbox.setSelected(networkNodeInfoManager
                        .getCollectSystemPerformanceSummaries());
                collectDiskPerformanceMetricsCheckbox.setSelected(networkNodeInfoManager
                        .getCollectDiskPerformanceMetrics());
                collectDiskPerformanceSummariesCheckbox.setSelected(networkNodeInfoManager
                        .getCollectDiskPerformanceSummaries());
                collectMemoryPerformanceMetricsCheckbox.setSelected(networkNodeInfoManager
                        .getCollectMemoryPerformanceMetrics());
                collectMemoryPerformanceSummariesCheckbox.setSelected(networkNodeInfoManager
                        .getCollectMemoryPerformanceSummaries());

                // Maps the disk interval in seconds to the matching combo text. Any other value,
                // such as 600, clears the selection to null.
                if (networkNodeInfoManager.getPerformanceMetricsDiskCollectionInterval() == 300) {
                    performanceMetricsDiskCollectionIntervalComboBox.setSelectedItem(rbh
                            .getText("collection_interval_five_minutes"));
                } else if (networkNodeInfoManager.getPerformanceMetricsDiskCollectionInterval() == 900) {
                    performanceMetricsDiskCollectionIntervalComboBox.setSelectedItem(rbh
                            .getText("collection_interval_fifteen_minutes"));
                } else if (networkNodeInfoManager.getPerformanceMetricsDiskCollectionInterval() == 1800) {
                    performanceMetricsDiskCollectionIntervalComboBox.setSelectedItem(rbh
                            .getText("collection_interval_thirty_minutes"));
                } else if (networkNodeInfoManager.getPerformanceMetricsDiskCollectionInterval() == 3600) {
                    performanceMetricsDiskCollectionIntervalComboBox.setSelectedItem(rbh
                            .getText("collection_interval_sixty_minutes"));
                } else if (networkNodeInfoManager.getPerformanceMetricsDiskCollectionInterval() == 7200) {
                    performanceMetricsDiskCollectionIntervalComboBox.setSelectedItem(rbh
                            .getText("collection_interval_one_hundred_twenty_minutes"));
                } else {
                    performanceMetricsDiskCollectionIntervalComboBox.setSelectedItem(null);
                }
                // When the selection was cleared to null, toString throws NullPointerException.
                // The catch below then logs it, the previous value stays null, and the listener
                // that follows is never registered.
                previousPerformanceMetricsDiskCollectionIntervalComboBoxValue = performanceMetricsDiskCollectionIntervalComboBox
                        .getSelectedItem().toString();
                // Add a listener to watch for changes in the disk collection interval
                // items
                ItemListener il_performanceMetricsDiskCollectionIntervalComboBox = new ItemListener() {

                    // The listener is added after the selection above, so the load-time selection
                    // does not mark the disk interval as changed.
                    public void itemStateChanged(ItemEvent e) {
                        diskCollectionIntervalChanged = true;
                    }
                };
                performanceMetricsDiskCollectionIntervalComboBox
                        .addItemListener(il_performanceMetricsDiskCollectionIntervalComboBox);

            } catch (Exception ex) {
                // Any failure here is only logged. The category checkboxes keep whatever state
                // they had reached, and the dialog still opens.
                logger.debug("Unable to retrieve information on performance metrics categories.", ex);
            }

        } else {
            // Older nodes have no per-category collection, so the categories panel and the disk
            // interval controls are hidden. saveObject skips saving them under the same version
            // test.
            performanceMetricsCategorieslPanel.setVisible(false);
            performanceMetricsDiskCollectionIntervalComboBox.setVisible(false);
            performanceMetricsDiskCollectionIntervalLabel.setVisible(false);
        }

        try {
            // The logging level is read only for version above 13, or version 13 at modification
            // level 4 or higher. Because nodeVersion stays 0 when no product instance was found,
            // that case never reads it.
            IPeerInfoManager peerInfoManager = (IPeerInfoManager) ManagerRegistry.getManagerStartsWith(node
                    .getProductIID(), "PEER.PeerInfoManager");

            if (peerInfoManager != null && (nodeVersion > 13 || (nodeVersion == 13 && nodeModificationLevel >= 4))) {
                loggingPanel.setSelectedLoggingLevel(peerInfoManager.getLoggingLevel());
            }

            // This call sits outside the null test above, so a null manager throws here and the
            // catch below skips the certificate handling as well.
            String peerConfig = peerInfoManager.getPeerConfig();
            // The peer configuration arrives as an XML string and is turned into a NodeConfig
            // through a DOM Document. A secure configuration shows the lock icon and the
            // certificate expiration. Otherwise the certificate label and field are hidden.
            NodeConfig config = (NodeConfig) XMLReflector.readObject(XMLUtil.stringToDocument(peerConfig));

            if (config.getUseSecure()) {
                nameTextField.setIcon(NETImages.getImage("com/elratia/network/gui/images/lock.png"));
                certificateExpirationTextField.setText(config.getCertificateExpiration());
            } else {
                certificateExpirationLabel.setVisible(false);
                certificateExpirationTextField.setVisible(false);
                nameTextField.setIcon(null);
            }

        } catch (Exception ex) {
            // Any failure in reading the logging level or the peer configuration is only logged.
            // The certificate row then keeps its layout defaults.
            logger.debug("Unable to retrieve current logging information of the node", ex);
        }

        // loggingPanel and nodeOfflineLabel occupy the same grid cell, so exactly one of them is
        // removed. An offline node shows the message and a disabled diagnostics button; an online
        // node shows the logging controls.
        if (nodeOffline) {
            loggingContainerPanel.remove(loggingPanel);
            diagPageButton.setEnabled(false);

        } else {
            loggingContainerPanel.remove(nodeOfflineLabel);
            diagPageButton.setEnabled(true);
        }

    }

    protected boolean allowResizing() {
        return false;
    }

    /*
     * Allows the implementing dialog to pull the object
     */
    protected Object loadObject(Proxy proxy) throws Exception {
        // The node lookup is outside the try block, so a failure to fetch the node propagates to
        // the caller. Only the license evaluation below is allowed to fail quietly.
        Node node = NetworkMRHelper.getNodeDM(getRoutingID()).get(proxy.getProductIID());

        try {
            CommonLicenseDM clDM = NetworkMRHelper.getCommonLicenseDM(getRoutingID());
            CommonLicense commonLicense = clDM.getLicense(new SystemIID(node.getSystemIID()), "NOD");

            OS400ProductLicense licenseObject = null;
            // A default of 0 means that if getCodeType fails in the OS/400 branch, the switch
            // reports the invalid-license text instead of the unknown text.
            int codeType = 0;
            String expirationDate = null;
            NodeLicense nodeLicense = null;

            // The code is trimmed before its length is measured, so surrounding blanks do not
            // decide which branch runs. Only types 2 and 6 get an expiration date, formatted
            // through DateTranslator.
            if (commonLicense.getLicenseCode().trim().length() == 55) {
                nodeLicense = new NodeLicense(commonLicense.getLicenseCode());

                codeType = nodeLicense.getLicenseType();
                if (codeType == 2 || codeType == 6) {
                    expirationDate = DateTranslator.formatShortDate(nodeLicense.getExpirationDate());
                }
            }

            // A 55 character license code is a node license; otherwise fall back to the OS/400 product license.
            else {
                OS400ProductLicenseDM licenseDM = AS400MRHelper.getOS400ProductLicenseDM(commonLicense
                        .getSystemIIDObject());
                licenseObject = licenseDM.getProductLicense("NOD");
                // A failure inside this inner block is printed and does not leave loadObject. The
                // switch below still runs with whatever codeType was read before the failure.
                try {
                    codeType = licenseObject.getCodeType();
                    if (codeType == 2 || codeType == 6) {
                        SimpleDateFormat fromFormat = new SimpleDateFormat("yymmdd");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("mm/dd/yy");
                        expirationDate = dateFormat.format(fromFormat.parse(licenseObject.getExpirationDate()));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Each recognised code type sets the license text and type and returns immediately.
            // Type 4 shows the unlicensed text but keeps 4 as its type. Type 2 combines the
            // temporary text, a dash, the expires text and the date. Any other code, such as 3 or
            // 5, breaks out to the "Unknown" fallback below.
            switch (codeType) {

            case -1:
                node.setLicenseText(LicenseInstance.TYPETEXT_UNLICENSED);
                node.setLicenseType(-1);
                return node;
            case 0:
                node.setLicenseText(LicenseInstance.TYPETEXT_INVALID);
                node.setLicenseType(0);
                return node;
            case 1:
                node.setLicenseText(LicenseInstance.TYPETEXT_PERM);
                node.setLicenseType(1);
                return node;
            case 2:
                node.setLicenseText(LicenseInstance.TYPETEXT_TEMPORARY + " - " + LicenseInstance.TYPETEXT_EXPIRES
                        + expirationDate);
                node.setLicenseType(2);
                return node;
            case 4:
                node.setLicenseText(LicenseInstance.TYPETEXT_UNLICENSED);
                node.setLicenseType(4);
                return node;
            case 6:
                node.setLicenseText(LicenseInstance.TYPETEXT_TERM + expirationDate);
                node.setLicenseType(6);
                return node;
            default:
                break;
            }
        } catch (Exception ex) {
            // Any exception in the license lookup, including a null common license, ends up in the
            // "Unknown" result below rather than failing the load.
            logger.debug("Error determining license state for Node.", ex);
        }

        // Reached both by unrecognised code types and by exceptions in license evaluation. In both
        // cases the node is returned with type -1, the same type as the unlicensed case.
        node.setLicenseText("Unknown");
        node.setLicenseType(-1);
        return node;
    }

    protected void resetFields() {
    }

    /*
     * At the end of loading, this is called with a non-null object that might be one to pump into the fields
     */
    public void setObject(Object data) {
        node = (Node) data;

        // The alias is shown in preference to the name when it is not empty. getObject writes this
        // text back through setName only when no alias is shown.
        if (node.getAliasName().isEmpty()) {
            nameTextField.setText(node.getName());
        }
        else {
            nameTextField.setText(node.getAliasName());
        }

        // The address and release fields depend on lookups in loadOptions that may have failed, so
        // they are filled only when those objects exist.
        descriptionTextField.setText(node.getDescription());
        if (systemObject != null) {
            addressTextField.setText(systemObject.getAddress());
        }
        if (productInstance != null) {
            versionTextField.setText(productInstance.getRelmod());
        }
        // The spinners take Integer objects. The values read back in getObject come from
        // getValueAsInt.
        portSpinner.setValue(new Integer(node.getPort()));
        notifyPortSpinner.setValue(new Integer(node.getNotifyPort()));
        timeZoneSpinner.setValue(new Integer(node.getTimeZone()));
        primaryAddressTextField.setText(node.getPrimaryHostAddress());
        primaryPortSpinner.setValue(new Integer(node.getPrimaryHostPort()));
        alternateAddressTextField.setText(node.getAlternateHostAddress());
        alternatePortSpinner.setValue(new Integer(node.getAlternateHostPort()));

        // The verify buttons start enabled only when there is an address to test. The document
        // listeners installed in jbInit keep them in step as the user types.
        primaryVerifyButton.setEnabled(primaryAddressTextField.getText().length() > 0);
        alternateVerifyButton.setEnabled(alternateAddressTextField.getText().length() > 0);

        // setSelected fires no ActionEvent, so setting these before the listeners below are
        // attached does not set collectionRequestChanged. setControls then applies the enable
        // rules for the loaded values.
        collectPerformanceMetricsCheckbox.setSelected(node.getCollectPerformanceMetrics());
        enableThresholdsCheckbox.setSelected(node.getEnablePerformanceMetricsThresholds());
        setControls();

        collectPerformanceMetricsCheckbox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                collectionRequestChanged = true;
                setControls();
            }

        });

        // Toggling the disk category re-evaluates the controls because the disk interval combo is
        // enabled only when both collection and disk metrics are selected.
        collectDiskPerformanceMetricsCheckbox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setControls();
            }

        });

        // Repeats the table and button part of setControls whenever the thresholds checkbox's
        // model changes. That includes hover and press events, which reapply the same state. The
        // other collection controls are left as they are.
        ChangeListener cl_enableThresholdsCheckbox = new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                // With collection off, every button is set to false regardless of selection. The
                // row-count test only decides whether edit and remove are touched at all.
                if (!collectPerformanceMetricsCheckbox.isSelected()) {
                    // collect perf metrics is deselected..
                    // if nothing is selected on the metrics thresholds table... do not enable add button.
                    if (performanceMetricsThresholdTable.getSelectedRowCount() > 0) {
                        addButton.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
                        editButton.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
                        removeButton.setEnabled(collectPerformanceMetricsCheckbox.isSelected());

                    } else {
                        addButton.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
                    }

                } else {
                    // collect perf metrics is selected ... and thresh holds selected
                    performanceMetricsThresholdTable.setEnabled(enableThresholdsCheckbox.isSelected());
                    performanceMetricsThresholdTable.getTableHeader().setEnabled(enableThresholdsCheckbox.isSelected());

                    if (performanceMetricsThresholdTable.getSelectedRowCount() > 0) {
                        addButton.setEnabled(enableThresholdsCheckbox.isSelected());
                        editButton.setEnabled(enableThresholdsCheckbox.isSelected());
                        removeButton.setEnabled(enableThresholdsCheckbox.isSelected());
                    } else {
                        addButton.setEnabled(enableThresholdsCheckbox.isSelected());
                    }
                }
            }
        };

        // Attached after setSelected above, so the initial load does not trigger it.
        enableThresholdsCheckbox.addChangeListener(cl_enableThresholdsCheckbox);

        // Maps the node's seconds to combo text. An unrecognised value falls back to fifteen
        // minutes. For example, 120 seconds shows fifteen minutes, and getObject would then store
        // 900 on save.
        if (node.getPerformanceMetricsCollectionInterval() == 15) {
            performanceMetricsCollectionIntervalComboBox.setSelectedItem(rbh
                    .getText("collection_interval_fifteen_seconds"));
        } else if (node.getPerformanceMetricsCollectionInterval() == 30) {
            performanceMetricsCollectionIntervalComboBox.setSelectedItem(rbh
                    .getText("collection_interval_thirty_seconds"));
        } else if (node.getPerformanceMetricsCollectionInterval() == 60) {
            performanceMetricsCollectionIntervalComboBox.setSelectedItem(rbh.getText("collection_interval_one_minute"));
        } else if (node.getPerformanceMetricsCollectionInterval() == 300) {
            performanceMetricsCollectionIntervalComboBox
                    .setSelectedItem(rbh.getText("collection_interval_five_minutes"));
        } else if (node.getPerformanceMetricsCollectionInterval() == 900) {
            performanceMetricsCollectionIntervalComboBox.setSelectedItem(rbh
                    .getText("collection_interval_fifteen_minutes"));
        } else if (node.getPerformanceMetricsCollectionInterval() == 1800) {
            performanceMetricsCollectionIntervalComboBox.setSelectedItem(rbh
                    .getText("collection_interval_thirty_minutes"));
        } else if (node.getPerformanceMetricsCollectionInterval() == 3600) {
            performanceMetricsCollectionIntervalComboBox.setSelectedItem(rbh
                    .getText("collection_interval_sixty_minutes"));
        } else {
            performanceMetricsCollectionIntervalComboBox.setSelectedItem(rbh
                    .getText("collection_interval_fifteen_minutes"));
        }

        // A combo built from an array starts on its first item, so null here means loadOptions
        // cleared it for an unmatched disk interval. Every system text for 300 seconds or more
        // also exists in the disk list, so copying it selects a valid disk item; shorter intervals
        // leave it empty.
        if (performanceMetricsDiskCollectionIntervalComboBox.getSelectedItem() == null) {
            // disk collection interval has not been set...
            if (node.getPerformanceMetricsCollectionInterval() >= 300) {
                // Get the time from the non-dsk collection Interval...
                performanceMetricsDiskCollectionIntervalComboBox.setSelectedItem(performanceMetricsCollectionIntervalComboBox
                        .getSelectedItem());
            } else {
                performanceMetricsDiskCollectionIntervalComboBox.setSelectedItem(null);
            }
        }

        // The listener is added last, so none of the programmatic selections in this method mark
        // the interval as changed.
        ItemListener il_performanceMetricsCollectionIntervalComboBox = new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                collectionIntervalChanged = true;
            }
        };
        performanceMetricsCollectionIntervalComboBox.addItemListener(il_performanceMetricsCollectionIntervalComboBox);
    }

    /**
     * Derives the enabled state of every collection control from the two checkboxes. The disk
     * interval needs both the master checkbox and disk metrics selected; the other options need
     * only the master checkbox. The threshold table and buttons follow the master checkbox when it
     * is off and the thresholds checkbox when it is on. Edit and remove are changed only while a
     * row is selected, so with no selection they keep their earlier state.
     */
    private void setControls() {
        performanceMetricsCollectionIntervalComboBox.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
        performanceMetricsDiskCollectionIntervalComboBox.setEnabled(collectPerformanceMetricsCheckbox.isSelected()
                && collectDiskPerformanceMetricsCheckbox.isSelected());
        collectSystemPerformanceMetricsCheckbox.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
        collectSystemPerformanceSummariesCheckbox.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
        collectDiskPerformanceMetricsCheckbox.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
        collectDiskPerformanceSummariesCheckbox.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
        collectMemoryPerformanceMetricsCheckbox.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
        collectMemoryPerformanceSummariesCheckbox.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
        enableThresholdsCheckbox.setEnabled(collectPerformanceMetricsCheckbox.isSelected());

        if (!collectPerformanceMetricsCheckbox.isSelected()) {
            // collect perf metrics is deselected..
            // if nothing is selected on the metrics thresholds table... do not enable add button.
            performanceMetricsThresholdTable.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
            performanceMetricsThresholdTable.getTableHeader().setEnabled(collectPerformanceMetricsCheckbox.isSelected());

            if (performanceMetricsThresholdTable.getSelectedRowCount() > 0) {
                addButton.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
                editButton.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
                removeButton.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
            } else {
                addButton.setEnabled(collectPerformanceMetricsCheckbox.isSelected());
            }

        } else {
            // collect perf metrics is selected ... and thresh holds selected
            performanceMetricsThresholdTable.setEnabled(enableThresholdsCheckbox.isSelected());
            performanceMetricsThresholdTable.getTableHeader().setEnabled(enableThresholdsCheckbox.isSelected());

            if (performanceMetricsThresholdTable.getSelectedRowCount() > 0) {
                addButton.setEnabled(enableThresholdsCheckbox.isSelected());
                editButton.setEnabled(enableThresholdsCheckbox.isSelected());
                removeButton.setEnabled(enableThresholdsCheckbox.isSelected());
            } else {
                addButton.setEnabled(enableThresholdsCheckbox.isSelected());
            }

        }

    }

    /*
     * Copies the field values into the node and returns it
     */
    public Object getObject() {
        // Both required fields are checked before any widget value is copied into the node.
        ValidationHelper.validateReqFieldForNullAndBlank("Name", nameTextField.getText());
        ValidationHelper.validateReqFieldForNullAndBlank("Description", descriptionTextField.getText());

        // When an alias exists, the field shows the alias, so writing it back would overwrite the
        // real name with the alias. The name is therefore updated only in the no-alias case.
        if (node.getAliasName().isEmpty()) {
            node.setName(nameTextField.getText());
        }
        node.setDescription(descriptionTextField.getText());
        node.setPort(portSpinner.getValueAsInt());
        node.setNotifyPort(notifyPortSpinner.getValueAsInt());
        node.setTimeZone(timeZoneSpinner.getValueAsInt());
        node.setPrimaryHostAddress(primaryAddressTextField.getText());
        node.setPrimaryHostPort(primaryPortSpinner.getValueAsInt());
        node.setAlternateHostAddress(alternateAddressTextField.getText());
        node.setAlternateHostPort(alternatePortSpinner.getValueAsInt());
        node.setCollectPerformanceMetrics(collectPerformanceMetricsCheckbox.isSelected());
        node.setEnablePerformanceMetricsThresholds(enableThresholdsCheckbox.isSelected());

        // Maps the selected text back to seconds, the reverse of setObject. When no text matches,
        // the node keeps its previous interval. The system list has no 7200-second item, so that
        // value can never be written from here.
        if (performanceMetricsCollectionIntervalComboBox.getSelectedItem().equals(
                rbh.getText("collection_interval_fifteen_seconds"))) {
            node.setPerformanceMetricsCollectionInterval(15);
        } else if (performanceMetricsCollectionIntervalComboBox.getSelectedItem().equals(
                rbh.getText("collection_interval_thirty_seconds"))) {
            node.setPerformanceMetricsCollectionInterval(30);
        } else if (performanceMetricsCollectionIntervalComboBox.getSelectedItem().equals(
                rbh.getText("collection_interval_one_minute"))) {
            node.setPerformanceMetricsCollectionInterval(60);
        } else if (performanceMetricsCollectionIntervalComboBox.getSelectedItem().equals(
                rbh.getText("collection_interval_five_minutes"))) {
            node.setPerformanceMetricsCollectionInterval(300);
        } else if (performanceMetricsCollectionIntervalComboBox.getSelectedItem().equals(
                rbh.getText("collection_interval_fifteen_minutes"))) {
            node.setPerformanceMetricsCollectionInterval(900);
        } else if (performanceMetricsCollectionIntervalComboBox.getSelectedItem().equals(
                rbh.getText("collection_interval_thirty_minutes"))) {
            node.setPerformanceMetricsCollectionInterval(1800);
        } else if (performanceMetricsCollectionIntervalComboBox.getSelectedItem().equals(
                rbh.getText("collection_interval_sixty_minutes"))) {
            node.setPerformanceMetricsCollectionInterval(3600);
        }

        return node;
    }

    /**
     * Runs its checks in a fixed order, and each may stop the save by returning a status with
     * stopSave set. The order is: collection service PTF state, the short collection interval
     * warning, the disk-versus-system interval rule, the five-minute disk warning, and the
     * collection service activity check. When nothing stops the save it returns null, even after
     * the user accepted a warning.
     */
    protected SavePrepareStatus prepareForSave(Object object) throws Exception {
        SavePrepareStatus ss = null;

        // Perform Collection Services checks
        if (isCollectionRequestSelected()) {

            // A result of 1 (up to date) or -2 (node cannot answer) produces no warning. Results
            // -1 and 0 each show an error and then always stop the save, because both lie inside
            // the range tested below.
            int status = isCollectionServicesUpToDate();

            String wrn = null;

            if (status == -1) {
                wrn = rbh.getMsg("collection_service_PTF_status_unknown");
            } else if (status == 0) {
                wrn = rbh.getMsg("collection_service_PTF_status_bad");
            }

            if (wrn != null) {
                ss = new SavePrepareStatus(this, wrn);
                JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), ss.getWarning(), rbh
                        .getStdMsg("error_noun"), JOptionPane.ERROR_MESSAGE);
                // Stopping here also clears the collect checkbox and writes that choice into the
                // node passed in, so the dialog's object no longer asks for collection.
                if (status > -2 && status < 1) {
                    // Currently verified that object is a node by its caller.
                    collectPerformanceMetricsCheckbox.setSelected(false);
                    node = (Node) object;
                    node.setCollectPerformanceMetrics(collectPerformanceMetricsCheckbox.isSelected());
                    ss.setStopSave(true);
                    return ss;
                }
            }
        }

        // Check if the collection interval has changed, and is set to be less than 5 minutes. If so,
        // display a message informing the user that such an action may adversely affect system
        // performance

        if (isCollectionRequestSelected()
                && collectionIntervalChanged
                && ((performanceMetricsCollectionIntervalComboBox.getSelectedItem().equals(
                        rbh.getText("collection_interval_one_minute")))
                        || (performanceMetricsCollectionIntervalComboBox.getSelectedItem().equals(
                                rbh.getText("collection_interval_thirty_seconds"))) || (performanceMetricsCollectionIntervalComboBox
                        .getSelectedItem().equals(rbh.getText("collection_interval_fifteen_seconds"))))) {

            // Shown only when collection is on, the system interval was changed in this session,
            // and the new interval is one minute, thirty seconds or fifteen seconds. Any answer
            // other than yes stops the save without altering the selection.
            String wrn = rbh.getMsg("short_collection_interval_warning");
            ss = new SavePrepareStatus(this, wrn);
            if (JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this), ss.getWarning(), rbh
                    .getStdMsg("warning_noun"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                ss.setStopSave(true);
                return ss;
            }
        }

        // Check if the disk collection interval is less than the system collection interval

        // Obtain the product information
        ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getRoutingID());
        // This is a fresh lookup of the node's product instance, kept in a local variable that
        // shadows the field. It throws if the manager is unreachable.
        ProductInstance productInstance = productInstanceDM.get(node.getProductIID());

        // On newer nodes, reject a disk collection interval that is shorter than the system
        // collection interval
        if (((productInstance.getVersion() > 11) || ((productInstance.getVersion() == 11) && (productInstance
                .getModificationLevel() >= 14)))
                && (isCollectionRequestSelected() && (diskCollectionIntervalChanged || collectionIntervalChanged))) {

            // The two indexes are compared with an offset of 3 because disk index 0 corresponds to
            // system index 3. For example, system fifteen minutes (4) with disk five minutes (0)
            // gives 0 < 1 and is rejected, while disk fifteen minutes (1) passes. A null disk
            // selection has index -1 and is rejected for any system interval of five minutes or
            // longer.
            int selectedDiskIntervalIndex = performanceMetricsDiskCollectionIntervalComboBox.getSelectedIndex();

            int selectedSystemIntervalIndex = performanceMetricsCollectionIntervalComboBox.getSelectedIndex();

            if (selectedDiskIntervalIndex < (selectedSystemIntervalIndex - 3)) {
                String wrn = rbh.getMsg("short_disk_collection_interval_error");
                ss = new SavePrepareStatus(this, wrn);
                JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), ss.getWarning(), rbh
                        .getStdMsg("error_noun"), JOptionPane.ERROR_MESSAGE);
                ss.setStopSave(true);
                return ss;
            }
        }

        // Check if the disk collection interval has changed, and is set to five minutes. If so,
        // display a message informing the user that such an action may adversely affect system
        // performance
        if (isCollectionRequestSelected()
                && (diskCollectionIntervalChanged)
                && (performanceMetricsDiskCollectionIntervalComboBox.getSelectedItem().equals(
                        rbh.getText("collection_interval_five_minutes")))) {
            // The warning applies only when the disk interval itself was changed and now equals
            // five minutes. Declining restores the disk selection captured in loadOptions and
            // stops the save.
            String wrn = rbh.getMsg("short_disk_collection_interval_warning");
            ss = new SavePrepareStatus(this, wrn);
            if (JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this), ss.getWarning(), rbh
                    .getStdMsg("warning_noun"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {

                performanceMetricsDiskCollectionIntervalComboBox
                        .setSelectedItem(previousPerformanceMetricsDiskCollectionIntervalComboBoxValue);
                ss.setStopSave(true);
                return ss;
            }
        }

        // After the above testing, check to see if the collection services are active
        if (isCollectionRequestSelected()) {
            // Returns 1 when collection services are active, which needs no prompt. For 0 or -1
            // the user confirms that collection services will be started. Declining clears
            // collection on the checkbox and on the node passed in, and stops the save.
            int collectionServicesStatus = isCollectionServicesActive();

            String wrn = null;

            if (collectionServicesStatus == -1) {
                wrn = rbh.getMsg("collection_service_unknown_will_start");
            } else if (collectionServicesStatus == 0) {
                wrn = rbh.getMsg("collection_service_inactive_will_start");
            }

            if (wrn != null) {
                ss = new SavePrepareStatus(this, wrn);
                if (JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this), ss.getWarning(), rbh
                        .getStdMsg("warning_noun"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                    // Currently verified that object is a node by its caller.
                    collectPerformanceMetricsCheckbox.setSelected(false);
                    node = (Node) object;
                    node.setCollectPerformanceMetrics(collectPerformanceMetricsCheckbox.isSelected());
                    ss.setStopSave(true);

                    return ss;
                }
            }
        }

        // Informational only: the save goes on after this message is dismissed.
        if (isCollectionRequestSelected() && collectionRequestChanged) {
            String msg = rbh.getMsg("collected_data_expectation");
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), msg, rbh.getStdMsg("info_noun"),
                    JOptionPane.INFORMATION_MESSAGE);
        }

        return null;
    }

    /*
     * Allows the implementing dialog to push the object into the background and save it do disk
     */
    protected void saveObject(Object data) throws Exception {
        // The node manager is resolved first. If the host is gone, the user sees a dialog and
        // nothing at all is saved, because the method returns before any other write.
        Node localNode = (Node) data;
        NodeAM nodeAM = null;
        try {
            nodeAM = NetworkMRHelper.getNodeAM(getRoutingID());
        } catch (RemoteManagerNotFoundException ex) {
            ThrowableDialog td = ThrowableDialog.create(2, this,
                    rbh.getStdMsg("can_not_save"), rbh.getStdMsg("host_no_longer_available"), ex);
            td.showCentered();
            return;
        }

        // Save performance metrics thresholds
        if (performanceMetricsThresholdTableModel.isChanged()) {
            PerformanceMetricsThreshold[] performanceMetricsThresholdList = performanceMetricsThresholdTableModel
                    .getPerformanceMetricsThresholdList();

            PerformanceMetricsThresholdAM performanceMetricsThresholdAM = NetworkMRHelper
                    .getPerformanceMetricsThresholdAM(getRoutingID());

            try {
                performanceMetricsThresholdAM.saveAndNotify(node.getSystemIID(), performanceMetricsThresholdList);
            } catch (ResourceUnavailableException ex) {
                logger.debug("Unable to save Performance Metric Thresholds", ex);
                ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh
                        .getMsg("save_thresholds_error"), ex);
            }
        }

        // Only rows the user changed are returned by the two table models. A product can appear in
        // both lists when its status row and its metrics row were both edited.
        List<ProductInstance> statusesProductIntances = statusesTableModel.getChangedData();
        List<ProductInstance> metricsProductInstances = productMetricsTableModel.getChangedData();

        // Save the product statuses to the node on the system
        Iterator statusesIterator = statusesProductIntances.iterator();
        ProductInstance statusesProductInstance;
        // Before each changed status instance is saved, the collect-metrics flag is copied over
        // from the changed metrics instance with the same product code, ignoring case. This way a
        // product edited in both tables is written once with both edits.
        while (statusesIterator.hasNext()) {
            statusesProductInstance = (ProductInstance) statusesIterator.next();
            Iterator metricsIterator = metricsProductInstances.iterator();
            ProductInstance metricsProductInstance;
            while (metricsIterator.hasNext()) {
                metricsProductInstance = (ProductInstance) metricsIterator.next();
                if (statusesProductInstance.getProductCode().equalsIgnoreCase(
                        metricsProductInstance.getProductCode())) {
                    statusesProductInstance.setCollectMetrics(metricsProductInstance.getCollectMetrics());
                    break;
                }
            }
            NetworkMRHelper.getProductInstanceAM(getRoutingID()).saveAndNotify(statusesProductInstance);
        }

        // Save the metrics to the node on the system
        Iterator metricsSaveIterator = metricsProductInstances.iterator();
        ProductInstance metricsProductInstance;
        // Saves the metrics-only changes. For example, with status changes {A} and metrics changes
        // {A, B}, A was already saved by the first loop with its metrics flag, so only B is saved
        // here.
        while (metricsSaveIterator.hasNext()) {
            metricsProductInstance = (ProductInstance) metricsSaveIterator.next();
            boolean alreadySaved = false;
            Iterator statusesSaveIterator = statusesProductIntances.iterator();
            while (statusesSaveIterator.hasNext()) {
                statusesProductInstance = (ProductInstance) statusesSaveIterator.next();
                if (statusesProductInstance.getProductCode().equalsIgnoreCase(
                        metricsProductInstance.getProductCode())) {
                    alreadySaved = true;
                    break;
                }
            }
            if (!alreadySaved) {
                NetworkMRHelper.getProductInstanceAM(getRoutingID()).saveAndNotify(metricsProductInstance);
            }
        }

        // Save the node's information to the system if applicable
        if (!localNode.equals(initialNode)) {
            // The node is saved only when it differs from the clone taken at load according to
            // Node.equals. Unchanged nodes cause no call to the manager.
            nodeAM.saveAndNotify(localNode);
        }

        // Save system information if applicable
        if (systemObject != null && !addressTextField.getText().equalsIgnoreCase(systemObject.getAddress())) {
            // The address comes from a read-only label filled from this same system object, and it
            // is compared ignoring case. A save happens only if the displayed text differs from
            // the stored address.
            systemObject.setAddress(addressTextField.getText());
            NetworkMRHelper.getSystemObjectDM(getRoutingID()).save(systemObject);
        }

        // Save the performance metrics categories on newer nodes
        ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getRoutingID());
        ProductInstance productInstance = productInstanceDM.get(node.getProductIID());
        // Uses the same version 11 modification 14 test as loadOptions, so the categories are
        // saved only for nodes that offered them. A null disk selection is sent as 0. The
        // arguments go in disk, memory, system order, which differs from the checkbox layout
        // order.
        if ((productInstance.getVersion() > 11)
                || ((productInstance.getVersion() == 11) && (productInstance.getModificationLevel() >= 14))) {
            boolean collectSystemPerformanceMetrics = collectSystemPerformanceMetricsCheckbox.isSelected();
            boolean collectSystemPerformanceSummaries = collectSystemPerformanceSummariesCheckbox.isSelected();
            boolean collectDiskPerformanceMetrics = collectDiskPerformanceMetricsCheckbox.isSelected();
            boolean collectDiskPerformanceSummaries = collectDiskPerformanceSummariesCheckbox.isSelected();
            boolean collectMemoryPerformanceMetrics = collectMemoryPerformanceMetricsCheckbox.isSelected();
            boolean collectMemoryPerformanceSummaries = collectMemoryPerformanceSummariesCheckbox.isSelected();

            int performanceMetricsDiskCollectionInterval = 0;
            if (performanceMetricsDiskCollectionIntervalComboBox.getSelectedItem() == null) {
                performanceMetricsDiskCollectionInterval = 0;
            } else if (performanceMetricsDiskCollectionIntervalComboBox.getSelectedItem().equals(
                    rbh.getText("collection_interval_five_minutes"))) {
                performanceMetricsDiskCollectionInterval = 300;
            } else if (performanceMetricsDiskCollectionIntervalComboBox.getSelectedItem().equals(
                    rbh.getText("collection_interval_fifteen_minutes"))) {
                performanceMetricsDiskCollectionInterval = 900;
            } else if (performanceMetricsDiskCollectionIntervalComboBox.getSelectedItem().equals(
                    rbh.getText("collection_interval_thirty_minutes"))) {
                performanceMetricsDiskCollectionInterval = 1800;
            } else if (performanceMetricsDiskCollectionIntervalComboBox.getSelectedItem().equals(
                    rbh.getText("collection_interval_sixty_minutes"))) {
                performanceMetricsDiskCollectionInterval = 3600;
            } else if (performanceMetricsDiskCollectionIntervalComboBox.getSelectedItem().equals(
                    rbh.getText("collection_interval_one_hundred_twenty_minutes"))) {
                performanceMetricsDiskCollectionInterval = 7200;
            }

            // Call the NetworkNodeInfoManager
            INetworkNodeInfoManager networkNodeInfoManager = (INetworkNodeInfoManager) ManagerRegistry
                    .getManagerStartsWith(node.getProductIID(), "NETWORK.NetworkNodeInfoManager");

            networkNodeInfoManager.saveNodeConfig(collectDiskPerformanceMetrics, collectDiskPerformanceSummaries,
                    collectMemoryPerformanceMetrics, collectMemoryPerformanceSummaries,
                    collectSystemPerformanceMetrics, collectSystemPerformanceSummaries,
                    performanceMetricsDiskCollectionInterval);
        }

        try {
            // The logging level uses the version 13 modification 4 test from loadOptions. It is
            // written only when it differs from the node's current level, and any failure is only
            // logged, so the rest of the save already made is kept.
            IPeerInfoManager peerInfoManager = (IPeerInfoManager) ManagerRegistry.getManagerStartsWith(localNode
                    .getProductIID(), "PEER.PeerInfoManager");

            // Save the node's logging level to the system
            if (peerInfoManager != null && (nodeVersion > 13 || (nodeVersion == 13 && nodeModificationLevel >= 4))) {
                int loggingLevel = loggingPanel.getSelectedLoggingLevel();
                if (peerInfoManager.getLoggingLevel() != loggingLevel) {
                    peerInfoManager.setLoggingLevel(loggingLevel);
                }
            }
        } catch (Exception ex) {
            logger.debug("Unable to set logging level for node", ex);
        }
    }

    /**
     * Initializes all the panel components
     */
    private void jbInit() {
        // The column width calls assume column counts in each model: at least six for statuses,
        // four for product metrics and five for thresholds. getColumn throws for an index the
        // model does not have.
        this.setPreferredSize(new Dimension(850, 550));

        // Set up the table
        statusesTable.getTableHeader().setReorderingAllowed(false);
        statusesTable.getTableHeader().setResizingAllowed(false);
        statusesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Set the column widths
        statusesTable.getColumnModel().getColumn(0).setPreferredWidth(30);
        statusesTable.getColumnModel().getColumn(1).setPreferredWidth(143);
        statusesTable.getColumnModel().getColumn(2).setPreferredWidth(270);
        statusesTable.getColumnModel().getColumn(3).setPreferredWidth(116);
        statusesTable.getColumnModel().getColumn(4).setPreferredWidth(116);
        statusesTable.getColumnModel().getColumn(5).setPreferredWidth(126);
        statusesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        statusesTable.setDisplayOnlyMode(false);

        tableScrollPane.setPreferredSize(new Dimension(600, 275));

        tableScrollPane.getViewport().add(statusesTable);

        // Set up the table
        productMetricsTable.getTableHeader().setReorderingAllowed(false);
        productMetricsTable.getTableHeader().setResizingAllowed(false);
        productMetricsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Set the column widths
        productMetricsTable.getColumnModel().getColumn(0).setPreferredWidth(30);
        productMetricsTable.getColumnModel().getColumn(1).setPreferredWidth(176);
        productMetricsTable.getColumnModel().getColumn(2).setPreferredWidth(400);
        productMetricsTable.getColumnModel().getColumn(3).setPreferredWidth(210);
        productMetricsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        productMetricsTable.setDisplayOnlyMode(false);

        productMetricTableScrollPane.setPreferredSize(new Dimension(600, 275));

        productMetricTableScrollPane.getViewport().add(productMetricsTable);

        //
        // Initialize the performance metrics thresholds table
        //
        performanceMetricsThresholdTable.getTableHeader().setReorderingAllowed(false);
        performanceMetricsThresholdTable.getTableHeader().setResizingAllowed(false);
        performanceMetricsThresholdTable.setDisplayRefreshButtonAndColumn(false);

        performanceMetricsThresholdTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Set the column widths
        performanceMetricsThresholdTable.getColumnModel().getColumn(0).setPreferredWidth(285);
        performanceMetricsThresholdTable.getColumnModel().getColumn(1).setPreferredWidth(96);
        performanceMetricsThresholdTable.getColumnModel().getColumn(2).setPreferredWidth(100);
        performanceMetricsThresholdTable.getColumnModel().getColumn(3).setPreferredWidth(100);
        performanceMetricsThresholdTable.getColumnModel().getColumn(4).setPreferredWidth(100);
        performanceMetricsThresholdTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Recomputes the threshold actions on every selection change. Remove needs any selected
        // row, Properties exactly one selected row, and Add only needs the panel enabled and both
        // checkboxes on. An empty table clears any leftover selection first. Toggling the
        // checkboxes does not run this listener.
        performanceMetricsThresholdTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                boolean someItems = performanceMetricsThresholdTable.getRowCount() > 0;
                if (!someItems) {
                    performanceMetricsThresholdTable.getSelectionModel().clearSelection();
                }

                boolean selectionEmpty = performanceMetricsThresholdTable.getSelectionModel().isSelectionEmpty();
                thresholdRemoveAction.setEnabled(performanceMetricsPanel.isEnabled() && someItems && !selectionEmpty
                        && collectPerformanceMetricsCheckbox.isSelected() && enableThresholdsCheckbox.isSelected());
                thresholdPropertiesAction.setEnabled(performanceMetricsPanel.isEnabled()
                        && (performanceMetricsThresholdTable.getSelectedRowCount() == 1) && !selectionEmpty
                        && collectPerformanceMetricsCheckbox.isSelected() && enableThresholdsCheckbox.isSelected());
                thresholdAddAction.setEnabled(performanceMetricsPanel.isEnabled()
                        && collectPerformanceMetricsCheckbox.isSelected() && enableThresholdsCheckbox.isSelected());

            }
        });

        // This local scroll pane, not the field of the same name, is the one placed in the
        // performance metrics tab. Creating it makes the threshold table its view.
        JScrollPane performanceMetricsThresholdScrollPane = new JScrollPane(performanceMetricsThresholdTable);
        performanceMetricsThresholdScrollPane.setPreferredSize(new Dimension(500, 275));
        //
        // Layout the components
        //

        // Main tabs
        this.setLayout(new GridBagLayout());

        // Name and description panel
        nameDescPanel.setLayout(new GridBagLayout());

        // Node information panel
        nodeInformationPanel.setLayout(new GridBagLayout());

        // Middle Host Information panel
        hostInformationPanel.setLayout(new GridBagLayout());

        // Host information panels
        primaryHostInformationPanel.setLayout(new GridBagLayout());
        alternateHostInformationPanel.setLayout(new GridBagLayout());

        // Product status panel
        productStatusesPanel.setLayout(new GridBagLayout());

        loggingContainerPanel.setLayout(new GridBagLayout());

        // Product Metrics panel
        productMetricsPanel.setLayout(new GridBagLayout());

        // Set the number of columns shown in the input fields
        descriptionTextField.setColumns(35);
        primaryAddressTextField.setColumns(25);
        alternateAddressTextField.setColumns(25);

        // Set the number of digits used in the ports and time zone
        portSpinner.setNumberFormat(new DecimalFormat("0000"));
        notifyPortSpinner.setNumberFormat(new DecimalFormat("0000"));
        timeZoneSpinner.setNumberFormat(new DecimalFormat("0000"));
        primaryPortSpinner.setNumberFormat(new DecimalFormat("0000"));
        alternatePortSpinner.setNumberFormat(new DecimalFormat("0000"));

        // These listeners keep each Verify button enabled exactly while its address field is
        // non-empty.
        primaryAddressTextField.getDocument().addDocumentListener(new PrimaryNodePropertiesDocumentListener());
        alternateAddressTextField.getDocument().addDocumentListener(new AlternateNodePropertiesDocumentListener());

        //
        // Placement of name and description panel
        //
        nameDescPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        nameDescPanel.add(nameTextField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        // The certificate label and value sit in columns 2 and 3 of the name row. loadOptions
        // hides them for nodes that are not secure, which leaves the name row with only the name.
        nameDescPanel.add(certificateExpirationLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        nameDescPanel.add(certificateExpirationTextField, new GridBagConstraints(3, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        nameDescPanel.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        nameDescPanel.add(descriptionTextField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Add it to this panel
        this.add(nameDescPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        //
        // Placement of Node Information panel
        //
        nodeInformationPanel.add(addressLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        nodeInformationPanel.add(addressTextField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        nodeInformationPanel.add(versionLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        nodeInformationPanel.add(versionTextField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        nodeInformationPanel.add(portLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        nodeInformationPanel.add(portSpinner, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        nodeInformationPanel.add(notifyPortLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        nodeInformationPanel.add(notifyPortSpinner, new GridBagConstraints(1, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        nodeInformationPanel.add(statusLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        nodeInformationPanel.add(statusTextField, new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        nodeInformationPanel.add(licenseStatusLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        nodeInformationPanel.add(licenseInfoLabel, new GridBagConstraints(1, 5, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        nodeInformationPanel.add(timeZoneLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        nodeInformationPanel.add(timeZoneSpinner, new GridBagConstraints(1, 6, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Set up the primary host information panel
        primaryHostInformationPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(148, 145, 140)), rbh.getText("primary_host_info")));
        // Each host panel places the address in row 0 with its Verify button in column 2, and the
        // port in row 1. The alternate panel uses the same grid.
        primaryHostInformationPanel.add(primaryPortSpinner, new GridBagConstraints(1, 1, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        primaryHostInformationPanel.add(primaryPortLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        primaryHostInformationPanel.add(primaryVerifyButton, new GridBagConstraints(2, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        primaryHostInformationPanel.add(primaryAddressTextField, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        primaryHostInformationPanel.add(primaryHostAddressLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Set up the alternate host information panel
        alternateHostInformationPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(148, 145, 140)), rbh.getText("alternate_host_info")));
        alternateHostInformationPanel.add(alternateHostAddressLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        alternateHostInformationPanel.add(alternatePortSpinner, new GridBagConstraints(1, 1, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        alternateHostInformationPanel.add(alternateHostPortLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        alternateHostInformationPanel.add(alternateVerifyButton, new GridBagConstraints(2, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        alternateHostInformationPanel.add(alternateAddressTextField, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Add the two host information panels to the host information panel
        hostInformationPanel.add(primaryHostInformationPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // The alternate panel's vertical weight of 1 takes the extra space, which keeps both host
        // panels pinned to the top-left.
        hostInformationPanel.add(alternateHostInformationPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Set up the product statuses panel
        productStatusesPanel.add(selectTextLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        productStatusesPanel.add(tableScrollPane, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

        // Set up the product metric panel
        productMetricsPanel.add(productMetricsSelectTextLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        productMetricsPanel.add(productMetricTableScrollPane, new GridBagConstraints(0, 1, 1, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

        //
        // set up the performanceMetricsPanel

        performanceMetricsPanel.add(collectPerformanceMetricsCheckbox, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 0, 6), 0, 0));

        performanceMetricsCollectionIntervalPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
                Color.white, new Color(148, 145, 140)), rbh.getText("collection_intervals")));
        performanceMetricsCollectionIntervalPanel.add(performanceMetricsCollectionIntervalLabel,
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 6, 0, 6), 0, 0));
        performanceMetricsCollectionIntervalPanel.add(performanceMetricsCollectionIntervalComboBox,
                new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 6, 0, 6), 0, 0));
        performanceMetricsCollectionIntervalPanel.add(performanceMetricsDiskCollectionIntervalLabel,
                new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 6, 0, 6), 0, 0));
        performanceMetricsCollectionIntervalPanel.add(performanceMetricsDiskCollectionIntervalComboBox,
                new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 6, 0, 6), 0, 0));
        performanceMetricsCollectionIntervalPanel.add(performanceMetricsCollectionIntervalMessageLabel,
                new GridBagConstraints(0, 1, 4, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(6, 6, 0, 6), 0, 0));
        performanceMetricsCollectionIntervalPanel.add(performanceMetricsCollectionIntervalMessageLabelPart2,
                new GridBagConstraints(0, 2, 4, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(0, 6, 6, 6), 0, 0));

        performanceMetricsPanel.add(performanceMetricsCollectionIntervalPanel, new GridBagConstraints(0, 1, 3, 1, 0,
                0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 6, 6), 0, 0));

        performanceMetricsCategorieslPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(148, 145, 140)), rbh.getText("collection_categories")));
        performanceMetricsPanel.add(performanceMetricsCategorieslPanel, new GridBagConstraints(0, 3, 2, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        performanceMetricsCategorieslPanel.add(collectSystemPerformanceMetricsCheckbox, new GridBagConstraints(0,
                0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
        performanceMetricsCategorieslPanel.add(collectMemoryPerformanceMetricsCheckbox, new GridBagConstraints(1,
                0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
        performanceMetricsCategorieslPanel.add(collectDiskPerformanceMetricsCheckbox, new GridBagConstraints(2, 0,
                1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
        performanceMetricsCategorieslPanel.add(collectSystemPerformanceSummariesCheckbox, new GridBagConstraints(0,
                1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 6, 6), 0, 0));
        performanceMetricsCategorieslPanel.add(collectMemoryPerformanceSummariesCheckbox, new GridBagConstraints(1,
                1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 6, 6), 0, 0));
        performanceMetricsCategorieslPanel.add(collectDiskPerformanceSummariesCheckbox, new GridBagConstraints(2,
                1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 6, 6), 0, 0));

        performanceMetricsPanel.add(enableThresholdsCheckbox, new GridBagConstraints(0, 4, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 0, 6), 0, 0));

        // Place the buttons in a panel
        performanceMetricsOutsidePanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        performanceMetricsOutsidePanel.add(editButton, new GridBagConstraints(0, 1, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        performanceMetricsOutsidePanel.add(removeButton, new GridBagConstraints(0, 2, 1, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

        performanceMetricsPanel.add(performanceMetricsThresholdScrollPane, new GridBagConstraints(0, 5, 1, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

        // Add the button panel to the performance metrics panel
        performanceMetricsPanel.add(performanceMetricsOutsidePanel, new GridBagConstraints(1, 5, 1, 1, 0.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        //
        // Set up the logging panel
        loggingPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(148, 145, 140)), rbh.getText("logging_level")));
        // loggingPanel and nodeOfflineLabel are both added to cell (0,0) on purpose. loadOptions
        // removes one, so they never overlap on screen.
        loggingContainerPanel.add(loggingPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        loggingContainerPanel.add(nodeOfflineLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        loggingContainerPanel.add(diagPageButton, new GridBagConstraints(0, 1, 1, 1, 1, 1,
                GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        diagPageButton.setMnemonic('V');

        // Set up the tabbed pane
        tabbedPane.add(nodeInformationPanel, rbh.getText("node_info"));
        // Tabs are added in the index order that PERFORMANCE_METRICS_TAB_POSITION and
        // PRODUCT_METRICS_TAB_POSITION depend on: 0 node info through 5 diagnostics.
        tabbedPane.add(hostInformationPanel, rbh.getText("host_info"));
        tabbedPane.add(productStatusesPanel, rbh.getText("product_statuses"));
        tabbedPane.add(performanceMetricsPanel, rbh.getStdMsg("performance_metrics"));
        tabbedPane.add(productMetricsPanel, rbh.getText("product_metrics"));
        tabbedPane.add(loggingContainerPanel, rbh.getText("diagnostics"));

        this.add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

        // Set the help map id
        setHelpMapID(NETHelpManager.NET_NODE_PROPS);

    }

    /**
     * Call this to setup listeners and actions
     */
    private void initControl() {
        // setAction replaces each button's text and mnemonic with the action's values. That is why
        // the edit text and all three mnemonics are set after it. Properties and Remove start
        // disabled until the selection listener sees a selected row.
        addButton.setAction(thresholdAddAction);
        addButton.setMnemonic(rbh.getStdChar("add_verb_mnemonic"));

        editButton.setAction(thresholdPropertiesAction);
        editButton.setText(rbh.getText("edit")); // Override what the action wanted
        editButton.setMnemonic(rbh.getStdChar("edit_verb_mnemonic"));
        thresholdPropertiesAction.setEnabled(false);

        removeButton.setAction(thresholdRemoveAction);
        removeButton.setMnemonic(rbh.getStdChar("remove_verb_mnemonic"));
        thresholdRemoveAction.setEnabled(false);

        // The address and port are read when the button is clicked, so unsaved edits are what gets
        // tested.
        primaryVerifyButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                verifyPeer(primaryAddressTextField.getText(), primaryPortSpinner.getValueAsInt());
            }
        });
        alternateVerifyButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                verifyPeer(alternateAddressTextField.getText(), alternatePortSpinner.getValueAsInt());
            }
        });

        diagPageButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                launchDiagnosticsPage();
            }
        });

    }

    private void launchDiagnosticsPage() {
        suspendAndRun(new SwingWorkerTarget() {

            @Override
            public void construct() {
                // Open the node's diagnostics page in the default browser
                try {
                    Desktop.getDesktop().browse(
                            new URI("https://" + addressTextField.getText() + ":"
                                    + portSpinner.getValueAsInt() + DIAGNOSTICS_URL));
                } catch (Exception ex) {
                    logger.debug("Unable to launch diagnostics page", ex);
                }
            }

            @Override
            public void finished() {
            }
        });
    }

    private void verifyPeer(String address, int port) {

        // Only a completely empty address is rejected here; an address made of a single space
        // passes to the socket test.
        if (address.length() == 0) {
            JOptionPane.showMessageDialog(parentContainer, rbh.getStdMsg("address_empty_error"), rbh
                    .getStdMsg("host_validation"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        suspendAndRun(new SwingWorkerTarget() {
            // Written by construct and read by finished, which SwingWorkerTarget runs afterwards.
            private boolean booleanValue;

            @Override
            public void construct() {
                // The socket test is asked of the peer manager reached through the routing ID, so
                // the connection is attempted from that host rather than from the node being
                // edited.
                IPeerInfoManager mgr = (IPeerInfoManager) ManagerRegistry.getManagerStartsWith(getRoutingID(),
                        "PEER.PeerInfoManager");
                booleanValue = mgr.testSocket(address, port);
            }

            @Override
            public void finished() {
                if (booleanValue) {
                    JOptionPane.showMessageDialog(parentContainer, rbh.getStdMsg("host_validation_ok", address, String
                            .valueOf(port)), rbh.getStdMsg("host_validation"), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(parentContainer, rbh.getStdMsg("host_validation_error", address,
                            String.valueOf(port)), rbh.getStdMsg("host_validation"), JOptionPane.WARNING_MESSAGE);
                }
            }
        });
    }

    /**
     * All three document events recompute the state, so typing, deleting and pasting all keep the
     * primary Verify button in step.
     */
    private class PrimaryNodePropertiesDocumentListener implements DocumentListener {

        public void changedUpdate(DocumentEvent e) {
            enableVerifyButton();
        }

        public void insertUpdate(DocumentEvent e) {
            enableVerifyButton();
        }

        public void removeUpdate(DocumentEvent e) {
            enableVerifyButton();
        }

        void enableVerifyButton() {
            primaryVerifyButton.setEnabled(primaryAddressTextField.getText().length() > 0);
        }
    }

    /**
     * Mirrors the primary listener for the alternate address field and its Verify button.
     */
    private class AlternateNodePropertiesDocumentListener implements DocumentListener {

        public void changedUpdate(DocumentEvent e) {
            enableVerifyButton();
        }

        public void insertUpdate(DocumentEvent e) {
            enableVerifyButton();
        }

        public void removeUpdate(DocumentEvent e) {
            enableVerifyButton();
        }

        void enableVerifyButton() {
            alternateVerifyButton.setEnabled(alternateAddressTextField.getText().length() > 0);
        }
    }

    public void setNodeOffline(boolean isOffline) {
        // Only the flag changes. The logging tab layout and the read-only dialog mode applied in
        // loadOptions are not redone.
        this.nodeOffline = isOffline;
    }

    public boolean isNodeOffline() {
        return nodeOffline;
    }

    public String actionRequired(Object oldObject, Object newObject) {
        // Compares against the clone taken at load, not against oldObject. The message is returned
        // when the listening port, notification port, or either host's port or address differs;
        // addresses are compared ignoring case. For example, changing only the description or time
        // zone returns null, as does changing a host address from HOST to host.
        Node localNode = (Node) newObject;
        Node oldNode = initialNode;
        if (oldNode.getPort() == localNode.getPort() && oldNode.getNotifyPort() == localNode.getNotifyPort()
                && oldNode.getPrimaryHostPort() == localNode.getPrimaryHostPort()
                && oldNode.getPrimaryHostAddress().equalsIgnoreCase(localNode.getPrimaryHostAddress())
                && oldNode.getAlternateHostPort() == localNode.getAlternateHostPort()
                && oldNode.getAlternateHostAddress().equalsIgnoreCase(localNode.getAlternateHostAddress())) {
            return null;
        } else {
            return rbh.getMsg("save_node_info_message");
        }
    }

    /**
     * Determines whether the collection of performance metrics is requested.
     *
     * @return true if the collect performance metrics checkbox is selected
     */
    private boolean isCollectionRequestSelected() {
        // The null check guards the checkbox field; it is otherwise just the collect checkbox
        // state.
        if (collectPerformanceMetricsCheckbox == null) {
            return false;
        }
        return collectPerformanceMetricsCheckbox.isSelected();
    }

    /**
     * This method determines if the collection services of the node being investigated are currently active.
     *
     * @return 0 if the collection services are not active, 1 if the collection services are active, -1 if this test could not be performed due to a Communication or Security failure
     */
    private int isCollectionServicesActive() {
        if (logger.isTraceEnabled()) {
            logger.trace("Checking status of collection services...");
        }
        CollectionServicesAM collectionServicesAM;
        // The manager is found from the node's product IID. Only ActionFailedException is turned
        // into -1; any other exception propagates to prepareForSave's caller.
        collectionServicesAM = (CollectionServicesAM) ManagerRegistry.getManagerStartsWith(node.getProductIID(),
                "NETWORK.CollectionServicesAM");
        try {
            if (!collectionServicesAM.isActive()) {
                return 0;
            } else {
                return 1;
            }
        } catch (ActionFailedException e) {
            logger.debug("Unable to verify the status of collection services.", e);
            return -1;
        }
    }

    /**
     * This method determines if the collection object of the collection services matches the objects of the current Node PTF level -is not used for determining if collection is started.
     *
     * @return 0 if the collection services are not up to date, 1 if the collection services are up to date, -1 if this test could not be performed due to a Communication or Security failure, -2 if this test could not be performed because the Node doesn't know of the actions.
     */
    private int isCollectionServicesUpToDate() {
        if (logger.isTraceEnabled()) {
            logger.trace("Checking PTF status of collection services...");
        }
        CollectionServicesAM collectionServicesAM;
        // A NullPointerException during the check is read as a node that cannot answer, and
        // returns -2. prepareForSave treats -2 as no warning and lets the save go on.
        collectionServicesAM = (CollectionServicesAM) ManagerRegistry.getManagerStartsWith(node.getProductIID(),
                "NETWORK.CollectionServicesAM");
        try {
            if (!collectionServicesAM.isUpToDate()) {
                return 0;
            } else {
                return 1;
            }
        } catch (ActionFailedException e) {
            logger.debug("Unable to verify the PTF status of collection services.", e);
            return -1;
        } catch (NullPointerException e) {
            logger.debug("The Node is not compatible with the current version of the GUI.  Unable to check PTF status.",
                    e);
            return -2;
        }
    }

    /**
     * @return always true
     */
    public boolean delayWindowClose() {
        return true;
    }

    public void doAction(Window parent, Object object) {
        if (object == null) {
            return;
        }
        // Objects that are not Nodes are ignored. The reset runs only when the chosen frame is
        // also a RefreshableWindow. A PropertiesDialog parent is resolved to its window ancestor,
        // which qualifies if it is a NETExplorerFrame or an HSJFrame that is refreshable. An
        // explorer frame passed directly must likewise be refreshable.
        Node localNode = null;
        if (object instanceof Node) {
            localNode = (Node) object;
            if (localNode != null) {
                HSJFrame frm = null;
                NETExplorerFrame nef = null;
                if (parent instanceof PropertiesDialog) {
                    Window w = SwingUtilities.getWindowAncestor((PropertiesDialog) parent);
                    if (w instanceof NETExplorerFrame) {
                        nef = (NETExplorerFrame) w;
                        frm = (NETExplorerFrame) w;
                    } else if (w instanceof HSJFrame) {
                        if (w instanceof RefreshableWindow) {
                            frm = (HSJFrame) w;
                        }
                    }
                } else if (parent instanceof NETExplorerFrame) {
                    nef = (NETExplorerFrame) parent;
                    frm = (NETExplorerFrame) parent;
                }
                if (nef instanceof NETExplorerFrame || frm != null) {
                    RefreshableWindow w = null;
                    if (frm instanceof RefreshableWindow) {
                        w = (RefreshableWindow) frm;
                        ActionParamObject apo = new ActionParamObject(w, getRoutingID(), (Proxy) localNode, frm,
                                (Object) localNode);
                        NodeActions na = new NodeActions();
                        na.doResetNodeAction(apo, 2);
                    }
                }

            }
            return;
        }
    }

    private void editPerformanceMetricsThreshold(PerformanceMetricsThreshold performanceMetricsThreshold) {
        // The dialog is given this panel along with the threshold, the system IID and the routing
        // ID. isCancel is read after showCentered returns. A confirmed dialog marks the model
        // changed, which makes saveObject write the thresholds, and reloads the table.
        PerformanceCenterThresholdsDialog dialog = new PerformanceCenterThresholdsDialog(getPropertiesDialog(), this,
                performanceMetricsThreshold, node.getSystemIID(), getRoutingID());

        dialog.showCentered();
        if (!dialog.isCancel()) {
            performanceMetricsThresholdTableModel.setChanged(true);
            performanceMetricsThresholdTable.reload();
        }
    }

    /**
     * Adds a Performance Metrics Threshold to the table.
     *
     * @param performanceMetricsThreshold PerformanceMetricsThreshold
     */
    public void addPerformanceMetricsThreshold(PerformanceMetricsThreshold performanceMetricsThreshold)
            throws ExistsAlreadyException {
        // Adds to the same model the table displays, then reloads the table so the new row
        // appears. addRow may throw ExistsAlreadyException, and the exception is passed on to the
        // caller.
        performanceMetricsThresholdTableModel.addRow(performanceMetricsThreshold);
        performanceMetricsThresholdTable.reload();
    }

    /**
     * Determines if a Performance Metrics Threshold is already in the list.
     *
     * @param performanceMetricsThreshold PerformanceMetricsThreshold
     * @return boolean True: the Performance Metrics Threshold exists; false: the list does not contain the Performance Metrics Threshold
     */
    public boolean hasPerformanceMetricsThreshold(PerformanceMetricsThreshold performanceMetricsThreshold) {
        // Answers from the model's current rows, including unsaved additions and removals made in
        // this dialog.
        return performanceMetricsThresholdTableModel.hasRow(performanceMetricsThreshold);
    }

    /**
     * Removes a Performance Metrics Threshold from the table.
     *
     * @param performanceMetricsThreshold PerformanceMetricsThreshold
     */
    private void removePerformanceMetricsThreshold(PerformanceMetricsThreshold performanceMetricsThreshold) {
        // Removes the row from the model and reloads the table. The thresholds are sent to the
        // server only later, in saveObject.
        performanceMetricsThresholdTableModel.removeRow(performanceMetricsThreshold);
        performanceMetricsThresholdTable.reload();
    }

    /**
     * Mouse listener for the thresholds table
     */
    private class ThresholdsTableMouseListener extends MouseAdapter {

        /**
         * A double-click edits the selected threshold only under the same conditions that enable
         * the Properties action: panel enabled, collection selected and thresholds enabled.
         */
        public void mouseClicked(MouseEvent e) {

            if (e.getClickCount() == 2) {
                if (performanceMetricsPanel.isEnabled() && collectPerformanceMetricsCheckbox.isSelected()
                        && enableThresholdsCheckbox.isSelected()) {
                    PerformanceMetricsThreshold performanceMetricsThreshold = (PerformanceMetricsThreshold) performanceMetricsThresholdTableModel
                            .getSafely(performanceMetricsThresholdTable.getSelectedRow(),
                                    PerformanceMetricsThreshold.class);
                    editPerformanceMetricsThreshold(performanceMetricsThreshold);
                }
            }
        }

        public void mousePressed(MouseEvent e) {
            // Selecting the row under the pointer before showing the popup makes the popup's
            // Properties and Remove act on the clicked row. A press outside any row keeps the
            // existing selection.
            int rowPressed = performanceMetricsThresholdTable.rowAtPoint(e.getPoint());
            if (rowPressed >= 0) {
                performanceMetricsThresholdTable.setRowSelectionInterval(rowPressed, rowPressed);
            }
            if (e.isPopupTrigger()) {
                performanceMetricsPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        public void mouseReleased(MouseEvent e) {
            // The popup trigger is checked on both press and release because platforms differ in
            // which of the two events carries it.
            if (e.isPopupTrigger()) {
                performanceMetricsPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

}
