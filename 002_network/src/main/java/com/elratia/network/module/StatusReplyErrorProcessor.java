/*
 * Handles the status-reply-error exchange between peers. A received StatusReplyErrorCommand is
 * first acknowledged by sending a StatusReplyErrorResponse back to the envelope's source. Its
 * status key and binary data are then handed to the StatusReplyAM chosen by this processor's
 * suffix. A received StatusReplyErrorResponse is only logged. processObject dispatches on the
 * payload's runtime type, and listCommands names the two classes it accepts.
 */
package com.elratia.network.module;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.StatusReplyAM;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusReplyErrorProcessor extends Processor {

	private static Logger logger = LogManager.getLogger(StatusReplyErrorProcessor.class);

	private HostPeer hostPeer = null;

	@Override
	public String[] listCommands() {
		return new String[] { StatusReplyErrorCommand.class.getName(), StatusReplyErrorResponse.class.getName() };
	}

	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, StatusReplyErrorCommand command) {
		// The cast runs before the null check, so a peer that is not a HostPeer fails with
		// ClassCastException even when the command is valid.
		hostPeer = (HostPeer) networkPeer;
		if (command == null) {
			throw new NullPointerException("The Command object is null.");
		}

		// First, retrieve the remote system information
		String nodeAddress = envelope.getSource().getPeerDescriptor().findName();
		int nodePort = envelope.getSource().getPeerDescriptor().getPort();
		if (logger.isDebugEnabled()) {
			logger.debug("Received a Status Reply Error Request from: " + nodeAddress + ":" + nodePort);
		}

		try {
			StatusReplyErrorResponse response = new StatusReplyErrorResponse();
			response.setSource(networkPeer.getRemotePeerID());
			response.setCommand(command);
			Envelope env = new Envelope();
			env.setPayload(response);
			env.setDestination(envelope.getSource());
			// Tagging the reply with the request's arbitrary ID lets the sender match this
			// acknowledgement to its original envelope.
			env.setResponseToEnvelopeID(envelope.getArbitraryID());
			networkPeer.sendEnvelope(env);
		} catch (Exception ex) {
			logger.error("Error sending a Status Reply Error Response to " + envelope.getSource(), ex);
		}

		// Now get the StatusReplyAM and make the call!
		StatusReplyAM statusReplyAM = NetworkMRHelper.getStatusReplyAM(getSuffix());
		try {
			// Errors here are only logged. The acknowledgement has already gone out, so the sender
			// sees success whatever the outcome of this call.
			statusReplyAM.processReplyError(command.getStatusKey(), command.getBinaryData());
		} catch (Exception ex) {
			logger.error("Error processing Status Reply Error for Status with Status Key " + command.getStatusKey(), ex);
		}
	}

	public void processResponse(HeavyweightPeer networkPeer, Envelope envelope, StatusReplyErrorResponse response) {
		if (response == null) {
			throw new NullPointerException("The Response object is null.");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Received a Status Reply Error Responses from the Host: " + envelope.getSource().getPeerDescriptor().findName()
					+ ":" + envelope.getSource().getPeerDescriptor().getPort() + ". ");
		}
	}

	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {

		if (object instanceof StatusReplyErrorCommand) {
			processCommand(networkPeer, envelope, (StatusReplyErrorCommand) object);
			return;
		}
		if (object instanceof StatusReplyErrorResponse) {
			processResponse(networkPeer, envelope, (StatusReplyErrorResponse) object);
			return;
		}

		// Any payload other than the two listed types ends processing with this checked exception.
		throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
	}
}
