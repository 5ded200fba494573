/*
 * Handles both sides of a system list exchange between peers; processObject sends commands to
 * processCommand and responses to processResponse. A command is answered by the receiving host. It
 * first waits until its HostPeer reports all in sync, then builds a SystemObject list and sends it
 * back to the command's source. A node gets the full stored list, while a host gets this host's
 * own system plus, if its HostVisibility says so, the systems of this host's nodes. A response
 * replaces the local store. A node peer deletes everything and saves each entry. A host peer
 * re-saves every entry except its own system, then sends a new command for each of its connected
 * primary nodes.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostVisibilityDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodePeer;

import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemListSynchronizationProcessor extends Processor {

	private static Logger logger = LogManager.getLogger(SystemListSynchronizationProcessor.class);
	/**
	 * Static, so one lock is shared by every instance; processResponse runs one response at a time
	 * across the whole JVM.
	 */
	private static Object responseLock = new Object();

	public SystemListSynchronizationProcessor() {}

	@Override
	public String[] listCommands() {
		return new String[] { 
				SystemListSynchronizationCommand.class.getName(), 
				SystemListSynchronizationResponse.class.getName()
		};
	}

	/**
	 * The peer is cast to HostPeer further down, so any other peer type fails there with a
	 * ClassCastException.
	 */
	protected void processCommand(HeavyweightPeer networkPeer, Envelope commandEnv,  
			SystemListSynchronizationCommand command) {

		if (command == null) {
			throw new NullPointerException("The Command object is null.");
		}

		// With an override source set, the list is built for that peer and the reply is addressed
		// to it rather than to the sender; sendSynchronizeListCommand uses this to ask on behalf
		// of a node.
		if (command.getOverrideSource() != null) {
			commandEnv.setSource(command.getOverrideSource());
		}

		if (logger.isDebugEnabled()) {
			String sourceComputerName = commandEnv.getSource().getPeerDescriptor().getComputerName();
			int sourcePort = commandEnv.getSource().getPeerDescriptor().getPort();

			if (commandEnv.getSource().getPeerDescriptor().getType() == PeerDescriptor.NODE) {
				logger.debug("Received System List Synchronization Request from the Node: " + sourceComputerName + ":" + sourcePort + ".");
			} 

			if (commandEnv.getSource().getPeerDescriptor().getType() == PeerDescriptor.HOST) {
				logger.debug("Received a System List Synchronization Request from the Host " + sourceComputerName + ":" + sourcePort + ".");
			}
		}

		SystemListSynchronizationResponse response = buildListReponse((HostPeer) networkPeer, commandEnv, command);

		Envelope responseEnv = new Envelope();

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Sending a System List Synchronization Response to " + commandEnv.getSource().getPeerDescriptor().getComputerName() + ":" + commandEnv.getSource().getPeerDescriptor().getPort());
			}

			responseEnv.setPayload(response);
			responseEnv.setDestination(commandEnv.getSource());
			// Ties the reply to the command envelope's arbitrary ID.
			responseEnv.setResponseToEnvelopeID(commandEnv.getArbitraryID());

			networkPeer.sendEnvelope(responseEnv);
		} catch (Exception ex) {
			logger.error("Error sending a System List Synchronization Response to " + responseEnv.getSource(), ex);
		}
	}

	/**
	 * Runs on the thread handling the command and may block there for a long time. Returns null
	 * only if building the response object throws; a failed lookup instead yields a response whose
	 * list is null.
	 */
	protected SystemListSynchronizationResponse buildListReponse(HostPeer hostPeer, Envelope envelope, SystemListSynchronizationCommand command) {

		if (command == null) {
			throw new NullPointerException("The Command object is null.");
		}

		SystemObject[] systemObjectList = null;
		PeerID remotePeerID = envelope.getSource();
		PeerDescriptor remotePeerDescriptor = remotePeerID.getPeerDescriptor();

		SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());

		// Polls every 10000 ms (10 seconds) with no limit until the host reports all in sync. An
		// interrupted sleep is only logged and the loop keeps waiting.
		while (hostPeer.isAllInSync() == false) {

			try {
				logger.debug("Host Synchronization in progress - System List Synchronization will sleep for 10 seconds");
				Thread.currentThread().sleep(10000);
			} catch (Exception ex) {
				logger.debug("Error sleeping", ex);
			}
		}

		try {
			// nodes receive the full list
			if (remotePeerDescriptor.getType() == PeerDescriptor.NODE) {
				// A peer whose type is neither NODE nor HOST leaves the list null, so the length
				// call below throws; the error is caught and logged, and the response carries a
				// null list.
				systemObjectList = systemObjectDM.getList();
			}

			// hosts receive this host's system plus, if visible, its nodes
			if (remotePeerDescriptor.getType() == PeerDescriptor.HOST) {
				Vector systemVector = new Vector();

				HostConfig config = (HostConfig) hostPeer.getConfig();
				// This host's own system always goes first in a host's list.
				SystemObject systemObject = systemObjectDM.get(new SystemIID(config.getSystemIID()));				systemVector.addElement(systemObject);

				HostVisibility visibility = null;

				if (logger.isDebugEnabled()) {
					logger.debug("Checking Host Visibility for the Host " + remotePeerDescriptor.getComputerName() + ":" + remotePeerDescriptor.getPort());
				}

				try {
					// A lookup error leaves visibility null, so node systems are left out and only
					// the host's own system is sent.
					visibility = getHostVisibilityForHost(remotePeerDescriptor);
				} catch (Exception ex) {
					logger.error("Error checking Host Visibility for the Host " + remotePeerDescriptor.getComputerName() + ":" + remotePeerDescriptor.getPort(), ex);
				}

				if ((visibility != null) && (visibility.isIncludeNodes())) {
					NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
					Node[] nodeList = null;

					try {
						// NoDataException means this host has no nodes; the list then keeps just
						// the host's own system.
						nodeList = nodeDM.getListByHost(new ProductIID(config.getProductIID()), false);
					} catch (NoDataException ex) {
						logger.debug("No Node Systems found.");
					} catch (Exception ex) {
						logger.debug("Error checking for Node Systems. ", ex);
					}

					if ((nodeList != null) && (nodeList.length > 0)) {
						for (int i = 0; i < nodeList.length; i++) {
							// If any single lookup throws, control jumps to the outer catch before
							// the array is built, so the whole list stays null rather than
							// partial.
							systemObject = systemObjectDM.get(new SystemIID(nodeList[i].getSystemIID()));
							systemVector.addElement(systemObject);

							logger.trace("Adding system " + nodeList[i].getAliasName() + " to the List for Synchronization.");
						}
					}
				}

				systemObjectList = new SystemObject[systemVector.size()];
				systemVector.copyInto(systemObjectList);
			}

			logger.debug("Synchronizing " + systemObjectList.length + " System Objects with " + remotePeerDescriptor);
		} catch (Exception ex) {
			logger.error("Error retrieving System List.", ex);
		}

		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Building a System List Synchronization Response for " + envelope.getSource().getPeerDescriptor().getComputerName() + ":" + envelope.getSource().getPeerDescriptor().getPort());
			}

			SystemListSynchronizationResponse response = new SystemListSynchronizationResponse(systemObjectList);
			// The response's source is set to the peer's remote peer ID, not to the envelope's
			// source.
			response.setSource(hostPeer.getRemotePeerID());
			response.setCommand(command);

			return response;
		} catch (Exception ex) {
			logger.error("Error building a System List Synchronization Response for " + envelope.getSource().getPeerDescriptor().getComputerName() + ":" + envelope.getSource().getPeerDescriptor().getPort());
		}

		return null;
	}

	/**
	 * A null or empty list skips all store changes. Only the sync flag of the peer type that
	 * matches is changed.
	 */
	protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, SystemListSynchronizationResponse response) {

		if (response == null) {
			throw new NullPointerException("The Response object is null.");
		}

		synchronized (responseLock) {
			if (logger.isDebugEnabled()) {
				logger.debug("Received a System List Synchronization Response from " + envelope.getSource().getPeerDescriptor().getComputerName() + ":" + envelope.getSource().getPeerDescriptor().getPort());
			}

			// The payload is treated as an Object[] whose entries are all SystemObject; any other
			// element type fails its cast.
			Object[] systemList = (Object[]) response.getResponse();

			if ((systemList != null) && (systemList.length >= 1)) {

				if (logger.isDebugEnabled()) {
					logger.debug("Received " + systemList.length + " Systems from the Host " + envelope.getSource().getPeerDescriptor().getComputerName() + ":" + envelope.getSource().getPeerDescriptor().getPort());
				}

				SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());

				if (networkPeer instanceof NodePeer) {
					NodePeer nodePeer = (NodePeer) networkPeer;

					// The in-sync flag stays false while the store is rebuilt and turns true only
					// after every entry has been processed.
					nodePeer.setSystemListInSync(false);

					try {
						// If deleteAll fails, rebuilding still goes on; saveSystemObject checks
						// for each existing record, so old rows that are not in the list may
						// remain.
						systemObjectDM.deleteAll();
					}
					catch (Exception ex) {
						logger.debug("Error deleting all System Objects.", ex);
					}

					for (int i = 0; i < systemList.length; i++) {

						nodePeer.setSystemListInSync(false);
						SystemObject systemObject = (SystemObject) systemList[i];

						saveSystemObject(systemObjectDM, systemObject);
					}

					nodePeer.setSystemListInSync(true);
				}

				if (networkPeer instanceof HostPeer) {
					HostPeer hostPeer = (HostPeer) networkPeer;
					HostConfig config = hostPeer.getHostConfig();

					hostPeer.setSystemListInSync(false);

					for (int i = 0; i < systemList.length; i++) {
						SystemObject systemObject = (SystemObject) systemList[i];

						// Skips the entry carrying this host's own system IID, so a remote copy
						// never replaces the local record; each other entry is deleted and saved
						// again.
						if (systemObject.getSystemIID() != config.getSystemIID()) {

							try {
								systemObjectDM.delete(systemObject);
							} catch (Exception ex) {
								logger.debug("Error deleting System Object.", ex);
							}

							saveSystemObject(systemObjectDM, systemObject);
						}
					}

					hostPeer.setSystemListInSync(true);

					// Runs only after this host's store is updated and marked in sync, so the
					// lists fetched for its nodes come after this update.
					sendSynchronizeListCommand((HostPeer) networkPeer);
				}
			}

			logger.debug("System List Synchronization completed.");
		}
	}

	/**
	 * Returns null for a null or non-host descriptor. First tries an exact address and port match
	 * for each upper-cased descriptor address, returning on the first hit. Otherwise it resolves
	 * each stored visibility's host name to addresses and matches on address alone, ignoring port.
	 */
	private HostVisibility getHostVisibilityForHost(PeerDescriptor peerDescriptor) {

		if ((peerDescriptor == null) || (peerDescriptor.getType() != PeerDescriptor.HOST)) {
			return null;
		}

		HostVisibilityDM visbilityDM = NetworkMRHelper.getHostVisibilityDM(getSuffix());
		String[] descriptorAddresses = peerDescriptor.getAddresses();

		for (int i = 0; i < descriptorAddresses.length; i++) {
			String address = descriptorAddresses[i].toUpperCase();

			logger.debug("Verifying Host Visibility for the Host's address " + address + ":" + peerDescriptor.getPort());

			try {
				// NoDataException only moves on to the next address; a peer with addresses {"a",
				// "b"} that matches only "b" is found on the second pass of the loop.
				HostVisibility hostVisibility = visbilityDM.getByAddressPort(address, peerDescriptor.getPort());

				if (logger.isDebugEnabled()) {
					logger.debug("Host Visibility found for Host's address " + address + ":" + peerDescriptor.getPort());
				}

				return hostVisibility;
			} catch (NoDataException ex) {
				if (logger.isDebugEnabled()) {
					logger.debug("Host Visibility not found for Host's address " + address + ":" + peerDescriptor.getPort());
				}
			} catch (Exception ex) {
				logger.error("Error checking Host Visibility for the Host's address " + address + ":" + peerDescriptor.getPort(), ex);
			}
		}

		INetworkHostInfoManager him = null;

		try {
			// Without a host info manager, the name-based fallback is skipped and the method
			// returns null.
			him = (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith("COMMON.NetworkHostInfoManager");
		} catch (Exception ex) {
			logger.error("Error retrieving a INetworkHostInfoManager for the current host.", ex);
		}

		if (him != null) {
			HostVisibility[] visibilityList = null;

			if (logger.isDebugEnabled()) {
				logger.debug("Retrieving the list of Host Visibilities");
			}

			try {
				visibilityList = visbilityDM.getList();
			} catch (Exception ex) {
				logger.error("Error retrieving the list of Host Visibilties", ex);
			}

			// Maps each resolved address to its visibility. When two visibilities resolve to the
			// same address, the later one in the list wins.
			HashMap addressMap = new HashMap();

			if ((visibilityList != null) && (visibilityList.length > 0)) {
				for (int i = 0; i < visibilityList.length; i++) {
					String[] addresses = null;

					if (logger.isDebugEnabled()) {
						logger.debug("Retrieving the list of address for the Host Visibility address " + visibilityList[i].getHostAddress());
					}

					try {
						addresses = him.getAddressesForHostname(visibilityList[i].getHostAddress());
					} catch (Exception ex) {
						logger.error("Error determining the list of addresses for the Host Visibility address " + visibilityList[i].getHostAddress(), ex);
					}

					if ((addresses != null) && (addresses.length > 0)) {
						for (int j = 0; j < addresses.length; j++) {
							if (logger.isDebugEnabled()) {
								logger.debug("Resolved Host Visibility address " + visibilityList[i].getHostAddress() + " to " + addresses[j]);
							}

							// Keys are stored as resolved, but lookups below use upper-cased
							// descriptor addresses, so a key only matches if it is written in that
							// same case.
							addressMap.put(addresses[j], visibilityList[i]);
						}
					}
				}
			}

			// Descriptor addresses are tried in order, and the first one found in the map decides
			// the result.
			for (int i = 0; i < descriptorAddresses.length; i++) {
				String address = descriptorAddresses[i].toUpperCase();

				if (addressMap.containsKey(address)) {
					if (logger.isDebugEnabled()) {
						logger.debug("Host Visibility found for Host's address " + address + ":" + peerDescriptor.getPort());
					}

					return (HostVisibility) addressMap.get(address);
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("Host Visibility not found for Host's address " + address + ":" + peerDescriptor.getPort());
					}
				}
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * Saves an object, first setting its persistent flag to show whether a record with its system
	 * IID already exists.
	 */
	private void saveSystemObject(SystemObjectDM systemObjectDM, SystemObject systemObject) {

		try {
			// The fetched record is thrown away; this call only tests whether one exists. A lookup
			// error other than NoDataException is treated as not found.
			systemObjectDM.get(new SystemIID(systemObject.getSystemIID()));

			systemObject.setPersistent(true);
		} catch (NoDataException ex) {
			systemObject.setPersistent(false);
		} catch (Exception ex) {
			logger.error("Error checking if the System Object already exists...trying to save System Object anyway.");

			systemObject.setPersistent(false);
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Received System Alias Name: " + systemObject.getAliasName());
			logger.trace("Received System Name: " + systemObject.getName());
			logger.trace("Received System Description: " + systemObject.getDescription());
			logger.trace("Received System Operating System: " + systemObject.getOsName());
			logger.trace("Received System Address: " + systemObject.getAddress());
			logger.trace("Received Hardware Key: " + systemObject.getHardwareKey());
			logger.trace("Received System IID: " + systemObject.getSystemIID());
		}

		try {
			// A blank alias is replaced by the system name. A null alias throws here; the error is
			// logged and that object is not saved.
			if (systemObject.getAliasName().isEmpty())
			{
				logger.trace("Changing Received System Alias Name because it was blank: " + systemObject.getName());
				systemObject.setAliasName(systemObject.getName());
			}
			systemObjectDM.save(systemObject);
		} catch (Exception ex) {
			logger.error("Error inserting System with SIID: !" + systemObject.getSystemIID() + "!", ex);
		}
	}

	/**
	 * Sends one command per connected primary node, all to the same remote host, each overriding
	 * its source with that node; the remote host then builds the full list for the node and
	 * replies to it.
	 */
	private void sendSynchronizeListCommand(HostPeer hostPeer) {
		PeerID[] peerList = hostPeer.getConnectedPrimaryNodes();

		for (int i = 0; i < peerList.length; i++) {
			Envelope commandEnv = new Envelope();

			try {
				if (logger.isDebugEnabled()) {
					logger.debug("Sending a System List Synchronization Command to the Host " + hostPeer.getLocalPeerDescriptor().getComputerName() + ":" + hostPeer.getLocalPeerDescriptor().getPort());
				}

				SystemListSynchronizationCommand syncCommand = new SystemListSynchronizationCommand();
				syncCommand.setSource(hostPeer.getRemotePeerID());
				// Setting the override source makes the receiving host treat this node as the
				// requester (see processCommand).
				syncCommand.setOverrideSource(peerList[i]);

				commandEnv.setPayload(syncCommand);
				commandEnv.setDestination(hostPeer.getRemotePeerID());
				commandEnv.setResponseToEnvelopeID(null);

				hostPeer.sendEnvelope(commandEnv);
			} catch (Exception ex) {
				logger.error("Error sending a System List Synchronization Command to " + commandEnv.getSource(), ex);
			}
		}
	}

	/**
	 * Commands and responses are processed on the calling thread, and handling a command can block
	 * while the host waits for sync.
	 */
	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object)
			throws EnvelopeProcessingException {

		if (object instanceof SystemListSynchronizationCommand) {
			processCommand(networkPeer, envelope, (SystemListSynchronizationCommand) object);
			return;
		} else if (object instanceof SystemListSynchronizationResponse) {
			processResponse(networkPeer, envelope, (SystemListSynchronizationResponse) object);
			return;
		}

		// Any other object type gets here; a null object throws NullPointerException when its
		// class is read.
		throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
	}
}
