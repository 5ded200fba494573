/*
 * Reads, saves and verifies product licences keyed by product abbreviation. Each operation has an
 * overload that also takes a product library name. Save and verify hand back an
 * OS400ProductLicense as their result, and every method may throw ResourceUnavailableException.
 */
package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Contract of the OS400ProductLicenseDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface OS400ProductLicenseDM extends IAbstractManager {
	public OS400ProductLicense getProductLicense(String productAbbreviation) throws ResourceUnavailableException;

	/**
	 * Takes a prdLib argument that the single-argument form does not; the form without it needs no
	 * library name from the caller.
	 */
	public OS400ProductLicense getProductLicense(String productAbbreviation, String prdLib) throws ResourceUnavailableException;

	public OS400ProductLicense saveProductLicense(OS400ProductLicense license, String productAbbreviation) throws ResourceUnavailableException;

	public OS400ProductLicense saveProductLicense(OS400ProductLicense license, String productAbbreviation, String prdLib) throws ResourceUnavailableException;

	public OS400ProductLicense verifyProductLicense(OS400ProductLicense license, String productAbbreviation) throws ResourceUnavailableException;

	public OS400ProductLicense verifyProductLicense(OS400ProductLicense license, String productAbbreviation, String prdLib) throws ResourceUnavailableException;
}
