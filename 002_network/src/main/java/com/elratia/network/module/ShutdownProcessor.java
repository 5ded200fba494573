/*
 * Processor that handles shutdown messages. For a ShutdownCommand it logs the sender and shuts
 * down the receiving host or node peer, passing on the command's restart flag. A ShutdownResponse
 * is accepted and ignored. listCommands gives the class names this processor handles, and
 * processObject dispatches on the runtime type.
 */
package com.elratia.network.module;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ShutdownProcessor extends Processor
{
    private static Logger logger = LogManager.getLogger(ShutdownProcessor.class);

    @Override
	public String[] listCommands()
    {
        return new String[] { ShutdownCommand.class.getName(), ShutdownResponse.class.getName() };
    }

	protected void processCommand(HeavyweightPeer p, Envelope envelope, ShutdownCommand cmd)
    {
        // A null command throws before anything is logged or shut down.
        if (cmd == null) throw new NullPointerException("The Command object is null.");

        logger.fatal("Shutdown command received from peer " + envelope.getSource());
        
        boolean shouldPeerRestart = cmd.shouldPeerRestart();
        
        // A peer that is neither a HostPeer nor a NodePeer gets the log entry but is not shut
        // down.
        if (p instanceof HostPeer) ((HostPeer)p).shutdownHostPeer(shouldPeerRestart);
        else if (p instanceof NodePeer) ((NodePeer)p).shutdownNodePeer(shouldPeerRestart);
    }

	protected void processResponse(HeavyweightPeer p, Envelope envelope, ShutdownResponse msg)
    {
    }

    @Override
	public void processObject(HeavyweightPeer p, Envelope envelope, Processable o) throws EnvelopeProcessingException
    {
        // Any type other than the two listed raises EnvelopeProcessingException; a null object
        // throws NullPointerException from getClass().
        if (o instanceof ShutdownCommand) processCommand(p, envelope, (ShutdownCommand) o);
        else if (o instanceof ShutdownResponse) processResponse(p, envelope, (ShutdownResponse) o);
        else throw new EnvelopeProcessingException("This processor cannot handle an object of type " + o.getClass().getName());
    }
}
