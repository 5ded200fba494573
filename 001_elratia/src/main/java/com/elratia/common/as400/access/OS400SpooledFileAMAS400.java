/*
 * Holds, releases or moves to the top of its queue an IBM i spooled file on behalf of a user. The
 * three public operations each pass a fixed action code to performAction. That method opens a
 * connection for the identity and builds a SpooledFile from the proxy's name, number, job name,
 * job user and job number. It then runs the chosen action and turns failures into
 * ResourceUnavailableException. The connection is handed back in every case.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.OS400SpooledFileProxy;
import com.elratia.common.as400.dm.OS400SpooledFileAM;
import com.elratia.common.as400.util.OS400Utilities;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.access.SpooledFile;

public class OS400SpooledFileAMAS400 extends AbstractAS400Manager implements OS400SpooledFileAM {

	/**
	 * Action codes read by performAction's switch; a code matching none of these cases does
	 * nothing and raises no error.
	 */
	private static final int		ACTION_HOLD = 0;
	private static final int		ACTION_MOVE_TO_TOP = 1;
	private static final int		ACTION_RELEASE = 2;


	public OS400SpooledFileAMAS400(String nameOfPool, String managerName) {
		super(nameOfPool);
		// The pool name goes to the superclass; the manager name is null-checked before it becomes
		// this manager's name.
		ValidationHelper.checkForNull("Manager Name", managerName);

		setName(managerName);
	}

	@Override
	public void hold(OS400SpooledFileProxy os400SpooledFileProxy, UserIdentity identity) throws ResourceUnavailableException {

		performAction(os400SpooledFileProxy, identity, ACTION_HOLD);
	}

	@Override
	public void moveToTop(OS400SpooledFileProxy os400SpooledFileProxy, UserIdentity identity) throws ResourceUnavailableException {

		performAction(os400SpooledFileProxy, identity, ACTION_MOVE_TO_TOP);
	}

	@Override
	public void release(OS400SpooledFileProxy os400SpooledFileProxy, UserIdentity identity) throws ResourceUnavailableException {

		performAction(os400SpooledFileProxy, identity, ACTION_RELEASE);
	}

	private void performAction(OS400SpooledFileProxy os400SpooledFileProxy, UserIdentity identity, int action) throws ResourceUnavailableException {
		ValidationHelper.checkForNull("OS400SpooledFileProxy", os400SpooledFileProxy);

		// Starts as "accessing" so a failure while building the SpooledFile is reported that way;
		// each switch case overwrites it before its own call.
		String errorString = "accessing";

		WrappedAS400 as400 = createConnectionForUser(identity);

		try {
			SpooledFile spooledFile = null;

			// A secure wrapper goes to the SecureAS400 constructor overload, and any other
			// connection goes to the plain AS400 one.
			if(as400 instanceof WrappedAS400Secure) {
				spooledFile = new SpooledFile((SecureAS400)as400, os400SpooledFileProxy.getSpooledFileName(),
						os400SpooledFileProxy.getSpooledFileNumber(), os400SpooledFileProxy.getJobName(), os400SpooledFileProxy.getJobUser(),
								os400SpooledFileProxy.getJobNumber());
			}
			else {
				spooledFile = new SpooledFile((AS400)as400, os400SpooledFileProxy.getSpooledFileName(),
						os400SpooledFileProxy.getSpooledFileNumber(), os400SpooledFileProxy.getJobName(), os400SpooledFileProxy.getJobUser(),
								os400SpooledFileProxy.getJobNumber());
			}

			switch(action) {
				case ACTION_HOLD:
					errorString = "holding";
					spooledFile.hold("*IMMED");
				break;
				case ACTION_MOVE_TO_TOP:
					errorString = "moving";
					spooledFile.moveToTop();
				break;
				case ACTION_RELEASE:
					errorString = "releasing";
					spooledFile.release();
				break;
			}
		}
		catch(AS400Exception ex) {
			String messageString = OS400Utilities.convertAS400ExceptionToString(ex);
			throw new ResourceUnavailableException(messageString, ex);
		}
		catch (Exception ex) {

			String message = "Error " + errorString + " OS400 spooled file.";
			throw new ResourceUnavailableException(message, ex);
		}
		finally {
			// Runs after success or failure, so the connection always goes back to the manager.
			if (as400 != null) {
				releaseConnection(as400);
			}
		}

	}

}
