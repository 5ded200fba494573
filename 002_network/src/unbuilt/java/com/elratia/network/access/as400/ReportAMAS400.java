/*
 * Runs a CL command on the host over a connection borrowed for a given user, and keeps the
 * command's messages for later reading. submitReport stores the message list in an instance field.
 * getExecutionMessages converts that field to text, so it reflects the most recent command run on
 * this manager.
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
	 * Shared by every caller of this instance; each successful submitReport replaces it.
	 */
	AS400Message[] commandExecutionMessages = null;

	public ReportAMAS400(String pool) throws PcmlException {
		super(pool);
		setName("NETWORK.ReportAM");
	}

	@Override
	public boolean submitReport(String submitCmd, UserIdentity userID) throws ResourceUnavailableException {
		// The borrow sits outside the try, so a ResourceUnavailableException propagates with no
		// release attempt.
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
			// The success flag from run is what submitReport returns.
			status = commandCall.run(submitCmd);
			commandExecutionMessages = commandCall.getMessageList();
			for (int i = 0; i < commandExecutionMessages.length; i++) {
				logger.trace(commandExecutionMessages[i].getText());
			}
		} catch (Exception ex) {
			String errorText = "Command Failed: " + submitCmd;
			logger.error(errorText, ex);
			// Any failure becomes an unchecked exception. The message field then keeps the
			// messages from an earlier call.
			throw new RuntimeException(errorText, ex);
		} finally {
			try {
				// Release errors are swallowed so they cannot replace the result or the exception
				// being thrown.
				releaseConnection(as400);
			} catch (Exception e) {
			}
		}
		return status;
	}

	@Override
	public String[] getExecutionMessages() {
		// Returns an empty array rather than null before any command has run or when it produced
		// no messages.
		if ((commandExecutionMessages == null) || (commandExecutionMessages.length == 0)) {
			return new String[0];
		}
		String[] messages = new String[commandExecutionMessages.length];
		for (int i = 0; i < commandExecutionMessages.length; i++) {
			messages[i] = commandExecutionMessages[i].getText();
		}
		return messages;
	}
}
