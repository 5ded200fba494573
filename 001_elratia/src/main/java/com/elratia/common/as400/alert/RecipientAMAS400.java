/*
 * Checks, looks up and sends to alert recipients on an AS400 host through the IBM Toolbox for
 * Java. Each public method borrows a pooled connection, does its work and releases it in a finally
 * block. Validation and lookup both drive one shared PCML document, pcml, while holding a lock on
 * it: they point it at the borrowed system, set a program path and input values, call the program,
 * then read the outputs back. getRecipientInfo calls validateRecipient first, then finds the alert
 * product's library among the installed products to locate its lookup program. sendAlertMessage
 * instead runs a command string built by the message info.
 */
package com.elratia.common.as400.alert;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.ex.CommandCallException;
import com.elratia.common.as400.ex.CommandExecutionResponse;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.alert.AlertMessageInfo;
import com.elratia.common.core.alert.RecipientAM;
import com.elratia.common.core.alert.RecipientInfo;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.dm.InstalledProductsDM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RecipientAMAS400 extends AbstractProgramCallManager implements RecipientAM {

    private static Logger logger = LogManager.getLogger(RecipientAMAS400.class);

    // Validation Program: RSL035(XXXXXX): XXXXXX is the recipient name
    // getRecipientInfo Program: RBA822
    private static final String VALIDATION_PROGRAM_NAME = "RSL035";
    private static final String RBA822 = "RBA822";

    // Non-PML instance variables
    private InstalledProductsDM installedProductsDM = null;

    /**
     * Passes its own fully qualified class name, the pool name and the application library to the
     * superclass; installedProductsDM is kept for the product search in getRecipientInfo.
     */
    public RecipientAMAS400(String poolName, String appLibrary, InstalledProductsDM installedProductsDM) throws PcmlException {
        super("com.elratia.common.as400.alert.RecipientAMAS400", poolName, appLibrary);
        setName("COMMON.RecipientAM");

        this.installedProductsDM = installedProductsDM;
    }

    /**
     * Returns true only when the validation program sets its return value to exactly "00", and
     * false for any other code. Any failure during the call, including a null return value, is
     * logged at debug and rethrown as ResourceUnavailableException.
     */
    public boolean validateRecipient(String recipientName) throws ResourceUnavailableException {
        final String RECIPIENT_VALID = "00";
        boolean success = true;
        WrappedAS400 as400 = borrowConnection();

        try {
            // Holding the pcml lock from setSystem to getValue stops another thread from changing
            // the system, path or values between this call's setup and its read-back.
            synchronized (pcml) {
                if (as400 instanceof WrappedAS400Secure)
                    pcml.setSystem((SecureAS400) as400);
                else
                    pcml.setSystem((AS400) as400);
                // *LIBL makes the program be found through the job's library list, unlike RBA822
                // below, which is addressed in a named library.
                String path = QSYSObjectPathName.toPath("*LIBL", VALIDATION_PROGRAM_NAME, "PGM");
                pcml.setPath(VALIDATION_PROGRAM_NAME, path);
                pcml.setValue(VALIDATION_PROGRAM_NAME + ".recipientName", recipientName);
                // The output parameter is primed with a single blank before the call; the
                // program's reply replaces it, and getValue reads it back after doCall.
                pcml.setValue(VALIDATION_PROGRAM_NAME + ".returnValue", " ");

                doCall(VALIDATION_PROGRAM_NAME);
                String returnValueString = (String) pcml.getValue(VALIDATION_PROGRAM_NAME + ".returnValue");
                // For example, a reply of "00" gives true, while "01" gives false.
                success = returnValueString.equals(RECIPIENT_VALID);
            }
        } catch (Exception ex) {
            String errorText = "Error validating recipient.";
            logger.debug(errorText, ex);
            throw new ResourceUnavailableException(errorText, ex);
        } finally {
            // Released in finally, so the connection returns to the pool after success and after
            // an exception; a null from borrowConnection is skipped.
            if (as400 != null)
                releaseConnection(as400, true);
        }
        return success;
    }

    /**
     * The recipient is validated before this method borrows its own connection, so only one
     * connection is held at a time.
     */
    public RecipientInfo getRecipientInfo(String recipientName) throws NoDataException, ResourceUnavailableException {
        RecipientInfo recipientInfo = new RecipientInfo(recipientName);
        // Validation runs first, but its result is only checked after the product search, so a
        // missing product is reported before an invalid recipient.
        boolean recipientValid = validateRecipient(recipientName);
        WrappedAS400 as400 = borrowConnection();

        try {
            synchronized (pcml) {
                int alertID = 2;
                String alertApplCode = InstalledProduct.getApplCode(alertID);
                String alertLib = null;
                InstalledProduct installedProduct = null;
                // The first installed product whose application code equals alertApplCode supplies
                // the library; an empty array or no match leaves alertLib null.
                InstalledProduct[] installedProducts = installedProductsDM.getInstalledProducts();

                // find Robot Alert
                for (int i = 0; i < installedProducts.length; i++) {
                    installedProduct = installedProducts[i];
                    if (installedProduct.getApplCode().equals(alertApplCode)) {
                        alertLib = installedProduct.getLibraryName();
                        break;
                    }
                }
                // This exception and the invalid-recipient one are both thrown inside the try, so
                // the catch below wraps them again under "Error retreiving recipient info." with
                // the original as the cause.
                if (alertLib == null)
                    throw new ResourceUnavailableException("Robot Alert is not installed.");

                // Validation ran before the connection was borrowed and set the shared system
                // and path itself, which is why they are set again below.
                if (!recipientValid)
                    throw new ResourceUnavailableException("Robot Alert device is not defined.");

                if (as400 instanceof WrappedAS400Secure)
                    pcml.setSystem((SecureAS400) as400);
                else
                    pcml.setSystem((AS400) as400);

                String path = QSYSObjectPathName.toPath(alertLib, RBA822, "PGM");
                pcml.setPath(RBA822, path);
                // The recipient name is the only input; the other three fields are primed with a
                // blank and read back as outputs after the call.
                pcml.setValue(RBA822 + ".p1topg", recipientName);
                pcml.setValue(RBA822 + ".p1twwy", " ");
                pcml.setValue(RBA822 + ".p1prot", " ");
                pcml.setValue(RBA822 + ".p1alwy", " ");

                doCall(RBA822);
                String type = (String) pcml.getValue(RBA822 + ".p1twwy");

                // Only exactly "2" marks two-way support; a blank left unchanged, or any other
                // value, gives false.
                if (type.equals("2")) { // two way pager
                    recipientInfo.setSupportsTwoWay(true);
                } else {
                    recipientInfo.setSupportsTwoWay(false);

                }
                String protocol = (String) pcml.getValue(RBA822 + ".p1prot");

                // Protocol is reduced to 1 or 0: "1" maps to 1, and anything else, such as " ",
                // maps to 0.
                if (protocol.equals("1")) {
                    recipientInfo.setProtocol(1);
                } else {
                    recipientInfo.setProtocol(0);
                }
                String allowAttach = (String) pcml.getValue(RBA822 + ".p1alwy");

                if (allowAttach.equals("1")) { // Attachments Allowed
                    recipientInfo.setSupportsAttachments(true);
                } else {
                    recipientInfo.setSupportsAttachments(false);
                }
                // Returning inside the try still runs the finally block, so the connection is
                // released before the caller gets the result.
                return recipientInfo;
            }
        } catch (Exception ex) {
            String errorText = "Error retreiving recipient info.";
            logger.debug(errorText, ex);
            throw new ResourceUnavailableException(errorText, ex);
        } finally {
            if (as400 != null)
                releaseConnection(as400, true);
        }
    }

    /**
     * Unlike the two PCML methods, this builds a CommandCall on the borrowed connection and does
     * not take the pcml lock.
     */
    public void sendAlertMessage(AlertMessageInfo alertMsgInfo) throws ResourceUnavailableException {
        // Initialized so the catch block's log line always has a value to print.
        String command = "";
        WrappedAS400 as400 = borrowConnection();

        try {
            CommandCall cmdCall = null;
            if (as400 instanceof WrappedAS400Secure)
                cmdCall = new CommandCall((SecureAS400) as400);
            else
                cmdCall = new CommandCall((AS400) as400);

            command = alertMsgInfo.buildSndMsgCommand();
            logger.trace("RBASNDMSG Command: " + command);
            CommandExecutionResponse cer;
            cer = AbstractAS400Manager.runCommand(cmdCall, command);

            // A command that ran but reported failure becomes a ResourceUnavailableException with
            // message string 1 appended. Only CommandCallException is caught below, so this
            // exception reaches the caller unwrapped.
            if (!cer.isSuccessful()) {
                String errMsg = "An error occurred sending the Alert Message.\n" + cer.getMessageString(1);
                throw new ResourceUnavailableException(errMsg);
            }
        } catch (CommandCallException ccex) { // command fails to run
            logger.debug("An error occurred sending the Alert message: " + command, ccex);
            throw new ResourceUnavailableException("An error occurred sending the Alert message.", ccex);
        } finally {
            // Runs on every path, including the throw for an unsuccessful response.
            releaseConnection(as400, true);
        }
    }
}
