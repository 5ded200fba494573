package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.SoftCmdLicense;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.ProgramCallDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* This SoftCmdLicenseAccess class provides the tools needed to
* receive and save software command licenses.
*/
public class SoftCmdLicenseAccess {
  /**
   * Shared by every instance of this class; only the debug lines below write through it.
   */
  private static final Logger logger = LogManager.getLogger(SoftCmdLicenseAccess.class);
  /**
   * Resource name of the PCML definition; both this class and SoftCmdLicenseDMAS400 load the same
   * document.
   */
  private static final String PCML_FILE = "com.elratia.common.as400.access.xx911s";
  private static final String PGM_AT = "AT911S"; //$NON-NLS-1$
  private static final String PGM_RM = "RM911S"; //$NON-NLS-1$
  private static final String PGM_RL = "RL911S"; //$NON-NLS-1$
  
  /**
   * Created lazily by loadPCML and then reused for every call, so all calls on one instance share
   * its parameter values and must hold its monitor.
   */
  protected ProgramCallDocument pcml;

  /**
  * This method is used to receive the license for the product specified.
  * @param system The system on which we will obtain the licenses.
  * @param productCode The product code of the license to retrieve.
  * @param library The admin library where the command software resides.
  * @return A software command license object.
  * @throws ResourceUnavailableException
  * @throws IllegalArgumentException
  */
  public SoftCmdLicense getLicense(WrappedAS400 system, String productCode, String library) throws ResourceUnavailableException {
    // Validation runs before any host call, so a null or blank library or product code fails fast
    // with no connection work.
    ValidationHelper.checkForNullAndBlank("Library", library);
    ValidationHelper.checkForNullAndBlank("Product Code", productCode);

    // Get the actual product program.
    String program = getProductPgm(productCode);

    // Every exception inside this block, including the ones thrown deliberately below, reaches the
    // caller wrapped in a single "Error retrieving" ResourceUnavailableException.
    try {
      // Make sure the pcml is loaded.
      loadPCML(system);

      // Obtain a lock to the pcml object.
      synchronized(pcml) {
        // Set the system.
        if(system instanceof WrappedAS400Secure) {
          // The document is re-pointed at the caller's connection on each call because the cached
          // instance may have been built with another one.
          pcml.setSystem((SecureAS400)system);
        } else {
          pcml.setSystem((AS400)system);
        }

        // Set up program variables.
        String programName = "XX911S"; //$NON-NLS-1$
        // The program object path is built from the trimmed library, e.g. library "ADMLIB " with
        // product "AT" gives /QSYS.LIB/ADMLIB.LIB/AT911S.PGM.
        String pgmPath = "/QSYS.LIB/" + library.trim() + ".LIB/" + program + ".PGM"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // The PCML entry is always named XX911S; only its path changes, which selects the product
        // program actually called.
        pcml.setPath(programName, pgmPath);
        logger.debug("Getting license with: " + pgmPath);
  
        // Set the program parameters.
        pcml.setValue((programName + ".returnArray"), ""); //$NON-NLS-1$ //$NON-NLS-2$
        pcml.setValue((programName + ".serialNumber"), ""); //$NON-NLS-1$ //$NON-NLS-2$
        // A value of 0 in funcAndOffset selects the retrieve call; save sends -1 and verify sends
        // -3 through the same entry.
        pcml.setIntValue((programName + ".partition"), 0);  //$NON-NLS-1$
        pcml.setIntValue((programName + ".funcAndOffset"), 0);  //$NON-NLS-1$
        pcml.setValue((programName + ".license"), ""); //$NON-NLS-1$ //$NON-NLS-2$

        // All inputs are reset on each call so values left by an earlier call on the shared
        // document cannot leak into this one.
        pcml.setValue((programName + ".expDate"), ""); //$NON-NLS-1$ //$NON-NLS-2$
  
        // Call the API to obtain the license.
        AbstractProgramCallManager.doCallAndReturn(pcml, programName, null);
  
        // Retrieve the return values.
        byte returnArray[] = (byte[])pcml.getValue(programName + ".returnArray"); //$NON-NLS-1$
        String licenseCode = (String)pcml.getValue(programName + ".license"); //$NON-NLS-1$
        // After the call, funcAndOffset holds a position from which both status byte positions are
        // derived.
        int relativePosition = pcml.getIntValue(programName + ".funcAndOffset"); //$NON-NLS-1$
        String expDate = (String)pcml.getValue(programName + ".expDate"); //$NON-NLS-1$

        // Check the length of the return array.
        if(returnArray.length != 32) {
          throw new ResourceUnavailableException(
            "Return array length (" + returnArray.length + ") is not valid (32)."); //$NON-NLS-1$ //$NON-NLS-2$
        }        

        /* Normalize offsets to the byte array. */
        // Status byte one normalization
        int statusOne = 0;
        // Status byte two normalization
        int statusTwo = 0;
        // Each product applies its own pair of offsets to the returned position. For AT, a
        // position of 80 gives status byte one at 13 and status byte two at 5.
        if(productCode.equals("AT")) { //$NON-NLS-1$
          statusOne = relativePosition - 67;
          statusTwo = relativePosition - 75;
        } else if(productCode.equals("MTR")) { //$NON-NLS-1$
          statusOne = relativePosition - 94;
          statusTwo = relativePosition - 69;
        } else if(productCode.equals("LPR")) { //$NON-NLS-1$
          statusOne = relativePosition - 73;
          statusTwo = relativePosition - 62;
        }
        // If we cross over the end of the array, then wrap back to the beginning.
        if(statusTwo < 1) {
          statusTwo = statusTwo + 32;
        } else if(statusTwo > 32) {
          statusTwo = statusTwo - 32;
        }
        // Make sure we have valid offsets before we try to use them.
        if(statusOne < 1 || statusOne > 32) {
          throw new ResourceUnavailableException("Invalid position of status byte one: " + relativePosition); //$NON-NLS-1$
        }
        if(statusTwo < 1 || statusTwo > 32) {
          throw new ResourceUnavailableException("Invalid position of status byte two: " + relativePosition); //$NON-NLS-1$
        }
   
        // Retrieve the status bytes
        byte status1 = 0, status2 = 0;
        // Positions are 1-based, so one is subtracted to index the array.
        status1 = returnArray[statusOne - 1];
        status2 = returnArray[statusTwo - 1];
        
        // Now we can build the license object and return it.
        SoftCmdLicense rtnLicense = new SoftCmdLicense();
        rtnLicense.setProductCode(productCode);
        rtnLicense.setLicenseCode(licenseCode);
        // Bit 0x02 of status byte one marks the license as valid, and the same bit of status byte
        // two marks it as perpetual.
        if((status1 & 0x02) > 0) { // Valid
          rtnLicense.setValid(true);
          if((status2 & 0x02) > 0) { // Perpetual
            rtnLicense.setType(1);
          } else { // Temporary
            rtnLicense.setType(2);
            // Verify the format of the expiration date.
            if(expDate.length() == 13) {
              rtnLicense.setExpirationDate(expDate.substring(1, 7)); // Only YYMMDD - ignore everything else.
            } else {
              throw new ResourceUnavailableException(
                "Invalid expiration date length: " + expDate); //$NON-NLS-1$
            }
          }
        } else { // Invalid
          // Invalid licenses leave the type and expiration date at their defaults.
          rtnLicense.setValid(false);
        }
          
        return rtnLicense;
      } // End of synchronized
    } catch(Exception ex) {
      throw new ResourceUnavailableException(
        "Error retrieving the " + getProductName(productCode) + " license.", ex); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
  * This method is used to save the license for the product specified.
  * @param system The system on which we will save the licenses.
  * @param license The license to be saved.
  * @param library The admin library where the command software resides.
  * @return The license as retrieved after saving (if saved successfully).
  * @throws ResourceUnavailableException
  * @throws IllegalArgumentException
  */
  public SoftCmdLicense saveLicense(WrappedAS400 system, SoftCmdLicense license, String library) throws ResourceUnavailableException {
    // Unlike getLicense, the product code is not checked here; a null or unknown code fails later
    // inside the try block.
    ValidationHelper.checkForNullAndBlank("Library", library);
    ValidationHelper.checkForNull("License Object", license);

    // Get the product code.
    String productCode = license.getProductCode();

    try {
      // First verify the license object passed in.
      SoftCmdLicense vfyLic = this.verifyLicense(system, license, library);
      if(!(vfyLic.isValid())) {
        // This is thrown inside the try block, so the caller receives it wrapped as a
        // ResourceUnavailableException rather than as an IllegalArgumentException.
        throw new IllegalArgumentException(
          license.getLicenseCode() + " is not a valid license code for " + getProductName(productCode) + "."); //$NON-NLS-1$ //$NON-NLS-2$ 
      }
  
      // The license is good.  Now build the pcml to save the license.
      // Make sure the pcml is loaded.
      loadPCML(system);

      // Obtain a lock to the pcml object.
      synchronized(pcml) {
        // Set the system.
        if(system instanceof WrappedAS400Secure) {
          pcml.setSystem((SecureAS400)system);
        } else {
          pcml.setSystem((AS400)system);
        }
  
        // Get the actual product program.
        String program = getProductPgm(productCode);
  
        // Set up program variables.
        String programName = "XX911S"; //$NON-NLS-1$
        String pgmPath = "/QSYS.LIB/" + library.trim() + ".LIB/" + program + ".PGM"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        pcml.setPath(programName, pgmPath);
        logger.debug("Saving license with: " + pgmPath);
        logger.debug("Saving license code: " + license.getLicenseCode());
  
        // Set the program parameters.
        pcml.setValue((programName + ".returnArray"), ""); //$NON-NLS-1$ //$NON-NLS-2$
        pcml.setValue((programName + ".serialNumber"), ""); //$NON-NLS-1$ //$NON-NLS-2$
        pcml.setIntValue((programName + ".partition"), 0);  //$NON-NLS-1$
        // A value of -1 in funcAndOffset selects the save call on the same program.
        pcml.setIntValue((programName + ".funcAndOffset"), -1);  //$NON-NLS-1$
        pcml.setValue((programName + ".license"), license.getLicenseCode()); //$NON-NLS-1$
        pcml.setValue((programName + ".expDate"), ""); //$NON-NLS-1$ //$NON-NLS-2$
  
        // Call the API to save the license.
        AbstractProgramCallManager.doCallAndReturn(pcml, programName, null);

        // Retrieve the license object and return it.
        SoftCmdLicense rtnLic = this.getLicense(system, license.getProductCode(), library);
  
        // A save counts as successful only if the code read back equals the code sent.
        if(!(license.getLicenseCode().equals(rtnLic.getLicenseCode()))) {
          throw new ResourceUnavailableException("The license was not updated. (" + //$NON-NLS-1$
            license.getLicenseCode() + " <--> " + rtnLic.getLicenseCode() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return rtnLic;
      } // End of syncronized
    } catch(Exception ex) {
      throw new ResourceUnavailableException(
        "Error saving the " + getProductName(productCode) + " license.", ex); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
  * This method is used to verify the license for the product specified.
  * @param system The system on which we will verify the licenses.
  * @param license The license to be verified.
  * @param library The admin library where the command software resides.
  * @return A license object describing the verification result.
  * @throws ResourceUnavailableException
  * @throws IllegalArgumentException
  */
  public SoftCmdLicense verifyLicense(WrappedAS400 system, SoftCmdLicense license, String library) throws ResourceUnavailableException {
    // Same validation as saveLicense; the product code is checked inside getProductPgm, outside
    // the try block.
    ValidationHelper.checkForNullAndBlank("Library", library);
    ValidationHelper.checkForNull("License Object", license);

    // Get the product code.
    String productCode = license.getProductCode();

    // Get the actual product program.
    String program = getProductPgm(productCode);

    try {
      // Make sure the pcml is loaded.
      loadPCML(system);

      // Obtain a lock to the pcml object.
      synchronized(pcml) {
        // Set the system.
        if(system instanceof WrappedAS400Secure) {
          pcml.setSystem((SecureAS400)system);
        } else {
          pcml.setSystem((AS400)system);
        }
  
        // Set up program variables.
        String programName = "XX911S"; //$NON-NLS-1$
        String pgmPath = "/QSYS.LIB/" + library.trim() + ".LIB/" + program + ".PGM"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        pcml.setPath(programName, pgmPath);
        logger.debug("Verifying license with: " + pgmPath);
        logger.debug("Verifying license code: " + license.getLicenseCode());

        // Set the program parameters.
        pcml.setValue((programName + ".returnArray"), ""); //$NON-NLS-1$ //$NON-NLS-2$
        pcml.setValue((programName + ".serialNumber"), ""); //$NON-NLS-1$ //$NON-NLS-2$
        pcml.setIntValue((programName + ".partition"), 0);  //$NON-NLS-1$
        // A value of -3 in funcAndOffset selects verification of the supplied code without saving
        // it.
        pcml.setIntValue((programName + ".funcAndOffset"), -3);  //$NON-NLS-1$
        pcml.setValue((programName + ".license"), license.getLicenseCode()); //$NON-NLS-1$
        pcml.setValue((programName + ".expDate"), ""); //$NON-NLS-1$ //$NON-NLS-2$
  
        // Call the API to obtain the license.
        AbstractProgramCallManager.doCallAndReturn(pcml, programName, null);
  
        // Retrieve the return values.
        byte returnArray[] = (byte[])pcml.getValue(programName + ".returnArray"); //$NON-NLS-1$
        String licenseCode = (String)pcml.getValue(programName + ".license"); //$NON-NLS-1$
        int relativePosition = pcml.getIntValue(programName + ".funcAndOffset"); //$NON-NLS-1$
        String expDate = (String)pcml.getValue(programName + ".expDate"); //$NON-NLS-1$

        // Check the length of the return array.
        if(returnArray.length != 32) {
          throw new ResourceUnavailableException(
            "Return array length (" + returnArray.length + ") is not valid (32)."); //$NON-NLS-1$ //$NON-NLS-2$
        }        

        /* Normalize offsets to the byte array. */
        // Status byte one normalization
        int statusOne = 0;
        // Status byte two normalization
        int statusTwo = 0;
        // The offsets and the wrap rule must stay identical to those in getLicense, since both
        // decode the same return layout.
        if(productCode.equals("AT")) { //$NON-NLS-1$
          statusOne = relativePosition - 67;
          statusTwo = relativePosition - 75;
        } else if(productCode.equals("MTR")) { //$NON-NLS-1$
          statusOne = relativePosition - 94;
          statusTwo = relativePosition - 69;
        } else if(productCode.equals("LPR")) { //$NON-NLS-1$
          statusOne = relativePosition - 73;
          statusTwo = relativePosition - 62;
        }
        // If we cross over the end of the array, then wrap back to the beginning.
        if(statusTwo < 1) {
          statusTwo = statusTwo + 32;
        } else if(statusTwo > 32) {
          statusTwo = statusTwo - 32;
        }
        // Make sure we have valid offsets before we try to use them.
        if(statusOne < 1 || statusOne > 32) {
          throw new ResourceUnavailableException("Invalid position of status byte one: " + relativePosition); //$NON-NLS-1$
        }
        if(statusTwo < 1 || statusTwo > 32) {
          throw new ResourceUnavailableException("Invalid position of status byte two: " + relativePosition); //$NON-NLS-1$
        }

        // Retrieve the status bytes
        byte status1 = 0, status2 = 0;
        status1 = returnArray[statusOne - 1];
        status2 = returnArray[statusTwo - 1];
        
        // Now we can build the license object and return it.
        SoftCmdLicense rtnLicense = new SoftCmdLicense();
        rtnLicense.setProductCode(productCode);
        rtnLicense.setLicenseCode(licenseCode);
        if((status1 & 0x02) > 0) { // Valid
          rtnLicense.setValid(true);
          if((status2 & 0x02) > 0) { // Perpetual
            rtnLicense.setType(1);
          } else { // Temporary
            rtnLicense.setType(2);
            // Verify the format of the expiration date.
            if(expDate.length() == 13) {
              rtnLicense.setExpirationDate(expDate.substring(1, 7)); // Only YYMMDD - ignore everything else.
            } else {
              throw new ResourceUnavailableException(
                "Invalid expiration date length: " + expDate); //$NON-NLS-1$
            }
          }
        } else { // Invalid
          rtnLicense.setValid(false);
        }
          
        return rtnLicense;
      } // End of synchronized
    } catch(Exception ex) {
      throw new ResourceUnavailableException(
        "Error verifying the " + getProductName(productCode) + " license.", ex); //$NON-NLS-1$ //$NON-NLS-2$
    }
  }

  /**
   * If construction fails, the error is only logged and pcml stays null; the caller's
   * synchronized(pcml) then throws NullPointerException, which its catch wraps.
   */
  private void loadPCML(WrappedAS400 as400) {
    // First load our PCML access object.
    if(pcml == null) {
      try {
        pcml = null;
        if(as400 instanceof WrappedAS400Secure) {
          pcml = new ProgramCallDocument((SecureAS400)as400, PCML_FILE);
        } else {
          pcml = new ProgramCallDocument((AS400)as400, PCML_FILE);
        }
      } catch(Exception ex) {
        logger.error("Error loading license access pcml.", ex); //$NON-NLS-1$
      }
    }
  }
  
  /**
  * Determins the actual product name for the product code.
  * @param productCode
  * @return The product name.
  */
  private static String getProductName(String productCode) {
    // Only null is rejected; a blank or unknown code still yields a name for use in error
    // messages.
    ValidationHelper.checkForNull("Product Code", productCode);
    String rtnVal = "";

    if(productCode.equals("AT")) { //$NON-NLS-1$
      rtnVal = "Autotune"; //$NON-NLS-1$
    } else if(productCode.equals("MTR")) { //$NON-NLS-1$
      rtnVal = "Monitor"; //$NON-NLS-1$
    } else if(productCode.equals("LPR")) { //$NON-NLS-1$
      rtnVal = "LPAR"; //$NON-NLS-1$
    } else {
      rtnVal = "Unknown (" + productCode + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    return rtnVal;
  }

  /**
  * Determins the actual product program for the product code passed in.
  * @param productCode
  * @return The product program.
  */
  private static String getProductPgm(String productCode) throws ResourceUnavailableException {
    // Unknown codes throw here, before any host call is made.
    ValidationHelper.checkForNullAndBlank("Product Code", productCode);
    String rtnVal = "";

    if(productCode.equals("AT")) { //$NON-NLS-1$
      rtnVal = PGM_AT;
    } else if(productCode.equals("MTR")) { //$NON-NLS-1$
      rtnVal = PGM_RM;
    } else if(productCode.equals("LPR")) { //$NON-NLS-1$
      rtnVal = PGM_RL;
    } else {
      throw new ResourceUnavailableException("Unknown product code: " + productCode); //$NON-NLS-1$
    }

    return rtnVal;
  }
}
