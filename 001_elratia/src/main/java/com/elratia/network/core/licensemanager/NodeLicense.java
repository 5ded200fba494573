/*
 * Decodes a node license code into a LicenseKey through one decoder shared by the whole class,
 * classifies it as invalid, permanent or temporary, and checks it against a hardware key.
 * setLicenseCode makes all the decisions and replaces licenseKey and licenseType on each call. The
 * getters and isValidOn only read the state it leaves behind, so they return stale or default
 * values until it has been called. isValidOn accepts only the permanent and temporary types, and
 * then compares an MD5 short hash of the supplied hardware key with the hardware code carried in
 * the license.
 */
package com.elratia.network.core.licensemanager;

import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.encryption.AESUtils;
import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.encryption.MD5;
import com.elratia.common.core.license.LicenseKey;
import com.elratia.common.core.util.ValidationHelper;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeLicense
{
	private static Logger logger = LogManager.getLogger(NodeLicense.class);

	/**
	 * This is the length of the window before expiration in which a temporary license is accepted:
	 * 86,400,000 ms per day × 3 × 365 = 94,608,000,000 ms, or 1095 days. The L suffix makes the
	 * product a long, because the same product in int would overflow.
	 */
	public static final long MAX_TEMP_MILLIS = 86400000L * 3 * 365;

	/**
	 * Only an instance built with the no-argument constructor and never given a code keeps this
	 * type. setLicenseCode assigns only TYPE_INVALID, TYPE_PERM or TYPE_TEMP.
	 */
	public static final int TYPE_NONE = -1;

	public static final int TYPE_INVALID = 0;
	public static final int TYPE_PERM = 1;
	public static final int TYPE_TEMP = 2;
	public static final int TYPE_SHORT = 5;
	public static final int TYPE_TERM = 6;
	public static final int TYPE_MASTER = 7;

	/**
	 * The product code that a decoded key must carry. Any other code makes the license invalid.
	 */
	public static final String NODE_APPL = InstalledProduct.getApplCode(10);

	/**
	 * Built once in the static block below and shared by every instance.
	 */
	private static EncryptUtil decoder = null;

	private LicenseKey licenseKey = null;
	private String licenseCode = "";
	private int licenseType = TYPE_NONE;

	static
	{
		try
		{
			decoder = AESUtils.init("YOUR_16_CHAR_KEY");
		}
		catch (Exception ex)
		{
			// Wrapping the failure makes the class itself fail to load. The first use then gets an
			// ExceptionInInitializerError and any later use gets a NoClassDefFoundError, so no
			// instance ever runs without a decoder.
			throw new RuntimeException("Error initilizing node license.", ex);
		}
	}

	public NodeLicense()
	{

	}

	public NodeLicense(String licenseCode)
	{
		setLicenseCode(licenseCode);
	}

	/**
	 * Sets a node license code.
	 *
	 * @param licCode
	 */
	public void setLicenseCode(String licCode)
	{
		// Read once, so the expiry check and the start check below compare against the same
		// instant.
		long now = System.currentTimeMillis();

		logger.debug("Loading node license: " + licCode);
		// In each case, log the error and set license type to TYPE_INVALID.
		licenseKey = new LicenseKey();

		try
		{
			// A null code cannot get past this point. Even if the check returned normally, trim()
			// on the next line would throw, and either way the catch marks the license invalid.
			ValidationHelper.checkForNull("Node License Code", licCode);

			// The trimmed code is stored before it is validated, so getLicenseCode returns it even
			// when the license turns out to be invalid.
			licenseCode = licCode.trim();
			if (licenseCode.length() == 0)
			{
				logger.debug("Setting blank node license key - Unlicensed Node.");
				licenseType = TYPE_INVALID;
				licenseKey = null;
				return;
			}

			// Any decryption or parse failure here, or a null product code in the comparison
			// below, is caught and yields TYPE_INVALID with no key.
			licenseKey.setEncryptedKey(licenseCode, decoder);
			if (!licenseKey.getProductCode().equals(NODE_APPL))
			{
				logger.debug("Application is not correct: " + licenseKey.getProductCode());
				licenseType = TYPE_INVALID;
				licenseKey = null;
			}
			else if (licenseKey.getExpirationDate() == 0)
			{
				licenseType = TYPE_PERM;
			}
			else if (licenseKey.getExpirationDate() < 0)
			{
				// Unlike a product mismatch, the negative-date case and the out-of-window cases
				// keep licenseKey. getLicenseHash and getExpirationDate therefore still report
				// values, and isValidOn rejects the license by its type.
				licenseType = TYPE_INVALID;
			}
			else
			{
				// Example: an expiration 10 days from now gives a start 1085 days in the past, so
				// the license is TEMP. An expiration 1100 days ahead puts the start 5 days in the
				// future, so it is INVALID.
				Date startDate = new Date(licenseKey.getExpirationDate() - MAX_TEMP_MILLIS);
				Date endDate = new Date(licenseKey.getExpirationDate());
				logger.debug("Temporary license range: " + startDate + " --> " + endDate);
				if (endDate.getTime() < now)
				{
					licenseType = TYPE_INVALID;
					logger.debug("Temporary license is not valid after: " + endDate);
				}
				else if (startDate.getTime() > now)
				{
					licenseType = TYPE_INVALID;
					logger.debug("Temporary license is not valid until: " + startDate);
				}
				else
				{
					licenseType = TYPE_TEMP;
				}
			}
		}
		catch (Exception ioex)
		{
			logger.debug("Invalid node license code: " + licCode);
			logger.debug(ioex.getMessage());
			licenseType = TYPE_INVALID;
			licenseKey = null;
		}
	}

	public String getLicenseCode()
	{
		return licenseCode;
	}

	public int getLicenseType()
	{
		return licenseType;
	}

	public Date getExpirationDate()
	{
		// Returns null both when no key is held and when the key is permanent, because a zero
		// expiration means there is no date.
		if (licenseKey == null)
		{
			return null;
		}
		else if (licenseKey.getExpirationDate() != 0)
		{
			return new Date(licenseKey.getExpirationDate());
		}

		return null;
	}

	public String getLicenseHash()
	{
		if (licenseKey == null)
		{
			// An empty string rather than null, so callers such as isValidOn can call equals on
			// the result directly.
			return "";
		}

		return licenseKey.getHardwareCode();
	}

	/**
	 * Tells whether or not the license is valid when used on a system, given its hardware key.
	 *
	 * @param hardwareKey
	 * @return true if the license is permanent or temporary and matches the hardware key
	 */
	public boolean isValidOn(String hardwareKey)
	{
		String licenseHash;
		String hardwareHash;

		// The type check comes first, so expired, invalid and unset licenses are rejected before
		// any hashing.
		if (getLicenseType() != TYPE_PERM && getLicenseType() != TYPE_TEMP)
		{
			return false;
		}

		licenseHash = getLicenseHash();

		try
		{
			// The hash is computed before the fixed-code test below, so an MD5 failure rejects
			// even those temporary licenses.
			hardwareHash = MD5.shortHash(hardwareKey);
		}
		catch (NoSuchAlgorithmException ex)
		{
			logger.error("The MD5 algorithm could not be found on this system.", ex);
			return false;
		}

		// A temporary license whose hardware code is this fixed string passes for any hardware
		// key. A permanent license with the same code still has to match the hash.
		if (getLicenseType() == TYPE_TEMP && licenseHash.equals("0000000000"))
		{
			// Special "temp" licenses.
			return true;
		}
		else if (hardwareHash.equals(licenseHash))
		{
			return true;
		}

		// Both hashes are logged so that a mismatch can be compared by eye.
		logger.debug("License is not valid: Incorrect hardware (" + hardwareHash + "/" + licenseHash + ")");
		return false;
	}

}
