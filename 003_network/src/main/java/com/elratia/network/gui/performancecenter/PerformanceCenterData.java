/*
 * Builds the tree model for the performance center: a root folder with one host node per saved
 * connection and, under each connected, supported and authorized host, a nodes branch and a
 * node-groups branch whose leaves carry per-node performance severities. All the work happens in
 * the constructor. It queries each connected peer's host, product instance, user rights and
 * performance collections, then hands a map of collections keyed by node system IID to loadNodes
 * and loadNodeGroups. Both call populateTreeTable for each node, which fills the leaf and uses
 * getHigherSeverity to roll the worst severity and the newest collection date up into its parent
 * and grandparent. Callers read the finished tree through getRoot.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.DistributionList;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.PerformanceCollectionProxy;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.PerformanceMetricsDM;
import com.elratia.network.gui.ConnectedPeerID;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.explorer.NetworkServerConnection;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceCenterData {
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterData.class);
    private static Logger logger = LogManager.getLogger(PerformanceCenterData.class);

    private PerformanceCenterFolderTreeNode root;
    /**
     * Maps each listed connection to its host node so that connected peers found later can be
     * matched to the node built for them. Lookup uses HashMap equality of ConnectionInfo, so a
     * peer whose connection info equals no listed entry yields null.
     */
    private Map<ConnectionInfo,  PerformanceCenterHostTreeNode> hostMap = new HashMap<ConnectionInfo,  PerformanceCenterHostTreeNode>();

    public PerformanceCenterData(NetworkServerConnection networkServerConnection, ConnectionInfoManagerXML connectionInfoManagerXML) {
        // The root label comes from the resource bundle key my_network.
        root = new PerformanceCenterRootTreeNode(rbh.getText("my_network"));

        // Create a host node for each known connection, sorted by system alias
        ConnectionInfo[] connectionInfos = connectionInfoManagerXML.listConnectionInfo(false);
        // Aliases are compared upper-cased, so the order ignores case: beta, Alpha, GAMMA sort as
        // Alpha, beta, GAMMA.
        Arrays.sort(connectionInfos, new Comparator<ConnectionInfo>() {
            public int compare(ConnectionInfo connectionInfo1, ConnectionInfo connectionInfo2) {
                return connectionInfo1.getSystemAlias().toUpperCase().compareTo(connectionInfo2.getSystemAlias().toUpperCase());
            }
        });

        // Every listed connection gets a host node here, whether or not it is connected; the later
        // loop only enriches the nodes of connected peers.
        for (int i = 0; i < connectionInfos.length; i++) {
            PerformanceCenterHostTreeNode hostNode = new PerformanceCenterHostTreeNode(connectionInfos[i]);
            root.add(hostNode);
            hostMap.put(connectionInfos[i], hostNode);
        }

        // Only peers with a live connection are examined further. Each step below has its own try,
        // so a failed lookup leaves the host node partly filled instead of aborting the whole
        // tree.
        ConnectedPeerID[] connectedPeerIDList = networkServerConnection.getConnectedPeerIDList();
        for (int i = 0; i < connectedPeerIDList.length; i++) {
            ConnectionInfo connectionInfo = connectedPeerIDList[i].getConnectionInfo();
            PerformanceCenterHostTreeNode hostNode = hostMap.get(connectionInfo);

            try {
                // The peer's system and product IIDs are stored both as the node's own IIDs and as
                // its host IIDs, because this node is the host itself.
                Host host = NetworkMRHelper.getHostDM(connectedPeerIDList[i].getProductIID()).get(connectedPeerIDList[i].getProductIID());
                hostNode.setSystemIID(connectedPeerIDList[i].getSystemIID());
                hostNode.setHostSystemIID(connectedPeerIDList[i].getSystemIID());
                hostNode.setProxy(host);
                hostNode.setProductIID(connectedPeerIDList[i].getProductIID());
                hostNode.setHostProductIID(connectedPeerIDList[i].getProductIID());
            } catch (Exception e) {
                logger.debug("Unable to retrieve Host ", e);
            }

            try {
                ProductInstance hostProductInstance = NetworkMRHelper.getProductInstanceDM(connectedPeerIDList[i].getProductIID()).get(connectedPeerIDList[i].getProductIID());
                hostNode.setConnected(true);
                // Product versions below 11.7 are flagged unsupported: version 11 modification
                // level 6 fails, while 11.7 and 12.0 pass. An unsupported host skips the rights
                // check and gets no node branches.
                if (hostProductInstance.getVersion() < 11 || (hostProductInstance.getVersion() == 11 && hostProductInstance.getModificationLevel() < 7)) {
                    hostNode.setSupported(false);
                    continue;
                } else {
                    hostNode.setSupported(true);
                }
            } catch (Exception e) {
                // If the product instance cannot be read, the host is marked disconnected, but
                // processing still goes on to the rights check and the metric load.
                hostNode.setConnected(false);
                logger.debug("Unable to retrieve Host Product Instance", e);
            }

            // Check whether the user may view performance metrics
            int statusRights = GuiSecurityHelper.getInstance().getUserRights(connectedPeerIDList[i].getProductIID(), connectionInfo.getUserName(), "PERFORMANCE");
            // A rights value of 1 is treated as no access: the host is marked unauthorized and its
            // node branches are not built.
            if (statusRights == 1) {
                hostNode.setAuthorized(false);
                logger.debug("User " + connectionInfo.getUserName() + " is not authorized to view performance metrics of " + connectionInfo.getSystemAlias() + ".");
                continue;
            } else {
                hostNode.setAuthorized(true);
            }

            // Load Node/NodeGroup data including Performance Metrics
            try {
                // Collect all metrics first and then load them into a Map
                PerformanceMetricsDM performanceMetricsDM = NetworkMRHelper.getPerformanceMetricsDM(connectedPeerIDList[i].getProductIID());
                PerformanceCollectionProxy[] performanceCollectionProxyList = performanceMetricsDM.getPerformanceCollectionProxies(connectedPeerIDList[i].getProductIID());
                // Collections are keyed by node system IID; if two share one, the later one in the
                // array replaces the earlier.
                Map<SystemIID, PerformanceCollectionProxy> performanceCollectionProxyMap = new HashMap<SystemIID, PerformanceCollectionProxy>();
                for(int j = 0; j < performanceCollectionProxyList.length; j++) {
                    performanceCollectionProxyMap.put(performanceCollectionProxyList[j].getNodeSystemIID(), performanceCollectionProxyList[j]);
                }

                // Nodes are loaded before node groups, so the nodes branch is added to the host
                // ahead of the node-groups branch.
                loadNodes(connectedPeerIDList, i, connectionInfo, hostNode, performanceCollectionProxyMap);
                loadNodeGroups(connectedPeerIDList, i, connectionInfo, hostNode, performanceCollectionProxyMap);
            } catch (Exception e) {
                // Any exception from the metrics lookup, or one escaping either load method, ends
                // loading for this host but not the loop over the other peers.
                logger.debug("Unable to retrieve Performance Metrics ", e);
            }
        }
    }

    /**
     * Adds a nodes branch under the host and one leaf per node from the peer's node list, passing
     * the host as grandparent so that leaf severities roll up into both the branch and the host.
     * If the node list cannot be fetched, no branch is added. The branch copies the host's
     * supported flag but not its connected flag; it becomes connected only once some leaf's
     * product instance is read.
     */
    private void loadNodes(ConnectedPeerID[] connectedPeerIDList, int i, ConnectionInfo connectionInfo, PerformanceCenterNodeTreeNode hostNode, Map<SystemIID, PerformanceCollectionProxy> performanceCollectionProxyMap) {
        Node[] nodes = null;
        try {
            nodes = NetworkMRHelper.getNodeDM(connectedPeerIDList[i].getProductIID()).getList();
        } catch (Exception e) {
            logger.debug("Unable to retrieve Nodes", e);
            return;
        }

        PerformanceCenterNodesTreeNode nodesNode = new PerformanceCenterNodesTreeNode();
        hostNode.add(nodesNode);
        nodesNode.setSupported(hostNode.isSupported());

        for (int j = 0; j < nodes.length; j++) {
            SystemIID nodeSystemIID = new SystemIID(nodes[j].getSystemIID());
            // Each node's metrics are looked up by its system IID; a node without a collection
            // gets a null proxy and shows no severities.
            populateTreeTable(nodes[j], connectedPeerIDList[i].getSystemIID(), connectedPeerIDList[i].getProductIID(), nodeSystemIID, nodes[j].getProductIID(), hostNode, nodesNode, connectionInfo, performanceCollectionProxyMap.get(nodeSystemIID));
        }
    }

    /**
     * Adds a node-groups branch with one group node per distribution list and, under each group,
     * one leaf per member node ID. Here the branch is the grandparent and the group the parent, so
     * severities roll up to the group and the branch but not to the host node.
     */
    private void loadNodeGroups(ConnectedPeerID[] connectedPeerIDList, int i, ConnectionInfo connectionInfo, PerformanceCenterNodeTreeNode hostNode, Map<SystemIID, PerformanceCollectionProxy> performanceCollectionProxyMap) {
        DistributionList[] nodeGroups = null;
        try {
            nodeGroups = NetworkMRHelper.getDistributionListDM(connectedPeerIDList[i].getProductIID()).getList();
        } catch (Exception e) {
            logger.debug("Unable to retrieve Node Group", e);
            return;
        }

        PerformanceCenterNodeGroupsTreeNode nodeGroupsNode = new PerformanceCenterNodeGroupsTreeNode();
        hostNode.add(nodeGroupsNode);
        nodeGroupsNode.setSupported(hostNode.isSupported());
        nodeGroupsNode.setConnected(hostNode.isConnected());

        for (int j = 0; j < nodeGroups.length; j++) {
            int[] nodeIDs = nodeGroups[j].getNodeIDs();

            // Group nodes take the host's system and product IIDs as both their own and their host
            // IIDs, and hold the distribution list as their proxy.
            PerformanceCenterNodeTreeNode treeGroupNode = new PerformanceCenterNodeGroupTreeNode(connectionInfo);
            treeGroupNode.setSystemIID(connectedPeerIDList[i].getSystemIID());
            treeGroupNode.setHostSystemIID(connectedPeerIDList[i].getSystemIID());
            treeGroupNode.setProxy(nodeGroups[j]);
            treeGroupNode.setProductIID(connectedPeerIDList[i].getProductIID());
            treeGroupNode.setHostProductIID(connectedPeerIDList[i].getProductIID());
            treeGroupNode.setSupported(hostNode.isSupported());
            nodeGroupsNode.add(treeGroupNode);

            for (int k = 0; k < nodeIDs.length; k++) {
                // Each member is fetched by its numeric ID wrapped as a ProductIID; a failure is
                // logged and skips only that member, leaving the rest of the group intact.
                try {
                    Node node = NetworkMRHelper.getNodeDM(connectedPeerIDList[i].getProductIID()).get(new ProductIID(nodeIDs[k]));
                    SystemIID nodeSystemIID = new SystemIID(node.getSystemIID());
                    PerformanceCollectionProxy performanceCollectionProxy = performanceCollectionProxyMap.get(nodeSystemIID);
                    populateTreeTable(node, connectedPeerIDList[i].getSystemIID(), connectedPeerIDList[i].getProductIID(), nodeSystemIID, node.getProductIID(), nodeGroupsNode, treeGroupNode, connectionInfo, performanceCollectionProxy);
                } catch (Exception e) {
                    logger.debug("Unable to retrieve Node " + nodeIDs[k], e);
                }
            }
        }
    }

    /**
     * Creates one leaf under parentNode for a node, sets its connected and supported state, copies
     * the node's five severities and collection date, and folds them into parentNode and
     * grandParentNode. The leaf is added before any lookup, so it appears in the tree even when a
     * later step returns early.
     */
    private void populateTreeTable(Node node, SystemIID hostSystemIID, ProductIID hostProductIID, SystemIID systemIID, ProductIID productIID, PerformanceCenterNodeTreeNode grandParentNode, PerformanceCenterNodeTreeNode parentNode, ConnectionInfo connectionInfo, PerformanceCollectionProxy performanceCollectionProxy) {
        PerformanceCenterNodeTreeNode performanceMetricsNodeTreeNode = new PerformanceCenterNodeTreeNode(connectionInfo);
        performanceMetricsNodeTreeNode.setHostSystemIID(hostSystemIID);
        performanceMetricsNodeTreeNode.setHostProductIID(hostProductIID);
        performanceMetricsNodeTreeNode.setSystemIID(systemIID);
        performanceMetricsNodeTreeNode.setProductIID(productIID);
        performanceMetricsNodeTreeNode.setProxy(node);
        parentNode.add(performanceMetricsNodeTreeNode);

        try {
            // The product instance is read through the host's product instance data manager, using
            // the node's product IID.
            ProductInstance nodeProductInstance = NetworkMRHelper.getProductInstanceDM(hostProductIID).get(productIID);
            // Node states 1 and 3 count as connected
            performanceMetricsNodeTreeNode.setConnected(node.getState() == Node.STATE_CONNECTED || node.getState() == Node.STATE_CONNECTED_SECURE);
            // Reaching this line marks both ancestors connected, even when this node's own state
            // is not connected.
            grandParentNode.setConnected(true);
            parentNode.setConnected(true);
            // The same version rule as for hosts: nodes below 11.7 are flagged unsupported and get
            // no metrics and no roll-up.
            if (nodeProductInstance.getVersion() < 11 || (nodeProductInstance.getVersion() == 11 && nodeProductInstance.getModificationLevel() < 7)) {
                performanceMetricsNodeTreeNode.setSupported(false);
                return;
            } else {
                performanceMetricsNodeTreeNode.setSupported(true);
            }
        } catch (Exception e) {
            performanceMetricsNodeTreeNode.setConnected(false);
            logger.debug("Unable to retrieve Node Product Instance", e);
            return;
        }

        // Without a collection proxy the leaf keeps its default values and nothing rolls up.
        if (performanceCollectionProxy != null) {
            if (performanceCollectionProxy.getCollectionDate() == null) {
                // A null collection date means no data has been collected
                performanceMetricsNodeTreeNode.setNoData(true);
                return;
            }

            performanceMetricsNodeTreeNode.setCpuPercentage(performanceCollectionProxy.getCpuSeverity());
            performanceMetricsNodeTreeNode.setAspPercentage(performanceCollectionProxy.getAspSeverity());
            performanceMetricsNodeTreeNode.setDbFaults(performanceCollectionProxy.getDBFaultsSeverity());
            performanceMetricsNodeTreeNode.setNonDbFaults(performanceCollectionProxy.getNonDBFaultsSeverity());
            performanceMetricsNodeTreeNode.setResponseTime(performanceCollectionProxy.getResponseTimeSeverity());

            // This is collection date
            performanceMetricsNodeTreeNode.setLastUpdatedDate(performanceCollectionProxy.getCollectionDate());

            // Roll up each severity to the parent and grandparent levels based on the worst severity
            parentNode.setCpuPercentage(getHigherSeverity(parentNode.getCpuPercentage(), performanceCollectionProxy.getCpuSeverity()));
            grandParentNode.setCpuPercentage(getHigherSeverity(grandParentNode.getCpuPercentage(), parentNode.getCpuPercentage()));

            parentNode.setAspPercentage(getHigherSeverity(parentNode.getAspPercentage(), performanceCollectionProxy.getAspSeverity()));
            grandParentNode.setAspPercentage(getHigherSeverity(grandParentNode.getAspPercentage(), parentNode.getAspPercentage()));

            parentNode.setDbFaults(getHigherSeverity(parentNode.getDbFaults(), performanceCollectionProxy.getDBFaultsSeverity()));
            grandParentNode.setDbFaults(getHigherSeverity(grandParentNode.getDbFaults(), parentNode.getDbFaults()));

            parentNode.setNonDbFaults(getHigherSeverity(parentNode.getNonDbFaults(), performanceCollectionProxy.getNonDBFaultsSeverity()));
            grandParentNode.setNonDbFaults(getHigherSeverity(grandParentNode.getNonDbFaults(), parentNode.getNonDbFaults()));

            parentNode.setResponseTime(getHigherSeverity(parentNode.getResponseTime(), performanceCollectionProxy.getResponseTimeSeverity()));
            grandParentNode.setResponseTime(getHigherSeverity(grandParentNode.getResponseTime(), parentNode.getResponseTime()));

            // Roll up the most recent collection date
            Timestamp collectionDate = performanceCollectionProxy.getCollectionDate();
            // Dates move up only when they are newer: the parent takes this date if it has none or
            // an earlier one, and only then is the grandparent checked against the parent's new
            // date.
            if (collectionDate != null
                    && (parentNode.getLastUpdatedDate() == null
                            || parentNode.getLastUpdatedDate().before(collectionDate))) {
                parentNode.setLastUpdatedDate(collectionDate);

                if (grandParentNode.getLastUpdatedDate() == null
                        || grandParentNode.getLastUpdatedDate().before(parentNode.getLastUpdatedDate())) {
                    grandParentNode.setLastUpdatedDate(parentNode.getLastUpdatedDate());
                }
            }

        }
    }

    // Lower non-zero values are the higher severity; zero only wins against another zero
    private String getHigherSeverity(String severity1, String severity2) {
        // A null on either side returns the other value, so two nulls give null. Otherwise both
        // strings are parsed with Integer.valueOf, which throws NumberFormatException on
        // non-numeric text. For example, 20 vs 10 gives 10, 0 vs 30 gives 30, and 0 vs 0 returns
        // the first string.
        if (severity1 == null) {
            return severity2;
        } else if (severity2 == null) {
            return severity1;
        } else {
            int severity1Int = Integer.valueOf(severity1);
            int severity2Int = Integer.valueOf(severity2);

            if (severity1Int == severity2Int) {
                return severity1;
            }
            if (severity1Int == 0) {
                return severity2;
            }
            if (severity2Int == 0) {
                return severity1;
            }
            if (severity1Int < severity2Int) {
                return severity1;
            } else {
                return severity2;
            }
        }
    }

    /**
     * Returns the tree built by the constructor; nothing in this class rebuilds it later.
     */
    public PerformanceCenterFolderTreeNode getRoot() {
        return root;
    }
}
