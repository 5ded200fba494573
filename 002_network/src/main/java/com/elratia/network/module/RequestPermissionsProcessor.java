/*
 * Handles the permission-refresh exchange between Host and Node. processObject dispatches each
 * incoming object by type. On a NodePeer, a RequestPermissionsCommand makes the Node re-fetch its
 * permissions and then reply to the sender with a RequestPermissionsResponse tied to the request
 * envelope. A received response is only logged.
 */
package com.elratia.network.module;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.peer.NodePeer;
import com.elratia.network.peer.command.RequestPermissionsCommand;
import com.elratia.network.peer.command.RequestPermissionsResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RequestPermissionsProcessor extends Processor {
   
   private static Logger logger = LogManager.getLogger(RequestPermissionsProcessor.class);

   public RequestPermissionsProcessor() {
      super();
   }

   /**
    * Lists both the command and response class names, since this processor handles both halves of
    * the exchange.
    */
   public String[] listCommands() {
      return new String[] { RequestPermissionsCommand.class.getName(), 
            RequestPermissionsResponse.class.getName() };
   }
   
   protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, RequestPermissionsCommand command) {
      if (command == null) {
         throw new NullPointerException("The Command object is null.");
      }

      // On any peer other than a NodePeer the command is accepted and ignored, and no reply is
      // sent.
      if (networkPeer instanceof NodePeer) {
      
         String peerAddress = envelope.getSource().getPeerDescriptor().findName();
         int peerPort = envelope.getSource().getPeerDescriptor().getPort();

         logger.debug("Received a Request Permissions Command from the Host "+peerAddress+":"+peerPort);

         NodePeer nodePeer = ((NodePeer)networkPeer);
         // Permissions are re-fetched before the response is built, so the reply is sent only
         // after retrievePermissions returns.
         nodePeer.retrievePermissions();

         // Send back a response once the permissions have been retrieved.
         Envelope responseEnv = new Envelope();
         try {
            logger.debug("Sending a Request Permissions Response to "+peerAddress+":"+peerPort); 
            RequestPermissionsResponse response = null;
            response = new RequestPermissionsResponse();
            response.setSource(networkPeer.getRemotePeerID());
            // The reply carries no command, only its source and the link to the request envelope.
            response.setCommand(null);

            responseEnv.setPayload(response);
            responseEnv.setDestination(envelope.getSource());
            // Links the reply to the request's envelope ID, so the sender can pair the two.
            responseEnv.setResponseToEnvelopeID(envelope.getArbitraryID());
            networkPeer.sendEnvelope(responseEnv);
         }
         catch (Exception ex) {
            logger.error("Error sending a RequestPermissionsResponse to "+responseEnv.getSource(), ex);
         }
   
      }

   }
   
   /**
    * Takes no action beyond a debug log.
    */
   protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, RequestPermissionsResponse response) {
      if (response == null) {
         throw new NullPointerException("The Response object is null.");
      }

      if (logger.isDebugEnabled()) {
         logger.debug("Received a Request Permissions Response from the Node "
               +envelope.getSource().getPeerDescriptor().findName()+":"
               +envelope.getSource().getPeerDescriptor().getPort());
      }

   }
   

   /**
    * Any other object type causes an EnvelopeProcessingException. A null object matches neither
    * test and throws NullPointerException while the message is built.
    */
   public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object)
         throws EnvelopeProcessingException
   {
      if (object instanceof RequestPermissionsCommand) {
         processCommand(networkPeer, envelope, (RequestPermissionsCommand)object);
         return;
      }
      if (object instanceof RequestPermissionsResponse) {         
         processResponse(networkPeer, envelope, (RequestPermissionsResponse)object);
         return;
      }

      throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());      
   }
}
