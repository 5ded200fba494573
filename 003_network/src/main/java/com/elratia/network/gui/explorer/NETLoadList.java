/*
 * Builds the table of loaders that fill the explorer tree, each stored with addLoader under one of
 * the LOAD_ ids. The constructor calls one setup method per id. Fixed branches (host children,
 * system setup, reports, consolidated reports) use a StaticNodeLoader over a prebuilt node array.
 * Data-backed branches get a loader given an empty example node and a "NETWORK.…DM" name. Nodes
 * link branches by passing another LOAD_ id, so the host's children point to the Nodes loader and
 * each loaded node points to LOAD_NODE_PRODUCTS.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.explorer.ExplorerLoadList;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.ExplorerNodeLoader;
import com.elratia.common.client.explorer.ProxyNodeLoader;
import com.elratia.common.client.explorer.StaticNodeLoader;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.reporting.AbstractReportInfo;
import com.elratia.network.core.reporting.GoodMorningReportInfo;
import com.elratia.network.core.reporting.HostSetupReportInfo;
import com.elratia.network.core.reporting.NodeSetupReportInfo;
import com.elratia.network.core.reporting.PacketHistoryReportInfo;
import com.elratia.network.core.reporting.PerformanceMetricsReportInfo;
import com.elratia.network.core.reporting.ProductMetricsReportInfo;
import com.elratia.network.core.reporting.SecuritySetupReportInfo;
import com.elratia.network.core.reporting.ServerSetupReportInfo;
import com.elratia.network.core.reporting.StatusHistoryReportInfo;

public class NETLoadList extends ExplorerLoadList
{
	/**
	 * Supplies the localized labels and descriptions for the host children and the system setup
	 * entries.
	 */
	private static ResourceBundleHandler rbh =
		ResourceBundleHandler.getHandler("com.elratia.network.gui.explorer.NETLoadList");

	// These are to be used to uniquely identify each loader in the list.
	public static final int LOAD_CONFIG_FILE		= 1;
	public static final int LOAD_HOSTS				= 100;
	public static final int LOAD_NODES				= 200;
	/**
	 * The id that every node made by the Nodes loader carries, so each node can be expanded into
	 * its products.
	 */
	public static final int LOAD_NODE_PRODUCTS		= 210;
	public static final int LOAD_PRODUCT_MASTERS		= 300;
	public static final int LOAD_NODE_GROUPS		= 400;
	public static final int LOAD_USER_APPLICATIONS	= 500;
	public static final int LOAD_REPORTS			= 600;
	public static final int LOAD_PACKETS			= 700;
	public static final int LOAD_CONSOLIDATED_REPORTS			= 1000;
	public static final int LOAD_SYSTEM_SETUP			= 1100;

	/*
	 * Initializer for this class which will put the loaders in the loader map.
	 */
	public NETLoadList(ConnectionInfoManagerXML connectionInfoManagerXML, NetworkServerConnection hostIdMap)
	{
		super();
		// Only the top-level config loader uses the constructor arguments; all other loaders are
		// built from constants in this class.
		setupConfigFileLoader(connectionInfoManagerXML, hostIdMap);
		setupHostLoader();
		setupNodesLoader();
		setupNodeProductsLoader();
		setupProductMastersLoader();
		setupNodeGroupsLoader();
		setupUserApplicationsLoader();
		setupReportsLoader();
		setupPacketsLoader();
		setupSystemSetupLoader();
		setupConsolidatedReportsLoader();
	}

	// Sets up the main load of the servers.
	private void setupConfigFileLoader(ConnectionInfoManagerXML connectionInfoManagerXML, NetworkServerConnection hostIdMap)
	{
		// Loads the servers from the connection XML, using the host id map passed to the
		// constructor; the boolean flags are passed through to DynamicNodeLoader unchanged.
		ExplorerNodeLoader loader = new DynamicNodeLoader(connectionInfoManagerXML, false, true, hostIdMap);
		addLoader(LOAD_CONFIG_FILE, loader);
	}

	// Sets up the Consolidated Reports nodes in the tree with a static loader.
	private void setupConsolidatedReportsLoader()
	{
		// The array size must equal the number of entries filled below; adding a report means
		// growing it, or StaticNodeLoader receives a null slot.
		ExplorerNode[] reportsNode = new ExplorerNode[3];
		AbstractReportInfo ar = new GoodMorningReportInfo();
		// The consolidated flag is set before getDescription is read, so the description reflects
		// the consolidated form of the report.
		ar.setConsolidatedReport(true);
		// Unlike the per-host reports, the node name here is a fixed string, not ar.getName(), and
		// the same string is passed again as the seventh argument.
		reportsNode[0] = new ExplorerNode("RBN400JC", ar.getDescription(), 15, 45, "CONSOLIDATED_GOOD_MORNING_REPORT_QUICKVIEW",
										  1, "RBN400JC", -1);
		
		ar = new StatusHistoryReportInfo();
		ar.setConsolidatedReport(true);
		reportsNode[1] = new ExplorerNode("RBN406JC", ar.getDescription(), 15, 45, "CONSOLIDATED_STATUS_SETUP_REPORT_QUICKVIEW",
				1, "RBN406JC", -1);
		
		ar = new PerformanceMetricsReportInfo();
		ar.setConsolidatedReport(true);
		reportsNode[2] = new ExplorerNode("RBN408JC", ar.getDescription(), 15, 45, "CONSOLIDATED_PERFORMANCE_METRICS_REPORT_QUICKVIEW",
				1, "RBN408JC", -1);
		
		StaticNodeLoader loader = new StaticNodeLoader(reportsNode, true, true);
		addLoader(LOAD_CONSOLIDATED_REPORTS, loader);
	}
	
	// Sets up the Reports nodes in the tree with a static loader.
	private void setupReportsLoader()
	{
		// One entry for each of the nine imported report info types; each node takes its name and
		// description from a fresh instance of that type.
		ExplorerNode[] reportsNode = new ExplorerNode[9];
		AbstractReportInfo ar = new GoodMorningReportInfo();
		reportsNode[0] = new ExplorerNode(ar.getName(), ar.getDescription(), 15, 40, "GOOD_MORNING_REPORT_QUICKVIEW",
										  1, "RBN400J", -1);
		ar = new HostSetupReportInfo();
		reportsNode[1] = new ExplorerNode(ar.getName(), ar.getDescription(), 15, 40, "HOST_SETUP_REPORT_QUICKVIEW",
										  1, "RBN401J", -1);
		ar = new NodeSetupReportInfo();
		reportsNode[2] = new ExplorerNode(ar.getName(), ar.getDescription(), 15, 40, "NODE_SETUP_REPORT_QUICKVIEW",
										  1, "RBN402J", -1);
		ar = new PacketHistoryReportInfo();
		reportsNode[3] = new ExplorerNode(ar.getName(), ar.getDescription(), 15, 40, "PACKET_HISTORY_REPORT_QUICKVIEW",
										  1, "RBN403J", -1);
		ar = new SecuritySetupReportInfo();
		reportsNode[4] = new ExplorerNode(ar.getName(), ar.getDescription(), 15, 40, "SECURITY_SETUP_REPORT_QUICKVIEW",
										  1, "RBN404J", -1);
		ar = new ServerSetupReportInfo();
		reportsNode[5] = new ExplorerNode(ar.getName(), ar.getDescription(), 15, 40, "SERVER_SETUP_REPORT_QUICKVIEW",
										  1, "RBN405J", -1);
		ar = new StatusHistoryReportInfo();
		reportsNode[6] = new ExplorerNode(ar.getName(), ar.getDescription(), 15, 40, "STATUS_SETUP_REPORT_QUICKVIEW",
										  1, "RBN406J", -1);
		ar = new ProductMetricsReportInfo();
		reportsNode[7] = new ExplorerNode(ar.getName(), ar.getDescription(), 15, 40, "PRODUCT_METRICS_REPORT_QUICKVIEW",
										  1, "RBN407J", -1);
		ar = new PerformanceMetricsReportInfo();
		reportsNode[8] = new ExplorerNode(ar.getName(), ar.getDescription(), 15, 40, "PERFORMANCE_METRICS_REPORT_QUICKVIEW",
										  1, "RBN408J", -1);
		StaticNodeLoader loader = new StaticNodeLoader(reportsNode, false, false);
		addLoader(LOAD_REPORTS, loader);
	}

	// Sets up the children of the Host node.
	private void setupHostLoader()
	{
		// Array order is the order in which the children are handed to the static loader. Each
		// child passes a LOAD_ id as its eighth argument, naming the loader for its own children.
		ExplorerNode[] hostNodes = new ExplorerNode[7];

		hostNodes[0] = new ExplorerNode(rbh.getText("nodes"), "", 3, -1, "", -1, "", LOAD_NODES, null);
		// Nodes is the only host child marked BOTTOM_FALSE, which matches that its loaded nodes
		// can expand further through LOAD_NODE_PRODUCTS.
		hostNodes[0].setBottomTreeNode(ExplorerNode.BOTTOM_FALSE);
		hostNodes[0].setSecurityObject("NODEPROP");

		hostNodes[1] = new ExplorerNode(rbh.getText("product_masters"), "", 6, -1, "", -1, "", LOAD_PRODUCT_MASTERS, null);
		hostNodes[1].setBottomTreeNode(ExplorerNode.BOTTOM_TRUE);
		// Product masters and packets also name a table model from NETTableModelMap.
		hostNodes[1].setTableModelIndex(NETTableModelMap.TABLE_MODEL_PRODUCT_MASTERS);
		hostNodes[1].setSecurityObject("PRDMSTPROP");
		
		hostNodes[2] = new ExplorerNode(rbh.getText("distribution_lists"), "", 8, 20, "", -1, "", LOAD_NODE_GROUPS, null);
		hostNodes[2].setBottomTreeNode(ExplorerNode.BOTTOM_TRUE);
		hostNodes[2].setEmptyPopupIndex(26);
		hostNodes[2].setSecurityObject("DSTLSTPROP");

		hostNodes[3] = new ExplorerNode(rbh.getText("user_applications"), "", 10, 30, "", -1, "", LOAD_USER_APPLICATIONS, null);
		hostNodes[3].setBottomTreeNode(ExplorerNode.BOTTOM_TRUE);
		hostNodes[3].setEmptyPopupIndex(36);
		hostNodes[3].setSecurityObject("USRAPPPROP");
		
		hostNodes[4] = new ExplorerNode(rbh.getText("packets"), "", 12, 55, "", -1, "", LOAD_PACKETS, null);
		hostNodes[4].setBottomTreeNode(ExplorerNode.BOTTOM_TRUE);
		hostNodes[4].setEmptyPopupIndex(61);
		hostNodes[4].setTableModelIndex(NETTableModelMap.TABLE_MODEL_PACKETS);
		hostNodes[4].setSecurityObject("PKTPROP");

		// This child has no security object set, unlike the other host children.
		hostNodes[5] = new ExplorerNode(rbh.getText("system_setup"), "", 32, -1, "", -1, "", LOAD_SYSTEM_SETUP, null);
		hostNodes[5].setBottomTreeNode(ExplorerNode.BOTTOM_TRUE);
		
		hostNodes[6] = new ExplorerNode(rbh.getText("reports"), "", 14, -1, "", -1, "", LOAD_REPORTS, null);
		hostNodes[6].setBottomTreeNode(ExplorerNode.BOTTOM_TRUE);
		hostNodes[6].setSecurityObject("REPPROP");
		
		StaticNodeLoader loader = new StaticNodeLoader(hostNodes, false, true);
		addLoader(LOAD_HOSTS, loader);
	}
	// Sets up the System Setup nodes in the tree with a static loader.
	private void setupSystemSetupLoader()
	{
		// Host -- System Setup
		ExplorerNode[] systemSetupNodes = new ExplorerNode[4];
		// The loader-id argument is -1 here, where the host children pass a LOAD_ id, so these
		// entries name no child loader.
		systemSetupNodes[0] = new ExplorerNode(rbh.getText("security"), rbh.getText("security_desc"), 33, 67, "", -1, "", -1);

		systemSetupNodes[1] = new ExplorerNode(rbh.getText("identity_map"), rbh.getText("identity_map_desc"), 36, 70, "", -1, "", -1);
		
		systemSetupNodes[2] = new ExplorerNode(rbh.getText("network_profiles"), rbh.getText("network_profiles_desc"), 34, 68, "", -1, "", -1);
		
		systemSetupNodes[3] = new ExplorerNode(rbh.getText("licensing"), rbh.getText("licensing_desc"), 35, 69, "", -1, "", -1);

		StaticNodeLoader loader = new StaticNodeLoader(systemSetupNodes, false, true);
		addLoader(LOAD_SYSTEM_SETUP, loader);
	}

	// Sets up the Product Masters node in the tree.
	private void setupProductMastersLoader()
	{
		ExplorerNode example = new ExplorerNode("", "", 7, 50, "", 
				4, "", -1, null);
		// Children are fetched through the named product master DM, with each child built from the
		// example node's settings.
		ExplorerNodeLoader loader = new ProductMasterNodeLoader(example, "NETWORK.ProductMasterDM", false, false);
		addLoader(LOAD_PRODUCT_MASTERS, loader);
	}

	// Sets up the Nodes node in the tree.
	private void setupNodesLoader()
	{
		// The example passes LOAD_NODE_PRODUCTS where other examples pass -1, which is what lets
		// each loaded node expand into its products.
		ExplorerNode example = new ExplorerNode("", "", 4, 15, "", 3, "", LOAD_NODE_PRODUCTS, null);
		example.setSecurityObject("PRDPROP");
		
		ExplorerNodeLoader loader = new NodeLoader(example, "NETWORK.NodeDM", true, true);
		// The table model index is set on the example after it has been handed to the loader.
		example.setTableModelIndex(NETTableModelMap.TABLE_MODEL_NODE_PRODUCTS);
		addLoader(LOAD_NODES, loader);
	}

	// Sets up the Products (under nodes) node in the tree.
	private void setupNodeProductsLoader()
	{
		ExplorerNode example = new ExplorerNode("", "", 5, 65, "", 8, "", -1, null);
		// The loader class here is specific to node products, while user applications,
		// distribution lists and packets all share the generic ProxyNodeLoader.
		ExplorerNodeLoader loader = new NodeProductNodeLoader(example, "NETWORK.ProductInstanceDM", false, false);
		addLoader(LOAD_NODE_PRODUCTS, loader);
	}

	// Sets up the User Applications node in the tree.
	private void setupUserApplicationsLoader()
	{
		ExplorerNode example = new ExplorerNode("", "", 11, 35, "", 6, "", -1, null);
		ExplorerNodeLoader loader = new ProxyNodeLoader(example, "NETWORK.UserApplicationDM", false, false);
		addLoader(LOAD_USER_APPLICATIONS, loader);
	}

	// Sets up the Distribution Lists node in the tree.
	private void setupNodeGroupsLoader()
	{
		ExplorerNode example = new ExplorerNode("", "", 9, 25, "", 5, "", -1, null);
		// LOAD_NODE_GROUPS is the host child labelled "distribution_lists", so this loader fills
		// that branch.
		ExplorerNodeLoader loader = new ProxyNodeLoader(example, "NETWORK.DistributionListDM", false, false);
		addLoader(LOAD_NODE_GROUPS, loader);
	}

	// Sets up the Packets node in the tree.
	private void setupPacketsLoader()
	{
		ExplorerNode example = new ExplorerNode("", "", 13, 60, "", 7, "", -1, null);
		ExplorerNodeLoader loader = new ProxyNodeLoader(example, "NETWORK.PacketDM", false, false);
		addLoader(LOAD_PACKETS, loader);
	}
}
