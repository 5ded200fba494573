/*
 * Loads data managers over the peer connection. loadAll installs a TLManagerRegistryPlugin around
 * the shared SimplePeer as the ManagerRegistry plugin, then checks that the product master has a
 * manager starting with the prefix given at construction. unloadAll clears the plugin again.
 */
package com.elratia.common.client.access;

import com.elratia.common.core.access.AbstractManagerLoader;
import com.elratia.common.core.access.ManagerNotFoundException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ProductMissingException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.tl.access.TLManagerRegistryPlugin;

public class VirtualDataMgrLoader extends AbstractManagerLoader {

	private String searchPrefix = null;

	public VirtualDataMgrLoader(String prefix) {
		searchPrefix = prefix;
	}

	/**
	 * @see com.elratia.common.core.access.AbstractManagerLoader#loadAll()
	 */
	public void loadAll() throws ResourceUnavailableException {
		ManagerRegistry.setPlugin(new TLManagerRegistryPlugin(SimplePeerSingleton.getSimplePeer()));

		try {
			// The returned manager is discarded. The call only proves one exists, and a miss
			// becomes ProductMissingException naming the prefix.
			ManagerRegistry.getManagerStartsWith(ProductIID.PRODUCT_MASTER_PIID, searchPrefix);
		}
		catch (ManagerNotFoundException mnfe) {
			ProductMissingException pme = new ProductMissingException("Unable to find a data manager for prefix " + searchPrefix + ".", mnfe);
			throw pme;
		}
	}

	/**
	 * @see com.elratia.common.core.access.AbstractManagerLoader#unloadAll()
	 */
	public void unloadAll() {
		ManagerRegistry.setPlugin(null);
	}
}
