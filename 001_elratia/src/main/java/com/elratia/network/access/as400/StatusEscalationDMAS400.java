package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.LibraryManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.console.ConsoleMessage;
import com.elratia.common.core.console.ConsoleMessageDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.dm.StatusEscalationDM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Status escalation manager that calls user exit programs and sends or cancels
 * Robot Alert pages on the host.
 */

public class StatusEscalationDMAS400 extends AbstractProgramCallManager implements StatusEscalationDM {
    private static Logger logger = LogManager.getLogger(StatusEscalationDMAS400.class);

    private static final String PCML_FILE = "com.elratia.network.access.as400.StatusEscalationDMAS400";

    // Robot Program used to send alert.
    private static final String PAGE_PROGRAM = "RBN090";
    // Robot Program used to cancel alert.
    private static final String CANCEL_PAGE_PROGRAM = "RN1000";

    // Constructor
    public StatusEscalationDMAS400(String pool, String library) throws PcmlException {
	super(PCML_FILE, pool, library);
	this.setName("NETWORK.StatusEscalationDM");
    }

    /**
     * Called for the escalation where the action is USER. The user exit program
     * is called.
     */
    @Override
    public void callUserExitProgram(Status status, String systemName, String programName, String library) throws ActionFailedException {
	WrappedAS400 as400 = null;
	boolean rc = false;
	// The qualified path is built before the connection is borrowed so the catch and error
	// messages can name the program; a null library or program name fails here with a
	// NullPointerException outside the try.
	String qualifiedProgram = "/QSYS.LIB/" + library.trim() + ".LIB/" + programName.trim() + ".PGM";

	try {
	    as400 = this.borrowConnection();

	    try {
		// Add the library to the library list.
		String libName = library.trim();
		// The name goes straight into a CL command string, so only unquoted object names of 1 to
		// 10 characters pass; anything else is rejected before a command is built.
		if (!isValidObjectName(libName)) {
		    throw new ActionFailedException("Invalid library name " + library, null);
		}
		CommandCall addLib = null;
		if (as400 instanceof WrappedAS400Secure) {
		    addLib = new CommandCall((SecureAS400) as400, "addlible " + libName);
		} else {
		    addLib = new CommandCall((AS400) as400, "addlible " + libName);
		}
		// The result of run() is not checked, so a failed ADDLIBLE does not stop the call; only an
		// exception from building or running the command is turned into an ActionFailedException
		// here.
		addLib.run();
	    } catch (Exception ex) {
		String errorText = "Error adding library " + library + " to the library list before calling " + programName;
		logger.debug(errorText, ex);
		throw new ActionFailedException(errorText, ex);
	    }

	    ProgramCall userProgram = null;
	    if (as400 instanceof WrappedAS400Secure) {
		userProgram = new ProgramCall((SecureAS400) as400);
	    } else {
		userProgram = new ProgramCall((AS400) as400);
	    }

	    // The ProgramCall is created just above and never shared, so this lock guards nothing
	    // beyond this call.
	    synchronized (userProgram) {
		// Format the parameters.
		String parmText = null;
		int parmNumb = 0;
		String consoleMessageID = " ";
		int consoleMessageSeverity = 0;
		String consoleMessageType = " ";
		String consoleFirstLevelText = " ";
		String consoleSecondLevelText = " ";
		String binaryDataString = " ";
		String consoleMessageKey = " ";

		// The user exit program receives exactly 19 parameters in this fixed order; adding,
		// removing or reordering one changes the interface every exit program is compiled against.
		ProgramParameter[] parameterList = new ProgramParameter[19];

		parameterList[0] = new ProgramParameter(new AS400Bin4().toBytes(new Integer(status.getObjectIDInt())));

		parameterList[1] = new ProgramParameter(new AS400Text(8).toBytes(systemName));

		parameterList[2] = new ProgramParameter(new AS400Text(20).toBytes(status.getProductName()));

		parmText = DateTranslator.packDate(status.getHostDateTime());
		// The packed date is expected to be all digits so it parses as an Integer and is sent as a
		// 4-byte binary; a non-numeric result throws NumberFormatException and the call fails.
		parameterList[3] = new ProgramParameter(new AS400Bin4().toBytes(new Integer(parmText)));

		parmText = DateTranslator.packTime(status.getHostDateTime(), 1);
		parameterList[4] = new ProgramParameter(new AS400Bin4().toBytes(new Integer(parmText)));

		parmText = status.getText();
		// Text longer than 132 characters is cut to 131; AS400Text(132) then pads the parameter
		// with blanks to its full length.
		if (parmText != null && parmText.length() > 132) {
		    parmText = parmText.substring(0, 131);
		}
		// Null or blank values become a single blank, so the fixed-length text parameter is still
		// filled with blanks.
		if (parmText == null || parmText.trim().length() < 1) {
		    parmText = " ";
		}
		parameterList[5] = new ProgramParameter(new AS400Text(132).toBytes(parmText));

		// From job number
		parmText = status.getJobNumber();
		if (parmText == null || parmText.trim().length() < 1) {
		    // A missing job number is sent as 0, because the parameter is binary and an empty
		    // string would not parse as an integer.
		    parmText = "0";
		}
		parameterList[6] = new ProgramParameter(new AS400Bin4().toBytes(new Integer(parmText)));

		// From job user
		parmText = status.getJobUser();
		if (parmText == null || parmText.trim().length() < 1) {
		    parmText = " ";
		}
		parameterList[7] = new ProgramParameter(new AS400Text(10).toBytes(parmText));

		// From job name
		parmText = status.getJobName();
		if (parmText == null || parmText.trim().length() < 1) {
		    parmText = " ";
		}
		parameterList[8] = new ProgramParameter(new AS400Text(10).toBytes(parmText));

		// Severity level
		parameterList[9] = new ProgramParameter(new AS400Text(4).toBytes(status.getSeverity()));

		// Only statuses from the CONSOLE product look up the console message; for all others the
		// message fields keep their blank or zero defaults.
		if (status.getProductName().equalsIgnoreCase("CONSOLE")) {
		    try {
			// Fetch the Robot Console message.
			ConsoleMessageDM mhdm = (ConsoleMessageDM) ManagerRegistry.getManagerStartsWith(new ProductIID(status.getHostProductIID()),
				"CONSOLE.ConsoleMessage");

			ConsoleMessage message = mhdm.get(status.getStatusKeyData(), status.getBinaryData());

			// Pull the data out of the message object for the user
			// exit program.
			if (message != null) {
			    consoleMessageID = message.getMessageId();
			    consoleMessageSeverity = message.getSeverity();
			    consoleMessageType = message.getTypeString();
			    consoleFirstLevelText = message.getFirstLevelText();
			    consoleSecondLevelText = message.getSecondLevelText();
			}
		    } catch (Exception ex) {
			if (logger.isDebugEnabled()) {
			    logger.debug("Error retrieving Robot Console message information", ex);
			}
		    }
		}

		// Robot Console Key
		if (status.getBinaryData() != null) {
		    binaryDataString = new String(status.getBinaryData());
		    // The first four characters of the binary data are the console message key; binary
		    // data shorter than four characters throws StringIndexOutOfBoundsException and fails
		    // the whole call.
		    consoleMessageKey = binaryDataString.substring(0, 4);
		}
		if (consoleMessageKey == null || consoleMessageKey.trim().length() < 1) {
		    consoleMessageKey = " ";
		}
		parameterList[10] = new ProgramParameter(new AS400Text(4).toBytes(consoleMessageKey));

		// Robot Console Date
		parmText = status.getNodeDateTime() == null ? null : DateTranslator.packDate(status.getNodeDateTime());
		// When there is no node date it is sent as 0, because the parameter is binary and a
		// blank would not parse as an integer.
		if (parmText == null || parmText.trim().length() < 1) {
		    parmText = "0";
		}
		parameterList[11] = new ProgramParameter(new AS400Bin4().toBytes(new Integer(parmText)));

		// Robot Console Time
		parmText = status.getNodeDateTime() == null ? null : DateTranslator.packTime(status.getNodeDateTime(), 1);
		if (parmText == null || parmText.trim().length() < 1) {
		    parmText = "0";
		}
		parameterList[12] = new ProgramParameter(new AS400Bin4().toBytes(new Integer(parmText)));

		// Robot Console Message ID
		if (consoleMessageID == null || consoleMessageID.trim().length() < 1) {
		    consoleMessageID = " ";
		}
		parameterList[13] = new ProgramParameter(new AS400Text(7).toBytes(consoleMessageID));

		// Robot Console Message Type String
		if (consoleMessageType == null || consoleMessageType.trim().length() < 1) {
		    consoleMessageType = " ";
		}
		parameterList[14] = new ProgramParameter(new AS400Text(20).toBytes(consoleMessageType));

		// Robot Console Message Severity
		parameterList[15] = new ProgramParameter(new AS400Bin4().toBytes(new Integer(consoleMessageSeverity)));

		// Robot Console Message Text First
		parmText = consoleFirstLevelText;
		// Same rule as the status text: over 256 characters is cut to 255, and AS400Text pads the
		// rest with blanks.
		if (parmText != null && parmText.length() > 256) {
		    parmText = parmText.substring(0, 255);
		}
		if (parmText == null || parmText.trim().length() < 1) {
		    parmText = " ";
		}
		parameterList[16] = new ProgramParameter(new AS400Text(256).toBytes(parmText));

		// Robot Console Message Text Second
		parmText = consoleSecondLevelText;
		// Second-level text over 1024 characters is cut to 1023 before padding to the 1024-byte
		// parameter.
		if (parmText != null && parmText.length() > 1024) {
		    parmText = parmText.substring(0, 1023);
		}
		if (parmText == null || parmText.trim().length() < 1) {
		    parmText = " ";
		}
		parameterList[17] = new ProgramParameter(new AS400Text(1024).toBytes(parmText));

		// Reply Value Options
		parmText = status.getReplyOptions();
		// Reply options share the 256-byte limit of the first-level text.
		if (parmText != null && parmText.length() > 256) {
		    parmText = parmText.substring(0, 255);
		}
		if (parmText == null || parmText.trim().length() < 1) {
		    parmText = " ";
		}
		parameterList[18] = new ProgramParameter(new AS400Text(256).toBytes(parmText));

		if (logger.isTraceEnabled()) {
		    logger.trace("Calling User Escalation Program " + qualifiedProgram + " with the following parameters:");
		    logger.trace("  Status OID:  " + parameterList[0]);
		    logger.trace("  System Name:  " + parameterList[1]);
		    logger.trace("  Product Name:  " + parameterList[2]);
		    logger.trace("  Status Date:  " + parameterList[3]);
		    logger.trace("  Status Time:  " + parameterList[4]);
		    logger.trace("  Status Text:  " + parameterList[5]);
		    logger.trace("  From Job Number:  " + parameterList[6]);
		    logger.trace("  From Job User:  " + parameterList[7]);
		    logger.trace("  From Job Name:  " + parameterList[8]);
		    logger.trace("  Severity:  " + parameterList[9]);
		    logger.trace("  Message Key:  " + parameterList[10]);
		    logger.trace("  Message Date:  " + parameterList[11]);
		    logger.trace("  Message Time:  " + parameterList[12]);
		    logger.trace("  Message ID:  " + parameterList[13]);
		    logger.trace("  Message Type:  " + parameterList[14]);
		    logger.trace("  Message Severity:  " + parameterList[15]);
		    logger.trace("  Message First Level Text:  " + parameterList[16]);
		    logger.trace("  Message Second Level Text:  " + parameterList[17]);
		    logger.trace("  Message Reply Values:  " + parameterList[18]);
		}

		userProgram.setProgram(qualifiedProgram, parameterList);

		rc = userProgram.run();

		if (rc != true) {
		    // Get a list of the program's messages.
		    AS400Message[] msgs = userProgram.getMessageList();

		    // Send info about any error messages.
		    String msgId = null;
		    String msgText = null;

		    String errorText = null;
		    for (int m = 0; m < msgs.length; m++) {
			msgId = msgs[m].getID();
			msgText = msgs[m].getText();
			logger.debug(msgId + " - " + msgText);
		    }

		    // Only the last message in the list is reported; earlier ones are only logged at debug
		    // level.
		    if (msgId != null && msgText != null) {
			errorText = msgId + " - " + msgText;
		    } else {
			errorText = "Error calling User Exit Program " + qualifiedProgram;
		    }
		    throw new ActionFailedException(errorText, null);
		}
	    }
	} catch (Exception ex) {
	    String errorText = "Error setting up and calling User Exit Program " + qualifiedProgram;
	    logger.debug(errorText, ex);
	    throw new ActionFailedException(errorText, ex);
	} finally {
	    // The connection goes back to the pool on every path, including failures.
	    if (as400 != null) {
		this.releaseConnection(as400);
		as400 = null;
	    }
	}
    }

    /**
     * Will get the library for the Robot product and invoke the RBN090 program
     * to send a message to the Robot Alert device.
     * 
     * @param status
     *            - The status object for which to escalate.
     * @param systemName
     *            - The name of the system the status came from.
     * @param pager
     *            - The alert device to which to send.
     */
    @Override
    public String sendAlertPage(Status status, String systemName, String pager) throws ActionFailedException {
	WrappedAS400 as400 = null;
	boolean rc = false;

	try {
	    as400 = this.borrowConnection();

	    ProgramCallDocument pcml = null;
	    if (as400 instanceof WrappedAS400Secure) {
		// A new document is built for each call and kept in a local variable, so no other
		// thread can replace it.
		pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
	    } else {
		pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
	    }

	    String statusKeyData = "";
	    if (status.getStatusKeyData() != null) {
		statusKeyData = status.getStatusKeyData();
		// Status key data is cut to 256 characters and the status text to 133 before they are set
		// in the PCML document.
		if (statusKeyData.length() > 256) {
		    statusKeyData = statusKeyData.substring(0, 256);
		}
	    }

	    String text = "";
	    if (status.getText() != null) {
		text = status.getText();
		if (text.length() > 133) {
		    text = text.substring(0, 133);
		}
	    }

	    synchronized (pcml) {
		// Set the system and the program's path in the pcml doc.
		if (as400 instanceof WrappedAS400Secure) {
		    pcml.setSystem((SecureAS400) as400);
		} else {
		    pcml.setSystem((AS400) as400);
		}
		pcml.setPath(PAGE_PROGRAM, "/QSYS.lib/" + productLibrary + ".lib/" + PAGE_PROGRAM + ".pgm");

		pcml.setValue(PAGE_PROGRAM + ".@PRODUCT", status.getProductName());
		pcml.setValue(PAGE_PROGRAM + ".@FROMSYS", systemName);
		pcml.setValue(PAGE_PROGRAM + ".@STATUSKEY", statusKeyData);
		pcml.setValue(PAGE_PROGRAM + ".@STATUS", text);
		pcml.setValue(PAGE_PROGRAM + ".@PAGER", pager);

		rc = pcml.callProgram(PAGE_PROGRAM);

		if (rc != true) {
		    AS400Message[] msgs = pcml.getMessageList(PAGE_PROGRAM);

		    // Send info about any error messages.
		    String msgId = "";
		    String msgText = "";
		    for (int m = 0; m < msgs.length; m++) {
			msgId = msgs[m].getID();
			msgText = msgs[m].getText();
			logger.debug("    " + msgId + " - " + msgText);
		    }
		    String errorText = "Error calling " + PAGE_PROGRAM + " for Robot ALERT Device " + pager;
		    logger.debug(errorText);
		    throw new ActionFailedException(errorText, null);
		}

		// return the message text to save to the database
		return text = pcml.getValue(PAGE_PROGRAM + ".@ALERTMSG").toString().trim();
	    }
	} catch (PcmlException ex) {
	    String errorText = "Error calling " + PAGE_PROGRAM + " for Robot Alert Device " + pager;
	    logger.debug(errorText, ex);
	    throw new ActionFailedException(errorText, ex);
	} catch (Exception ex) {
	    String errorText = "Error sending message to Robot Alert Device " + pager;
	    logger.debug(errorText, ex);
	    throw new ActionFailedException(errorText, ex);
	} finally {
	    if (as400 != null) {
		this.releaseConnection(as400);
		as400 = null;
	    }
	}
    }

    /**
     * Get the Robot library and invoke the RN1000 program to cancel the Robot
     * alert pager message.
     * 
     * @param status
     *            - The status object from which to cancel a page. The status
     *            must have an alert message ID (i.e. it must have been sent to
     *            Robot Alert already.
     */
    @Override
    public void cancelAlertPage(Status status) throws ActionFailedException {
	WrappedAS400 as400 = null;
	boolean rc = false;

	int messageNumber = status.getAlertMessageID();

	// Only a positive alert message ID can be cancelled; zero or negative means the page was never
	// sent, so no connection is borrowed.
	if (messageNumber <= 0) {
	    throw new ActionFailedException("Error cancelling Robot Alert page for status with OID " + status.getObjectIDInt() + 
					    "...Status does not have a Robot Alert message ID.");
	}

	try {
	    as400 = this.borrowConnection();

	    ProgramCallDocument pcml = null;
	    if (as400 instanceof WrappedAS400Secure) {
		pcml = new ProgramCallDocument((SecureAS400) as400, PCML_FILE);
	    } else {
		pcml = new ProgramCallDocument((AS400) as400, PCML_FILE);
	    }

	    synchronized (pcml) {
		// Set the system and the program's path in the pcml doc.
		if (as400 instanceof WrappedAS400Secure) {
		    pcml.setSystem((SecureAS400) as400);
		} else {
		    pcml.setSystem((AS400) as400);
		}

		pcml.setPath(CANCEL_PAGE_PROGRAM, "/QSYS.lib/" + productLibrary + ".lib/" + CANCEL_PAGE_PROGRAM + ".pgm");

		pcml.setIntValue(CANCEL_PAGE_PROGRAM + ".@ALERTMSG", messageNumber);

		rc = pcml.callProgram(CANCEL_PAGE_PROGRAM);

		if (rc != true) {
		    AS400Message[] msgs = pcml.getMessageList(CANCEL_PAGE_PROGRAM);

		    // Send info about any error messages.
		    String msgId = "";
		    String msgText = "";
		    for (int m = 0; m < msgs.length; m++) {
			msgId = msgs[m].getID();
			msgText = msgs[m].getText();
			logger.debug("    " + msgId + " - " + msgText);
		    }
		    String errorText = "Error calling " + CANCEL_PAGE_PROGRAM + " for Robot ALERT Message Number " + messageNumber;
		    logger.debug(errorText);
		    throw new ActionFailedException(errorText, null);
		}
	    }
	} catch (PcmlException ex) {
	    String errorText = "Error calling " + CANCEL_PAGE_PROGRAM + " for Robot Alert Message Number " + messageNumber;
	    logger.debug(errorText, ex);
	    throw new ActionFailedException(errorText, ex);
	} catch (Exception ex) {
	    String errorText = "Error cancelling page for Robot Alert Message Number " + messageNumber;
	    logger.debug(errorText, ex);
	    throw new ActionFailedException(errorText, ex);
	} finally {
	    if (as400 != null) {
		this.releaseConnection(as400);
		as400 = null;
	    }
	}

    }

    // Checks a name against the IBM i rules for unquoted object names.
    private static boolean isValidObjectName(String name) {
	// The first character must be a letter or $, # or @, followed by up to nine letters, digits,
	// $, #, @, _ or dots, giving 1 to 10 characters in total.
	return name != null && name.matches("[A-Za-z$#@][A-Za-z0-9$#@_.]{0,9}");
    }

    // Looks up the library of the given product code, or null if none is found.
    private String getLibraryName(String app) {
	LibraryManager libMgr = null;
	String libraryName = null;
	try {
	    // This uses the fixed pool name AS400_POOL, not the pool this manager was constructed
	    // with.
	    libMgr = new LibraryManager("AS400_POOL");
	    libraryName = libMgr.getLibraryName(app);
	    return libraryName;
	} catch (PcmlException ex) {
	    logger.debug("Couldn't get a library manager.", ex);
	    return null;
	} catch (Exception ex) {
	    logger.debug("Couldn't find a library for product code " + app, ex);
	    return null;
	}
    }
}
