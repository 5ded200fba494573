package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.LicensedProduct;
import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.as400.dm.LicensedProductDM;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicensedProductDMAS400 extends AbstractProgramCallManager implements LicensedProductDM {
	private static final Logger logger = LogManager.getLogger(LicensedProductDMAS400.class);

	private static final String PCML_FILE = "com.elratia.common.as400.access.rsl8079";

	private static String library = "*LIBL";

	private static String pgm = "RSL8079";

	public LicensedProductDMAS400(String poolName) throws PcmlException {
		super(PCML_FILE, poolName);

		setName("COMMON.LicensedProductDM");
	}

	@Override
	public LicensedProduct[] getLicensedProducts() throws ResourceUnavailableException {
		LicensedProduct[] licenses = null;

		WrappedAS400 system = null;
		try {
			system = borrowConnection();
			licenses = getLicensedProducts(system);
		} finally {
			// releaseConnection is called even when borrowConnection failed, so system may be null
			// here.
			releaseConnection(system);
		}

		return licenses;
	}

	private LicensedProduct[] getLicensedProducts(WrappedAS400 system) throws ResourceUnavailableException {
		String lic_Code = null;
		String aspGroup = null;

		ArrayList<LicensedProduct> licAL = new ArrayList<LicensedProduct>();

		try {
			synchronized (pcml) {
				if (system instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400) system);
				else
					pcml.setSystem((AS400) system);

				String pgmPath = "/QSYS.LIB/" + library.trim() + ".LIB/" + pgm + ".PGM";
				pcml.setPath(pgm, pgmPath);

				logger.debug("Getting license info with: " + pgmPath);
				// Initialize parms to " ".
				pcml.setValue(pgm + ".hardwareInfo", " ");
				// Both output parameters are reset first so values from an earlier call are not
				// read back.
				pcml.setValue(pgm + ".licenseInfo", " ");

				// Run PCML scenario
				doCall(pgm);

				// Extract parms from the document
				String hardwareInfo = (String) pcml.getValue(pgm + ".hardwareInfo");
				logger.debug("Hardware Info: " + hardwareInfo);

				String licenseInfo = (String) pcml.getValue(pgm + ".licenseInfo");
				logger.debug("License Info: " + licenseInfo);

				// Be sure of the value of licenseInfo.
				int length = licenseInfo.length();
				// The layout below depends on a fixed 7000-byte buffer; any other length means the
				// record offsets cannot be trusted.
				if (length != 7000) {
					throw new ResourceUnavailableException("The license info data must be 7000 bytes. It is " + length);
				}

				// Get the number of products installed
				int prdCount;
				try {
					// The first 3 characters hold the product count as digits.
					prdCount = Integer.parseInt(licenseInfo.substring(0, 3));
				} catch (NumberFormatException nfex) {
					throw new ResourceUnavailableException("The product count is not valid.", nfex);
				}

				// 30 records of 230 bytes after the 3-byte count need 3 + 6900 = 6903 bytes, which
				// fits in 7000; a larger count would read past the buffer.
				if (prdCount > 30) {
					throw new ResourceUnavailableException("The product count exceeds 30: " + prdCount);
				}

				/**
				 * This next section parses out the product license information.
				 */

				int startPos = 3; // Next record
				int length2 = 230; // Record length
				// Record i starts at 3 + i * 230, e.g. the third record (i = 2) spans 463 to 693.
				for (int i = 0; i < prdCount; i++) {
					// First increment into the actual package data
					// Then, offset into the right record
					int offset = startPos + (i * length2);
					// Now substring from that point to get the package
					// information.
					String prdInfoDS = licenseInfo.substring(offset, offset + length2);

					// This substring is the 230-byte
					// data structure
					String prdCode = prdInfoDS.substring(0, 3).trim();
					// Within a record: code 0-3, error 3-5, installed flag 5-6, library 6-16,
					// release/mod 16-29, license format 29-30, and 200 bytes of license data from
					// 30.
					String prdError = prdInfoDS.substring(3, 5).trim();
					String prdInstalled = prdInfoDS.substring(5, 6).trim();
					String prdLibrary = prdInfoDS.substring(6, 16).trim();
					String prdRelMod = prdInfoDS.substring(16, 29).trim();
					String prdLicFmt = prdInfoDS.substring(29, 30).trim();
					String prdLicInfoDS = prdInfoDS.substring(30, 230);

					// Entries with no code, an error, or an installed flag other than "1" are
					// skipped and logged rather than failing the whole list.
					if (prdCode.length() == 0) {
						logger.debug("A product code was not returned for entry number: " + (i + 1));
						continue;
					} else if (prdError.length() != 0) {
						logger.debug("Error " + prdError + " was reported while getting information for " + prdCode);
						continue;
					} else if (!prdInstalled.equals("1")) {
						logger.debug(prdCode + " is not installed.");
						continue;
					}

					LicensedProduct licProduct = new LicensedProduct();
					licProduct.setPrdCode(prdCode);
					licProduct.setLibrary(prdLibrary);
					licProduct.setRelMod(prdRelMod);

					// Only formats "1" and "2" are understood; other formats are logged and the
					// product is left out of the result.
					if (prdLicFmt.equals("1") || prdLicFmt.equals("2")) {

						// This next section parses out the license key
						// information
						String lic_status = prdLicInfoDS.substring(0, 1);
						String lic_ExpDate = prdLicInfoDS.substring(1, 7);

						int lic_Count = 0;
						try {
							// A non-numeric count leaves the license count at 0 instead of
							// failing.
							lic_Count = Integer.parseInt(prdLicInfoDS.substring(7, 13));
						} catch (NumberFormatException nfex) {
							// OK to just eat this
						}

						if (prdLicFmt.equals("1")) {
							lic_Code = prdLicInfoDS.substring(13, 68);
							aspGroup = "";
						} else if (prdLicFmt.equals("2")) {
							// Format 2 carries a longer 75-character code plus a 10-character ASP
							// group at 114-124; format 1 has a 55-character code and no group.
							lic_Code = prdLicInfoDS.substring(13, 88);
							aspGroup = prdLicInfoDS.substring(114, 124);
						}

						// We're finally done parsing....so create the object
						// we want to send back

						OS400ProductLicense pLic = new OS400ProductLicense(prdCode);
						// This is a field that tracks the license type -
						// primary or any other
						if (lic_status.equals("1")) {
							pLic.setCodeType(1);
						} else if (lic_status.equals("2")) {
							pLic.setCodeType(2);
						} else if (lic_status.equals("5")) {
							pLic.setCodeType(5);
						} else if (lic_status.equals("6")) {
							pLic.setCodeType(6);
						} else if (lic_status.equals("7")) {
							pLic.setCodeType(7);
						} else {
							pLic.setCodeType(0);
						}

						pLic.setExpirationDate(lic_ExpDate);
						pLic.setLicenseCode(lic_Code);
						pLic.setLicenseCount(lic_Count);
						pLic.setAspGroup(aspGroup);

						licProduct.setLicense(pLic);
						licProduct.setAspGroup(aspGroup);

						licAL.add(licProduct);
					} else {
						logger.debug("Unknown license format for " + prdCode + ": " + prdLicFmt);
					} // End of if statements to parse out license key info
				} // End of Each product loop
			} // End of synchronized block
		} catch (Exception ex) {
			// ResourceUnavailableException from the checks above is rethrown unchanged so its
			// message is kept; any other failure is wrapped.
			if (ex instanceof ResourceUnavailableException)
				throw (ResourceUnavailableException) ex;
			else
				throw new ResourceUnavailableException("Unable to retrieve the product license.", ex);
		}

		// Returns an empty array, never null, when no product qualifies.
		LicensedProduct[] licenses = new LicensedProduct[0];

		licenses = licAL.toArray(licenses);

		return licenses;
	}

}
