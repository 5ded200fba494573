/*
 * Registers the common JDBC data managers in ManagerRegistry for each product group found
 * installed, and later removes them. loadAll first reads the interface version through RelModDM,
 * because registerManager stamps that version on every manager. It then tries the ALERT, SCHEDULE,
 * CLIENT, REPORTS and NETWORK groups in turn, looking up an installed product to get its library
 * name. A failure in one group is recorded and the rest still load, and at the end one
 * ResourceUnavailableException names every failed group. registerManager applies the suffix and
 * remembers each final name, which is the list unloadAll removes.
 */
package com.elratia.common.access;

import com.elratia.common.access.alert.RecipientJDBC;
import com.elratia.common.access.client.ClientJDBC;
import com.elratia.common.access.network.RuntimeNodeProxyDMJdbc;
import com.elratia.common.access.reports.ReportSetProxyDMJdbc;
import com.elratia.common.access.schedule.CommonCalendarObjectDMJdbc;
import com.elratia.common.access.schedule.CommonReservedCommandVariableDMJdbc;
import com.elratia.common.access.schedule.CommonScheduleJobListJDBC;
import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.AbstractManagerLoader;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.busobj.InstalledProducts;
import com.elratia.common.core.dm.EncodingManager;
import com.elratia.common.core.dm.RelModDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.RelMod;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommonJDBCLoader extends AbstractManagerLoader
{
	private static final Logger logger = LogManager.getLogger(CommonJDBCLoader.class);

	/**
	 * Database URL handed to every manager this loader constructs.
	 */
	private String url;
	/**
	 * Selects which RelModDM is used and is appended to manager names; null or empty leaves names
	 * unchanged.
	 */
	private String suffix;

	/**
	 * Names exactly as registered, after any suffix, which unloadAll later removes from the
	 * registry.
	 */
	private ArrayList<String> jdbcManagerIDs = new ArrayList<String>();
	/**
	 * Set by loadAll before any manager is built, then copied onto each manager in
	 * registerManager.
	 */
	private RelMod interfaceVersion;

	public CommonJDBCLoader(String url)
	{
		this(url, null);
	}

	/**
	 * A whitespace-only URL is rejected just like null, with a NullPointerException; suffix is not
	 * checked.
	 */
	public CommonJDBCLoader(String url, String suffix)
	{
		if (url == null || url.trim().length() < 1)
			throw new NullPointerException("The database URL passed in is null.");

		this.url = url;
		this.suffix = suffix;
	}

	public void loadAll() throws ResourceUnavailableException
	{
		try
		{
			// A NoDataException while reading the version becomes ResourceUnavailableException,
			// and loadAll stops before any group loads.
			RelModDM relmodDM = (RelModDM) ManagerRegistry.getManagerOrFail("COMMON.RelModDM", suffix);

			interfaceVersion = relmodDM.retrieveInterfaceVersion();
		}
		catch (NoDataException nde)
		{
			logger.debug(nde);
			throw new ResourceUnavailableException("Unable to get Release/Modification data.", nde);
		}

		logger.trace("Loading all Common JDBC Data Managers.");

		List<String> failedList = new ArrayList<String>();
		// Holds only the latest failure, so if ALERT and REPORTS both fail, the REPORTS exception
		// becomes the cause.
		Throwable badThing = null;

		// -----------------------------------------------------
		// ALERT managers
		// -----------------------------------------------------
		try
		{
			// A product that is absent (null) or not installed is skipped silently and is not
			// counted as a failure.
			String code = InstalledProduct.getApplCode(2);
			InstalledProduct ip = InstalledProducts.getInstance().getInstalledProduct(code, ProductIID.DIRECT_CONNECT);
			if (ip != null)
				if (ip.isInstalled())
					loadAlertManagers(ip.getLibraryName());
		}
		catch (Exception ex)
		{
			logger.debug("Unable to start up Common Alert managers", ex);
			failedList.add("ALERT");
			badThing = ex;
		}

		// -----------------------------------------------------
		// SCHEDULE managers
		// -----------------------------------------------------
		try
		{
			String code = InstalledProduct.getApplCode(1);
			InstalledProduct ip = InstalledProducts.getInstance().getInstalledProduct(code, ProductIID.DIRECT_CONNECT);
			if (ip != null)
				if (ip.isInstalled())
					loadScheduleManagers(ip.getLibraryName());
		}
		catch (Exception ex)
		{
			logger.debug("Unable to start up Common Schedule managers", ex);
			failedList.add("SCHEDULE");
			badThing = ex;
		}

		// -----------------------------------------------------
		// CLIENT managers
		// -----------------------------------------------------
		try
		{
			String code = InstalledProduct.getApplCode(28);
			InstalledProduct ip = InstalledProducts.getInstance().getInstalledProduct(code, ProductIID.DIRECT_CONNECT);
			if (ip != null)
				if (ip.isInstalled())
					loadClientManagers(ip.getLibraryName());
		}
		catch (Exception ex)
		{
			logger.debug("Unable to start up Common Client managers", ex);
			failedList.add("CLIENT");
			badThing = ex;
		}

		// -----------------------------------------------------
		// REPORTS managers
		// -----------------------------------------------------
		try
		{
			String code = InstalledProduct.getApplCode(20);
			InstalledProduct ip = InstalledProducts.getInstance().getInstalledProduct(code, ProductIID.DIRECT_CONNECT);
			if (ip != null)
				if (ip.isInstalled())
					loadReportsManagers(ip.getLibraryName());
		}
		catch (Exception ex)
		{
			logger.debug("Unable to start up Common Reports managers", ex);
			failedList.add("REPORTS");
			badThing = ex;
		}

		// -----------------------------------------------------
		// NETWORK managers
		// -----------------------------------------------------
		if (getEnvironment() == 1)
		{
			try
			{
				String code = InstalledProduct.getApplCode(9);
				InstalledProduct ip = InstalledProducts.getInstance().getInstalledProduct(code, ProductIID.DIRECT_CONNECT);

				logger.trace("HS_ASP_HOST: " + code);

				if (ip != null)
				{
					logger.trace("HS_ASP_HOST: " + ip.getLibraryName());
					logger.trace("HS_ASP_HOST: " + ip.isInstalled());
					if (ip.isInstalled())
						loadNetworkManagers(ip.getLibraryName());
				}
			}
			catch (Exception ex)
			{
				logger.debug("Unable to start up Common Network managers", ex);
				failedList.add("NETWORK");
				badThing = ex;
			}
		}
		else
		{
			try
			{
				String code = InstalledProduct.getApplCode(10);
				InstalledProduct ip = InstalledProducts.getInstance().getInstalledProduct(code, ProductIID.DIRECT_CONNECT);

				logger.trace("HS_ASP_NODE: " + code);

				if (ip != null)
				{
					logger.trace("HS_ASP_NODE: " + ip.getLibraryName());
					logger.trace("HS_ASP_NODE: " + ip.isInstalled());
					if (ip.isInstalled())
						loadNetworkManagers(ip.getLibraryName());
				}
			}
			catch (Exception ex)
			{
				logger.debug("Unable to start up Common Network managers", ex);
				failedList.add("NETWORK");
				badThing = ex;
			}
		}

		// Example: failures in ALERT and NETWORK give "The following managers failed to start:
		// ALERT, NETWORK"; managers from the groups that succeeded stay registered.
		if (failedList.size() > 0)
		{
			// Construct the error string.
			StringBuffer sb = new StringBuffer("The following managers failed to start: ");
			boolean firstOne = true;

			for (Iterator iterator = failedList.iterator(); iterator.hasNext();)
			{
				if (!firstOne)
					sb.append(", ");

				sb.append(iterator.next());
				firstOne = false;
			}

			throw new ResourceUnavailableException(sb.toString(), badThing);
		}
	}

	private void loadAlertManagers(String alertLibrary)
	{
		// The encoding manager is looked up under the "ALERT" qualifier and set on the recipient
		// manager before registration.
		EncodingManager encodingManager = (EncodingManager) ManagerRegistry.getManager("COMMON.EncodingManager", "ALERT");

		String managerID = "COMMON.RecipientDM";
		AbstractDatabaseManager mgr = new RecipientJDBC(url, alertLibrary, managerID);
		mgr.setEncodingManager(encodingManager);

		registerManager(mgr);

		logger.trace("  Loaded Alert Common JDBC data manager: " + mgr.getName());
	}

	private void loadScheduleManagers(String scheduleLibrary)
	{
		EncodingManager encodingManager = (EncodingManager) ManagerRegistry.getManager("COMMON.EncodingManager", "SCHEDULE");

		// The schedule group registers three managers, and only this job list manager gets the
		// encoding manager; if a later constructor throws, the earlier ones stay registered and
		// the group is reported as SCHEDULE.
		String managerID = "COMMON.CommonScheduleJobListDM";
		AbstractDatabaseManager mgr = new CommonScheduleJobListJDBC(url, scheduleLibrary, managerID);
		mgr.setEncodingManager(encodingManager);

		registerManager(mgr);

		logger.trace("  Loaded Schedule Common JDBC data manager: " + mgr.getName());

		// ---------------------------------------
		// CALENDAR MANAGERS
		// ---------------------------------------

		managerID = "COMMON.CommonCalendarDM";
		mgr = new CommonCalendarObjectDMJdbc(url, scheduleLibrary, managerID);

		registerManager(mgr);

		logger.trace("  Loaded Calendar Common JDBC data manager: " + mgr.getName());

		// ---------------------------------------
		// RESERVED COMMAND MANAGERS
		// ---------------------------------------

		managerID = "COMMON.ReservedCommandVariableDM";
		mgr = new CommonReservedCommandVariableDMJdbc(url, scheduleLibrary, managerID);

		registerManager(mgr);

		logger.trace("  Loaded Reserved Command Variable Common JDBC data manager: " + mgr.getName());
	}

	private void loadClientManagers(String clientLibrary)
	{
		String managerID = "COMMON.ClientDM";
		AbstractManager mgr = new ClientJDBC(url, clientLibrary, managerID);

		registerManager(mgr);

		logger.trace("  Loaded Client Common JDBC data manager: " + mgr.getName());
	}

	private void loadReportsManagers(String reportsLibrary) throws IOException
	{
		// The mapping file is loaded from the classpath through this class's loader with
		// validation on; an IOException here is recorded as a REPORTS failure.
		String path = "com/elratia/common/access/reports/dbmap.xml";
		boolean validate = true;

		SQLManagerHelper helper = new SQLManagerHelper(path, validate, getClass().getClassLoader());

		String managerID = "COMMON.ReportSetProxyDM";
		AbstractManager mgr = new ReportSetProxyDMJdbc(url, reportsLibrary, managerID, helper);

		registerManager(mgr);

		logger.trace("  Loaded Reports Common JDBC data manager: " + mgr.getName());
	}

	private void loadNetworkManagers(String nodeLibrary) throws IOException, ResourceUnavailableException
	{
		String managerID = "NETWORK.RuntimeNodeProxyDM";

		// Any exception is wrapped in ResourceUnavailableException, which loadAll catches and
		// records as NETWORK.
		try
		{
			AbstractManager mgr = new RuntimeNodeProxyDMJdbc(url, nodeLibrary, managerID);
			registerManager(mgr);
			logger.trace("  Loaded Network Node Common JDBC data manager: " + mgr.getName());
		}
		catch (Exception ex)
		{
			throw new ResourceUnavailableException("Unable to load Network Node Common JDBC data manager", ex);
		}
	}

	private void registerManager(AbstractManager mgr)
	{
		mgr.setInterfaceVersion(interfaceVersion);

		// Example: with suffix "X", "COMMON.ClientDM" is registered as "COMMON.ClientDM.X"; a name
		// that already ends with "X" is left unchanged.
		if (suffix != null && suffix.length() > 0)
		{
			String name = mgr.getName();
			if (!name.endsWith(suffix))
				mgr.setName(name + "." + suffix);
		}

		// The name is recorded after the suffix is applied, so unloadAll removes the same key that
		// was registered.
		ManagerRegistry.registerManager(mgr);
		jdbcManagerIDs.add(mgr.getName());
	}

	/**
	 * Removes each recorded name in load order; a name the registry no longer holds is only logged
	 * at debug level and is not treated as an error.
	 */
	public void unloadAll() throws ResourceUnavailableException
	{
		if (jdbcManagerIDs.size() < 1)
			logger.trace("No common JDBC Data Managers exist to unload.");
		else
			logger.trace("Unloading JDBC Data Managers.");

		for (int i = 0; i < jdbcManagerIDs.size(); i++)
		{
			String managerName = jdbcManagerIDs.get(i);

			IAbstractManager removedMgr = ManagerRegistry.removeManager(managerName);

			if (removedMgr == null)
				logger.debug("  ** Failed removing manager: " + managerName + " **");
			else
				logger.trace("  Common JDBC Manager was removed: " + managerName);
		}
	}
}
