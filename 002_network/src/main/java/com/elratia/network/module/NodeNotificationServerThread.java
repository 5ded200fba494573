/*
 * Listens on a local TCP port for line-based notification clients and turns their text commands
 * into actions on this node: waking background worker threads, toggling the host override and
 * performance collection, or shutting the whole node down. run binds the port, records it through
 * the configuration data area manager, then loops on accept, handing every accepted socket to a
 * new NodeWalkieTalkie thread. Each talker passes client lines through its own
 * NodeNotificationProtocol and acts on an input line only when the protocol's reply allows it. The
 * worker thread fields are shared by all talker threads and may be replaced through the setters.
 * shutdown closes the listener and every socket still tracked in connectionMap.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.dm.IConfigurationDataAreaManager;
import com.elratia.network.core.dm.LegacyDQProcessingThreadDM;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodeNotificationProtocol;
import com.elratia.network.peer.NodePeer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Iterator;
import java.util.WeakHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is responsible for servicing all the notification requests from
 * the Network Peer Container.
 */
public class NodeNotificationServerThread extends Thread
{
    /**
     * Static and shared with the inner NodeWalkieTalkie, so log lines from every talker thread and
     * from the accept loop come from this one logger.
     */
    private static Logger logger = LogManager.getLogger(NodeNotificationServerThread.class);

    // This is the actual server socket that will be listening
    private ServerSocket serverSocket;

    // This is the port that we are listening on
    private int notifyPort;

    // Monitoring Threads
    private StatusMonitoringThread statusThread;
    /**
     * Like the other worker fields below, this may be null. Every wake-up site checks for null and
     * logs at debug level instead of failing, so a node can run with only some workers present.
     */
    private LegacyDQProcessingThread legacyProcessingThread;
    private ConsoleMergeRequestMonitoringThread consoleMergeRequestThread;
    private ReportsMergeRequestMonitoringThread reportsMergeRequestThread;
    private ScheduleMergeRequestMonitoringThread scheduleMergeRequestThread;
    /**
     * The five product metrics collectors are woken only from wakeupAllThreads, and only when the
     * node configuration reports isDoProductMetrics. No single-thread token reaches them.
     */
    private ProductMetricsDataCollectionThread consoleProductMetricsDataCollectionThread;
    private ProductMetricsDataCollectionThread networkProductMetricsDataCollectionThread;
    private ProductMetricsDataCollectionThread scheduleProductMetricsDataCollectionThread;
    private ProductMetricsDataCollectionThread saveProductMetricsDataCollectionThread;
    private ProductMetricsDataCollectionThread reportsProductMetricsDataCollectionThread;
    /**
     * Woken two ways: with five arguments parsed from a WAKEUP-PERFORMANCE-METRICS line, or with
     * no arguments from wakeupAllThreads.
     */
    private PerformanceMetricsDataCollectionThread performanceMetricsDataCollectionThread;
    /**
     * Woken only from wakeupAllThreads, that is, by a WAKEUP-LICENSE line.
     */
    private PerformanceMetricsDataSummarizationThread performanceMetricsDataSummarizationThread;
    private LegacyPacketStatusThread legacyPacketStatusThread;
    /**
     * Reached only by the WAKEUP-LICENSE-VERIFY token; wakeupAllThreads does not include it.
     */
    private NodeValidationServerThread nodeValidationServerThread;

    /**
     * Supplies the configuration, the current host and its peer ID, the override flag, envelope
     * sending and the final shutdownNodePeer call.
     */
    private NodePeer nodePeer;

    // These keep track of the truth for the serviceability
    private boolean keepRunning;
    /**
     * Set once by shutdown. run's SocketException handler reads it to tell a deliberate close of
     * the listener from an unexpected one; while it is false, a SocketException makes run rebind
     * the port.
     */
    private boolean shuttingDown;

    // The suffix that we are running under
    private String suffix;

    // This is a weak hash map of all the sockets that we are connected to
    private WeakHashMap<Socket, Integer> connectionMap = new WeakHashMap<Socket, Integer>();

    // This is the wait time for the response to the PeerDisconnecting message
    private int shutdownResponseWaitTime;

    /**
     * Constructs the notification server thread with the monitoring threads it can wake up.
     */
    public NodeNotificationServerThread(NodePeer nodePeer, String suffix,
            StatusMonitoringThread statusThread, LegacyDQProcessingThread legacyProcessor,
            ConsoleMergeRequestMonitoringThread consoleMergeRequestThread,
            ReportsMergeRequestMonitoringThread reportsMergeRequestThread,
            ScheduleMergeRequestMonitoringThread scheduleMergeRequestThread,
            LegacyPacketStatusThread legacyPacketStatusThread,
            NodeValidationServerThread nodeValidationServerThread,
            ProductMetricsDataCollectionThread scheduleProductMetricsDataCollectionThread,
            ProductMetricsDataCollectionThread consoleProductMetricsDataCollectionThread,
            ProductMetricsDataCollectionThread networkProductMetricsDataCollectionThread,
            ProductMetricsDataCollectionThread saveProductMetricsDataCollectionThread,
            ProductMetricsDataCollectionThread reportsProductMetricsDataCollectionThread,
            PerformanceMetricsDataCollectionThread performanceMetricsDataCollectionThread,
            PerformanceMetricsDataSummarizationThread performanceMetricsDataSummarizationThread)
    {
        // Stores the collaborators without checks. Any worker argument may be null and can later
        // be replaced through the matching setter.
        this.nodePeer = nodePeer;
        this.suffix = suffix;
        this.statusThread = statusThread;
        this.legacyProcessingThread = legacyProcessor;
        this.consoleMergeRequestThread = consoleMergeRequestThread;
        this.reportsMergeRequestThread = reportsMergeRequestThread;
        this.scheduleMergeRequestThread = scheduleMergeRequestThread;
        this.legacyPacketStatusThread = legacyPacketStatusThread;
        this.nodeValidationServerThread = nodeValidationServerThread;
        this.scheduleProductMetricsDataCollectionThread = scheduleProductMetricsDataCollectionThread;
        this.consoleProductMetricsDataCollectionThread = consoleProductMetricsDataCollectionThread;
        this.networkProductMetricsDataCollectionThread = networkProductMetricsDataCollectionThread;
        this.saveProductMetricsDataCollectionThread = saveProductMetricsDataCollectionThread;
        this.reportsProductMetricsDataCollectionThread = reportsProductMetricsDataCollectionThread;
        this.performanceMetricsDataCollectionThread = performanceMetricsDataCollectionThread;
        this.performanceMetricsDataSummarizationThread = performanceMetricsDataSummarizationThread;
    }

    /**
     * This method is the main thread logic
     */
    @Override
    public void run()
    {
        // run is meant to execute once per instance on its own thread. keepRunning starts true and
        // is cleared either by a bind failure or by shutdown.
        serverSocket = null;

        // We keep running until a shutdown is received
        keepRunning = true;

        // Format the name of this thread
        Thread currentThread = Thread.currentThread();
        currentThread.setName("Node Notification Thread");
        // Priority 3 is below Thread.NORM_PRIORITY (5), so the listener yields to normal-priority
        // work when the scheduler honors priorities.
        currentThread.setPriority(3);

        // Grab the configuration
        NodeConfig config = (NodeConfig)nodePeer.getConfig();
        config.getCommandResponseWait();
        // Kept in a field because sendDisconnectingCommand uses it much later, from a talker
        // thread, as the wait for the host's disconnect response.
        shutdownResponseWaitTime = config.getShutdownCommandResponseWait();

        // Grab and report the port that the service is listening on
        notifyPort = config.getNotificationPort();
        // A configured port of 0 is taken as unassigned. Any other value is passed straight to
        // ServerSocket, and an unusable one fails in the bind below.
        if (notifyPort == 0)
        {
            // This is the default port if none has been assigned
            notifyPort = NodeConfig.DEFAULT_NOTIFICATION_PORT;
        }
        if (logger.isDebugEnabled())
        {
            logger.debug("Starting Notification Monitoring Thread on Port " + notifyPort + "...");
        }

        // Try to get a new ServerSocket on the port specified so that we can listen
        // for connections.
        try
        {
            // Backlog of 10 pending connections, bound to the address localhost resolves to,
            // normally loopback, so clients must run on this machine. A bind failure, such as the
            // port already being in use, lands in the catch below.
            serverSocket = new ServerSocket(notifyPort, 10, InetAddress.getByName("localhost"));
        }
        catch (IOException ex)
        {
            // Error getting the Server Socket
            logger.error("Notification Monitoring could not listen on Port: " + notifyPort + ".", ex);
            // Clearing the flag skips both the port registration and the accept loop, so run
            // returns at once. The initial bind is not retried.
            keepRunning = false;
        }

        // If we are still running, then we have successfully connected
        // to the Port that we are listening on - see if we can alert the
        // Configuration Data Area that we have started.
        if (keepRunning)
        {
            // Publishes the port actually bound, which is the default when the configured value
            // was 0. A missing manager or a failed save is caught and logged, and listening
            // continues.
            try
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Updating RBNCONFIG with Node Configuration.");
                }

                // Now lets go ahead and make sure we tell everyone what our port is
                IConfigurationDataAreaManager dataAreaDM =
                    (IConfigurationDataAreaManager)ManagerRegistry.getManagerOrFail(
                        "NETWORK.IConfigurationDataAreaManagerDM", suffix);

                // Update the notification port
                dataAreaDM.saveNotificationPort(notifyPort);
            }
            catch (Exception ex)
            {
                // We can still keep running - someone else could possibly
                // be listening for the startup/failures.
                logger.error("Error updating the Node Configuration Data Area.", ex);
            }
        }

        // Declared outside the loop so the catch blocks can reach them. They hold the most
        // recently accepted connection's socket and streams, which is what disconnectFromClient
        // receives on an error.
        Socket socket = null;
        PrintWriter out = null;
        BufferedReader in = null;

        // Now, listen to the Port if we can
        while (keepRunning)
        {
            // When shutdown closes serverSocket, accept throws a SocketException. With
            // shuttingDown true the handler below does nothing, and the loop ends because
            // keepRunning is already false.
            try
            {
                // This statement is blocking and will not return unless
                // a Socket matching the ServerSocket has connected
                socket = serverSocket.accept();
                // Autoflush is on, so each println reaches the client without waiting for the
                // buffer to fill.
                out = new PrintWriter(socket.getOutputStream(), true);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                if (logger.isTraceEnabled())
                {
                    logger.trace("Notification Monitoring received a connection from the Notification Client " +
                        socket.getInetAddress() + ":" + socket.getPort());
                }

                // Keep weak pointer
                connectionMap.put(socket, socket.getPort());

                // Fire up the Walkie Talkie
                Thread talkerThread = new Thread(new NodeWalkieTalkie(socket, in, out));
                // Building the name calls into the socket for its address and port. If that
                // throws, a generic name is used so the talker still starts.
                try
                {
                    talkerThread.setName("Node Communicating to the Notification Client " + socket.getInetAddress() + socket.getPort());
                }
                catch (Exception ex)
                {
                    talkerThread.setName("Node Communicating to an Indeterminable Notification Client");
                }
                // Each accepted connection gets its own thread, so the loop goes straight back to
                // accept and several clients can be served at once. The socket was recorded in
                // connectionMap just before, so shutdown can close it. Being a weak key, its entry
                // can vanish once nothing else references the socket.
                talkerThread.start();
            }
            catch (SocketException ex)
            {
                // If we are not shutting down, then we need to restart the listener port!
                if (!shuttingDown)
                {
                    // Should be classified as an Exception Error Message due to an unexpected I/O error!
                    logger.error("Notification Monitoring encountered an error.", ex);
                    // Closes the last accepted connection's streams and socket before the listener
                    // is rebuilt.
                    disconnectFromClient(socket, in, out);

                    // We need to restart the Server Thread
                    logger.warn("Notification Monitoring's Port " + notifyPort + " has " +
                        "been unexpectedly closed...it will be restarted. ");

                    // We purposefully close it - in case this is a Bind Error and the port
                    // is still open - we want to make sure it's closed!
                    try
                    {
                        // Closed before rebinding so the old listener no longer holds the port
                        // when the new ServerSocket binds. Errors from close are ignored.
                        serverSocket.close();
                    }
                    catch (Exception ex2)
                    {
                    }

                    // Try again!
                    keepRunning = true;
                    try
                    {
                        // Rebinds with the same port, backlog and address. keepRunning was set
                        // back to true just above, so success resumes the accept loop, while
                        // failure clears it and run ends.
                        serverSocket = new ServerSocket(notifyPort, 10, InetAddress.getByName("localhost"));
                        logger.warn("Notification Monitoring's Port " + notifyPort + " has " +
                            "been reopened...A shutdown was not requested.");
                    }
                    catch (IOException ex3)
                    {
                        // Error getting the Server Socket - could still be in use!
                        logger.error("Notification Monitoring could not listen on Port: " + notifyPort + ".", ex3);
                        keepRunning = false;
                    }
                }
            }
            catch (Exception ex)
            {
                // Something else went wrong - keep going?
                logger.error("Notification Monitoring encountered an error processing Notification Request.", ex);
                // Any other exception, such as one from getOutputStream or from starting the
                // thread, closes the last accepted connection but keeps the listener running.
                disconnectFromClient(socket, in, out);
            }
        }
    }

    /**
     * This is the protocol for sending and receiving messages
     * from the Notification client.
     */
    class NodeWalkieTalkie implements Runnable
    {
        /**
         * Per-connection state. socket, in and out come from run, and disconnectFromClient closes
         * them when the conversation ends.
         */
        private NodeNotificationProtocol protocol;
        private PrintWriter out;
        private BufferedReader in;
        private Socket socket;

        /**
         * The constuctor for the WalkieTalkie
         */
        NodeWalkieTalkie(Socket socket, BufferedReader in, PrintWriter out)
        {
            this.socket = socket;
            this.out = out;
            this.in = in;
            // A fresh protocol object per talker, so whatever state NodeNotificationProtocol keeps
            // between calls belongs to a single client.
            protocol = new NodeNotificationProtocol();
        }

        /**
         * This is the main method that gets executed.
         */
        public void run()
        {
            // After each reply these hold the last exchange, and the dispatch below compares both
            // of them.
            String inputLine;
            String outputLine;

            // We need to initiate the request
            try
            {
                // This sends the connect message to the Client
                outputLine = protocol.serviceRequest("CONNECT");
                // The server speaks first: the protocol's reply to the synthetic CONNECT request
                // is sent before any client line is read. A failure here closes the connection and
                // ends the thread.
                out.println(outputLine);
                out.flush();
                if (logger.isTraceEnabled())
                {
                    logger.trace("Notification Monitoring Sent: " + outputLine);
                }
            }
            catch (Exception ex)
            {
                // Error reading connection
                logger.error("Notification Monitoring encountered an error processing input!", ex);
                disconnectFromClient(socket, in, out);
                return;
            }

            // Read from the input Stream!
            while (true)
            {
                try
                {
                    // Blocks until a full line arrives. If shutdown closes this socket, or
                    // disconnectFromClient has closed the reader, readLine throws, the error is
                    // logged and the thread returns.
                    inputLine = in.readLine();
                }
                catch (Exception ex)
                {
                    logger.error("Notification Monitoring encountered an error reading input!", ex);
                    disconnectFromClient(socket, in, out);
                    return;
                }
                if (logger.isTraceEnabled())
                {
                    logger.trace("Notification Monitoring Received: " + inputLine);
                }

                // A null line means the client has closed the connection
                if (inputLine == null)
                {
                    // readLine returns null at end of stream, meaning the client closed its side.
                    disconnectFromClient(socket, in, out);
                    break;
                }

                // Ok, we are on to our communication
                try
                {
                    // The protocol turns each client line into reply text. That reply decides
                    // which branch below runs, and a throw here ends the conversation.
                    outputLine = protocol.serviceRequest(inputLine);
                }
                catch (Exception ex)
                {
                    logger.error("Notification Monitoring encountered an error sending output!", ex);
                    disconnectFromClient(socket, in, out);
                    break;
                }

                // Now let's send whatever we can
                try
                {
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("Notification Monitoring Sent: " + outputLine);
                    }
                    // Sent before any action is taken, so the client gets its acknowledgement even
                    // for SHUTDOWN, whose work follows.
                    out.println(outputLine);
                    out.flush();
                }
                catch (Exception ex)
                {
                    logger.error("Notification Monitoring encountered an error sending output!", ex);
                    disconnectFromClient(socket, in, out);
                    break;
                }

                // Ok lets see what we should do next
                if (outputLine.toUpperCase().startsWith("APP OK".toUpperCase()))
                {
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("Notification Monitoring sent APP_OK response.");
                    }
                    if (logger.isTraceEnabled())
                    {
                        logger.trace("Notification Monitoring Sent: " + outputLine);
                    }
                    // Do Nothing - just continue
                }
                else if (outputLine.equalsIgnoreCase("OK"))
                {
                    // These tests are separate ifs, not else-ifs, so every token is checked. The
                    // tokens are distinct strings, so at most one plain-token branch matches a
                    // line. No break follows SHUTDOWN: fullShutdown runs on this thread, then the
                    // next readLine on the closed reader throws and ends the loop.
                    if (inputLine.equalsIgnoreCase("SHUTDOWN"))
                    {
                        // Disconnect
                        disconnectFromClient(socket, in, out);
                        fullShutdown();
                    }
                    // Every single-thread wake token follows this pattern. A null field means the
                    // worker is not active and is logged at debug level. An exception from wakeup
                    // is logged, and the connection stays open.
                    if (inputLine.equalsIgnoreCase("WAKEUP-STATUS"))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Notification Monitoring is waking up Status Monitoring Thread.");
                        }
                        try
                        {
                            if (statusThread != null)
                            {
                                statusThread.wakeup();
                            }
                            else
                            {
                                logger.debug("Status Monitoring Thread cannot be notified - Status Monitoring Thread is not active!");
                            }
                        }
                        catch (Exception ex)
                        {
                            logger.error("Notification Monitoring encountered an error waking-up Status Monitoring Thread!", ex);
                        }
                    }
                    // Tokens are matched as they stand. WAKEUP-CON4-MERGE reaches
                    // consoleMergeRequestThread, WAKEUP-REP7-MERGE the reports merge thread and
                    // WAKEUP-RBT9-MERGE the schedule merge thread.
                    if (inputLine.equalsIgnoreCase("WAKEUP-CON4-MERGE"))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Notification Monitoring is waking up Robot Console Merge Request Monitoring Thread.");
                        }
                        try
                        {
                            if (consoleMergeRequestThread != null)
                            {
                                consoleMergeRequestThread.wakeup();
                            }
                            else
                            {
                                logger.debug("Robot Console Merge Request Monitoring Thread cannot be notified - " +
                                    "Robot Console Merge Request Monitoring Thread is not active!");
                            }
                        }
                        catch (Exception ex)
                        {
                            logger.error("Notification Monitoring encountered an error waking-up Robot Console Merge Request Monitoring Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-REP7-MERGE"))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Notification Monitoring is waking up Robot Reports Merge Request Monitoring Thread.");
                        }
                        try
                        {
                            if (reportsMergeRequestThread != null)
                            {
                                reportsMergeRequestThread.wakeup();
                            }
                            else
                            {
                                logger.debug("Robot Reports Merge Request Monitoring Thread cannot be notified - " +
                                    "Robot Reports Merge Request Monitoring Thread is not active!");
                            }
                        }
                        catch (Exception ex)
                        {
                            logger.error("Notification Monitoring encountered an error waking-up Robot Reports Merge Request Monitoring Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-RBT9-MERGE"))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Notification Monitoring is waking up Robot Schedule Merge Request Monitoring Thread.");
                        }
                        try
                        {
                            if (scheduleMergeRequestThread != null)
                            {
                                scheduleMergeRequestThread.wakeup();
                            }
                            else
                            {
                                logger.debug("Robot Schedule Merge Request Monitoring Thread cannot be notified - " +
                                    "Robot Schedule Merge Request Monitoring Thread is not active!");
                            }
                        }
                        catch (Exception ex)
                        {
                            logger.error("Notification Monitoring encountered an error waking-up Robot Schedule Merge Request Monitoring Thread!", ex);
                        }
                    }
                    // Wakes legacyProcessingThread, the same object that wakeupAllThreads and
                    // finishLegacyDQProcessingThread's manager relate to by name; only the field
                    // here is used.
                    if (inputLine.equalsIgnoreCase("WAKEUP-LEGACY-PROCESSOR"))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Notification Monitoring is waking up Legacy Status Processing Thread.");
                        }
                        try
                        {
                            if (legacyProcessingThread != null)
                            {
                                legacyProcessingThread.wakeup();
                            }
                            else
                            {
                                logger.debug("Legacy Status Processing Thread cannot be notified - " +
                                    "Legacy Status Processing Thread is not active!");
                            }
                        }
                        catch (Exception ex)
                        {
                            logger.error("Notification Monitoring encountered an error waking-up Legacy Status Processing Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-LEGACY-PACKET-STATUS"))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Notification Monitoring is waking up Legacy Packet Status Processing Thread.");
                        }
                        try
                        {
                            if (legacyPacketStatusThread != null)
                            {
                                legacyPacketStatusThread.wakeup();
                            }
                            else
                            {
                                logger.debug("Legacy Packet Status Processing Thread cannot be notified - " +
                                    "Legacy Packet Status Processing Thread is not active!");
                            }
                        }
                        catch (Exception ex)
                        {
                            logger.error("Notification Monitoring encountered an error waking-up Legacy Packet Status Processing Thread!", ex);
                        }
                    }
                    // The only path to nodeValidationServerThread in this class.
                    if (inputLine.equalsIgnoreCase("WAKEUP-LICENSE-VERIFY"))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Notification Monitoring is waking up the Node Validation Server Thread.");
                        }
                        try
                        {
                            if (nodeValidationServerThread != null)
                            {
                                nodeValidationServerThread.wakeup();
                            }
                            else
                            {
                                logger.debug("Node Validation Server Thread cannot be notified - " +
                                    "Node Validation Server Thread is not active!");
                            }
                        }
                        catch (Exception ex)
                        {
                            logger.error("Notification Monitoring encountered an error waking-up the Node Validation Server Thread!", ex);
                        }
                    }
                    // This token (WAKEUP-PERFORMANCE-METRICS) takes the form of:
                    //  WAKEUP-PERFORMANCE-METRICS:<datetime>:<interval>:<library>:<object>:<key>
                    try
                    {
                        // Every OK-acknowledged line is split here, but the fields are used only
                        // when the first one equals WAKEUP-PERFORMANCE-METRICS. Because split
                        // breaks on each colon, no field may itself contain one, or the later
                        // fields shift.
                        String[] parms = inputLine.split(":");
                        if (parms[0].equalsIgnoreCase("WAKEUP-PERFORMANCE-METRICS"))
                        {
                            // Fields past the sixth are ignored. A line with fewer than six fields
                            // throws ArrayIndexOutOfBoundsException, and a non-numeric interval
                            // throws NumberFormatException. The outer catch logs both, and no
                            // wake-up happens. Example:
                            // WAKEUP-PERFORMANCE-METRICS:D:15:LIB:OBJ:KEY gives datetime D,
                            // interval 15, library LIB, object OBJ and key KEY.
                            String datetime = parms[1];
                            int interval = Integer.valueOf(parms[2]);
                            String collectionLibraryName = parms[3];
                            String collectionObjectName = parms[4];
                            String collectionKey = parms[5];

                            if (logger.isDebugEnabled())
                            {
                                logger.debug("Notification Monitoring is waking up Performance Metrics Data Collection Thread.");
                            }

                            try
                            {
                                if (performanceMetricsDataCollectionThread != null)
                                {
                                    performanceMetricsDataCollectionThread.wakeup(datetime, interval, collectionLibraryName, collectionObjectName, collectionKey);
                                }
                                else
                                {
                                    logger.debug("Performance Metrics Data Collection Thread cannot be notified because it is not active.");
                                }
                            }
                            catch (Exception ex)
                            {
                                logger.error("Notification Monitoring encountered an error waking-up Performance Metrics Data Collection Thread.", ex);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.error("Notification Monitoring encountered an error waking-up Performance Metrics Data Collection Thread.", ex);
                    }
                    // WAKEUP-LICENSE reaches the group in wakeupAllThreads, which leaves out the
                    // three merge threads and the validation thread.
                    if (inputLine.equalsIgnoreCase("WAKEUP-LICENSE"))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Notification Monitoring is waking up all licensed threads.");
                        }
                        wakeupAllThreads();
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-OVERRIDE-START"))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Notification Monitoring is starting the Host Override.");
                        }
                        // The flag lives on nodePeer, so it affects the whole node, not just this
                        // connection, and it stays set after the client disconnects.
                        nodePeer.setOverrideHostToAlternate(true);
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-OVERRIDE-STOP"))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Notification Monitoring is stopping the Host Override.");
                        }
                        nodePeer.setOverrideHostToAlternate(false);
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-PERFORMANCE-START"))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Notification Monitoring is starting Performance Collection.");
                        }
                        // The local configuration flag is changed first. It is kept even if the
                        // host update below fails, since syncNodeConfiguration only logs its
                        // errors.
                        NodeConfig nodeConfig = (NodeConfig)nodePeer.getConfig();
                        nodeConfig.setDoPerformanceMetrics(true);
                        syncNodeConfiguration(new ProductIID(nodeConfig.getProductIID()), true);
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-PERFORMANCE-STOP"))
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("Notification Monitoring is stopping Performance Collection.");
                        }
                        NodeConfig nodeConfig = (NodeConfig)nodePeer.getConfig();
                        nodeConfig.setDoPerformanceMetrics(false);
                        // Mirror of the start branch with false. If the sync fails, the local and
                        // host values disagree until another start or stop succeeds.
                        syncNodeConfiguration(new ProductIID(nodeConfig.getProductIID()), false);
                    }
                }
                else if (outputLine.equalsIgnoreCase("BYE") &&
                         inputLine.equalsIgnoreCase("QUIT"))
                {
                    // Only a QUIT answered with BYE ends the conversation. A QUIT with any other
                    // reply leaves the loop reading.
                    disconnectFromClient(socket, in, out);
                    break;
                }
            }
        }

        /**
         * Wakes up all of the monitoring threads with a single message.
         */
        private void wakeupAllThreads()
        {
            // Reads the configuration once, so isDoProductMetrics is judged at the moment of the
            // call. Each worker is woken in its own try block, so one failure or null field does
            // not stop the rest. The order is status, the product metrics group, performance
            // collection, summarization, legacy processing, then legacy packet status.
            NodeConfig config = (NodeConfig)nodePeer.getConfig();
            try
            {
                if (statusThread != null)
                {
                    statusThread.wakeup();
                }
                else
                {
                    logger.debug("Status Monitoring Thread cannot be notified - Status Monitoring Thread is not active!");
                }
            }
            catch (Exception ex)
            {
                logger.error("Notification Monitoring encountered an error waking-up Status Monitoring Thread!", ex);
            }
            // With product metrics off, the five product collectors are skipped without any debug
            // line.
            if (config.isDoProductMetrics())
            {
                try
                {
                    if (networkProductMetricsDataCollectionThread != null)
                    {
                        networkProductMetricsDataCollectionThread.wakeup();
                    }
                    else
                    {
                        logger.debug("Network Product Metrics Data Collection Thread cannot be notified - It is not active!");
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Notification Monitoring encountered an error waking-up Network Product Metrics Data Collection Thread!", ex);
                }
                try
                {
                    if (consoleProductMetricsDataCollectionThread != null)
                    {
                        consoleProductMetricsDataCollectionThread.wakeup();
                    }
                    else
                    {
                        logger.debug("Console Product Metrics Data Collection Thread cannot be notified - It is not active!");
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Notification Monitoring encountered an error waking-up Console Product Metrics Data Collection Thread!", ex);
                }
                try
                {
                    if (scheduleProductMetricsDataCollectionThread != null)
                    {
                        scheduleProductMetricsDataCollectionThread.wakeup();
                    }
                    else
                    {
                        logger.debug("Schedule Product Metrics Data Collection Thread cannot be notified - It is not active!");
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Notification Monitoring encountered an error waking-up Schedule Product Metrics Data Collection Thread!", ex);
                }
                try
                {
                    if (saveProductMetricsDataCollectionThread != null)
                    {
                        saveProductMetricsDataCollectionThread.wakeup();
                    }
                    else
                    {
                        logger.debug("Save Product Metrics Data Collection Thread cannot be notified - It is not active!");
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Notification Monitoring encountered an error waking-up Save Product Metrics Data Collection Thread!", ex);
                }
                try
                {
                    if (reportsProductMetricsDataCollectionThread != null)
                    {
                        reportsProductMetricsDataCollectionThread.wakeup();
                    }
                    else
                    {
                        logger.debug("Reports Product Metrics Data Collection Thread cannot be notified - It is not active!");
                    }
                }
                catch (Exception ex)
                {
                    logger.error("Notification Monitoring encountered an error waking-up Reports Product Metrics Data Collection Thread!", ex);
                }
            }
            try
            {
                if (performanceMetricsDataCollectionThread != null)
                {
                    // The no-argument wakeup, unlike the five-argument call used for the
                    // WAKEUP-PERFORMANCE-METRICS token.
                    performanceMetricsDataCollectionThread.wakeup();
                }
                else
                {
                    logger.debug("Performance Metrics Data Collection Thread cannot be notified - It is not active!");
                }
            }
            catch (Exception ex)
            {
                logger.error("Notification Monitoring encountered an error waking-up Performance Metrics Data Collection Thread!", ex);
            }
            try
            {
                if (performanceMetricsDataSummarizationThread != null)
                {
                    performanceMetricsDataSummarizationThread.wakeup();
                }
                else
                {
                    logger.debug("Performance Metrics Data Summarization Thread cannot be notified - It is not active!");
                }
            }
            catch (Exception ex)
            {
                logger.error("Notification Monitoring encountered an error waking-up Performance Metrics Data Summarization Thread!", ex);
            }
            try
            {
                if (legacyProcessingThread != null)
                {
                    legacyProcessingThread.wakeup();
                }
                else
                {
                    logger.debug("Legacy Status Processing Thread cannot be notified - Legacy Status Processing Thread is not active!");
                }
            }
            catch (Exception ex)
            {
                logger.error("Notification Monitoring encountered an error waking-up Legacy Status Processing Thread!", ex);
            }
            try
            {
                if (legacyPacketStatusThread != null)
                {
                    legacyPacketStatusThread.wakeup();
                }
                else
                {
                    logger.debug("Legacy Packet Status Processing Thread cannot be notified - Legacy Packet Status Processing Thread is not active!");
                }
            }
            catch (Exception ex)
            {
                logger.error("Notification Monitoring encountered an error waking-up Legacy Packet Status Processing Thread!", ex);
            }
        }
    }

    /**
     * This is where we actually terminate the stream object
     * that is connected to the client - we check for nulls
     */
    private void disconnectFromClient(Socket socket, BufferedReader in, PrintWriter out)
    {
        // Accepts null for any argument, so callers can pass whatever they hold. Writer, reader
        // and socket are closed in that order, each in its own try, so one failed close does not
        // skip the others. Closing an already closed PrintWriter, BufferedReader or Socket has no
        // further effect, which matters because several paths can close the same connection. The
        // socket is not removed from connectionMap; its weak entry goes once the socket is
        // unreferenced.
        if (logger.isDebugEnabled())
        {
            if (socket != null)
            {
                logger.debug("Notification Monitoring is disconnecting from the Notification Client " +
                    socket.getInetAddress() + ":" + socket.getPort());
            }
            else
            {
                logger.debug("Notification Monitoring is disconnecting from an Indeterminable Notification Client.");
            }
        }

        // Clean up all our objects and their references.
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (Exception ex)
            {
                logger.debug("Notification Monitoring encountered an error disconnecting from the Notification Client.", ex);
            }
        }
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (Exception ex)
            {
                logger.debug("Notification Monitoring encountered an error disconnecting from the Notification Client.", ex);
            }
        }
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (Exception ex)
            {
                logger.debug("Notification Monitoring encountered an error disconnecting from the Notification Client.", ex);
            }
        }
    }

    /**
     * Sets the Status Monitoring Thread for this Notification Server.
     */
    public void setStatusMonitoringThread(StatusMonitoringThread statusThread)
    {
        // Replaces the worker used by later wake-ups. Talker threads read the field when a token
        // arrives, not when they start. Passing null turns the matching wake-ups into debug log
        // lines.
        this.statusThread = statusThread;
    }

    /**
     * Sets the Legacy DQ Processing Thread for this Notification Server.
     */
    public void setLegacyDQProcessingThread(LegacyDQProcessingThread legacyProcessor)
    {
        this.legacyProcessingThread = legacyProcessor;
    }

    /**
     * Sets the Legacy Packet Status Thread for this Notification Server.
     */
    public void setLegacyPacketStatusThread(LegacyPacketStatusThread legacyPacketStatusThread)
    {
        this.legacyPacketStatusThread = legacyPacketStatusThread;
    }

    /**
     * Sets the "Console" Merge Request Monitoring Thread for this Notification Server.
     */
    public void setConsoleMergeRequestMonitoringThread(ConsoleMergeRequestMonitoringThread consoleMergeRequestThread)
    {
        this.consoleMergeRequestThread = consoleMergeRequestThread;
    }

    /**
     * Sets the "Reports" Merge Request Monitoring Thread for this Notification Server.
     */
    public void setReportsMergeRequestMonitoringThread(ReportsMergeRequestMonitoringThread reportsMergeRequestThread)
    {
        this.reportsMergeRequestThread = reportsMergeRequestThread;
    }

    /**
     * Sets the "Schedule" Merge Request Monitoring Thread for this Notification Server.
     */
    public void setScheduleMergeRequestMonitoringThread(ScheduleMergeRequestMonitoringThread scheduleMergeRequestThread)
    {
        this.scheduleMergeRequestThread = scheduleMergeRequestThread;
    }

    /**
     * Sets the "Network" Product Metrics Data Collection Thread for this Notification Server.
     */
    public void setNetworkProductMetricsDataCollectionThread(ProductMetricsDataCollectionThread networkProductMetricsDataCollectionThread)
    {
        // Used only from wakeupAllThreads, and only while product metrics are enabled in the node
        // configuration.
        this.networkProductMetricsDataCollectionThread = networkProductMetricsDataCollectionThread;
    }

    /**
     * Sets the "Console" Product Metrics Data Collection Thread for this Notification Server.
     */
    public void setConsoleProductMetricsDataCollectionThread(ProductMetricsDataCollectionThread consoleProductMetricsDataCollectionThread)
    {
        this.consoleProductMetricsDataCollectionThread = consoleProductMetricsDataCollectionThread;
    }

    /**
     * Sets the "Schedule" Product Metrics Data Collection Thread for this Notification Server.
     */
    public void setScheduleProductMetricsDataCollectionThread(ProductMetricsDataCollectionThread scheduleProductMetricsDataCollectionThread)
    {
        this.scheduleProductMetricsDataCollectionThread = scheduleProductMetricsDataCollectionThread;
    }

    /**
     * Sets the "Save" Product Metrics Data Collection Thread for this Notification Server.
     */
    public void setSaveProductMetricsDataCollectionThread(ProductMetricsDataCollectionThread saveProductMetricsDataCollectionThread)
    {
        this.saveProductMetricsDataCollectionThread = saveProductMetricsDataCollectionThread;
    }

    /**
     * Sets the "Reports" Product Metrics Data Collection Thread for this Notification Server.
     */
    public void setReportsProductMetricsDataCollectionThread(ProductMetricsDataCollectionThread reportsProductMetricsDataCollectionThread)
    {
        this.reportsProductMetricsDataCollectionThread = reportsProductMetricsDataCollectionThread;
    }

    /**
     * Sets the Performance Metrics Data Collection Thread for this Notification Server.
     */
    public void setPerformanceMetricsDataCollectionThread(PerformanceMetricsDataCollectionThread performanceMetricsDataCollectionThread)
    {
        // Receives both the no-argument wakeup from wakeupAllThreads and the five-argument wakeup
        // parsed from WAKEUP-PERFORMANCE-METRICS lines.
        this.performanceMetricsDataCollectionThread = performanceMetricsDataCollectionThread;
    }

    /**
     * Sets the Performance Metrics Summarization Thread for this Notification Server.
     */
    public void setPerformanceMetricsDataSummarizationThread(PerformanceMetricsDataSummarizationThread performanceMetricsDataSummarizationThread)
    {
        // Woken only through WAKEUP-LICENSE.
        this.performanceMetricsDataSummarizationThread = performanceMetricsDataSummarizationThread;
    }

    /**
     * This method tells the connection to stop servicing it's port and to leave the port.
     */
    public void shutdown()
    {
        // The guard makes shutdown take effect once. fullShutdown calls it and so may outside
        // code, and later calls return without doing anything.
        if (!shuttingDown)
        {
            shuttingDown = true;

            logger.warn("Stopping Notification Monitoring!");

            // Cleared before the listener is closed, so when accept throws in run the loop
            // condition is already false and run ends.
            keepRunning = false;

            try
            {
                // Closing the listener is what unblocks the accept call in run. A null or already
                // closed serverSocket only throws into the ignored catch.
                serverSocket.close();
            }
            catch (Exception ex)
            {
            }

            // Closes every socket still in the weak map, which makes the owning talker threads'
            // readLine calls throw and end. Entries are not removed, and sockets already closed by
            // disconnectFromClient are closed again with no effect.
            Iterator<Socket> x = connectionMap.keySet().iterator();
            while (x.hasNext())
            {
                Socket s = x.next();
                try
                {
                    s.close();
                }
                catch (Exception ex2)
                {
                }
            }
        }
    }

    /**
     * This method returns TRUE if a shutdown of the Server Thread is occurring.
     */
    public boolean isShuttingDown()
    {
        // Reports the flag that shutdown sets. No code here clears it once it is true.
        return shuttingDown;
    }

    /**
     * Shuts down the node after a shutdown request from the notification client.
     */
    private void fullShutdown()
    {
        // Runs on the talker thread that received SHUTDOWN, after that client was disconnected.
        // The order matters: legacy data queue work is allowed to finish before the host is told,
        // and the host is told while the peer can still send. The listener is closed next, and the
        // peer container is stopped last.
        logger.warn("Notification Monitoring received a shutdown request." +
                     "  The Node will Shut Down!");

        // Let the legacy data queue processing finish first
        finishLegacyDQProcessingThread();

        // This will notify the host that we are shutting down!
        sendDisconnectingCommand();

        // This will shutdown our listener thread - since we finished all our communication
        shutdown();

        // And, finally, this will shutdown the Peer Container!
        nodePeer.shutdownNodePeer(false);
    }

    /**
     * This method simply tells the LegacyDQProcessingThreadDM to allow itself to shutdown when it has finished it's current processing.
     */
    private void finishLegacyDQProcessingThread()
    {
        // Uses getManager, unlike getManagerOrFail in run. If it yields null, the call below
        // throws and the catch logs it, so shutdown continues.
        LegacyDQProcessingThreadDM ldqdm = (LegacyDQProcessingThreadDM) ManagerRegistry
            .getManager("NETWORK.LegacyDQProcessingThreadDM");

        try
        {
            // We give ldqdm a chance to finish on its own, before we shutdown the node.
            logger.debug("Waiting for LegacyDQProcessingThread to complete.");
            // Blocks this talker thread for as long as shutdownAndWait takes. Any exception, not
            // only an interruption, is logged at debug level and the shutdown sequence moves on.
            ldqdm.shutdownAndWait();
        } catch (Exception e)
        {
            logger.debug("Interrupted while waiting for LegacyDQProcessingThread to end. ", e);
        }
    }

    /**
     * This is the method that is responsible for telling the host
     * that we are disconnecting Peer.
     */
    private void sendDisconnectingCommand()
    {
        // With no current host there is nobody to tell, so the method returns without sending or
        // logging.
        PeerDescriptor hostDescriptor = nodePeer.getCurrentHost();
        if (hostDescriptor != null)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Sending a Peer Disconnecting Command to the Host: " +
                    hostDescriptor.findName() + ":" + hostDescriptor.getPort());
            }

            // Create the ENVELOPE
            Envelope env = new Envelope();
            // Starts as an empty envelope and is replaced by the result of sendEnvelopeAndWait,
            // which may be null.
            Envelope responseEnv = new Envelope();
            CommandResponse response = null;

            // Send this on its way!
            try
            {
                // The command names this node as its source, while the envelope carries the host's
                // peer ID as its destination.
                PeerDisconnectingCommand cmd = new PeerDisconnectingCommand();
                // Assign me!
                cmd.setSource(nodePeer.getRemotePeerID());
                // Assign the destination host container
                env.setDestination(nodePeer.getCurrentHostPeerID());
                env.setPayload(cmd);
                // Waits up to shutdownResponseWaitTime, read from the configuration when run
                // started. A null result is treated as a timeout.
                responseEnv = nodePeer.sendEnvelopeAndWait(env, shutdownResponseWaitTime);
                if (responseEnv != null)
                {
                    // A payload of another type throws ClassCastException here, and the catch
                    // below logs it.
                    response = (CommandResponse)responseEnv.getPayload();
                }
                else
                {
                    logger.error("A timeout occurred while waiting for a Peer Disconnecting Response!");
                    logger.info("This timeout can be avoided by one of the following methods:");
                    logger.info("  Increase the Node Configuration's ShutdownCommandResponseWait to be a larger value.");
                }
            }
            catch (Exception ex)
            {
                logger.error("Error sending the Peer Disconnecting Command to the Host.", ex);
            }

            // Now lets see if we got anything from the remote system.
            if (response != null && response instanceof PeerDisconnectingResponse)
            {
                // The processor needs the suffix set before processResponse, and it receives both
                // the whole envelope and the typed response.
                PeerDisconnectingProcessor processor = new PeerDisconnectingProcessor();

                // Set the suffix so it knows what we're working with
                processor.setSuffix(suffix);

                // Let's let our helper process the response we got.
                processor.processResponse(nodePeer, responseEnv, (PeerDisconnectingResponse)response);
            }
            else
            {
                logger.error("Response received from the Host is not a valid Peer Disconnecting Response.");
            }
        }
    }

    /**
     * This is the method that is responsible for syncing the
     * local node's configuration on the remote host.
     */
    private void syncNodeConfiguration(ProductIID nodePIID, boolean doPerformanceMetrics)
    {
        try
        {
            // Looks up a NodeDM registered for the current host's peer ID under a name starting
            // with NETWORK.NodeDM. If none is found, nothing is sent.
            NodeDM remoteNodeDM = (NodeDM)ManagerRegistry.getManagerStartsWith(nodePeer.getCurrentHostPeerID(), "NETWORK.NodeDM");
            if (remoteNodeDM != null)
            {
                // Fetches this node's record on the host by product IID. With no record, nothing
                // is changed on the host.
                Node myRemoteConfig = remoteNodeDM.get(nodePIID);
                if (myRemoteConfig != null)
                {
                    myRemoteConfig.setCollectPerformanceMetrics(doPerformanceMetrics);
                    // Only the performance metrics flag is changed before the record is saved
                    // back.
                    remoteNodeDM.save(myRemoteConfig);
                }
            }
        }
        catch(Exception ex)
        {
            // Errors are logged and swallowed, so the caller's local configuration change stands
            // even when the host update fails.
            logger.error("Error sending a Updating Node Configuration on the Host.", ex);
        }
    }
}
