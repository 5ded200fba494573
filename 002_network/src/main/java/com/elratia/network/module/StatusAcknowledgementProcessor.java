/*
 * Host-side processor for status acknowledgement messages. For a command, it first sends a
 * StatusAcknowledgementResponse back to the sender, then finds the status ObjectID from the
 * command's status key and binary data, loads the status and applies the reply through
 * replyInternal. A failure at any step is logged and ends processing without throwing. A response
 * is only logged. processObject dispatches on the runtime type and rejects other types with
 * EnvelopeProcessingException.
 */
package com.elratia.network.module;

import com.elratia.common.core.network.ObjectID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.StatusAM;
import com.elratia.network.core.dm.StatusAcknowledgeAM;
import com.elratia.network.core.dm.StatusDM;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StatusAcknowledgementProcessor extends Processor
{
    private static Logger logger = LogManager.getLogger(StatusAcknowledgementProcessor.class);

    @Override
	public String[] listCommands()
    {
        return new String[] { StatusAcknowledgementCommand.class.getName(), StatusAcknowledgementResponse.class.getName() };
    }

	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, StatusAcknowledgementCommand command)
    {
        // A null command throws before any response is sent.
        if (command == null) throw new NullPointerException("The Command object is null.");

        // Immediately send a response back to the node to let it know
        // that the command came across OK...

        String nodeAddress = envelope.getSource().getPeerDescriptor().findName();
        int nodePort = envelope.getSource().getPeerDescriptor().getPort();
        if (logger.isDebugEnabled()) logger.debug("Received a Status Acknowledgement Request from: " + nodeAddress + ":" + nodePort);

        try
        {
            // The response is sent before the status work, so the sender gets it even when the
            // later lookup or reply fails. It carries the original command.
            StatusAcknowledgementResponse response = new StatusAcknowledgementResponse();

            response.setSource(networkPeer.getRemotePeerID());
            response.setCommand(command);

            Envelope env = new Envelope();
            env.setPayload(response);
            env.setDestination(envelope.getSource());
            // Links this reply to the incoming envelope's arbitrary ID.
            env.setResponseToEnvelopeID(envelope.getArbitraryID());

            networkPeer.sendEnvelope(env);
        }
        catch (final Exception ex)
        {
            logger.error("Error sending a Status Acknowledgement Response to " + envelope.getSource(), ex);
        }

        // Log the status acknowledgement request on the host...
        if (logger.isDebugEnabled()) logger.debug("Status Acknowledgement Requests is for Status with Status Key " + command.getStatusKey());

        ObjectID statusOID = null;
        Status status = null;

        // All three managers are looked up by this processor's suffix.
        StatusAcknowledgeAM statusAcknowledgeAM = NetworkMRHelper.getStatusAcknowledgeAM(getSuffix());
        StatusDM statusDM = NetworkMRHelper.getStatusDM(getSuffix());
        StatusAM statusAM = NetworkMRHelper.getStatusAM(getSuffix());

        if (logger.isDebugEnabled()) logger.debug("Retrieving ObjectID for Status with Status Key " + command.getStatusKey());

        // Retrieve the status based on the status key...
        try
        {
            // A null result or an ID of zero or less leads to the error branch below.
            statusOID = statusAcknowledgeAM.retrieveStatusOID(command.getStatusKey(), command.getBinaryData());
        }
        catch (final Exception ex)
        {
            logger.error("Error retrieving ObjectID for Status with Status Key " + command.getStatusKey(), ex);
            return;
        }

        // When no usable ID is found, status stays null, so the later branch also logs "Unable to
        // retrieve".
        if ((statusOID != null) &&
            (statusOID.getObjectID() > 0))
        {
            if (logger.isDebugEnabled()) logger.debug("StatusAcknowledgementCommand is for Status with ObjectID " + statusOID);

            try
            {
                status = statusDM.get(statusOID);
            }
            catch (final Exception ex)
            {
                logger.error("Error retrieving Status with OID " + statusOID.getObjectID());
                return;
            }
        }
        else
        {
            logger.error("Unable to determine ObjectID for Status with Status Key " + command.getStatusKey());
        }

        if (status != null)
        {
            // This will get the status acknowledged on the host..
            try
            {
                // The raw reply, which may be null, goes straight to replyInternal; unlike the
                // monitoring thread, this path does not treat "*ACK" as a special case.
                statusAM.replyInternal(status, command.getAcknowledgedBy(), command.getReply(), true);
            }
            catch (final Exception ex)
            {
                logger.error("Error replying to Status with OID " + statusOID.getObjectID());
                return;
            }
        }
        else
        {
            logger.error("Unable to retrieve Status with Status Key " + command.getStatusKey());
        }
    }

    public void processResponse(HeavyweightPeer networkPeer, Envelope envelope, StatusAcknowledgementResponse response)
    {
        // A null response throws; otherwise the host's name and port are only logged at debug
        // level.
        if (response == null) throw new NullPointerException("The Response object is null.");

        if (logger.isDebugEnabled()) logger.debug("Received a Status Acknowledgement Responses from the Host: " +
                     envelope.getSource().getPeerDescriptor().findName() + ":" + envelope.getSource().getPeerDescriptor().getPort() + ". ");
    }

    @Override
	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException
    {
        // Any type other than the two listed raises EnvelopeProcessingException; a null object
        // throws NullPointerException from getClass().
        if (object instanceof StatusAcknowledgementCommand) processCommand(networkPeer, envelope, (StatusAcknowledgementCommand) object);
        else if (object instanceof StatusAcknowledgementResponse) processResponse(networkPeer, envelope, (StatusAcknowledgementResponse) object);
        else throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
    }
}
