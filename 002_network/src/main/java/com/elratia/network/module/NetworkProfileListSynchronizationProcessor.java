/*
 * Exchanges Network Profile lists between peers in two steps. When a command arrives,
 * processCommand builds the list with buildListResponse and sends it back to the source. The reply
 * is handled by processResponse, which checks and saves each profile through the profile data
 * manager. processObject dispatches between the two by payload type. All responses in the process
 * are stored one at a time under one static lock.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NetworkProfileDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Synchronizes the Network Profiles: the Host answers a Node with every profile it holds and
 * another Host with the profile of its own system; the receiver stores what it gets.
 */
public class NetworkProfileListSynchronizationProcessor extends Processor {

	private static Logger logger = LogManager.getLogger(NetworkProfileListSynchronizationProcessor.class);

	/**
	 * Static, so responses handled by any instance of this processor are stored one at a time, and
	 * a Node's delete-then-save cannot interleave with another response.
	 */
	private static Object responseLock = new Object();

	public String[] listCommands() {
		return new String[] { NetworkProfileListSynchronizationCommand.class.getName(),
				NetworkProfileListSynchronizationResponse.class.getName() };
	}

	protected void processCommand(HeavyweightPeer peer, Envelope env, NetworkProfileListSynchronizationCommand cmd) {
		if (cmd == null) {
			throw new NullPointerException("The Command object is null.");
		}

		// An override source replaces the envelope's source, so the reply goes to that peer and
		// the log names it.
		if (cmd.getOverrideSource() != null) {
			env.setSource(cmd.getOverrideSource());
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Received a Network Profile List Synchronization Request from " + env.getSource().getPeerDescriptor().getComputerName()
					+ ":" + env.getSource().getPeerDescriptor().getPort() + ".");
		}

		Envelope responseEnv = new Envelope();
		try {
			NetworkProfileListSynchronizationResponse response = buildListResponse((HostPeer) peer, env, cmd);
			responseEnv.setPayload(response);
			// Addressed back to the requester and tied to its envelope by ID, so the reply can be
			// matched to the request.
			responseEnv.setDestination(env.getSource());
			responseEnv.setResponseToEnvelopeID(env.getArbitraryID());
			peer.sendEnvelope(responseEnv);
		} catch (Exception ex) {
			logger.error("Error sending a Network Profile List Synchronization Response to " + responseEnv.getSource(), ex);
		}
	}

	/**
	 * Builds the list of Network Profiles to send to the remote peer: all profiles for a Node
	 * (type 2), the Host's own profile for another Host (type 1).
	 */
	protected NetworkProfileListSynchronizationResponse buildListResponse(HostPeer currentHost, Envelope env,
			NetworkProfileListSynchronizationCommand cmd) {
		if (cmd == null) {
			throw new NullPointerException("The Command object is null.");
		}

		PeerDescriptor remotePeerDescriptor = env.getSource().getPeerDescriptor();
		NetworkProfileDM profileDM = NetworkMRHelper.getNetworkProfileDM(getSuffix());
		NetworkProfile[] list = null;

		try {
			// The remote peer's type picks the list: any type other than HOST gets every stored
			// profile.
			if (remotePeerDescriptor.getType() == PeerDescriptor.HOST) {
				HostConfig config = (HostConfig) currentHost.getConfig();
				list = profileDM.getLocalNetworkList(new SystemIID(config.getSystemIID()), new ProductIID(config.getProductIID()), false,
						"RBTNETPT");
			} else {
				list = profileDM.getList();
			}
		} catch (Exception ex) {
			logger.error("Error retrieving the Network Profile List.", ex);
			// Sent without a list, so the receiver keeps the profiles it has.
			NetworkProfileListSynchronizationResponse response = new NetworkProfileListSynchronizationResponse(null);
			response.setSource(currentHost.getRemotePeerID());
			response.setCommand(cmd);
			return response;
		}

		// An empty list is still sent. A Node connected to the primary host that receives it
		// deletes all its profiles and saves none.
		if (list == null) {
			list = new NetworkProfile[0];
		}
		logger.debug("Synchronizing " + list.length + " Network Profiles with " + remotePeerDescriptor);

		NetworkProfileListSynchronizationResponse response = new NetworkProfileListSynchronizationResponse(list);
		response.setSource(currentHost.getRemotePeerID());
		response.setCommand(cmd);
		return response;
	}

	/**
	 * Stores the received profiles; a Node replaces its whole list, a Host adds or updates.
	 */
	protected void processResponse(HeavyweightPeer peer, Envelope env, NetworkProfileListSynchronizationResponse resp) {
		if (resp == null) {
			throw new NullPointerException("The Response object is null.");
		}

		synchronized (responseLock) {
			Object[] obj = (Object[]) resp.getResponse();
			// A null list, sent when the Host failed to read its profiles, leaves the stored
			// profiles as they are.
			if (obj == null) {
				logger.debug("No Network Profiles received.");
				return;
			}

			NetworkProfileDM profileDM = NetworkMRHelper.getNetworkProfileDM(getSuffix());

			// Only a Node connected to the primary host replaces its whole list. If deleteAll
			// fails, the failure is logged and the saves still run on top of the old rows.
			if (peer instanceof NodePeer && ((NodePeer) peer).isConnectedToPrimaryHost()) {
				try {
					profileDM.deleteAll();
				} catch (Exception ex) {
					logger.debug("Error deleting all Network Profiles.", ex);
				}
			}

			for (int i = 0; i < obj.length; i++) {
				NetworkProfile profile = (NetworkProfile) obj[i];
				try {
					// Looking the profile up by system IID and user name sets the persistent flag
					// passed to save. The flag is true when a row exists, and false on
					// NoDataException or any other lookup failure.
					profileDM.get(new SystemIID(profile.getSystemIID()), profile.getUserName());
					profile.setPersistent(true);
				} catch (NoDataException ex) {
					profile.setPersistent(false);
				} catch (Exception ex) {
					logger.error("Error checking if the Network Profile already exists...trying to save it anyway.");
					profile.setPersistent(false);
				}

				try {
					// Each profile is saved on its own; a failure is logged and the rest are still
					// saved.
					profileDM.save(profile);
				} catch (Exception ex) {
					logger.error("Error saving Network Profile " + profile.getUserName() + " for System IID " + profile.getSystemIID(), ex);
				}
			}

			logger.debug("Network Profile List Synchronization completed.");
		}
	}

	public void processObject(HeavyweightPeer peer, Envelope env, Processable obj) throws EnvelopeProcessingException {
		// Any other payload type throws instead of being ignored.
		if (obj instanceof NetworkProfileListSynchronizationCommand) {
			processCommand(peer, env, (NetworkProfileListSynchronizationCommand) obj);
		} else if (obj instanceof NetworkProfileListSynchronizationResponse) {
			processResponse(peer, env, (NetworkProfileListSynchronizationResponse) obj);
		} else {
			throw new EnvelopeProcessingException("This processor cannot handle an object of type " + obj.getClass().getName());
		}
	}
}
