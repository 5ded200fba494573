package com.elratia.common.as400.access;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.ProgramCallDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * This is a utility class that has a set of PCML documents for different
 * needs and performs actions specified using those documents.
 *
 */
public abstract class PCMLUtil {
	static Logger logger = LogManager.getLogger(PCMLUtil.class);

	protected static ProgramCallDocument pcmlGenerateToken;
	protected static ProgramCallDocument pcmlSetToken;
	protected static ProgramCallDocument pcmlWhoami;
	protected static ProgramCallDocument pcmlRTVNETA;

	static {
		try {
			// All four documents load the same PCML source, but each is a separate object, so each
			// operation below locks and mutates only its own copy.
			pcmlGenerateToken = new ProgramCallDocument(null, "com.elratia.common.as400.access.common");
			pcmlSetToken = new ProgramCallDocument(null, "com.elratia.common.as400.access.common");
			pcmlWhoami = new ProgramCallDocument(null, "com.elratia.common.as400.access.common");

			pcmlRTVNETA = new ProgramCallDocument(null, "com.elratia.common.as400.access.common");
		}
		catch (Exception ex) {
			// A failure here is only logged, leaving the documents null; every later call then
			// fails on its synchronized block and surfaces as ResourceUnavailableException.
			logger.debug("Error when creating PCML docs.", ex);
		}
	}

	/**
	 * This method will generate a token using the username passed in and the password. The token will then be returned.
	 * If a token cannot be generated, a ResourceUnavailableException is thrown.
	 */
	public static byte [] generateToken(WrappedAS400 as400, String username, String password) throws ResourceUnavailableException {
		ValidationHelper.checkForNull("Password", password);
		return generateToken(as400, username, password.toCharArray());
	}

	/**
	 * This method will generate a token using the username passed in and the password. The token will then be returned.
	 * If a token cannot be generated, a ResourceUnavailableException is thrown.
	 */
	public static byte [] generateToken(WrappedAS400 as400, String username, char [] password) throws ResourceUnavailableException {
		char [] localPwd = password;

		if (as400 == null)
			throw new NullPointerException("The AS400 object passed in was null.");

		if (username == null)
			throw new NullPointerException("The username passed in was null.");

		// A null or empty password is sent as the special value *NOPWD, and its length (6) is what
		// goes into PasswordLength.
		if ((localPwd == null) || (localPwd.length == 0)) {
			localPwd = "*NOPWD".toCharArray();
		}

		try {
			ProgramCallDocument pcml = null;
			byte [] buf;

			// The shared document holds per-call values (system, user, password), so filling it
			// and calling it must happen under one lock or concurrent callers would overwrite each
			// other's parameters.
			synchronized (pcmlGenerateToken) {
				/* Get the pcml doc you'll use to perform the action requested.
			   Make sure and populate the doc.
			   The doc is saved inside this class as a class wide variable
			   that can be reused potentially. */
				pcml = pcmlGenerateToken;

				// The secure check must come first, since a secure wrapper is also cast-compatible
				// with the plain path; the right system type decides how the call connects.
				if (as400 instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400)as400);
				else
					pcml.setSystem((AS400)as400);

				pcml.setValue("QSYGENPT.Username", username);
				pcml.setValue("QSYGENPT.Password", new String(localPwd));
				pcml.setValue("QSYGENPT.Timeout", new Integer(60));
				pcml.setValue("QSYGENPT.TokenType", "2");
				// The error parameter is a 500-character buffer of NUL chars that the program
				// fills in on failure.
				pcml.setValue("QSYGENPT.err", new String(new char[500]));
				// PasswordLength must match the characters actually sent, including the *NOPWD
				// substitution.
				pcml.setValue("QSYGENPT.PasswordLength", new Integer(localPwd.length));

				/* Perform the actual program call. */
				buf = (byte[])AbstractProgramCallManager.doCallAndReturn(pcml, "QSYGENPT", "ProfileToken");
			}

			return buf;
		} catch(Exception ex) {

			// Any failure, including a null document from static setup, is rethrown with the user
			// and system name for context.
			if (as400 instanceof WrappedAS400Secure)
				throw new ResourceUnavailableException("An error occurred when invoking QSYGENPT to generate a  Token for " + username + " on server " + ((SecureAS400)as400).getSystemName(), ex);
			else
				throw new ResourceUnavailableException("An error occurred when invoking QSYGENPT to generate a  Token for " + username + " on server " + ((AS400)as400).getSystemName(), ex);
		}
	}

	/**
	 * This method will set alternate authority using the token to the username.
	 * If the authority cannot be swapped, a ResourceUnavailableException is thrown.
	 */
	public static boolean swap(WrappedAS400 as400, byte [] token) throws ResourceUnavailableException {
		if (as400 == null)
			throw new NullPointerException("The AS400 object passed in was null.");

		if (token == null)
			throw new NullPointerException("The token passed in was null.");

		try {
			ProgramCallDocument pcml = null;

			// The token and system are set on the shared document, so the fill and call are done
			// under its lock.
			synchronized (pcmlSetToken) {
				/* Get the pcml doc you'll use to perform the action requested.
				   Make sure and populate the doc.
				   The doc is saved inside this class as a class wide variable
				   that can be reused potentially. */
				pcml = pcmlSetToken;

				if (as400 instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400)as400);
				else
					pcml.setSystem((AS400)as400);

				pcml.setValue("QSYSETPT.ProfileToken",token);
				pcml.setValue("QSYSETPT.err", new String(new char [500]));

				AbstractProgramCallManager.doCallAndReturn(pcml, "QSYSETPT", null);
			}

			// Returns true only when the call completed; every failure throws instead of returning
			// false.
			return true;
		} catch(Exception ex) {
			if (as400 instanceof WrappedAS400Secure)
				throw new ResourceUnavailableException("An error occurred when invoking QSYSETPT to swap to a different user on server " + ((SecureAS400)as400).getSystemName(), ex);
			else
				throw new ResourceUnavailableException("An error occurred when invoking QSYSETPT to swap to a different user on server " + ((AS400)as400).getSystemName(), ex);
		}
	}

	/**
	 * Returns the username reported by the call RSL841 to determine who your username is on the
	 * remote server.
	 */
	public static String whoami(WrappedAS400 as400) throws ResourceUnavailableException {
		return whoami(as400, "RBTSYSLIB");
	}

	/**
	 * Returns the username reported by the call RSL841 to determine who your username is on the
	 * remote server.
	 */
	public static String whoami(WrappedAS400 as400, String rbtsyslibName) throws ResourceUnavailableException {
		if (as400 == null)
			throw new NullPointerException("The AS400 object passed in was null.");

		String workSysLib;
		// A null library falls back to RBTSYSLIB, matching the one-argument overload.
		if (rbtsyslibName == null)
			workSysLib = "RBTSYSLIB";
		else
			workSysLib = rbtsyslibName;

		try {
			ProgramCallDocument pcml = null;
			String username;

			synchronized (pcmlWhoami) {
				/* Get the pcml doc you'll use to perform the action requested.
				   Make sure and populate the doc.
				   The doc is saved inside this class as a class wide variable
				   that can be reused potentially. */
				pcml = pcmlWhoami;

				if (as400 instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400)as400);
				else
					pcml.setSystem((AS400)as400);

				// The program path is rewritten on every call under the lock, since callers may
				// name different libraries; for library ABC the path is
				// /QSYS.lib/ABC.lib/RSL841.pgm.
				pcml.setPath("rsl841","/QSYS.lib/" + workSysLib + ".lib/RSL841.pgm");

				username = (String)AbstractProgramCallManager.doCallAndReturn(pcml, "rsl841", "Username");
			}

			return username;
		} catch(Exception ex) {
			if (as400 instanceof WrappedAS400Secure)
				throw new ResourceUnavailableException("An error occurred while executing " + workSysLib + ".RSL841 on " + ((SecureAS400)as400).getSystemName(), ex);
			else
				throw new ResourceUnavailableException("An error occurred while executing " + workSysLib +".RSL841 on " + ((AS400)as400).getSystemName(), ex);
		}
	}

}
