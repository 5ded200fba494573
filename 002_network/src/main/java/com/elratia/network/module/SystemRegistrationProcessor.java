/*
 * Answers a System Registration Command on the Host and logs the matching response on the
 * requesting side, with processObject dispatching by payload type. processCommand looks the
 * incoming system up by hardware key. A known system is answered with its stored record. An
 * unknown one gets a System Instance ID that verifySIIDUniqueness accepts, is saved, and causes a
 * system list synchronization command to be sent. The reply goes back to the envelope's source and
 * carries null when the lookup or the save failed. processCommand stores the peer in hostPeer, and
 * sendRegistrationResponse reads it from there, so the response must be sent after that
 * assignment.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.NoDataException;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers a system with the Host: a system already known by its hardware key keeps its System
 * Instance ID; a new one keeps its own ID if no known host uses it, or else gets a unique generated
 * one, and is stored, and the other hosts are told.
 */
public class SystemRegistrationProcessor extends RegistrationProcessor {

	private static Logger logger = LogManager.getLogger(SystemRegistrationProcessor.class);

	private HostPeer hostPeer;

	public String[] listCommands() {
		return new String[] { SystemRegistrationCommand.class.getName(), SystemRegistrationResponse.class.getName() };
	}

	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, SystemRegistrationCommand command) {
		if (command == null) {
			throw new NullPointerException("The Command object is null.");
		}

		// The cast requires that this processor run on a HostPeer; the field keeps the peer for
		// the response and the synchronization call below.
		hostPeer = (HostPeer) networkPeer;
		SystemObject receivedSystem = command.getSystemObject();

		if (logger.isDebugEnabled()) {
			logger.debug("Received a System Registration Request from " + envelope.getSource().getPeerDescriptor().findName() + ":"
					+ envelope.getSource().getPeerDescriptor().getPort() + ".");
		}
		logReceivedSystem(receivedSystem);

		SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
		SystemObject registeredSystem = null;
		// Becomes true only after a new system has been saved, so the list synchronization at the
		// end runs only when the repository gained a record.
		boolean systemAdded = false;

		try {
			registeredSystem = systemObjectDM.getByHardwareKey(receivedSystem.getHardwareKey());
			if (logger.isDebugEnabled()) {
				logger.debug("System " + receivedSystem.getAliasName() + " is already registered with System Instance ID "
						+ registeredSystem.getSystemIID());
			}
		} catch (NoDataException ex) {
			// A new system keeps the System Instance ID it arrives with, unless a known host uses it
			boolean valid = false;
			// An ID of zero or less counts as unassigned and goes straight to generation; for
			// example, a system arriving with ID 0 skips this check and enters the loop with valid
			// still false.
			if (receivedSystem.getSystemIID() > 0) {
				valid = verifySIIDUniqueness(hostPeer, receivedSystem);
			}
			// Keeps generating IDs until verifySIIDUniqueness accepts one, with no retry limit.
			while (!valid) {
				receivedSystem.setSystemIID(SystemObject.generateSystemIID());
				valid = verifySIIDUniqueness(hostPeer, receivedSystem);
			}
			// Flagged as not persistent before the save, the same flag the synchronization
			// processor clears for an ID it has not stored yet.
			receivedSystem.setPersistent(false);
			try {
				registeredSystem = systemObjectDM.save(receivedSystem);
				systemAdded = true;
			} catch (Exception ex2) {
				logger.error("Error registering System " + receivedSystem.getAliasName(), ex2);
				// A failed save leaves the response payload null, which the requester logs as not
				// registered.
				registeredSystem = null;
			}
		} catch (Exception ex) {
			logger.error("Error checking System existance.  Name is " + receivedSystem.getAliasName(), ex);
		}

		if (registeredSystem != null) {
			logRegisteredSystem(registeredSystem);
		}

		// Sent on failure too, so the requester gets a reply in that case as well.
		sendRegistrationResponse(envelope, command, registeredSystem);

		if (systemAdded) {
			// The repository changed: synchronize the system list of the other hosts
			sendSynchronizeListCommand(hostPeer, null, SynchronizationCommand.SYNCHRONIZE_COMMAND_TYPE_SYSTEM);
		}
	}

	/**
	 * Addresses the reply to the command's source and links it to the original envelope ID so the
	 * requester can match it; errors while sending are only logged.
	 */
	private void sendRegistrationResponse(Envelope originalEnv, SystemRegistrationCommand command, SystemObject registeredSystem) {
		Envelope env = new Envelope();
		try {
			SystemRegistrationResponse response = new SystemRegistrationResponse(registeredSystem);
			response.setSource(hostPeer.getRemotePeerID());
			response.setCommand(command);

			env.setPayload(response);
			env.setDestination(originalEnv.getSource());
			env.setResponseToEnvelopeID(originalEnv.getArbitraryID());

			hostPeer.sendEnvelope(env);
		} catch (Exception ex) {
			logger.error("Error sending a System Registration Response to " + env.getSource(), ex);
		}
	}

	/**
	 * Only logs the outcome; the caller reads the registered system from the response.
	 */
	protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, SystemRegistrationResponse response) {
		if (response == null) {
			throw new NullPointerException("The Response object is null.");
		}

		// A null payload means the Host could not look up or save the system.
		SystemObject registeredSystem = (SystemObject) response.getResponse();
		if (registeredSystem != null) {
			logRegisteredSystem(registeredSystem);
		} else {
			logger.debug("The System was not registered by the Host.");
		}
		logger.debug("System Registration completed");
	}

	/**
	 * Only the two registered payload types are accepted; any other type raises
	 * EnvelopeProcessingException.
	 */
	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {
		if (object instanceof SystemRegistrationCommand) {
			processCommand(networkPeer, envelope, (SystemRegistrationCommand) object);
		} else if (object instanceof SystemRegistrationResponse) {
			processResponse(networkPeer, envelope, (SystemRegistrationResponse) object);
		} else {
			throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
		}
	}
}
