/*
 * Runs end, hold and release on IBM i jobs over a pooled connection borrowed for the caller's
 * identity. Each action follows the same pattern: borrow a connection, build a jt400 Job from the
 * proxy's name, user and number, act on it, then release the connection in finally. A
 * ResourceUnavailableException passes through unchanged. Any other failure is logged at debug
 * level and wrapped with its own message.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.OS400ActiveJobProxy;
import com.elratia.common.as400.dm.OS400JobAM;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ends, holds and releases IBM i jobs through jt400's Job, under the user's own profile.
 */
public class OS400JobAMAS400 extends AbstractAS400Manager implements OS400JobAM {
	private static final Logger logger = LogManager.getLogger(OS400JobAMAS400.class);

	public OS400JobAMAS400(String poolName, String managerName) {
		super(poolName);
		ValidationHelper.checkForNull("Manager Name", managerName);
		setName(managerName);
	}

	/**
	 * Ends the job: 0 immediately, -1 controlled with the system's default delay, any other value
	 * controlled with that delay in seconds.
	 */
	@Override
	public void end(UserIdentity identity, OS400ActiveJobProxy proxy, int endOption) throws ResourceUnavailableException {
		// The connection stays null until the borrow succeeds, so the finally block releases only
		// a connection that was actually taken.
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection(identity);
			toJob(as400, proxy).end(endOption);
		} catch (ResourceUnavailableException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.debug("Error ending job " + describe(proxy), ex);
			throw new ResourceUnavailableException(ex.getMessage(), ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
			}
		}
	}

	@Override
	public void hold(UserIdentity identity, OS400ActiveJobProxy proxy, boolean holdSpooledFiles)
			throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection(identity);
			toJob(as400, proxy).hold(holdSpooledFiles);
		} catch (ResourceUnavailableException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.debug("Error holding job " + describe(proxy), ex);
			throw new ResourceUnavailableException(ex.getMessage(), ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
			}
		}
	}

	@Override
	public void release(UserIdentity identity, OS400ActiveJobProxy proxy) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection(identity);
			toJob(as400, proxy).release();
		} catch (ResourceUnavailableException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.debug("Error releasing job " + describe(proxy), ex);
			throw new ResourceUnavailableException(ex.getMessage(), ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
			}
		}
	}

	/**
	 * The proxy is checked only after the connection has been borrowed, and the finally block of
	 * the calling method still returns the connection. Secure wrappers get the SecureAS400
	 * constructor and all others get the plain AS400 one.
	 */
	private static Job toJob(WrappedAS400 as400, OS400ActiveJobProxy proxy) {
		ValidationHelper.checkForNull("OS400ActiveJobProxy", proxy);
		if (as400 instanceof WrappedAS400Secure) {
			return new Job((SecureAS400) as400, proxy.getJobName(), proxy.getJobUser(), proxy.getJobNumber());
		}
		return new Job((AS400) as400, proxy.getJobName(), proxy.getJobUser(), proxy.getJobNumber());
	}

	/**
	 * Builds number/user/name, the same order used for the proxy name in OS400JobDMAS400.
	 */
	private static String describe(OS400ActiveJobProxy proxy) {
		return proxy.getJobNumber() + "/" + proxy.getJobUser() + "/" + proxy.getJobName();
	}
}
