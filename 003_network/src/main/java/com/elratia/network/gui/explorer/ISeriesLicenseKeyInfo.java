/*
 * Holds one host's license key fields and fills them by splitting a hardware key of the form
 * I-serial-model-feature-partition. loadHardwareKey trims and upper-cases the key and always
 * stores it through setHardwareKey. It then either throws IllegalArgumentException for a bad
 * format or sets all four fields together. The main method runs the parser over sample keys and
 * logs each result or failure.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ISeriesLicenseKeyInfo extends LicenseKeyInfo {
	
	private static ResourceBundleHandler rbh = 
		ResourceBundleHandler.getHandler(ISeriesLicenseKeyInfo.class.getName());
	
	private static Logger logger = LogManager.getLogger(ISeriesLicenseKeyInfo.class);
	
	/**
	 * The four parts of the last key loaded, set together at the end of loadHardwareKey or one at
	 * a time through the setters.
	 */
	private String systemSerialNumber;
	private String logicalPartition;
	private String systemModelNumber;
	private String processorFeatureCode;
	
	public ISeriesLicenseKeyInfo()
	{
		super();
	}
	
	public String getSystemSerialNumber(){
		return systemSerialNumber;
	}
	
	public String getLogicalPartition(){
		return logicalPartition;
	}
	
	public void setSystemSerialNumber(String systemSerialNumber){
		this.systemSerialNumber=systemSerialNumber;
	}
	
	public void setLogicalPartition(String logicalPartition){
		this.logicalPartition=logicalPartition;
	}
	
	public void setProcessorFeatureCode(String provessorFeatureCode){
		this.processorFeatureCode=provessorFeatureCode;
	}
	
	public void setSystemModelNumber(String systemModelNumber){
		this.systemModelNumber=systemModelNumber;
	}
	
	public String getProcessorFeatureCode(){
		return processorFeatureCode;
	}
	
	public String getSystemModelNumber(){
		return systemModelNumber;
	}
		
	public void loadHardwareKey(String hardwareKey) {
		
		ValidationHelper.checkForNull("Hardware Key", hardwareKey);
		
		String serialNumber = "";
		String modelNumber = "";
		String prcFeatureCode = "";
		String logcalPartition = "";
		
		String tempString = hardwareKey.trim().toUpperCase();
		
		//Always set the hardware key.
		setHardwareKey(tempString);
		
		if (tempString.length() > 0) {
			
			
			if (!tempString.startsWith("I")) {
				throw new IllegalArgumentException(
						rbh.getText("unknown_hardware_key_format") + tempString);	
			}

			int index_Serial = -1;
			int index_Model = -1;
			int index_PrcFeat = -1;
			int index_partition = -1;

			// Each search starts after the previous dash, so the indexes rise; a missing dash
			// leaves every later index at -1.
			index_Serial = tempString.indexOf("-");

			if (index_Serial > -1) {
				index_Model = tempString.indexOf("-", index_Serial + 1);
			}

			if (index_Model > -1) {
				index_PrcFeat = tempString.indexOf("-", index_Model + 1);
			}
			
			if(index_PrcFeat > -1) {
				index_partition = tempString.indexOf("-", index_PrcFeat + 1);
			}

			// A key with fewer than four dashes stops here, before any field changes; for example,
			// I-1-2-3 has only three. The hardware key set above still holds the rejected value.
			if (index_partition < 0) {
				throw new IllegalArgumentException(
						rbh.getText("invalid_iseries_hardware_key_format") + tempString);
				
			}

			// Each part is trimmed, so I - a - b - c - d gives A, B, C and D, and empty parts, as
			// in I----, give empty strings.
			serialNumber = tempString.substring(index_Serial + 1, index_Model)
					.trim();

			modelNumber = tempString.substring(index_Model + 1, index_PrcFeat)
					.trim();

			prcFeatureCode = tempString.substring(index_PrcFeat + 1,
					index_partition).trim();
			
			logcalPartition = tempString.substring(index_partition +1).trim();

		}

		//If we made it here, then all is good with the key!
		setSystemSerialNumber(serialNumber);
		setSystemModelNumber(modelNumber);
		setProcessorFeatureCode(prcFeatureCode);
		setLogicalPartition(logcalPartition);
	}

	/**
	 * Runs loadHardwareKey on sample keys covering null, a wrong prefix, too few dashes, empty
	 * parts, extra dashes and embedded spaces.
	 */
	public static void main(String[] args) {

		logger.info("Hello!  Logging is active.");

		ISeriesLicenseKeyInfo lki = new ISeriesLicenseKeyInfo();

		testLoadHardwareKey(lki, null);
		testLoadHardwareKey(lki, "A-1-2-3-4");
		testLoadHardwareKey(lki, "I");
		testLoadHardwareKey(lki, "I-1");
		testLoadHardwareKey(lki, "I-1-2");
		testLoadHardwareKey(lki, "I-1-2-3");
		testLoadHardwareKey(lki, "");
		testLoadHardwareKey(lki, "I-1-2-3-4");
		testLoadHardwareKey(lki, "I----");
		testLoadHardwareKey(lki, "I-1---");
		testLoadHardwareKey(lki, "I--2--");
		testLoadHardwareKey(lki, "I---3-");
		testLoadHardwareKey(lki, "I----4");
		testLoadHardwareKey(lki, "I-AA-BB-CC-DD");
		testLoadHardwareKey(lki, "I-AA-BB-CC-DD-xxx");
		testLoadHardwareKey(lki, "I- - - - a");
		testLoadHardwareKey(lki, "I - a - b - c - d ");
	}

	/**
	 * Reuses one instance, logging the four fields on success and the exception otherwise, so one
	 * bad key does not stop the run.
	 */
	private static void testLoadHardwareKey(ISeriesLicenseKeyInfo lki,
			String key) {

		logger.debug(" ");
		logger.debug("Testing load function for hardware key: " + key);

		try {
			lki.loadHardwareKey(key);
			logger.debug("  Serial Number    : " + lki.getSystemSerialNumber());
			logger.debug("  Model Number     : " + lki.getSystemModelNumber());
			logger.debug("  Prc Feature Code : " + lki.getProcessorFeatureCode());
			logger.debug("  Logical Partition: " + lki.getLogicalPartition());	
			
		}
		catch (Exception ex) {
			logger.error("Error loading hardware key: " + key, ex);
		}
	}

	
	
}
