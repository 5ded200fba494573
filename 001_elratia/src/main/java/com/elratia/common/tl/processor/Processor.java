/*
 * Abstract handler that a peer uses to process incoming Processable payloads. Subclasses implement
 * processObject and list the commands they handle, and two helpers send a result or an exception
 * back to whoever sent the original envelope.
 */
package com.elratia.common.tl.processor;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.ex.EnvelopeException;
import com.elratia.common.tl.processor.impl.ThrowableCommandResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class Processor {

	private static Logger logger = LogManager.getLogger(Processor.class);
	private String suffix;

	public Processor() {
	}

	public abstract void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable obj)
		throws Exception;

	/**
	 * Return a list of commands that this processor handles.
	 * @return
	 */
	public abstract String[] listCommands();

	/**
	 * Null until setSuffix is called, since the constructor leaves it unset.
	 */
	public String getSuffix() {
		return suffix;
	}

	/**
	 * Addresses the reply to the original envelope's source and records that envelope's ID as the
	 * one being answered.
	 */
	protected void sendReplyEnvelope(HeavyweightPeer networkPeer, Envelope originalEnvelope, Processable obj)
		throws EnvelopeException {
		Envelope env = new Envelope();
		env.setPayload(obj);
		env.setDestination(originalEnvelope.getSource());
		env.setResponseToEnvelopeID(originalEnvelope.getArbitraryID());
		networkPeer.sendEnvelope(env);
	}

	/**
	 * Wraps the exception in a ThrowableCommandResponse that names this peer as source and the
	 * failed command, then routes it back the same way as sendReplyEnvelope.
	 */
	protected void sendReplyException(HeavyweightPeer networkPeer, Envelope originalEnvelope, Command cmd, Exception ex)
		throws EnvelopeException {
		logger.debug("Preparing to send return an exception command", ex);

		ThrowableCommandResponse response = new ThrowableCommandResponse(ex);
		response.setSource(networkPeer.getRemotePeerID());
		response.setCommand(cmd);

		Envelope env = new Envelope();
		env.setPayload(response);
		env.setDestination(originalEnvelope.getSource());
		env.setResponseToEnvelopeID(originalEnvelope.getArbitraryID());
		networkPeer.sendEnvelope(env);
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
