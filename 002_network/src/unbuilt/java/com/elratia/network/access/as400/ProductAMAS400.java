/*
 * Implements ProductAM for the host, but the poll method returns false without contacting the
 * system.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.dm.ProductAM;
import com.ibm.as400.data.PcmlException;

public class ProductAMAS400 extends AbstractProgramCallManager implements ProductAM {
	private static final String PCML_FILE = "com.elratia.network.access.as400.productpoll";

	public ProductAMAS400(String poolName) throws PcmlException {
		super(PCML_FILE, poolName);
		setName("NETWORK.ProductAM");
	}

	@Override
	public boolean poll(ProductIID productIId, String pollingAPI) {
		// Returns false for every product and polling API; the loaded PCML document is not used.
		return false;
	}

}
