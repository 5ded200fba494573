/*
 * Reads, validates, saves and verifies product licenses by wrapping each call to one shared
 * OS400ProductLicenseAccess with a borrowed pooled connection. Every operation borrows inside a
 * try and releases in finally, so the connection is released even when the access call throws.
 * Overloads without a product library pass an empty string in its place.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.as400.busobj.OS400ProductLicense_Validated;
import com.elratia.common.as400.dm.OS400ProductLicenseDM;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.ibm.as400.data.PcmlException;

public class OS400ProductLicenseDMAS400 extends AbstractProgramCallManager implements OS400ProductLicenseDM {
	/**
	 * Passed with the pool name to the superclass constructor, which can throw the PcmlException
	 * this constructor declares.
	 */
	private static final String PCML_FILE = "com.elratia.common.as400.access.rsl8076";

	/**
	 * One access instance serves every call made through this manager.
	 */
	OS400ProductLicenseAccess os400PLA = new OS400ProductLicenseAccess();

	/**
	 * The manager name is fixed here rather than supplied by the caller.
	 */
	public OS400ProductLicenseDMAS400(String poolName) throws PcmlException {
		super(PCML_FILE, poolName);
		this.setName("COMMON.OS400ProductLicenseDM");
	}

	public OS400ProductLicense getProductLicense(String productAbbreviation) throws ResourceUnavailableException {
		return getProductLicense(productAbbreviation, "");
	}

	public OS400ProductLicense getProductLicense(String productAbbreviation, String prdLib) throws ResourceUnavailableException {
		OS400ProductLicense license = null;

		WrappedAS400 system = null;
		// Because the borrow sits inside the try, the finally also runs when borrowing fails, and
		// then system is still null.
		try {
			system = borrowConnection();
			license = this.os400PLA.getProductLicense(system, productAbbreviation, prdLib);
		} finally {
			releaseConnection(system);
		}

		return license;
	}

	/**
	 * The seed is passed through unchanged to the validated lookup.
	 */
	public OS400ProductLicense_Validated getProductLicense_Validated(String productAbbreviation, long seed)
			throws ResourceUnavailableException {
		return getProductLicense_Validated(productAbbreviation, "", seed);
	}

	public OS400ProductLicense_Validated getProductLicense_Validated(String productAbbreviation, String prdLib, long seed)
			throws ResourceUnavailableException {
		OS400ProductLicense_Validated license = null;

		WrappedAS400 system = null;
		try {
			system = borrowConnection();
			license = this.os400PLA.getProductLicense_Validated(system, productAbbreviation, prdLib, seed);
		} finally {
			releaseConnection(system);
		}

		return license;
	}

	public OS400ProductLicense saveProductLicense(OS400ProductLicense license, String productAbbreviation)
			throws ResourceUnavailableException {
		return saveProductLicense(license, productAbbreviation, "");
	}

	/**
	 * Returns whatever license object the access layer hands back from the save, not the argument
	 * itself.
	 */
	public OS400ProductLicense saveProductLicense(OS400ProductLicense license, String productAbbreviation, String prdLib)
			throws ResourceUnavailableException {
		WrappedAS400 system = null;
		OS400ProductLicense license_out = null;
		try {
			system = borrowConnection();
			license_out = this.os400PLA.saveProductLicense(system, license, productAbbreviation, prdLib);
		} finally {
			releaseConnection(system);
		}

		return license_out;
	}

	public OS400ProductLicense verifyProductLicense(OS400ProductLicense license, String productAbbreviation)
			throws ResourceUnavailableException {
		return verifyProductLicense(license, productAbbreviation, "");
	}

	public OS400ProductLicense verifyProductLicense(OS400ProductLicense license, String productAbbreviation, String prdLib)
			throws ResourceUnavailableException {
		WrappedAS400 system = null;
		OS400ProductLicense license_out = null;

		try {
			system = borrowConnection();
			license_out = this.os400PLA.verifyProductLicense(system, license, productAbbreviation, prdLib);
		} finally {
			releaseConnection(system);
		}

		return license_out;
	}
}
