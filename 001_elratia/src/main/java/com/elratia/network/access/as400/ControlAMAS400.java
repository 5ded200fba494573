package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.NotAuthorizedException;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base for the Host and Node control managers: runs a start, end or reset command of the product
 * on the IBM i through a connection of the given pool.
 */
public abstract class ControlAMAS400 extends AbstractAS400Manager {

	protected static Logger logger = LogManager.getLogger(ControlAMAS400.class);

	public ControlAMAS400(String pool, String networkLibrary, String managerName) {
		super(pool, networkLibrary);
		setName(managerName);
	}

	/**
	 * The product library the commands are qualified with.
	 */
	public String getLibrary() {
		return productLibrary;
	}

	/**
	 * Runs the command; a refused sign-on or authority raises NotAuthorizedException, any other
	 * failure, including an escape message of severity above 4, ActionFailedException.
	 *
	 * @param command the command string, for example LIB/RBNSTRHOST
	 * @param action the action for the messages, for example "Starting"
	 * @param target what is acted on, for example "Host"
	 */
	public void executeCmd(String command, String action, String target) throws ActionFailedException, NotAuthorizedException {
		logger.debug(action + " the " + target + " with the command " + command);

		// Stays null only if borrowing fails, and that path throws before the try whose finally
		// releases it.
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection();
		} catch (Exception ex) {
			throw new ActionFailedException("Unable to connect for " + action + " the " + target + ".", ex);
		}

		try {
			CommandCall cmd = null;
			// A secure wrapper is handed to CommandCall as a SecureAS400, any other connection as
			// a plain AS400.
			if (as400 instanceof WrappedAS400Secure) {
				cmd = new CommandCall((SecureAS400) as400);
			} else {
				cmd = new CommandCall((AS400) as400);
			}

			// A false run fails only when a message above severity 4 came back. A run whose
			// messages are all severity 4 or less, or that has none, returns normally.
			if (!cmd.run(command)) {
				AS400Message[] msgList = cmd.getMessageList();
				StringBuffer text = new StringBuffer();
				for (int i = 0; msgList != null && i < msgList.length; i++) {
					logger.debug(i + ": " + msgList[i].getID() + " " + msgList[i].getText());
					if (msgList[i].getSeverity() > 4) {
						text.append(msgList[i].getID()).append(' ').append(msgList[i].getText()).append(' ');
					}
				}
				if (text.length() > 0) {
					throw new ActionFailedException("Error " + action + " the " + target + ": " + text.toString().trim());
				}
			}
		} catch (AS400SecurityException ex) {
			throw new NotAuthorizedException("Not authorized " + action + " the " + target + ".", ex);
		} catch (ActionFailedException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ActionFailedException("Error " + action + " the " + target + ".", ex);
		} finally {
			// Runs on every path once a connection was borrowed, so it goes back to the pool after
			// failures too.
			releaseConnection(as400);
		}
	}
}
