package com.elratia.network.gui.explorer.quickview;

import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Quick view for a product installed on a node: its name, description, product code, release level and location.
 */
public class ProductInstanceQuickView extends ValuesQuickView {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductInstanceQuickView.class.getName());

	private static final Logger logger = LogManager.getLogger(ProductInstanceQuickView.class);

	public ProductInstanceQuickView() {
		super(new String[] { rbh.getStdMsg("name_noun"), rbh.getStdMsg("description"), rbh.getText("product_code"), rbh.getStdMsg("release_level"), rbh.getText("location") });
	}

	public void loadData(ExplorerNode exNode, BasicIdentifier id) {
		try {
			// The product is reloaded by the product IID its proxy carries, as its properties do.
			ProductInstance product = NetworkMRHelper.getProductInstanceDM(id).get(exNode.getProxy().getProductIID());
			setValues(new String[] { product.getName(), product.getDescription(), product.getProductCode(), product.getRelmod(), product.getLocation() });
		} catch (Exception ex) {
			logger.debug("Product instance couldn't be loaded for quick view.", ex);
			setNotConnected(exNode);
		}
	}

}
