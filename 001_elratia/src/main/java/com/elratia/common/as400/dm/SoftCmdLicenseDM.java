/*
 * Declares the manager that reads, saves and verifies product license records kept in a named
 * library; each call names that library, and failures reaching it surface as
 * ResourceUnavailableException.
 */
package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.as400.busobj.SoftCmdLicense;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Contract of the SoftCmdLicenseDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface SoftCmdLicenseDM extends IAbstractManager {
	public SoftCmdLicense getLicense(String productCode, String library) throws ResourceUnavailableException;

	public SoftCmdLicense saveLicense(SoftCmdLicense license, String library) throws ResourceUnavailableException;

	public SoftCmdLicense verifyLicense(SoftCmdLicense license, String library) throws ResourceUnavailableException;
}
