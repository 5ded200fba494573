package com.elratia.common.tl;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.tl.processor.Processable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * This is the object used to send information to other peers. This object should contain all of the data
 * used to determine where the given information is to be sent. It also contains the information being sent.
 */
public final class Envelope extends CommonVersionedObject
{
   private static final long serialVersionUID = -5697447678504066717L;

   public static final int PAYLOAD_SERIALIZED = 0x10;

   public static final int PAYLOAD_DESERIALIZED = 0x20;

   /**
    * This is the id generated for this envelope. Responses refer to it through their <i>responseID</i>.
    */
   private String arbitraryID;

   /**
    * This is the same as the <i>arbitraryID</i> on the original envelope this envelope responds to.
    */
   private String responseID;

   /**
    * The id of the source of this connection.
    */
   private PeerID source;

   /**
    * The id of the destination of this connection.
    */
   private PeerID destination;

   /**
    * The host to first send this envelope to.
    */
   private PeerID firstHop;

   /**
    * The serialized information to be sent to the remote peer
    */
   private byte[] payload;

   /**
    * The fully-qualified classname of the object (once deserialized) of the payload of this envelope.
    */
   private String payloadClassname;

   /**
    * The peers this envelope has been routed through.
    */
   private ArrayList<PeerID> routeList;

   /**
    * The maximum number of hops allowed for this envelope.
    */
   private int remainingHops = 3;

   /**
    * This is the processing priority at which this envelope should be placed in the inbound queue.
    */
   private int priority;

   /**
    * This is the deserialized form of the payload object.
    */
   transient Processable deserializedPayload;

   /**
    * This is the sender's locale.
    */
   private Locale senderLocale;

   /**
    * This is the list of Peers this envelope cannot be sent to because they (supposedly) don't have a copy
    * of the envelope's objects' types.
    */
   private HashSet<PeerID> uselessPeerSet;

   /**
    * Creates a new instance of the Envelope class. A uniquely generated id is generated and a blank
    * collection is created to hold the route.
    */
   public Envelope()
   {
      arbitraryID = IDFactory.nextEnvelopeID();
      routeList = new ArrayList<PeerID>();
      senderLocale = Locale.getDefault();
      uselessPeerSet = new HashSet<PeerID>();
   }

   /**
    * This will add a Peer to the route.
    * 
    * @param peer
    *           PeerID
    */
   public void appendToRoute(final PeerID peer)
   {
      routeList.add(peer);
   }

   /**
    * This will add a Peer to the useless-peer set.
    * 
    * @param useless
    *           IPeer
    */
   public void addUselessPeer(final PeerID useless)
   {
      uselessPeerSet.add(useless);
   }

   /**
    * beforeWriting is called before the <code>Envelope</code> object is serialized. If the payload only
    * exists in its object form, it is serialized into the payload bytes.
    */
   protected void beforeWriting() throws IOException
   {
      final int state = getPayloadState();

      if ((state & PAYLOAD_SERIALIZED) == 0)
      {
         if (deserializedPayload != null)
         {
            final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            final ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);

            objectOut.writeObject(deserializedPayload);

            objectOut.close();
            byteOut.close();

            setPayloadBytes(byteOut.toByteArray(), deserializedPayload.getClass().getName());
         }
      }
   }

   /**
    * Returns an arbitrary ID generated at time of construction of envelope. Responses to an original
    * envelope use a different ID.
    * 
    * @return The arbitrary ID generated at time of construction of envelope
    */
   public String getArbitraryID()
   {
      return arbitraryID;
   }

   /**
    * The destination <i>PeerID</i> to send this envelope to.
    * 
    * @return The <i>PeerID</i> to send this envelope to.
    */
   public PeerID getDestination()
   {
      return destination;
   }

   /**
    * Returns the payload of this Envelope. If the payload is already deserialized then the cached object is
    * returned, otherwise the payload bytes are deserialized and the resulting Object is cached.
    * 
    * @return the deserialized <i>Processable</i> object.
    * @exception IOException
    *               An I/O error has occurred. See the specific exception class for more detail.
    * @exception ClassNotFoundException
    *               If the class of a serialized object cannot be found.
    */
   public Processable getPayload() throws IOException, ClassNotFoundException
   {
      if (deserializedPayload != null)
      {
         return deserializedPayload;
      }

      // Convert the payload to an Object.
      final ByteArrayInputStream byteIn = new ByteArrayInputStream(payload);
      final ObjectInputStream objectIn = new ObjectInputStream(byteIn);
      objectIn.setObjectInputFilter(XMLReflector.SERIALIZATION_FILTER);

      deserializedPayload = (Processable) objectIn.readObject();

      objectIn.close();
      byteIn.close();

      return deserializedPayload;
   }

   /**
    * Returns a byte array containing the serialized bytes of the payload of this envelope.
    * 
    * @return a byte array containing the serialized bytes of the payload of this envelope.
    */
   public byte[] getPayloadBytes()
   {
      return payload;
   }

   public String getPayloadClassname()
   {
      return payloadClassname;
   }

   /**
    * Returns the number of hops allowed for this Envelope.
    * 
    * @return the maximum number of times this envelope is allowed to be relayed
    */
   public int getRemainingHops()
   {
      return remainingHops;
   }

   /**
    * Returns the first host to send to if explicitly needed.
    * 
    * @return the first host to send to if explicitly needed
    */
   public PeerID getFirstHop()
   {
      return firstHop;
   }

   /**
    * Returns the <i>arbitraryID</i> of the original <i>Envelope</i> sent to the remote peer.
    * 
    * @return the <i>arbitraryID</i> of the original <i>Envelope</i> sent to the remote peer.
    */
   public String getResponseToEnvelopeID()
   {
      return responseID;
   }

   /**
    * This is the route that this envelope has taken.
    * 
    * @return the <i>PeerID</i> array containing the route that this envelope took
    */
   public PeerID[] getRoute()
   {
      final PeerID[] array = new PeerID[routeList.size()];

      routeList.toArray(array);

      return array;
   }

   /**
    * Returns the processing priority of this envelope.
    * 
    * @return the priority of this envelope.
    */
   public int getPriority()
   {
      return priority;
   }

   /**
    * Returns the sender's locale.
    * 
    * @return the sender's locale.
    */
   public Locale getSenderLocale()
   {
      return senderLocale;
   }

   /**
    * The source <i>PeerID</i> of this envelope.
    * 
    * @return the source <i>PeerID</i> of this envelope.
    */
   public PeerID getSource()
   {
      return source;
   }

   /**
    * All the Peers this envelope cannot be sent to because they (supposedly) don't have a copy of the
    * envelope's objects' types.
    * 
    * @return PeerID[]
    */
   public PeerID[] getUselessPeers()
   {
      final PeerID[] array = new PeerID[uselessPeerSet.size()];

      uselessPeerSet.toArray(array);

      return array;
   }

   /**
    * Returns true if the given peer is in the useless-peer set.
    * 
    * @param peer
    *           PeerID
    * @return boolean
    */
   public boolean isUselessPeer(final PeerID peer)
   {
      return uselessPeerSet.contains(peer);
   }

   /**
    * This sets the unique id of this object, for when an envelope is to be rebuilt.
    * 
    * @param arbitraryID
    *           String The id to set this <i>Envelope</i> to.
    */
   void setArbitraryID(String arbitraryID)
   {
      this.arbitraryID = arbitraryID;
   }

   /**
    * The destination <i>PeerID</i> to send this envelope to.
    * 
    * @param desc
    *           The <i>PeerID</i> to send this envelope to.
    */
   public void setDestination(PeerID desc)
   {
      destination = desc;
   }

   /**
    * Names the host to first send this envelope to.
    * 
    * @param firstHop
    *           the <i>PeerID</i> of the first hop, or null to let the routing decide
    */
   public void setFirstHop(PeerID firstHop)
   {
      this.firstHop = firstHop;
   }

   /**
    * Sets the deserialized form of the payload without touching the payload classname.
    * 
    * @param object
    *           Processable The deserialized payload.
    */
   void setDeserializedPayload(Processable object)
   {
      deserializedPayload = object;
   }

   /**
    * This tells you if the payload has been deserialized or not in its Object form, i.e. can you pull
    * something without going to serial storage?
    * 
    * @return PAYLOAD_SERIALIZED if the payload can be retrieved from serial storage, PAYLOAD_DESERIALIZED
    *         if the payload exists in its deserialized form, both flags if it exists in both forms or 0 if
    *         it exists in neither form.
    */
   int getPayloadState()
   {
      int state = 0x00;

      if (deserializedPayload != null)
      {
         state |= PAYLOAD_DESERIALIZED;
      }

      if ((payload != null) && (payloadClassname != null))
      {
         state |= PAYLOAD_SERIALIZED;
      }

      return state;
   }

   /**
    * The object to send. This object must implement the <i>Processable</i> interface.
    * 
    * @param obj
    *           Processable
    */
   public void setPayload(Processable obj)
   {
      deserializedPayload = obj;
      payloadClassname = obj.getClass().getName();
   }

   /**
    * The payload to send to the remote peer. If the payload is serialized then that is sent. Otherwise, the
    * payload remains as it is until beforeWriting is called.
    * 
    * @param payloadBytes
    *           byte[]
    * @param payloadClassname
    *           String Sets the payload to send to the remote peer.
    */
   void setPayloadBytes(byte[] payloadBytes, String payloadClassname)
   {
      payload = payloadBytes;
      this.payloadClassname = payloadClassname;
   }

   /**
    * Sets the processing priority of this envelope.
    * 
    * @param priority
    *           The priority of this envelope.
    */
   public void setPriority(int priority)
   {
      this.priority = priority;
   }

   /**
    * Sets the <i>arbitraryID</i> of the original <i>Envelope</i> sent to the remote peer.
    * 
    * @param id
    *           The <i>arbitraryID</i> of the original <i>Envelope</i> sent to the remote peer.
    */
   public void setResponseToEnvelopeID(String id)
   {
      responseID = id;
   }

   /**
    * Sets the number of allowed remaining hops. This is used to specify a given number of hops that this
    * envelope is allowed. The default is 3.
    * 
    * @param remainingHops
    *           the number of times that this envelope can travel to other peers
    */
   public void setRemainingHops(int remainingHops)
   {
      this.remainingHops = remainingHops;
   }

   /**
    * The source <i>PeerID</i> of this envelope.
    * 
    * @param desc
    *           The source <i>PeerID</i> of this envelope.
    */
   public void setSource(PeerID desc)
   {
      source = desc;
   }

   /**
    * Override the default toString implementation to make it more meaningful.
    * 
    * @return String
    */
   @Override
   public String toString()
   {
      return payloadClassname + " ID= " + getArbitraryID();
   }

   public String toVerboseString()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("Processing envelope ");
      sb.append(getArbitraryID());
      sb.append("\n   Source : ");
      sb.append(getSource());
      sb.append("\n   Dest   : ");
      sb.append(getDestination());

      PeerID[] route = getRoute();
      if (route.length > 1)
      {
         sb.append("\n   Route  : ");
         for (int i = 0; i < route.length; i++)
         {
            if (i > 0)
            {
               sb.append(" --> ");
            }
            sb.append(route[i]);
         }
         sb.append(" --> ");
         sb.append(getDestination());
      }
      sb.append("\n   Payload: ");
      sb.append(getPayloadClassname());
      sb.append("\n   OtherID: ");
      sb.append(getResponseToEnvelopeID());

      return sb.toString();
   }
}
