package com.elratia.network.core.licensemanager;

import com.elratia.common.core.util.Convert;
import com.elratia.common.core.xml.XMLSerializable;

import java.util.Calendar;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wrapper around a list of ImportLicense entries plus the date the list was generated; it is
 * serialized as XML through getGenDate and setGenDate.
 */
public class ImportLicenseList implements XMLSerializable
{
	private static Logger logger = LogManager.getLogger(ImportLicenseList.class);
	
	/**
	 * Starts out as an empty array rather than null, but setLicenses can still store null.
	 */
	ImportLicense[] licenses = new ImportLicense[0];
	Date generateDate = null;
	
	/**
	 * getGenerateDate is skipped in XML; the date goes out as a string through getGenDate instead.
	 */
	private static final String[] doNotInvokeList =
		new String[]
		{
			"getGenerateDate"
		};

	public ImportLicenseList()
	{
		// New lists are stamped with the current time. A list rebuilt from XML has this
		// overwritten by setGenDate.
		generateDate = new Date(System.currentTimeMillis());
	}
	
	/**
	 * @return the licenses
	 */
	public ImportLicense[] getLicenses()
	{
		return licenses;
	}

	/**
	 * @param licenses the licenses to set
	 */
	public void setLicenses(ImportLicense[] licenses)
	{
		this.licenses = licenses;
	}

	public Date getGenerateDate()
	{
		return generateDate;
	}

	public void setGenerateDate(Date generateDate)
	{
		this.generateDate = generateDate;
	}

	/**
	 * Retrieves the date the list was created.
	 *
	 * @return genDate - the date in string form that the XML was generated.
	 */
	public String getGenDate()
	{
		if (generateDate != null)
		{
			Calendar tmpCal = Calendar.getInstance();
			tmpCal.setTimeInMillis(generateDate.getTime());
			
			return Convert.getDateString(tmpCal);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Sets the date the list was created.
	 * 
	 * @param genDate - the date in string form that the XML was generated.
	 */
	public void setGenDate(String genDate)
	{
		try
		{
			// Null or unparseable input falls through to the catch and becomes the epoch, not
			// null.
			generateDate = Convert.getDate(genDate).getTime();
		}
		catch (Exception ex)
		{
			// Falls back to the epoch when the date can't be parsed.
			generateDate = new Date(0);

			logger.warn("Error restoring generated date: " + genDate, ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.xml.XMLSerializable#doNotInvoke()
	 */
	@Override
	public String[] doNotInvoke()
	{
		return doNotInvokeList;
	}
}
