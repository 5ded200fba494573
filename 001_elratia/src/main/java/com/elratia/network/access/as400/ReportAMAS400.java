/*
 * Runs one CL command string, supplied by the caller, on a connection borrowed for the given user,
 * and keeps the messages that run produced in an instance field. getExecutionMessages reads that
 * field, so it reflects the most recent submitReport on this instance. Call it after submitReport;
 * a later submit replaces the messages.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.network.core.dm.ReportAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportAMAS400 extends AbstractAS400Manager implements ReportAM {

    private static Logger logger = LogManager.getLogger(ReportAMAS400.class);
    /**
     * Null until the first submit that gets as far as reading the message list; a run that throws
     * before that point leaves the previous run's messages in place.
     */
    AS400Message[] commandExecutionMessages = null;

    public ReportAMAS400(String pool) throws PcmlException {
        super(pool);
        setName("NETWORK.ReportAM");
    }


    @Override
    public boolean submitReport(String submitCmd, UserIdentity userID) throws ResourceUnavailableException {
        // Borrowed before the try, so if borrowing throws ResourceUnavailableException there is no
        // connection to release.
        WrappedAS400 as400 = super.borrowConnection(userID);
        logger.info("Executing Command: " + submitCmd);

        String[] messages = null;
        boolean status = false;
        try {
            CommandCall commandCall = null;
            if (as400 instanceof WrappedAS400Secure) {
                commandCall = new CommandCall((SecureAS400) as400);
            } else {
                commandCall = new CommandCall((AS400) as400);
            }
            // A command that does not complete gives false here rather than an exception, and that
            // false is what submitReport returns.
            status = commandCall.run(submitCmd);
            // Get command messages.
            commandExecutionMessages = commandCall.getMessageList();
            for (int i = 0; i < commandExecutionMessages.length; i++) {
                logger.trace(commandExecutionMessages[i].getText());
            }
        } catch (Exception ex) {
            String errorText = "Command Failed: " + submitCmd;
            logger.error(errorText, ex);
            // Any failure reaches the caller as an unchecked RuntimeException, never as a false
            // return.
            throw new RuntimeException(errorText, ex);
        } finally {
            try {
                // Errors from releasing are dropped so they cannot replace the returned status or
                // the exception being thrown.
                releaseConnection(as400);
            } catch (Exception ex) {
            }
        }
        return status;
    }

    @Override
    public String[] getExecutionMessages() {

        String[] messages;

        // Returns an empty array rather than null, for example before any report has been
        // submitted.
        if ((commandExecutionMessages == null) || (commandExecutionMessages.length == 0)) {
            messages = new String[0];
        } else {
            messages = new String[commandExecutionMessages.length];
            for (int i = 0; i < commandExecutionMessages.length; i++) {
                messages[i] = commandExecutionMessages[i].getText();
            }
        }
        return messages;
    }
}
