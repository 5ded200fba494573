package com.elratia.network.gui.explorer.quickview;

import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.QuickViewable;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.images.NETImages;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Quick view for a node; shows the node details with its license, or "not connected"
 * placeholders when the node cannot be loaded.
 */
public class NodeQuickView extends JPanel implements QuickViewable {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeQuickView.class.getName());

	private static final Logger logger = LogManager.getLogger(NodeQuickView.class);

	private static final String NODE_NOT_CONNECTED_MESSAGE = "-- " + rbh.getStdMsg("not_connected") + " --";

	private HostNodePanel realPanel = new HostNodePanel();

	public NodeQuickView() {
		jbInit();
	}

	private void jbInit() {
		setLayout(new BorderLayout());
		add(this.realPanel, BorderLayout.CENTER);
	}

	/**
	 * The icon for a node license type as set by NodeLoader: 1 permanent, 2 temporary, 6 term;
	 * every other type (unlicensed, invalid, unknown) shows the invalid license icon.
	 */
	public static Icon getLicenseIcon(int licenseType) {
		switch (licenseType) {
			case 1:
				return HSImages.getImage(NETImages.LICENSE_PERM_16);
			case 2:
				return HSImages.getImage(NETImages.LICENSE_TEMP_16);
			case 6:
				return HSImages.getImage(NETImages.LICENSE_TERM_16);
			default:
				return HSImages.getImage(NETImages.LICENSE_INVALID_16);
		}
	}

	public void loadData(ExplorerNode exNode, BasicIdentifier id) {
		try {
			// The node is reloaded by the product IID its proxy carries, as the node properties do.
			Node node = NetworkMRHelper.getNodeDM(id).get(exNode.getProxy().getProductIID());

			String nodeName = node.getAliasName();
			// The alias is preferred; the node name is used only when the alias is empty.
			if (nodeName == null || nodeName.isEmpty()) {
				nodeName = node.getName();
			}

			SystemObject system = NetworkMRHelper.getSystemObjectDM(id).get(new SystemIID(node.getSystemIID()));
			ProductInstance productInstance = NetworkMRHelper.getProductInstanceDM(id).get(new ProductIID(node.getProductIIDInt()));

			// The status is the runtime state of the matching node, as the node properties show it.
			String status = rbh.getStdMsg("unknown");
			RuntimeNodeProxy[] runtimeNodes = NetworkMRHelper.getRuntimeNodeInfoAM(id).getNodeInfo(1024);
			for (int i = 0; i < runtimeNodes.length; i++) {
				if (node.getProductIIDInt() == runtimeNodes[i].getProductIIDInt()) {
					status = runtimeNodes[i].getStateAsString();
					break;
				}
			}

			this.realPanel.setValues(nodeName, node.getDescription(), system.getAddress(), node.getPort(), node.getNotifyPort(), node.getTimeZone(),
					status, productInstance.getRelmod(), node.getLicenseText(), getLicenseIcon(node.getLicenseType()));
		} catch (Exception ex) {
			logger.debug("Node object couldn't be loaded for quick view.", ex);
			this.realPanel.setValues(exNode.getName(), NODE_NOT_CONNECTED_MESSAGE, NODE_NOT_CONNECTED_MESSAGE, NODE_NOT_CONNECTED_MESSAGE, NODE_NOT_CONNECTED_MESSAGE,
					NODE_NOT_CONNECTED_MESSAGE, NODE_NOT_CONNECTED_MESSAGE, NODE_NOT_CONNECTED_MESSAGE, NODE_NOT_CONNECTED_MESSAGE);
		}
	}

}
