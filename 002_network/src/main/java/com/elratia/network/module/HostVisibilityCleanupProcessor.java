package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.CommonLicense;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.dm.CommonLicenseDM;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.HostVisibilityDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NetworkProfileDM;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.peer.HostPeer;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles HostVisibilityCleanupCommand on a host peer: it finds the HostVisibility for the sending
 * host, then deletes its nodes and/or hosts and resyncs the connected primary nodes.
 */
public class HostVisibilityCleanupProcessor extends Processor {

	private static Logger logger = LogManager.getLogger(HostVisibilityCleanupProcessor.class);

	/**
	 * listCommands
	 * @return String[]
	 */
	public String[] listCommands() {
		// The processor framework reads this list to route commands here, so the class name must
		// match the type checked in processObject.
		return new String[] {HostVisibilityCleanupCommand.class.getName()};
	}

	/**
	 * processCommand
	 * @param networkPeer
	 * @param envelope
	 * @param command
	 */
	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, HostVisibilityCleanupCommand command) {

		if (command == null) {
			throw new NullPointerException("The Command object is null.");
		}

		// Only a HostPeer can run the cleanup, because syncConnectedNodes casts to HostPeer; any
		// other peer type is logged and ignored.
		if (networkPeer instanceof HostPeer) {
			PeerID remoteHostID = envelope.getSource();
			PeerDescriptor remoteHostPeerDescriptor = remoteHostID.getPeerDescriptor();

			if (logger.isDebugEnabled()) {
				logger.debug("Received a Host Visibility Cleanup Command from the Host "
						+ remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
			}

			// Figure out which host visibility object this command relates to.
			HostVisibility visibility = null;

			if (logger.isDebugEnabled()) {
				logger.debug("Checking Host Visibility for the Host " + remoteHostPeerDescriptor.getComputerName() + ":"
						+ remoteHostPeerDescriptor.getPort());
			}

			try {
				// Lookup failures are logged and leave visibility null, so the command then does
				// nothing instead of throwing.
				visibility = getHostVisibilityForHost(remoteHostPeerDescriptor);
			} catch (Exception ex) {
				logger.error("Error checking Host Visibility for the Host "
						+ remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort(), ex);
			}

			// Every deletion and the resync depend on finding a visibility; without one nothing is
			// touched.
			if (visibility != null) {
				// Retrieve a list of Nodes that have the same value for HostVisibilityOID.
				if (command.isDeleteNodes()) {
					try {
						NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
						// A failure here is logged only at debug level, and processing still goes
						// on to the host deletion and the resync.
						Node[] nodes = nodeDM.getListByHostVisibility(visibility.getObjectIDInt());

						if (nodes != null && nodes.length > 0) {
							deleteNodes(nodes);
						} else {
							logger.debug("No Nodes found with HostVisibilityOID " + visibility.getObjectIDInt());
						}
					} catch (Exception ex) {
						logger.debug("Error retrieving a list of Nodes with HostVisibilityOID "
								+ visibility.getObjectIDInt(), ex);
					}
				}

				// Now delete the Host and related configuration objects.
				if (command.isDeleteHost()) {
					deleteHost(visibility);
				}
				
				// Runs whenever a visibility was found, even when neither delete flag is set.
				syncConnectedNodes((HostPeer) networkPeer);
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Unable to find Host Visibility for Host "
							+ remoteHostID.getPeerDescriptor().getComputerName() + ":"
							+ remoteHostID.getPeerDescriptor().getPort());
				}
			}
		} else {
			logger.error("HostVisibilityCleanupCommand is only allowed to be processed on a Host!");
		}
	}

	/**
	 * getHostVisibilityForHost
	 * 
	 * @param peerDescriptor
	 * @return
	 */
	private HostVisibility getHostVisibilityForHost(PeerDescriptor peerDescriptor) {

		// Only descriptors of type 1 are resolved; a null descriptor or any other type yields
		// null.
		if (peerDescriptor == null || peerDescriptor.getType() != PeerDescriptor.HOST) {
			return null;
		}

		HostVisibilityDM visbilityDM = NetworkMRHelper.getHostVisibilityDM(getSuffix());

		// First see if you can find a host visibility using one of the hostnames or ip addresses.
		String[] descriptorAddresses = peerDescriptor.getAddresses();

		// First pass: an exact address and port lookup for each descriptor address, upper-cased.
		// The first hit wins, so the address order decides which visibility is picked.
		for (int i = 0; i < descriptorAddresses.length; i++) {
			String address = descriptorAddresses[i].toUpperCase();

			logger.debug("Verifying Host Visibility for the Host's address " + address + ":" + peerDescriptor.getPort());

			try {
				HostVisibility hostVisibility = visbilityDM.getByAddressPort(address, peerDescriptor.getPort());

				if (logger.isDebugEnabled()) {
					logger.debug("Host Visibility found for Host's address " + address + ":" + peerDescriptor.getPort());
				}

				return hostVisibility;
			} catch (NoDataException ex) {
				// Ignore.
				if (logger.isDebugEnabled()) {
					logger.debug("Host Visibility not found for Host's address " + address + ":"
							+ peerDescriptor.getPort());
				}
			} catch (Exception ex) {
				// Errors other than NoDataException are logged, and the loop moves on to the next
				// address.
				logger.error("Error checking Host Visibility for the Host's address " + address + ":"
						+ peerDescriptor.getPort(), ex);
			}
		}

		INetworkHostInfoManager him = null;

		try {
			// The fallback resolution depends on this manager; if it cannot be obtained the method
			// returns null.
			him = (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith("COMMON.NetworkHostInfoManager");
		} catch (Exception ex) {
			logger.error("Error retrieving a INetworkHostInfoManager for the current host.", ex);
		}

		if (him != null) {
			HostVisibility[] visibilityList = null;

			// Retrieve the list of all Host Visibility objects.
			if (logger.isDebugEnabled()) {
				logger.debug("Retrieving the list of Host Visibilities");
			}
			try {
				visibilityList = visbilityDM.getList();
			} catch (Exception ex) {
				logger.error("Error retrieving the list of Host Visibilties", ex);
			}

			// For each Host Visibility object, retrieve the list of addresses. If there
			// is a match, the host visibility was found.
			HashMap addressMap = new HashMap();

			if (visibilityList != null && visibilityList.length > 0) {
				for (int i = 0; i < visibilityList.length; i++) {
					String[] addresses = null;

					if (logger.isDebugEnabled()) {
						logger.debug("Retrieving the list of address for the Host Visibility address "
								+ visibilityList[i].getHostAddress());
					}

					try {
						addresses = him.getAddressesForHostname(visibilityList[i].getHostAddress());
					} catch (Exception ex) {
						logger.error("Error determining the list of addresses for the Host Visibility address "
								+ visibilityList[i].getHostAddress(), ex);
					}

					if (addresses != null && addresses.length > 0) {
						for (int j = 0; j < addresses.length; j++) {

							if (logger.isDebugEnabled()) {
								logger.debug("Resolved Host Visibility address " + visibilityList[i].getHostAddress()
										+ " to " + addresses[j]);
							}

							// Keys are stored as returned by the host info manager, but the lookup
							// below uses upper-cased descriptor addresses, so a key matches only
							// if its case agrees.
							addressMap.put(addresses[j], visibilityList[i]);
						}
					}
				}
			}

			// Now that I have a map of IP addresses -> HostVisbilities, I can see if there
			// is a match for the addresses of the host.
			for (int i = 0; i < descriptorAddresses.length; i++) {

				String address = descriptorAddresses[i].toUpperCase();

				if (addressMap.containsKey(address)) {
					if (logger.isDebugEnabled()) {
						logger.debug("Host Visibility found for Host's address " + address + ":"
								+ peerDescriptor.getPort());
					}
					return (HostVisibility) addressMap.get(address);
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("Host Visibility not found for Host's address " + address + ":"
								+ peerDescriptor.getPort());
					}
				}
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * deleteHost
	 * 
	 * @param hostVisibility
	 */
	public void deleteHost(HostVisibility hostVisibility) {
		HostDM hostDM = NetworkMRHelper.getHostDM(getSuffix());

		try {
			// Every Host tied to this visibility is deleted. A lookup failure is logged and
			// deletes nothing.
			Host[] hostList = hostDM.getListByHostVisibility(hostVisibility.getObjectIDInt());

			if (hostList != null && hostList.length > 0) {
				for (int i = 0; i < hostList.length; i++) {
					deleteHost(hostList[i], hostDM);
				}
			}
		} catch (Exception ex) {
			logger.error("Error retrieving a list of Hosts", ex);
		}
	}

	/**
	 * deleteHost
	 * 
	 * @param host
	 * @param hostDM
	 */
	public void deleteHost(Host host, HostDM hostDM) {

		// First figure out whether to delete the System Object and related instance IID objects.
		// If no other Hosts exist in the system, then remove everything.
		boolean deleteSystem = true;

		NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
		ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
		NetworkProfileDM networkProfileDM = NetworkMRHelper.getNetworkProfileDM(getSuffix());
		SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());

		// First I need to make sure there are no other Host objects with the same SystemIID
		// as the Host. If there are, I do not delete the System object.
		try {
			// The system is kept if another host shares the SystemIID under a different
			// ProductIID, for example two products on one machine.
			Host[] hostList = hostDM.getList(true);

			if (hostList != null && hostList.length > 0) {
				for (int i = 0; i < hostList.length; i++) {
					// If there is a host somewhere with the same SystemIID but another product
					// instance ID, then do not delete this system. Carry on.
					if (hostList[i].getSystemIID() == host.getSystemIID()
							&& hostList[i].getProductIIDInt() != host.getProductIIDInt()) {
						deleteSystem = false;
						break;
					}
				}
			}
		} catch (Exception ex) {
			logger.error("Error retrieving a list of Hosts", ex);
			// Lookup errors always keep the system, so a failed query never leads to a system
			// deletion.
			deleteSystem = false; // If an error occurs, I should not delete the system.
		}

		// Only check if I still think I should delete the System Object.
		if (deleteSystem) {
			// Second, there shouldn't be any other Node objects.
			try {
				Node[] nodeList = nodeDM.getListBySystem(new SystemIID(host.getSystemIID()));

				// There should be at most one node with this SystemIID.
				if (nodeList != null && nodeList.length > 1) {
					deleteSystem = false;
				}
			} catch (Exception ex) {
				logger.error("Error retrieving a list of Nodes with SystemIID " + host.getSystemIID(), ex);
				deleteSystem = false; // If an error occurs, I should not delete the system.
			}
		}

		// At this point, I know whether to delete the System Object and related
		// configurations.

		// Now delete the Host first.
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting the Host " + host.getAliasName() + " with ProductIID " + host.getProductIIDInt());
		}

		try {
			// Each delete step catches its own errors, so a failed host delete still goes on to
			// remove the product instance and, if decided, the system.
			hostDM.delete(host);
		} catch (Exception ex) {
			logger.error(
					"Error deleting Host " + host.getAliasName() + " with ProductIID " + host.getProductIIDInt(), ex);
		}

		// Now, delete the Product Instance object.
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting Product Instances for Host with ProductIID " + host.getProductIIDInt());
		}

		try {
			productInstanceDM.deleteProduct(host.getProductIID());
		} catch (Exception ex) {
			logger.error("Error deleting Product Instance for Host with ProductIID " + host.getProductIIDInt());
		}

		// If I need to delete the System Object and Network Profiles, I should do that
		// now.
		if (deleteSystem) {
			// First delete Network Profiles.
			if (logger.isDebugEnabled()) {
				logger.debug("Deleting Network Profiles with SystemIID " + host.getSystemIID());
			}

			try {
				networkProfileDM.deleteBySystem(new SystemIID(host.getSystemIID()));
			} catch (Exception ex) {
				logger.error("Error deleting Network Profiles with SystemIID " + host.getSystemIID());
			}

			// Now, delete the System Object.
			if (logger.isDebugEnabled()) {
				logger.debug("Deleting System Object with SystemIID " + host.getSystemIID());
			}

			try {
				systemObjectDM.deleteBySystemID(host.getSystemIID());
			} catch (Exception ex) {
				logger.error("Error deleting System Object with SystemIID " + host.getSystemIID());
			}
		}
	}

	/**
	 * deleteNodes
	 * 
	 * @param nodes
	 */
	private void deleteNodes(Node[] nodes) throws ResourceUnavailableException {
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting Visibility for " + nodes.length + " Remote Nodes");
		}

		HostDM hostDM = NetworkMRHelper.getHostDM(getSuffix());
		NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
		ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
		SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
		NetworkProfileDM networkProfileDM = NetworkMRHelper.getNetworkProfileDM(getSuffix());

		// Failures are per node and logged, so one bad node does not stop the rest.
		for (int i = 0; i < nodes.length; i++) {
			Node node = nodes[i];

			if (logger.isDebugEnabled()) {
				logger.debug("Deleting Visibility for Node, " + node.getAliasName() + " with ProductIID "
						+ node.getProductIIDInt());
			}

			try {
				deleteNode(nodes[i], productInstanceDM, systemObjectDM, networkProfileDM, nodeDM, hostDM);
			} catch (Exception ex) {
				logger.error("Error deleting Visibility for Node with ProductIID " + nodes[i].getProductIIDInt());
			}
		}
	}

	/**
	 * deleteNode
	 * 
	 * @param node
	 * @param productInstanceDM
	 * @param systemObjectDM
	 * @param networkProfileDM
	 * @param nodeDM
	 * @param hostDM
	 */
	private void deleteNode(Node node, ProductInstanceDM productInstanceDM, SystemObjectDM systemObjectDM,
			NetworkProfileDM networkProfileDM, NodeDM nodeDM, HostDM hostDM) {

		// First figure out whether to delete the System Object and related instance IID objects.
		// If no Hosts exist in the system, then remove everything.
		boolean deleteSystem = true;

		try {
			Host[] hostList = hostDM.getList(true);

			// Unlike deleteHost, any host on the same SystemIID keeps the system, whatever its
			// ProductIID.
			if (hostList != null && hostList.length > 0) {
				for (int i = 0; i < hostList.length; i++) {
					if (hostList[i].getSystemIID() == node.getSystemIID()) {
						deleteSystem = false;
						break;
					}
				}
			}
		} catch (Exception ex) {
			logger.error("Error retrieving a list of Hosts", ex);
			deleteSystem = false; // If an error occurs, I should not delete the system.
		}

		// Only check if I still think I should delete the System Object.
		if (deleteSystem) {
			// Second, there shouldn't be any other Node objects.
			try {
				Node[] nodeList = nodeDM.getListBySystem(new SystemIID(node.getSystemIID()));

				// There should be only one node: the one that I'm currently deleting.
				if (nodeList != null && nodeList.length > 1) {
					deleteSystem = false;
				}
			} catch (Exception ex) {
				logger.error("Error retrieving a list of Nodes with SystemIID " + node.getSystemIID(), ex);
				deleteSystem = false; // If an error occurs, I should not delete the system.
			}
		}

		// At this point, I know whether to delete the System Object and any related Product Instance objects.

		// Now delete the Node first.
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting the Node " + node.getAliasName() + " with ProductIID " + node.getProductIIDInt());
		}

		try {
			nodeDM.delete(node);
		} catch (Exception ex) {
			logger.error("Error deleting Node " + node.getAliasName() + " with ProductIID " + node.getProductIIDInt(),
					ex);
		}

		// Now, delete the Product Instance object.
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting Product Instances for Node " + node.getAliasName() + " with ProductIID "
					+ node.getProductIIDInt());
		}

		try {
			productInstanceDM.deleteByNodeProductIID(node.getProductIID(), true);
		} catch (Exception ex) {
			logger.error("Error deleting Product Instances for Node with ProductIID " + node.getProductIIDInt());
		}

		// Now, delete any License object that may be associated with this Node.
		logger.debug("Deleting Node License for Node " + node.getAliasName());

		try {
			// The NOD license is removed whether or not the system itself is deleted.
			deleteNodeLicense(new SystemIID(node.getSystemIID()));
		} catch (Exception ex) {
			logger.error("Error deleting Node License for Node with System ID " + node.getSystemIID());
		}

		// If I need to delete the System Object and Network Profiles, I should do that
		// now.
		if (deleteSystem) {
			// First delete Network Profiles.
			if (logger.isDebugEnabled()) {
				logger.debug("Deleting Network Profiles with SystemIID " + node.getSystemIID());
			}

			try {
				networkProfileDM.deleteBySystem(new SystemIID(node.getSystemIID()));
			} catch (Exception ex) {
				logger.error("Error deleting Network Profiles with SystemIID " + node.getSystemIID());
			}

			// Now, delete the System Object.
			if (logger.isDebugEnabled()) {
				logger.debug("Deleting System Object with SystemIID " + node.getSystemIID());
			}

			try {
				systemObjectDM.deleteBySystemID(node.getSystemIID());
			} catch (Exception ex) {
				logger.error("Error deleting System Object with SystemIID " + node.getSystemIID());
			}
		}
	}

	/**
	 * deleteNodeLicense
	 * @param systemIID
	 */
	private void deleteNodeLicense(SystemIID systemIID) {
		CommonLicenseDM commonLicenseDM = NetworkMRHelper.getCommonLicenseDM(getSuffix());

		try {
			CommonLicense nodeLicense = commonLicenseDM.getLicense(systemIID, "NOD");

			// A missing license is skipped; errors are logged only as warnings.
			if (nodeLicense != null) {
				try {
					commonLicenseDM.delete(nodeLicense);
				} catch (Exception ex) {
					logger.warn("Error deleting license for Node " + systemIID.getID() + " and Hardware Key "
							+ nodeLicense.getHardwareKey(), ex);
				}
			}

		} catch (Exception ex) {
			logger.warn("Unable to retrieve the license for system " + systemIID.getID(), ex);
		}
	}

	/**
	 * syncConnectedNodes
	 * @param hostPeer
	 */
	private void syncConnectedNodes(HostPeer hostPeer) {
		// Get the list of primary nodes connected to this host.
		PeerID[] primaryNodes = hostPeer.getConnectedPrimaryNodes();

		// One sync per connected primary node. The command's source is the remote host, and the
		// override source is that primary node.
		for (int i = 0; i < primaryNodes.length; i++) {
			// For each primary node, send a Full Configuration Synchronization to the remote
			// host, with the primary node as the override source.
			Envelope commandEnv = new Envelope();

			try {
				if (logger.isDebugEnabled()) {
					PeerDescriptor pd = hostPeer.getRemotePeerID().getPeerDescriptor();
					logger.debug("Sending a Full Configuration Synchronization Command to the Host " + pd.getComputerName() + ":" + pd.getPort());
				}

				FullConfigurationSynchronizationCommand syncCommand = new FullConfigurationSynchronizationCommand();
				syncCommand.setSource(hostPeer.getRemotePeerID());
				syncCommand.setOverrideSource(primaryNodes[i]);
				if (logger.isDebugEnabled()) {
					PeerDescriptor pd = primaryNodes[i].getPeerDescriptor();
					logger.debug("Overriding source of Full Configuration Synchronization Command to be " + pd.getComputerName() + ":" + pd.getPort() + ".");
				}

				commandEnv.setPayload(syncCommand);
				commandEnv.setDestination(hostPeer.getRemotePeerID());
				// A null response id sends this as a new request rather than a reply.
				commandEnv.setResponseToEnvelopeID(null);

				hostPeer.sendEnvelope(commandEnv);
			} catch (Exception ex) {
				// The source is never set on commandEnv, so this message may show no peer.
				logger.error("Error sending a Full Configuration List Synchronization Command to "
						+ commandEnv.getSource(), ex);
			}
		}
	}

	/**
	 * processObject
	 * 
	 * @param networkPeer
	 * @param envelope
	 * @param object
	 * @throws EnvelopeProcessingException
	 */
	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object)
			throws EnvelopeProcessingException {

		if (object instanceof HostVisibilityCleanupCommand) {
			processCommand(networkPeer, envelope, (HostVisibilityCleanupCommand) object);
		} else {
			// Any other Processable is rejected, so only HostVisibilityCleanupCommand reaches
			// processCommand.
			throw new EnvelopeProcessingException("This processor cannot handle an object of type "
					+ object.getClass().getName());
		}
	}

}
