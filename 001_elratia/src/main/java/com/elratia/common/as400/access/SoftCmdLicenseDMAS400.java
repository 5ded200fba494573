package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.SoftCmdLicense;
import com.elratia.common.as400.dm.SoftCmdLicenseDM;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.ibm.as400.data.PcmlException;

/**
* This is the AS/400 data manager for obtaining a soft command license.
*/

public class SoftCmdLicenseDMAS400 extends AbstractProgramCallManager
    implements SoftCmdLicenseDM {

  /**
   * This must name the same PCML resource that SoftCmdLicenseAccess loads.
   */
  private static final String PCML_FILE = "com.elratia.common.as400.access.xx911s";

  private SoftCmdLicenseAccess scla;

  public SoftCmdLicenseDMAS400(String poolName) throws PcmlException {
    super(PCML_FILE, poolName);

    setName("COMMON.SoftCmdLicenseDM");
    // A single access object serves this manager, so concurrent calls are serialized on its shared
    // PCML document.
    scla = new SoftCmdLicenseAccess();
  }

  /**
  * This method is used to retrieve the license for the product specified.
  * @param productCode The product code of the license to retrieve.
  * @param library The admin library where the command software resides.
  * @return A software command license object.
  * @throws ResourceUnavailableException
  * @throws IllegalArgumentException
  */
  public SoftCmdLicense getLicense(String productCode, String library) throws ResourceUnavailableException {
    WrappedAS400 system = null;
    try {
      // If borrowConnection throws, system is still null when the finally block runs and
      // releaseConnection(null) is called; getLicense, saveLicense and verifyLicense all behave
      // this way.
      system = borrowConnection();
      // The connection is returned to the pool in the finally block, whether the call succeeds or
      // throws.
      return scla.getLicense(system, productCode, library);
    } finally {
      releaseConnection(system);
    }
  }

  /**
  * This method is used to save the license for the product specified.
  * @param license The license to be saved.
  * @param library The admin library where the command software resides.
  * @return The license as retrieved after saving (if saved successfully).
  * @throws ResourceUnavailableException
  * @throws IllegalArgumentException
  */
  public SoftCmdLicense saveLicense(SoftCmdLicense license, String library) throws ResourceUnavailableException {
    WrappedAS400 system = null;
    try {
      system = borrowConnection();
      return scla.saveLicense(system, license, library);
    } finally {
      releaseConnection(system);
    }
  }

  /**
  * This method is used to verify the license for the product specified.
  * @param license The license to be verified.
  * @param library The admin library where the command software resides.
  * @return A license object describing the verification result.
  * @throws ResourceUnavailableException
  * @throws IllegalArgumentException
  */
  public SoftCmdLicense verifyLicense(SoftCmdLicense license, String library) throws ResourceUnavailableException {
    WrappedAS400 system = null;
    try {
      system = borrowConnection();
      return scla.verifyLicense(system, license, library);
    } finally {
      releaseConnection(system);
    }
  }
}
