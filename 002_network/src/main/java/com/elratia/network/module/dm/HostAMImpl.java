/*
 * Saves Host records and tells the network about the change, sending all messages through the
 * HostPeer given at construction. saveAndNotify reads the prior host and its system object, then
 * saves. It then sends a synchronization response to the host and, when the metrics collection
 * time changed, a configuration list synchronization command for every connected primary node and
 * host. checkHostLicense only wakes license verification through a notification client.
 */
package com.elratia.network.module.dm;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.Equal;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.ex.NotConnectedException;
import com.elratia.common.tl.ex.NotUniqueException;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostAM;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.module.ConfigurationListSynchronizationCommand;
import com.elratia.network.module.HostConfigurationSynchronizationResponse;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostNotificationClient;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A class extending the basic functionality of the AbstractManager for
 * the purposes of performing object-based functions on Host objects.
 *
 */
public class HostAMImpl extends AbstractManager implements HostAM {
	private static Logger logger = LogManager.getLogger(HostAMImpl.class);

	private HostPeer hostPeer;

	/**
	 * A null peer is rejected up front because every method dereferences it; the suffix names this
	 * instance in the registry and is reused through getSuffix to find the matching data managers.
	 */
	public HostAMImpl(HostPeer hostPeer, String suffix) {
		super();

		if (hostPeer == null) {
			throw new NullPointerException(
					"The Host Peer passed in is null.");
		}

		this.hostPeer = hostPeer;

		setName("NETWORK.HostAM", suffix);
	}

	@Override
	public void checkHostLicense() throws ResourceUnavailableException,
			ActionFailedException {
		HostConfig hostConfig = hostPeer.getHostConfig();
		int notificationPort = hostConfig.getNotificationPort();

		// A new client is built on each call from the port in the peer's current HostConfig, so a
		// changed port is used on the next check.
		HostNotificationClient client = new HostNotificationClient(
				notificationPort);
		client.wakeupLicenseVerification();
	}

	@Override
	public Host saveAndNotify(Host host) throws ResourceUnavailableException,
			ActionFailedException {
		// Both data managers must be registered under this manager's suffix; a missing one fails
		// the call before anything is read or saved.
		HostDM hostDM = (HostDM) ManagerRegistry.getManager("NETWORK.HostDM",
				getSuffix());
		if (hostDM == null) {
			throw new ResourceUnavailableException(
					"Host DM is not present.", null);
		}

		SystemObjectDM systemObjectDM = (SystemObjectDM) ManagerRegistry
				.getManager("NETWORK.SystemObjectDM", getSuffix());
		if (systemObjectDM == null) {
			throw new ResourceUnavailableException(
					"System Object DM is not present.", null);
		}

		// If the lookup below fails, both stay null, which skips the response and leaves oldTime
		// null for the time comparison.
		Host oldHost = null;
		SystemObject systemObject = null;
		try {
			// Get the old host in order to compare with the new host.
			oldHost = hostDM.get(host.getProductIID());

			// Get the old system object in order to send a response if necessary.
			systemObject = systemObjectDM.get(new SystemIID(host
					.getSystemIID()));
		} catch (Exception ex) {
			// If we cannot get the prior host and system object config, we'll
			// just save the host anyway.
			logger.warn("Error retrieving prior Host properties...saving anyway.",
					ex);
		}

		// Only a failed save aborts the call; the host returned by the data manager replaces the
		// argument and is what gets sent and returned.
		try {
			host = hostDM.save(host);
		} catch (Exception ex) {
			String errorText = "Error saving Host Configuration.";

			logger.error(errorText, ex);

			throw new ActionFailedException(errorText, ex);
		}

		// The response uses the system object's address and the old host's port, so the peer is
		// looked up where it was before this save.
		if (oldHost != null && systemObject != null) {
			sendSynchronizeResponse(systemObject.getAddress(), oldHost
					.getPort(), host);
		}

		// If the collection time has changed send the configuration list
		// synchronization command.
		String oldTime = oldHost != null ? oldHost
				.getProductMetricsCollectionTime() : null;
		String curTime = host.getProductMetricsCollectionTime();

		// With no prior host, oldTime is null, so the list command goes out unless the new time
		// also compares equal to null.
		if (!Equal.isEqual(oldTime, curTime)) {
			sendSynchronizeListCommand();
		}

		return host;
	}

	/**
	 * Failures here are only logged: a peer not found, or matched more than once, ends the method
	 * quietly, so saveAndNotify still returns the saved host.
	 */
	private void sendSynchronizeResponse(String hostAddress, int hostPort,
			Host host) {
		Envelope responseEnv = new Envelope();

		PeerDescriptor hostDescriptor = new PeerDescriptor();
		hostDescriptor.addAddress(hostAddress);
		hostDescriptor.setPort(hostPort);

		// Make sure we're searching for Hosts and not another type.
		hostDescriptor.setType(PeerDescriptor.HOST);

		PeerID peerID = null;
		try {
			peerID = hostPeer.findPeer(hostDescriptor);
		} catch (NotConnectedException ex) {
			logger.debug("Could not find " + hostDescriptor
					+ " in the routing table.");

			return;
		} catch (NotUniqueException ex) {
			logger.debug("Found multiple matches for " + hostDescriptor
					+ " in the routing table.");

			return;
		}

		try {
			logger.info("Sending a Host Configuration Synchronization Response "
							+ "to the Host "
							+ peerID.getPeerDescriptor().getComputerName()
							+ ":" + hostPort);

			HostConfigurationSynchronizationResponse response = new HostConfigurationSynchronizationResponse(
					host);

			response.setSource(hostPeer.getRemotePeerID());

			responseEnv.setPayload(response);
			responseEnv.setDestination(peerID);
			responseEnv.setResponseToEnvelopeID(responseEnv
					.getArbitraryID());

			hostPeer.sendEnvelope(responseEnv);
		} catch (Exception ex) {
			logger
					.error("Error sending a Host Configuration "
							+ "Synchronization Response to "
							+ responseEnv.getSource(), ex);
		}
	}

	/**
	 * Builds one target list with primary nodes first and then connected hosts; with 2 primary
	 * nodes and 3 hosts it has 5 entries, the hosts at indexes 2 to 4, and 5 envelopes are sent.
	 */
	private void sendSynchronizeListCommand() {
		PeerID[] primaryNodes = hostPeer.getConnectedPrimaryNodes();

		PeerID[] connectedHosts = hostPeer.getConnectedHosts();

		PeerID[] peerList = new PeerID[primaryNodes.length
				+ connectedHosts.length];

		// Copy the primary nodes peer ID's into the peer list.
		System
				.arraycopy(primaryNodes, 0, peerList, 0, primaryNodes.length);

		// Copy the connected hosts peer ID's into the peer list.
		System.arraycopy(connectedHosts, 0, peerList, primaryNodes.length,
				connectedHosts.length);

		Envelope commandEnv;

		// Send the Configuration List Synchronization Commands to all primary
		// nodes and connected hosts...
		for (int i = 0; i < peerList.length; i++) {
			// A fresh envelope per target; an exception is logged and the loop moves on to the
			// next target.
			commandEnv = new Envelope();

			try {
				if (logger.isDebugEnabled()) {
					PeerDescriptor pd = hostPeer.getRemotePeerID()
							.getPeerDescriptor();

					logger
							.debug("Sending a Configuration List Synchronization Command "
									+ "to the Host "
									+ pd.findName()
									+ ":"
									+ pd.getPort());
				}

				ConfigurationListSynchronizationCommand syncCommand = new ConfigurationListSynchronizationCommand();

				syncCommand.setSource(hostPeer.getRemotePeerID());

				// Override the source of the configuration list
				// synchronization command with the target peer.
				syncCommand.setOverrideSource(peerList[i]);

				if (logger.isDebugEnabled()) {
					PeerDescriptor pd = peerList[i].getPeerDescriptor();

					logger.debug("Overriding source of Configuration List Synchronization "
							+ "Command to be "
							+ pd.findName()
							+ ":"
							+ pd.getPort()
							+ ".");
				}

				commandEnv.setPayload(syncCommand);
				// Every command goes to the remote peer itself, not to the target, which travels
				// only as the override source set above.
				commandEnv.setDestination(hostPeer.getRemotePeerID());
				commandEnv.setResponseToEnvelopeID(null);

				hostPeer.sendEnvelope(commandEnv);
			} catch (Exception ex) {
				logger.error("Error sending a Configuration List Synchronization "
								+ "Command to " + commandEnv.getSource(), ex);
			}
		}
	}
}
