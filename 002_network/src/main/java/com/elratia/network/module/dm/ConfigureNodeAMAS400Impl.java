/*
 * Builds a ConfigureNodeAM backed by ConfigureNodeAMAS400. It creates a temporary pool from the
 * system name and credentials, then asks a LibraryManager on that pool for the library to pass
 * along with the pool.
 */
package com.elratia.network.module.dm;

import com.elratia.common.as400.access.AS400PoolManager;
import com.elratia.common.as400.access.LibraryManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.network.access.as400.ConfigureNodeAMAS400;
import com.elratia.network.core.dm.ConfigureNodeAM;
import com.ibm.as400.data.PcmlException;

public abstract class ConfigureNodeAMAS400Impl {

	/**
	 * This method gets instance of ConfigureNodeAMAS400 and returns it.
	 */
	public static ConfigureNodeAM getConfigureNodeAMAS400Manager(
		String dftLibrary, String systemName, String user, String password)
		throws ResourceUnavailableException, PcmlException {
		String pool =
			AS400PoolManager.createTempPool(systemName, user, password);
		String library = dftLibrary;
		try {
			LibraryManager lm = new LibraryManager(pool);
			library = lm.getLibraryName(InstalledProduct.getApplCode(10));
		} catch (PcmlException ex) {
			// A PcmlException from the library lookup is rethrown as ResourceUnavailableException,
			// so no manager is built without a resolved library.
			throw new ResourceUnavailableException(
				"The Library Manager could not be loaded.",
				ex);
		}
		ConfigureNodeAMAS400 cnam = null;
		cnam = new ConfigureNodeAMAS400(pool, library);

		return cnam;
	}
}
