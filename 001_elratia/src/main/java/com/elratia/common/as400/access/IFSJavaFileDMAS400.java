/*
 * Opens IBM i integrated file system files as java.io.File objects that work under a named user
 * profile. getIFSJavaFile first gets a profile token for that profile through a pooled connection
 * borrowed for the current user, after CHKOBJ confirms that the current user has *USE authority to
 * the profile. It then opens the file over a new connection authenticated by the token. The pooled
 * connection is returned once the file is built, while the file's own connection stays open until
 * closeIFSJavaFile disconnects its services.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.dm.IFSJavaFileDM;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.IFSJavaFile;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.security.auth.ProfileTokenCredential;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IFSJavaFileDMAS400 extends AbstractAS400Manager implements IFSJavaFileDM {

	private static final Logger logger = LogManager.getLogger(IFSJavaFileDMAS400.class);

	public IFSJavaFileDMAS400(String nameOfPool, String managerName) {
		super(nameOfPool);
		this.setName(managerName);
	}

	@Override
	public File getIFSJavaFile(UserIdentity currentUser, String systemName, String userID, String ifsPath)
			throws ResourceUnavailableException {
		ProfileTokenCredential ptc = null;
		try {
			ptc = this.getProfileTokenCredential(currentUser, userID);
			String system = systemName;
			if (systemName == null || systemName.trim().length() == 0) {
				system = "localhost";
			}
			WrappedAS400 userAS400 = null;
			IFSJavaFile file = null;
			try {
				// If creating the secure wrapper or the file throws, a plain wrapper built from
				// the same token is used instead.
				WrappedAS400 as400Secure = new WrappedAS400Secure(system, ptc);
				userAS400 = as400Secure;
				file = new IFSJavaFile((SecureAS400) userAS400, ifsPath);
			} catch (Exception e) {
				WrappedAS400 as400NonSecure = new WrappedAS400NonSecure(system, ptc);
				userAS400 = as400NonSecure;
				file = new IFSJavaFile((AS400) userAS400, ifsPath);
			}
			
			return file;
		} finally {
			if (ptc != null) {
				// The token holds the pooled connection it was created on. Releasing that
				// connection here returns it whether the file was built or not, while the new
				// connection behind the returned file stays open.
				super.releaseConnection((WrappedAS400) ptc.getSystem());
			}
		}
	}

	private ProfileTokenCredential getProfileTokenCredential(UserIdentity currentUser, String userID)
			throws ResourceUnavailableException {

		WrappedAS400 as400 = null;
		ProfileTokenCredential ptc = null;
		// 60 * 60 gives 3600, which is passed to the token as its timeout interval in seconds.
		int timeOutInterval = 60 * 60;

		// userID is spliced into the CHKOBJ command text, so only names of 1 to 10 letters,
		// digits, $, #, @ or _ reach it. For example, USER01 passes and "A B" is rejected.
		if (!isValidProfileName(userID)) {
			throw new ResourceUnavailableException("Invalid user profile name: " + userID);
		}

		try {
			as400 = super.borrowConnection(currentUser);
			CommandCall commandCall = null;
			if (as400 instanceof WrappedAS400Secure) {
				commandCall = new CommandCall((SecureAS400) as400);
			} else {
				commandCall = new CommandCall((AS400) as400);
			}
			String chkobjCommand = "CHKOBJ OBJ(" + userID + ") OBJTYPE(*USRPRF) AUT(*USE)";
			commandCall.setCommand(chkobjCommand);
			boolean cmdOK = commandCall.run();
			if (!cmdOK) {
				try {
					AS400Message[] ml = commandCall.getMessageList();
					String errorText = "N/A";
					if (ml.length > 0) {
						errorText = ml[0].getText();
						for (int i = 0; i < ml.length; i++) {
							logger.debug(ml[i].getID() + ": " + ml[i].getText());
						}
					}
					throw new ResourceUnavailableException(
							"Error validating authority to profile " + userID + ": " + errorText);
				} finally {
					// Releasing the connection and nulling it here stops the catch blocks below
					// from returning the same connection a second time.
					super.releaseConnection(as400);
					as400 = null;
				}
			}

			// On success the connection is not released here. It stays reachable through the
			// token's system, and getIFSJavaFile releases it.
			ptc = new ProfileTokenCredential();
			if (as400 instanceof WrappedAS400Secure) {
				ptc.setSystem((SecureAS400) as400);
			} else {
				ptc.setSystem((AS400) as400);
			}
			ptc.setTimeoutInterval(timeOutInterval);
			ptc.setTokenType(1);
			ptc.setToken(userID, 2);

		} catch (AS400SecurityException secex) {
			String errorMsg = "A Security Exception occurred while creating Profile Token Credential for user id "
					+ userID + ".";
			logger.debug(errorMsg, secex);
			if (as400 != null) {
				super.releaseConnection(as400);
			}
			throw new ResourceUnavailableException(errorMsg, secex);
		} catch (Exception ex) {
			String errorMsg = "An error occurred while creating Profile Token Credential for user id " + userID + ".";
			logger.debug(errorMsg, ex);
			if (as400 != null) {
				super.releaseConnection(as400);
			}
			throw new ResourceUnavailableException(errorMsg, ex);
		}

		return ptc;
	}

	private static boolean isValidProfileName(String userID) {
		return userID != null && userID.matches("[A-Za-z0-9$#@_]{1,10}");
	}

	@Override
	public void closeIFSJavaFile(File file) {
		if (file == null) {
			return;
		} else if (file instanceof IFSJavaFile) {
			IFSJavaFile ifsJavaFile = (IFSJavaFile) file;
			AS400 as400 = ifsJavaFile.getSystem();
			if (as400 != null) {
				as400.disconnectAllServices();
			}
			return;
		}
		throw new IllegalArgumentException("File to close must be an IFSJavaFile.");
	}

}
