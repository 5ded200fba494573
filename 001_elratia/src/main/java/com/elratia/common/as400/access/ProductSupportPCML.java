/*
 * Decides whether an application is installed and reports its release/modification string. It
 * looks up the application's library through the library manager, then reads the character data
 * area named after the application code plus "RELMOD" in that library through the support manager.
 * isInstalled is true only when getRelMod returns a value. Application codes and descriptions come
 * from the static lookups on InstalledProduct.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.dm.ILibraryManager;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.ProductSupportDM;
import com.elratia.common.core.util.ValidationHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductSupportPCML extends AbstractAS400Manager implements ProductSupportDM {
	private static final Logger logger = LogManager.getLogger(ProductSupportPCML.class);

	private ILibraryManager libraryManager;
	private OS400SupportDM supportManager;

	public ProductSupportPCML(String poolName, ILibraryManager libraryManager, OS400SupportDM supportManager) {
		super(poolName);
		setName("COMMON.ProductSupportDM");
		setSuffix(poolName);

		ValidationHelper.checkForNull("Library manager", libraryManager);
		this.libraryManager = libraryManager;

		ValidationHelper.checkForNull("Support manager", supportManager);
		this.supportManager = supportManager;
	}

	public String getAppString(int appIndex) {
		return InstalledProduct.getApplCode(appIndex);
	}

	/**
	 * The data area name is the application code plus "RELMOD", so code "AB" gives "ABRELMOD"; a
	 * null code or one shorter than two characters gives an empty string.
	 */
	public String getRelModName(int appIndex) {
		String appl = getAppString(appIndex);

		if ((appl == null) || (appl.length() < 2))
			return "";

		return appl + "RELMOD";
	}

	public boolean isInstalled(int appIndex) {
		String relMod = getRelMod(appIndex);

		if (relMod != null)
			return true;
		else
			return false;
	}

	/**
	 * Any failed step returns null rather than throwing: a short code, a library lookup error, an
	 * empty library, a failed data area read or a value that is too short.
	 */
	public String getRelMod(int appIndex) {
		String lib = null;

		String appl = getAppString(appIndex);

		if ((appl == null) || (appl.length() < 2))
			return null;

		try {
			lib = libraryManager.getLibraryName(appl);
		}
		catch (ResourceUnavailableException ex) {
			logger.debug("Could not retrieve the library for the app index " + appIndex + ".");
			return null;
		}

		if ((lib == null) || (lib.length() < 1)) {
			return null;
		}

		String rel = getRelModName(appIndex);
		String relMod = null;
		try {
			relMod = supportManager.getCharacterDataArea(UserIdentity.NO_USER_SPECIFIED, lib, rel);
		}
		catch (Exception ex) {
			// Read failures are swallowed without logging and treated as not installed.
			return null;
		}

		// A value must be longer than five characters, so a four-character value such as "V1R2"
		// yields null while a six-character value is returned unchanged.
		if ((relMod != null) && (relMod.length() > 5))
			return relMod;
		else
			return null;
	}

	public String getDescription(int appIndex) {
		return InstalledProduct.getDescription(appIndex);
	}
}
