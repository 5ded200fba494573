package com.elratia.common.tl.module;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.processor.Processable;

/**
 * A unit of function loaded into a HeavyweightPeer: it handles the envelopes whose payloads it knows.
 */
public interface Module
{
   boolean canHandle(Envelope envelope, Processable payload);

   ModuleDescriptor getDescriptor();

   String getName();

   /**
    * @return the class of that name held by this module, or null.
    */
   Class loadClass(String classname);

   void processEnvelope(Envelope envelope, Processable payload);

   /**
    * Receives the peer this module serves. The transport module needs this peer before any
    * envelope arrives, because it sends exception responses through it.
    */
   void startup(HeavyweightPeer peer, ModuleDescriptor desc) throws ModuleException;

   void shutdown() throws ModuleException;
}
