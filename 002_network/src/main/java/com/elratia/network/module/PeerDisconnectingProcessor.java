/*
 * Handles the peer-disconnecting exchange. On a host, a PeerDisconnectingCommand records the
 * sending peer as disconnecting and is answered with a PeerDisconnectingResponse; a received
 * response is only logged. processObject sends each incoming object to processCommand or
 * processResponse by its type, and listCommands names the two types handled.
 */
package com.elratia.network.module;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeerDisconnectingProcessor extends Processor {
	private static Logger logger = LogManager.getLogger(PeerDisconnectingProcessor.class);

	public PeerDisconnectingProcessor() {
	}

	/**
	 * Names the command and response classes, the two types processObject handles.
	 */
	public String[] listCommands() {
		return new String[] { PeerDisconnectingCommand.class.getName(),
				PeerDisconnectingResponse.class.getName()
		};
	}

	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, PeerDisconnectingCommand command) {
		if (command == null)
			throw new NullPointerException("The Command object is null.");

		if (networkPeer instanceof HostPeer) {

			if (logger.isDebugEnabled())
				logger.debug("Received a Peer Disconnecting Command from the Host "
						+ envelope.getSource().getPeerDescriptor());

			// record that the sending peer is disconnecting
			HostPeer hostPeer = (HostPeer) networkPeer;
			// The peer is recorded before the reply is built, so the record stays even if sending
			// the response fails.
			hostPeer.addPeerDisconnecting(command.getSource());

			if (logger.isDebugEnabled())
				logger.debug("Sending a Peer Disconnecting Response to " + envelope.getSource().getPeerDescriptor());

			try {
				PeerDisconnectingResponse response = new PeerDisconnectingResponse();
				// The reply carries the original command and goes back to the sender, with
				// responseToEnvelopeID set to the incoming envelope's arbitrary ID so the sender
				// can pair it with its request.
				response.setSource(networkPeer.getRemotePeerID());
				response.setCommand(command);

				Envelope env = new Envelope();
				env.setPayload(response);
				env.setDestination(envelope.getSource());
				env.setResponseToEnvelopeID(envelope.getArbitraryID());

				networkPeer.sendEnvelope(env);
			} catch (Exception ex) {
				// Send failures are only logged; the command is not answered again.
				logger.error("Error sending a Peer Disconnecting Response to " + envelope.getSource(), ex);
			}
		} else {
			// On any other peer type nothing is recorded and no response is sent.
			logger.error("Node Disconnecting Command is only allowed to be processed on a Host!");
		}
	}

	protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, PeerDisconnectingResponse response) {
		if (response == null)
			throw new NullPointerException("The Response object is null.");

		if (logger.isDebugEnabled())
			logger.debug("Received a Peer Disconnecting Responses from the Host: "
						+ envelope.getSource().getPeerDescriptor().findName() + ":" + envelope.getSource().getPeerDescriptor().getPort() + ". ");
	}

	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object)
			throws EnvelopeProcessingException {
		if (object instanceof PeerDisconnectingCommand) {
			processCommand(networkPeer, envelope, (PeerDisconnectingCommand) object);
		} else if (object instanceof PeerDisconnectingResponse) {
			processResponse(networkPeer, envelope, (PeerDisconnectingResponse) object);
		} else {
			// Any other object type raises EnvelopeProcessingException naming its class.
			throw new EnvelopeProcessingException(
					"This processor cannot handle an object of type " + object.getClass().getName());
		}
	}
}
