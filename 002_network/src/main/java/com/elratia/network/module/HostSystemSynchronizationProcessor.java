/*
 * Answers a request for the local host's System Object and stores the System Object that comes
 * back in the reply. processObject dispatches by payload type. A HostSystemSynchronizationCommand
 * makes processCommand load the host's System Object by the SystemIID in the host config and send
 * it back to the requester. A HostSystemSynchronizationResponse makes processResponse save the
 * received object through the System Object manager for this processor's suffix. Any other payload
 * type is rejected with an EnvelopeProcessingException.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The processor responsible for getting basic System Information from the
 * current Host.
 */
public class HostSystemSynchronizationProcessor extends Processor {

    private static Logger logger = LogManager.getLogger(HostSystemSynchronizationProcessor.class);

    public HostSystemSynchronizationProcessor() {
        super();
    }

    public String[] listCommands() {
        // Both the command and its response are listed, so this one processor handles the request
        // on the answering side and the reply on the requesting side.
        return new String[]{HostSystemSynchronizationCommand.class.getName(),
        		HostSystemSynchronizationResponse.class.getName()};
    }

    /**
     * Processes a Command. Returns the system information for the Host that is
     * currently running.
     */
    protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, HostSystemSynchronizationCommand command) {
        if (command == null) {
            throw new NullPointerException("The Command object is null.");
        }

		// The peer's config is cast to HostConfig, so this handler expects a host peer; any other
		// config type throws ClassCastException here.
		HostConfig hostConfig = (HostConfig) networkPeer.getConfig();

		String peerAddress = envelope.getSource().getPeerDescriptor().findName();
        int peerPort = envelope.getSource().getPeerDescriptor().getPort();

        if (logger.isDebugEnabled()) {
            logger.debug("Received a Host System Synchronization Request from the Node " +
            		peerAddress + ":" + peerPort);
        }
        
       	SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());

       	// Stays null if the lookup fails; the response is still sent, carrying no object, and the
       	// receiver then only logs a warning.
       	SystemObject hostSystem = null;
		try {
			hostSystem = systemObjectDM.get(new SystemIID(hostConfig.getSystemIID()));
		} catch (Exception e) {
			logger.error("Error retrieving the System Object for the Host.", e);
		}

		Envelope responseEnv = new Envelope();
		
		try {
            logger.debug("Sending a Host System Synchronization Response to " + peerAddress + ":" + peerPort);
            HostSystemSynchronizationResponse response = new HostSystemSynchronizationResponse();
            response.setSource(networkPeer.getRemotePeerID());
            response.setCommand(null);
            response.setHostSystemObject(hostSystem);
            responseEnv.setPayload(response);
            // The reply goes back to the sender of the request.
            responseEnv.setDestination(envelope.getSource());
            // The command field is left null; instead, the request envelope's arbitrary ID set as
            // the reply ID is what ties this response to its request.
            responseEnv.setResponseToEnvelopeID(envelope.getArbitraryID());

            networkPeer.sendEnvelope(responseEnv);
		} catch (Exception ex) {
			logger.error("Error sending a Host System Synchronization Response to " + responseEnv.getSource(), ex);
		}
    }

    /**
     * Processes a HostSystemSynchronizationResponse.
     */
    protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, HostSystemSynchronizationResponse response) {
        if (response == null) {
            throw new NullPointerException("The Response object is null.");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Received a Host System Synchronization Response from " + envelope.getSource().getPeerDescriptor().findName() + ":" + envelope.getSource().getPeerDescriptor().getPort());
        }

       	SystemObject hostSystemObject = response.getHostSystemObject();
        if (hostSystemObject != null) {
            SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());

            try {
            	// The returned object is not used; the call serves only as an existence check,
            	// where NoDataException means there is no record for this SystemIID.
            	systemObjectDM.get(new SystemIID(hostSystemObject.getSystemIID()));

                // We found the host info in the Host's DB..make sure it's marked
                // persistent.
                try {
                	// An existing record is saved marked persistent, while a new one (below) is
                	// saved not persistent; in both cases an empty alias is filled from the name
                	// before saving.
                	hostSystemObject.setPersistent(true);
                	if (hostSystemObject.getAliasName().isEmpty())
                		hostSystemObject.setAliasName(hostSystemObject.getName());
                    systemObjectDM.save(hostSystemObject);
                } catch (Exception dmException) {
                    logger.error("Error saving Host System Object with System Instance ID: " + hostSystemObject.getSystemIID() + "!", dmException);
                }
            } catch (NoDataException nde) {
                // Didn't find anything so need to add it.
                hostSystemObject.setPersistent(false);

                try {
                	if (hostSystemObject.getAliasName().isEmpty())
                		hostSystemObject.setAliasName(hostSystemObject.getName());
                    systemObjectDM.save(hostSystemObject);
                } catch (Exception dmException) {
                    logger.error("Error saving Host System Object with System Instance ID: " + hostSystemObject.getSystemIID() + "!", dmException);
                }
            } catch (Exception e) {
                // Any other lookup error skips the save entirely.
                logger.error("Error checking if the Host System Object already exists.", e);
            }
        } else {
        	// A null object, as sent when the answering side's lookup failed, is only logged.
        	logger.warn("The Host System Information could not be retrieved.");
        }

        // We have nothing to do at this point and can throw away the response.
    }

    /**
     * Processes an Object.
     * 
     * @param networkPeer
     *            The Peer that received the Object.
     * @param envelope
     *            The Envelope that was received.
     * @param object
     *            The Processable object to be processed.
     * @throws EnvelopeProcessingException
     *             Thrown if the object type cannot be handled.
     */
    public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {
        if (object instanceof HostSystemSynchronizationCommand) {
            processCommand(networkPeer, envelope, (HostSystemSynchronizationCommand) object);
        } else if (object instanceof HostSystemSynchronizationResponse) {
            processResponse(networkPeer, envelope, (HostSystemSynchronizationResponse) object);
        } else {
            // Unsupported types are rejected rather than ignored, so the caller learns which type
            // could not be handled.
            throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
        }
    }
}
