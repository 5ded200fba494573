/*
 * Supplies host details by reading system values through the injected ISystemValueManager and
 * partition number and system name through the injected IAS400CommonPCMLManager. The instance path
 * fetches serial, model and processor feature separately, trims each, and joins them with the
 * partition number in buildHardwareID. The static path builds the same identifier from a
 * caller-supplied connection by creating SystemValue objects directly. Date and time values are
 * wrapped in LocalizedDate or LocalizedTime and passed through LocalizedDate.correctTime before
 * being returned.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.dm.IAS400CommonPCMLManager;
import com.elratia.common.as400.dm.ISystemValueManager;
import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.LocalizedDate;
import com.elratia.common.core.busobj.LocalizedTime;
import com.elratia.common.core.dm.SystemInformationDM;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SystemValue;

import java.sql.Date;
import java.sql.Time;

/**
* System information data manager for the AS/400.
*/

public class SystemInformationDMAS400 extends AbstractManager implements SystemInformationDM {
  private ISystemValueManager sysValMgr;
  private IAS400CommonPCMLManager commonMgr;

  /**
  * Constructor.  Takes in an {@link ISystemValueManager} and
  * an {@link IAS400CommonPCMLManager}.
  * @param sysValMgr
  * @param commonMgr
  * @param managerName
  */
  public SystemInformationDMAS400(ISystemValueManager sysValMgr, IAS400CommonPCMLManager commonMgr, String managerName) {
    // Both managers are checked here so later methods can use them without null checks; a null
    // argument fails at construction with NullPointerException.
    if(sysValMgr == null) {
      throw new NullPointerException("The ISystemValueManager passed in is null."); //$NON-NLS-1$
    }
    this.sysValMgr = sysValMgr;

    if(commonMgr == null) {
      throw new NullPointerException("The AS400CommonPCMLManager passed in is null."); //$NON-NLS-1$
    }
    this.commonMgr = commonMgr;

    this.setName(managerName);
  }

  
  public String getSerialNumber() throws ResourceUnavailableException {
    // The cast assumes the manager returns a String for this key; any other type raises
    // ClassCastException rather than ResourceUnavailableException.
    String value = (String)sysValMgr.getSystemValue("QSRLNBR"); //$NON-NLS-1$
    return value.trim(); // Strip off pesky trailing spaces.
  }

  
  public String getModelNumber() throws ResourceUnavailableException {
    String value = (String)sysValMgr.getSystemValue("QMODEL"); //$NON-NLS-1$
    return value.trim(); // Strip off pesky trailing spaces.
  }

  
  public String getPrcFeature() throws ResourceUnavailableException {
    String value = (String)sysValMgr.getSystemValue("QPRCFEAT"); //$NON-NLS-1$
    return value.trim(); // Strip off pesky trailing spaces.
  }

  
  public int getPartitionNumber() throws ResourceUnavailableException {
    return commonMgr.retrievePartitionNumber();
  }

  
  /**
   * Each part is a separate request, and any failure stops before buildHardwareID. For example,
   * serial "ABC123", model "520", feature "7373" and partition 2 give "I-ABC123-520-7373-2".
   */
  public String getHardwareIdentifier() throws ResourceUnavailableException {
    String serialNumber = getSerialNumber();
    String modelNumber = getModelNumber();
    String prcFeature = getPrcFeature();
    int partitionNumber = getPartitionNumber();
    return buildHardwareID(serialNumber, modelNumber, prcFeature, partitionNumber);
  }

  
  public Date getSystemDate() throws ResourceUnavailableException {
    Date value = (Date)sysValMgr.getSystemValue("QDATE"); //$NON-NLS-1$
    LocalizedDate lDate = new LocalizedDate(value);
    // The object returned is the LocalizedDate wrapper, not the Date read from the manager.
    LocalizedDate.correctTime(lDate);
    return lDate;
  }

  
  public Time getSystemTime() throws ResourceUnavailableException {
    Time value = (Time)sysValMgr.getSystemValue("QTIME"); //$NON-NLS-1$
    LocalizedTime lTime = new LocalizedTime(value);
    LocalizedDate.correctTime(lTime);
    return lTime;
  }
  
  
  public String getSystemName() throws ResourceUnavailableException {
    return commonMgr.retrieveSystemName();
  }

  
  /**
   * A fixed code that involves no call to the host.
   */
  public int getSystemOSType() {
    return 1;
  }

  /**
   * This static variant uses a connection the caller owns and does not release. The partition
   * number is read first and outside the try, so its exception propagates as thrown and no system
   * value is read.
   */
  public static String getHardwareIdentifier(WrappedAS400 as400) throws ResourceUnavailableException {
    // Retrieve the partition number using a static method.
    int partitionnumber = AS400CommonPCMLManager.retrievePartitionNumber(as400);

    SystemValue sv_QSRLNBR = null;
    SystemValue sv_QMODEL = null;
    SystemValue sv_QPRCFEAT = null;

    // Set the system and get the system values.
    if(as400 instanceof WrappedAS400Secure) {
      sv_QSRLNBR = new SystemValue((SecureAS400)as400, "QSRLNBR"); //$NON-NLS-1$
      sv_QMODEL = new SystemValue((SecureAS400)as400, "QMODEL"); //$NON-NLS-1$
      sv_QPRCFEAT = new SystemValue((SecureAS400)as400, "QPRCFEAT"); //$NON-NLS-1$
    } else {
      sv_QSRLNBR = new SystemValue((AS400)as400, "QSRLNBR"); //$NON-NLS-1$
      sv_QMODEL = new SystemValue((AS400)as400, "QMODEL"); //$NON-NLS-1$
      sv_QPRCFEAT = new SystemValue((AS400)as400, "QPRCFEAT"); //$NON-NLS-1$
    }
    // Host errors, null values and wrong types all become ResourceUnavailableException here, as do
    // blank-value rejections from buildHardwareID.
    try {
      String serialNumber = ((String)sv_QSRLNBR.getValue()).trim();
      String modelNumber = ((String)sv_QMODEL.getValue()).trim();
      String prcFeature = ((String)sv_QPRCFEAT.getValue()).trim();
      
      return buildHardwareID(serialNumber, modelNumber, prcFeature, partitionnumber);
    } catch(Exception ex) {
      throw new ResourceUnavailableException("Unable to retrieve the hardware identifier.", ex); //$NON-NLS-1$
    }
  }

  /**
   * Only the three strings are validated; the partition number is appended as is, so 0 yields a
   * trailing "-0". On the instance path, validation errors reach the caller unwrapped.
   */
  private static String buildHardwareID(String serialNumber, String modelNumber, String prcFeature, int partitionNumber) {
    // Verify the parms
    ValidationHelper.checkForNullAndBlank("Serial Number", serialNumber); //$NON-NLS-1$
    ValidationHelper.checkForNullAndBlank("Model Number", modelNumber); //$NON-NLS-1$
    ValidationHelper.checkForNullAndBlank("Processor Feature Code", prcFeature); //$NON-NLS-1$

    // Build the hardware identifier in the following format.
    // I-SERIALNUMBER-MODELNUMBER-PROCESSORFEATURES-PARTITIONNUMBER    
    return "I-" + serialNumber + //$NON-NLS-1$
      "-" + modelNumber + //$NON-NLS-1$
      "-" + prcFeature + //$NON-NLS-1$
      "-" + partitionNumber; //$NON-NLS-1$
  }
}
