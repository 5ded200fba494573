/*
 * Sends messages to the system operator in one of two ways: free text through a SNDMSG command, or
 * a predefined message ID with substitution data sent as an informational message to the QSYSOPR
 * queue. For message IDs, the file is either RBNMSG in the network library or a file and library
 * the caller names. Substitution bytes are decoded with the platform charset and re-encoded in the
 * server's CCSID. Each method borrows a connection and releases it in finally, and failures are
 * logged and rethrown as ResourceUnavailableException through throwException.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.dm.SendMessageAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.MessageQueue;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SendMessageAMAS400 extends AbstractAS400Manager implements SendMessageAM {

    private static Logger logger = LogManager.getLogger(SendMessageAMAS400.class);

    /**
     * Set in the constructor from the network library; for example, library NETLIB gives
     * /QSYS.LIB/NETLIB.LIB/RBNMSG.MSGF.
     */
    private String DFT_MSGF = null;
    /**
     * Queue path shared by both message-ID overloads.
     */
    private String QSYSOPR = "/QSYS.LIB/QSYSOPR.MSGQ";

    public SendMessageAMAS400(String poolName, String networkLibrary) throws PcmlException {
        super(poolName, networkLibrary);
        setName("NETWORK.SendMessageAM");
        DFT_MSGF = "/QSYS.LIB/" + networkLibrary + ".LIB/RBNMSG.MSGF";
    }

    @Override
    public void sendAdministratorMessage(String message) throws ResourceUnavailableException {
        // Null or whitespace-only text is rejected before any connection is borrowed.
        if ((message == null) || (message.trim().length() < 1)) {
            throw new IllegalArgumentException("Message is required.");
        }

        WrappedAS400 as400 = super.borrowConnection();

        try {
            // Double single quotes so the text stays inside the CL string literal.
            String cmdStr = "SNDMSG MSG('" + message.trim().replace("'", "''") + "') TOUSR(*SYSOPR)";

            // For the message It's down, the command built above is SNDMSG MSG('It''s down')
            // TOUSR(*SYSOPR).
            CommandCall cmd = null;
            if (as400 instanceof WrappedAS400Secure) {
                cmd = new CommandCall((SecureAS400) as400, cmdStr);
            } else {
                cmd = new CommandCall((AS400) as400, cmdStr);
            }

            if (!cmd.run()) {
                // If we get here, the command failed and we need to get the error messages out.
                AS400Message[] msgList = cmd.getMessageList();
                // Messages of severity 4 or lower are only logged; if none is higher, the method
                // returns normally even though the command reported failure.
                for (int i = 0; i < msgList.length; ++i) {
                    String msgText = msgList[i].getText();

                    if (logger.isDebugEnabled()) {
                        logger.debug(i + ": " + msgText);
                    }

                    // Fail on any message with a severity above 4.
                    if (msgList[i].getSeverity() > 4) {
                        // This is caught by the catch below and wrapped again, so the caller sees
                        // the generic failure text with this exception as its cause.
                        throw new ResourceUnavailableException("*** " + msgText);
                    }
                }
            }
        } catch (Exception ex) {
            // throwException always throws here because its text is not null.
            throwException("Failed to issue a message to the system administrator.", ex);
        } finally {
            super.releaseConnection(as400);
        }
    }

    @Override
    public void sendAdministratorMessage(String messageID,
                                         byte[] messageData) throws ResourceUnavailableException {
        // Only the trimmed length is checked: CPF9898 passes, CPF98 is rejected, and longer IDs
        // are not refused here.
        if ((messageID == null) || (messageID.trim().length() < 7)) {
            throw new IllegalArgumentException("Message ID is required.");
        }

        WrappedAS400 as400 = super.borrowConnection();
        // Stays null if no converter exists for the server CCSID, and is then sent as null data.
        byte[] convertedData = null;

        MessageQueue qsysopr = null;
        try {
            if (as400 instanceof WrappedAS400Secure) {
                convertedData = convertUnicodeToByteArray((SecureAS400) as400, messageData);
                qsysopr = new MessageQueue((SecureAS400) as400, QSYSOPR);
            } else {
                convertedData = convertUnicodeToByteArray((AS400) as400, messageData);
                qsysopr = new MessageQueue((AS400) as400, QSYSOPR);
            }

            // Uses the default message file in the network library.
            qsysopr.sendInformational(messageID,
                    DFT_MSGF,
                    convertedData);
        } catch (ObjectDoesNotExistException ex) {
            throwException("Message ID " + messageID + " does NOT exist.", ex);
        } catch (IOException ex) {
            throwException("Could not communicate with the server.  The message was not sent.", ex);
        } catch (InterruptedException ex) {
            throwException("The message was interrupted before it could be sent.", ex);
        } catch (ErrorCompletingRequestException ex) {
            throwException("Could not complete the operation.  The error code was: " + ex.getReturnCode(), ex);
        } catch (AS400SecurityException ex) {
            throwException("You are not authorized to use the message file or library.", ex);
        } finally {
            super.releaseConnection(as400);
        }
    }

    @Override
    public void sendAdministratorMessage(String messageID,
                                         String messageFile,
                                         String messageFileLibrary,
                                         byte[] messageData) throws ResourceUnavailableException {
        ValidationHelper.checkForNullAndBlank("Message ID", messageID);
        ValidationHelper.checkForNullAndBlank("Message File", messageFile);
        ValidationHelper.checkForNullAndBlank("MessageFile Library", messageFileLibrary);
        // Same seven-character minimum on the trimmed ID as the default-file overload.
        if ((messageID == null) || (messageID.trim().length() < 7)) {
            throw new IllegalArgumentException("Message ID is required.");
        }

        // Both names are trimmed; for example, MYMSGF in MYLIB gives
        // /QSYS.LIB/MYLIB.LIB/MYMSGF.MSGF.
        String qualifiedMsgf = "/QSYS.LIB/" + messageFileLibrary.trim() + ".LIB/" + messageFile.trim() + ".MSGF";

        WrappedAS400 as400 = super.borrowConnection();
        byte[] convertedData = null;

        MessageQueue qsysopr = null;
        try {
            if (as400 instanceof WrappedAS400Secure) {
                convertedData = convertUnicodeToByteArray((SecureAS400) as400, messageData);
                qsysopr = new MessageQueue((SecureAS400) as400, QSYSOPR);
            } else {
                convertedData = convertUnicodeToByteArray((AS400) as400, messageData);
                qsysopr = new MessageQueue((AS400) as400, QSYSOPR);
            }

            qsysopr.sendInformational(messageID,
                    qualifiedMsgf,
                    convertedData);
        } catch (ObjectDoesNotExistException ex) {
            throwException("Message ID " + messageID + " does NOT exist.", ex);
        } catch (IOException ex) {
            throwException("Could not communicate with the server.  The message was not sent.", ex);
        } catch (InterruptedException ex) {
            throwException("The message was interrupted before it could be sent.", ex);
        } catch (ErrorCompletingRequestException ex) {
            throwException("Could not complete the operation.  The error code was: " + ex.getReturnCode(), ex);
        } catch (AS400SecurityException ex) {
            throwException("You are not authorized to use the message file or library.", ex);
        } finally {
            super.releaseConnection(as400);
        }
    }

    private byte[] convertUnicodeToByteArray(AS400 as400, byte[] msgDta) {
        // The bytes are decoded with the platform default charset and then re-encoded in the
        // server's CCSID, so callers must supply bytes in that default charset.
        String text = new String(msgDta); // Decoded with the platform's default charset.
        logger.debug("About to convert " + text.toString());
        if (as400 != null) {
            CharConverter cc;
            try {
                cc = new CharConverter(as400.getCcsid());
                return cc.stringToByteArray(text);
            } catch (UnsupportedEncodingException ex) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Couldn't get a CharConverter for CCSID " + as400.getCcsid());
                }
            }
        }
        // Null when no connection is given or the CCSID has no converter.
        return null;
    }

    /**
     * Logs and throws only when the text is not null; every caller here passes a literal, so each
     * call throws.
     */
    private void throwException(String error, Exception exception) throws ResourceUnavailableException {
        if (error != null) {
            logger.error(error);
            throw new ResourceUnavailableException(error, exception);
        }
    }


}
