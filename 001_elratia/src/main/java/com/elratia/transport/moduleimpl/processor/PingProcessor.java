/*
 * Answers incoming pings. processObject sends a PingCommand to processCommand, which builds a
 * PingResponse with the same sequence number and the original command attached, then sends it back
 * with sendReplyEnvelope. A PingResponse that arrives is accepted and dropped, and any other
 * object type raises a RuntimeException.
 */
package com.elratia.transport.moduleimpl.processor;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.common.tl.processor.impl.PingCommand;
import com.elratia.common.tl.processor.impl.PingResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Ping processor is responsible for handling any
 * PingCommands or PingResponses.
 */
public class PingProcessor extends Processor {

    private final static Logger logger = LogManager.getLogger(PingProcessor.class);

    /**
     * Both class names are listed, matching the two types processObject accepts without throwing.
     */
    public String[] listCommands() {
        return new String[] { PingCommand.class.getName(), PingResponse.class.getName() };
    }

    protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, PingCommand command) {
        try {
            PingResponse response = new PingResponse(command.getSequence());
            response.setCommand(command);

            sendReplyEnvelope(networkPeer, envelope, response);
        } catch (Exception ex) {
            // A failed reply is only logged at debug level, so an unanswerable ping never throws
            // out of processCommand.
            logger.debug("Error sending a PingResponse to " + envelope.getSource(), ex);
        }
    }

    public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) {
        if (object instanceof PingCommand) {
            processCommand(networkPeer, envelope, (PingCommand) object);
        } else if (object instanceof PingResponse) {
            // No need to do anything. Receiving this response is the result of a ping having been sent.
        } else {
            throw new RuntimeException("This processor cannot handle an object of type " + object.getClass().getName());
        }
    }
}
