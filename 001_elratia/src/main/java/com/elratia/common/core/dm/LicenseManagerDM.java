package com.elratia.common.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.license.LicenseKey;

/**
 * Keeps the licence keys of products by hardware code, registered as "COMMON.LicenseManagerDM".
 * The hardware code is the MD5 hash of a system's hardware identifier.
 */
public interface LicenseManagerDM extends IAbstractManager {

	/**
	 * Adds the licence key, replacing the one for the same hardware code and product code.
	 */
	public void addLicense(LicenseKey license) throws ResourceUnavailableException;

	/**
	 * Removes every licence key.
	 */
	public void clear() throws ResourceUnavailableException;

	/**
	 * ForCode methods take the hardware code; ForIdentifier methods take the raw identifier, whose
	 * code is its MD5 hash.
	 */
	public LicenseKey getLicenseForCode(String hardwareCode, String productCode);

	public LicenseKey getLicenseForIdentifier(String hardwareIdentifier, String productCode) throws ResourceUnavailableException;

	public LicenseKey[] getLicensesForCode(String hardwareCode);

	public LicenseKey[] getLicensesForIdentifier(String hardwareIdentifier) throws ResourceUnavailableException;

	/**
	 * Removes the key of one product only; removeLicenses removes every product of the code.
	 */
	public void removeLicense(String hardwareCode, String productCode) throws ResourceUnavailableException;

	/**
	 * Removes every licence key of the hardware code.
	 */
	public void removeLicenses(String hardwareCode) throws ResourceUnavailableException;
}
