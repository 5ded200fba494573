/*
 * Provides host-side support operations: listing and describing objects, checking that an object
 * exists with CHKOBJ, reading message text, ASP information and character data areas, and sending
 * messages with SNDMSG. Most public methods follow the same pattern. They borrow a connection from
 * the parent manager and pick the secure or plain toolbox class with an instanceof
 * WrappedAS400Secure test. They then run one API, program or command, wrap any failure in a
 * RuntimeException that keeps the cause, and release the connection in finally while swallowing
 * release errors. The constructor fills objectTypes from the toolbox's supported type list, and
 * validateTypeAttr later checks types against it. The ASP group lookups call getAspGroupList,
 * which filters the output of getAspList.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.ASP;
import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.busobj.OS400ObjectDescription;
import com.elratia.common.as400.busobj.OS400ObjectListFilter;
import com.elratia.common.as400.busobj.OS400System;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.as400.ex.CommandExecutionMessage;
import com.elratia.common.as400.ex.CommandExecutionResponse;
import com.elratia.common.as400.util.ASPAPI;
import com.elratia.common.as400.util.OS400ObjectDescriptionAPI;
import com.elratia.common.as400.util.OS400ObjectListAPI;
import com.elratia.common.as400.util.OS400ObjectValidator;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CharacterDataArea;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.MessageFile;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.QSYSObjectTypeTable;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.ProgramCallDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400SupportPCML extends AbstractAS400Manager implements OS400SupportDM {

	/**
	 * Resolves localized message text; here it is used only for the error thrown when an ASP group
	 * name is not found.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(OS400SupportPCML.class.getName());

	private static final Logger logger = LogManager.getLogger(OS400SupportPCML.class);

	/**
	 * Each supported object type is stored with a leading "*" as both key and value, so "PGM" is
	 * stored as "*PGM". It is filled once by init and read only through containsKey in
	 * validateTypeAttr.
	 */
	private HashMap<String, String> objectTypes = null;

	/**
	 * These public constants become the messages of the RuntimeExceptions thrown by the object
	 * list, ASP and message text methods; the original failure is kept as the cause.
	 */
	public static final String OBJ_LIST_ERR = "OS400 Object List Error.";
	public static final String ASP_LIST_ERR = "System ASP List API failed.";
	public static final String ASP_ERR = "System ASP API failed.";
	public static final String MSG_TEXT_ERR = "RTVMSG text API failed.";

	private static final String GET_SYSTEM_ERR = "Could not retrieve OS400 System Information.";
	private static final String OFFSET_TOO_LONG = "The offset is longer than the size of the data area.";
	private static final String LENGTH_TOO_LONG = "The length from the offset is longer than the size of the data area.";
	private static final String RTV_DTAARA_ERR = "Could not retrieve the data area: ";

	/**
	 * The pool name goes to the parent manager. The name set here is the same registry key that
	 * validateTypeAttr uses to look up the manager that supplies attribute lists.
	 */
	public OS400SupportPCML(String poolName) {
		super(poolName);

		setName("COMMON.OS400SupportDM");

		// The map must exist before init runs, because init writes into it.
		objectTypes = new HashMap<String, String>();
		init();
	}

	private void init() {
		// Uses the toolbox's static type table, so the set of types that validateTypeAttr accepts
		// is fixed when the object is constructed.
		String[] tempTypes = getObjectTypeTable();
		for (int i = 0; i < tempTypes.length; i++) {
			objectTypes.put("*" + tempTypes[i], "*" + tempTypes[i]);
		}
	}

	public void checkAspGroupExistence(String aspGroupName, UserIdentity userIdentity)
		throws ResourceUnavailableException {
		// The name must be non-null and pass the length check with a limit of 10 before any
		// connection is used.
		ValidationHelper.checkForNull("ASP Group Name", aspGroupName);
		ValidationHelper.validateLength("ASP Group Name", 10, aspGroupName);

		// Each call fetches the full group list from the host through getAspGroupList.
		ASP[] aspGroups = getAspGroupList();

		for (int i = 0; i < aspGroups.length; i++) {
			// The comparison is exact and case-sensitive, with no trimming, so "grp1" does not
			// match "GRP1".
			if (aspGroupName.equals(aspGroups[i].getAspGroup())) {
				// full match on the group
				return;
			}
		}
		// Reached only when no group matched; it throws IllegalStateException with the localized
		// "asp_error" text rather than returning a flag.
		throw new IllegalStateException(rbh.getStdMsg("asp_error", aspGroupName));
	}

	/**
	 * @see com.elratia.common.as400.dm.OS400SupportDM#getOS400ObjectList(com.elratia.common.core.busobj.UserIdentity,
	 *      com.elratia.common.as400.busobj.OS400ObjectListFilter)
	 */
	public OS400Object[] getOS400ObjectList(UserIdentity identity, OS400ObjectListFilter filter) {

		WrappedAS400 system = null;
		boolean useSecure = false;
		try {
			// Borrows a connection tied to the caller's identity, so the object list reflects what
			// that connection can see.
			system = borrowConnection(identity);

			if (system instanceof WrappedAS400Secure) {
				useSecure = true;
			}

			OS400ObjectListAPI olAPI = null;

			olAPI = new OS400ObjectListAPI(system);

			OS400Object[] objects = olAPI.runAPI(filter);
			return objects;
		} catch (Exception ex) {
			// Any failure, including one while borrowing the connection, surfaces as a
			// RuntimeException with OBJ_LIST_ERR as its message and the original exception as its
			// cause.
			throw new RuntimeException(OBJ_LIST_ERR, ex);
		} finally {
			try {
				// Any exception from releasing is swallowed, so it cannot replace the returned
				// array or the exception already being thrown.
				releaseConnection(system);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @see com.elratia.common.as400.dm.OS400SupportDM#getOS400System()
	 */
	public OS400System getOS400System() {
		// Library that holds both called programs; both program paths are built from it.
		String syslib = "RBTSYSLIB";
		OS400System os400 = null;
		WrappedAS400 system = null;

		try {
			// Uses the pool's default connection rather than a user identity.
			system = borrowConnection();

			// If no connection is returned, os400 stays null and the method returns null without
			// calling either program.
			if (system != null) {
				os400 = new OS400System();

				// The same connection object is cast to SecureAS400 or AS400 according to its
				// wrapper type, and both branches fill the same five fields.
				if (system instanceof WrappedAS400Secure) {
					os400.setModification(((SecureAS400) system).getModification());
					os400.setRelease(((SecureAS400) system).getRelease());
					os400.setSystem(((SecureAS400) system).getSystemName());
					os400.setVersion(((SecureAS400) system).getVersion());
					os400.setVerRelMod(((SecureAS400) system).getVRM());
				} else {
					os400.setModification(((AS400) system).getModification());
					os400.setRelease(((AS400) system).getRelease());
					os400.setSystem(((AS400) system).getSystemName());
					os400.setVersion(((AS400) system).getVersion());
					os400.setVerRelMod(((AS400) system).getVRM());
				}

				// Retrieve the system name, serial number, model, processor feature
				// and partition through RSL807.
				String programName = "rsl807";
				ProgramCallDocument pcd = null;
				if (system instanceof WrappedAS400Secure) {
					// Loads the PCML document by resource name. The program name "rsl807" must
					// match the program element in that document, because every value key below is
					// prefixed with it.
					pcd = new ProgramCallDocument((SecureAS400) system,
							"com.elratia.common.as400.access.rsl807");
				} else {
					pcd = new ProgramCallDocument((AS400) system,
							"com.elratia.common.as400.access.rsl807");
				}

				// Builds "/QSYS.LIB/RBTSYSLIB.LIB/RSL807.PGM".
				String programPath = "/QSYS.LIB/" + syslib + ".LIB/" + "RSL807" + ".PGM";
				pcd.setPath(programName, programPath);

				// A false return means the call failed. The host messages are logged at debug
				// level, and the exception thrown here is caught below and rewrapped with
				// GET_SYSTEM_ERR.
				if (!pcd.callProgram(programName)) {
					AS400Message[] messages = pcd.getMessageList(programName);
					for (int i = 0; i < messages.length; i++) {
						logger.debug(messages[i].getID() + " - " + messages[i].getText());
					}
					throw new RuntimeException("Call to RSL807 failed.");
				}

				String systemName = (String) pcd.getValue(programName + ".systemname");
				String serial = (String) pcd.getValue(programName + ".serial");
				String model = (String) pcd.getValue(programName + ".model");
				String prcFeat = (String) pcd.getValue(programName + ".prcfeat");
				int partition = pcd.getIntValue(programName + ".partition");
				String error = (String) pcd.getValue(programName + ".error");

				// Replaces the system name taken from the connection a few lines above with the
				// value the program returned.
				os400.setSystem(systemName);
				os400.setSerialNumber(serial);
				os400.setModelNumber(model);
				os400.setFeatureCode(prcFeat);
				os400.setPartition(partition);

				// A non-blank error field is only logged at error level; the values already read
				// are still kept and returned.
				if (error.trim().length() > 0) {
					logger.error(error);
				}

				// Retrieve processor, licensing and ASP group information through
				// RSL8074.
				String programName2 = "rsl8074";
				ProgramCallDocument pcd2 = null;
				if (system instanceof WrappedAS400Secure) {
					pcd2 = new ProgramCallDocument((SecureAS400) system,
							"com.elratia.common.as400.access.rsl8074");
				} else {
					pcd2 = new ProgramCallDocument((AS400) system,
							"com.elratia.common.as400.access.rsl8074");
				}

				String programPath2 = "/QSYS.LIB/" + syslib + ".LIB/" + "RSL8074" + ".PGM";
				pcd2.setPath(programName2, programPath2);
				// Each of these keys gets a starting value before the call, and the same keys are
				// read back after the call.
				pcd2.setIntValue(programName2 + ".nbrrealprc", new Integer(0));
				pcd2.setIntValue(programName2 + ".nbrondemandprc", new Integer(0));
				pcd2.setIntValue(programName2 + ".nbroslicenses", new Integer(0));
				pcd2.setValue(programName2 + ".shared", new String(""));
				pcd2.setValue(programName2 + ".capped", new String(""));
				pcd2.setIntValue(programName2 + ".nbrpoolprc", new Integer(0));
				pcd2.setValue(programName2 + ".aspgroupname", new String(""));

				if (!pcd2.callProgram(programName2)) {
					AS400Message[] messages = pcd2.getMessageList(programName2);
					for (int i = 0; i < messages.length; i++) {
						logger.error(messages[i].getID() + " - " + messages[i].getText());
					}
					throw new RuntimeException("Call to RSL8074 failed.");
				}

				// These two processor counts are read back without any value being set before the
				// call.
				int nbrSystemPrc = pcd2.getIntValue(programName2 + ".nbrsysprc");
				int nbrPartitionPrc = pcd2.getIntValue(programName2 + ".nbrpartprc");
				// Reuses the error variable from the first call, so the text from the first
				// program is no longer available after this line.
				error = (String) pcd2.getValue(programName2 + ".error");
				int realProcessors = pcd2.getIntValue(programName2 + ".nbrrealprc");
				int onDemandProcessors = pcd2.getIntValue(programName2 + ".nbrondemandprc");
				int osLicenses = pcd2.getIntValue(programName2 + ".nbroslicenses");
				String shared = (String) pcd2.getValue(programName2 + ".shared");
				String capped = (String) pcd2.getValue(programName2 + ".capped");
				int poolProcessors = pcd2.getIntValue(programName2 + ".nbrpoolprc");
				String aspGroupName = (String) pcd2.getValue(programName2 + ".aspgroupname");

				os400.setSystemProcessors(nbrSystemPrc);
				os400.setPartitionProcessors(nbrPartitionPrc);
				os400.setRealPartitionProcessors(realProcessors);
				os400.setOnDemand(onDemandProcessors);
				os400.setOSLicenses(osLicenses);
				os400.setShared(shared);
				os400.setCapped(capped);
				os400.setPoolProcessors(poolProcessors);
				os400.setASPGroupName(aspGroupName);

				// A non-blank error from the second program is logged at debug level, while the
				// first program's error is logged at error level; neither makes the method fail.
				if (error.trim().length() > 0) {
					logger.debug(error);
				}
			}
		} catch (Exception ex) {
			logger.trace(GET_SYSTEM_ERR + ex.getMessage());
			// Every failure in this method, including a failed program call, reaches the caller as
			// a RuntimeException with GET_SYSTEM_ERR as its message.
			throw new RuntimeException(GET_SYSTEM_ERR, ex);
		} finally {
			try {
				releaseConnection(system);
			} catch (Exception e) {
			}
		}

		// Returns null only when no connection was obtained; otherwise it returns the fully
		// populated system object.
		return os400;
	}

	/**
	 * @see com.elratia.common.as400.dm.OS400SupportDM#getOS400ObjectInfo(com.elratia.common.core.busobj.UserIdentity,
	 *      com.elratia.common.as400.busobj.OS400Object)
	 */
	public OS400ObjectDescription getOS400ObjectInfo(UserIdentity identity, OS400Object object) {
		WrappedAS400 system = null;
		try {

			system = borrowConnection(identity);

			OS400ObjectDescriptionAPI api = new OS400ObjectDescriptionAPI(system);

			// The description API runs against a connection tied to the caller's identity.
			OS400ObjectDescription objectDesc = api.runAPI(object);
			return objectDesc;
		} catch (Exception ex) {
			String errorText = ex.getMessage();
			logger.debug(errorText, ex);
			// The new exception reuses the cause's own message, which may be null.
			throw new RuntimeException(errorText, ex);
		} finally {
			try {
				releaseConnection(system);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @see com.elratia.common.as400.dm.OS400SupportDM#validOS400ObjectExists(com.elratia.common.core.busobj.UserIdentity,
	 *      com.elratia.common.as400.busobj.OS400Object)
	 */
	public boolean validOS400ObjectExists(UserIdentity identity, OS400Object object) {
		// Passes false for testUse, so only existence is checked, over a pooled connection for the
		// identity.
		return validOS400ObjectExists(identity, object, false);
	}

	/**
	 * @see com.elratia.common.as400.dm.OS400SupportDM#validOS400ObjectExists(com.elratia.common.core.busobj.UserIdentity,
	 *      com.elratia.common.as400.busobj.OS400Object, boolean)
	 */
	@Override
	public boolean validOS400ObjectExists(UserIdentity identity, OS400Object object,
			boolean testUse) {

		boolean exists = false;
		WrappedAS400 as400 = null;
		boolean useSecure = false;

		// All argument checks run before any connection is opened, so invalid input never reaches
		// the host.
		if (object == null) {
			throw new NullPointerException("Object to validate cannot be null.");
		}

		// Verify that all variables are present.

		String objLib = object.getLibrary();
		String objName = object.getObject();
		String objType = object.getType();

		// Only null and zero-length values are rejected here; whitespace-only values pass these
		// checks and go on to name validation.
		if ((objLib == null) || (objLib.length() == 0)) {
			throw new IllegalArgumentException("A library must be specified.");
		}

		if ((objName == null) || (objName.length() == 0)) {
			throw new IllegalArgumentException("An object name must be specified.");
		}

		if ((objType == null) || (objType.length() == 0)) {
			throw new IllegalArgumentException("An object type must be specified.");
		}

		// Verify that there are not special characters in the name strings.

		try {
			// The comparison with *LIBL ignores case and surrounding blanks, so " *libl " is
			// accepted without a name check.
			if (!objLib.trim().equalsIgnoreCase("*LIBL")) {
				// Allow *LIBL, only check for special characters on other
				// libraries.
				OS400ObjectValidator.validateName(objLib, false);
			}
		} catch (Exception ex) {
			throw new RuntimeException("Invalid library name.", ex);
		}

		try {
			OS400ObjectValidator.validateName(objName, false);
		} catch (Exception ex) {
			throw new RuntimeException("Invalid object name.", ex);
		}

		// Verify that object type and attribute are correct.

		try {
			// Passing "*ALL" as the attribute means only the type is checked. A type of *ALL also
			// passes. The untouched objType, not the uppercased copy made inside validateTypeAttr,
			// goes into the command.
			validateTypeAttr(objType, "*ALL");
		} catch (Exception ex) {
			throw new RuntimeException("Invalid object type.", ex);
		}

		// For example, library MYLIB, object ORDERS and type *FILE give "CHKOBJ OBJ(MYLIB/ORDERS)
		// OBJTYPE(*FILE)", with " AUT(*USE)" appended when testUse is true.
		String chkobjCommand = "CHKOBJ OBJ(" + objLib + "/" + objName + ") OBJTYPE(" + objType + ")";

		if (testUse) {
			chkobjCommand = chkobjCommand + " AUT(*USE)";
		}

		logger.trace("Check-Object command: " + chkobjCommand);

		try {
			// Check use authorization with the user's own connection if requested.
			if (testUse) {
				// The other branch borrows from the pool for the same identity; both kinds of
				// connection are closed the same way in finally.
				as400 = createConnectionForUser(identity);
			} else {
				as400 = borrowConnection(identity);
			}

			CommandCall commandCall = null;

			if (as400 instanceof WrappedAS400Secure) {
				useSecure = true;
				commandCall = new CommandCall((SecureAS400) as400);
			} else {
				commandCall = new CommandCall((AS400) as400);
			}

			// The method's result is the boolean from runCommand; the messages extracted afterward
			// are only traced and do not affect it.
			exists = runCommand(chkobjCommand, commandCall, as400);

			CommandExecutionMessage[] messagelist = extractMessages(commandCall, as400);

			for (int i = 0; i < messagelist.length; i++) {
				logger.trace(messagelist[i].getText());
			}
		} catch (Exception ex) {
			throw new RuntimeException("Error checking object.", ex);
		} finally {
			try {
				// Closes the connection directly instead of calling releaseConnection, on both
				// branches, and swallows any exception from close.
				as400.close();
			} catch (Exception e) {
			}
		}

		return exists;
	}

	/**
	 * @see com.elratia.common.as400.dm.OS400SupportDM#getMsgText(com.elratia.common.core.busobj.UserIdentity,
	 *      java.lang.String, java.lang.String, byte[], int)
	 */
	public String getMsgText(UserIdentity identity, String libFile, String msgID, byte[] data,
			int level) {

		WrappedAS400 system = null;

		try {
			// Uses a connection tied to the caller's identity, unlike the String overload below,
			// which uses the pool's default connection.
			system = borrowConnection(identity);

			MessageFile messageFile;

			if (system instanceof WrappedAS400Secure) {
				messageFile = new MessageFile((SecureAS400) system);
			} else {
				messageFile = new MessageFile((AS400) system);
			}

			// libFile is the integrated file system path of the message file, such as
			// "/QSYS.LIB/MYLIB.LIB/MYMSGF.MSGF".
			messageFile.setPath(libFile);
			messageFile.setHelpTextFormatting(2);

			AS400Message message = null;

			// A non-null byte array is passed as substitution data; null fetches the message
			// without substitution.
			if (data != null) {
				message = messageFile.getMessage(msgID, data);
			} else {
				message = messageFile.getMessage(msgID);
			}
			// A level of 100 returns the first-level text and 200 returns the help text; any other
			// value falls back to the first-level text.
			if (level == 100) {
				return message.getText();
			} else if (level == 200) {
				return message.getHelp();
			}
			return message.getText();
		} catch (Exception ex) {
			throw new RuntimeException(MSG_TEXT_ERR, ex);
		} finally {
			try {
				releaseConnection(system);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @see com.elratia.common.as400.dm.OS400SupportDM#getMsgText(com.elratia.common.core.busobj.UserIdentity,
	 *      java.lang.String, java.lang.String, java.lang.String, int)
	 */
	public String getMsgText(UserIdentity identity, String libFile, String msgID, String strdata,
			int level) {

		WrappedAS400 system = null;

		try {
			// Takes the pool's default connection; the identity argument is not used to pick it.
			system = borrowConnection();

			MessageFile messageFile;

			if (system instanceof WrappedAS400Secure) {
				messageFile = new MessageFile((SecureAS400) system);
			} else {
				messageFile = new MessageFile((AS400) system);
			}

			messageFile.setPath(libFile);
			messageFile.setHelpTextFormatting(2);

			AS400Message message = null;

			// Null or empty strdata is treated as no substitution data, so "" fetches the message
			// the same way as null does.
			if ((strdata != null) && (strdata.length() > 0)) {
				message = messageFile.getMessage(msgID, strdata);
			} else {
				message = messageFile.getMessage(msgID);
			}
			if (level == 100) {
				return message.getText();
			} else if (level == 200) {
				return message.getHelp();
			}
			return message.getText();
		} catch (Exception ex) {
			throw new RuntimeException(MSG_TEXT_ERR, ex);
		} finally {
			try {
				releaseConnection(system);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * @see com.elratia.common.as400.dm.OS400SupportDM#getAspInfo(int)
	 */
	public ASP getAspInfo(int aspNumber) {
		WrappedAS400 system = null;
		ASP asp = null;
		try {
			system = borrowConnection();

			// A new ASPAPI is created for each call, and the ASP number is passed to it unchanged.
			asp = new ASPAPI(system).getAsp(aspNumber);

			return asp;
		} catch (Exception ex) {
			throw new RuntimeException(ASP_ERR, ex);
		} finally {
			try {
				releaseConnection(system);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The key is passed unchanged to ASPAPI; a failure surfaces as a RuntimeException with
	 * ASP_LIST_ERR as its message.
	 */
	public ASP[] getAspList(int key) {
		WrappedAS400 system = null;
		try {
			system = borrowConnection();

			return new ASPAPI(system).getAspList(key);

		} catch (Exception ex) {
			throw new RuntimeException(ASP_LIST_ERR, ex);
		} finally {
			try {
				releaseConnection(system);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Requests the list with key -3 and keeps only entries whose usage is 2. A null or empty list
	 * yields an empty array, never null.
	 */
	public ASP[] getAspGroupList() {
		ASP[] aspGroups = null;
		ASP[] iasps = getAspList(-3);
		List<ASP> results = new ArrayList<ASP>();
		if ((iasps != null) && (iasps.length > 0)) {
			for (int i = 0; i < iasps.length; i++) {
				ASP iasp = iasps[i];
				if (iasp.getAspUsage() == 2) {
					results.add(iasp);
				}
			}
		}

		aspGroups = new ASP[results.size()];
		return results.toArray(aspGroups);
	}

	/**
	 * Produces one Proxy per ASP group in the same order, with only the name set.
	 */
	public Proxy[] getAspGroupNamesAsProxies() {
		ASP[] asps = getAspGroupList();
		Proxy[] proxies = new Proxy[asps.length];

		for (int i = 0; i < asps.length; i++) {
			Proxy proxy = new Proxy();
			proxy.setName(asps[i].getAspGroup());
			proxies[i] = proxy;
		}

		return proxies;
	}

	/**
	 * The constructor calls this through init, so it runs during construction.
	 */
	public String[] getObjectTypeTable() {
		return QSYSObjectTypeTable.getSupportedObjectTypes();
	}

	/**
	 * validateTypeAttr reaches this through the registered manager and compares the result against
	 * the uppercased attribute.
	 */
	public String[] getSupportedAttributes(String type) {
		return QSYSObjectTypeTable.getSupportedAttributes(type);
	}

	/**
	 * Failures are traced and produce a null return instead of an exception, so null means the
	 * data area could not be read.
	 */
	public String getCharacterDataArea(UserIdentity identity, String library, String dataArea) {
		WrappedAS400 system = null;

		try {

			system = borrowConnection(identity);

			CharacterDataArea dtaAra;

			if (system instanceof WrappedAS400Secure) {
				dtaAra = new CharacterDataArea((SecureAS400) system, getDataAreaPath(library, dataArea));
			} else {
				dtaAra = new CharacterDataArea((AS400) system, getDataAreaPath(library, dataArea));
			}

			// Reads the whole data area as a string.
			return dtaAra.read();
		} catch (Exception ex) {
			logger.trace(RTV_DTAARA_ERR + library.trim() + "/" + dataArea.trim());
		} finally {
			try {
				releaseConnection(system);
			} catch (Exception e) {
			}
		}

		return null;
	}

	/*
	 * This routine will return a substring of the data area from the specified
	 * offset for the specified length.
	 */
	public String getCharacterDataArea(UserIdentity identity, String library, String dataArea,
			int offset, int length) throws IllegalArgumentException {
		// Reads the whole data area, then slices it. Range errors are thrown inside the try, so
		// they too reach the caller as a RuntimeException that carries the
		// IllegalArgumentException as its cause.
		WrappedAS400 system = null;
		String path = "";

		try {
			system = borrowConnection(identity);

			path = getDataAreaPath(library, dataArea);
			CharacterDataArea dtaAra;

			if (system instanceof WrappedAS400Secure) {
				dtaAra = new CharacterDataArea((SecureAS400) system, path);
			} else {
				dtaAra = new CharacterDataArea((AS400) system, path);
			}

			StringBuffer fullDataArea = new StringBuffer(dtaAra.read());

			int len = fullDataArea.length();
			// For the 10-character area "ABCDEFGHIJ", offset 3 with length 4 returns "DEFG".
			// Offset 8 with length 4 fails the second check, because 4 > 10 - 8. Offset 10 with
			// length 0 returns "".
			if (offset > len) {
				throw new IllegalArgumentException(OFFSET_TOO_LONG);
			}

			if (length > (len - offset)) {
				throw new IllegalArgumentException(LENGTH_TOO_LONG);
			}

			// A negative offset or length passes both checks above and makes substring throw,
			// which is wrapped by the catch like any other failure.
			return fullDataArea.substring(offset, offset + length);
		} catch (Exception ex) {
			throw new RuntimeException(RTV_DTAARA_ERR + library.trim() + "/" + dataArea.trim(), ex);
		} finally {
			try {
				releaseConnection(system);
			} catch (Exception e) {
			}
		}
	}

	private String getDataAreaPath(String library, String dataArea) {
		// For library MYLIB and data area CFG, the path is "/QSYS.LIB/MYLIB.LIB/CFG.DTAARA".
		QSYSObjectPathName path = new QSYSObjectPathName(library, dataArea, "DTAARA");

		return path.getPath();
	}

	/**
	 * @see com.elratia.common.as400.dm.OS400SupportDM#validateTypeAttr(java.lang.String,
	 *      java.lang.String)
	 */
	public void validateTypeAttr(String type, String attr) {

		// Check both strings for null. Nulls are not allowed.

		String wType = type;
		// Both values are checked and compared only as trimmed uppercase copies, so " *pgm " is
		// treated as "*PGM".
		String wAttr = attr;

		if (wType == null)
			throw new NullPointerException("Type type is null.");

		if (wAttr == null)
			throw new NullPointerException("Type attribute is null.");

		// Make the strings upper case, strip off leading and trailing blanks
		// and verify that they are not empty.

		wType = wType.trim().toUpperCase();
		wAttr = wAttr.trim().toUpperCase();

		if (wType.length() == 0)
			throw new IllegalArgumentException("An object type is required.");

		if (wAttr.length() == 0)
			throw new IllegalArgumentException("An object attribute is required.");

		// A type of *ALL is valid only when paired with an attribute of *ALL.
		if (wType.equals("*ALL")) {
			if (wAttr.equals("*ALL"))
				return; // Type and attribute match list for objtype(*ALL).
			else
				throw new IllegalArgumentException(
						"When object type is *ALL, the attribute must also be *ALL.");
		}

		// First, verify that the Object Type is in the list of supported types.

		if (!objectTypes.containsKey(wType))
			throw new IllegalArgumentException(wType + " is not a valid object type.");

		// If the attribute it *ALL then both type and attribute are OK.

		if (wAttr.equals("*ALL"))
			return;

		// Get the list of attributes that are valid for the specifed type.

		OS400SupportDM dm = (OS400SupportDM) ManagerRegistry
				.getManager("COMMON.OS400SupportDM");

		// The attribute list comes from the manager registered under "COMMON.OS400SupportDM"
		// rather than from this instance, so validation fails with this exception when nothing is
		// registered under that name.
		if (dm == null)
			throw new NullPointerException("OS400 Support data manager is null.");

		String[] attrList = dm.getSupportedAttributes(wType);

		// The attribute must exactly equal one of the supported attributes for the type, after
		// uppercasing.
		for (int i = 0; i < attrList.length; i++) {
			if (attrList[i].equals(wAttr))
				return;
		}

		// Reached only when the type is known but none of its supported attributes matched.
		throw new IllegalArgumentException(wAttr + " is not a valid object attribute for "
				+ wType + " type.");

	}

	/**
	 * @see com.elratia.common.as400.dm.OS400SupportDM#sendMessage(String, String)
	 */
	public String sendMessage(String user, String message) throws ResourceUnavailableException {

		// Build the SNDMSG command
		String command = buildSndMsgCommand(user, message);

		// The connection is borrowed before the try, so a failure while borrowing propagates
		// directly and nothing is released.
		WrappedAS400 as400 = borrowConnection();

		try {
			logger.trace("SNDRBTDTA Command: " + command);

			// An unsuccessful response throws ResourceUnavailableException inside the try. The
			// catch below also catches it and rethrows a new one whose message names the command,
			// with the first exception as its cause.
			CommandExecutionResponse cer = runCommand(command, as400);
			if (!cer.isSuccessful()) {
				String errMsg = "An error occurred sending the Robot Schedule Data.\n"
						+ cer.getMessageString(1);
				throw new ResourceUnavailableException(errMsg);
			}
		} catch (Exception ccex) {
			String errorMsg = "An error occurred sending the IBM SNDMSG command: " + command;
			logger.debug(errorMsg, ccex);
			throw new ResourceUnavailableException(errorMsg, ccex);
		} finally {
			// Runs on both success and failure, so the borrowed connection is always handed back
			// with the second argument set to true.
			releaseConnection(as400, true);
		}

		// On success, returns the exact command text that was run.
		return command;
	}

	private String buildSndMsgCommand(String user, String msg) {

		// The checks run in order: user, then message, then length; the first one that fails
		// throws IllegalStateException.
		if ((user == null) || (user.trim().length() < 1)) {
			throw new IllegalStateException("User name is a required field.");
		}

		// For a special value the leading "*" is removed before validation, so "*SYSOPR" is
		// checked as "SYSOPR", but the command keeps "*SYSOPR".
		String wrkUser = user.trim();
		try {
			// Special values such as *SYSOPR are accepted along with user profile names.
			OS400ObjectValidator.validateName(
					wrkUser.startsWith("*") ? wrkUser.substring(1) : wrkUser, false);
		} catch (Exception ex) {
			throw new IllegalStateException("Invalid user name.", ex);
		}

		if (msg == null || msg.trim().length() < 1) {
			throw new IllegalStateException("Message is a required field.");
		}

		String wrkMsg = msg.trim();

		int maxMessageSize = 512;
		// The 512-character limit applies to the trimmed text before quotes are doubled, so the
		// final MSG value can be longer than 512.
		if (wrkMsg.length() > maxMessageSize) {
			throw new IllegalStateException(
					"The message text cannot be longer than " + maxMessageSize + " characters.");
		}

		// Doubles each apostrophe so the text stays inside the quoted MSG value; "it's done"
		// becomes "SNDMSG MSG('it''s done') TOUSR(QSYSOPR)" for user QSYSOPR.
		wrkMsg = wrkMsg.replaceAll("'", "''");

		StringBuffer command = new StringBuffer("SNDMSG");
		command.append(" MSG(\'" + wrkMsg + "\')");
		command.append(" TOUSR(" + wrkUser + ")");

		return command.toString();
	}
}
