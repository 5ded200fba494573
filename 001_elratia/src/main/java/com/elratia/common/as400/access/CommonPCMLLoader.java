/*
 * Builds and registers, in ManagerRegistry, the managers that reach an AS400 connection pool, and
 * removes them again on unload. loadAll runs three steps in a fixed order. First it registers the
 * common managers, reading the remote interface release first and the remote time zone along the
 * way. Then it copies the installed-product list into the InstalledProducts singleton. Last it
 * registers extra managers for each product found installed. Every registration goes through
 * loadPCMLManager, which stamps shared settings, appends the current suffix and records the name
 * so unloadAll can remove exactly what was registered.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.alert.RecipientAMAS400;
import com.elratia.common.as400.busobj.OS400LibraryList;
import com.elratia.common.as400.console.ConsoleProgramCallPCML;
import com.elratia.common.as400.dm.ISystemValueManager;
import com.elratia.common.as400.ex.RobotSyslibUnavailableException;
import com.elratia.common.as400.network.StatusMessageAMAS400;
import com.elratia.common.as400.schedule.CommonScheduleJobPCML;
import com.elratia.common.as400.schedule.ReservedCommandVariableAMAS400;
import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.AbstractManagerLoader;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.busobj.InstalledProducts;
import com.elratia.common.core.busobj.LocalizedDate;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.RelMod;
import com.ibm.as400.data.PcmlException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommonPCMLLoader extends AbstractManagerLoader {

	private final static Logger logger = LogManager.getLogger(CommonPCMLLoader.class);

	/**
	 * Registered names in registration order, read back after any suffix was applied, so they
	 * match the registry keys unloadAll removes.
	 */
	private ArrayList<String> managerIDs = new ArrayList<String>();

	private String as400PoolName = null;
	/**
	 * Current suffix used both when naming managers and when ccsidOfDBField looks up the system
	 * value manager; product loaders swap it briefly and restore it from originalSuffix.
	 */
	private String suffix;
	private String originalSuffix;
	private String applicationName = null;
	private String rsldftOverride = null;
	/**
	 * Filled from the RelMod data manager before any manager is registered, then given to every
	 * manager by loadPCMLManager.
	 */
	private RelMod interfaceRelMod = null;

	private ProductSupportPCML productManager;
	/**
	 * Assigned as the last common manager; loadInstalledProducts and the console and alert loaders
	 * read it, so they must run after loadCommonPCMLManagers.
	 */
	private InstalledProductsDMAS400 ipDM;

	private boolean overrideAs400ObjectCcsid;
	/**
	 * Lets the override be decided once, on the first AS400 manager; as nothing else in this class
	 * sets these fields, every AS400 manager receives true.
	 */
	private boolean overrideAs400ObjectCcsidFlagHasBeenSet;

	private String aspGroup;

	/**
	 * Passes a null suffix, which loadPCMLManager treats as no suffix, so managers keep their own
	 * names.
	 */
	public CommonPCMLLoader(String as400PoolName, String applicationName) {
		this(as400PoolName, applicationName, null);
	}

	/**
	 * A null, empty or all-blank pool name is rejected with NullPointerException; a blank
	 * application name becomes "COMMON". A null or empty suffix means names are left as the
	 * managers set them.
	 */
	public CommonPCMLLoader(String as400PoolName, String applicationName, String suffix) {
		if ((as400PoolName == null) || (as400PoolName.trim().length() < 1)) {
			throw new NullPointerException("The database AS400 pool name passed in is null.");
		}
		this.as400PoolName = as400PoolName;
		this.suffix = suffix;
		this.originalSuffix = suffix;
		if ((applicationName == null) || (applicationName.trim().length() < 1)) {
			// if there is no application name, use "COMMON".
			this.applicationName = "COMMON";
		} else {
			this.applicationName = applicationName;
		}
	}

	/**
	 * The order matters: installed products can only be read once ipDM exists, and the product
	 * step needs both the filled InstalledProducts singleton and the registered system value
	 * manager. On failure, managers already registered stay in managerIDs, so unloadAll can still
	 * remove them.
	 */
	@Override
	public void loadAll() throws ResourceUnavailableException {
		// Create the common PCML Managers
		loadCommonPCMLManagers();

		// Determine which products (with Managers) are installed, and then create their PCML
		// Managers.
		loadInstalledProducts();

		loadProductCommonManagers();

	}

	/**
	 * Each recorded name is removed in turn; a name no longer in the registry is only logged at
	 * debug level, and unloading goes on.
	 */
	public void unloadAll() {
		if (managerIDs.size() < 1) {
			logger.trace("No common PCML Data Managers exist to unload.");
		} else {
			logger.trace("Unloading PCML Data Managers.");
		}

		for (int i = 0; i < managerIDs.size(); i++) {
			String managerName = managerIDs.get(i);
			IAbstractManager removedMgr = ManagerRegistry.removeManager(managerName);
			if (removedMgr == null) {
				logger.debug("  ** Failed removing manager: " + managerName + " **");
			} else {
				logger.trace(" Common PCML Manager was removed: " + managerName);
			}
		}

		// Clears the time zone that fetchTimeZone may have set during loading.
		LocalizedDate.setLocalTimeZone(null);
	}

	/**
	 * Order matters here: the name is read back after setName, so the recorded ID matches what
	 * registerManager uses.
	 */
	private void loadPCMLManager(AbstractManager manager) {
		manager.setInterfaceVersion(interfaceRelMod);

		setAdditionalManagerAttributes(manager);

		// If there is a suffix, and the name does not have the suffix, add it.
		if ((suffix != null) && (suffix.length() > 0)) {
			String name = manager.getName();
			// The endsWith test stops the suffix from being added twice, for example when a
			// manager was already named with a suffix equal to the loader's.
			if (!name.endsWith(suffix)) {
				manager.setName(name, suffix);
			}
		}

		String managerName = manager.getName();
		logger.trace(" loading PCML Manager: " + managerName);

		managerIDs.add(managerName);
		ManagerRegistry.registerManager(manager);
	}

	/**
	 * Managers that take other managers in their constructors are built after those: library and
	 * OS/400 support before product support, system values and common PCML before system
	 * information, utilities before spooled file and message description.
	 */
	private void loadCommonPCMLManagers() throws ResourceUnavailableException {
		logger.trace("Loading the Common PCML data managers.");

		try {

			AbstractAS400Manager manager;

			// Release / Modification Data
			RelModDMAS400 relModDM = new RelModDMAS400("RBTSYSLIB", as400PoolName, "SYSRELMOD",
					"RSLIVER", "COMMON.RelModDM");
			// This must come before the first loadPCMLManager call, which would otherwise stamp a
			// null interface version on the RelMod manager itself.
			try {
				interfaceRelMod = relModDM.retrieveInterfaceVersion();
			} catch (NoDataException nde) {
				logger.debug(nde);
				// A missing release record stops the whole load, since no later manager can be
				// given an interface version.
				throw new RobotSyslibUnavailableException("Unable to get Release/Modification data.",
						nde);
			}

			loadPCMLManager(relModDM);

			// The Library list manager.
			LibraryManager libManager = new LibraryManager(as400PoolName);
			loadPCMLManager(libManager);

			// OS/400 Support Validator
			OS400SupportPCML os400SupportManager = new OS400SupportPCML(as400PoolName);
			loadPCMLManager(os400SupportManager);

			// Product Support Validator
			productManager = new ProductSupportPCML(as400PoolName, libManager, os400SupportManager);
			loadPCMLManager(productManager);

			// The IFS File Manager
			manager = new IFSFileManager(as400PoolName);
			loadPCMLManager(manager);

			// The IFS File Data Manager
			manager = new IFSJavaFileDMAS400(as400PoolName, "COMMON.IFSJavaFileDM");
			loadPCMLManager(manager);

			// License Information Manager
			manager = new OS400ProductLicenseDMAS400(as400PoolName);
			loadPCMLManager(manager);

			// License Information Manager
			manager = new LicensedProductDMAS400(as400PoolName);
			loadPCMLManager(manager);

			// Softcommand Licensed Product Manager
			manager = new SoftCmdLicenseDMAS400(as400PoolName);
			loadPCMLManager(manager);

			// OS/400 Data Queue DM
			manager = new OS400DataQueueDMAS400(as400PoolName, "COMMON.OS400DataQueueDM");
			loadPCMLManager(manager);

			// OS/400 Job Data Manager
			manager = new OS400JobDMAS400(as400PoolName, "COMMON.OS400JobDM");
			loadPCMLManager(manager);

			// OS/400 Job Action Manager
			manager = new OS400JobAMAS400(as400PoolName, "COMMON.OS400JobAM");
			loadPCMLManager(manager);

			// OS/400 Message Manager
			manager = new OS400MessageDMAS400(as400PoolName, null, "COMMON.OS400MessageDM");
			loadPCMLManager(manager);

			// OS/400 User Profile Manager
			manager = new OS400ProfileDMAS400(as400PoolName, "COMMON.OS400ProfileDM");
			loadPCMLManager(manager);

			// IAS400CommonPCMLManager
			AS400CommonPCMLManager commonMgr = new AS400CommonPCMLManager(
					"COMMON.IAS400CommonPCMLManager", as400PoolName);
			loadPCMLManager(commonMgr);

			// SystemValue Manager
			SystemValueManager sysValMgr = new SystemValueManager(as400PoolName);
			loadPCMLManager(sysValMgr);

			// Runs right after the system value manager exists because it reads QUTCOFFSET and
			// QTIMZON through it; it logs its own failures and never throws, so loading goes on
			// without a time zone.
			fetchTimeZone(sysValMgr);

			// SystemInformationDM
			AbstractManager iManager = new SystemInformationDMAS400(sysValMgr, commonMgr,
					"COMMON.SystemInformationDM");
			loadPCMLManager(iManager);

			// Get DB OS/400 commands information
			manager = new OS400CommandInfoPCML(as400PoolName);
			loadPCMLManager(manager);

			// IAS400DateConversionProgramCall
			manager = new DateConversionProgramCallPCML(as400PoolName);
			loadPCMLManager(manager);

			// OS400SpooledFileAM
			manager = new OS400SpooledFileAMAS400(as400PoolName, "COMMON.OS400SpooledFileAM");
			loadPCMLManager(manager);

			// OS400UtilitiesAM
			OS400UtilitiesAMAS400 os400UtilitiesAM = new OS400UtilitiesAMAS400(as400PoolName,
					"COMMON.OS400UtilitiesAM");
			loadPCMLManager(os400UtilitiesAM);

			// OS/400 Spooled File Data Manager; takes the OS400UtilitiesAM as a constructor
			// argument.
			manager = new OS400SpooledFileDMAS400(as400PoolName, "COMMON.OS400SpooledFileDM",
					os400UtilitiesAM);
			loadPCMLManager(manager);

			// OS/400 message description Data Manager.
			manager = new OS400MessageDescriptionDMAS400(as400PoolName,
					"COMMON.OS400MessageDescriptionDM", os400UtilitiesAM);
			loadPCMLManager(manager);

			// OS400ServerInformationDM
			manager = new OS400ServerInfoDMAS400(as400PoolName, null, "COMMON.ServerInfoDM");
			loadPCMLManager(manager);

			// OS400SystemStatusDM
			manager = new OS400SystemStatusDMAS400(as400PoolName, "COMMON.OS400SystemStatusDM");
			loadPCMLManager(manager);

			// OS400DiskStatusDM
			manager = new OS400DiskStatusDMAS400(as400PoolName, "COMMON.OS400DiskStatusDM");
			loadPCMLManager(manager);

			// The Implicit User List Manager
			AS400UserListManager userListMgr = new AS400UserListManager(as400PoolName,
					"COMMON.UserListManager");
			// The same manager class is registered under two IDs, so both lookups resolve.
			loadPCMLManager(userListMgr);

			// Get the User List Manager using the explicit manager ID
			userListMgr = new AS400UserListManager(as400PoolName, "COMMON.AS400UserListManager");
			loadPCMLManager(userListMgr);

			// RemoteFileAM
			RemoteFileAMAS400 fileAM = new RemoteFileAMAS400(as400PoolName, "COMMON.RemoteFileAM");
			loadPCMLManager(fileAM);

			// InstalledProductsDMAS400
			ipDM = new InstalledProductsDMAS400(as400PoolName, "COMMON.InstalledProductsDM");
			loadPCMLManager(ipDM);

		} catch (Exception ex) {
			if (ex instanceof ResourceUnavailableException)
				throw (ResourceUnavailableException) ex;

			throw new ResourceUnavailableException("Unable to create a Common PCML manager.", ex);
		}
	}

	/**
	 * For each application code, the product is looked up under the direct-connect interface, and
	 * its library name is handed to that product's loader only when the product is present and
	 * marked installed.
	 */
	private void loadProductCommonManagers() throws ResourceUnavailableException {
		logger.trace("Loading the Product Common PCML data managers.");

		try {
			String code;

			// AppCode=2: Alerting
			code = InstalledProduct.getApplCode(2);
			InstalledProduct ip = InstalledProducts.getInstance().getInstalledProduct(code,
					ProductIID.DIRECT_CONNECT);
			if ((ip != null) && ip.isInstalled()) {
				loadAlertManagers(ip.getLibraryName());
			}

			// AppCode=3: Console
			code = InstalledProduct.getApplCode(3);
			ip = InstalledProducts.getInstance().getInstalledProduct(code,
					ProductIID.DIRECT_CONNECT);
			if ((ip != null) && ip.isInstalled()) {
				loadConsoleManagers(ip.getLibraryName());
			}

			// AppCode=10: Network
			code = InstalledProduct.getApplCode(10);
			ip = InstalledProducts.getInstance().getInstalledProduct(code,
					ProductIID.DIRECT_CONNECT);
			if ((ip != null) && ip.isInstalled()) {
				loadNetworkManagers(ip.getLibraryName());
			}

			// AppCode=1: Schedule
			code = InstalledProduct.getApplCode(1);
			ip = InstalledProducts.getInstance().getInstalledProduct(code,
					ProductIID.DIRECT_CONNECT);
			if ((ip != null) && ip.isInstalled()) {
				loadScheduleManagers(ip.getLibraryName());
			}

			// AppCode=28
			code = InstalledProduct.getApplCode(28);
			ip = InstalledProducts.getInstance().getInstalledProduct(code,
					ProductIID.DIRECT_CONNECT);
			if ((ip != null) && ip.isInstalled()) {
			}

			// AppCode=20
			code = InstalledProduct.getApplCode(20);
			ip = InstalledProducts.getInstance().getInstalledProduct(code,
					ProductIID.DIRECT_CONNECT);
			if ((ip != null) && ip.isInstalled()) {
			}

		} catch (Exception ex) {
			if (ex instanceof ResourceUnavailableException)
				throw (ResourceUnavailableException) ex;

			throw new ResourceUnavailableException("Unable to create a Common PCML manager.", ex);
		}
	}

	/**
	 * ccsidOfDBField runs before the suffix swap, so it finds the system value manager under the
	 * loader's own suffix. The encoding manager is then registered under "CONSOLE", and the
	 * console manager, after the restore, under the original suffix.
	 */
	private void loadConsoleManagers(String consoleLibrary) throws PcmlException {
		CcsidManager ccsidManager = new CcsidManager();
		ccsidManager.setCcsidOfDBField(ccsidOfDBField());

		AbstractManager encodingManager = ccsidManager;
		encodingManager.setName("COMMON.EncodingManager");
		temporarilyReplaceLoaderSuffixWith("CONSOLE");
		loadPCMLManager(encodingManager);
		restoreLoaderSuffix();

		AbstractAS400Manager manager = new ConsoleProgramCallPCML(as400PoolName, consoleLibrary,
				ipDM);
		loadPCMLManager(manager);
	}

	/**
	 * Same pattern as the console loader: an encoding manager registered under the "ALERT" suffix,
	 * then the recipient manager under the loader's suffix.
	 */
	private void loadAlertManagers(String alertLibrary) throws PcmlException {
		CcsidManager ccsidManager = new CcsidManager();
		ccsidManager.setCcsidOfDBField(ccsidOfDBField());

		AbstractManager encodingManager = ccsidManager;
		encodingManager.setName("COMMON.EncodingManager");
		temporarilyReplaceLoaderSuffixWith("ALERT");
		loadPCMLManager(encodingManager);
		restoreLoaderSuffix();

		AbstractAS400Manager manager = new RecipientAMAS400(as400PoolName, alertLibrary, ipDM);
		loadPCMLManager(manager);
	}

	/**
	 * Same pattern, with the encoding manager under the "NETWORK" suffix.
	 */
	private void loadNetworkManagers(String networkLibrary) throws PcmlException {
		CcsidManager ccsidManager = new CcsidManager();
		ccsidManager.setCcsidOfDBField(ccsidOfDBField());

		AbstractManager encodingManager = ccsidManager;
		encodingManager.setName("COMMON.EncodingManager");
		temporarilyReplaceLoaderSuffixWith("NETWORK");
		loadPCMLManager(encodingManager);
		restoreLoaderSuffix();

		AbstractAS400Manager manager = new StatusMessageAMAS400(as400PoolName, networkLibrary);
		loadPCMLManager(manager);
	}

	/**
	 * Same pattern, with the encoding manager under the "Schedule" suffix, followed by the
	 * schedule job and reserved command variable managers.
	 */
	private void loadScheduleManagers(String scheduleLibrary) throws PcmlException {
		CcsidManager ccsidManager = new CcsidManager();
		ccsidManager.setCcsidOfDBField(ccsidOfDBField());

		AbstractManager encodingManager = ccsidManager;
		encodingManager.setName("COMMON.EncodingManager");
		temporarilyReplaceLoaderSuffixWith("Schedule");
		loadPCMLManager(encodingManager);
		restoreLoaderSuffix();

		AbstractAS400Manager manager = new CommonScheduleJobPCML(as400PoolName, scheduleLibrary);
		loadPCMLManager(manager);

		manager = new ReservedCommandVariableAMAS400(as400PoolName, scheduleLibrary);
		loadPCMLManager(manager);

		// In environment 1, register extra schedule managers when product AppCode=14 is installed.
		if (getEnvironment() == 1) {
			String code = InstalledProduct.getApplCode(14);
			InstalledProduct ip = InstalledProducts.getInstance().getInstalledProduct(code,
					ProductIID.DIRECT_CONNECT);
			if ((ip != null) && ip.isInstalled()) {
				manager = new CommonScheduleJobPCML(as400PoolName, scheduleLibrary);
				manager.setName("COMMON.CommonScheduleJobDM", "_HPI");
				loadPCMLManager(manager);

				manager = new CommonScheduleJobPCML(as400PoolName, scheduleLibrary);
				// One list is shared by the two "_PM" managers and puts the code-14 product's
				// library ahead of the schedule library; the "_HPI" manager keeps its default
				// list.
				OS400LibraryList libl = new OS400LibraryList();
				libl.addLibrary(ip.getLibraryName());
				libl.addLibrary(scheduleLibrary);
				manager.setLibraryList(libl);
				manager.setName("COMMON.CommonScheduleJobDM", "_PM");
				loadPCMLManager(manager);

				manager = new ReservedCommandVariableAMAS400(as400PoolName, scheduleLibrary);
				manager.setLibraryList(libl);
				manager.setName("COMMON.ReservedCommandVariableAM", "_PM");
				loadPCMLManager(manager);
			}
		}
	}

	/**
	 * Requires the system value manager under the current suffix; getManagerOrFail handles a
	 * missing one. A retrieval failure becomes a RuntimeException, which loadProductCommonManagers
	 * wraps as ResourceUnavailableException. Example: QCCSID 65535 gives 37, while QCCSID 273
	 * gives 273 unchanged.
	 */
	private int ccsidOfDBField() {
		int qccsid = 0;

		ISystemValueManager systemValueAM = (ISystemValueManager) ManagerRegistry.getManagerOrFail(
				"COMMON.SystemValueManager", suffix);
		try {
			Integer ccsidSystemValue = (Integer) systemValueAM.getSystemValue("QCCSID");
			qccsid = ccsidSystemValue.intValue();
		} catch (ResourceUnavailableException ex) {
			throw new RuntimeException("Error retrieving the QCCSID System value.", ex);
		}

		// 65535 means no conversion; fall back to CCSID 37.
		if (qccsid == 65535) {
			return 37;
		} else {
			return qccsid;
		}
	}

	private void temporarilyReplaceLoaderSuffixWith(String tempSuffix) {
		suffix = tempSuffix;
	}

	private void restoreLoaderSuffix() {
		suffix = originalSuffix;
	}

	/**
	 * Only AS400 managers get the CCSID override; other managers pass through untouched.
	 */
	private void setAdditionalManagerAttributes(AbstractManager manager) {
		if (manager instanceof AbstractAS400Manager) {
			AbstractAS400Manager am = (AbstractAS400Manager) manager;
			if (!overrideAs400ObjectCcsidFlagHasBeenSet) {
				overrideAs400ObjectCcsid = true;
				overrideAs400ObjectCcsidFlagHasBeenSet = true;
			}
			am.setOverrideAS400ObjectCcsid(overrideAs400ObjectCcsid);
		}
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getAs400PoolName() {
		return as400PoolName;
	}

	public String getRsldftOverride() {
		return rsldftOverride;
	}

	/**
	 * Copies every product reported by ipDM into the singleton under the direct-connect interface;
	 * ipDM must already be set by loadCommonPCMLManagers.
	 */
	private void loadInstalledProducts() throws ResourceUnavailableException {
		InstalledProducts ips = InstalledProducts.getInstance();
		InstalledProduct[] ip = ipDM.getInstalledProducts();
		for (int i = 0; i < ip.length; i++) {
			ips.add(ip[i], ProductIID.DIRECT_CONNECT);
		}
	}

	/**
	 * QUTCOFFSET is read before anything else, so if it cannot be read the outer catch logs and
	 * the local time zone is left unchanged. The QTIMZON name is tried first, through the table
	 * and then through guessTimeZone; the offset is used only when that yields no zone or throws.
	 */
	private void fetchTimeZone(SystemValueManager mgr) {
		try {
			TimeZone tz = null;
			// TimeZone.getTimeZone returns GMT for an unknown ID, so a result equal to this zone
			// marks a name Java did not recognize.
			TimeZone jdkErrorTZ = TimeZone.getTimeZone("A really bogus timezone ID");

			String offsetString = (String) mgr.getSystemValue("QUTCOFFSET");

			String tzString = null;
			try {
				tzString = (String) mgr.getSystemValue("QTIMZON");
				tzString = tzString.trim();
				String javaTZ = lookupIBMTimeZone(tzString);
				if (javaTZ != null) {
					tzString = javaTZ;
					tz = TimeZone.getTimeZone(javaTZ);
				} else {
					tz = guessTimeZone(tzString);
				}
			} catch (Exception ex) {
				// Any failure retrieving or converting QTIMZON falls back to the UTC offset.
				if (tzString == null)
					logger.trace(
							"System does not support QTIMZON system value. Using UTC offset instead.",
							ex);
				else
					logger.trace("Unable to parse timezone " + tzString
							+ ", Using UTC offset instead.", ex);
				tz = null;
			}

			// Reached when QTIMZON is absent, unparsable, not in the table, or when guessTimeZone
			// finds no letters after a run of digits.
			if (tz == null) {
				// remove non-digit characters after the leading sign
				StringBuffer sb = new StringBuffer(offsetString);
				// The loop stops above index 0 so a leading sign survives. Example: "-05:00"
				// becomes "-0500", giving "GMT-0500", which Java reads as five hours behind UTC.
				for (int i = sb.length() - 1; i > 0; i--) {
					char c = sb.charAt(i);
					if (!Character.isDigit(c)) {
						sb.deleteCharAt(i);
					}
				}
				String correctedOffset = sb.toString();

				tz = TimeZone.getTimeZone("GMT" + correctedOffset);
				// An unrecognized offset throws ParseException, which the outer catch logs, so no
				// time zone is set.
				if (tz.equals(jdkErrorTZ)) {
					throw new ParseException(offsetString + " [" + correctedOffset + "]", 0);
				}
			}

			if (tz != null) {
				logger.trace("Remote system timezone is interpreted as " + tz.getID());
				LocalizedDate.setLocalTimeZone(tz);
			}
		} catch (Exception ex) {
			logger.debug("Unable to determine the time zone of this system.", ex);
		}
	}

	/**
	 * Drops trailing digits, then returns the zone named by the text after the first run of
	 * digits. Example: "QN0500EST3" becomes "QN0500EST"; the digits end at index 6, so "EST" is
	 * looked up. A name with no letters after digits returns null. An ID Java does not know throws
	 * ParseException, which sends the caller to the offset.
	 */
	private TimeZone guessTimeZone(String tzString) throws ParseException {
		TimeZone tz = null;
		TimeZone jdkErrorTZ = TimeZone.getTimeZone("A really bogus timezone ID");

		// Strip numbers from end
		String timezone = tzString;
		while ((timezone.length() > 0)
				&& Character.isDigit(timezone.charAt(timezone.length() - 1))) {
			timezone = timezone.substring(0, timezone.length() - 1);
		}

		boolean inNumbers = false;
		for (int i = 0; i < timezone.length(); i++) {
			char c = timezone.charAt(i);
			if (!inNumbers) {
				if (Character.isDigit(c))
					inNumbers = true;
			} else {
				if (!Character.isDigit(c)) {
					String s = timezone.substring(i);
					tz = TimeZone.getTimeZone(s);

					if (tz.equals(jdkErrorTZ)) {
						throw new ParseException(timezone, i);
					} else {
						return tz;
					}
				}
			}
		}
		return tz;
	}

	/**
	 * Upper-casing makes the match case-insensitive, so "qn0600cst" maps to "America/Chicago". A
	 * null or unlisted name returns null, and the caller then tries guessTimeZone.
	 */
	private String lookupIBMTimeZone(String ibmtz) {
		String timezone;

		if (ibmtz == null)
			return null;

		timezone = ibmtz.toUpperCase();
		if (timezone.equals("QN0500EST") || timezone.equals("QN0500EST3")) {
			return "America/New_York"; // -05:00 U.S. Eastern Standard Time
		} else if (timezone.equals("QN0500EST2")) {
			return "Etc/GMT+5"; // -05:00
		} else if (timezone.equals("QN0600CST") || timezone.equals("QN0600CST2")) {
			return "America/Chicago"; // -06:00 U.S. Central Standard Time
		} else if (timezone.equals("QN0700MST") || timezone.equals("QN0700MST3")) {
			return "America/Denver"; // -07:00 U.S. Mountain Standard Time
		} else if (timezone.equals("QN0700MST2")) {
			return "America/Phoenix"; // -07:00 U.S. Mountain Standard Time
		} else if (timezone.equals("QN0800PST") || timezone.equals("QN0800PST2")) {
			return "America/Los_Angeles"; // -08:00 U.S. Pacific Standard Time
		} else if (timezone.equals("QN0900AST") || timezone.equals("QN0900AST2")) {
			return "US/Alaska"; // -09:00 U.S. Alaska Standard Time
		} else if (timezone.equals("QN1000HAS") || timezone.equals("QN1000HAS2")) {
			return "US/Hawaii"; // -10:00 U.S. Hawaii-Aleutian Standard Time
		} else if (timezone.equals("QP0400UTC2")) {
			return "Asia/Aqtau"; // +04:00
		} else if (timezone.equals("QN0400UTC2")) {
			return "America/Caracas"; // -04:00
		} else if (timezone.equals("QN0430UTCS")) {
			return "America/Caracas"; // -04:30
		} else if (timezone.equals("QN0400AST")) {
			return "Atlantic/Bermuda"; // -04:00
		} else if (timezone.equals("QN0400AST2")) {
			return "Atlantic/Bermuda"; // -04:00
		} else if (timezone.equals("QP0800BST")) {
			return "Asia/Shanghai"; // +08:00 Beijing Time
		} else if (timezone.equals("QP0800JIST")) {
			return "Asia/Hong_Kong"; // +08:00
		}

		return null;
	}

	public void setAspGroup(String aspGroup) {
		this.aspGroup = aspGroup;
	}

	public String getAspGroup() {
		return aspGroup;
	}
}
