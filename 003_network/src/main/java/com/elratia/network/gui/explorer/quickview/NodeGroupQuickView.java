package com.elratia.network.gui.explorer.quickview;

import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.DistributionList;
import com.elratia.network.core.dm.NetworkMRHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Quick view for a distribution list (node group): its name, description and number of nodes.
 */
public class NodeGroupQuickView extends ValuesQuickView {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeGroupQuickView.class.getName());

	private static final Logger logger = LogManager.getLogger(NodeGroupQuickView.class);

	public NodeGroupQuickView() {
		// The order of these three labels must match the values set in loadData.
		super(new String[] { rbh.getStdMsg("name_noun"), rbh.getStdMsg("description"), rbh.getText("nodes") });
	}

	public void loadData(ExplorerNode exNode, BasicIdentifier id) {
		try {
			// The list is reloaded by the object ID its proxy carries, as the node group properties do.
			DistributionList list = NetworkMRHelper.getDistributionListDM(id).get(((DistributionList) (Object) exNode.getProxy()).getObjectID());
			// The node count is the length of the list's node ID array.
			setValues(new String[] { list.getName(), list.getDescription(), Integer.toString(list.getNodeIDs().length) });
		} catch (Exception ex) {
			logger.debug("Distribution list couldn't be loaded for quick view.", ex);
			// Any failure, including a null list reaching getName, marks the node as not connected
			// instead of propagating.
			setNotConnected(exNode);
		}
	}

}
