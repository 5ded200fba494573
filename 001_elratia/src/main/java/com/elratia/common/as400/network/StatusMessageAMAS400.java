/*
 * Sends a network status message to an IBM i system by building a command string from the
 * StatusMessage and running it as a CommandCall over a connection taken from the manager's pool.
 * The connection is borrowed before the command is built and released in a finally block, so it is
 * handed back whether the send succeeds or fails. An unsuccessful response and a
 * CommandCallException are both reported to the caller as ResourceUnavailableException.
 */
package com.elratia.common.as400.network;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.ex.CommandCallException;
import com.elratia.common.as400.ex.CommandExecutionResponse;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.StatusMessage;
import com.elratia.common.core.network.StatusMessageAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusMessageAMAS400 extends AbstractAS400Manager implements StatusMessageAM {

    private static Logger logger = LogManager.getLogger(StatusMessageAMAS400.class);

    public StatusMessageAMAS400(String poolName, String appLibrary) throws PcmlException {

        super(poolName, appLibrary);
        setName("NETWORK.StatusMessageAM");
    }


    public void sendStatusMessage(StatusMessage stsMsg) throws ResourceUnavailableException {

        WrappedAS400 as400 = borrowConnection();

        CommandCall cmdCall = null;

        // The instanceof check picks which CommandCall constructor overload the cast targets.
        if(as400 instanceof WrappedAS400Secure) {

            cmdCall = new CommandCall((SecureAS400)as400);
        } else {
            cmdCall = new CommandCall((AS400)as400);
        }

        String command = StatusMessage.buildRBNSNDMSGCommand(stsMsg);

        try{
  
            logger.trace("RBNSNDSTS Command: " + command);

            CommandExecutionResponse cer = runCommand(cmdCall, command);

            // A command that runs but reports failure is still an error for the caller.
            if(!cer.isSuccessful()) {

                String errMsg = "An error occurred sending the Network status message." + '\n' + cer.getMessageString(1);
                throw new ResourceUnavailableException(errMsg);
            }

        } catch(CommandCallException ccex) {

            logger.debug("An error occurred sending the Network status message: " + command, ccex);
            throw new ResourceUnavailableException("An error occurred sending the Network status message.", ccex);
        } finally {


            // Releasing here covers the success path and both exception paths.
            releaseConnection(as400, true);
        }
    }


}
