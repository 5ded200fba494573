/*
 * Holds one license entry to import, with its hardware key, code, product, format, type,
 * expiration and host, and returns the method names listed for XMLSerializable through
 * doNotInvoke(). The expiration is kept as epoch milliseconds, where 0 means none, and is also
 * read and written as a date string through getExpDate and setExpDate. Once a LicenseInstance is
 * attached, the host name is read from it and can no longer be set here, so setHostName must be
 * called before setLicenseInstance.
 */
package com.elratia.network.core.licensemanager;

import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.xml.XMLSerializable;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportLicense implements XMLSerializable
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ImportLicense.class);
	private static Logger logger = LogManager.getLogger(ImportLicense.class);
	
	public static final String HARDWARE_ID_TEMPCODE = "*ALL";
	private static final DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
	
	/**
	 * Format codes are distinct ints from 0 to 4 and are not in declaration order:
	 * FORMAT_ISERIES_75 is 4, after FORMAT_MALCOLM's 3.
	 */
	public static final int FORMAT_ISERIES_40 = 0;
	public static final int FORMAT_ISERIES_55 = 1;
	public static final int FORMAT_ISERIES_75 = 4;

	public static final int FORMAT_MULTIPLATFORM = 2;
	public static final int FORMAT_MALCOLM = 3;
	
	public static final int TYPE_PERM = 0;
	public static final int TYPE_TEMP_GENERIC = 1;
	public static final int TYPE_TEMP_SYS_SPECIFIC = 2;
	public static final int TYPE_TEMP_TERM = 3;

	/**
	 * Names returned by doNotInvoke(); getExpirationDate is listed while the string pair
	 * getExpDate/setExpDate is not.
	 */
	private static final String[] doNotInvoke =
		new String[]
		{
			"isApplied",
			"isApplyCode",
			"getLicenseInstance",
			"getProductCode",
			"getProductName",
			"getLicenseTypeText",
			"getHostName",
			"getExpirationDate",
		};
	
	private String hardwareKey;
	private String licenseCode;
	private int productID;
	private String description;
	private int licenseFormat;
	private int licenseType;
	private long expirationDate;
	private String hostName;

	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean applied = false;
	private boolean applyCode = false;
	
	/**
	 * When set, this replaces the hostName field as the source for getHostName and blocks
	 * setHostName.
	 */
	private LicenseInstance licenseInstance = null;
	
	public ImportLicense()
	{
	}
	
	public ImportLicense(int prdID)
	{
		setProductID(prdID);
	}

	/**
	 * Null is returned as "", so callers never need a null check; the same holds for
	 * getLicenseCode and getDescription.
	 */
	public String getHardwareKey()
	{
		if (hardwareKey != null)
		{
			return hardwareKey;
		}
		else
		{
			return "";
		}
	}

	public void setHardwareKey(String hardwareKey)
	{
		this.hardwareKey = hardwareKey;
	}

	public String getLicenseCode()
	{
		if (licenseCode != null)
		{
			return licenseCode;
		}
		else
		{
			return "";
		}
	}

	public void setLicenseCode(String licenseCode)
	{
		this.licenseCode = licenseCode;
		
		// The result of replaceAll is discarded, so the code is kept as given.
		this.licenseCode.replaceAll("O", "+");
	}

	public int getProductID()
	{
		return productID;
	}

	public void setProductID(int productID)
	{
		this.productID = productID;
	}

	/**
	 * Both product lookups go through InstalledProduct by productID, so they reflect whatever ID
	 * was last set.
	 */
	public String getProductName()
	{
		return InstalledProduct.getDescription(productID);
	}

	/**
	 * Returns the applCode.
	 * @return
	 */
	public String getProductCode()
	{
		return InstalledProduct.getApplCode(productID);
	}

	public String getDescription()
	{
		if (description != null)
		{
			return description;
		}
		else
		{
			return "";
		}
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getLicenseFormat()
	{
		return licenseFormat;
	}

	public void setLicenseFormat(int licenseFormat)
	{
		this.licenseFormat = licenseFormat;
	}

	public int getLicenseType()
	{
		return licenseType;
	}

	public void setLicenseType(int licenseType)
	{
		this.licenseType = licenseType;
	}
	
	public String getLicenseTypeText()
	{
		return getLicenseTypeText(licenseType, expirationDate);
	}

	/**
	 * Both temporary kinds give the same "expires" text, formatted with the shared short
	 * DateFormat; any other value, TYPE_TEMP_TERM included, gets the unknown-type text.
	 */
	public static String getLicenseTypeText(int licenseType, long expirationDate)
	{
		switch (licenseType)
		{
			case ImportLicense.TYPE_PERM :
				return rbh.getStdMsg("permanent");
		
			case ImportLicense.TYPE_TEMP_GENERIC :
			{
				Date expDate = new Date(expirationDate);
				
				return rbh.getStdMsg("expires", df.format(expDate));
			}
				
			case ImportLicense.TYPE_TEMP_SYS_SPECIFIC :
			{
				Date expDate = new Date(expirationDate);
				
				return rbh.getStdMsg("expires", df.format(expDate));
			}
		
			default :
				return rbh.getStdMsg("unknown_license_type");
		}
	}

	public long getExpirationDate()
	{
		return expirationDate;
	}

	public void setExpirationDate(long expirationDate)
	{
		this.expirationDate = expirationDate;
	}

	/**
	 * Returns the expiration date as a string, or an empty string if none is set.
	 */
	public String getExpDate()
	{
		// Zero stands for no expiration, so it gives "" rather than a 1970 date.
		if (expirationDate == 0)
		{
			return "";
		}
		
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.setTimeInMillis(expirationDate);
		
		return Convert.getDateString(tmpCal);
	}

	/**
	 * Sets the expiration date from its string form.
	 * 
	 * @param genDate - the date being set.
	 */
	public void setExpDate(String genDate)
	{
		try
		{
			// Null, empty or blank input, such as "   ", stores 0, which getExpDate turns back
			// into "".
			if (genDate != null && genDate.trim().length() != 0)
			{
				expirationDate = Convert.getDate(genDate).getTimeInMillis();
			}
			else
			{
				expirationDate = 0l;
			}
		}
		catch (Exception ex)
		{
			logger.warn("Error restoring generated date: " + genDate, ex);
			expirationDate = 0l;
		}
	}

	public boolean isApplied()
	{
		return applied;
	}

	public void setApplied(boolean applied)
	{
		this.applied = applied;
	}

	public boolean isApplyCode()
	{
		return applyCode;
	}

	public void setApplyCode(boolean applyCode)
	{
		this.applyCode = applyCode;
	}

	public LicenseInstance getLicenseInstance()
	{
		return licenseInstance;
	}

	public void setLicenseInstance(LicenseInstance licenseInstance)
	{
		this.licenseInstance = licenseInstance;
	}

	public String getHostName()
	{
		// The attached instance wins over the field; with neither set, "" is returned.
		if (licenseInstance != null)
		{
			return licenseInstance.getHostName();
		}
		else
		{
			if (hostName == null)
			{
				return "";
			}
			else
			{
				return hostName;
			}
		}
	}

	public void setHostName(String hostName)
	{
		// This check runs before any assignment, so a rejected call leaves hostName unchanged.
		if (licenseInstance != null)
		{
			// The host name comes from the license instance once one is set.
			throw new IllegalStateException(rbh.getMsg("cannot_set_host_name"));
		}

		// Input is trimmed, so "  host1 " is stored as "host1", and null is stored as "".
		if (hostName != null)
		{
			this.hostName = hostName.trim();
		}
		else
		{
			this.hostName = "";
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.xml.XMLSerializable#doNotInvoke()
	 */
	@Override
	public String[] doNotInvoke()
	{
		return doNotInvoke;
	}
}
