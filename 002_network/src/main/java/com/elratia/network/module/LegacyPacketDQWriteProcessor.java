/*
 * Handles both sides of a legacy packet exchange. A receiving peer writes each LegacyPacketData
 * record from a LegacyPacketDQWriteCommand to an OS/400 data queue, then replies with a
 * LegacyPacketDQWriteResponse that holds only the records it wrote. The sender, on getting that
 * response, deletes those records through LegacyPacketDataDM. processObject is the entry point and
 * routes each payload by type to processCommand or processResponse. The library and queue are
 * chosen from the receiving peer's config, so the same code serves node and host peers, and a
 * failed write is logged and left out of the reply rather than stopping the loop.
 */
package com.elratia.network.module;

import com.elratia.common.as400.dm.OS400DataQueueDM;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.LegacyPacketData;
import com.elratia.network.core.dm.LegacyPacketDataDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LegacyPacketDQWriteProcessor extends Processor {

   /**
    * Queue names are fixed and only the library comes from configuration: the host queue is used
    * when the receiving peer is a HostPeer, the node queue when it is a NodePeer.
    */
   private static final String HOST_LEGACY_PACKET_DATAQUEUE_NAME = "RBN500Q";
   private static final String NODE_LEGACY_PACKET_DATAQUEUE_NAME = "RBN5001Q";

   private static Logger logger = LogManager.getLogger(LegacyPacketDQWriteProcessor.class);


   /**
    * Class names of the payload types this processor accepts; they match the two types
    * processObject dispatches on, so a type added to one belongs in the other too.
    */
   public String[]listCommands()
   {
      return new String[]{
            LegacyPacketDQWriteCommand.class.getName(),
            LegacyPacketDQWriteResponse.class.getName()
      };
   }

   protected void processCommand(final HeavyweightPeer networkPeer, final Envelope envelope, final LegacyPacketDQWriteCommand command)
   {
      if (command == null)
         throw new NullPointerException("The Command object is null.");

      if (logger.isDebugEnabled())
         logger.debug("Received a Legacy Packet DQ Write Command from " + envelope.getSource());

      // The array's length sizes the written buffer, so there is room to keep every record if all
      // writes succeed.
      LegacyPacketData[] dqData = command.getLegacyPacketData();

      int length = dqData.length;
      int processed = 0;
      // Filled from index 0 in loop order, with processed counting the filled slots.
      LegacyPacketData[] written = new LegacyPacketData[length];
      String productLibrary = "";
      String dataQueueName = "";

      if (networkPeer instanceof NodePeer)
      {
         NodeConfig nodeConfig = (NodeConfig) networkPeer.getConfig();
         productLibrary = nodeConfig.getLibrary();
         dataQueueName = NODE_LEGACY_PACKET_DATAQUEUE_NAME;
      }

      // Checked after the node case, so a peer matching both types ends up with the host library
      // and queue.
      if (networkPeer instanceof HostPeer)
      {
         HostConfig hostConfig = (HostConfig) networkPeer.getConfig();
         productLibrary = hostConfig.getLibrary();
         dataQueueName = HOST_LEGACY_PACKET_DATAQUEUE_NAME;
      }

      OS400DataQueueDM dqm = null;
      
      try {
         // Looked up once per command and shared by every write in the loop below; a failed lookup
         // is only logged here.
         dqm =  (OS400DataQueueDM) ManagerRegistry.getManagerOrFail("COMMON.OS400DataQueueDM");
      } catch (Exception ex) {
          
          final String errorText = "Error initializing a Data Queue Manager for data queue " + dataQueueName + " in library " + productLibrary;
          logger.error(errorText, ex);        
      }

      if (logger.isDebugEnabled())
         logger.debug("Processing " + length + " Legacy Packet Data object(s) from " + envelope.getSource());

      for (int i = 0; i < dqData.length; i++) {
         LegacyPacketDQEntry entry = null;

         try {
            // An entry whose construction throws is skipped and left out of the response sent
            // back below.
            entry = new LegacyPacketDQEntry(dqData[i].getData());

            if (logger.isDebugEnabled())
               logger.debug("Processing Packet Data Queue Entry: " + entry.getRecordData());
         }
         catch (ResourceUnavailableException ex) {
            logger.error("Error creating Packet Data Queue Entry.", ex);
         }

         if (entry != null) {
            if (logger.isDebugEnabled())
               logger.debug("Writing Packet Data Queue Entry to the data queue " + productLibrary + "/" + dataQueueName);

            try {
               dqm.putDataQueueEntry(productLibrary, dataQueueName, entry.getByteData());
               // Each entry written is kept so only delivered records are echoed back.
               written[processed++] = dqData[i];
            }
            catch (Exception ex) {
               logger.debug("Error writing Packet Data Queue Entry.", ex);
            }

            if (logger.isDebugEnabled() && networkPeer instanceof HostPeer) {
               // Characters 1330 to 1339 of the record text are logged as the packet number, and
               // only on a host peer with debug enabled.
               String packetNumber = entry.getRecordData().substring(1330, 1340);
               logger.debug("Packet " + packetNumber + " has been installed on " + envelope.getSource());
            }
         }
      }

      if (logger.isDebugEnabled())
         logger.debug("Processed " + length + " Legacy Packet Data object(s) from " + envelope.getSource());

      if (logger.isDebugEnabled())
         logger.debug("Sending a Legacy Packet DQ Write Response to " + envelope.getSource());

      // Example: three records where the second fails to write leave written as [r0, r2, null]
      // with processed 2, and Arrays.copyOf trims that to [r0, r2].
      try {
         // Only the entries written are echoed back, so the sender deletes only the records
         // that were delivered.
         LegacyPacketDQWriteResponse response = new LegacyPacketDQWriteResponse(Arrays.copyOf(written, processed));
         response.setSource(networkPeer.getRemotePeerID());
         response.setCommand(command);

         Envelope env = new Envelope();
         env.setPayload(response);
         env.setDestination(envelope.getSource());
         // Carrying the command envelope's arbitrary ID ties this reply to the request it answers.
         env.setResponseToEnvelopeID(envelope.getArbitraryID());

         networkPeer.sendEnvelope(env);
      }
      catch (Exception ex) {
         // A failed send is only logged, so the sender gets no response and deletes none of its
         // records.
         logger.error("Error sending a Legacy Packet DQ Write Response to " + envelope.getSource());
      }
   }


   protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, LegacyPacketDQWriteResponse response)
   {
      if (response == null)
         throw new NullPointerException("The Response object is null.");

      if (logger.isDebugEnabled())
         logger.debug("Received a Legacy Packet DQ Write Response from " + envelope.getSource());

      // The payload is the trimmed array built in processCommand, so only records the receiver
      // reported as written are deleted here.
      LegacyPacketData[] completedEntries = (LegacyPacketData[]) response.getResponse();

      if (logger.isDebugEnabled())
         logger.debug("Deleting " + completedEntries.length + " Legacy Packet Data entries");

      try {
         // The manager is looked up with this processor's suffix; failures in the lookup or the
         // delete are caught and logged at debug level, and the records stay in place.
         LegacyPacketDataDM mgr = (LegacyPacketDataDM) ManagerRegistry.getManagerOrFail("NETWORK.LegacyPacketDataDM", getSuffix());
         mgr.deleteByList(completedEntries);

         if (logger.isDebugEnabled())
            logger.debug("Legacy Packet Data processing completed");
      }
      catch (Exception ex) {
         logger.debug("Error deleting completed Legacy Packet Data entries", ex);
      }
   }


   /**
    * Routes by concrete payload type; any other type raises EnvelopeProcessingException naming its
    * class.
    */
   public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object)
         throws EnvelopeProcessingException
   {
      if (object instanceof LegacyPacketDQWriteCommand) {
         processCommand(networkPeer, envelope, (LegacyPacketDQWriteCommand) object);
      }
      else if (object instanceof LegacyPacketDQWriteResponse) {
         processResponse(networkPeer, envelope, (LegacyPacketDQWriteResponse) object);
      }
      else {
         throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
      }
   }
}
