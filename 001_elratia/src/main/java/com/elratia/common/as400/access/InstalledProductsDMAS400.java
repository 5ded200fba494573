/*
 * Lists the installed products by calling one host program through a shared PCML document and
 * turning its output array into InstalledProduct objects. A pooled connection is borrowed, given
 * the current user's ASP group, and bound to the document while its lock is held. The connection
 * is released in every outcome.
 */
package com.elratia.common.as400.access;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.dm.InstalledProductsDM;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

public class InstalledProductsDMAS400 extends AbstractProgramCallManager implements InstalledProductsDM {

	private static final String PCML_FILE = "com.elratia.common.as400.access.rsl509";

	public InstalledProductsDMAS400(String nameOfPool, String managerName) throws PcmlException {
		super(PCML_FILE, nameOfPool);
		ValidationHelper.checkForNull("Manager Name", managerName);
		this.setName(managerName);
	}

	@Override
	public InstalledProduct[] getInstalledProducts() throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		InstalledProduct[] retval = null;

		try {
			as400 = this.borrowConnection();
			as400.setASPGroup("*CURUSR");

			synchronized (this.pcml) {

				if (as400 instanceof WrappedAS400Secure) {
					this.pcml.setSystem((SecureAS400) as400);
				} else {
					this.pcml.setSystem((AS400) as400);
				}

				// The count is zeroed before the call so that a result an earlier call left in the
				// shared document is not sent in. After the call it gives the number of entries to
				// read.
				this.pcml.setIntValue("RSL509.P1COUNT", 0);

				this.doCall("RSL509");

				int count = this.pcml.getIntValue("RSL509.P1COUNT");

				retval = new InstalledProduct[count];

				for (int i = 0; i < count; i++) {
					// The index picks element i of the P1PRODUCTS array; with a count of 3,
					// entries 0, 1 and 2 are read.
					int[] index = { i };

					String applCode = (String) this.pcml.getValue("RSL509.P1PRODUCTS.CODE", index);
					String lib = (String) this.pcml.getValue("RSL509.P1PRODUCTS.LIBRARY", index);
					String relmod = (String) this.pcml.getValue("RSL509.P1PRODUCTS.RELMOD.LVL", index);

					retval[i] = new InstalledProduct(applCode, relmod, lib);
				}
			}

		} catch (Exception ex) {
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException) ex;
			} else {
				throw new ResourceUnavailableException("Unable to retrieve installed products.", ex);
			}

		} finally {
			this.releaseConnection(as400);

		}

		return retval;
	}

}
