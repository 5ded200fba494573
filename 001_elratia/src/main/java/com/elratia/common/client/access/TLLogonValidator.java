/*
 * Checks a user's logon by first connecting the shared peer from SimplePeerSingleton to the system
 * in the ConnectionInfo, then returning the password-expiration warning days from
 * ValidateAS400Connection. validateLogon rejects a null argument and the direct-connect option
 * before connectThePeer runs. connectThePeer builds the address, mode and port descriptor and the
 * user credential, and keeps the singleton peer in guiPeer. If connecting fails, the remote
 * connection is dropped and a ResourceUnavailableException is thrown.
 */
package com.elratia.common.client.access;

import com.elratia.common.as400.access.ValidateAS400Connection;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserCredential;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.SimplePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TLLogonValidator implements LogonValidator {
	private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TLLogonValidator.class);
	private final static Logger logger = LogManager.getLogger(TLLogonValidator.class);

	private SimplePeer guiPeer;

	public TLLogonValidator() {
	}

	public int validateLogon(ConnectionInfo userInfo) throws ResourceUnavailableException {
		if (userInfo == null)
			throw new NullPointerException("The user info passed in is null.");

		// Only peer-based connection options are accepted here. A direct-connect option fails with
		// IllegalArgumentException before any connection attempt.
		if (userInfo.getConnectOption() == ConnectionInfo.DIRECT_CONNECT)
			throw new IllegalArgumentException(rbh.getText("invalid_connection_info"));

		connectThePeer(userInfo);

		logger.trace("TL Logon");

		return ValidateAS400Connection.getPasswordExpirationWarningDaysSecure(userInfo.getSystemName(), userInfo.getUserName(), userInfo.getPassword(), userInfo.getUseSecure());
	}

	protected void connectThePeer(ConnectionInfo userInfo) throws ResourceUnavailableException {

		guiPeer = SimplePeerSingleton.getSimplePeer();

		PeerDescriptor descriptor = new PeerDescriptor();
		descriptor.addAddress(userInfo.getSystemName());
		descriptor.setType(userInfo.getMode());
		descriptor.setPort(userInfo.getPort());

		UserCredential credential = new UserCredential(userInfo.getUserName(), userInfo.getPassword().toCharArray(),
				                                       userInfo.getASPGroup());

		try {
			guiPeer.connectToPeer(descriptor, credential);
		}
		catch (Exception ex) {
			// Drop the remote connection before reporting the failure.
			SimplePeerSingleton.disconnectFromRemote();

			// A cause that is already a ResourceUnavailableException is rethrown as is, so callers
			// see the original. Any other failure is wrapped in a message naming the system.
			if (ex.getCause() instanceof ResourceUnavailableException) {
				ResourceUnavailableException r = (ResourceUnavailableException) ex.getCause();
				throw r;
			}
			else {
				throw new ResourceUnavailableException(rbh.getMsg("connect_to_remote_peer_error", userInfo.getSystemName()), ex);
			}
		}
		return;
	}

}
