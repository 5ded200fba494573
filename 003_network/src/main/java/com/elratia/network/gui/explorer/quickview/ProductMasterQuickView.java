/*
 * Shows a product master in the explorer quick view as four labelled rows. The rows are filled
 * straight from the explorer node's proxy, with no reload from a data manager, so the identifier
 * passed to loadData is not used.
 */
package com.elratia.network.gui.explorer.quickview;

import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductMasterProxy;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Quick view for a product master: its name, description, version and library, as its proxy carries them.
 */
public class ProductMasterQuickView extends ValuesQuickView {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductMasterQuickView.class.getName());

	private static final Logger logger = LogManager.getLogger(ProductMasterQuickView.class);

	public ProductMasterQuickView() {
		super(new String[] { rbh.getStdMsg("name_noun"), rbh.getStdMsg("description"), rbh.getText("version"), rbh.getText("library") });
	}

	public void loadData(ExplorerNode exNode, BasicIdentifier id) {
		try {
			// Casting through Object throws ClassCastException for any other proxy type. The catch
			// below turns that into the node's name and not-connected rows.
			ProductMasterProxy master = (ProductMasterProxy) (Object) exNode.getProxy();
			setValues(new String[] { master.getName(), master.getDescription(), master.getVersion(), master.getProductMasterLibrary() });
		} catch (Exception ex) {
			logger.debug("Product master couldn't be loaded for quick view.", ex);
			setNotConnected(exNode);
		}
	}

}
