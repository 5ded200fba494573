/*
 * Shows a modal license dialog that gathers license records into one map and lists them in a
 * sortable table. The three ShowLicenseManager entry points build the dialog through createMe and
 * set either a host list, a network connection or a single node. They then start loading, either
 * through refreshWindow or their own worker. Loading goes loadHostList → loadHost → loadNode →
 * loadLicense → addLicenseInst, and each worker's finished step copies the map into the table
 * through reloadTableData. Editing through the popup menu or a double click opens a dialog for the
 * kind of license, then re-reads the selected row in place. Connection events clear the map and
 * reload. Column layout and sort order are restored at construction and saved when the window
 * closes.
 */
package com.elratia.network.gui.licensemanager;

import com.elratia.common.as400.busobj.LicensedProduct;
import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.as400.busobj.SoftCmdLicense;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.LicensedProductDM;
import com.elratia.common.as400.dm.OS400ProductLicenseDM;
import com.elratia.common.as400.dm.SoftCmdLicenseDM;
import com.elratia.common.client.access.ConnectionConnectEvent;
import com.elratia.common.client.access.ConnectionDisconnectEvent;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.RefreshableWindow;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.os400.OS400ProductLicenseDialog;
import com.elratia.common.client.os400.SoftCmdLicenseDialog;
import com.elratia.common.client.props.ApplicationConfigManagerProps;
import com.elratia.common.client.util.GuiUserHome;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.ProgressBarDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.network.core.busobj.CommonLicense;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.CommonLicenseDM;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.RuntimeNodeInfoAM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.core.licensemanager.LicenseInstance;
import com.elratia.network.core.licensemanager.NodeLicense;
import com.elratia.network.gui.ConnectedPeerID;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.ProgressBarHelper;
import com.elratia.network.gui.explorer.ISeriesLicenseKeyInfo;
import com.elratia.network.gui.explorer.LicenseKeyInfo;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.NetworkServerConnection;
import com.elratia.network.gui.explorer.ProductLicenseDialog;
import com.elratia.network.gui.licensemanager.guide.LicenseGuideControl;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements RefreshableWindow so that refreshWindow repeats the whole load. Implements
 * SimpleEventListener so that an owning NETExplorerFrame can push connect and disconnect events
 * into serviceEvent.
 */
public class LicenseManager extends HSJDialog implements RefreshableWindow, SimpleEventListener {
	
	private static Logger logger = LogManager.getLogger(LicenseManager.class);		
	
	/**
	 * Every user-visible string in the dialog comes from this bundle, through getText, getStdMsg
	 * or getMsg.
	 */
	static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(LicenseManager.class);

	//metadata
	private static final String PBR_TITLE = rbh.getText("loading_license_status");
	/**
	 * Config key under which restoreSettings and saveSettings keep the table's column layout and
	 * sort field, so they persist between openings.
	 */
	public static final String LICENSE_MGR_KEY = "LICENSE_MANAGER";	

	/**
	 * Owner window. cancelButtonAction and serviceEvent test it for NETExplorerFrame to unregister
	 * the listener or read the live connection list.
	 */
	private Window parent = null;

	//all license instances will be stored in this hashmap
	//key is product code + hardware key + asp group
	private HashMap licInstHashMap = new HashMap();

	//gui
	private JPanel pnlMain = new JPanel();
	private GridBagLayout gbMain = new GridBagLayout();
	private JPanel pnlBody = new JPanel();
	private JPanel pnlCmd = new JPanel();
	private GridBagLayout gbBody = new GridBagLayout();
	private GridBagLayout gbCmd = new GridBagLayout();
	private JButton btnImport = new JButton();
	private JButton btnClose = new JButton();
	private JScrollPane scrollPane = new JScrollPane();

	/**
	 * Kept as a field because the same listener is also handed to
	 * TableUtilities.addCopyMenuToTable along with the popup menu.
	 */
	protected MouseListener tableMouseListener;

	protected JPopupMenu popupMenu;
	protected HSAction action_Edit;
	
	/**
	 * Host id as a decimal string mapped to the Host fetched in loadHost. It is passed unchanged
	 * to the license import guide.
	 */
	private HashMap hostHM = new HashMap();
	/**
	 * Hardware keys of nodes whose licensed product manager was reached in loadNode, each stored
	 * as both key and value. The import guide receives it.
	 */
	private HashMap connectedKeyHM = new HashMap();

	/**
	 * Table model. getLicenseInstance(row) maps a table row back to its LicenseInstance for the
	 * popup, the edit and the refresh code.
	 */
	private LicenseManagerTM lmTM = new LicenseManagerTM();
	/**
	 * Data producer for the table. reloadTableData gives it a fresh array taken from the license
	 * map before each reload.
	 */
	private LicenseManagerDSProducer lmdsp = new LicenseManagerDSProducer();
	private SortableTable table = new SortableTable(lmTM);

	/**
	 * Filled by restoreSettings before jbInit runs, and applied by jbInit only when the table has
	 * no sort of its own yet.
	 */
	protected SortField initialSortField = null;

	/**
	 * When non-null, loadHostList replaces hostList with the hosts connected through it. A
	 * disconnect event then reloads the dialog instead of closing it.
	 */
	private NetworkServerConnection connections = null;	

	//Either a list of Hosts to connect to or a single Node on a Host
	private ProductIID[] hostList = new ProductIID[0];
	/**
	 * Set only by the single-node ShowLicenseManager. refreshWindow then repeats loadNode with the
	 * stored my* fields instead of walking hosts.
	 */
	private boolean isSingleNode = false;

	//fields for retrieving single node license to enable refresh of window
	private SystemIID myNodeSIID = null;
	/**
	 * Filled in the single-node worker and read again by refreshWindow, so a refresh reaches the
	 * same node without looking it up again.
	 */
	private String myNodeName = null;
	private String myHardwareKey = null;
	private BasicIdentifier myRoutingID = null;
	private String myHostName = null;
	private ProductIID myNodePIID = null;

	private String myAspGroup = null;

	/**
	 * Lengths of trimmed license codes. A 75-character code is treated as the newer format and
	 * checked as a product license, while loadLicense compares against 55 only for logging.
	 */
	private static final int LIC_CODE_LENv3 = 55;
	private static final int LIC_CODE_LENv4 = 75;	
	/**
	 * In loadHost, a stored product license whose getLicVerifyPgm equals this value is used even
	 * when its license code is empty.
	 */
	private static final int LICVFY4 = 4;	
	/**
	 * Holds the last relmod comparison and is shared by loadHost and loadNode. loadNode resets it
	 * to 0 at the start.
	 */
	private int compareResult = 0;
	/**
	 * Relmods are compared to this with String.compareTo, which is a lexicographic comparison. A
	 * greater result marks a node as newer in loadHost, and a smaller one forces the node-license
	 * path in loadNode.
	 */
	String nodeV3MaxRelMod = "R11M091121231";


	private IApplicationConfigManager configMgr = null;		

	/**
	 * One host. Its id becomes a one-element hostList, and because connections stays null,
	 * loadHostList uses that list as given.
	 */
	public static void ShowLicenseManager(Window owner, ProductIID prdIID) {
		LicenseManager mySelf = createMe(owner);
		ProductIID[] pList = { prdIID };
		mySelf.setHostList(pList);
		mySelf.refreshWindow(mySelf);
		mySelf.showCentered();
	}

	/**
	 * Network mode. hostList starts empty and loadHostList fills it from the connection's
	 * connected hosts on every refresh.
	 */
	public static void ShowLicenseManager(Window owner, NetworkServerConnection connections) {
		LicenseManager mySelf = createMe(owner);
		mySelf.setNetworkServerConnection(connections);
		mySelf.refreshWindow(mySelf);
		mySelf.showCentered();
	}

	/**
	 * Single-node mode. The node's SystemObjectDM is resolved before the dialog is created, so an
	 * unreachable node only shows an error and no dialog appears.
	 */
	public static void ShowLicenseManager(Window owner, final SystemIID nodeSIID, final ProductIID nodePIID,
			final BasicIdentifier routingID, final String hostName, final String nodeName) {
		SystemObjectDM tmpSysObjDM = null;
		try {
			tmpSysObjDM = NetworkMRHelper.getSystemObjectDM(routingID);
		} catch (Exception ex) {
			String errorMsg = "The node on " + nodeName + " is not currently available.";
			logger.error(errorMsg, ex);
			ThrowableDialog.showThrowable(owner, rbh.getStdMsg("error"), rbh.getText("the_node_on") + nodeName + rbh.getText("is_not_currently_available"), ex);
			return;
		}

		final LicenseManager mySelf = createMe(owner);
		// Final copy so the anonymous worker below can read the DM that was resolved inside the
		// try.
		final SystemObjectDM sysObjDM = tmpSysObjDM;
		mySelf.isSingleNode = true;
		mySelf.suspendAndRun(new SwingWorkerTarget() {
			public void construct() {
				try {
					SystemObject sysObj = sysObjDM.get(nodeSIID);
					// These are stored before loading so that refreshWindow can later repeat
					// exactly this loadNode call.
					mySelf.myNodeSIID = nodeSIID;
					mySelf.myNodeName = sysObj.getAliasName();
					mySelf.myHardwareKey = sysObj.getHardwareKey();
					mySelf.myRoutingID = routingID;
					mySelf.myHostName = hostName;
					mySelf.myNodePIID = nodePIID;

					// An empty alias falls back to the system name, the same rule loadHost applies
					// to hosts and node proxies.
					if (sysObj.getAliasName().isEmpty()) {
						mySelf.myNodeName = sysObj.getName();
					}

					mySelf.loadNode(nodeSIID, mySelf.myNodeName, sysObj.getHardwareKey(), routingID, hostName, nodePIID, true);
				} catch (Exception ex) {
					String errorMsg = "Error loading license manager for node on " + nodeName + ".";
					logger.error(errorMsg, ex);
					// The error is shown, but finished still runs, so the table lists whatever
					// entries were added before the failure.
					ThrowableDialog.showThrowable(mySelf, rbh.getStdMsg("error"), rbh.getText("error_loading_license_manager") + nodeName + ".", ex);
				}
			}

			public void finished() {
				mySelf.reloadTableData();
			}
		});

		mySelf.showCentered();
	}

	/**
	 * Picks the constructor that matches the owner's type. A null owner gets an ownerless Frame
	 * dialog, and any other Window type throws IllegalArgumentException.
	 */
	private static LicenseManager createMe(Window owner) {
		if (owner instanceof Frame) {
			return new LicenseManager((Frame) owner, true);
		} else if (owner instanceof Dialog) {
			return new LicenseManager((Dialog) owner, true);
		} else if (owner == null) {
			return new LicenseManager((Frame) null, true);
		} else {
			throw new IllegalArgumentException("Owner must be a Frame, a Dialog, or null.");
		}
	}

	/**
	 * Registers for connection events only when the owner is a NETExplorerFrame.
	 * cancelButtonAction removes the registration again.
	 */
	public LicenseManager(Frame frame, boolean modal) {
		super(frame, modal);
		if (frame instanceof NETExplorerFrame) {
			((NETExplorerFrame) frame).addListener(this);
		}
		parent = frame;
		init();
	}

	/**
	 * A Dialog owner gives no event registration, so serviceEvent is never called for this dialog.
	 */
	public LicenseManager(Dialog dialog, boolean modal) {
		super(dialog, modal);
		parent = dialog;
		init();
	}

	/**
	 * Non-modal dialog with no owner, built through the Frame constructor.
	 */
	public LicenseManager() {
		this((Frame) null, false);
	}

	/**
	 * Order matters: configMgr must exist before restoreSettings reads stored layout and sort, and
	 * jbInit applies that sort afterwards. Any exception is logged at debug level and swallowed,
	 * which can leave a partly built dialog.
	 */
	private void init() {
		try {
			getConfigManager();
			restoreSettings(configMgr);		
			jbInit();
			pack();
		} catch (Exception ex) {
			logger.debug("Error creating dialog.", ex);
		}
	}	

	/**
	 * A blank or null name gives the plain title; otherwise the name is added in parentheses, for
	 * example "title (new.lic)".
	 */
	private String getWindowTitle(String importFile) {
		String title = rbh.getText("title");
		if (importFile == null || importFile.trim().length() == 0) {
			return title;
		} else {
			return title + " (" + importFile + ")";
		}
	}

	/**
	 * Builds the dialog. The body row takes all vertical weight and the command row none, so
	 * resizing grows only the table area.
	 */
	private void jbInit() throws Exception {

		this.setTitle(getWindowTitle(null));

		// Registers Close as the dialog's cancel button, which routes to the overridden
		// cancelButtonAction below.
		this.setCancelButton(btnClose);
		// The listener saves column layout and sort when the window is closed.
		this.addWindowListener(new DialogListener());

		this.setDefaultHelp(NETHelpManager.NET_LICENSE_MANAGER);

		pnlMain.setLayout(gbMain);
		pnlBody.setLayout(gbBody);
		pnlCmd.setLayout(gbCmd);

		btnImport.setText(rbh.getText("open_new_license_file"));
		btnClose.setText(rbh.getStdMsg("close"));

		// Fixes the size that pack() uses for the first display at 750 by 500.
		pnlMain.setPreferredSize(new Dimension(750, 500));

		btnImport.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnImport_actionPerformed(e);
			}
		});

		this.getContentPane().add(pnlMain);
		pnlMain.add(pnlBody, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pnlMain.add(pnlCmd, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Import sits in grid column 0 with all horizontal weight, anchored east, which pushes it
		// and Close (column 2) to the right edge.
		pnlCmd.add(btnImport, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		pnlCmd.add(btnClose, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));

		pnlBody.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

		scrollPane.getViewport().add(table, null);

		addActionListeners();		

		// AUTO_RESIZE_OFF keeps restored column widths as they are and lets the scroll pane show a
		// horizontal bar instead of squeezing columns.
		table.setDisplayRefreshButtonAndColumn(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		addTableMouseListener();

		table.setProducer(lmdsp);

		// A sort already set on the table, for example by the restored column layout, wins over
		// initialSortField.
		if (table.getCurrentSort() == null) {
			table.setCurrentSort(initialSortField);
		}
	}

	private void addActionListeners() {
		btnClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnClose_actionPerformed(e);
			}
		});
	}

	void btnClose_actionPerformed(ActionEvent e) {
		cancelButtonAction();
	}

	/**
	 * Unregisters from the explorer frame before closing, so later connection events no longer
	 * reach this dialog.
	 */
	public void cancelButtonAction() {
		if (parent instanceof NETExplorerFrame) {
			((NETExplorerFrame) parent).removeListener(this);
		}
		super.cancelButtonAction();
	}

	/**
	 * Uses the manager already registered under "NETWORK" if there is one. Otherwise it creates a
	 * per-user props file and registers a new manager, so later lookups find it.
	 */
	protected void getConfigManager() {
		configMgr = CommonMRHelper.getApplicationConfigManager("NETWORK");

		if (configMgr == null) {
			File propsFile = null;
			
			try {
				GuiUserHome.createUserHomeDirectoryForProduct("Robot Network 13");
				propsFile = GuiUserHome.getUserFile("Robot Network 13", "network.cfg");
			} catch (Exception ex) {				
				// On failure the dialog is cancelled but the method goes on, building the manager
				// with propsFile still null.
				ThrowableDialog.showThrowable(null, rbh.getText("license_manager_error"), rbh.getText("unable_to_create_users"), ex);
				this.cancelButtonAction();
			}
			
			try {
				configMgr = new ApplicationConfigManagerProps("NETWORK", propsFile);
				ManagerRegistry.registerManager(configMgr);				
			} catch (Exception ex) {
				logger.debug("Unable to start or register app config manager.", ex);
			}
		}
	}

	/**
	 * If nothing was stored, the table sorts by the model's first column.
	 */
	void restoreSettings(IApplicationConfigManager configMgr) {		
		TableUtilities.restoreColumnLayout(configMgr, LICENSE_MGR_KEY, table);
		initialSortField = TableUtilities.getStoredSortField(configMgr, LICENSE_MGR_KEY);
		if (initialSortField == null) {
			initialSortField = lmTM.getSortFieldForColumn(0);
		}
	}

	void saveSettings(IApplicationConfigManager configMgr) {
		TableUtilities.storeColumnLayout(configMgr, LICENSE_MGR_KEY, table);
		TableUtilities.storeCurrentSortField(configMgr, LICENSE_MGR_KEY, table);
	}

	private class DialogListener extends WindowAdapter {
		public void windowClosed(WindowEvent e) {
			saveSettings(configMgr);
		}
	}

	/**
	 * Copies a snapshot of the map values into an array for the producer. HashMap order is
	 * arbitrary, so the reload with the current sort supplies the row order.
	 */
	private void reloadTableData() {
		LicenseInstance[] licData = new LicenseInstance[0];

		licData = (LicenseInstance[]) licInstHashMap.values().toArray(licData);
		
		lmdsp.setLicenseData(licData);
		table.reload(table.getCurrentSort());
	}

	//loads the license information of every host in the host list
	private void loadHostList() {
		logger.debug("Loading host list...");

		// With a network connection, the host list is rebuilt from the connected hosts on every
		// call, replacing whatever was there. A null list is replaced first so toArray gets a
		// typed array.
		if (connections != null) {
			if (hostList == null) {
				hostList = new ProductIID[0];
			}

			hostList = connections.getConnectedHostProductIIDSet().toArray(hostList);
		}

		// With no hosts there is nothing to show, so the user is warned and the dialog closes
		// without loading.
		if (hostList == null || hostList.length == 0) {
			JOptionPane.showMessageDialog(this, rbh.getStdMsg("no_hosts"), rbh.getStdMsg("warning"), JOptionPane.WARNING_MESSAGE);
			cancelButtonAction();
			return;
		}

		// A failure on one host is logged and the loop moves on. One RuntimeException at the end
		// reports it, which refreshWindow shows as a dialog.
		boolean error = false;
		// A single progress bar is shared by all hosts. loadHost resets its range for each host
		// instead of opening its own.
		ProgressBarDialog pbd = new ProgressBarDialog(this, PBR_TITLE, rbh.getText("preparing_to_load_host_list"), 0, false);
		ProgressBarHelper.initProgressBar(pbd);

		try {
			for (int i = 0; i < hostList.length; i++) {
				try {
					loadHost(hostList[i], pbd);
				} catch (Exception ex) {
					logger.error("Error loading license info for " + hostList[i].getID() + ".");
					error = true;
				}
			}
		} finally {
			// Closed in finally, so the bar goes away even when a host throws past the inner
			// catch.
			pbd.close();
		}

		if (error) {
			throw new RuntimeException(rbh.getText("one_or_more_errors_occured"));
		}
	}

	/**
	 * Loads one host in stages. It records the Host in hostHM, reads the host's runtime node
	 * proxies and its node licenses, and turns each license into a LicenseInstance. Each usable
	 * proxy is then matched to its license, and loadNode adds the products installed on reachable
	 * nodes.
	 */
	private void loadHost(ProductIID hostIID, ProgressBarDialog pbarIn) {
		logger.debug("Loading host: " + hostIID.getID());

		ProgressBarDialog pBar = null;
		boolean newProgressBar = false;
		String pbarText = "";
		ProductInstanceDM prdInstDM = null;
		Host host = null;

		// Code and name for application id 10. Every node-license entry built in this method is
		// stamped with them.
		String nodePrdCode = InstalledProduct.getApplCode(10);
		String nodePrdName = InstalledProduct.getDescription(10);

		try {

			HostDM hostDM;
			hostDM = NetworkMRHelper.getHostDM(hostIID);
			host = hostDM.get(hostIID);
			// Keyed by the host id as a decimal string, which is the form passed to the import
			// guide.
			hostHM.put(String.valueOf(hostIID.getID()), host);

		} catch (Exception ex) {
			logger.error("Unable to retrieve host information for: " + hostIID);
		}

		String hostName = host.getAliasName();
		if (hostName.isEmpty()) {
			hostName = host.getName();
		}
		try {
			RuntimeNodeInfoAM rniAM = NetworkMRHelper.getRuntimeNodeInfoAM(hostIID);
			RuntimeNodeProxy[] nodeProxies = rniAM.getNodeInfo(1024);
			pbarText = rbh.getText("preparing_to_load_host") + hostName;

			// When a shared bar is passed in, its maximum becomes this host's node count.
			// Otherwise this call opens its own bar and closes it in the finally block.
			if (pbarIn != null) {
				pBar = pbarIn;
				ProgressBarHelper.resetProgressBar(pBar, nodeProxies.length);
				ProgressBarHelper.updateProgressBar(pBar, 0, pbarText);
			} else {
				pBar = new ProgressBarDialog(this, PBR_TITLE, pbarText, nodeProxies.length, false);
				newProgressBar = true;
				ProgressBarHelper.initProgressBar(pBar);
			}

			logger.debug("Loading node licenses for host: " + hostName);

			CommonLicense[] commonLics = null;
			// System IID as a string, mapped to the license assigned to that system. It is matched
			// against node proxies in the loop below.
			HashMap nodeLics_assigned = new HashMap();
			String nodeAspGroup = null;

			try {
				CommonLicenseDM clDM = NetworkMRHelper.getCommonLicenseDM(hostIID);
				commonLics = clDM.getLicensesByProduct(nodePrdCode);
				for (int i = 0; i < commonLics.length; i++) {
					LicenseInstance licInst = new LicenseInstance();
					licInst.setCommonLicense(commonLics[i]);

					//get asp group
					String nodeHardwareKey = commonLics[i].getHardwareKey();
					SystemObject nodeSysObj = null;

					// This calls back to the Node, which could be off-line.
					try {
						Node node = new Node();
						node = (Node) NetworkMRHelper.getNodeDM(commonLics[i].getSystemIIDObject());
						nodeAspGroup = node.getASPGroupName();
					} catch (Exception ex) {
						String errorMsg = "The node with hardware key " + nodeHardwareKey + " is not currently available.";
						logger.error(errorMsg, ex);
					}
					// The trimmed length of the stored code picks the license kind. For example, a
					// 55-character code becomes a NodeLicense, while a 75-character or blank code
					// leads to a lookup of the node's stored product license.
					if (commonLics[i].getLicenseCode().trim().length() != LIC_CODE_LENv4 && commonLics[i].getLicenseCode().trim().length() != 0) {
						NodeLicense nodeLic = new NodeLicense(commonLics[i].getLicenseCode());
						licInst.setNodeLicense(nodeLic);
					} else {
						try {
							//Use the stored product license if there is one, otherwise treat the code as a node license
							OS400ProductLicenseDM licDM400 = AS400MRHelper.getOS400ProductLicenseDM(commonLics[i].getSystemIIDObject());
							OS400ProductLicense lic400 = licDM400.getProductLicense(nodePrdCode);
							// The stored product license is used when it has a code or its verify
							// program is LICVFY4. Otherwise the common code, possibly blank, is
							// wrapped as a NodeLicense.
							if ((lic400.getLicenseCode() != null && !lic400.getLicenseCode().isEmpty()) || lic400.getLicVerifyPgm() == LICVFY4) {
								licInst.setOS400ProductLicense(lic400);
							} else {
								NodeLicense nodeLic = new NodeLicense(commonLics[i].getLicenseCode());
								licInst.setNodeLicense(nodeLic);
							}
						} catch (Throwable t) {
							logger.error("Error loading OS400ProductLicense for node: " + commonLics[i].getHardwareKey(), t);
						}
					}

					licInst.setBasicID(hostIID);
					licInst.setNodeSystemIID(commonLics[i].getSystemIID());
					licInst.setLicenseOID(commonLics[i].getLicenseOID());
					licInst.setHostName(hostName);

					licInst.setHardwareKey(commonLics[i].getHardwareKey());
					licInst.setASPGroup(nodeAspGroup);
					licInst.setProductCode(nodePrdCode);
					licInst.setProductName(nodePrdName);

					// A system IID of 0 means the license is tied to no system, so it is labelled
					// "Unassigned" and added at once. The others wait in nodeLics_assigned for
					// their proxy.
					if (commonLics[i].getSystemIID() != 0) {
						nodeLics_assigned.put(String.valueOf(commonLics[i].getSystemIID()), licInst);
					} else {
						licInst.setSystemName("Unassigned");
						addLicenseInst(licInst);
					}
				}

			} catch (Throwable t) {
				logger.error("Error loading node licenses.", t);
			}

			for (int i = 0; i < nodeProxies.length; i++) {
				RuntimeNodeProxy nodePrx = nodeProxies[i];
				String systemName = nodePrx.getAliasName();
				if (systemName.isEmpty()) {
					systemName = nodePrx.getName();
				}

				String hrdwrKey = nodePrx.getHardwareIdentifier();

				// Cancelling the progress bar closes the whole dialog and stops this host at the
				// current node.
				if (pBar.isCanceled()) {
					cancelButtonAction();
					return;
				}

				// Nodes whose hardware key is "*CONFIGURE" (in any case) or whose state is 5 are
				// skipped entirely, with no entry and no product load.
				if (hrdwrKey.equalsIgnoreCase("*CONFIGURE") || nodePrx.getState() == 5) {
					logger.debug("Node on " + systemName + " has a hardware key of " + hrdwrKey + " and a connection state of "
							+ nodePrx.getState() + "...this Node will be skipped!");
					continue;
				}

				//find the proper commonLicense -- if it exists
				int x = 0;
				// Linear search by system IID. When no license belongs to this node, x ends equal
				// to commonLics.length.
				for (x = 0; x < commonLics.length; x++) {
					if (commonLics[x].getSystemIID() == nodePrx.getSystemIIDInt()) {
						break;
					}
				}

				String pbarProductTextDebug = "Loading licenses on Node " + systemName + " from Host " + hostName;
				String pbarProductText = rbh.getMsg("loading_licenses_on_nodes", systemName, hostName);
				// Progress runs from 1 to nodeProxies.length as each node is reached.
				ProgressBarHelper.updateProgressBar(pBar, i + 1, pbarProductText);
				logger.debug(pbarProductTextDebug);

				String nodeRelMod = "";
				try {
					// The product instance DM is fetched once per host, on first use, and reused
					// for the remaining nodes.
					if (prdInstDM == null) {
						prdInstDM = NetworkMRHelper.getProductInstanceDM(hostIID);
					}
					ProductInstance prdInst = prdInstDM.get(nodePrx.getProductIID());
					nodeRelMod = prdInst.getRelmod();
				} catch (Exception ex) {
					logger.error("Error retrieving node relmod.", ex);
				}

				// Only nodes that own a common license record get a node-license entry here. Other
				// nodes only get their products loaded below.
				if (x < commonLics.length) { //Check to see if there is an instack record...
					String systemKey = String.valueOf(nodePrx.getSystemIID().getID());
					// The assigned license built earlier gets the live name, hardware key and
					// relmod from the proxy.
					if (nodeLics_assigned.containsKey(systemKey)) {
						LicenseInstance matchedNode = (LicenseInstance) nodeLics_assigned.get(systemKey);
						matchedNode.setSystemName(systemName);
						matchedNode.setHardwareKey(hrdwrKey);
						matchedNode.setRelmod(nodeRelMod);
						// When the relmod compares above nodeV3MaxRelMod and the code is 75
						// characters or blank, the basic id switches from the host to the node's
						// product IID. Later calls using getBasicID, such as the edit dialogs,
						// then address the node.
						compareResult = nodeRelMod.compareTo(nodeV3MaxRelMod);
						if (compareResult > 0) {
							if (commonLics[x].getLicenseCode().trim().length() == LIC_CODE_LENv4
									|| commonLics[x].getLicenseCode().trim().length() == 0) {
								matchedNode.setBasicID(nodePrx.getProductIID());
							}
						}

						logger.debug("No longer doing addlicense for node with addLicenseInst(0)");

						logger.debug("Is the license code valid on " + hrdwrKey + ": " + matchedNode.getNodeLicense());
					} else { //node has a record but no node license.
						// The node has a matching record but no entry in nodeLics_assigned. It
						// gets an entry that carries only identity, product and relmod, with no
						// license object.
						LicenseInstance unlicensedNode = new LicenseInstance();
						unlicensedNode.setSystemName(systemName);
						unlicensedNode.setBasicID(hostIID);
						unlicensedNode.setNodeSystemIID(nodePrx.getSystemIID().getID());
						unlicensedNode.setHostName(hostName);
						unlicensedNode.setHardwareKey(hrdwrKey);
						unlicensedNode.setProductCode(nodePrdCode);
						unlicensedNode.setProductName(nodePrdName);
						unlicensedNode.setRelmod(nodeRelMod);

						addLicenseInst(unlicensedNode);
					}
				}
				// Only proxy states 1 or 3 lead to loading the node's products. The node license
				// is already handled above, so loadNode is told not to repeat it.
				if (nodePrx.getState() == 1 || nodePrx.getState() == 3) {
					loadNode(nodePrx.getSystemIID(), systemName, hrdwrKey, hostIID, hostName, (ProductIID) nodePrx.getIdentifier(), false);
				} else {
					logger.warn("Node Proxy indicates " + systemName + " is unavailable.");
				}
			}
		} catch (RemoteManagerNotFoundException ex) {
			String msg = rbh.getText("the_host_is_no_longer_available");
			logger.error(msg, ex);
			throw new RuntimeException(msg, ex);
		} catch (Throwable ex) {
			String msg = "Error resolving product license codes.";
			logger.error(msg, ex);
			throw new RuntimeException(rbh.getText("error_resolving_product_license_codes"), ex);
		} finally {
			// Only a bar created by this call is closed here. A shared bar is closed by
			// loadHostList.
			if (newProgressBar) {
				pBar.close();
			}
		}

	}

	/**
	 * Loads one node. When includeNodeLicense is true, as in single-node mode, it first builds the
	 * node-license entry, then adds one entry for each licensed product reported by the node's
	 * LicensedProductDM.
	 */
	private void loadNode(SystemIID nodeSIID, String systemName, String hrdwrKey, BasicIdentifier routingID, String hostName, ProductIID nodePIID,
			boolean includeNodeLicense) {

		ProductInstanceDM prdInstDM = null;
		String nodeRelMod = "";
		compareResult = 0;

		if (includeNodeLicense) {
			String nodePrdCode = InstalledProduct.getApplCode(10);
			String nodePrdName = InstalledProduct.getDescription(10);

			// The node's product instance is looked up through the routing id, and its relmod is
			// copied onto the entries built below.
			ProductInstance nodeProduct = null;
			try {
				ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(routingID);
				nodeProduct = productInstanceDM.get(nodePIID);
			} catch (Exception ex) {
				logger.debug("Error retrieving Node information for Node with PIID " + nodePIID);
			}

			try {
				CommonLicenseDM clDM = NetworkMRHelper.getCommonLicenseDM(routingID);
				// A NoDataException anywhere in this block is taken to mean the node has no
				// license record, and the catch below builds an unlicensed entry.
				CommonLicense commonLic = clDM.getLicense(nodeSIID, nodePrdCode);
				LicenseInstance licInst = new LicenseInstance();

				try {
					if (prdInstDM == null) {
						prdInstDM = NetworkMRHelper.getProductInstanceDM(nodePIID);
					} 
					
					ProductInstance prdInst = prdInstDM.get(nodePIID);
					nodeRelMod = prdInst.getRelmod();
				} catch (Exception ex) {
					logger.error("Error retrieving node relmod, it may not be connected.", ex);
				}

				// For example, when the relmod lookup failed, nodeRelMod is "" and compareResult
				// is negative, so the code is read as a node license. A code shorter than 75
				// characters takes the same path.
				compareResult = nodeRelMod.compareTo(nodeV3MaxRelMod);
				if (compareResult < 0 || commonLic.getLicenseCode().trim().length() < LIC_CODE_LENv4) {
					NodeLicense nodeLic = new NodeLicense(commonLic.getLicenseCode());
					licInst.setCommonLicense(commonLic);
					licInst.setNodeLicense(nodeLic);
					licInst.setBasicID(routingID);
					licInst.setNodeSystemIID(commonLic.getSystemIID());
					licInst.setLicenseOID(commonLic.getLicenseOID());
					licInst.setHostName(hostName);
					licInst.setHardwareKey(commonLic.getHardwareKey());
					licInst.setProductCode(nodePrdCode);
					licInst.setProductName(nodePrdName);
					licInst.setSystemName(systemName);
					licInst.setRelmod(nodeProduct.getRelmod());

					// The validity check is logged only for licenses tied to a system, meaning a
					// system IID other than 0.
					if (commonLic.getSystemIID() != 0) {						
						logger.debug("No longer doing addlicense for node with addLicenseInst(1)");
						logger.debug("Is the license code valid on " + hrdwrKey + ": " + licInst.getNodeLicense().isValidOn(hrdwrKey));
					}
				}

			} catch (NoDataException ex) {
				// Unlicensed entry whose basic id is the node's product IID, carrying only
				// identity, product and relmod.
				LicenseInstance unlicensedNode = new LicenseInstance();
				unlicensedNode.setSystemName(systemName);
				unlicensedNode.setBasicID(nodePIID);
				unlicensedNode.setNodeSystemIID(nodeSIID.getID());
				unlicensedNode.setHostName(hostName);
				unlicensedNode.setHardwareKey(hrdwrKey);
				unlicensedNode.setProductCode(nodePrdCode);
				unlicensedNode.setProductName(nodePrdName);
				unlicensedNode.setRelmod(nodeProduct.getRelmod());
				logger.debug("No longer doing addlicense for node with addLicenseInst(2)");				
				addLicenseInst(unlicensedNode);
			} catch (Throwable t) {
				logger.error("Error loading node licenses.", t);
			}
		}

		LicensedProductDM licPrdDM = null;

		try {
			licPrdDM = AS400MRHelper.getLicensedProductDM(nodePIID);
			// Without a DM nothing is loaded, and the hardware key is not recorded as connected.
			if (licPrdDM == null) {
				logger.error("Licensed Product DM is not available for " + systemName);
				return;
			}
			// Recorded once the DM is obtained and before the products are read, so the key counts
			// as connected even if getLicensedProducts then fails.
			connectedKeyHM.put(hrdwrKey, hrdwrKey);
			LicensedProduct[] licenses = licPrdDM.getLicensedProducts();
			logger.debug(licenses.length + " licensed products were returned for " + systemName + ".");

			// loadLicense returns null when no license could be read, and such products are
			// skipped.
			for (int i = 0; i < licenses.length; i++) {
				LicenseInstance license = loadLicense(systemName, hrdwrKey, nodePIID, licenses[i], hostName);
				if (license != null) {
					logger.debug("ASPGroup after loadLicense: " + license.getASPGroup());
					addLicenseInst(license);
				}
			}

		} catch (Throwable ex) {
			logger.error("Error loading license codes on " + systemName, ex);
		}
	}

	/**
	 * Turns one LicensedProduct into a LicenseInstance. The product name comes from the product
	 * code's application id, and the ASP group is normalised. The result is null only when
	 * getLicense itself failed.
	 */
	private LicenseInstance loadLicense(String systemName, String hardwareKey, BasicIdentifier basicID, LicensedProduct licProduct, String hostName) {
		OS400ProductLicense license = null;

		String prdCode = licProduct.getPrdCode();
		int prdID = InstalledProduct.getIDFromApplCode(prdCode);
		String prdName = InstalledProduct.getDescription(prdID);
		// Default used when reading the ASP group fails or yields nothing. It keeps map keys
		// uniform for products without a group.
		String aspGroup = "*NONE";


		try {
			license = licProduct.getLicense();
			aspGroup = licProduct.getAspGroup();
			logger.debug("ASP Group from license is :" + aspGroup);
			// Null, empty or all-blank groups become "*NONE", so the same product on the same node
			// always produces the same map key.
			if (aspGroup == null || aspGroup.length() == 0 || Equal.isEqual(aspGroup, "          ")) {
				aspGroup = "*NONE";
			}

			//55 is the V3 node license code length
			if (prdCode.equals("NOD") && license.getLicenseCode().trim().length() < LIC_CODE_LENv3) {
				logger.debug("Node license is blank or unlicensed.");				
			}

			logger.debug(prdCode + " relmod: " + licProduct.getRelMod());
			logger.debug("  License Code for " + prdCode + ": " + license.getLicenseCode());
			logger.debug("  ASP Group is: " + aspGroup);

			// Code types only drive logging: 2 Temporary, 1 Permanent, 6 Term, 0 Invalid. An
			// unknown type is logged as an error, but the instance is still built.
			if (license.getCodeType() == 2) {
				logger.debug("  Type is: Temporary");
				logger.debug("  Expires: " + license.getExpirationDate());
			} else if (license.getCodeType() == 1) {
				logger.debug("  Type is: Permanent");
			} else if (license.getCodeType() == 6) {
				logger.debug("  Type is: Term");
				logger.debug("  Expires: " + license.getExpirationDate());
			} else if (license.getCodeType() == 0) {
				logger.debug("  Type is: Invalid");
			} else {
				logger.error("Unknown license code type: " + license.getCodeType());
			}

			logger.debug("  License message is: " + license.getMessage());			
		} catch (Throwable ex) {
			logger.error("Error resolving product license code for: " + prdCode, ex);
		}

		LicenseInstance licInst = null;

		if (license != null) {
			licInst = new LicenseInstance();
			licInst.setSystemName(systemName);
			licInst.setProductName(prdName);
			licInst.setProductCode(prdCode);
			licInst.setOS400ProductLicense(license);
			licInst.setHardwareKey(hardwareKey);
			licInst.setBasicID(basicID);
			licInst.setHostName(hostName);
			licInst.setPrdLib(licProduct.getLibrary());
			licInst.setRelmod(licProduct.getRelMod());
			licInst.setASPGroup(aspGroup);
		}

		return licInst;
	}

	//key will be product code + hardware key + asp group
	private void addLicenseInst(LicenseInstance licInst) {
		// Null is ignored because loadLicense can return null.
		if (licInst == null) {
			return;
		}

		String key = "";

		// For example, product "NOD", hardware key "ABC1" and ASP group "*NONE" give the key
		// "NOD(ABC1) *NONE".
		key = licInst.getProductCode() + "(" + licInst.getHardwareKey() + ") " + licInst.getASPGroup().trim();

		logger.debug("addLicenseInst instance key is: " + key);
		logger.debug("addLicenseInst instance key length is: " + key.length());

		// The first instance for a key wins, and a duplicate only logs a warning. A reload keeps
		// earlier entries unless the map was cleared first, as serviceEvent does.
		if (licInstHashMap.containsKey(key)) {
			logger.warn("Duplicate license instance key: " + key);
		} else {
			licInstHashMap.put(key, licInst);
		}
	}

	/**
	 * Runs the import guide with the license map, hosts and connected keys from the last load.
	 * Errors in the guide are shown in a dialog.
	 */
	void btnImport_actionPerformed(ActionEvent e) {
		final HSJDialog mySelf = this;

		mySelf.suspendAndRun(new SwingWorkerTarget() {
			public void construct() {

				try {

					LicenseGuideControl liw = new LicenseGuideControl(mySelf);
					liw.run(licInstHashMap, hostHM, connectedKeyHM);

				} catch (Exception ex) {
					ThrowableDialog.showThrowable(mySelf, rbh.getText("error_while_running_the_license_import_guide"), ex.getMessage(), ex);
				}
			}
		});
	}

	/**
	 * Create and add a mouse listener to the SortableTable. This mouse listener is used to display a popup context menu.
	 */
	private void addTableMouseListener() {
		action_Edit = setupEditAction();

		popupMenu = new JPopupMenu();
		popupMenu.add(action_Edit);

		// Both press and release are checked because platforms differ in which of the two is the
		// popup trigger in Swing.
		tableMouseListener = new MouseListener() {
			int clickCounter = 0;

			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			public void mouseClicked(MouseEvent e) {

				int row = -1;

				// A double click runs the same edit as the menu item, and it acts on the currently
				// selected rows.
				if (e.getClickCount() == 2) { // User double clicked...perform default action.
					Point p = e.getPoint();
					row = table.rowAtPoint(p);

					processEditAction();
				}

			}

			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {

					int row = table.rowAtPoint(e.getPoint());
					// Right-clicking an unselected row selects it first, adding it to the
					// selection when Control is held, so the menu acts on the row under the
					// pointer.
					if (row >= 0 && !table.isRowSelected(row)) {
						if (e.isControlDown()) {
							table.addRowSelectionInterval(row, row);
						} else {
							table.setRowSelectionInterval(row, row);
						}
					}

					table.add(popupMenu); // Add the popup to make control enablement work. (Uses parent to propagate.)
					int[] selRows = table.getSelectedRows();

					int networkRows = 0;
					int importedRows = 0;
					int definableRows = 0;

					// Edit is enabled only when exactly one row is selected and that row has a
					// basic id, meaning it is tied to a network identifier.
					for (int i = 0; i < selRows.length; i++) {
						LicenseInstance licInst = lmTM.getLicenseInstance(selRows[i]);

						if (licInst.getBasicID() != null) {
							networkRows++;
						}

						if (licInst.getImportLicense() != null) {
							importedRows++;
						}

						if (licInst.getBasicID() == null && !licInst.getSystemName().equals("*ALL")) {
							definableRows++;
						}
					}

					action_Edit.setEnabled(networkRows > 0 && selRows.length == 1);

					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}
		};

		// The copy entries follow a separator and share this mouse listener, and registerPopupMenu
		// attaches the menu to the dialog.
		popupMenu.addSeparator();
		TableUtilities.addCopyMenuToTable(table, popupMenu, tableMouseListener, true);

		registerPopupMenu(popupMenu);
	}

	private HSAction setupEditAction() {
		HSAction action = new HSAction() {
			public void actionPerformed(ActionEvent ae) {
				processEditAction();
			}
		};

		action.setName(rbh.getText("edit_license"));

		action.setSmallIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png"));

		return action;
	}

	private ProductIID[] getHostList() {
		return hostList;
	}

	private void setHostList(ProductIID[] list) {
		hostList = list;
	}

	/**
	 * Handle the effect of selecting "Edit license" from the popup menu.
	 */
	private void processEditAction() {
		// For each selected row, picks an editor by license kind. Products "SEP" and "SET" are
		// refused. A product license opens the soft-command dialog for "AT", "MTR" and "LPR" and
		// the product license dialog otherwise. A node license opens ProductLicenseDialog and is
		// then read back.
		suspendAndRun(new SwingWorkerTarget() {
			public void construct() {
				int[] rows = table.getSelectedRows();
				for (int i = 0; i < rows.length; i++) {

					LicenseInstance li = lmTM.getLicenseInstance(rows[i]);

					// Rows without a basic id cannot be routed to a system, so they are only
					// logged.
					if (li != null && li.getBasicID() != null) {

						if (li.getProductCode().equals("SEP") || li.getProductCode().equals("SET")) {
							JOptionPane.showMessageDialog(LicenseManager.this, rbh.getText("the_selected_license_must_use_product"), rbh.getStdMsg("error"),
									JOptionPane.ERROR_MESSAGE);
						} else {
							logger.debug("Editing license for " + li.getProductName() + " on " + li.getSystemName());

							if (li.getOS400ProductLicense() != null) {
								String productCode = li.getProductCode();

								if (productCode.equals("AT") || productCode.equals("MTR") || productCode.equals("LPR")) {
									String productLib = li.getPrdLib();
									
									JDialog scld = SoftCmdLicenseDialog.showLicense(LicenseManager.this, li.getBasicID(), li.getProductCode(), li.getProductName(), productLib);
									
									// Final copies so the hide listener can pass the product code
									// and library to softCmdLicenseRefresh.
									final String pc = productCode;
									final String pl = productLib;
									// When the dialog is hidden, the selected row's license is
									// re-read and updated in place.
									scld.addComponentListener(new ComponentAdapter() {
										public void componentHidden(ComponentEvent e) {
											synchronized (this) {
												softCmdLicenseRefresh(pc, pl);
											}
										}
									});
								}else {
									JDialog pld = OS400ProductLicenseDialog.showLicense(LicenseManager.this, li.getBasicID(), li.getProductCode(), li.getProductName(), "License Manager", li.getPrdLib());
									
									pld.addComponentListener(new ComponentAdapter() {
										public void componentHidden(ComponentEvent e) {
											synchronized (this) {
												traditionalRefresh();
											}
										}
									});
								}								
							} else if (li.getNodeLicense() != null) {

								LicenseKeyInfo licenseInfo = null;

								String hwkey = li.getHardwareKey();

								// Hardware keys starting with "I-" use ISeriesLicenseKeyInfo;
								// every other key uses the plain LicenseKeyInfo.
								if (hwkey != null && hwkey.startsWith("I-")) {
									licenseInfo = new ISeriesLicenseKeyInfo();
								} else {
									licenseInfo = new LicenseKeyInfo();
								}

								licenseInfo.setHostIID((ProductIID) li.getBasicID());
								licenseInfo.loadHardwareKey(li.getHardwareKey());
								licenseInfo.setLicenseCode(li.getNodeLicense().getLicenseCode());
								licenseInfo.setNodeName(li.getSystemName());
								licenseInfo.setLicenseType(li.getNodeLicense().getLicenseType());
								licenseInfo.setExpirationDate(li.getNodeLicense().getExpirationDate());
								
								CommonLicense oldLicense = li.getCommonLicense();
								licenseInfo.setCommonLicense(oldLicense);
								ProductLicenseDialog.showDialog(LicenseManager.this, licenseInfo);

								try {
									// After showDialog returns, the stored "NOD" license is read
									// back so that the row shows the code now on record.
									CommonLicenseDM clDM = NetworkMRHelper.getCommonLicenseDM((ProductIID) li.getBasicID());
									CommonLicense clic = clDM.getLicense(oldLicense.getSystemIIDObject(), "NOD");
									
									// The product license is cleared first, so only a freshly
									// verified 75-character code puts one back.
									li.setOS400ProductLicense(null);
									
									//A V4 license code is verified as a product license
									if (clic.getLicenseCode().trim().length() == LIC_CODE_LENv4) {
										OS400ProductLicenseDM lic400DM = AS400MRHelper.getOS400ProductLicenseDM(oldLicense.getSystemIIDObject());
										OS400ProductLicense lic400 = new OS400ProductLicense();	
										lic400.setLicenseCode(clic.getLicenseCode());
										lic400.setProductCode(li.getProductCode());											
										lic400 = lic400DM.verifyProductLicense(lic400, lic400.getProductCode());		

										// Code type 0, logged as Invalid in loadLicense, leaves
										// the row without a product license.
										if (lic400.getCodeType() != 0) {
											li.setOS400ProductLicense(lic400);
										}										
									}
									
									li.setCommonLicense(clic);
									// The node license is updated in place, so the table shows the
									// new code without a reload.
									li.getNodeLicense().setLicenseCode(clic.getLicenseCode());								

									JDialog pld = new ProductLicenseDialog(LicenseManager.this, licenseInfo);

									pld.addComponentListener(new ComponentAdapter() {
										public void componentHidden(ComponentEvent e) {
											synchronized (this) {
												traditionalRefresh();
											}
										}
									});
								} catch (Exception ex) {
									logger.debug("Error refreshing node license.", ex);
								}

							} else {
								JOptionPane.showMessageDialog(LicenseManager.this, rbh.getText("the_selected_license_is_not_editable"), rbh.getStdMsg("error"),
										JOptionPane.ERROR_MESSAGE);
							}
						}
					} else {
						if (li != null) {
							logger.debug("No basic identifier for " + li.getProductName() + " on " + li.getHardwareKey());
						} else {
							logger.debug("Unable to retrieve license for row " + rows[i]);
						}
					}
				}
			}

			// A full data-changed event can drop the selection. The row is reselected only when
			// one was selected and the row count did not change.
			public void finished() {
				int selrow = table.getSelectedRow();
				int rowCount = table.getRowCount();
				lmTM.fireTableDataChanged();
				if (table.getRowCount() == rowCount && selrow >= 0) {
					table.setRowSelectionInterval(selrow, selrow);
				}
			}
		});
	}

	@Override
	public void refreshWindow(final Object refreshObject) {
		suspendAndRun(new SwingWorkerTarget() {
			public void construct() {
				if (!isSingleNode) {
					try {
						loadHostList();
					} catch (Exception ex) {
						ThrowableDialog.showThrowable((LicenseManager) refreshObject, rbh.getText("error_while_loading_host_list"),
								ex.getMessage(), ex);
					}
				} else {
					loadNode(myNodeSIID, myNodeName, myHardwareKey, myRoutingID, myHostName, myNodePIID, true);
				}
			}

			public void finished() {
				reloadTableData();
			}
		});
	}

	private void setNetworkServerConnection(NetworkServerConnection connections) {
		this.connections = connections;
	}

	@Override
	public void serviceEvent(GenericEvent ev) {
		if (ev instanceof ConnectionDisconnectEvent) {
			if (connections == null) {
				// we're handling a single host connection when disconnecting so
				// let's be sure our host is still available
				if (hostList.length == 1) {
					NetworkServerConnection nsc = null;
					if (parent instanceof NETExplorerFrame) {
						nsc = ((NETExplorerFrame) parent).getServerConnectionInfo();
					}
					ProductIID pid = hostList[0];
					ConnectedPeerID[] list = nsc.getConnectedPeerIDList();
					for (int i = 0; i < list.length; i++) {
						if (list[i].getProductIID().equals(pid)) {
							// we're still connected to our host so disconnecting
							// from another host should be okay by itself
							return;
						}
					}
				}

				// the user disconnected from a single host that we were
				// connected to so we need to close
				JOptionPane.showMessageDialog(this, rbh.getText("there_are_no_connected_hosts_available"), rbh.getStdMsg("warning"),
						JOptionPane.WARNING_MESSAGE);
				cancelButtonAction();
			} else {
				// a network connection is being used so refresh the data view -
				// the method of determining which hosts are available is
				// different when using a network connection so it must be
				// redone
				hostList = null;
				synchronized (licInstHashMap) {
					licInstHashMap.clear(); // Clear data in the map!
				}
				refreshWindow(this);
			}
		} else if (ev instanceof ConnectionConnectEvent) {
			hostList = null;
			synchronized (licInstHashMap) {
				licInstHashMap.clear(); // Clear data in the map!
			}
			refreshWindow(this);
		} else {
			cancelButtonAction();
		}
	}

	/**
	 * Re-reads the selected row's product license by product code and library. It replaces the
	 * row's license only when the new one has a code and a non-zero type, keeping the row's ASP
	 * group. It then refreshes the table and reselects the row.
	 */
	private void traditionalRefresh() {
		suspendAndRun(new SwingWorkerTarget() {
			public void construct() {
				int selrow = table.getSelectedRow();
				LicenseInstance li = lmTM.getLicenseInstance(selrow);
				if (li != null) {
					try {
						OS400ProductLicenseDM lic400DM = AS400MRHelper.getOS400ProductLicenseDM(li.getBasicID());
						OS400ProductLicense lic400 = lic400DM.getProductLicense(li.getProductCode(), li.getPrdLib());
						if ((lic400.getLicenseCode() != null && !lic400.getLicenseCode().isEmpty()) && lic400.getCodeType() != 0) {
							lic400.setAspGroup(li.getASPGroup());						
							li.setOS400ProductLicense(lic400);
						}

						// For the product with application id 9, the node's primary host is also
						// told to re-check its license. A failure there is only logged.
						if (lic400.getProductCode().equalsIgnoreCase(InstalledProduct.getApplCode(9))) {
							try {
								NodeDM nodeDM = NetworkMRHelper.getNodeDM(li.getBasicID());
								Node currNode = nodeDM.get((ProductIID) li.getBasicID());
								ProductIID hostPIID = new ProductIID(currNode.getPrimaryHostPIID());

								NetworkMRHelper.getHostAM(hostPIID).checkHostLicense();

							} catch (Exception ex) {
								logger.debug("Error notifying Host of License change", ex);
							}
						}
					} catch (Throwable ex) {
						ThrowableDialog.showThrowable(LicenseManager.this, rbh.getStdMsg("error"), rbh.getText("error_reloading_license_for")
								+ li.getProductName() + rbh.getText("space_on_space") + li.getSystemName() + ".", ex);
					}
				}
				lmTM.fireTableDataChanged();
				table.setRowSelectionInterval(selrow, selrow);
			}
		});
	}
	
	/**
	 * Copies the re-read soft-command license into the row's existing OS400ProductLicense. Invalid
	 * gives type 0. Soft type 2 gives type 2 with its expiration date. Anything else gives type 1
	 * with no expiration. Both valid cases set days-to-expire to 0.
	 */
	private void softCmdLicenseRefresh(String productCode, String productLib) {
		final String pc = productCode;
		final String pl = productLib;
		suspendAndRun(new SwingWorkerTarget() {
			public void construct() {
				int selrow = table.getSelectedRow();
				LicenseInstance li = lmTM.getLicenseInstance(selrow);
				if (li != null) {
					try {
						SoftCmdLicenseDM mlDM = AS400MRHelper.getSoftCmdLicenseDM(li.getBasicID());
						SoftCmdLicense updatedLicense = mlDM.getLicense(pc, pl);

						OS400ProductLicense os400Lic = li.getOS400ProductLicense();
						
						os400Lic.setLicenseCode(updatedLicense.getLicenseCode());
						if(!updatedLicense.isValid()) {
							os400Lic.setCodeType(0);
						}else if(updatedLicense.getType() == 2){
							os400Lic.setCodeType(2);
							os400Lic.setExpirationDate(updatedLicense.getExpirationDate());
							os400Lic.setDaysToExpire(0);
						}else {
							os400Lic.setCodeType(1);
							os400Lic.setExpirationDate(null);
							os400Lic.setDaysToExpire(0);
						}
	
						
					} catch (Throwable ex) {
						ThrowableDialog.showThrowable(LicenseManager.this, rbh.getStdMsg("error"), rbh.getText("error_reloading_license_for")
								+ li.getProductName() + rbh.getText("space_on_space") + li.getSystemName() + ".", ex);
					}
					
					// The table refresh and reselection run only when a row was found, unlike
					// traditionalRefresh, which refreshes either way.
					lmTM.fireTableDataChanged();
					table.setRowSelectionInterval(selrow, selrow);
				}
			}
		});
	}

}
