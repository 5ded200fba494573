package com.elratia.common.tl;

import com.elratia.common.tl.ex.PeerStartupException;
import com.elratia.common.tl.module.Module;
import com.elratia.common.tl.module.ModuleDescriptor;
import com.elratia.common.tl.module.ModuleException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.transport.moduleimpl.processor.LingeringObjectProcessor;
import com.elratia.transport.moduleimpl.processor.PeerDisconnectProcessor;
import com.elratia.transport.moduleimpl.processor.PingProcessor;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The peer of a client program. It connects out to Host peers, needs no configuration file and loads no
 * module jars: the transport processors it needs (ping, disconnect notices, calls on its lingering
 * objects such as remote event handlers) are built in.
 */
public class SimplePeer extends HeavyweightPeer
{
   private static final Logger logger = LogManager.getLogger(SimplePeer.class);

   /**
    * Shared by every SimplePeer in this JVM, so no two of them get the same identifier.
    */
   private static final AtomicInteger counter = new AtomicInteger();

   /**
    * Creates a peer with a new SimpleConfig.
    */
   protected SimplePeer() throws PeerStartupException
   {
      this(new SimpleConfig());
   }

   public SimplePeer(SimpleConfig config) throws PeerStartupException
   {
      super(PeerDescriptor.createLocalPeerDescriptor(config.getListenPort(), PeerDescriptor.UI),
            createInstanceIdentifier(), config);
      setConfigPath(NO_CONFIG_PATH);
   }

   /**
    * Each client peer of a machine gets its own identifier: the process id and a counter.
    */
   private static String createInstanceIdentifier()
   {
      // Process 4120 creating its third peer gets "4120.3"; incrementAndGet runs before use, so
      // numbering starts at 1.
      return ProcessHandle.current().pid() + "." + counter.incrementAndGet();
   }

   /**
    * @return a started SimplePeer.
    */
   public static SimplePeer createAnInstance() throws PeerStartupException
   {
      SimplePeer peer = new SimplePeer();
      // Peers built with the constructor are not started; this factory always returns a started
      // one.
      peer.startup();
      return peer;
   }

   /**
    * Uses the built-in transport module instead of module jars.
    */
   @Override
   protected void loadAllDefinedModules() throws PeerStartupException
   {
      ModuleDescriptor desc = new ModuleDescriptor();
      desc.setProductName("transport");
      try
      {
         // Without these processors the peer could not answer pings or disconnect notices, so
         // startup fails rather than running without them.
         useModule(new TransportModule(), desc);
      }
      catch (ModuleException ex)
      {
         throw new PeerStartupException("Unable to start the transport processors.", ex);
      }
   }

   /**
    * The client's transport module: the transport processors, found on the class path.
    */
   static class TransportModule implements Module
   {
      private HashMap<String, Processor> processorTable = new HashMap<String, Processor>();
      private HeavyweightPeer peer;
      private ModuleDescriptor descriptor;

      TransportModule()
      {
         // Each command class name maps to the processor that lists it; if two processors list the
         // same command, the one later in this array wins.
         Processor[] array = { new PingProcessor(), new PeerDisconnectProcessor(), new LingeringObjectProcessor() };
         for (int i = 0; i < array.length; i++)
         {
            String[] commands = array[i].listCommands();
            for (int j = 0; j < commands.length; j++)
            {
               processorTable.put(commands[j], array[i]);
            }
         }
      }

      @Override
      public boolean canHandle(Envelope envelope, Processable payload)
      {
         // Matches the payload's exact class name, so a subclass of a listed command is not
         // handled. A null payload is never handled.
         return payload != null && processorTable.containsKey(payload.getClass().getName());
      }

      @Override
      public ModuleDescriptor getDescriptor()
      {
         return descriptor;
      }

      @Override
      public String getName()
      {
         return "transport";
      }

      @Override
      public Class loadClass(String classname)
      {
         // This module holds no classes of its own; its processors come from the class path.
         return null;
      }

      @Override
      public void processEnvelope(Envelope envelope, Processable payload)
      {
         Processor processor = processorTable.get(payload.getClass().getName());
         try
         {
            processor.processObject(peer, envelope, payload);
         }
         catch (Exception ex)
         {
            // Only logged at debug level; the sender learns of the failure through the exception
            // response.
            logger.debug("Error processing envelope " + envelope, ex);
            peer.sendExceptionResponse(envelope, ex);
         }
      }

      @Override
      public void startup(HeavyweightPeer hvyPeer, ModuleDescriptor desc) throws ModuleException
      {
         // Set here before any envelope is processed, since failures are reported back through
         // this peer.
         peer = hvyPeer;
         descriptor = desc;
      }

      @Override
      public void shutdown() throws ModuleException
      {
      }
   }
}
