/*
 * Shows the performance data of one node in a fixed-size frame: a toolbar with a collection
 * chooser, a refresh button and node actions, four tabs (grouped system status values, memory
 * pools, disk units, other metrics) and a status bar. The constructor runs init, which gets or
 * creates the config manager, builds the UI, fills the chooser with collection timestamps and
 * restores the stored table layouts. Picking a collection, or refreshing, calls
 * loadCollectionList, which fetches the collection in a worker's construct step and fills labels
 * and tables in its finished step. Detail buttons and table popups open
 * PerformanceCenterDetailViewerDialog. Toolbar clicks pass through actionPerformedPrep and
 * allActionsPerformed, where secured actions are checked with isItemBlocked, getUserAuthority and
 * getUserIdentity. Column layouts and sorts are saved when the window is closed.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.access.ConnectionDisconnectEvent;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJComboBox;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RefreshableWindow;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.common.client.explorer.SecureableExplorerItem;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.props.ApplicationConfigManagerProps;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.GuiUserHome;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.PopupKeyListener;
import com.elratia.common.client.util.PopupMouseListener;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.MessageUtil;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimplePeer;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.network.core.busobj.DiskUnitMetrics;
import com.elratia.network.core.busobj.MemoryPoolMetrics;
import com.elratia.network.core.busobj.NetworkBusinessObject;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.PerformanceCollection;
import com.elratia.network.core.busobj.PerformanceCollectionProxy;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.PerformanceMetricsDM;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.dashboards.StatsBarNotification;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.NetworkServerConnection;
import com.elratia.network.gui.explorer.actions.ServerActions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements RefreshableWindow through refreshWindow, which clicks the refresh button;
 * SimpleEventListener through serviceEvent, which closes the frame; and the status bar contract
 * through setStatusBarText.
 */
public class PerformanceCenterDetailsFrame extends HSJFrame implements
		RefreshableWindow, SimpleEventListener, StatsBarNotification {

	private static Logger logger = LogManager
			.getLogger(PerformanceCenterDetailsFrame.class);

	/**
	 * Supplies every localized caption, tooltip, title and error text used below, looked up by
	 * key.
	 */
	static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(PerformanceCenterDetailsFrame.class);

	/**
	 * Shared formatter that TimestampWrapper.toString uses to render collection dates in the
	 * chooser.
	 */
	private LocalizedRenderer localizedRenderer = new LocalizedRenderer();

	/**
	 * Suffixes added to the "PERFORMANCECENTER" prefix to form config keys; for example the memory
	 * pools table is stored under PERFORMANCECENTER.MEMORY_TABLE in restoreSettings and
	 * saveSettings.
	 */
	private static final String DETAILS_TABLE = ".DETAILS_TABLE";
	private static final String DISK_TABLE = ".DISK_TABLE";
	private static final String MEMORY_TABLE = ".MEMORY_TABLE";

	/**
	 * The owner frame given to the constructor; its type decides where getSimplePeer gets a peer
	 * and whether cancelButtonAction must unregister this frame as a listener.
	 */
	private Window parent = null;

	private JPanel tabPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private JTabbedPane tabbedPane = new JTabbedPane();

	private JToolBar toolBar = new JToolBar();

	/**
	 * Node actions taken from ServerActions in createActions; each becomes an icon-only toolbar
	 * button in createToolBar.
	 */
	private HSAction prefsAction;
	private HSAction dskStsAction;
	private HSAction sysStsAction;

	private HSAction actJobAction;
	private HSAction wrksplfAction;

	private HSAction telnetAction;

	/**
	 * One listener shared by every toolbar button; on hover it puts the button's long description,
	 * or its text, in the status bar.
	 */
	private MouseListener statusBarTipListener = new StatusBarTipListener();

	/**
	 * Loaded once and shared by the six group detail buttons and by the Details entries of both
	 * table popups.
	 */
	private static final ImageIcon dtlIcon = ImageHandling
			.getIconFromClasspath("com/elratia/network/gui/images/details-button-16.png");

	/**
	 * One detail button per system status group; addDetailButtonActions maps them in this order to
	 * detail types 0 to 5, and updateDetailButtons enables them only while the chooser holds at
	 * least one collection.
	 */
	private JButton suDetailButton = new JButton(dtlIcon);
	private JButton asDetailButton = new JButton(dtlIcon);
	private JButton jbDetailButton = new JButton(dtlIcon);
	private JButton rtDetailButton = new JButton(dtlIcon);
	private JButton swDetailButton = new JButton(dtlIcon);
	private JButton lkDetailButton = new JButton(dtlIcon);

	private JLabel collectionLabel = new JLabel(rbh.getText("collection")
			+ ": ");
	/**
	 * Holds TimestampWrapper items, one per collection; its action listener loads the selected
	 * collection.
	 */
	private JComboBox collectionComboBox = new JComboBox();
	private JButton refreshButton = new JButton(
			ImageHandling
					.getIconFromClasspath("com/elratia/common/client/images/refresh_16.png"));

	/**
	 * Single status line; setStatusBarText writes it, StatusBarTipListener fills it on hover and
	 * the timer blanks it.
	 */
	private JLabel statusBarLabel = new JLabel();
	private JPanel statusPanel = null;
	private Border statusBorder = BorderFactory.createBevelBorder(1);

	/**
	 * When set to false, the next clearStatusBarText leaves the text in place once and then sets
	 * this back to true.
	 */
	protected boolean okToClearStatusBarText = true;

	// Clears the status bar text when it fires
	private Timer timer = new Timer(60 * 1000, new ActionListener() {
		// Runs once, 60 * 1000 ms = 60 seconds after setupStatusBar starts the timer, because
		// setupStatusBar turns repeating off.
		public void actionPerformed(ActionEvent e) {
			statusBarLabel.setText("");
		}
	});

	/**
	 * Stacks the six group panels vertically to form the first tab.
	 */
	private JPanel systemStatusPanel = new JPanel();

	private JPanel systemUsagePanel = new JPanel();
	/**
	 * Each caption is taken by index from a PerformanceMetrics group list plus a colon; the paired
	 * DataLabel is filled by its own getter in loadCollectionList, so changing an index changes
	 * only the caption, not the value shown beside it.
	 */
	private JLabel cpuPercentLabel = new JLabel(
			PerformanceMetrics.GRP_SYSTEM_USAGE_LIST[0] + ":");
	private DataLabel cpuPercentDataLabel = new DataLabel();
	private JLabel aspPercentLabel = new JLabel(
			PerformanceMetrics.GRP_SYSTEM_USAGE_LIST[1] + ":");
	private DataLabel aspPercentDataLabel = new DataLabel();
	private JLabel dbCapabilityPercentLabel = new JLabel(
			PerformanceMetrics.GRP_SYSTEM_USAGE_LIST[2] + ":");
	private DataLabel dbCapabilityPercentDataLabel = new DataLabel();
	private JLabel permanentAddressPercentLabel = new JLabel(
			PerformanceMetrics.GRP_SYSTEM_USAGE_LIST[3] + ":");
	private DataLabel permanentAddressPercentDataLabel = new DataLabel();
	private JLabel temporaryAddressPercentLabel = new JLabel(
			PerformanceMetrics.GRP_SYSTEM_USAGE_LIST[4] + ":");
	private DataLabel temporaryAddressPercentDataLabel = new DataLabel();

	private JPanel aspPanel = new JPanel();
	private JLabel systemASPLabel = new JLabel(
			PerformanceMetrics.GRP_AUX_STORAGE_LIST[0] + ":");
	private JLabel systemASPDataLabel = new DataLabel();
	private JLabel totalASPLabel = new JLabel(
			PerformanceMetrics.GRP_AUX_STORAGE_LIST[1] + ":");
	private JLabel totalASPDataLabel = new DataLabel();
	private JLabel currentUnprotectLabel = new JLabel(
			PerformanceMetrics.GRP_AUX_STORAGE_LIST[2] + ":");
	private JLabel currentUnprotectDataLabel = new DataLabel();
	private JLabel maxUnprotectLabel = new JLabel(
			PerformanceMetrics.GRP_AUX_STORAGE_LIST[3] + ":");
	private JLabel maxUnprotectDataLabel = new DataLabel();

	private JPanel jobsPanel = new JPanel();
	private JLabel jobsLabel = new JLabel(PerformanceMetrics.GRP_JOBS_SYSTEM_LIST[0] + ":");
	private DataLabel jobsDataLabel = new DataLabel();

	private JPanel responseTimePanel = new JPanel();
	private JLabel avgInteractiveResponseTimeLabel = new JLabel(
			PerformanceMetrics.GRP_RESPONSE_TIME_LIST[0] + ":");
	private DataLabel avgInteractiveResponseTimeDataLabel = new DataLabel();
	private JLabel maxInteractiveResponseTimeLabel = new JLabel(
			PerformanceMetrics.GRP_RESPONSE_TIME_LIST[1] + ":");
	private DataLabel maxInteractiveResponseTimeDataLabel = new DataLabel();

	private JPanel seizeWaitPanel = new JPanel();
	private JLabel systemSeizeWaitLabel = new JLabel(
			PerformanceMetrics.GRP_WAIT_TIMES_LIST[0]+ ":");
	private JLabel systemSeizeWaitDataLabel = new DataLabel();
	private JLabel systemSeizeCountLabel = new JLabel(
			PerformanceMetrics.GRP_WAIT_TIMES_LIST[1]+ ":");
	private JLabel systemSeizeCountDataLabel = new DataLabel();
	private JLabel averageJobSeizeWaitLabel = new JLabel(
			PerformanceMetrics.GRP_WAIT_TIMES_LIST[2]+ ":");
	private JLabel averageJobSeizeWaitDataLabel = new DataLabel();
	private JLabel maximumJobSeizeWaitLabel = new JLabel(
			PerformanceMetrics.GRP_WAIT_TIMES_LIST[3]+ ":");
	private JLabel maximumJobSeizeWaitDataLabel = new DataLabel();

	private JPanel locksPanel = new JPanel();
	private JLabel asyncLockConflictsLabel = new JLabel(
			PerformanceMetrics.GRP_SYSTEM_LOCKS_LIST[0]+ ":");
	private JLabel asyncLockConflictsDataLabel = new DataLabel();
	private JLabel syncLockConflictsLabel = new JLabel(
			PerformanceMetrics.GRP_SYSTEM_LOCKS_LIST[1]+ ":");
	private JLabel syncLockConflictsDataLabel = new DataLabel();

	/**
	 * Memory pools tab; the table's data producer is replaced each time a collection loads.
	 */
	private JPanel memoryPoolsPanel = new JPanel();

	private JScrollPane memoryPoolsTableScrollPane = new JScrollPane();
	private MemoryPoolsTableModel memoryPoolsTableModel = new MemoryPoolsTableModel();
	private SortableTable memoryPoolsTable = new SortableTable(
			memoryPoolsTableModel);
	/**
	 * Rebuilt on every loaded collection; the popup Details action reads its row from here by the
	 * table's selected row index, so it stays null until the first collection has loaded.
	 */
	private MemoryPoolDataSetProducer memoryPoolDataSetProducer;
	/**
	 * Sort read from the config in restoreSettings and reapplied on every load; when null, the
	 * model's default sort is used.
	 */
	GenericSortField memoryPoolsSort = null;

	private JPanel disksPanel = new JPanel();

	private JScrollPane disksTableScrollPane = new JScrollPane();
	private DiskUnitsTableModel disksTableModel = new DiskUnitsTableModel();
	private SortableTable disksTable = new SortableTable(disksTableModel);
	private DiskUnitDataSetProducer diskUnitDataSetProducer;
	/**
	 * Same role as memoryPoolsSort, for the disk units table.
	 */
	GenericSortField disksSort = null;

	private JPanel detailsPanel = new JPanel();

	private JScrollPane detailsTableScrollPane = new JScrollPane();
	private DetailsTableModel detailsTableModel = new DetailsTableModel();
	private SortableTable detailsTable = new SortableTable(detailsTableModel);
	/**
	 * Sort for the other-metrics table; loadCollectionList falls back to the model's default sort
	 * while it is null.
	 */
	GenericSortField detailsSort = null;

	/**
	 * Caches a square button edge length per look-and-feel class name, so the combo box
	 * measurement in getButtonSizeForLookAndFeel happens once per look and feel; access is
	 * synchronized on the map.
	 */
	private static final Map<String, Integer> lookAndFeelToButtonSizeMap = new HashMap<String, Integer>();

	/**
	 * Only read in serviceEvent, where a null value lets a disconnect event close the frame.
	 */
	private NetworkServerConnection connections;

	/**
	 * Identify the node; nodeSIID and routingID select every metrics fetch, and all four are
	 * passed on to each detail dialog.
	 */
	private SystemIID nodeSIID;
	private ProductIID nodePIID;
	private BasicIdentifier routingID;
	private String nodeName;

	/**
	 * Obtained from the manager registry or built in getConfigManager; restoreSettings and
	 * saveSettings read and write table layouts through it.
	 */
	private IApplicationConfigManager configMgr;

	private HSAction memoryDetailAction;
	private HSAction diskDetailAction;
	private JPopupMenu memoryPoolsTablePopupMenu = new JPopupMenu();
	private JPopupMenu diskUnitsTablePopupMenu = new JPopupMenu();

	/**
	 * Parameter object shared with the caller; it is passed to every ExplorerAction run and to
	 * each authority and identity check.
	 */
	private ActionParamObject apo;

	private ExplorerAction refreshAction;
	/**
	 * Kept as a field because getUserIdentity calls checkNodeUserIdentity on it when no identity
	 * is stored for the node.
	 */
	private ServerActions sa;

	/**
	 * Factory used to open the frame: it builds the frame with the owner when the owner is a Frame
	 * or null and then shows it centered. Any other owner raises IllegalArgumentException before a
	 * frame is built.
	 */
	public static void showPerformanceCenterDetails(Window owner,
			ActionParamObject apo, SystemIID nodeSIID, ProductIID nodePIID,
			BasicIdentifier routingID, String nodeName) {

		final PerformanceCenterDetailsFrame mySelf;

		if (owner instanceof Frame) {
			mySelf = new PerformanceCenterDetailsFrame((Frame) owner, apo,
					nodeSIID, nodePIID, routingID, nodeName);
		} else if (owner == null) {
			// The cast to Frame selects the Frame constructor for a null owner.
			mySelf = new PerformanceCenterDetailsFrame((Frame) null, apo,
					nodeSIID, nodePIID, routingID, nodeName);
		} else {
			throw new IllegalArgumentException("Owner must be"
					+ " a Frame, a Dialog, or null.");
		}

		showCentered(owner, mySelf);
	}

	private static void showCentered(final Window owner,
			final PerformanceCenterDetailsFrame mySelf) {

		// Positioning and showing are posted to the event dispatch thread; by then the constructor
		// has packed the frame, so its size is known for centering.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// An owner that is null or hidden gives no useful reference, so the frame is
				// centered on the screen instead.
				if (owner != null && owner.isVisible()) {
					WindowSizing.centerWindowOverWindow(owner, mySelf, false);
				} else {
					WindowSizing.centerWindow(mySelf, false);
				}

				mySelf.setVisible(true);
			}
		});
	}

	/**
	 * Stores the node identity, hooks into an explorer owner and builds the whole frame through
	 * init. The parameter object is dereferenced at once, so it has to be non-null here.
	 */
	public PerformanceCenterDetailsFrame(Frame frame, ActionParamObject apo,
			SystemIID nodeSIID, ProductIID nodePIID,
			BasicIdentifier routingID, String nodeName) {

		this.apo = apo;
		// Records this frame as the source frame on the shared parameter object before any action
		// can run with it.
		this.apo.setSourceFrame(this);

		this.nodePIID = nodePIID;
		this.routingID = routingID;
		this.nodeSIID = nodeSIID;
		this.nodeName = nodeName;

		setResizable(false);

		// Only an explorer owner receives this frame as an event listener, which is how
		// serviceEvent is called; cancelButtonAction undoes the listener registration for the same
		// owner type.
		if (frame instanceof NETExplorerFrame) {
			((NETExplorerFrame) frame).addListener(this);
			HSJFrame.registerWithRootFrame(this);
		}

		// Stored after registration; getSimplePeer and cancelButtonAction test its type later.
		this.parent = frame;

		init();
	}

	/**
	 * Create the Actions for the Toolbar buttons.
	 */
	private void createActions() {
		// Every toolbar action comes from this one ServerActions instance; the long descriptions
		// set below become tooltips in addToolBarButton and status bar tips in
		// StatusBarTipListener.
		sa = new ServerActions();

		prefsAction = sa.getNodePropertiesAction();
		prefsAction.setLongDescription(rbh.getStdMsg("properties"));

		dskStsAction = sa.getNodeViewDiskStatusAction();
		// These two actions keep whatever long description ServerActions gave them.
		sysStsAction = sa.getNodeViewSystemStatusAction();

		actJobAction = sa.getNodeActiveJobListAction();
		actJobAction.setLongDescription(rbh.getStdMsg("wrkactjob"));

		wrksplfAction = sa.getNodeSpooledFileListAction();
		wrksplfAction.setLongDescription(rbh.getStdMsg("wrksplf"));

		telnetAction = sa.getNodeTelnetAction();
		telnetAction.setLongDescription(rbh.getStdMsg("telnet"));
	}

	/**
	 * Each click is routed through actionPerformedPrep together with the action the button was
	 * built from.
	 */
	private ActionListener createActionListener(final HSAction action) {
		return new ActionListener() {
			public void actionPerformed(final ActionEvent ev) {
				actionPerformedPrep(ev, action);
			}
		};
	}

	/**
	 * Adds an icon-only button with the hover tip listener; buttons that carry an action also get
	 * a tooltip and the prep listener. Order matters: initialize calls addActionListeners before
	 * createToolBar, so the refresh button already carries its action when it passes through here.
	 */
	private void addToolBarButton(JButton button) {
		button.addMouseListener(statusBarTipListener);
		// A button built from an action shows the action's name; clearing it leaves only the icon.
		button.setText("");
		toolBar.add(button);
		HSAction action = (HSAction) button.getAction();
		if (action != null) {
			button.setToolTipText(action.getLongDescription());
			// A JButton built from an Action already calls that Action on click; this adds a
			// second listener that sends the same event through actionPerformedPrep.
			button.addActionListener(createActionListener(action));
		}
	}

	/**
	 * Create the ToolBar for frame.
	 */
	private void createToolBar() {

		// Create the Actions for the Toolbar buttons.
		createActions();

		// Fixed toolbar; from left to right it holds the collection chooser, the refresh button,
		// then the node actions in groups split by separators.
		toolBar.setFloatable(false);

		toolBar.add(collectionLabel);
		toolBar.add(collectionComboBox);
		toolBar.add(new JLabel(" "));

		addToolBarButton(refreshButton);
		toolBar.addSeparator();

		addToolBarButton(new JButton(prefsAction));
		toolBar.addSeparator();

		addToolBarButton(new JButton(dskStsAction));
		addToolBarButton(new JButton(sysStsAction));
		addToolBarButton(new JButton(actJobAction));
		addToolBarButton(new JButton(wrksplfAction));

		toolBar.addSeparator();

		addToolBarButton(new JButton(telnetAction));
	}

	public PerformanceCenterDetailsFrame() {
		this((Frame) null, null, null, null, null, null);
	}

	/**
	 * Order matters: the config manager must exist before restoreSettings reads layouts, and the
	 * tables must be built by initialize before layouts are applied to them; pack then sizes the
	 * frame. Any exception is only logged, so the caller still gets a frame, possibly only partly
	 * built.
	 */
	private void init() {
		try {
			getConfigManager();
			initialize();
			restoreSettings();
			pack();
		} catch (Exception ex) {
			logger.debug("Error creating dialog.", ex);
		}
	}

	/**
	 * Builds the toolbar, the four tabs and the status bar, loads the collection list for the
	 * node, then wires the detail buttons and table popups.
	 */
	private void initialize() throws Exception {
		this.setTitle(rbh.getMsg("title", nodeName));
		this.setIconImage(ImageHandling
				.getIconFromClasspath(
						"com/elratia/network/gui/images/network-icon-16.png")
				.getImage());

		// Saves the table layouts and sorts when the window is closed.
		addWindowListener(new DialogListener());
		this.setLayout(new GridBagLayout());
		// Preferred and minimum size are both 900 x 725 and resizing is off, so the frame keeps
		// this size.
		Dimension ourSize = new Dimension(900, 725);
		this.setPreferredSize(ourSize);
		this.setMinimumSize(ourSize);
		this.setResizable(false);

		refreshButton.setToolTipText(rbh.getStdMsg("menu_refresh"));

		this.setDefaultHelp(NETHelpManager.NET_PERFORMANCE_DETAILS);

		tabPanel.setLayout(new GridBagLayout());
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 6, 6));

		// Sizes the refresh button before createToolBar adds it.
		setRefreshButtonSize();
		// The chooser is fixed to the width of an 18-column text field by setting preferred,
		// minimum and maximum size, so the toolbar layout cannot stretch or squeeze it.
		Dimension d = new HSJTextField(18).getPreferredSize();
		collectionComboBox.setPreferredSize(d);
		collectionComboBox.setMinimumSize(d);
		collectionComboBox.setMaximumSize(d);

		// Must run before createToolBar so the refresh button carries its action when
		// addToolBarButton reads it.
		addActionListeners();

		createToolBar();

		systemStatusPanel.setLayout(new GridBagLayout());

		systemUsagePanel.setLayout(new GridBagLayout());
		systemUsagePanel.setBorder(new TitledBorder(BorderFactory
				.createEtchedBorder(Color.white,
						new Color(148, 145, 140)), getPnlTitle("system_usage")));

		// Grid used by each group panel: label and value pairs sit in columns 0-1 and 2-3, one
		// pair per half-row, and the group's detail button sits in column 4 anchored to the east.
		systemUsagePanel.add(cpuPercentLabel, new GridBagConstraints(0, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		systemUsagePanel.add(cpuPercentDataLabel, new GridBagConstraints(1, 0,
				1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));

		systemUsagePanel.add(aspPercentLabel, new GridBagConstraints(2, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		systemUsagePanel.add(aspPercentDataLabel, new GridBagConstraints(3, 0,
				1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));

		systemUsagePanel.add(permanentAddressPercentLabel,
				new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));
		systemUsagePanel.add(permanentAddressPercentDataLabel,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));

		systemUsagePanel.add(temporaryAddressPercentLabel,
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));
		systemUsagePanel.add(temporaryAddressPercentDataLabel,
				new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));

		systemUsagePanel.add(dbCapabilityPercentLabel,
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));
		systemUsagePanel.add(dbCapabilityPercentDataLabel,
				new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));

		// Spans four rows so the button stays on the right edge across all rows of the group.
		systemUsagePanel.add(suDetailButton, new GridBagConstraints(4, 0, 1, 4, 1.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 6, 6, 6), 0, 0));

		aspPanel.setLayout(new GridBagLayout());
		aspPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(148, 145, 140)), getPnlTitle("auxiliary_storage")));

		aspPanel.add(systemASPLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		aspPanel.add(systemASPDataLabel, new GridBagConstraints(1, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));

		aspPanel.add(totalASPLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6,
						6, 6, 6), 0, 0));
		aspPanel.add(totalASPDataLabel, new GridBagConstraints(3, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));

		aspPanel.add(currentUnprotectLabel, new GridBagConstraints(0, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		aspPanel.add(currentUnprotectDataLabel, new GridBagConstraints(1, 1, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));

		aspPanel.add(maxUnprotectLabel, new GridBagConstraints(2, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		aspPanel.add(maxUnprotectDataLabel, new GridBagConstraints(3, 1, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));

		aspPanel.add(asDetailButton, new GridBagConstraints(4, 0, 1, 2, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 6, 6, 6), 0, 0));

		// The jobs group has no titled border, unlike the other groups.
		jobsPanel.setLayout(new GridBagLayout());

		jobsPanel.add(jobsLabel, new GridBagConstraints(0, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		jobsPanel.add(jobsDataLabel, new GridBagConstraints(1, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		// Anchored west with all extra width, so the button sits right after the job count instead
		// of at the far edge.
		jobsPanel.add(jbDetailButton, new GridBagConstraints(2, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 6, 6, 6), 0, 0));

		responseTimePanel.setLayout(new GridBagLayout());
		responseTimePanel.setBorder(new TitledBorder(BorderFactory
				.createEtchedBorder(Color.white,
						new Color(148, 145, 140)), getPnlTitle("response_time")));

		responseTimePanel.add(avgInteractiveResponseTimeLabel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));
		responseTimePanel.add(avgInteractiveResponseTimeDataLabel,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));

		responseTimePanel.add(maxInteractiveResponseTimeLabel,
				new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));
		responseTimePanel.add(maxInteractiveResponseTimeDataLabel,
				new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));

		responseTimePanel.add(rtDetailButton, new GridBagConstraints(4, 0, 1,
				1, 1.0, 1.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 6, 6, 6), 0, 0));

		seizeWaitPanel.setLayout(new GridBagLayout());
		seizeWaitPanel.setBorder(new TitledBorder(BorderFactory
				.createEtchedBorder(Color.white,
						new Color(148, 145, 140)), rbh.getText("seize_wait_times")));

		// Row 0 puts the seize count before the seize wait, the reverse of their order in
		// GRP_WAIT_TIMES_LIST.
		seizeWaitPanel.add(systemSeizeCountLabel, new GridBagConstraints(0, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		seizeWaitPanel.add(systemSeizeCountDataLabel, new GridBagConstraints(1,
				0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		seizeWaitPanel.add(systemSeizeWaitLabel, new GridBagConstraints(2, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		seizeWaitPanel.add(systemSeizeWaitDataLabel, new GridBagConstraints(3, 0,
				1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		seizeWaitPanel.add(averageJobSeizeWaitLabel, new GridBagConstraints(0, 1,
				1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		seizeWaitPanel.add(averageJobSeizeWaitDataLabel,
				new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));

		seizeWaitPanel.add(maximumJobSeizeWaitLabel, new GridBagConstraints(2, 1,
				1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		seizeWaitPanel.add(maximumJobSeizeWaitDataLabel,
				new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));

		seizeWaitPanel.add(swDetailButton, new GridBagConstraints(4, 0, 1, 2,
				1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 6, 6, 6), 0, 0));

		locksPanel.setLayout(new GridBagLayout());
		locksPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(
				Color.white, new Color(148, 145, 140)), getPnlTitle("locks")));

		locksPanel.add(asyncLockConflictsLabel, new GridBagConstraints(0, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		locksPanel.add(asyncLockConflictsDataLabel, new GridBagConstraints(1, 0,
				1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		locksPanel.add(syncLockConflictsLabel, new GridBagConstraints(2, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		locksPanel.add(syncLockConflictsDataLabel, new GridBagConstraints(3, 0,
				1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		locksPanel.add(lkDetailButton, new GridBagConstraints(4, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 6, 6, 6), 0, 0));

		// Groups stack in rows 0 to 5 with zero vertical weight except the locks panel, which
		// takes the leftover height so the groups stay packed at the top.
		systemStatusPanel.add(systemUsagePanel, new GridBagConstraints(0, 0, 1,
				1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		systemStatusPanel.add(aspPanel, new GridBagConstraints(0, 1, 1, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));
		systemStatusPanel.add(jobsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));
		systemStatusPanel.add(responseTimePanel, new GridBagConstraints(0, 3, 1,
				1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		systemStatusPanel.add(seizeWaitPanel, new GridBagConstraints(0, 4, 1, 1,
				1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));
		systemStatusPanel.add(locksPanel, new GridBagConstraints(0, 5, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));

		memoryPoolsPanel.setLayout(new GridBagLayout());

		// Memory pool columns can be moved and resized; these layouts are saved by saveSettings
		// and restored by restoreSettings.
		memoryPoolsTable.getTableHeader().setReorderingAllowed(true);
		memoryPoolsTable.getTableHeader().setResizingAllowed(true);
		// With auto-resize off, columns keep their own widths and the scroll pane shows a
		// horizontal scrollbar when they are wider than the view.
		memoryPoolsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		memoryPoolsTableScrollPane.setPreferredSize(new Dimension(600, 275));
		memoryPoolsTableScrollPane.getViewport().add(memoryPoolsTable);
		memoryPoolsTable.setDisplayRefresh(false);
		// Gives the table a copy menu and registers that menu with the frame.
		registerPopupMenu(TableUtilities.addCopyMenuToTable(memoryPoolsTable,
				true));

		memoryPoolsPanel.add(memoryPoolsTableScrollPane,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(6, 6, 6, 6), 0, 0));

		disksPanel.setLayout(new GridBagLayout());

		disksTable.getTableHeader().setReorderingAllowed(true);
		disksTable.getTableHeader().setResizingAllowed(true);
		disksTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		disksTableScrollPane.setPreferredSize(new Dimension(600, 275));
		disksTableScrollPane.getViewport().add(disksTable);
		disksTable.setDisplayRefresh(false);
		registerPopupMenu(TableUtilities.addCopyMenuToTable(disksTable, true));

		disksPanel.add(disksTableScrollPane, new GridBagConstraints(0, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(6, 6, 6, 6), 0, 0));

		detailsPanel.setLayout(new GridBagLayout());

		// The details table allows no column moving or resizing and its layout is not stored.
		detailsTable.getTableHeader().setReorderingAllowed(false);
		detailsTable.getTableHeader().setResizingAllowed(false);
		detailsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		detailsTableScrollPane.setPreferredSize(new Dimension(600, 275));
		detailsTableScrollPane.getViewport().add(detailsTable);
		detailsTable.setDisplayRefresh(false);
		registerPopupMenu(TableUtilities.addCopyMenuToTable(detailsTable, true));

		detailsPanel.add(detailsTableScrollPane, new GridBagConstraints(0, 0, 1,
				1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(6, 6, 6, 6), 0, 0));

		// Tab order is system status, memory pools, disks, details.
		tabbedPane.add(systemStatusPanel, rbh.getText("system_status"));
		tabbedPane.add(memoryPoolsPanel, rbh.getText("memory_pools"));
		tabbedPane.add(disksPanel, rbh.getText("disks"));
		tabbedPane.add(detailsPanel, rbh.getText("details"));

		// Frame grid: toolbar in row 0, tabs in row 1 taking all extra space, status bar in row 2.
		add(toolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6,
						6, 6, 6), 0, 0));

		setupStatusBar(new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0,
						0, 0, 0), 0, 0));

		// The collection list is fetched directly inside initialize, so a failure reaches init and
		// is only logged; the refresh action fetches the same list inside a worker target instead.
		PerformanceMetricsDM performanceMetricsDM = NetworkMRHelper
				.getPerformanceMetricsDM(this.routingID);
		PerformanceCollectionProxy[] proxyList = performanceMetricsDM
				.getPerformanceCollectionProxyList(this.nodeSIID, 999);

		// With a null list the chooser stays empty and updateDetailButtons disables the detail
		// buttons; otherwise entries are added in the order returned.
		if (proxyList != null) {
			for (int i = 0; i < proxyList.length; i++) {
				TimestampWrapper tsw = new TimestampWrapper(proxyList[i].getCollectionDate());
				collectionComboBox.addItem(tsw);
			}

			// The first entry added becomes the selected item, so the first collection in the
			// returned list is the one shown.
			TimestampWrapper tsw = (TimestampWrapper) collectionComboBox.getSelectedItem();

			if (tsw != null) {
				loadCollectionList(tsw.getTimestamp());
			}
		}

		// Must follow the chooser fill, since it counts the chooser's items.
		updateDetailButtons();

		setupGraphAction();
		addDetailButtonActions();

		// Makes the refresh button the frame's default and refresh button, which refreshWindow
		// clicks.
		setDefaultButton(refreshButton);
		setRefreshButton(refreshButton);

		// Runs after the tables are built, since it adds listeners and menus to them.
		initPopup();
	}

	/**
	 * Enables the six group detail buttons only when at least one collection exists, for example
	 * none with an empty chooser and all six with one entry; called after the first load and after
	 * every refresh.
	 */
	private void updateDetailButtons() {

		boolean hasCollections = collectionComboBox.getItemCount() > 0;

		this.suDetailButton.setEnabled(hasCollections);
		this.asDetailButton.setEnabled(hasCollections);
		this.jbDetailButton.setEnabled(hasCollections);
		this.rtDetailButton.setEnabled(hasCollections);
		this.swDetailButton.setEnabled(hasCollections);
		this.lkDetailButton.setEnabled(hasCollections);
	}


	/**
	 * setup the status bar at the bottom of the frame.
	 *
	 */
	private void setupStatusBar(GridBagConstraints where) {

		// Nests the label in a bevel-bordered panel inside the status panel that goes in the
		// frame's bottom row.
		statusPanel = new JPanel();
		statusPanel.setLayout(new GridBagLayout());

		JPanel textPanel = new JPanel();
		textPanel.setLayout(new GridBagLayout());
		textPanel.setBorder(statusBorder);
		textPanel.add(statusBarLabel, new GridBagConstraints(0, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		statusPanel.add(textPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1,
						0, 2, 0), 0, 0));

		this.getContentPane().add(statusPanel, where);
		// A single space rather than an empty string gives the label a text height, so the bar
		// does not collapse.
		statusBarLabel.setText(" ");

		// One-shot timer: it fires once, and coalescing merges queued firings into one.
		timer.setRepeats(false);
		timer.setCoalesce(true);
		timer.start();
	}

	/**
	 * Looks up a group panel's border title from the resource bundle.
	 */
	private String getPnlTitle(String key) {
		String title = rbh.getText(key);
		return title;
	}

	/**
	 * Gives the memory pool and disk tables a popup with a single-row Details entry above the copy
	 * entries, and wires mouse and key listeners that open it.
	 */
	private void initPopup() {

		// Add the Details selection to memory pools table
		memoryDetailAction = new HSAction();
		// Disallowing multiple rows means the popup enables this entry only when exactly one row
		// is selected, as checked in maybeShowPopup.
		memoryDetailAction.setAllowsMultipleRowSelection(false);
		memoryDetailAction.setSmallIcon(dtlIcon);
		memoryDetailAction.setName(rbh.getStdMsg("details"));

		memoryDetailAction.addActionListener(new ActionListener() {

			private int rowSelected;

			public void actionPerformed(ActionEvent e) {
				// Takes the selected row index and fetches that row's metrics from the current
				// producer.
				this.rowSelected = memoryPoolsTable.getSelectedRow();
				MemoryPoolMetrics o = memoryPoolDataSetProducer.get(this.rowSelected);
				// The metrics object's name is overwritten with the pool name before it is passed
				// to the detail dialog.
				o.setName(o.getPoolName().getAlphanumericData());
				// detail type 6: memory pool details
				showDetailDialog(6, o);
			}
		});

		// The Details entry and a separator come first; the copy entries added by
		// addCopyMenuToTable follow them.
		memoryPoolsTablePopupMenu.add(memoryDetailAction);
		memoryPoolsTablePopupMenu.addSeparator();
		registerPopupMenu(memoryPoolsTablePopupMenu);

		// Add the right mouse listener because we want to show the popupmenu
		PopupMouseListener memoryPopupMouseListener = getTableMouseListener(
				memoryPoolsTable, memoryPoolsTablePopupMenu, memoryDetailAction);

		// Add the copy to clipboard menu with mouse and key adapters
		TableUtilities.addCopyMenuToTable(
				memoryPoolsTable,
				memoryPoolsTablePopupMenu,
				memoryPopupMouseListener,
				new PopupKeyListener(memoryPoolsTable,
						memoryPoolsTablePopupMenu, memoryDetailAction), true);

		// Add the Details selection to disks table
		diskDetailAction = new HSAction();
		// Same single-row rule as the memory pools Details entry.
		diskDetailAction.setAllowsMultipleRowSelection(false);
		diskDetailAction.setSmallIcon(dtlIcon);
		diskDetailAction.setName(rbh.getStdMsg("details"));

		diskDetailAction.addActionListener(new ActionListener() {

			private int rowSelected;

			public void actionPerformed(ActionEvent e) {
				// Takes the selected disk row's metrics from the current producer.
				this.rowSelected = disksTable.getSelectedRow();
				DiskUnitMetrics o = diskUnitDataSetProducer.get(this.rowSelected);
				// The disk number, as text, becomes the object's name for the detail dialog.
				o.setName((String.valueOf(o.getDiskNumber())));
				// detail type 7: disk unit details
				showDetailDialog(7, o);
			}
		});

		diskUnitsTablePopupMenu.add(diskDetailAction);
		diskUnitsTablePopupMenu.addSeparator();
		registerPopupMenu(diskUnitsTablePopupMenu);

		// Add the right mouse listener because we want to show the popupmenu
		PopupMouseListener diskPopupMouseListener = getTableMouseListener(
				disksTable, diskUnitsTablePopupMenu, diskDetailAction);

		// Add the copy to clipboard menu with mouse and key adapters
		TableUtilities.addCopyMenuToTable(disksTable,
				diskUnitsTablePopupMenu, diskPopupMouseListener,
				new PopupKeyListener(disksTable, diskUnitsTablePopupMenu,
						diskDetailAction), true);

	}

	/**
	 * Builds a popup listener that checks for the popup trigger on both press and release, since
	 * platforms differ on which of the two mouse events is the popup trigger in Swing.
	 */
	private PopupMouseListener getTableMouseListener(
			final SortableTable table, final JPopupMenu popupMenu,
			final HSAction action) {

		PopupMouseListener ml = new PopupMouseListener(table, popupMenu, action) {

			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
				super.mousePressed(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
				super.mouseReleased(e);
			}

			private void maybeShowPopup(MouseEvent e) {

				if (e.isPopupTrigger()) {
					// If right clicked row is not already selected, select
					// it.
					int row = table.rowAtPoint(e.getPoint());

					// Right-clicking a row that is not selected selects it first; Control adds it
					// to the current selection instead of replacing it. A click outside any row
					// gives -1 and leaves the selection as it is.
					if (row >= 0 && table.isRowSelected(row) == false) {

						if (e.isControlDown())
							table.addRowSelectionInterval(row, row);
						else
							table.setRowSelectionInterval(row, row);

					}
					// add popup menu to table
					table.add(popupMenu);
					// Enablement rule: one selected row enables the action, and more rows do so
					// only if the action allows multiple rows; for example two rows with a
					// single-row Details action leave it disabled.
					int[] selRows = table.getSelectedRows();
					action.setEnabled(selRows.length == 1
							|| action.isAllowsMultipleROwSelection());
					// Shows the menu at the mouse position over the clicked component.
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		};

		return ml;
	}

	/**
	 * Makes the six group detail buttons square at the look-and-feel button size and binds each to
	 * its detail type.
	 */
	private void addDetailButtonActions() {

		int size = getButtonSizeForLookAndFeel();
		Dimension d = new Dimension(size, size);

		// detail types 0-5: the metric groups of the system status tab
		sizeAndListener(suDetailButton, d, 0);
		sizeAndListener(asDetailButton, d, 1);
		sizeAndListener(jbDetailButton, d, 2);
		sizeAndListener(rtDetailButton, d, 3);
		sizeAndListener(swDetailButton, d, 4);
		sizeAndListener(lkDetailButton, d, 5);
	}

	/**
	 * Sets all three sizes so layout managers keep the button square, attaches a listener for the
	 * detail type and builds the tooltip from that type's performance name.
	 */
	private void sizeAndListener(JButton button, Dimension d, int detailType) {

		button.setPreferredSize(d);
		button.setMinimumSize(d);
		button.setSize(d);
		button.addActionListener(getListener(detailType));
		String tText = PerformanceMetricLoader.getPerformanceName(detailType);
		button.setToolTipText(rbh.getMsg("details", tText));

	}

	/**
	 * Returns a listener bound to one detail type, so each button opens the viewer on its own
	 * group.
	 */
	private ActionListener getListener(final int detailType) {

		ActionListener actionListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				showDetailDialog(detailType);
			}
		};

		return actionListener;
	}

	/**
	 * Opens the detail viewer for one system status group, passing the node identity held by this
	 * frame.
	 */
	protected void showDetailDialog(int detailType) {
		getSimplePeer();
		PerformanceCenterDetailViewerDialog.show(this, getSimplePeer(),
				this.nodeSIID, this.nodePIID, this.routingID, this.nodeName, detailType);
	}

	/**
	 * Opens the detail viewer for one table row, such as a memory pool with type 6 or a disk unit
	 * with type 7, passing the row's business object.
	 */
	protected void showDetailDialog(int detailType, NetworkBusinessObject bo) {
		getSimplePeer();
		PerformanceCenterDetailViewerDialog.show(this, getSimplePeer(), 
				this.nodeSIID, this.nodePIID, this.routingID, this.nodeName, detailType, bo);
		
	}

	/**
	 * Uses the peer of an explorer or performance center owner; any other owner, or none, creates
	 * a new peer, and a failure to create one is rethrown as a RuntimeException.
	 */
	private SimplePeer getSimplePeer() {

		if (this.parent instanceof NETExplorerFrame)
			return ((NETExplorerFrame) this.parent).getGuiPeer();

		if (this.parent instanceof PerformanceCenterFrame)
			return ((PerformanceCenterFrame) this.parent).getGuiPeer();

		try {
			return SimplePeer.createAnInstance();
		} catch (Throwable t) {
			throw new RuntimeException("Unable to start the Gui Peer.", t);
		}
	}

	/**
	 * Makes the refresh button square at the shared look-and-feel size, fixing minimum, maximum
	 * and preferred size.
	 */
	public void setRefreshButtonSize() {

		int size = getButtonSizeForLookAndFeel();
		Dimension d = new Dimension(size, size);
		this.refreshButton.setMinimumSize(d);
		this.refreshButton.setMaximumSize(d);
		this.refreshButton.setPreferredSize(d);

	}

	/**
	 * Get the size that the buttons ought to be.
	 *
	 * @return the size of the buttons.
	 */
	private static int getButtonSizeForLookAndFeel() {
		// The map is static and shared by all frames, so reads and writes are synchronized on it.
		synchronized (lookAndFeelToButtonSizeMap) {
			int intSize;

			// Keying on the look-and-feel class name means a switch to another look and feel
			// measures again instead of reusing a stale size.
			String lookAndFeelName = UIManager.getLookAndFeel().getClass().getName();
			Integer size = lookAndFeelToButtonSizeMap.get(lookAndFeelName);
			if (size != null)
				intSize = size.intValue();
			else {
				// On a cache miss the edge length is the preferred height of a fresh combo box;
				// for example a 24-pixel-tall combo box gives 24 x 24 buttons.
				HSJComboBox field = new HSJComboBox();
				intSize = (int) field.getPreferredSize().getHeight();

				lookAndFeelToButtonSizeMap.put(lookAndFeelName, new Integer(
						intSize));
			}
			return intSize;
		}
	}

	private void addActionListeners() {

		// Refresh reloads the collection list in a worker target: construct fetches it, finished
		// refills the chooser, loads the selected collection and updates the detail buttons.
		refreshAction = new ExplorerAction() {

			public void runAction(ActionEvent e, ActionParamObject apo) {

				setStatusBarText("Refreshing...");

				suspendAndRun(new SwingWorkerTarget() {

					// Resolved when the worker target is created, that is when the refresh runs,
					// using the frame's routing ID.
					PerformanceMetricsDM performanceMetricsDM = NetworkMRHelper
							.getPerformanceMetricsDM(routingID);

					PerformanceCollectionProxy[] proxyList;

					public void construct() {

						try  {
							this.proxyList = this.performanceMetricsDM
									.getPerformanceCollectionProxyList(nodeSIID,
											999);
						} catch (Exception ex) {
							// A failed fetch is only logged, so proxyList stays null and finished
							// leaves the chooser empty.
							logger.debug("Unable to load Performance Collection Proxy List.",ex);
						}
					}

					public void finished() {

						setStatusBarText("Loading Collection data...");

						// Clearing the chooser sets its selection to null, so the chooser listener
						// sees a null item and loads nothing.
						collectionComboBox.removeAllItems();

						if (proxyList != null) {
							for (int i = 0; i < proxyList.length; i++) {
								TimestampWrapper o = new TimestampWrapper(proxyList[i].getCollectionDate());
								collectionComboBox.addItem(o);
							}

							TimestampWrapper tsw = (TimestampWrapper) collectionComboBox.getSelectedItem();

							if (tsw != null) {
								loadCollectionList(tsw.getTimestamp());
							}
						}

						// Disables the detail buttons when the refreshed list turned out empty.
						updateDetailButtons();
					}
				});
			}
		};

		// Just in case we have not connected.
		refreshAction.setServerConnectionRequired(false);
		// setAction copies the action's small icon onto the button, so the action needs the same
		// refresh icon the button was built with.
		refreshAction
				.setSmallIcon(ImageHandling
						.getIconFromClasspath("com/elratia/common/client/images/refresh_16.png"));

		refreshButton.setAction(refreshAction);
		// Add the listener for the collection drop down.
		collectionComboBox.addActionListener(new java.awt.event.ActionListener() {
			// Loads the chosen collection on every selection change; a null item or a wrapper
			// without a timestamp is skipped.
			public void actionPerformed(java.awt.event.ActionEvent e) {
				TimestampWrapper tsw = (TimestampWrapper)collectionComboBox.getSelectedItem();
				if (tsw != null) {
					Timestamp selectedCollection = tsw.getTimestamp();
					if (selectedCollection != null) {
						loadCollectionList(selectedCollection);
					}
				}
			}
		});
	}

	/**
	 * Chooser item: both fields hold the same Timestamp; toString formats it with the shared
	 * LocalizedRenderer so the list shows a localized date, while getTimestamp returns the exact
	 * value used to fetch the collection.
	 */
	private class TimestampWrapper {
		Timestamp realTimestamp = null;
		Date lastUpdatedDate = null;
		public TimestampWrapper(Timestamp time) {
			realTimestamp = time;

			lastUpdatedDate = time;
		}

		@Override
		public String toString() {
			if (lastUpdatedDate != null) {
				return localizedRenderer.doFormat(lastUpdatedDate);
			}

			return realTimestamp.toString();
		}
		public Timestamp getTimestamp() {
			return realTimestamp;
		}
	}

	@Override
	public void cancelButtonAction() {

		// Unregisters from an explorer owner before closing, undoing the listener registration
		// made in the constructor.
		if (this.parent instanceof NETExplorerFrame)
			((NETExplorerFrame) this.parent).removeListener(this);

		super.cancelButtonAction();
	}

	/**
	 * Looks up the registered config manager; if none exists it creates the user's config file,
	 * builds a props-backed manager on it and registers it. A file error shows a dialog and closes
	 * the frame; a manager failure is only logged and configMgr stays null.
	 */
	protected void getConfigManager() {

		configMgr = CommonMRHelper
				.getApplicationConfigManager("NETWORK");

		if (configMgr == null) {

			File propsFile = null;

			try {
				// Creates the product's per-user directory and resolves the config file inside it.
				GuiUserHome.createUserHomeDirectoryForProduct("Robot Network 13");
				propsFile = GuiUserHome.getUserFile(
						"Robot Network 13", "network.cfg");
			} catch (Exception ex) {
				ThrowableDialog
						.showThrowable(null, rbh.getText("performance_details_error"), rbh
								.getText("unable_to_create_users"), ex);
				this.cancelButtonAction();
			}

			try {
				configMgr = new ApplicationConfigManagerProps("NETWORK", propsFile);
				// Registering lets the lookup at the start of this method find this manager next
				// time instead of building another.
				ManagerRegistry.registerManager(configMgr);
			} catch (Exception ex) {

				// If we were unable to load the configuration file then log it.
				logger.debug("Unable to start or register app config manager.",
						ex);
			}
		}
	}

	/**
	 * Applies stored column layouts to the memory pool and disk tables and keeps their stored
	 * sorts in fields; loadCollectionList applies those sorts on each load. Requires initialize to
	 * have built the tables first.
	 */
	void restoreSettings() {

		TableUtilities.restoreColumnLayout(configMgr, "PERFORMANCECENTER" + MEMORY_TABLE, memoryPoolsTable);
		TableUtilities.restoreColumnLayout(configMgr, "PERFORMANCECENTER" + DISK_TABLE, disksTable);

		this.memoryPoolsSort = TableUtilities.getStoredSortField(configMgr, "PERFORMANCECENTER" + MEMORY_TABLE);
		this.disksSort = TableUtilities.getStoredSortField(configMgr, "PERFORMANCECENTER" + DISK_TABLE);
	}

	/**
	 * Mirrors restoreSettings: writes each table's column layout and current sort under the same
	 * keys, so the next frame restores them; called when the window is closed.
	 */
	void saveSettings() {

		TableUtilities.storeColumnLayout(configMgr, "PERFORMANCECENTER" + MEMORY_TABLE, memoryPoolsTable);
		TableUtilities.storeColumnLayout(configMgr, "PERFORMANCECENTER" + DISK_TABLE, disksTable);

		TableUtilities.storeSortField(configMgr, "PERFORMANCECENTER" + MEMORY_TABLE, memoryPoolsTable.getCurrentSort());
		TableUtilities.storeSortField(configMgr, "PERFORMANCECENTER" + DISK_TABLE, disksTable.getCurrentSort());
	}

	/**
	 * Fetches one collection by its timestamp in a worker target and shows it: construct fetches,
	 * finished fills every label and the three tables.
	 */
	private void loadCollectionList(final Timestamp collectionID) {

		suspendAndRun(new SwingWorkerTarget() {

			// Carries the fetched collection from construct to finished.
			PerformanceCollection lastCollection;

			public void construct() {

				PerformanceMetricsDM pmDM = NetworkMRHelper.getPerformanceMetricsDM(routingID);
				try {
					lastCollection = pmDM.getCollection(nodeSIID,
						collectionID);
				} catch (Throwable t) {
					// Any failure is logged and lastCollection stays null; finished then changes
					// only the four labels cleared at its top and the status text, and everything
					// else keeps what it showed before.
					logger.error("Error loading performance collections.", t);
				}
			}

			public void finished() {

				// Clear out the labels in case they don't get populated
				avgInteractiveResponseTimeDataLabel.setText("");
				// These four are cleared before the null check, so they are blank even when the
				// fetch failed.
				maxInteractiveResponseTimeDataLabel.setText("");
				averageJobSeizeWaitDataLabel.setText("");
				maximumJobSeizeWaitDataLabel.setText("");

				// Each metric follows one rule: present means text from getDisplayableData, plus a
				// severity icon only when isStatusSent is true, else no icon; absent means blank
				// text and no icon. For example CPU percent with status sent and severity "20"
				// shows its value with the warning icon.
				if (lastCollection != null) {
					if (lastCollection.getAsyncLock() != null) {
						asyncLockConflictsDataLabel.setText(String.valueOf(lastCollection.getAsyncLock().getDisplayableData()));
						if (lastCollection.getAsyncLock().isStatusSent()) {
							asyncLockConflictsDataLabel.setIcon(getStatusIcon(lastCollection.getAsyncLock().getStatusSeverity()));
						} else {
							asyncLockConflictsDataLabel.setIcon(null);
						}
					} else {
						asyncLockConflictsDataLabel.setText("");
						asyncLockConflictsDataLabel.setIcon(null);
					}

					if (lastCollection.getSyncLock() != null) {
						syncLockConflictsDataLabel.setText(String.valueOf(lastCollection.getSyncLock().getDisplayableData()));
						if (lastCollection.getSyncLock().isStatusSent()) {
							syncLockConflictsDataLabel.setIcon(getStatusIcon(lastCollection.getSyncLock().getStatusSeverity()));
						} else {
							syncLockConflictsDataLabel.setIcon(null);
						}
					} else {
						syncLockConflictsDataLabel.setText("");
						syncLockConflictsDataLabel.setIcon(null);
					}

					if (lastCollection.getAvgInteractiveResponse() != null) {
						avgInteractiveResponseTimeDataLabel.setText(String.valueOf(lastCollection.getAvgInteractiveResponse().getDisplayableData()));
						if (lastCollection.getAvgInteractiveResponse().isStatusSent()) {
							avgInteractiveResponseTimeDataLabel.setIcon(getStatusIcon(lastCollection.getAvgInteractiveResponse().getStatusSeverity()));
						} else {
							avgInteractiveResponseTimeDataLabel.setIcon(null);
						}
					} else {
						// A missing average response time shows 0.000 instead of a blank; the job
						// seize waits and the maximum response time below do the same.
						avgInteractiveResponseTimeDataLabel.setText("0.000");
						avgInteractiveResponseTimeDataLabel.setIcon(null);
					}

					if (lastCollection.getSeizeWaitTime() != null) {
						systemSeizeWaitDataLabel.setText(String.valueOf(lastCollection.getSeizeWaitTime().getDisplayableData()));
						if (lastCollection.getSeizeWaitTime().isStatusSent()) {
							systemSeizeWaitDataLabel.setIcon(getStatusIcon(lastCollection.getSeizeWaitTime().getStatusSeverity()));
						} else {
							systemSeizeWaitDataLabel.setIcon(null);
						}
					} else {
						systemSeizeWaitDataLabel.setText("");
						systemSeizeWaitDataLabel.setIcon(null);
					}

					if (lastCollection.getSeizeCount() != null) {
						systemSeizeCountDataLabel.setText(String.valueOf(lastCollection.getSeizeCount().getDisplayableData()));
						if (lastCollection.getSeizeCount().isStatusSent()) {
							systemSeizeCountDataLabel.setIcon(getStatusIcon(lastCollection.getSeizeCount().getStatusSeverity()));
						} else {
							systemSeizeCountDataLabel.setIcon(null);
						}
					} else {
						systemSeizeCountDataLabel.setText("");
						systemSeizeCountDataLabel.setIcon(null);
					}

					if (lastCollection.getAvgSeizeWait() != null) {
						averageJobSeizeWaitDataLabel.setText(String.valueOf(lastCollection.getAvgSeizeWait().getDisplayableData()));
						if (lastCollection.getAvgSeizeWait().isStatusSent()) {
							averageJobSeizeWaitDataLabel.setIcon(getStatusIcon(lastCollection.getAvgSeizeWait().getStatusSeverity()));
						} else {
							averageJobSeizeWaitDataLabel.setIcon(null);
						}
					} else {
						averageJobSeizeWaitDataLabel.setText("0.000");
						averageJobSeizeWaitDataLabel.setIcon(null);
					}

					if (lastCollection.getMaxSeizeWait() != null) {
						maximumJobSeizeWaitDataLabel.setText(String.valueOf(lastCollection.getMaxSeizeWait().getDisplayableData()));
						if (lastCollection.getMaxSeizeWait().isStatusSent()) {
							maximumJobSeizeWaitDataLabel.setIcon(getStatusIcon(lastCollection.getMaxSeizeWait().getStatusSeverity()));
						} else {
							maximumJobSeizeWaitDataLabel.setIcon(null);
						}
					} else {
						maximumJobSeizeWaitDataLabel.setText("0.000");
						maximumJobSeizeWaitDataLabel.setIcon(null);
					}

					if (lastCollection.getCPUPercentUsed() != null) {
						cpuPercentDataLabel.setText(String.valueOf(lastCollection.getCPUPercentUsed().getDisplayableData()));
						if (lastCollection.getCPUPercentUsed().isStatusSent()) {
							cpuPercentDataLabel.setIcon(getStatusIcon(lastCollection.getCPUPercentUsed().getStatusSeverity()));
						} else {
							cpuPercentDataLabel.setIcon(null);
						}
					} else {
						cpuPercentDataLabel.setText("");
						cpuPercentDataLabel.setIcon(null);
					}

					if (lastCollection.getCurrentUnprotectedUsed() != null) {
						currentUnprotectDataLabel.setText(String.valueOf(lastCollection.getCurrentUnprotectedUsed().getDisplayableData()));
						if (lastCollection.getCurrentUnprotectedUsed().isStatusSent()) {
							currentUnprotectDataLabel.setIcon(getStatusIcon(lastCollection.getCurrentUnprotectedUsed().getStatusSeverity()));
						} else {
							currentUnprotectDataLabel.setIcon(null);
						}
					} else {
						currentUnprotectDataLabel.setText("");
						currentUnprotectDataLabel.setIcon(null);
					}

					if (lastCollection.getMaxUnprotectedUsed() != null) {
						maxUnprotectDataLabel.setText(String.valueOf(lastCollection.getMaxUnprotectedUsed().getDisplayableData()));
						if (lastCollection.getMaxUnprotectedUsed().isStatusSent()) {
							maxUnprotectDataLabel.setIcon(getStatusIcon(lastCollection.getMaxUnprotectedUsed().getStatusSeverity()));
						} else {
							maxUnprotectDataLabel.setIcon(null);
						}
					} else {
						maxUnprotectDataLabel.setText("");
						maxUnprotectDataLabel.setIcon(null);
					}

					if (lastCollection.getDBPercentUsed() != null) {
						dbCapabilityPercentDataLabel.setText(String.valueOf(lastCollection.getDBPercentUsed().getDisplayableData()));
						if (lastCollection.getDBPercentUsed().isStatusSent()) {
							dbCapabilityPercentDataLabel.setIcon(getStatusIcon(lastCollection.getDBPercentUsed().getStatusSeverity()));
						} else {
							dbCapabilityPercentDataLabel.setIcon(null);
						}
					} else {

						dbCapabilityPercentDataLabel.setText("");
						dbCapabilityPercentDataLabel.setIcon(null);
					}

					if (lastCollection.getJobsInSystem() != null) {
						jobsDataLabel.setText(String.valueOf(lastCollection.getJobsInSystem().getDisplayableData()));
						if (lastCollection.getJobsInSystem().isStatusSent()) {
							jobsDataLabel.setIcon(getStatusIcon(lastCollection.getJobsInSystem().getStatusSeverity()));
						} else {
							jobsDataLabel.setIcon(null);
						}
					} else {
						jobsDataLabel.setText("");
						jobsDataLabel.setIcon(null);
					}

					if (lastCollection.getSystemASPCapacity() != null) {
						systemASPDataLabel.setText(String.valueOf(lastCollection.getSystemASPCapacity().getDisplayableData()));

						if (lastCollection.getSystemASPCapacity().isStatusSent()) {
							systemASPDataLabel.setIcon(getStatusIcon(lastCollection.getSystemASPCapacity().getStatusSeverity()));
						} else {
							systemASPDataLabel.setIcon(null);
						}
					} else {
						systemASPDataLabel.setText("");
						systemASPDataLabel.setIcon(null);
					}

					if (lastCollection.getPercentSystemASPUsed() != null) {
						aspPercentDataLabel.setText(String.valueOf(lastCollection.getPercentSystemASPUsed().getDisplayableData()));
						if (lastCollection.getPercentSystemASPUsed().isStatusSent()) {
							aspPercentDataLabel.setIcon(getStatusIcon(lastCollection.getPercentSystemASPUsed().getStatusSeverity()));
						} else {
							aspPercentDataLabel.setIcon(null);
						}
					} else {
						aspPercentDataLabel.setText("");
						aspPercentDataLabel.setIcon(null);
					}

					if (lastCollection.getMaxInteractiveResponse() != null) {
						maxInteractiveResponseTimeDataLabel.setText(String.valueOf(lastCollection.getMaxInteractiveResponse().getDisplayableData()));
						if (lastCollection.getMaxInteractiveResponse().isStatusSent()) {
							maxInteractiveResponseTimeDataLabel.setIcon(getStatusIcon(lastCollection.getMaxInteractiveResponse().getStatusSeverity()));
						} else {
							maxInteractiveResponseTimeDataLabel.setIcon(null);
						}
					} else {
						maxInteractiveResponseTimeDataLabel.setText("0.000");
						maxInteractiveResponseTimeDataLabel.setIcon(null);
					}

					if (lastCollection.getTotalDiskCapacity() != null) {
						totalASPDataLabel.setText(String.valueOf(lastCollection.getTotalDiskCapacity().getDisplayableData()));
						if (lastCollection.getTotalDiskCapacity().isStatusSent()) {
							totalASPDataLabel.setIcon(getStatusIcon(lastCollection.getTotalDiskCapacity().getStatusSeverity()));
						} else {
							totalASPDataLabel.setIcon(null);
						}
					} else {
						totalASPDataLabel.setText("");
						totalASPDataLabel.setIcon(null);
					}

					if (lastCollection.getTotalMemory() != null) {
					}

					if (lastCollection.getPctPermAddresses() != null) {
						permanentAddressPercentDataLabel.setText(String.valueOf(lastCollection.getPctPermAddresses().getDisplayableData()));
						if (lastCollection.getPctPermAddresses().isStatusSent()) {
							permanentAddressPercentDataLabel.setIcon(getStatusIcon(lastCollection.getPctPermAddresses().getStatusSeverity()));
						} else {
							permanentAddressPercentDataLabel.setIcon(null);
						}
					} else {
						permanentAddressPercentDataLabel.setText("");
						permanentAddressPercentDataLabel.setIcon(null);
					}

					if (lastCollection.getPctTempAddresses() != null) {
						temporaryAddressPercentDataLabel.setText(String.valueOf(lastCollection.getPctTempAddresses().getDisplayableData()));
						if (lastCollection.getPctTempAddresses().isStatusSent()) {
							temporaryAddressPercentDataLabel.setIcon(getStatusIcon(lastCollection.getPctTempAddresses().getStatusSeverity()));
						} else {
							temporaryAddressPercentDataLabel.setIcon(null);
						}
					} else {
						temporaryAddressPercentDataLabel.setText("");
						temporaryAddressPercentDataLabel.setIcon(null);
					}

					// A new producer wraps this collection's memory pools; the Details popup reads
					// rows from it.
					MemoryPoolMetrics[] memoryPools = lastCollection.getMemoryPoolMetrics();
					memoryPoolDataSetProducer = new MemoryPoolDataSetProducer(
							memoryPools);
					memoryPoolsTable.setProducer(memoryPoolDataSetProducer);

					// A sort restored from the config wins; otherwise the table model's default
					// sort is used, and reload then redraws the table.
					if (memoryPoolsSort != null)
						memoryPoolsTable.setCurrentSort(memoryPoolsSort);
					else
						memoryPoolsTable.setCurrentSort(memoryPoolsTableModel.getDefaultSortField());
					memoryPoolsTable.reload();

					DiskUnitMetrics[] diskUnits = lastCollection.getDiskUnitMetrics();
					diskUnitDataSetProducer = new DiskUnitDataSetProducer(diskUnits);
					disksTable.setProducer(diskUnitDataSetProducer);

					if (disksSort != null)
						disksTable.setCurrentSort(disksSort);
					else
						disksTable.setCurrentSort(disksTableModel.getDefaultSortField());
					disksTable.reload();

					// Metrics outside the named groups go to the details table, sorted the same
					// way.
					PerformanceMetrics[] otherPerformanceMetrics = lastCollection.getOtherPerformanceMetrics();
					DetailsDataSetProducer detailsDataSetProducer = new DetailsDataSetProducer(otherPerformanceMetrics);
					detailsTable.setProducer(detailsDataSetProducer);

					if (detailsSort != null)
						detailsTable.setCurrentSort(detailsSort);
					else
						detailsTable.setCurrentSort(detailsTableModel.getDefaultSortField());
					detailsTable.reload();

				}
				// Blanks the status text, such as the loading message set during a refresh.
				setStatusBarText(" ");
			}
		});

	}

	/**
	 * frame listener.
	 */
	private class DialogListener extends WindowAdapter {

		/**
		 * Runs after the window is disposed, so the column layouts and sorts in use at that moment
		 * are the ones stored.
		 */
		public void windowClosed(WindowEvent e) {
			saveSettings();
		}
	}

	/**
	 * Builds a history action named from the show_history text with a history icon; its click runs
	 * processGraphAction.
	 */
	private HSAction setupGraphAction() {

		HSAction action = new HSAction() {

			public void actionPerformed(ActionEvent ae) {
				processGraphAction();
			}
		};

		action.setName(rbh.getText("show_history"));
		action.setSmallIcon(ImageHandling
				.getIconFromClasspath("com/elratia/common/client/images/history_16.png"));

		return action;
	}

	private void processGraphAction() {

		suspendAndRun(new SwingWorkerTarget() {

			@Override
			public void construct() {
			}

			@Override
			public void finished() {
			}
		});
	}

	/**
	 * Any event closes the frame, except a disconnect event, which closes it only while
	 * connections is null.
	 */
	public void serviceEvent(GenericEvent ev) {

		if (ev instanceof ConnectionDisconnectEvent) {
			if (connections == null)
				this.cancelButtonAction();
		} else
			this.cancelButtonAction();

		return;
	}

	/**
	 * doClick fires the refresh button's action and listeners as a user click would; refreshObject
	 * is not used.
	 */
	public void refreshWindow(Object refreshObject) {

		this.refreshButton.doClick();

		return;
	}

	/**
	 * Maps a numeric severity string to an icon: 10, 20 and 30 each pick an image, any other
	 * number gives null, so the label shows no icon. A non-numeric string makes parseInt throw
	 * NumberFormatException.
	 */
	public static Icon getStatusIcon(String statusSeverity) {

		Icon icon = null;
		int statusType = Integer.parseInt(statusSeverity);

		switch (statusType) {

		// Critical status
		case 10: {
			icon = HSImages.getImage("com/elratia/network/gui/images/attention.png");
			break;
		}

		// Warning status
		case 20: {
			icon = HSImages.getImage("com/elratia/network/gui/images/warning-1.png");
			break;
		}

		// Informational status
		case 30: {
			icon = HSImages.getImage("com/elratia/network/gui/images/information-2.png");
			break;
		}
		}

		return icon;
	}

	/**
	 * Shows a status bar tip while the mouse is over a toolbar button and blanks the bar when it
	 * leaves.
	 */
	private class StatusBarTipListener extends MouseAdapter {
		public void mouseEntered(MouseEvent ev) {
			final Object item = ev.getSource();
			if (item instanceof AbstractButton) {
				AbstractButton menuItem = (AbstractButton) item;
				String text = null;

				// allow the text of the menu item to be overridden
				Action action = menuItem.getAction();
				// The action's LongDescription value takes precedence over the button's text.
				if (action != null)
					text = (String) action.getValue("LongDescription");

				if (text == null)
					text = menuItem.getText();

				showTip(text);
			}
		}

		public void mouseExited(MouseEvent ev) {
			setStatusBarText(" ");
		}

		/**
		 * Null or empty tips show a single space so the bar keeps its height.
		 */
		private void showTip(String text) {
			if (text != null && text.length() > 0)
				setStatusBarText(text);
			else
				setStatusBarText(" ");
		}
	}

	/**
	 * Skips exactly one clear after okToClearStatusBarText was set false, then re-arms; for
	 * example, after setting it false, the first call leaves the text and the next call blanks it.
	 */
	void clearStatusBarText() {

		if (okToClearStatusBarText) {
			setStatusBarText(" ");
		}

		okToClearStatusBarText = true;
		return;
	}

	/**
	 * Posts the update to the event dispatch thread, so it can be called from any thread; null
	 * becomes empty text.
	 */
	public void setStatusBarText(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String msg = text;
				if (text == null)
					msg = "";

				statusBarLabel.setText(msg);
			}
		});
	}

	/**
	 * Handles only buttons whose action is an ExplorerAction; others are ignored. A secured action
	 * needs a routing ID on the parameter object, otherwise a RuntimeException is thrown, and it
	 * returns quietly when isItemBlocked says the user lacks authority.
	 */
	protected void allActionsPerformed(ActionEvent ev) {

		AbstractButton source = (AbstractButton) ev.getSource();
		Action action = source.getAction();

		if (action instanceof ExplorerAction) {
			final ExplorerAction exAction = (ExplorerAction) action;

			if (exAction.isSecured()) {

				if (apo.getRoutingID() == null) {
					String errMsg = "A routing ID was not available for the selected action.";
					logger.debug(errMsg);
					throw new RuntimeException(errMsg);
				}

				if (isItemBlocked(exAction, apo))
				{
					logger.trace("Action " + exAction.getName() + " blocked.");
					return;
				}
			}

			logger.debug("Executing ExplorerAction: " + exAction.getActionCommand());
			// Runs the action with the frame's shared parameter object.
			exAction.runAction(ev, apo);
		}
	} // allActionsPerformed

	/**
	 * Blocks when authority is -1, meaning no user could be resolved, and logs it without a
	 * dialog. Authority 1 always blocks, and 3 blocks only if the item requires change authority,
	 * both with a security message; any other value lets the action run. For example 3 on an item
	 * that needs no change authority is not blocked.
	 */
	public boolean isItemBlocked(SecureableExplorerItem item,
			ActionParamObject apo) {

		String secObjHdrName = (String) item.getSecurityObject();
		int userAut = getUserAuthority(secObjHdrName, apo);

		if (userAut == -1) {

			logger.error("Authority could not be checked for Secured Object "
							+ secObjHdrName);
			return true;
		}

		if ((userAut == 1)
				|| ((userAut == 3) && item.requiresChangeAuthority())) {

			DspMsgPane.showSecurity(this, item.getUnauthorizedMessage());
			return true;
		} else
			return false;
	}

	/**
	 * Returns -1 when getUserIdentity yields a null or blank name, which isItemBlocked treats as
	 * blocked; otherwise asks the security helper for this user's rights on the named object for
	 * the routing ID.
	 */
	public int getUserAuthority(String secObjHdrName, ActionParamObject apo) {
		GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
		String userName = getUserIdentity(apo);

		if ((userName == null) || userName.trim().length() < 1)
			return -1;

		return helper.getUserRights(apo.getRoutingID(), userName, secObjHdrName);
	}

	/**
	 * Runs a toolbar action in a worker target: it blanks the status bar, calls
	 * allActionsPerformed and turns any throwable into an error dialog instead of letting it
	 * escape.
	 */
	private void actionPerformedPrep(final ActionEvent ev,
			final HSAction action) {
		this.statusBarLabel.setText(" ");
		suspendAndRun(new SwingWorkerTarget() {

			@Override
			public void construct() {
				setForceFinishedCall(true);
				if (action.isServerConnectionRequired()) {

				}
				try {
					PerformanceCenterDetailsFrame.this.setStatusBarText(" ");
					PerformanceCenterDetailsFrame.this.allActionsPerformed(ev);
				} catch (Throwable th) {

					String thMessage = "";
					Throwable original = th.getCause();
					String originalMessage = "";

					logger.debug("Caught Exception while attempting Action '" + action.getName() + "'", th);

					// A missing remote manager is reported as the node not being active and ends
					// the handling here.
					if (th instanceof RemoteManagerNotFoundException) {
						thMessage = rbh.getMsg("node_not_active");

						ThrowableDialog
							.showThrowable(PerformanceCenterDetailsFrame.this, rbh
										.getStdMsg("error"), thMessage, th);
						setStatusBarText("");
						return;
					} else {
						if (th instanceof java.lang.NullPointerException) {
							thMessage = "NullPointerException";
						} else {
							// Falls back to the class name when there is no message; for example
							// an IllegalStateException without a message shows as
							// java.lang.IllegalStateException.
							thMessage = th.getMessage();
						}
						if (thMessage == null) {
							thMessage = th.getClass().getName();
						}
						// The cause's message is shown as well, with a NullPointerException named
						// instead of its message.
						if (original != null) {
							if (original instanceof java.lang.NullPointerException) {
								originalMessage = "NullPointerException";
							} else {
								originalMessage = original.getMessage();
							}
						}
						if (originalMessage == null) {
							originalMessage = original.getClass().getName();
						}
						// The error text combines the action name, the throwable's message and the
						// cause's message.
						ThrowableDialog
							.showThrowable(PerformanceCenterDetailsFrame.this, rbh
										.getStdMsg("error"), rbh
										.getStdMsg("Error1", action.getName(),
	                                             thMessage, originalMessage), th);
						setStatusBarText("");
					}
				}
			}

			@Override
			public void finished() {
			}
		});
	}

	/**
	 * Resolves and authenticates the current user for the node carried by the parameter object and
	 * returns its name. It returns null when no identity exists even after asking ServerActions to
	 * check one, and an empty string when authentication fails or finds no data.
	 */
	public String getUserIdentity(ActionParamObject apo) {

		Node node = (Node) apo.getProxy();
		String nodeName = node.getAliasName();
		// An empty alias falls back to the node's name; the result is only used in log and dialog
		// text.
		if (nodeName.isEmpty())
			nodeName = node.getName();

		UserIdentity userIdentity = CurrentUser
				.getInstance().getIdentity()
				.getIdentity(String.valueOf(node.getSystemIID()));
		// A missing identity triggers checkNodeUserIdentity, then the lookup is repeated once.
		if (userIdentity == null) {
			sa.checkNodeUserIdentity(apo);
			userIdentity = CurrentUser.getInstance()
					.getIdentity()
					.getIdentity(String.valueOf(node.getSystemIID()));
		}

		if (userIdentity == null) {
			return null;
		}

		String username = "";
		INetworkHostInfoManager him = null;
		// The same system IID selects the host info manager and is passed to authentication.
		SystemIID siid = new SystemIID(node.getSystemIID());
		try {

			// The manager is found by name prefix among those registered for this system.
			him = (INetworkHostInfoManager) ManagerRegistry
					.getManagerStartsWith(siid, "COMMON.NetworkHostInfoManager");
			him.authenticateUserIdentity(userIdentity, siid, false);

			// The identity's name is returned only after authentication succeeds.
			username = userIdentity.getName();

		} catch (SecurityException ex) {
			// A rejected authentication shows an error dialog and yields an empty name, which
			// getUserAuthority turns into -1.
			username = "";
			logger.trace("User authentication failed.", ex);
			ThrowableDialog.showThrowable(this, rbh
					.getMsg("user_authentication_error"), ex);
		} catch (NoDataException ex) {
			logger.trace(MessageUtil.formatMsg("No user information found for system {0}.", nodeName), ex);
		} catch (ResourceUnavailableException ex) {
			// An unreachable system is logged, and a dialog names the node; the name stays empty.
			logger.debug(MessageUtil.formatMsg("Unable to authenticate user on system {0}.", nodeName), ex);
			ThrowableDialog
									.showThrowable(this, rbh
											.getMsg("user_authentication_error_on_system",
													nodeName), ex);
		}

		return username;
	}


}
