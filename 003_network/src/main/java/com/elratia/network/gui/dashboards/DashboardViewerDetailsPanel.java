/*
 * Builds a dialog panel that shows one product's dashboard metrics for a connected host as a
 * graph, a data table and, except for the save product, a summary table. The constructor first
 * resolves the host through a remote info manager and checks the user's rights; if either check
 * denies access, the panel is left empty. Otherwise it loads the host's nodes and the product
 * instances for the product code into maps that link identifiers, node names and instances, then
 * builds the tables and layout. setDataFilter then turns the selected node and date range into
 * separate graph and table filters and reloads all three views; the Refresh button repeats it with
 * the last graph filter.
 */
package com.elratia.network.gui.dashboards;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.components.date.datepicker.DatePicker;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.access.ManagerNotFoundException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.StaticDate;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.SimplePeer;
import com.elratia.common.tl.access.TLManagerFactory;
import com.elratia.network.core.busobj.DashboardMetric;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.gui.ConnectedPeerID;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.explorer.NetworkServerConnection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DashboardViewerDetailsPanel extends JPanel
{
	private static Logger logger = LogManager.getLogger(DashboardViewer.class);
	private static final long serialVersionUID = -5855417167721483679L;
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DashboardViewerDetailsPanel.class);
	private JPanel graphPanel;
	private JPanel dataPanel;
	private JPanel summaryPanel;
	private JTabbedPane tabbedPane;
	/**
	 * Label of the first node combo box entry; selecting it means every node, which setDataFilter
	 * turns into a filter over all loaded product instances.
	 */
	public static final String NODE_ALL = rbh.getStdMsg("range_all");;
	private DatePicker startDateDatePicker;
	private DatePicker endDateDatePicker;
	private DashboardPreferences dashboardPreferences;
	private ConnectionInfo connectionInfo;
	
	public ProductMetricsTableModel productMetricsTableModel;
	public ProductMetricsSummaryTableModel productMetricsSummaryTableModel;
	public SortableTable productMetricsTable;
	public SortableTable productMetricsummaryTable;
	
	/**
	 * Nodes of the host keyed by their identifier, filled by loadNodes and used to turn a node
	 * product IID into a display name.
	 */
	private HashMap<BasicIdentifier, Node> nodeList = new HashMap<BasicIdentifier, Node>();
	/**
	 * Product instances of the current product code keyed by identifier; getUpdatedDataFilter
	 * builds the all-nodes table filter from these.
	 */
	private HashMap<BasicIdentifier, ProductInstance> productList = new HashMap<BasicIdentifier, ProductInstance>();
	/**
	 * Product identifier to node display name, plus a ProductIID(0) entry holding the host name;
	 * both table models get this same map, so loadProducts must fill it before they render.
	 */
	private HashMap<BasicIdentifier, String> productNodeList = new HashMap<BasicIdentifier, String>();
	/**
	 * Node display name to product instance, used to map the combo box selection back to a product
	 * IID; if two instances resolve to the same node name, the later one wins.
	 */
	private HashMap<String, ProductInstance> nodeProductList = new HashMap<String, ProductInstance>();
	private NetworkServerConnection networkServerConnection;
	private PeerID peerID;
	private Host host;
	private SystemIID systemIID;
	private ProductIID hostProductIID;
	private DataFilter graphFilter;
	private DataFilter dataTableFilter;
	private DataFilter summaryTableFilter;
	private SimplePeer guiPeer;
	private JComboBox nodeComboBox;
	private DashboardMetricLoader dataLoader;
	private String product;
	/**
	 * A negative value means no range was passed in, so the saved preference range is used for the
	 * default start date.
	 */
	private int initalDateRange = -1;
	private String nodeName = NODE_ALL;
	private HSWindow parentViewer;
	/**
	 * Set only by the two security checks in loadHost; other early returns there leave it false.
	 */
	private boolean accessDenied = false;


	public DashboardViewerDetailsPanel(HSJDialog parent, SimplePeer guiPeer, ConnectionInfo connectionInfo, NetworkServerConnection networkServerConnection, 
			String product, int dateRange, String nodeName, DashboardMetric dashboardMetric, int consoleResource, DataFilter dataFilter) 
	{
		super();
		this.parentViewer = parent;
		this.guiPeer = guiPeer;
		this.connectionInfo = connectionInfo;
		this.networkServerConnection = networkServerConnection;
		dashboardPreferences = DashboardPreferences.getDashboardPreferences();
		this.product = product;
		this.initalDateRange = dateRange;
		this.nodeName = nodeName;
		
		// loadHost must run first because it sets systemIID, hostProductIID and host, which the
		// node and product loading and the table producers all use.
		loadHost();
		// On denied access nothing else is built, so the tables, combo box and loader stay null
		// and the panel is empty.
		if (accessDenied) {
			return;
		}
		loadNodes();
		loadProducts();
		// Tables are created before jbInit because the data and summary tabs place these table
		// instances in their scroll panes.
		createTable();
		createSummaryTable();
		jbInit();
		// These calls need dataLoader, which is only created inside jbInit through the graph tab,
		// and setDataFilter also reads the combo box and date pickers built there.
		dataLoader.selectDashboardMetric(dashboardMetric);
		dataLoader.setSelectedRsc(consoleResource);
		setDataFilter(dataFilter);
		
		//The loader is a listener, so it has to be removed when the dialog is closed,
		//otherwise it keeps listening and still reloads the graph.
		parent.addWindowListener(new WindowAdapter()
		{
		          public void windowClosed(WindowEvent e)
		          {
		        	  dataLoader.removeChartFromListener();
		          }
		});
	}
	
	private void createTable()
	{
		// The model shares productNodeList, so the node names it shows come from loadProducts.
		productMetricsTableModel = new ProductMetricsTableModel(productNodeList);
		productMetricsTable = new SortableTable(productMetricsTableModel);
		productMetricsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		productMetricsTable.setProducer(new ProductMetricDSP(systemIID));
		// Table reloads suspend the parent window while they run.
		productMetricsTable.setSuspendOnReload(true, this.parentViewer);
		productMetricsTable.setDisplayRefreshButtonAndColumn(false);
		// dataTableFilter is still null here; setDataFilter replaces it with the real table filter
		// before the first reload.
		productMetricsTable.setDataFilter(dataTableFilter);
		productMetricsTable.setRowSelectionAllowed(true);
		productMetricsTable.getTableHeader().setReorderingAllowed(false);
		productMetricsTable.getTableHeader().setResizingAllowed(true);
		TableUtilities.addCopyMenuToTable(productMetricsTable, true);						        	
	}
	
	private void createSummaryTable()
	{
		// Same setup as the data table, but with the summary model and producer and the summary
		// filter field.
		productMetricsSummaryTableModel = new ProductMetricsSummaryTableModel(productNodeList);
		productMetricsummaryTable = new SortableTable(productMetricsSummaryTableModel);
		productMetricsummaryTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		productMetricsummaryTable.setProducer(new ProductMetricSummaryDSP(systemIID));
		productMetricsummaryTable.setSuspendOnReload(true, this.parentViewer);
		productMetricsummaryTable.setDisplayRefreshButtonAndColumn(false);
		productMetricsummaryTable.setDataFilter(summaryTableFilter);
		productMetricsummaryTable.setRowSelectionAllowed(true);
		productMetricsummaryTable.getTableHeader().setReorderingAllowed(false);
		productMetricsummaryTable.getTableHeader().setResizingAllowed(true);
		TableUtilities.addCopyMenuToTable(productMetricsummaryTable, true);						        							        	
	}

	/**
	 * Resolves the connected peer, fetches the host's system and product IIDs from the remote info
	 * manager, checks the user's rights and finally loads the Host object; each failure shows or
	 * logs an error and stops there.
	 */
	private void loadHost()
	{
		INetworkHostInfoManager infoManager = null;
		
		if (networkServerConnection == null) {
			logger.debug("The passed in NetworkServerConnection info is missing.");
			return;
		}
		
		// The peer is looked up from the server connection for this connection's details; a null
		// peer ID means the host has dropped off.
		ConnectedPeerID connectedPeer = networkServerConnection.getConnectedToPeer(connectionInfo);

		if (connectedPeer.getPeerId() != null) {
			peerID = connectedPeer.getPeerId();
		}
		else {
			logger.debug("The Host is no longer connected.");
			return;
		}

		if (logger.isTraceEnabled()) {
			logger.trace("looking up INetworkHostInfoManager...");
		}

		try {
			// Creates a remote proxy to the host's info manager service on the resolved peer;
			// every later lookup in this method depends on it.
			infoManager = (INetworkHostInfoManager) TLManagerFactory.createProxy(INetworkHostInfoManager.class, this.guiPeer,
					peerID, "COMMON.NetworkHostInfoManager");
		}
		catch (Exception ex) {
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error"),
					rbh.getMsg("host_comm_error"), ex);
			logger.debug("Could not find INetworkHostInfoManager for the Host " + peerID, ex);
			return;
		}

		try {
			systemIID = infoManager.getSystemIID();
			hostProductIID = infoManager.getProductIID();
		}
		catch (Exception ex) {
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error"),
					rbh.getMsg("host_comm_error"), ex);
			logger.debug("Exception getting details for Host", ex);
			return;
		}

		GuiSecurityHelper securityHelper = GuiSecurityHelper.getInstance();

		// Find the name of the user that is logged onto this client by
		// looking up the identity.
		UserIdentity uid = CurrentUser.getInstance().getIdentity().getIdentity(String.valueOf(systemIID.getID()));
		String userName = this.connectionInfo.getUserName();

		// Note: if there was no identity available, use the user name
		// assigned to the connection info.
		if (uid != null) {
			userName = uid.getName();
		}

		// The NETGUI check and the STSPROP rights check below use the identity name when one exists.
		boolean userAllowed = GuiSecurityHelper.getInstance().isUserChange(hostProductIID,
				userName,
				"NETGUI");

		if (!userAllowed) {
			accessDenied = true;
			DspMsgPane.showSecurity(this, rbh.getMsg("no_gui_security", this.connectionInfo.getSystemName()));
			logger.debug("User " + this.connectionInfo.getUserName() + " is not authorized to view statuses for the Host.");
			return;
		}

		// Only the exact value 1 is treated as denial here; any other rights value lets loading
		// continue.
		int statusRights = securityHelper.getUserRights(hostProductIID, userName, "STSPROP");

		// Only check for view status security here.
		if (statusRights == 1) {
			accessDenied = true;
			DspMsgPane.showSecurity(this, rbh.getMsg("sec_not_authorized_to_view_status_for_this_host"));
			logger.debug("User " + this.connectionInfo.getUserName() + " is not authorized to view statuses for the Host.");
			return;
		}

		if (hostProductIID != null) {
			HostDM hostDM = null;

			try {
				// A ManagerNotFoundException is reported in a dialog and then falls through to the
				// null check below, which ends the load.
				hostDM = NetworkMRHelper.getHostDM(this.hostProductIID);
			}
			catch (ManagerNotFoundException ex) {
				ThrowableDialog.showThrowable(this, rbh.getStdMsg("error"),
						rbh.getMsg("host_comm_error"), ex);
				logger.debug("Could not get the HostDM for the Host " + this.hostProductIID + ".  The Host "
						+ this.hostProductIID + " will be ignored.");
				hostDM = null;
			}

			if (hostDM == null) {
				logger.debug("Could not get the HostDM for the Host " + this.hostProductIID + ".  The Host "
						+ this.hostProductIID + " will be ignored.");
				return;
			}

			try {
				host = hostDM.get(this.hostProductIID);
			}
			catch (Exception ex) {
				ThrowableDialog.showThrowable(this, rbh.getStdMsg("error"),
						rbh.getMsg("host_comm_error"), ex);
				logger.debug("Exception getting Host from HostDM", ex);
				return;
			}

			if (host == null) {
				logger.debug("Could not get the Host " + this.hostProductIID + ".  The Host "
						+ this.hostProductIID + " will be ignored.");
				return;
			}
		}
	}	
	
	/**
	 * Replaces nodeList with the host's nodes; on any failure it logs and leaves the map empty or
	 * partly filled, so later name lookups fall back to the not-found message.
	 */
	private void loadNodes()
	{
		nodeList.clear();

		Node[] nodes = null;
		NodeDM nodeDm = null;

		try
		{
			nodeDm = NetworkMRHelper.getNodeDM(systemIID);
			nodes = nodeDm.getListByHost(hostProductIID, false);

			for (int i = 0; i < nodes.length; i++)
			{
				nodeList.put(nodes[i].getIdentifier(), nodes[i]);
			}
		} catch (Exception ex)
		{
			String alias = connectionInfo.getSystemAlias();
			logger.debug("The host " + alias + " is no longer available.", ex);
		}
	}
	
	/**
	 * Fills the three product maps for the current product code; the host name entry under
	 * ProductIID(0) is added first, so it is present even when the product lookup fails.
	 */
	private void loadProducts()
	{
		productList.clear();

		ProductInstance[] products = null;
		ProductInstanceDM nodeDm = null;

		try
		{
			String hostName = getHostName();
			productNodeList.put(new ProductIID(0), hostName);
			
			nodeDm = NetworkMRHelper.getProductInstanceDM(systemIID);
			
			products = nodeDm.getListByProductCode(product);

			for (int i = 0; i < products.length; i++)
			{
				// An instance with a node product IID of 0 is looked up by its own product IID
				// instead; for example node product IID 0 and product IID 42 resolve the name
				// through getNodeName(42).
				int productIid = products[i].getNodeProductIID();
				if(productIid == 0)
				{
					productIid = products[i].getProductIIDInt();
				}

				String node = getNodeName(productIid);
				nodeProductList.put(node, products[i]);
				productList.put(products[i].getIdentifier(), products[i]);
				productNodeList.put(products[i].getIdentifier(), node);
			}
		} catch (Exception ex)
		{
			String alias = connectionInfo.getSystemAlias();
			logger.debug("The host " + alias + " is no longer available.", ex);
		}
	}

	/**
	 * Prefers the host alias and falls back to the host name when the alias is empty; host must
	 * already be loaded.
	 */
	private String getHostName()
	{
		if(host.getAliasName().isEmpty())
		{
			if(logger.isTraceEnabled())
			{
				logger.trace("Using Host Name because Alias Name is blank: " + host.getName());
			}
			return host.getName();
		}
		else
		{
			return host.getAliasName();
		}
	}

	/**
	 * Resolves a node display name from nodeList, alias first and plain name when the alias is
	 * empty; an unknown id yields the localized node-not-found text with the id filled in.
	 */
	public String getNodeName(int id)
	{
		// The lookup key is a ProductIID built from the int, matched against the identifiers
		// stored by loadNodes.
		ProductIID bid = new ProductIID(id);
		if (nodeList.containsKey(bid))
		{
			if(nodeList.get(bid).getAliasName().isEmpty())
			{
				if(logger.isTraceEnabled())
				{
					logger.trace("Using Node Name because Alias Name is blank: " + nodeList.get(bid).getName());
				}
				return nodeList.get(bid).getName();
			}
			else
			{
				return nodeList.get(bid).getAliasName();
			}
		} else
		{
			return rbh.getStdMsg("node_not_found", bid);
		}
	}

	
	private void jbInit()
	{
		this.setLayout(new BorderLayout());
		// Building the tabs also creates dataLoader through the graph panel.
		tabbedPane = initOptionPanel();
		add(getControls(), BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
		add(initButtonPanel(), BorderLayout.SOUTH);
	}
	
	private Component getControls()
	{
		JPanel controls = new JPanel();
		controls.setLayout(new GridBagLayout());
		// Row 0 holds the node label and combo box spanning three columns; row 1 holds the start
		// and end date pickers with their labels.
		controls.add(new JLabel(rbh.getText("node")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 6, 3, 6), 0, 0));
		
		controls.add(getNodeLoader(), new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, new Insets(6, 6, 3, 6), 3, 0));
		
		controls.add(new JLabel(rbh.getText("start_date")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 6, 3, 6), 0, 0));
		
		// Used only to size both date pickers to the width of an eight-column text field.
		HSJTextField tmpSizer = new HSJTextField(8);

		startDateDatePicker = new DatePicker(getDefaultStartDate());
		startDateDatePicker.setPreferredSize(tmpSizer.getPreferredSize());
		controls.add(startDateDatePicker, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 6, 3, 6), 0, 0));
		
		controls.add(new JLabel(rbh.getText("end_date")), new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 6, 3, 6), 0, 0));
		
		endDateDatePicker = new DatePicker(getDefaultEndDate());
		endDateDatePicker.setPreferredSize(tmpSizer.getPreferredSize());
		controls.add(endDateDatePicker, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		
		
		return controls;
	}
	
	private Component getNodeLoader()
	{
		// Entries are NODE_ALL followed by each node's alias, or its name when the alias is empty,
		// in the map's iteration order.
		String[] nodes = new String[nodeList.size() + 1];
		nodes[0] = NODE_ALL;
		Collection<Node> n = nodeList.values();

		nodeComboBox = new JComboBox();
		nodeComboBox.addItem(NODE_ALL);

		for (Iterator<Node> iter = n.iterator(); iter.hasNext();)
		{
			Node nod = iter.next();
			if(nod.getAliasName().isEmpty())
			{
				if(logger.isTraceEnabled())
				{
					logger.trace("Using Node Name because Alias Name is blank: " + nod.getName());
				}
				nodeComboBox.addItem(nod.getName());				
			}
			else 
			{
				nodeComboBox.addItem(nod.getAliasName());
			}
		}
		
		if (nodeName == null || NODE_ALL.equals(nodeName))
		{
			nodeComboBox.setSelectedIndex(0);
		}
		else
		{
			// If the given name is not an entry, a non-editable combo box keeps its current
			// selection, which is the first added entry, NODE_ALL.
			nodeComboBox.setSelectedItem(nodeName);
		}
		return nodeComboBox;
	}
	
	/**
	 * Uses the range passed to the constructor when it is zero or more, otherwise the saved
	 * preference; the all range starts at the preferences' fixed default date, any other range
	 * rolls today back by that range's number of days.
	 */
	private String getDefaultStartDate()
	{
		int dateRange = dashboardPreferences.getCurrentDateRange();
		if (initalDateRange >= 0)
		{
			dateRange = initalDateRange;
		}

		if (DashboardPreferences.RANGE_ALL.equals(dateRange))
		{
			return DateTranslator.formatShortDate(DashboardPreferences.DEFAULT_ALL_START_END);
		} else
		{
			int days = DashboardPreferences.getNumberOfDaysInDateRange(dateRange);
			StaticDate date = new StaticDate(System.currentTimeMillis());
			return DateTranslator.formatShortDate(DataFilterHelper.rollBackDate(date, days));
		}
	}
	
	/**
	 * Today's date in short format, used as the initial end date.
	 */
	private String getDefaultEndDate()
	{
		Date date = new Date(System.currentTimeMillis());
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		return DateTranslator.formatShortDate(cal.getTime());
	}

	private JPanel initButtonPanel()
	{
		JPanel panel = new JPanel();
		
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 6, 6));
		
		JButton refreshButton = new JButton();
		refreshButton.setText(rbh.getStdMsg("refresh_verb"));
		
		JButton closeButton = new JButton();
		parentViewer.setCancelButton(closeButton);
		closeButton.setText(rbh.getStdMsg("close_verb"));
		
		panel.add(refreshButton);
		panel.add(closeButton);
		
		parentViewer.setDefaultButton(refreshButton);
		parentViewer.setCancelButton(closeButton);
				
		// Refresh reapplies the last graph filter, so the current node and date choices are read
		// again; the work runs through suspendAndRun and any error is shown in a dialog.
		refreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SwingWorkerTarget target = new SwingWorkerTarget()
				{
					public void construct()
					{
						try
						{
							setDataFilter(graphFilter);
						}
						catch (Throwable t)
						{
							String m = t.getMessage();
							ThrowableDialog.showThrowable(DashboardViewerDetailsPanel.this, m, t);
						}
					}
					
					public void finished()
					{
					}
				};
				
				parentViewer.suspendAndRun(target);
			}
		});

		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				parentViewer.cancelButtonAction();
			}
		});
		
		return panel;
	}
	
	/**
	 * The summary tab is left out for the save product, though the summary table is still built
	 * and reloaded.
	 */
	private JTabbedPane initOptionPanel()
	{
		JTabbedPane tabs = new JTabbedPane();

		graphPanel = getGraphPanel();
		tabs.add(getGraphTabName(), graphPanel);
		dataPanel = getDataPanel();
		tabs.add(rbh.getText("data"), dataPanel);
		
		if(!DashboardMetric.PRODUCT_SAVE.equals(product))
		{
			summaryPanel = getSummaryPanel();
			tabs.add(rbh.getText("summary"), summaryPanel);
		}
		
		return tabs;
	}
	
	
	private String getGraphTabName()
	{
		return rbh.getText("graph");
	}
	
	private JPanel getDataPanel()
	{
		JPanel jp = new JPanel(new GridBagLayout());
		JScrollPane viewPane = new JScrollPane();
		
		viewPane.setViewportView(productMetricsTable);
		
		jp.add(viewPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		
		productMetricsTable.setVisible(true);
		return jp;
	}
	
	private JPanel getSummaryPanel()
	{
		JPanel jp = new JPanel(new GridBagLayout());
		JScrollPane viewPane = new JScrollPane();
		
		viewPane.setViewportView(productMetricsummaryTable);
		
		jp.add(viewPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		
		productMetricsummaryTable.setVisible(true);
		return jp;
	}	
	
	private JPanel getGraphPanel()
	{
		JPanel jp = new JPanel(new GridBagLayout());

		//create loader
		dataLoader = new DashboardMetricLoader(parentViewer, getGraphType(), systemIID, hostProductIID);

		dataLoader.setParent(jp);
		dataLoader.setHideTitleBorder(true);
		
		//add graph to panel
		jp.add(dataLoader.getWidget(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		
		return jp;
	}
	
	private int getGraphType()
	{
		return DashboardMetric.getProductType(product);
	}
	
	protected void setProductCode(String product)
	{
		this.product = product;
	}
	
	protected DataFilter getDataFilter()
	{
		return graphFilter;
	}
	
	/**
	 * Takes a filter that must not be null, writes the selected node's product IID into every
	 * getSourceProductIID criterion in place, derives graph and table filters with the picked
	 * dates and reloads the graph and both tables; the combo box, date pickers, tables and loader
	 * must already exist.
	 */
	public void setDataFilter(DataFilter df)
	{
		FilterCriteria list[] = df.getCriteria();
		for (int i = 0; i < list.length; i++)
		{
			if (list[i].getFieldName().equals("getSourceProductIID"))
			{
				// The value is 0 for NODE_ALL, the node's product IID when one is mapped, or -1
				// when the node has no instance of this product.
				list[i].setValue(getPIDforSelectedNode((String) nodeComboBox.getSelectedItem()));
			}
		}
		
		// For a single node the table uses the same filter as the graph; for all nodes it gets a
		// filter listing every product instance instead.
		if (!NODE_ALL.equals((String)nodeComboBox.getSelectedItem()))
		{
			dataTableFilter = df;
		}
		else 
		{
			dataTableFilter = getUpdatedDataFilter(df);
		}

		graphFilter = df;

		Date startDate = null;
		try
		{
			startDate = startDateDatePicker.getSelectedDate();
		}
		catch (ParseException e)
		{
			// An unparsable start date is reset in the picker to the preferences' default start,
			// so the query still has a range.
			startDateDatePicker.setSelectedDate(DashboardPreferences.DEFAULT_ALL_START_END);
			startDate = DashboardPreferences.DEFAULT_ALL_START_END;
			logger.debug("Unable to get start date. Set to default of 1/1/2010.", e);
		}

		Date endDate = null;
		try
		{

			endDate = endDateDatePicker.getSelectedDate();
		}
		catch (ParseException e)
		{
			// An unparsable end date is reset to the current time in the picker and the query.
			endDateDatePicker.setSelectedDate(Calendar.getInstance().getTime());
			endDate = Calendar.getInstance().getTime();
			logger.debug("Unable to get start date.  Set to today.", e);
		}

		DataFilter graphDataFilter = DataFilterHelper.addDatesToDataFilter(df, startDate, endDate);
		DataFilter tableDataFilter = DataFilterHelper.addDatesToDataFilter(dataTableFilter, startDate, endDate);

		// Console and console resource products get an extra filter on the tables only; the graph
		// filter keeps just the dates.
		if (product.equals(DashboardMetric.PRODUCT_CONSOLE))
		{
			tableDataFilter = DataFilterHelper.addConsoleMessagesDataFilter(tableDataFilter);
		}
		else if (product.equals(DashboardMetric.PRODUCT_CONSOLE_RESOURCES))
		{
			tableDataFilter = DataFilterHelper.addConsoleResourcesDataFilter(tableDataFilter);
		}
		
		productMetricsTable.setDataFilter(tableDataFilter);
		productMetricsummaryTable.setDataFilter(tableDataFilter);
		dataLoader.setDataFilter(graphDataFilter);

		if (logger.isTraceEnabled())
		{
			logger.trace("Using start date of: " + startDate.toString());
			logger.trace("Using end date of: " + endDate.toString());
			logger.trace("Using DataFilter: " + graphDataFilter.toString());
		}

		// Graph and tables are refreshed only after all three filters are set.
		dataLoader.constructGraph();
		productMetricsTable.reload();
		productMetricsummaryTable.reload();
	}

	/**
	 * Builds a new OR filter with one getSourceProductIID criterion per loaded product instance
	 * and the same name as df; for instances with product IIDs 5 and 7 it matches 5 or 7. A null
	 * df or empty productList returns df unchanged.
	 */
	private DataFilter getUpdatedDataFilter(DataFilter df)
	{
		if (df != null && !productList.isEmpty())
		{
			if (!productList.isEmpty())
			{
				Iterator<ProductInstance> iter = productList.values().iterator();
				// Only the filter name is copied from df; the criteria are just the per-product
				// ones added below.
				dataTableFilter = new DataFilter();
				dataTableFilter.setDataFilterName(df.getDataFilterName());
				FilterCriteria fc = null;

				while (iter.hasNext())
				{
					dataTableFilter.setConjunction(DataFilter.CONJUNCTION_OR);
					ProductInstance pid = iter.next();
					fc = new FilterCriteria("getSourceProductIID", String.valueOf(pid.getProductIIDInt()), 0);
					dataTableFilter.addCriteria(fc);
				}

				return dataTableFilter;
			}
			else
			{
				return df;
			}
		}
		else
		{
			return df;
		}
	}
	
	/**
	 * Maps a combo box entry to a product IID: 0 for NODE_ALL, the product IID of the instance
	 * mapped to that node name, or -1 when none is mapped.
	 */
	private int getPIDforSelectedNode(String selectedItem)
	{
		if (NODE_ALL.equals(selectedItem))
		{
			return 0;
		}
		
		ProductInstance sel = nodeProductList.get(selectedItem);
		if (sel != null)
		{
			return sel.getProductIIDInt();
		}
		else
		{
			return -1;
		}
	}
}
