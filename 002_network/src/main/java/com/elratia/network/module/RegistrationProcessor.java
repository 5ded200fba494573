/*
 * Shared helpers for registration processors: trace logging of received and registered objects,
 * recording changed system and product instance IDs in the ID history store, checking that an
 * instance ID is unused both locally and on every visible Host, and sending synchronization
 * commands. Each data manager is looked up with getSuffix(), so all reads and writes go to the
 * store that suffix selects. Uniqueness checks query the local store first and contact remote
 * Hosts only if the ID is not found there. Remote Hosts are asked one at a time with a blocking
 * request and response. The synchronization helpers address their commands to hostPeer's remote
 * peer and return without waiting for a reply.
 */
package com.elratia.network.module;

import com.elratia.common.as400.busobj.OS400System;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.ex.NotConnectedException;
import com.elratia.common.tl.ex.NotUniqueException;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.IDHistory;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostVisibilityDM;
import com.elratia.network.core.dm.IDHistoryDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.QueuedCommunicationsDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.HostUtilities;
import com.elratia.network.peer.NodeUtilities;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class RegistrationProcessor extends Processor {

	/**
	 * The logger is created for Processor.class rather than this class, so these messages appear
	 * under Processor's logger category; it is public and static, so every subclass shares it.
	 */
	public static Logger logger = LogManager.getLogger(Processor.class);

	/**
	 * Only logs when trace is enabled; the guard skips building every message string when trace is
	 * off.
	 */
	protected void logReceivedProduct(ProductInstance receivedProductInstance) {
		if (logger.isTraceEnabled()) {
			logger.trace("Received Product Instance ID: " + receivedProductInstance.getProductIID());
			logger.trace("Received Product Name: " + receivedProductInstance.getName());
			logger.trace("Received Product Description: " + receivedProductInstance.getDescription());
			logger.trace("Received Product Location: " + receivedProductInstance.getLocation());
			logger.trace("Received Node Product Instance ID: " + receivedProductInstance.getNodeProductIID());
			logger.trace("Received Product Code: " + receivedProductInstance.getProductCode());
			logger.trace("Received Version: " + receivedProductInstance.getVersion());
			logger.trace("Received System Instance ID: " + receivedProductInstance.getSystemIID());
			logger.trace("Received Escalate Attention Statuses: " + receivedProductInstance.getEscalateAttention());
			logger.trace("Received Escalate Warning Statuses: " + receivedProductInstance.getEscalateWarning());
			logger.trace("Received Escalate Informational Statuses: " + receivedProductInstance.getEscalateInformational());
		}

	}

	protected void logReceivedSystem(SystemObject systemObject) {
		if (logger.isTraceEnabled()) {
			logger.trace("Received System Alias Name: " + systemObject.getAliasName());
			logger.trace("Received System Name: " + systemObject.getName());
			logger.trace("Received System Description: " + systemObject.getDescription());
			logger.trace("Received System Operating System: " + systemObject.getOsName());
			logger.trace("Received System Address: " + systemObject.getAddress());
			logger.trace("Received Hardware Key: " + systemObject.getHardwareKey());
			logger.trace("Received System Instance ID: " + systemObject.getSystemIID());
		}
	}

	protected void logRegisteredSystem(SystemObject registeredSystem) {
		if (logger.isTraceEnabled()) {
			logger.trace("Registered System Instance ID: " + registeredSystem.getSystemIID());
			logger.trace("Registered System Name: " + registeredSystem.getName());
			logger.trace("Registered System Description: " + registeredSystem.getDescription());
			logger.trace("Registered System Hardware Key: " + registeredSystem.getHardwareKey());
			logger.trace("Registered System Address: " + registeredSystem.getAddress());
			logger.trace("Registered System OS Type is : " + registeredSystem.getOsType());
			logger.trace("Registered System Operating System: " + registeredSystem.getOsName());
			logger.trace("Registered System Time Zone is : " + registeredSystem.getTimeZone());
			logger.trace("Registered System Date Format is : " + registeredSystem.getDateFormat());
		}
	}

	/**
	 * This function logs SIIDs/PIIDs that are changing.
	 */
	protected void logIDHistoryEvent(int type, BasicIdentifier oldIdentifier, BasicIdentifier newIdentifier) {

		// Stays 0 when the identifier is neither a SystemIID nor a ProductIID, including when it
		// is null, because instanceof is false for null.
		int newID = 0;
		if (newIdentifier instanceof SystemIID) {
			SystemIID systemIID = (SystemIID) newIdentifier;
			newID = systemIID.getID();
		}
		if (newIdentifier instanceof ProductIID) {
			ProductIID productIID = (ProductIID) newIdentifier;
			newID = productIID.getID();
		}

		int oldID = 0;
		if (oldIdentifier instanceof SystemIID) {
			SystemIID systemIID = (SystemIID) oldIdentifier;
			oldID = systemIID.getID();
		}
		if (oldIdentifier instanceof ProductIID) {
			ProductIID productIID = (ProductIID) oldIdentifier;
			oldID = productIID.getID();
		}

		// The lookup uses the identifier object itself, but a newly created record stores only the
		// int extracted above.
		IDHistoryDM idHistoryDM = NetworkMRHelper.getIDHistoryDM(getSuffix());
		IDHistory idHistory = null;

		try {
			// If a record already exists for this type and old ID, only its new ID is overwritten.
			// For example, a SystemIID changing from 5 to 9 updates record (type, 5) to point at
			// 9, or creates (type, 5, 9) when none exists.
			idHistory = idHistoryDM.getByOldID(type, oldIdentifier);
			idHistory.setNewID(newID);

			try {
				idHistoryDM.save(idHistory);
			} catch (Exception ex) {
				logger.error("Error updating ID History object.", ex);
			}
		} catch (NoDataException ex) {
			idHistory = new IDHistory();
			idHistory.setType(type);
			idHistory.setOldID(oldID);
			idHistory.setNewID(newID);

			// Save failures are logged and not rethrown, so callers never learn whether the
			// history was written.
			try {
				idHistoryDM.save(idHistory);
			} catch (Exception ex2) {
				logger.error("Error creating ID History object.", ex2);
			}
		} catch (Exception ex) {
			logger.error("Error retrieving ID History object.", ex);
		}
	}

	/**
	 * Check the uniqueness of the Product's ProductIID on this Host.
	 */
	protected boolean verifyPIIDUniqueness(HostPeer hostPeer, ProductInstance productInstance) {

		// Returns true only when the ID is absent locally and no reachable visible Host reports
		// it. Every local lookup outcome except NoDataException returns false.
		logger.debug("Checking if Product Instance ID " + productInstance.getProductIID() + " is already in use on this Host.");

		ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());

		try {
			// A successful get means a local record with this ID already exists, so the ID is
			// taken.
			productInstanceDM.get(productInstance.getProductIID());
			logger.debug("Product Instance ID " + productInstance.getProductIID() + " already exists.");
			return false;
		} catch (NoDataException ex) {
			logger.debug("Product Instance ID " + productInstance.getProductIID() + " does not exist on this Host.");
		} catch (DataException ex) {
			logger.debug("Product Instance ID " + productInstance.getProductIID() + " already exists on this Host");
			return false;
		} catch (Exception ex) {
			logger.warn("An error occured while checking Product Instance ID existance.", ex);
			return false;
		}

		// Remote Hosts are asked only once the ID has passed the local check.
		HostVisibilityDM visbilityDM = NetworkMRHelper.getHostVisibilityDM(getSuffix());

		try {
			// NoDataException from this list (no visible Hosts) counts as unique. DataException
			// counts as not unique. Any other exception counts as unique.
			HostVisibility[] visibilityList = visbilityDM.getList();
			for (int i = 0; i < visibilityList.length; i++) {
				if (logger.isDebugEnabled()) {
					logger.debug("Checking if Product Instance ID " + productInstance.getProductIID() + " exists on Host " + visibilityList[i].getHostAddress() + ":"
							+ visibilityList[i].getHostPort());
				}
				// sendVerificationCommand returns false for unconnected Hosts, timeouts and send
				// errors, so an unreachable Host never blocks the ID. The loop stops at the first
				// Host that reports the ID.
				boolean exists = sendVerificationCommand(hostPeer, visibilityList[i].getHostAddress(), visibilityList[i].getHostPort(), productInstance);
				if (exists) {
					if (logger.isDebugEnabled()) {
						logger.debug("Product Instance ID " + productInstance.getProductIID() + " already exists on the Host " + visibilityList[i].getHostAddress() + ":"
								+ visibilityList[i].getHostPort());
					}
					return false;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("Product Instance ID " + productInstance.getProductIID() + " does not exists on the Host " + visibilityList[i].getHostAddress() + ":"
								+ visibilityList[i].getHostPort());
					}
				}
			}
		} catch (NoDataException ex) {
			return true;
		} catch (DataException ex) {
			return false;
		} catch (Exception ex) {
			return true;
		}

		return true;
	}

	/**
	 * Check the uniqueness of the System's SystemIID on this Host.
	 */
	protected boolean verifySIIDUniqueness(HostPeer hostPeer, SystemObject systemObject) {
		// Same two-stage check as verifyPIIDUniqueness, but the int system ID is wrapped in a
		// SystemIID for the local lookup, and the remote loop logs nothing per Host.
		SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());

		try {
			systemObjectDM.get(new SystemIID(systemObject.getSystemIID()));
			logger.debug("System Intance ID " + systemObject.getSystemIID() + " already exists.");
			return false;
		} catch (NoDataException ex) {
			logger.debug("System Intance ID " + systemObject.getSystemIID() + " does not exist on this Host.");
		} catch (DataException ex) {
			logger.debug("System Intance ID " + systemObject.getSystemIID() + " already exists on this Host");
			return false;
		} catch (Exception ex) {
			logger.warn("An error occured while checking System Intance ID existance.", ex);
			return false;
		}

		HostVisibilityDM visbilityDM = NetworkMRHelper.getHostVisibilityDM(getSuffix());

		try {
			// Exception outcomes match the product check: no list means unique, a DataException
			// means not unique, and any other error means unique.
			HostVisibility[] visibilityList = visbilityDM.getList();
			for (int i = 0; i < visibilityList.length; i++) {
				if (logger.isDebugEnabled()) {
					logger.debug("Checking if System Intance ID " + systemObject.getSystemIID() + " exists on Host " + visibilityList[i].getHostAddress() + ":"
							+ visibilityList[i].getHostPort());
				}
				// The first Host that answers with a non-null result makes the ID non-unique; the
				// remaining Hosts are not asked.
				boolean exists = sendVerificationCommand(hostPeer, visibilityList[i].getHostAddress(), visibilityList[i].getHostPort(), systemObject);
				if (exists) {
					return false;
				}
			}
		} catch (NoDataException ex) {
			return true;
		} catch (DataException ex) {
			return false;
		} catch (Exception ex) {
			return true;
		}

		return true;
	}

	/**
	 * Find the remote Host and send an Instance ID Verification Command to it.
	 */
	private boolean sendVerificationCommand(HostPeer hostPeer, String hostAddress, int hostPort, Object verifyObject) {

		// The descriptor matches a HOST peer by port and a single address, so the routing-table
		// lookup returns only that Host's PeerID.
		PeerDescriptor remoteHostDescriptor = new PeerDescriptor();
		remoteHostDescriptor.setPort(hostPort);
		remoteHostDescriptor.setType(PeerDescriptor.HOST);
		remoteHostDescriptor.addAddress(hostAddress);

		PeerID peerID = null;
		try {
			// A Host that is not connected, or an ambiguous match, is treated as not holding the
			// ID.
			peerID = hostPeer.findPeer(remoteHostDescriptor);
		} catch (NotConnectedException ex) {
			logger.debug("Unable to send an Instance ID Verification Request to the Host " + hostAddress + ":" + hostPort + "...Host is not connected at this time.");
			return false;
		} catch (NotUniqueException ex) {
			logger.debug("Found multiple matches for " + remoteHostDescriptor + " in the routing table.");
			return false;
		}

		// The wait time for the blocking send below comes from this Host configuration.
		HostConfig config = (HostConfig) hostPeer.getConfig();

		logger.debug("Sending a Instance ID Verification Request to the Host " + hostAddress + ":" + hostPort);

		CommandResponse response = null;

		// Create the Envelope.
		Envelope env = new Envelope();
		Envelope responseEnv = null;

		// Set the Envelope's payload
		try {
			InstanceIDVerificationCommand command = new InstanceIDVerificationCommand();
			// The command carries a one-element array holding the object to check, either a
			// ProductInstance or a SystemObject.
			Object[] verifyList = new Object[1];
			verifyList[0] = verifyObject;
			command.setVerifyObjects(verifyList);
			command.setSource(hostPeer.getRemotePeerID());

			env.setDestination(peerID);
			env.setPayload(command);

			// Blocks for up to CommandResponseWait. A null return means no reply arrived in time,
			// leaving response null so the method returns false below.
			responseEnv = hostPeer.sendEnvelopeAndWait(env, config.getCommandResponseWait());

			if (responseEnv != null) {
				response = (CommandResponse) responseEnv.getPayload();
			} else {
				logger.error("A timeout occurred while waiting for a Instance ID Verification Response!");
				logger.info("This timeout can be avoided by one of the following methods:");
				logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
			}
		} catch (Exception ex) {
			logger.error("Error sending an Instance ID Verification Command to the Host.", ex);
			return false;
		}

		// A reply of any other payload type is treated the same as no reply.
		if (response == null || !(response instanceof InstanceIDVerificationResponse)) {
			logger.error("Response received from the Host is not a valid Instance ID Verification Response.");
			return false;
		}

		if (logger.isDebugEnabled()) {
			// responseEnv cannot be null here, because response was taken from its payload.
			logger.debug("Received an Instance ID Verification Response from the Host " + responseEnv.getSource().getPeerDescriptor().getComputerName() + ":"
					+ responseEnv.getSource().getPeerDescriptor().getPort());
		}

		// The remote Host signals that it holds the ID by returning a non-null response value.
		if (response.getResponse() != null)
			return true;
		else
			return false;
	}

	/**
	 * Send a Synchronization Command to this Host on behalf of each connected Host and primary Node.
	 */
	protected void sendSynchronizeListCommand(HostPeer hostPeer, PeerID ignoreHost, int synchronizeListType) {

		// Reassigned on every loop pass so that each envelope carries its own command object and
		// override source.
		SynchronizationCommand synchronizeCommand = null;

		// 1 = product list, 2 = system list
		if ((synchronizeListType != 1) && (synchronizeListType != 2))
			throw new IllegalArgumentException("Synchronization List Type is invalid.");

		// Collects connected Hosts, skipping ignoreHost (a null ignoreHost keeps them all), and
		// then every connected primary Node, which ignoreHost does not filter.
		Vector peerVector = new Vector();
		PeerID[] connectedHosts = hostPeer.getConnectedHosts();
		for (int i = 0; i < connectedHosts.length; i++) {
			if (ignoreHost == null || (ignoreHost != null && !connectedHosts[i].equals(ignoreHost))) {
				peerVector.addElement(connectedHosts[i]);
			}
		}

		PeerID[] primaryNodes = hostPeer.getConnectedPrimaryNodes();
		for (int i = 0; i < primaryNodes.length; i++) {
			peerVector.addElement(primaryNodes[i]);
		}

		// Example: with three connected Hosts, one of them ignored, and two primary Nodes, the
		// list holds four peers and four envelopes are sent.
		PeerID[] peerList = new PeerID[peerVector.size()];
		peerVector.copyInto(peerList);

		for (int i = 0; i < peerList.length; i++) {
			Envelope commandEnv = new Envelope();

			// Type 1 creates a product list command and type 2 a system list command; the check
			// above guarantees that one of them runs.
			if (synchronizeListType == 1)
				synchronizeCommand = new ProductListSynchronizationCommand();

			if (synchronizeListType == 2)
				synchronizeCommand = new SystemListSynchronizationCommand();

			try {
				if (logger.isDebugEnabled()) {
					logger.debug(
							"Sending a " + synchronizeCommand.getClass().getName() + " to the Host " + hostPeer.getLocalPeerDescriptor().getComputerName() + ":"
									+ hostPeer.getLocalPeerDescriptor().getPort() + " from " + peerList[i]);
				}

				// The envelope goes to hostPeer's remote peer, but the override source makes each
				// command appear to come from peerList[i].
				synchronizeCommand.setSource(hostPeer.getRemotePeerID());
				synchronizeCommand.setOverrideSource(peerList[i]);

				commandEnv.setPayload(synchronizeCommand);
				commandEnv.setDestination(hostPeer.getRemotePeerID());
				// A null response-to ID marks the envelope as a new command, not a reply.
				commandEnv.setResponseToEnvelopeID(null);

				// Sent without waiting for a reply; a failure for one peer is logged and the loop
				// continues with the next.
				hostPeer.sendEnvelope(commandEnv);

			} catch (Exception ex) {
				logger.error("Error sending a " + synchronizeCommand.getClass().getName() + " to the Host " + commandEnv.getSource(), ex);
			}
		}
	}

	/**
	 * Sends a Synchronization Command for the specified Host.
	 */
	protected void sendHostSynchronizationCommand(HostPeer hostPeer, Host host) {
		// Sends the Host's configuration, converted to a HostConfig, to hostPeer's remote peer
		// without waiting; any failure is only logged.
		if (logger.isDebugEnabled()) {
			logger.debug("Sending an Host Configuration Synchronization Request to the Host " + hostPeer.getLocalPeerDescriptor().getComputerName() + ":"
					+ hostPeer.getLocalPeerDescriptor().getPort());
		}

		// Create the Envelope.
		Envelope env = new Envelope();

		// Set the Envelope's payload
		try {
			HostConfigurationSynchronizationCommand command = new HostConfigurationSynchronizationCommand();

			command.setHostConfig(HostUtilities.convertHostToHostConfig(host));
			command.setSource(hostPeer.getRemotePeerID());

			env.setDestination(hostPeer.getRemotePeerID());
			env.setPayload(command);

			hostPeer.sendEnvelope(env);
		} catch (Exception ex) {
			logger.error("Error sending an Host Configuration Synchronization Command to " + env.getSource(), ex);
		}

	}

	/**
	 * Sends a Synchronization Command for the specified Node.
	 */
	protected void sendNodeSynchronizationCommand(HostPeer hostPeer, Node node, boolean isHostPrimary) {

		// Built from the node's OS400 system values and sent with the command as the node's
		// extended hardware key.
		String hardwareKeyExtended = null;
		SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
		SystemObject systemObject = null;

		try {
			// The node's SystemObject supplies the address used to find the node's peer; if it
			// cannot be read, nothing is sent and the else branch logs an error.
			systemObject = systemObjectDM.get(new SystemIID(node.getSystemIID()));
		} catch (Exception ex) {
			logger.error("Error getting System Object for Node with System Instance ID " + node.getSystemIID());
		}

		if (systemObject != null) {
			PeerDescriptor remoteNodeDescriptor = new PeerDescriptor();
			remoteNodeDescriptor.setPort(node.getPort());
			remoteNodeDescriptor.setType(PeerDescriptor.NODE);
			remoteNodeDescriptor.addAddress(systemObject.getAddress());

			PeerID peerID = null;
			try {
				// A node that is not in the routing table, or matches more than one entry, is
				// skipped with only a debug message.
				peerID = hostPeer.findPeer(remoteNodeDescriptor);
			} catch (NotConnectedException ex) {
				logger.debug("Could not find " + remoteNodeDescriptor + " in the routing table.");
				return;
			} catch (NotUniqueException ex) {
				logger.debug("Found multiple matches for " + remoteNodeDescriptor + " in the routing table.");
				return;
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Sending an Node Configuration Synchronization Request to the Host " + hostPeer.getLocalPeerDescriptor().getComputerName() + ":"
						+ hostPeer.getLocalPeerDescriptor().getPort());
			}

			// Create the Envelope.
			Envelope env = new Envelope();

			// Set the Envelope's payload
			try {
				NodeConfigurationSynchronizationCommand command = new NodeConfigurationSynchronizationCommand();

				command.setNodeConfig(NodeUtilities.convertNodeToNodeConfig(node));

				// Connection type 0 is sent when this Host is the node's primary, and 1 otherwise.
				if (isHostPrimary)
					command.setNodeConnectionType(0);
				else
					command.setNodeConnectionType(1);

				command.setSource(hostPeer.getRemotePeerID());
				// The command is addressed to the remote peer but claims to come from the node's
				// PeerID.
				command.setOverrideSource(peerID);

				// The OS400 data is read through the node's own PeerID.
				OS400SupportDM osDM = AS400MRHelper.getOS400SupportDM(peerID);
				OS400System os400 = osDM.getOS400System();

				String aspGroupName = node.getASPGroupName();
				// *SYSBASE is replaced by *NONE before the ASP group becomes part of the key.
				if ("*SYSBASE".equals(aspGroupName)) {
					aspGroupName = "*NONE";
				}

				int systemProcessors = os400.getSystemProcessors();
				int partitionProcessors = os400.getPartitionProcessors();
				int onDemandProcessors = os400.getOnDemandProcessors();
				int osLicenses = os400.getOSLicenses();
				int poolProcessors = os400.getPoolProcessors();

				// Validate the values that make up the extended hardware key.
				ValidationHelper.checkForNullAndBlank("ASP Group", aspGroupName);
				// If any of these checks throws, or reading the OS400System fails, the catch below
				// logs the error and the command is not sent.
				ValidationHelper.checkForNull("System Processors", systemProcessors);
				ValidationHelper.checkForNull("Partition Processors", partitionProcessors);
				ValidationHelper.checkForNull("On Demand Processors", onDemandProcessors);
				ValidationHelper.checkForNull("OS Licenses", osLicenses);
				ValidationHelper.checkForNull("Pool Processors", poolProcessors);

				// Example: ASP group *SYSBASE with processor counts 4, 2 and 0, 2 licenses and 1
				// pool processor yields "-*NONE-4-2-0-2-1".
				hardwareKeyExtended = "-" + aspGroupName + "-" + systemProcessors + "-" + partitionProcessors + "-" + onDemandProcessors + "-" + osLicenses + "-"
						+ poolProcessors;

				command.setNodeExtendedHardwareKey(hardwareKeyExtended);

				env.setDestination(hostPeer.getRemotePeerID());
				env.setPayload(command);

				hostPeer.sendEnvelope(env);

			} catch (Exception ex) {
				logger.error("Error sending an Node Configuration Synchronization Command to " + env.getSource(), ex);
			}
		} else {
			logger.error("Unable to send an Node Configuration Synchronization Request to the Host " + hostPeer.getLocalPeerDescriptor().getComputerName() + ":"
					+ hostPeer.getLocalPeerDescriptor().getPort());
		}
	}

	/**
	 * Queues a system-list sync for each disconnected node whose product release equals the
	 * minimum supported release and whose modification is at least the minimum modification.
	 */
	protected void notifyLegacyNodes() {
		// The managers are fetched from the registry by name and suffix, and cast to their data
		// manager types.
		NodeDM nodeDM = (NodeDM) ManagerRegistry.getManager("NETWORK.NodeDM", getSuffix());
		ProductInstanceDM productInstanceDM = (ProductInstanceDM) ManagerRegistry.getManager("NETWORK.ProductInstanceDM", getSuffix());
		QueuedCommunicationsDM queuedCommunicationsDM = (QueuedCommunicationsDM) ManagerRegistry.getManager("NETWORK.QueuedCommunicationsDM", getSuffix());

		Node[] nodeList = null;
		try {
			// A null or empty list does nothing; a failure to read the list stops the whole
			// notification with a single error.
			nodeList = nodeDM.getList(false, false);
			if (nodeList != null && nodeList.length > 0) {
				for (int i = 0; i < nodeList.length; i++) {
					// Only disconnected nodes qualify.
					if (nodeList[i].getState() == Node.STATE_DISCONNECTED) {
						try {
							ProductInstance nodeProductInstance = productInstanceDM.get(nodeList[i].getProductIID());
							if (nodeProductInstance != null) {
								RelMod nodeRelMod = RelMod.parse(nodeProductInstance.getRelmod());
								// The release must match exactly, so a newer release does not
								// qualify. If the minimum were release 9 modification 2, then 9.3
								// would qualify, but 9.1 and 10.0 would not.
								if (nodeRelMod != null && nodeRelMod.getRelease() == Node.getMinimumSupportedRelMod().getRelease()
										&& nodeRelMod.getModification() >= Node.getMinimumSupportedRelMod().getModification()) {
									if (logger.isDebugEnabled()) {
										logger.debug("Notifying V9 Node " + nodeList[i].getAliasName() + " of changed Configuration List");
									}
									try {
										// The request is queued under the node's alias name. A
										// failure for one node is logged, and the remaining nodes
										// are still processed.
										queuedCommunicationsDM.syncSystemList(getSuffix(), nodeList[i].getAliasName());
									} catch (Exception ex) {
										logger.error("Error notifying V9 Node " + nodeList[i].getAliasName() + " of changed Configuration List", ex);
									}
								}
							}
						} catch (Exception ex) {
							logger.error("Error checking Product Version for Node with ProductIID " + nodeList[i].getProductIIDInt(), ex);
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.error("Error retrieving Node list...unable to notify any Network V9 Nodes of the changed Configuration List", ex);
		}
	}
}
