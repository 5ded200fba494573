/*
 * Opens a temporary AS400 connection pool for the given system and credentials, looks up the
 * product library on it, and returns a HostControlAMAS400 bound to that pool and library.
 */
package com.elratia.network.guias400;

import com.elratia.common.as400.access.AS400PoolManager;
import com.elratia.common.as400.access.LibraryManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.access.as400.HostControlAMAS400;
import com.elratia.network.core.dm.HostControlAM;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.data.PcmlException;

import javax.security.auth.login.LoginException;

public abstract class HostControlAMAS400Impl
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostControlAMAS400Impl.class.getName());

	public static HostControlAM getHostControlAMAS400Manager(String dftLibrary, String systemName, String user, String password, boolean useSecure) throws ResourceUnavailableException, LoginException
	{
		HostControlAMAS400 cnam = null;
		String pool = null;
		String library = dftLibrary;

		try
		{
			pool = AS400PoolManager.createTempPool(systemName, user, password, useSecure);
		}
		catch (ResourceUnavailableException ex)
		{
			// A security failure while creating the pool is reported as a LoginException carrying
			// the cause's message. Any other cause is rethrown unchanged.
			if (ex.getCause() instanceof AS400SecurityException)
				throw new LoginException(ex.getCause().getMessage());
			else
				throw ex;
		}

		try
		{
			LibraryManager lm = new LibraryManager(pool);
			library = lm.getLibraryName(InstalledProduct.getApplCode(9));
		}
		catch (PcmlException ex)
		{
			// A PCML failure during the library lookup becomes a ResourceUnavailableException with
			// a localized message.
			throw new ResourceUnavailableException(rbh.getText("the_library_manager_could_not_be_loaded"), ex);
		}

		cnam = new HostControlAMAS400(pool, library);
		return cnam;
	}

}
