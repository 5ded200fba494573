package com.elratia.common.tl;

import com.elratia.common.core.event.EventQueue;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.ShutdownEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.util.HSJvmProperties;
import com.elratia.common.core.util.NativeSz;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.access.TLManagerFactory;
import com.elratia.common.tl.dm.IPeerInfoManager;
import com.elratia.common.tl.dm.RemoteEventAM;
import com.elratia.common.tl.event.PeerConnectEvent;
import com.elratia.common.tl.event.PeerDisconnectEvent;
import com.elratia.common.tl.event.ServerSocketClosedEvent;
import com.elratia.common.tl.ex.EnvelopeException;
import com.elratia.common.tl.ex.ForwardingFailureException;
import com.elratia.common.tl.ex.InvalidCredentialsException;
import com.elratia.common.tl.ex.NotConnectedException;
import com.elratia.common.tl.ex.NotUniqueException;
import com.elratia.common.tl.ex.PeerConnectException;
import com.elratia.common.tl.ex.PeerInitialConnectException;
import com.elratia.common.tl.ex.PeerStartupException;
import com.elratia.common.tl.ex.SocketInUseException;
import com.elratia.common.tl.ex.SocketStartupException;
import com.elratia.common.tl.ex.UndeliverableEnvelopeException;
import com.elratia.common.tl.ex.UnknownPeerException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.impl.PeerDisconnectCommand;
import com.elratia.common.tl.processor.impl.ThrowableCommandResponse;
import com.elratia.transport.moduleimpl.processor.BatchEventHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The base of every transport peer. A peer listens on its port for other peers (and for a web browser
 * asking for its diagnostics page), keeps a routing table of the peers it can reach, routes envelopes to
 * them, hands envelopes addressed to itself to processEnvelope, and reports connects, disconnects and
 * other events to its listeners.
 */
public abstract class Peer
{
   private static final Logger logger = LogManager.getLogger(Peer.class);

   /**
    * The local address outgoing peer sockets bind to, or null for any.
    */
   public static InetAddress LOCAL_BIND_ADDRESS;

   /**
    * Milliseconds a connect waits for the remote peer to finish the handshake.
    */
   private static final int CONNECT_TIMEOUT = 60000;

   /**
    * Default wait, in milliseconds, of sendEnvelopeAndWait(Envelope): the TL timeout setting, else five
    * minutes.
    */
   private static final int DEFAULT_WAIT = (HSJvmProperties.getTLTimeout() > 0)
         ? (int) (HSJvmProperties.getTLTimeout() * 1000L) : 5 * 60 * 1000;

   private PeerDescriptor localDescriptor;
   private PeerID localPeerID;

   /**
    * PeerID -> IPeer
    */
   private Hashtable<PeerID, IPeer> routingTable;
   /**
    * The route to this peer itself; removePeerFromRoutingTable never drops it.
    */
   private LoopbackPeerRunner loopback;

   private EventQueue eventQueue;
   /**
    * Guarded by its own monitor. These listeners are registered with every peer that connects.
    */
   private List<SimpleEventListener> remoteListenerList;

   private LingeringObjectRegistry remoteObjectRegistry;

   /**
    * Guarded by this. ListenRunner compares its socket with this one to tell the current socket
    * from a replaced one.
    */
   private ServerSocket serverSocket;
   private Thread listenThread;

   private Date whenStarted;
   /**
    * Volatile because listen threads read it to stay quiet about a socket closed by shutdown.
    */
   private volatile boolean shutdownStarted;

   /**
    * Creates the peer and, when its descriptor names a real port, listens on that port.
    * 
    * @param descriptor
    *           this peer's own descriptor
    * @param instanceIdentifier
    *           tells apart the peers that run on one machine
    * @throws PeerStartupException
    *            if the port can't be used
    */
   protected Peer(PeerDescriptor descriptor, Serializable instanceIdentifier) throws PeerStartupException
   {
      ValidationHelper.checkForNull("Peer descriptor", descriptor);
      ValidationHelper.checkForNull("Instance identifier", instanceIdentifier);

      localDescriptor = descriptor;
      // The machine's hardware identifier, which its system is stored under (CommonSystemInformationDM).
      localPeerID = PeerID.createPeerID(NativeSz.getStreamVersion(), instanceIdentifier, descriptor);

      routingTable = new Hashtable<PeerID, IPeer>();
      remoteListenerList = new ArrayList<SimpleEventListener>();
      eventQueue = new EventQueue();
      eventQueue.setThreadName(descriptor.getTypeAsString());
      whenStarted = new Date();

      // The loopback route goes in first, so findRoute reaches this peer through its own PeerID.
      loopback = new LoopbackPeerRunner(this, "loopback");
      routingTable.put(localPeerID, loopback);

      remoteObjectRegistry = new LingeringObjectRegistry(this);

      // With a port of 0 or less the peer doesn't listen until switchListenPort or
      // switchListenPortToAnyAvailable is called. This call stays last: its accept thread can
      // reach acceptSocket at once, so every field must be set by then.
      if (descriptor.getPort() > 0)
      {
         switchListenPort(descriptor.getPort());
      }
   }

   // ---------------------------------------------------------------- identity

   /**
    * @return this peer's PeerID, as the other peers see it.
    */
   public PeerID getRemotePeerID()
   {
      return localPeerID;
   }

   public PeerDescriptor getPeerDescriptor()
   {
      return localDescriptor;
   }

   public PeerDescriptor getLocalPeerDescriptor()
   {
      return localDescriptor;
   }

   public Date getWhenStarted()
   {
      return whenStarted;
   }

   public boolean isGateway()
   {
      return localDescriptor.isGateway();
   }

   public boolean isShutdownStarted()
   {
      return shutdownStarted;
   }

   public LingeringObjectRegistry getRemoteObjectRegistry()
   {
      return remoteObjectRegistry;
   }

   // ---------------------------------------------------------------- events

   public void addListener(SimpleEventListener l)
   {
      eventQueue.addListener(l);
   }

   public void removeListener(SimpleEventListener l)
   {
      eventQueue.removeListener(l);
   }

   public void addEvent(GenericEvent ev)
   {
      addEvent(ev, false);
   }

   /**
    * Queues the event for the listeners, waiting until they have seen it if asked to.
    */
   public void addEvent(GenericEvent ev, boolean waitForCompletion)
   {
      eventQueue.addEvent(ev, waitForCompletion);
   }

   /**
    * Adds a listener for the events of every peer this peer is connected to, now and later.
    */
   public void addRemoteListener(SimpleEventListener l)
   {
      // The listener is listed first so peers that connect from now on get it through
      // addPeerToRoutingTable. The loop below covers the peers already connected.
      synchronized (remoteListenerList)
      {
         remoteListenerList.add(l);
      }

      PeerID[] array = getPeersFromRoutingTable();
      for (int i = 0; i < array.length; i++)
      {
         registerRemoteListener(array[i], l);
      }
   }

   public void removeRemoteListener(SimpleEventListener l)
   {
      synchronized (remoteListenerList)
      {
         remoteListenerList.remove(l);
      }

      // Dropping the handlers makes the remote peers drop their side at the next event.
      LingeringObjectRegistry.RegistryEntry[] entries = remoteObjectRegistry.getEntries();
      for (int i = 0; i < entries.length; i++)
      {
         Object obj = entries[i].getObject();
         // Compared by identity: only handlers that wrap this very listener object are dropped.
         if (obj instanceof BatchEventHandler && ((BatchEventHandler) obj).getListener() == l)
         {
            remoteObjectRegistry.remove(entries[i].getObjectID());
         }
      }
   }

   private void registerRemoteListener(PeerID who, SimpleEventListener l)
   {
      try
      {
         RemoteEventAM manager = (RemoteEventAM) TLManagerFactory.createProxy(RemoteEventAM.class, this, who,
               "PEER.RemoteEventAM");
         // The handler is bound here, and its ID lets the remote peer send events back to it.
         String id = remoteObjectRegistry.bindObject(new BatchEventHandler(l), -1, who);
         manager.registerRemoteListener(id, localPeerID);
      }
      catch (Throwable t)
      {
         // A failure is only logged, so one unreachable peer doesn't stop registration with the
         // others.
         logger.debug("Unable to listen to the events of peer " + who, t);
      }
   }

   // ---------------------------------------------------------------- listening

   /**
    * Listens on the given port from now on, closing the previous server socket.
    * 
    * @throws SocketStartupException
    *            if the port can't be used
    */
   public void switchListenPort(int port) throws SocketStartupException
   {
      // Only the check holds the lock; binding happens outside it.
      synchronized (this)
      {
         if (serverSocket != null && !serverSocket.isClosed() && serverSocket.getLocalPort() == port)
         {
            return;
         }
      }

      ServerSocket newSocket = null;
      try
      {
         newSocket = new ServerSocket();
         // Must be set before bind to take effect. It lets the port be rebound while old
         // connections on it are still closing.
         newSocket.setReuseAddress(true);
         // The wildcard address accepts on every local interface. LOCAL_BIND_ADDRESS applies only
         // to outgoing sockets.
         newSocket.bind(new InetSocketAddress(port));
      }
      catch (BindException ex)
      {
         closeQuietly(newSocket);
         throw new SocketInUseException(port, ex);
      }
      catch (IOException ex)
      {
         closeQuietly(newSocket);
         throw new SocketStartupException(port, ex);
      }

      startListening(newSocket);
   }

   /**
    * Listens on any free port.
    * 
    * @return the port now used
    */
   public int switchListenPortToAnyAvailable() throws SocketStartupException
   {
      int port = 0;
      try
      {
         // Port 0 lets the system pick a free port. The probe socket is closed, then the port is
         // bound as usual.
         port = testOpenSocket(0);
      }
      catch (IOException ex)
      {
         throw new SocketStartupException(0, ex);
      }
      switchListenPort(port);
      // startListening has written the bound port into the descriptor.
      return localDescriptor.getPort();
   }

   private synchronized void startListening(ServerSocket newSocket)
   {
      // The new socket is published before the old one is closed. The old ListenRunner then sees
      // it is no longer serverSocket and ends without firing ServerSocketClosedEvent.
      ServerSocket old = serverSocket;
      serverSocket = newSocket;
      localDescriptor.setPort(newSocket.getLocalPort());
      closeQuietly(old);

      // One listen thread per socket. It is a daemon so it doesn't keep the JVM alive.
      listenThread = new Thread(new ListenRunner(newSocket));
      listenThread.setDaemon(true);
      listenThread.setName("Listening on port " + newSocket.getLocalPort());
      listenThread.start();
   }

   /**
    * Tests that a local port is free.
    * 
    * @param port
    *           the port to test; 0 asks for any free port
    * @return the free port
    * @throws IOException
    *            if the port is in use
    */
   public static int testOpenSocket(int port) throws IOException
   {
      // Throws if the port is in use. Port 0 returns whatever port the system assigned.
      ServerSocket s = new ServerSocket(port);
      try
      {
         return s.getLocalPort();
      }
      finally
      {
         closeQuietly(s);
      }
   }

   private static void closeQuietly(ServerSocket s)
   {
      if (s != null)
      {
         try
         {
            s.close();
         }
         catch (IOException ignore)
         {
         }
      }
   }

   class ListenRunner implements Runnable
   {
      private ServerSocket socket;

      ListenRunner(ServerSocket socket)
      {
         this.socket = socket;
      }

      @Override
      public void run()
      {
         while (!socket.isClosed())
         {
            try
            {
               // Each connection is handled on its own daemon thread, so a client slow to send its
               // first byte doesn't hold up accept for the next one.
               final Socket s = socket.accept();
               Thread t = new Thread(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     acceptSocket(s);
                  }
               });
               t.setDaemon(true);
               t.start();
            }
            catch (IOException ex)
            {
               // Closing the socket also ends accept with an exception; that case is expected and
               // not logged.
               if (!socket.isClosed())
               {
                  logger.debug("Error accepting a connection on port " + socket.getLocalPort(), ex);
               }
            }
         }

         // Only the socket in use counts; a socket replaced by switchListenPort closes quietly.
         if (socket == serverSocket && !shutdownStarted)
         {
            logger.warn("The server socket on port " + socket.getLocalPort() + " was closed.");
            addEvent(new ServerSocketClosedEvent(localPeerID));
         }
      }
   }

   /**
    * A peer opens with a protocol header byte; anything else is taken for a web browser.
    */
   private void acceptSocket(Socket s)
   {
      try
      {
         s.setTcpNoDelay(true);
         SocketProtocol protocol = new SocketProtocol(s);
         InputStream in = s.getInputStream();
         // Blocks until the client sends a byte or closes.
         int first = in.read();
         // The client closed without sending anything.
         if (first == -1)
         {
            s.close();
            return;
         }

         if (SocketProtocol.isHeaderByte(first))
         {
            // The byte is pushed back so the runner reads the whole protocol header.
            protocol.unread(first);
            PeerProtocolRunner runner = new PeerProtocolRunner(this, protocol, getCredentials());
            runner.start();
         }
         else
         {
            // The byte is passed on because it starts the HTTP request line.
            serveHttp(s, first);
         }
      }
      catch (Throwable t)
      {
         logger.debug("Unable to accept a connection from " + s.getInetAddress(), t);
         // Any failure while accepting closes the socket.
         try
         {
            s.close();
         }
         catch (IOException ignore)
         {
         }
      }
   }

   /**
    * @return the credentials this peer shows to the peers it connects with
    */
   protected Serializable getCredentials()
   {
      // Subclasses override this to show real credentials.
      return "";
   }

   // ---------------------------------------------------------------- connecting

   /**
    * Connects to the peer described, trying each of its addresses in turn. When that peer is connected
    * already, its PeerID is returned at once.
    * 
    * @return the remote peer's PeerID
    * @throws InvalidCredentialsException
    *            if the remote peer refuses the credentials
    * @throws PeerConnectException
    *            if the remote peer can't be reached or refuses the connection
    */
   public PeerID connectToPeer(PeerDescriptor pd, Serializable credentials) throws PeerConnectException,
         InvalidCredentialsException
   {
      ValidationHelper.checkForNull("Peer descriptor", pd);
      if (credentials == null)
      {
         // Null credentials are sent as an empty string.
         credentials = "";
      }

      // An existing connection to that peer is used as it is.
      PeerID[] connected = searchRoutingTableFor(pd);
      // Only a single match is reused; with several matches a new connection is made.
      if (connected.length == 1)
      {
         return connected[0];
      }

      // The preferred address comes first, then the other addresses without duplicates. For
      // example, preferred A with addresses {A, B} gives A, B.
      ArrayList<String> addressList = new ArrayList<String>();
      if (pd.getPreferredInetAddress() != null)
      {
         addressList.add(pd.getPreferredInetAddress().getHostAddress());
      }
      String[] addresses = pd.getAddresses();
      for (int i = 0; i < addresses.length; i++)
      {
         if (!addressList.contains(addresses[i]))
         {
            addressList.add(addresses[i]);
         }
      }
      if (addressList.isEmpty())
      {
         throw new PeerConnectException("The peer descriptor " + pd + " holds no address.");
      }

      Socket socket = null;
      Throwable lastProblem = null;
      String lastAddress = null;
      // Stops at the first address that connects.
      for (Iterator<String> it = addressList.iterator(); it.hasNext() && socket == null;)
      {
         lastAddress = it.next();
         try
         {
            socket = new Socket();
            if (LOCAL_BIND_ADDRESS != null)
            {
               // Port 0 lets the system choose the local port on the bind address.
               socket.bind(new InetSocketAddress(LOCAL_BIND_ADDRESS, 0));
            }
            // CONNECT_TIMEOUT (60 s) bounds the TCP connect here and also the handshake wait
            // below.
            socket.connect(new InetSocketAddress(lastAddress, pd.getPort()), CONNECT_TIMEOUT);
            socket.setTcpNoDelay(true);
         }
         catch (IOException ex)
         {
            // Only the last failure is kept, and it decides the exception thrown below.
            lastProblem = ex;
            try
            {
               socket.close();
            }
            catch (IOException ignore)
            {
            }
            socket = null;
         }
      }

      if (socket == null)
      {
         if (lastProblem instanceof UnknownHostException)
         {
            throw new UnknownPeerException(PeerDescriptor.getLocalHostname(), lastAddress);
         }
         throw new PeerInitialConnectException("Unable to reach the peer " + pd + " on port " + pd.getPort(),
               lastProblem);
      }

      PeerProtocolRunner runner = null;
      try
      {
         runner = new PeerProtocolRunner(this, new SocketProtocol(socket), credentials);
      }
      catch (IOException ex)
      {
         throw new PeerInitialConnectException("Unable to talk to the peer " + pd, ex);
      }
      // The runner's thread does the handshake while this thread waits for it.
      runner.start();

      return runner.waitForConnection(CONNECT_TIMEOUT);
   }

   /**
    * Checks the credentials of a peer that connects. Every peer is accepted unless a subclass refuses.
    * 
    * @throws InvalidCredentialsException
    *            if the credentials are refused
    */
   protected void checkCredentials(ConnectRequest cr) throws PeerConnectException, InvalidCredentialsException
   {
   }

   /**
    * Closes the connection to the given peer.
    */
   public void disconnectFromPeer(PeerID peerID)
   {
      // A null PeerID or this peer's own is ignored, so the loopback route is never closed.
      if (peerID == null || peerID.equals(localPeerID))
      {
         return;
      }

      IPeer peer = routingTable.get(peerID);
      if (peer == null)
      {
         return;
      }

      // The command goes only over direct connections, and before close while the connection can
      // still carry it.
      if (peer instanceof PeerProtocolRunner)
      {
         sendDisconnectCommand(peerID);
      }

      peer.close();
      // Removal fires PeerDisconnectEvent.
      removePeerFromRoutingTable(peerID);
   }

   /**
    * Closes every connection of this peer.
    */
   public void disconnectAll()
   {
      // Works from a snapshot, because each disconnect removes an entry from the table.
      PeerID[] array = getPeersFromRoutingTable();
      for (int i = 0; i < array.length; i++)
      {
         disconnectFromPeer(array[i]);
      }
   }

   private void sendDisconnectCommand(PeerID peerID)
   {
      try
      {
         PeerDisconnectCommand cmd = new PeerDisconnectCommand();
         cmd.setSource(localPeerID);

         Envelope env = new Envelope();
         env.setSource(localPeerID);
         env.setDestination(peerID);
         env.setPayload(cmd);
         sendEnvelope(env);
      }
      catch (Exception ex)
      {
         // Best effort: the connection is closed either way.
         logger.trace("Unable to tell " + peerID + " about the disconnect.", ex);
      }
   }

   /**
    * Stops listening and closes every connection.
    */
   public void shutdown()
   {
      // Set first so the listen thread ending on the closed socket doesn't fire
      // ServerSocketClosedEvent.
      shutdownStarted = true;

      disconnectAll();

      synchronized (this)
      {
         closeQuietly(serverSocket);
      }

      // Queued after the disconnect events of the closed connections.
      addEvent(new ShutdownEvent());
   }

   // ---------------------------------------------------------------- routing table

   void addPeerToRoutingTable(PeerRunner runner)
   {
      PeerID peerID = runner.getPeerID();
      // A route already held under the same PeerID is replaced.
      routingTable.put(peerID, runner);

      logger.debug("Peer " + peerID + " has connected to " + localPeerID);
      addEvent(new PeerConnectEvent(peerID, localPeerID));

      final SimpleEventListener[] array;
      // Snapshot taken under the list's lock; the registration thread works only from this copy.
      synchronized (remoteListenerList)
      {
         array = remoteListenerList.toArray(new SimpleEventListener[remoteListenerList.size()]);
      }
      if (array.length == 0)
      {
         return;
      }

      // The runner's own thread can't wait for answers, so the listeners are registered on another.
      Thread t = new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            for (int i = 0; i < array.length; i++)
            {
               registerRemoteListener(peerID, array[i]);
            }
         }
      });
      t.setName("Registering remote listeners with " + peerID);
      t.setDaemon(true);
      t.start();
   }

   void removePeerFromRoutingTable(PeerID peerID)
   {
      IPeer removed = null;
      // Check and remove happen under one lock, so the disconnect event fires only once even when
      // two threads remove the same peer.
      synchronized (routingTable)
      {
         removed = routingTable.get(peerID);
         if (removed == null || removed == loopback)
         {
            return;
         }
         routingTable.remove(peerID);
      }

      logger.debug("Peer " + peerID + " has disconnected from " + localPeerID);
      addEvent(new PeerDisconnectEvent(peerID, localPeerID));
   }

   public IPeer getPeerFromRoutingTable(PeerID peerID)
   {
      // Hashtable rejects null keys, hence the null check.
      if (peerID == null)
      {
         return null;
      }
      return routingTable.get(peerID);
   }

   IPeer[] getPeerReferences()
   {
      // Hashtable locks on itself, so holding its monitor keeps the copy consistent with puts and
      // removes.
      synchronized (routingTable)
      {
         return routingTable.values().toArray(new IPeer[routingTable.size()]);
      }
   }

   /**
    * @return the peers this peer is connected to, not counting itself.
    */
   public PeerID[] getPeersFromRoutingTable()
   {
      ArrayList<PeerID> list = new ArrayList<PeerID>();
      synchronized (routingTable)
      {
         for (Map.Entry<PeerID, IPeer> entry : routingTable.entrySet())
         {
            // Only PeerProtocolRunner routes count as connected peers.
            if (entry.getValue() instanceof PeerProtocolRunner)
            {
               list.add(entry.getKey());
            }
         }
      }
      return list.toArray(new PeerID[list.size()]);
   }

   /**
    * @return the connected peers that are gateways (Hosts).
    */
   public PeerID[] getGatewaysFromRoutingTable()
   {
      ArrayList<PeerID> list = new ArrayList<PeerID>();
      PeerID[] array = getPeersFromRoutingTable();
      for (int i = 0; i < array.length; i++)
      {
         // Peers whose descriptor is unknown are skipped.
         PeerDescriptor pd = array[i].getPeerDescriptor();
         if (pd != null && pd.isGateway())
         {
            list.add(array[i]);
         }
      }
      return list.toArray(new PeerID[list.size()]);
   }

   /**
    * @return the connected peers that are Hosts.
    */
   public PeerID[] getHostsFromRoutingTable()
   {
      ArrayList<PeerID> list = new ArrayList<PeerID>();
      PeerID[] array = getPeersFromRoutingTable();
      for (int i = 0; i < array.length; i++)
      {
         PeerDescriptor pd = array[i].getPeerDescriptor();
         if (pd != null && pd.getType() == PeerDescriptor.HOST)
         {
            list.add(array[i]);
         }
      }
      return list.toArray(new PeerID[list.size()]);
   }

   /**
    * @return the connected peers whose descriptor matches the given one.
    */
   public PeerID[] searchRoutingTableFor(PeerDescriptor search)
   {
      ArrayList<PeerID> list = new ArrayList<PeerID>();
      if (search == null)
      {
         return new PeerID[0];
      }
      PeerID[] array = getPeersFromRoutingTable();
      for (int i = 0; i < array.length; i++)
      {
         if (search.equals(array[i].getPeerDescriptor()))
         {
            list.add(array[i]);
         }
      }
      return list.toArray(new PeerID[list.size()]);
   }

   /**
    * Finds the reachable peers (this one included) by hardware key, or its hash, and instance identifier.
    * A null identifier matches every instance.
    */
   public PeerID[] searchRoutingTableFor(String hardwareKey, Serializable identifier)
   {
      ArrayList<PeerID> list = new ArrayList<PeerID>();
      PeerID[] array = null;
      synchronized (routingTable)
      {
         // Unlike the other searches, this one covers every route, this peer's included. A null
         // key and a null identifier together return all of them.
         array = routingTable.keySet().toArray(new PeerID[routingTable.size()]);
      }
      for (int i = 0; i < array.length; i++)
      {
         PeerID id = array[i];
         // The key is compared case-insensitively with both the hardware key and its hash.
         boolean keyMatch = hardwareKey == null || hardwareKey.equalsIgnoreCase(id.getHardwareKey())
               || hardwareKey.equalsIgnoreCase(id.getHardwareHash());
         boolean idMatch = identifier == null || identifier.equals(id.getInstanceIdentifier());
         if (keyMatch && idMatch)
         {
            list.add(id);
         }
      }
      return list.toArray(new PeerID[list.size()]);
   }

   /**
    * Finds a connected peer matching the descriptor, asking the gateways when none is connected here.
    * 
    * @return the PeerID, or null if none matches
    */
   public PeerID findPeer(PeerDescriptor target) throws NotConnectedException, NotUniqueException
   {
      return findPeer(target, null);
   }

   /**
    * Finds a peer matching the descriptor, here or through the gateways not named in uselessPeers.
    * 
    * @return the PeerID, or null if none matches
    * @throws NotUniqueException
    *            if more than one connected peer matches
    * @throws NotConnectedException
    *            if no match is here and no gateway can be asked
    */
   public PeerID findPeer(PeerDescriptor target, PeerID[] uselessPeers) throws NotConnectedException,
         NotUniqueException
   {
      ValidationHelper.checkForNull("Peer descriptor", target);

      // This peer itself matches without any search.
      if (target.equals(localDescriptor))
      {
         return localPeerID;
      }

      PeerID[] matches = searchRoutingTableFor(target);
      if (matches.length == 1)
      {
         return matches[0];
      }
      if (matches.length > 1)
      {
         throw new NotUniqueException("More than one connected peer matches " + target);
      }

      HashSet<PeerID> useless = new HashSet<PeerID>();
      if (uselessPeers != null)
      {
         for (int i = 0; i < uselessPeers.length; i++)
         {
            useless.add(uselessPeers[i]);
         }
      }
      // This peer is added so the gateways don't ask it back, and the whole set goes with every
      // request.
      useless.add(localPeerID);

      PeerID[] gateways = getGatewaysFromRoutingTable();
      boolean asked = false;
      for (int i = 0; i < gateways.length; i++)
      {
         if (useless.contains(gateways[i]))
         {
            continue;
         }
         asked = true;
         try
         {
            IPeerInfoManager mgr = (IPeerInfoManager) TLManagerFactory.createProxy(IPeerInfoManager.class, this,
                  gateways[i], "PEER.PeerInfoManager");
            PeerID found = mgr.findPeer(target, useless.toArray(new PeerID[useless.size()]));
            if (found != null)
            {
               return found;
            }
         }
         catch (NotUniqueException ex)
         {
            throw ex;
         }
         catch (Exception ex)
         {
            logger.debug("The gateway " + gateways[i] + " could not search for " + target, ex);
         }
      }

      // Without gateways nothing is asked. A gateway, or a peer whose gateways were all useless or
      // failed, returns null instead.
      if (!asked && !isGateway() && gateways.length == 0)
      {
         throw new NotConnectedException("No peer matches " + target + " and no gateway is connected.");
      }
      return null;
   }

   /**
    * @return the statistics of every route.
    */
   public PeerStats[] getAllStats()
   {
      // Includes the loopback route.
      IPeer[] array = getPeerReferences();
      PeerStats[] stats = new PeerStats[array.length];
      for (int i = 0; i < array.length; i++)
      {
         stats[i] = array[i].getStats();
      }
      return stats;
   }

   /**
    * Wakes the threads waiting for an answer from the dead peer, or from any peer when null.
    */
   public void checkWaitingThreads(PeerID deadPeer)
   {
      IPeer[] array = getPeerReferences();
      for (int i = 0; i < array.length; i++)
      {
         // A failure on one route doesn't stop the others.
         try
         {
            array[i].testWaitingThreads(deadPeer);
         }
         catch (Throwable t)
         {
            logger.debug("Unable to test the threads waiting on " + array[i].getPeerID(), t);
         }
      }
   }

   // ---------------------------------------------------------------- envelopes

   /**
    * Finds the route for the destination: a direct connection, the first hop named by the envelope or,
    * through a gateway, a forwarding route.
    */
   private IPeer findRoute(Envelope envelope) throws EnvelopeException
   {
      PeerID destination = envelope.getDestination();
      if (destination == null)
      {
         throw new UndeliverableEnvelopeException("The envelope has no destination.", envelope);
      }

      // A direct route, or the loopback route when the envelope is for this peer.
      IPeer peer = routingTable.get(destination);
      if (peer != null)
      {
         return peer;
      }

      PeerID firstHop = envelope.getFirstHop();
      if (firstHop != null)
      {
         IPeer hop = routingTable.get(firstHop);
         if (hop != null)
         {
            // Forwarding routes are built per envelope and never stored in the routing table.
            return new ForwardingPeerRunner(destination, hop);
         }
      }

      // Gateways already on the envelope's route or marked useless are skipped, so the envelope
      // doesn't go back through one it has passed.
      PeerID[] route = envelope.getRoute();
      PeerID[] gateways = getGatewaysFromRoutingTable();
      for (int i = 0; i < gateways.length; i++)
      {
         boolean visited = envelope.isUselessPeer(gateways[i]);
         for (int j = 0; j < route.length && !visited; j++)
         {
            visited = gateways[i].equals(route[j]);
         }
         if (!visited)
         {
            IPeer hop = routingTable.get(gateways[i]);
            if (hop != null)
            {
               return new ForwardingPeerRunner(destination, hop);
            }
         }
      }

      throw new UndeliverableEnvelopeException("The peer " + destination + " is not connected to " + localPeerID,
            envelope);
   }

   /**
    * Sends the envelope without waiting for an answer.
    */
   public void sendEnvelope(Envelope envelope) throws EnvelopeException
   {
      // A wait of 0 sends without waiting.
      sendEnvelopeAndWait(envelope, 0);
   }

   /**
    * Sends the envelope and waits for the answer: the TL timeout setting, else five minutes.
    */
   public Envelope sendEnvelopeAndWait(Envelope envelope) throws EnvelopeException
   {
      return sendEnvelopeAndWait(envelope, DEFAULT_WAIT);
   }

   /**
    * Sends the envelope and waits for the envelope that answers it.
    * 
    * @param howLong
    *           milliseconds to wait; 0 sends without waiting and returns null
    * @return the answer, or null on a timeout
    */
   public Envelope sendEnvelopeAndWait(Envelope envelope, int howLong) throws EnvelopeException
   {
      ValidationHelper.checkForNull("Envelope", envelope);
      // The source is filled in so answers and exception responses can find their way back.
      if (envelope.getSource() == null)
      {
         envelope.setSource(localPeerID);
      }

      IPeer peer = findRoute(envelope);
      return peer.sendEnvelopeAndWait(envelope, howLong);
   }

   /**
    * Passes an envelope for another peer on towards it.
    */
   protected void forwardEnvelope(Envelope envelope) throws EnvelopeException
   {
      // Each forward costs one hop. An envelope arriving with 1 leaves with 0, and the next peer
      // refuses to forward it.
      int hops = envelope.getRemainingHops();
      if (hops <= 0)
      {
         throw new ForwardingFailureException("The envelope ran out of hops on " + localPeerID, envelope);
      }
      envelope.setRemainingHops(hops - 1);

      IPeer peer = findRoute(envelope);
      // Forwarding never waits for the answer.
      peer.sendEnvelopeAndWait(envelope, 0);
   }

   /**
    * Answers the sender of the envelope with the throwable.
    */
   protected void sendExceptionResponse(Envelope envelope, Throwable t)
   {
      ThrowableCommandResponse response = new ThrowableCommandResponse(t);
      response.setSource(localPeerID);

      Envelope env = new Envelope();
      // The answer is addressed to the sender and tied to the request by its ArbitraryID, so the
      // thread waiting there can claim it.
      env.setDestination(envelope.getSource());
      env.setResponseToEnvelopeID(envelope.getArbitraryID());

      try
      {
         env.setPayload(response);
         sendEnvelope(env);
      }
      catch (Exception ex)
      {
         // Only logged: there is no one left to report the failure to.
         logger.debug("Unable to send an exception response to " + envelope.getSource(), ex);
      }
   }

   /**
    * Turns the payload bytes of a received envelope into its object.
    */
   protected Processable deserializeEnvelope(Envelope envelope) throws ClassNotFoundException, IOException
   {
      return envelope.getPayload();
   }

   /**
    * Handles an envelope addressed to this peer that no waiting thread claimed.
    */
   protected abstract void processEnvelope(Envelope envelope);

   // ---------------------------------------------------------------- diagnostics page

   private void serveHttp(Socket s, int first) throws IOException
   {
      try
      {
         InputStream in = s.getInputStream();
         // The request line is rebuilt from the byte already read, up to the first newline.
         StringBuffer line = new StringBuffer();
         line.append((char) first);
         int c;
         while ((c = in.read()) != -1 && c != '\n')
         {
            line.append((char) c);
         }

         String[] request = line.toString().trim().split(" ");
         // A request line without a path is served as "/".
         String path = request.length > 1 ? request[1] : "/";

         String section = "general";
         // "?section=" is 9 characters, hence q + 9. For example, "/?section=log" gives path "/"
         // and section "log".
         int q = path.indexOf("?section=");
         if (q > -1)
         {
            section = path.substring(q + 9);
            path = path.substring(0, q);
         }

         OutputStream out = s.getOutputStream();
         // "/cp/" names the class path: the web help and other pages ship with the program's classes.
         byte[] body = null;
         // "/cp/" is 4 characters, hence substring(4). Paths containing ".." are never looked up.
         if (path.startsWith("/cp/") && !path.contains(".."))
         {
            InputStream res = Peer.class.getClassLoader().getResourceAsStream(path.substring(4));
            if (res != null)
            {
               try
               {
                  body = res.readAllBytes();
               }
               finally
               {
                  res.close();
               }
            }
         }

         // A resource that is found takes precedence over the generated page, even for
         // "/cp/HS_diagnostics.html".
         if (body != null)
         {
            writeHttp(out, "200 OK", guessContentType(path), body);
         }
         else if (path.equals("/") || path.equals("/cp/HS_diagnostics.html"))
         {
            StringBuffer sb = new StringBuffer("<html><head><title>");
            sb.append(localDescriptor);
            sb.append("</title></head><body>\n");
            String[] sections = { "general", "modules", "services", "config", "log" };
            for (int i = 0; i < sections.length; i++)
            {
               sb.append("<a href=\"?section=" + sections[i] + "\">" + sections[i] + "</a> ");
            }
            sb.append("<hr>\n");
            sb.append(getHtmlSection(section));
            sb.append("</body></html>");
            writeHttp(out, "200 OK", "text/html", sb.toString().getBytes(StandardCharsets.UTF_8));
         }
         else
         {
            writeHttp(out, "404 Not Found", "text/html",
                  "<html><body>Not found.</body></html>".getBytes(StandardCharsets.UTF_8));
         }
      }
      finally
      {
         // Each connection carries exactly one request, which matches HTTP/1.0 with Connection:
         // close.
         s.close();
      }
   }

   private static String guessContentType(String name)
   {
      // Extensions are matched case-insensitively, and unknown ones get application/octet-stream.
      String lower = name.toLowerCase();
      if (lower.endsWith(".htm") || lower.endsWith(".html"))
      {
         return "text/html";
      }
      if (lower.endsWith(".css"))
      {
         return "text/css";
      }
      if (lower.endsWith(".js"))
      {
         return "application/javascript";
      }
      if (lower.endsWith(".gif"))
      {
         return "image/gif";
      }
      if (lower.endsWith(".png"))
      {
         return "image/png";
      }
      if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
      {
         return "image/jpeg";
      }
      return "application/octet-stream";
   }

   private static void writeHttp(OutputStream out, String status, String type, byte[] body) throws IOException
   {
      // Content-Length counts the body's bytes; the 404 page sends 36.
      String header = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
            + "\r\nConnection: close\r\n\r\n";
      // Header text is written as ISO-8859-1 bytes.
      out.write(header.getBytes(StandardCharsets.ISO_8859_1));
      out.write(body);
      out.flush();
   }

   /**
    * Returns one section of the diagnostics page.
    */
   protected String getHtmlSection(String section)
   {
      // Only "general" is built here; every other section is empty unless a subclass overrides
      // this.
      if (!"general".equals(section))
      {
         return "";
      }

      StringBuffer sb = new StringBuffer();
      sb.append("<h2>Peer:</h2>\n");
      sb.append(localPeerID);
      sb.append("<br>Started: ");
      sb.append(whenStarted);
      sb.append("\n<h2>Connected peers:</h2>\n");

      PeerID[] array = getPeersFromRoutingTable();
      if (array.length == 0)
      {
         sb.append("None.");
      }
      for (int i = 0; i < array.length; i++)
      {
         sb.append(array[i]);
         sb.append("<br>\n");
      }

      sb.append("\n<h2>Lingering objects:</h2>\n");
      sb.append(remoteObjectRegistry.getInfoHTML());
      return sb.toString();
   }

   protected static String nullToBlank(String s)
   {
      return (s == null) ? "" : s;
   }

   /**
    * Returns the last characters of a log file as HTML.
    * 
    * @param filename
    *           the log file
    * @param maxChars
    *           how many characters at most
    */
   public static String getLogTail(String filename, int maxChars)
   {
      File f = new File(filename);
      if (!f.isFile())
      {
         return "The log " + f.getAbsolutePath() + " is not available.";
      }

      StringBuffer sb = new StringBuffer("<pre>");
      try
      {
         RandomAccessFile raf = new RandomAccessFile(f, "r");
         try
         {
            // Measured in bytes of the file. For example, a 10000-byte log with maxChars 4000 is
            // read from offset 6000, while a shorter file is read from 0.
            long start = Math.max(0, raf.length() - maxChars);
            raf.seek(start);
            // The stream shares raf's descriptor and position, so it starts at the seek. Closing
            // raf releases the descriptor.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(raf.getFD()),
                  StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null)
            {
               // "&" is escaped first so the entities added after it aren't escaped again.
               sb.append(line.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
               sb.append('\n');
            }
         }
         finally
         {
            raf.close();
         }
      }
      catch (IOException ex)
      {
         sb.append("Unable to read " + f.getAbsolutePath() + ": " + ex.getMessage());
      }
      sb.append("</pre>");
      return sb.toString();
   }
}
