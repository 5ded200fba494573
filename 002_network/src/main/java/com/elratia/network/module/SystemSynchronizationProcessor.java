/*
 * Applies a System Synchronization Command on a receiving peer and logs the reply on the sending
 * side, with processObject dispatching by payload type. processCommand first deletes any stored
 * record that has the same hardware key but another System Instance ID. It then saves the received
 * system, as an update when its ID is already stored and as new otherwise. Next it writes the ID
 * into the HostConfig or NodeConfig, saves that configuration, and answers the source with the
 * saved object. The store, the configuration save and the reply each catch their own errors, so a
 * failed store still updates the configuration and still sends a reply, whose payload is null.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stores a system as the Host registered it: a record with the same hardware key but another
 * System Instance ID is replaced, and the ID is kept in the peer's configuration, so the peer and
 * the Host agree on the ID.
 */
public class SystemSynchronizationProcessor extends Processor {

	private static Logger logger = LogManager.getLogger(SystemSynchronizationProcessor.class);

	public String[] listCommands() {
		return new String[] { SystemSynchronizationCommand.class.getName(), SystemSynchronizationResponse.class.getName() };
	}

	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, SystemSynchronizationCommand command) {
		if (command == null) {
			throw new NullPointerException("The Command object is null.");
		}

		SystemObject receivedSystem = command.getSystemObject();
		if (logger.isDebugEnabled()) {
			logger.debug("Received a System Synchronization Request for " + receivedSystem.getAliasName() + " with System Instance ID "
					+ receivedSystem.getSystemIID());
		}

		SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
		SystemObject savedSystem = null;
		try {
			// Removing the stale record keeps one record per hardware key; for example, a stored
			// record with ID 5 and a received one with ID 9 for the same hardware key end with
			// only the ID 9 record after the save.
			try {
				SystemObject existing = systemObjectDM.getByHardwareKey(receivedSystem.getHardwareKey());
				// A record that already has the received ID is kept and is updated by the save
				// below.
				if (existing.getSystemIID() != receivedSystem.getSystemIID()) {
					systemObjectDM.delete(existing);
				}
			} catch (NoDataException ex) {
				// not known here yet
			}

			// Whether a record with the received ID is already stored decides the persistent flag,
			// so the save updates that record rather than being handed it as new.
			boolean exists;
			try {
				systemObjectDM.get(new SystemIID(receivedSystem.getSystemIID()));
				exists = true;
			} catch (NoDataException ex) {
				exists = false;
			}
			receivedSystem.setPersistent(exists);
			// A failure here, or in the lookups above, leaves savedSystem null.
			savedSystem = systemObjectDM.save(receivedSystem);
		} catch (Exception ex) {
			logger.error("Error synchronizing System " + receivedSystem.getAliasName(), ex);
		}

		// Update the Configuration with the registered System Instance ID
		if (networkPeer instanceof HostPeer) {
			((HostConfig) networkPeer.getConfig()).setSystemIID(receivedSystem.getSystemIID());
		}
		// The ID comes from the received system, not from savedSystem, so the configuration takes
		// the Host's ID even when the store failed; a peer of any other type keeps its
		// configuration, but saveConfig still runs.
		if (networkPeer instanceof NodePeer) {
			((NodeConfig) networkPeer.getConfig()).setSystemIID(receivedSystem.getSystemIID());
		}
		try {
			networkPeer.saveConfig();
		} catch (Exception ex) {
			logger.error("Error saving the Configuration with System Instance ID " + receivedSystem.getSystemIID(), ex);
		}

		Envelope env = new Envelope();
		try {
			// savedSystem is null if storing failed, which the sender logs as an error in
			// processResponse.
			SystemSynchronizationResponse response = new SystemSynchronizationResponse(savedSystem);
			response.setSource(networkPeer.getRemotePeerID());
			response.setCommand(command);
			env.setPayload(response);
			// The reply goes back to the command's source and refers to the command envelope's ID.
			env.setDestination(envelope.getSource());
			env.setResponseToEnvelopeID(envelope.getArbitraryID());
			networkPeer.sendEnvelope(env);
		} catch (Exception ex) {
			logger.error("Error sending a System Synchronization Response to " + env.getSource(), ex);
		}
	}

	/**
	 * Only logs the outcome.
	 */
	protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, SystemSynchronizationResponse response) {
		if (response == null) {
			throw new NullPointerException("The Response object is null.");
		}
		SystemObject savedSystem = (SystemObject) response.getResponse();
		// A null payload means the receiver could not store the system.
		if (savedSystem == null) {
			logger.error("The System was not synchronized by " + envelope.getSource());
		} else if (logger.isDebugEnabled()) {
			logger.debug("System " + savedSystem.getAliasName() + " synchronized with System Instance ID " + savedSystem.getSystemIID());
		}
	}

	/**
	 * Only the two registered payload types are accepted; any other type raises
	 * EnvelopeProcessingException.
	 */
	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {
		if (object instanceof SystemSynchronizationCommand) {
			processCommand(networkPeer, envelope, (SystemSynchronizationCommand) object);
		} else if (object instanceof SystemSynchronizationResponse) {
			processResponse(networkPeer, envelope, (SystemSynchronizationResponse) object);
		} else {
			throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
		}
	}
}
