/*
 * Installs an imported license code for a product on a remote AS400 system, returning the saved
 * license or throwing a distinct exception type for the first check that fails. updateLicense
 * checks the system definition's name, user and password, then signs on. It compares the license's
 * hardware key with the system's key and confirms the product is installed by reading its RELMOD
 * data area. It then reads the current license to refuse temporary-over-permanent and duplicate
 * codes, and saves the new code. The useSecure field, set at sign-on, picks the connection cast
 * used by every later step.
 */
package com.elratia.network.guias400.licensemanager;

import com.elratia.common.as400.access.LibraryManager;
import com.elratia.common.as400.access.OS400ProductLicenseAccess;
import com.elratia.common.as400.access.SystemInformationDMAS400;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400NonSecure;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.licensemanager.ImportLicense;
import com.elratia.network.core.licensemanager.SystemDefinition;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CharacterDataArea;
import com.ibm.as400.access.ExtendedIllegalArgumentException;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateOS400License {

   /**
    * Message text for user-facing exceptions is built by joining bundle texts with the product and
    * system names, while log lines use fixed English text.
    */
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UpdateOS400License.class.getName());

   private static final Logger logger = LogManager.getLogger(UpdateOS400License.class);

   /**
    * Written at each sign-on and read by every later branch of the same call, so it must be set
    * before any data area, system name or disconnect call.
    */
   private boolean useSecure = false;

   /**
    * Returns the license as saved by the access layer. Only the sign-on, hardware key, product
    * check and license steps talk to the remote system, in that order, and each later step relies
    * on the connection opened in the first.
    */
   public OS400ProductLicense updateLicense(final ImportLicense ilic, final SystemDefinition sysDef, final String sysDescription,
                                            final String productName, final String library)
      throws ConnectionInfoException, SkippedDuplicateException,
         UnmatchedKeyException, ResourceUnavailableException, LicenseInstallationException, ProductNotInstalledException {
      // Both objects are checked before any of their fields is read, so a null here fails before a
      // connection is attempted.
      ValidationHelper.checkForNull("System definition", sysDef);
      ValidationHelper.checkForNull("Import license", ilic);

      String sysName = sysDef.getSystemName();
      // A blank name leaves nothing to name in the message, so the caller's system description is
      // shown instead; later messages use sysName.
      if (sysName == null || sysName.length() < 1) {
         throw new ConnectionInfoException(
            rbh.getText("the_system_name_is_blank_for") +
               productName + rbh.getText("space_on_space") + sysDescription);
      }
      String userID = sysDef.getUserID();
      if (userID == null || userID.length() < 1) {
         throw new ConnectionInfoException(
            rbh.getText("the_user_id_is_blank_for") +
               productName + rbh.getText("space_on_space") + sysName);
      }
      // The password is held as a char array and is only turned into a String for the connection
      // constructor.
      char[] password = sysDef.getPassword();
      if (password == null || password.length < 1) {
         throw new ConnectionInfoException(
            rbh.getText("the_password_is_blank_for") +
               productName + rbh.getText("space_on_space") + sysName);
      }
      // first sign on to the system
      WrappedAS400 as400 = null;
      // Every sign-on failure becomes a ConnectionInfoException. Argument and security errors keep
      // the library's message after a newline, an IOException gets an address hint, and anything
      // else gets a generic text. The specific catches must stay ahead of the Exception catch.
      try {
         as400 = new WrappedAS400NonSecure(sysName, userID, String.valueOf(password));
         if ((Object) as400 instanceof WrappedAS400Secure) {
            useSecure = true;
            ((SecureAS400) (Object) as400).validateSignon();
         } else {
            useSecure = false;
            ((AS400) (Object) as400).validateSignon();
         }

      } catch (ExtendedIllegalArgumentException ex) {
         throw new ConnectionInfoException(
            rbh.getText("unable_to_signon_to") + sysName + ".\n" + ex.getMessage(),
            ex);
      } catch (AS400SecurityException ex) {
         throw new ConnectionInfoException(
            rbh.getText("unable_to_signon_to") + sysName + ".\n" + ex.getMessage(),
            ex);
      } catch (IOException ioex) {
         throw new ConnectionInfoException(
            rbh.getText("unable_to_connect_to_the_system") +
               sysName + rbh.getText("please_check_that_the_address_is_correct"),
            ioex);
      } catch (Exception ex) {
         throw new ConnectionInfoException(
            rbh.getText("unable_to_sign_into_to_the_system") + sysName, ex);
      }
      // obtain hardware key from the remote system
      String systemHardwareID = SystemInformationDMAS400.getHardwareIdentifier(as400);
      // A null key stops the install before any license is compared; the message names the system
      // as the connection reports it.
      if (systemHardwareID == null) {
         if (useSecure) {
            throw new LicenseInstallationException(
               rbh.getText("the_hardware_key_was_not_returned_for") +
                  ((SecureAS400) (Object) as400).getSystemName() + ".");
         } else {
            throw new LicenseInstallationException(
               rbh.getText("the_hardware_key_was_not_returned_for") +
                  ((AS400) (Object) as400).getSystemName() + ".");
         }
      }

      // check hardware code match
      if (ilic.getHardwareKey().equals("*ALL") ||
         ilic.getHardwareKey().equals(systemHardwareID)) {
         // key matches proceed
      } else {
         // A license key of "*ALL" matches any system; otherwise the key must equal the system's
         // identifier exactly. The message shows both keys.
         throw new UnmatchedKeyException(
            rbh.getText("the_hardware_key_of_the_license") +
               ilic.getHardwareKey() +
               rbh.getText("does_not_match_the_hardware_key_of") + sysName +
               " (" + systemHardwareID + ").");
      }

      // get data area for detecting if a product is installed
      String dataArea = ilic.getProductCode() + "RELMOD";
      // A library given by the caller is used as is; only a null or empty one is looked up by
      // product code. For product code ABC the data area read is ABCRELMOD in that library.
      String dataAreaLib = library;
      if (dataAreaLib == null || dataAreaLib.length() == 0) {
         dataAreaLib = "";
         try {
            dataAreaLib = LibraryManager.getLibraryName(as400, null, ilic.getProductCode());
         } catch (Exception ex) {
            // A lookup failure escapes as an unchecked RuntimeException rather than one of the
            // declared exceptions.
            throw new RuntimeException(
               rbh.getText("error_retrieving_product_library"), ex);
         }
      }
      // Also covers a lookup that returned null or an empty name.
      if (dataAreaLib == null || dataAreaLib.length() == 0) {
         throw new LicenseInstallationException(
            rbh.getText("unable_to_resolve_the_product_library_name_for") + productName + ".");
      }
      // product is installed if a sub string of the data area is found
      logger.debug("Checking for " + productName + " installed in " + dataAreaLib + ".");
      String dtaaraPath = "";
      String relMod = "";
      try {
         QSYSObjectPathName path = new QSYSObjectPathName(dataAreaLib, dataArea, "DTAARA");
         // path will contain something like /QSYS.LIB/LIBRARY.LIB/DATAAREA.DTAARA
         dtaaraPath = path.getPath();
         CharacterDataArea dtaAra = null;
         if (useSecure) {
            dtaAra = new CharacterDataArea((SecureAS400) (Object) as400, dtaaraPath);
         } else {
            dtaAra = new CharacterDataArea((AS400) (Object) as400, dtaaraPath);
         }
         // The data area text must hold at least 13 characters. For example, a 10-character value
         // fails the length check below, and the first 13 characters of a longer value become
         // relMod, which is only logged.
         StringBuffer fullDataArea = new StringBuffer(dtaAra.read());
         int startPos = 0;
         int substrLen = 13;

         // check the bounds before taking the substring
         int len = fullDataArea.length();
         if (startPos > len) {
            throw new IllegalArgumentException("This should never happen!");
         }
         if (substrLen > len - startPos) {
            throw new IllegalArgumentException(
               rbh.getText("relmod_is_too_short"));
         }
         relMod = fullDataArea.substring(startPos, startPos + substrLen);
         logger.debug(productName + " relmod: " + relMod);
      } catch (Exception ex) {
         // Any failure in the block above, such as a missing data area, a bad object name or a
         // short value, is reported as not installed. The cause is logged but not attached to the
         // thrown exception.
         String error = productName + " is not installed on " + sysName + ".";
         logger.warn(error, ex);
         error = productName + rbh.getText("is_not_installed_on") + sysName + ".";
         throw new ProductNotInstalledException(error);
      }

      OS400ProductLicense plic;
      // The finally block disconnects all services whatever the outcome of the license steps
      // below.
      try {
         // The new license carries only the product code and the imported license code.
         plic = new OS400ProductLicense(ilic.getProductCode());
         plic.setLicenseCode(ilic.getLicenseCode());

         // validate code against current code and skip if it is a duplicate
         OS400ProductLicenseAccess plicAccess = new OS400ProductLicenseAccess();
         OS400ProductLicense crnLic = null;
         try {
            logger.debug("OS400ProductLicense updateLicense prdlib  : " + library);
            // This passes the caller's library argument, not the resolved data area library, so a
            // null or empty library reaches the access layer unchanged.
            crnLic = plicAccess.getProductLicense(as400, ilic.getProductCode(),library);
         } catch (Exception ex) {
            String errorText = "Error retrieving the current " +
               productName + " license on " + sysName + ".";
            logger.error(errorText, ex);
            errorText = rbh.getText("error_retrieving_the_current") +
               productName + rbh.getText("license_on") + sysName + ".";
            // Retrieval failures are logged in English, then rethrown unchecked with localized
            // text.
            throw new RuntimeException(errorText, ex);
         }

         // Check to see if this a temporary key trying to overwrite a permanent key
         if (ilic.getLicenseType() != 0 &&
           (crnLic.getCodeType() == 1 ||
            crnLic.getCodeType() == 6)) {
            // Applies when the imported license type is nonzero and the current code type is 1 or
            // 6.
            throw new LicenseInstallationException(
               rbh.getText("a_temporary_code_for") +
                  productName + rbh.getText("cannot_be_applied_over_a_permanent_code_on") + sysName + ".");
         }
         logger.debug("Current License Code: " + crnLic.getLicenseCode());
         logger.debug("Import License Code: " + ilic.getLicenseCode());
         // Only the current code is trimmed before the comparison. An equal code ends the call
         // with SkippedDuplicateException before anything is saved.
         if (crnLic.getLicenseCode().trim().equals(ilic.getLicenseCode())) {
            String warnMsg = "The new " +
               productName + " license matches the current license on " +
               sysName + ".";
            logger.debug(warnMsg);
            warnMsg = rbh.getText("the_new") +
               productName + rbh.getText("license_matches_the_current_license_on") +
               sysName + ".";
            throw new SkippedDuplicateException(warnMsg);
         }

         OS400ProductLicense rtnLic = null;
         // The saved result is accepted only for code types 1, 2 or 6. Any other type throws, with
         // the access layer's message appended on a new line when it is not blank.
         rtnLic = plicAccess.saveProductLicense(as400, plic, ilic.getProductCode(), library);
         if (rtnLic.getCodeType() == 1        ||
             rtnLic.getCodeType() == 2        ||
             rtnLic.getCodeType() == 6) {
            return rtnLic;
         } 
         else {
            String realErr = "";
            if (rtnLic.getMessage() != null &&  rtnLic.getMessage().trim().length() > 0) {
               realErr = "\n" + rtnLic.getMessage();
            }

            // if not the correct key type then throw an LicenseInstallationException
            throw new LicenseInstallationException(
              rbh.getText("the_space") +
                  productName + rbh.getText("license_code_is_not_valid_for") + sysName + "." +
                  realErr);
         }
      } finally {
         // Uses the same useSecure choice made at sign-on to cast the connection for
         // disconnecting.
         if (as400 != null) {
            if (useSecure) {
               ((SecureAS400) (Object) as400).disconnectAllServices();
            } else {
               ((AS400) (Object) as400).disconnectAllServices();
            }
         }
      }
   }
}
