/*
 * Builds the top level of the network explorer tree: one node per saved connection alias, sorted
 * without regard to case, followed by one consolidated reports node. makeExplorerNode derives each
 * host node's icon and identifier from the NetworkServerConnection state and, when a live peer
 * exists, copies its credentials and address into the saved ConnectionInfo. Every host node gets a
 * NodeExpansionPreCheck, which refuses expansion while the host is connecting and otherwise asks
 * the NETExplorerFrame to connect.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.explorer.AbstractExplorerFrame;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.ExplorerNodeExpandPreCheck;
import com.elratia.common.client.explorer.ExplorerNodeHolder;
import com.elratia.common.client.explorer.ExplorerNodeLoader;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.gui.ConnectedPeerID;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

public class DynamicNodeLoader implements ExplorerNodeLoader {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler("com.elratia.network.gui.explorer.DynamicNodeLoader");

        /**
         * bottomOfTree and emptyList are passed unchanged into each ExplorerNodeHolder this loader
         * creates.
         */
        private boolean bottomOfTree;
	private boolean emptyList;
	private com.elratia.common.client.xml.ConnectionInfoManagerXML connectionInfoManagerXML;
	/**
	 * Source of live connection state, consulted for every host node built.
	 */
	private NetworkServerConnection hostIdMap;

	public void setConnectionInfoManagerXML(ConnectionInfoManagerXML connectionInfoManagerXML) {
		this.connectionInfoManagerXML = connectionInfoManagerXML;
	}

	public ConnectionInfoManagerXML getConnectionInfoManagerXML() {
		return this.connectionInfoManagerXML;
	}

        public DynamicNodeLoader(ConnectionInfoManagerXML connectionInfoManagerXML, boolean bottomOfTree,
			boolean emptyList, NetworkServerConnection hostIdMap) {
                this.bottomOfTree = bottomOfTree;
                this.emptyList = emptyList;
		this.connectionInfoManagerXML = connectionInfoManagerXML;
		this.hostIdMap = hostIdMap;
	}

	public ExplorerNodeHolder buildList(DefaultMutableTreeNode parentNode) {
		// A null parent is rejected through ValidationHelper before any alias is read.
		ValidationHelper.checkForNull("Parent Node", parentNode);

		ExplorerNodeHolder enh = new ExplorerNodeHolder(parentNode, bottomOfTree, emptyList);
		String[] aliases = connectionInfoManagerXML.listAliases();
		// Orders aliases case-insensitively, for example "beta", "Alpha", "gamma" becomes Alpha,
		// beta, gamma.
		Arrays.sort(aliases, new Comparator() {
			public boolean equals(Object obj) {
				return toString().toUpperCase().equals(obj.toString().toUpperCase());
			}
			public int compare(Object o1, Object o2) {
				return o1.toString().compareToIgnoreCase(o2.toString());
			}
			});

		int lastNode = aliases.length;
		// One slot longer than the alias list; the last index holds the reports node, so an empty
		// alias list still yields one node.
		ExplorerNode[] hostNodes = new ExplorerNode[aliases.length + 1];    // add extra node for Consolidated Reports Node.

		for (int i=0; i<lastNode; i++) {
			ConnectionInfo connInfo = connectionInfoManagerXML.getByAlias(aliases[i]);

			hostNodes[i] = makeExplorerNode(connInfo, hostIdMap);
			// Each host node gets its own pre-check instance.
			hostNodes[i].setPreCheck(new NodeExpansionPreCheck());
			hostNodes[i].setTableModelIndex(NETTableModelMap.TABLE_MODEL_HOSTS);
		}

		// Uses the same localized text for both labels and is marked as a bottom tree node, unlike
		// the host nodes.
		hostNodes[lastNode] = new ExplorerNode(rbh.getText("consolidated_reports"), rbh.getText("consolidated_reports"), 14, -1, 
				"", -1, "", 1000);
		hostNodes[lastNode].setBottomTreeNode(ExplorerNode.BOTTOM_TRUE);

		// Adding in array order keeps the sorted hosts first and the reports node last.
		for (int i=0; i<hostNodes.length; i++) {
			enh.addExplorerNode(hostNodes[i]);
		}

		return enh;
	}

	public static ExplorerNode makeExplorerNode(ConnectionInfo ci, NetworkServerConnection hostIdMap) {
	    ExplorerNode exNode = null;
        BasicIdentifier id = null;
		int image = 2;

        // find the correct connected to status for this node alias name.
        if (hostIdMap.getNumberConnectedHosts() > 0) {
        	Object sid = null;

        	// A null peer means this alias has no live connection, so the identifier stays null
        	// and no details are copied.
        	ConnectedPeerID cpid = hostIdMap.getConnectedToPeer(ci);

        	if (cpid != null) {
                if (ci.getUseSecure()) {
                    image = 33;
                }
                else {
                    image = 1;
                }

                // The peer's product IID, when present, becomes the node identifier via a cast to
                // BasicIdentifier.
                sid = cpid.getProductIID();
        		if  (sid != null) {
                	id = (BasicIdentifier)sid;
        		}

        		// The ConnectionInfo passed in is modified here: user name, password, port and
        		// resolved address are overwritten from the live connection.
        		ConnectionInfo cip = cpid.getConnectionInfo();
        		if (cip != null) {
        			ci.setUserName(cip.getUserName());
        			ci.setPassword(cip.getPassword());
        			ci.setPort(cip.getPort());
        			ci.setResolvedAddress(cip.getResolvedAddress());
        			// When the live connection's alias differs from the saved one, the record
        			// stored under this connection's oid string is updated to the saved alias. The
        			// live alias must be non-null.
        			if (!cip.getSystemAlias().equals(ci.getSystemAlias())) {
        				hostIdMap.updateSystemAlias(Long.toString(ci.getOid()),ci.getSystemAlias());
        			}
        		}
        	}
        }

		// The icon index comes from the connection status for this connection's oid, mapped
		// through getHostImageIndex.
		image = getHostImageIndex(hostIdMap.getConnectionStatus(Long.toString(ci.getOid())));

		exNode =
			new ExplorerNode(ci.getSystemAlias(), ci.getSystemAlias(), image, 
				10, "", 2,
				ci, -1);

    	exNode.setIdentifier(id);

        exNode.setLoadedOnSelect(false);

        exNode.setTableModelIndex(NETTableModelMap.TABLE_MODEL_HOSTS);

		return exNode;
	}

	// maps a connection status to the host icon index
	public static int getHostImageIndex(int status) {
		// The three in-progress states share the connecting icon, a secure connection uses index
		// 33, and every unlisted status, including unknown values, shows as disconnected.
		switch (status) {
			case ConnectedPeerID.STATUS_CONNECTION_REQUESTED:
			case ConnectedPeerID.STATUS_CONNECTING:
			case ConnectedPeerID.STATUS_CONNECTION_ESTABLISHED:
				return NETImageList.IMG_HOST_CONNECTING;
			case ConnectedPeerID.STATUS_CONNECTED:
				return NETImageList.IMG_HOST_CONNECTED;
			case ConnectedPeerID.STATUS_CONNECTED_SECURE:
				return 33;
			default:
				return NETImageList.IMG_HOST_DISCONNECTED;
		}
	}

	class NodeExpansionPreCheck implements ExplorerNodeExpandPreCheck {
		/**
		 * Because each host node has its own instance, synchronizing on it only serializes
		 * expansion checks for that one node.
		 */
		public synchronized boolean preCheckExpansion(AbstractExplorerFrame aef, ExplorerNode exNode) {
            // a reconnecting node cannot be expanded
            if (exNode.getImageIndex() == NETImageList.IMG_HOST_CONNECTING) {
                return false;
            }
            
			// Requires the frame to be a NETExplorerFrame; the boolean from connect decides
			// whether the node expands.
			return ((NETExplorerFrame)aef).connect(exNode);
		}
	}
}
