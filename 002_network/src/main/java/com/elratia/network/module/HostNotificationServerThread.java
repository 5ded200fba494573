/*
 * Listens on a local TCP port for notification clients and answers each line through a protocol
 * object. Some acknowledged commands become wakeups of worker threads, and one becomes a host
 * shutdown. run binds the port, records it through the configuration data area manager, then
 * accepts connections in a loop and hands each socket with its reader and writer to a
 * HostWalkieTalkie running on its own thread. shutdown sets shuttingDown and keepRunning, then
 * closes the server socket and the tracked client sockets. That makes accept and any blocked
 * readLine throw, and shuttingDown is what tells run not to rebind.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.dm.IConfigurationDataAreaManager;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostNotificationProtocol;
import com.elratia.network.peer.HostPeer;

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
 * Built with references to the worker threads it can wake, started as a Thread, and stopped
 * through shutdown, which is also reached from a client's SHUTDOWN command via fullShutdown.
 */
public class HostNotificationServerThread extends Thread {
    private static Logger logger = LogManager.getLogger(HostNotificationServerThread.class);
    /**
     * Replaced in run when the port is rebound after an unexpected close, so shutdown always
     * closes whichever instance is current.
     */
    private ServerSocket serverSocket;
    /**
     * Set once in run and reused unchanged when the listener is rebound after an unexpected close.
     */
    private int notifyPort;
    private HostPeer hostPeer;
    /**
     * Passed both to the ManagerRegistry lookup in run and to the PeerDisconnectingProcessor in
     * sendDisconnectingCommand.
     */
    private String suffix;
    /**
     * Loop condition for the accept loop; cleared by a failed bind, a failed rebind, or shutdown.
     */
    private boolean keepRunning;
    /**
     * Set only by shutdown and never reset, so it both makes shutdown run once and tells run's
     * SocketException handler that the close was requested.
     */
    private boolean shuttingDown;
    /**
     * Any of these worker references may be null; the talker checks each one before calling wakeup
     * and logs at debug when it is absent.
     */
    private ConsoleMergeRequestMonitoringThread consoleMergeRequestThread;
    private ReportsMergeRequestMonitoringThread reportsMergeRequestThread;
    private ScheduleMergeRequestMonitoringThread scheduleMergeRequestThread;
    private LegacyPacketThread legacyPacketThread;
    private LegacyDQProcessingThread legacyProcessingThread;
    private StatusEscalationMonitoringThread statusEscalationMonitoringThread;
    private StatusAcknowledgementMonitoringThread statusAcknowledgementMonitoringThread;
    private SNMPTrapMonitoringThread snmpTrapMonitoringThread;
    private PacketDistributionMonitoringThread packetDistributionThread;
    private HostValidationServerThread hostValidationServerThread;
    private HostSynchronizationProcessingThread synchronizationProcessingThread;
    /**
     * Accepted sockets are weak keys, so a socket no longer referenced elsewhere can drop out;
     * shutdown closes those still present. The stored port value is never read back.
     */
    private WeakHashMap<Socket, Integer> connectionMap;
    private static final int SHUTDOWN_RESPONSE_WAIT_TIME = 5000;

    /**
     * Only stores references; nothing is bound until run executes, and the map is created here so
     * shutdown can iterate it even if run has not started.
     */
    public HostNotificationServerThread(HostPeer peer, String aSuffix, ConsoleMergeRequestMonitoringThread aConsoleMergeRequestThread, ReportsMergeRequestMonitoringThread aReportsMergeRequestThread, ScheduleMergeRequestMonitoringThread aScheduleMergeRequestThread, LegacyPacketThread aLegacyPacketThread, LegacyDQProcessingThread aLegacyProcessor, StatusEscalationMonitoringThread aStatusEscalationMonitoringThread, StatusAcknowledgementMonitoringThread aStatusAcknowledgementMonitoringThread, SNMPTrapMonitoringThread aSNMPTrapMonitoringThread, PacketDistributionMonitoringThread aPacketDistributionMonitoringThread, HostValidationServerThread aHostValidationServerThread, HostSynchronizationProcessingThread aHostSynchronizationProcessingThread) {
        this.connectionMap = new WeakHashMap();
        this.hostPeer = peer;
        this.suffix = aSuffix;
        this.consoleMergeRequestThread = aConsoleMergeRequestThread;
        this.reportsMergeRequestThread = aReportsMergeRequestThread;
        this.scheduleMergeRequestThread = aScheduleMergeRequestThread;
        this.legacyPacketThread = aLegacyPacketThread;
        this.legacyProcessingThread = aLegacyProcessor;
        this.statusEscalationMonitoringThread = aStatusEscalationMonitoringThread;
        this.statusAcknowledgementMonitoringThread = aStatusAcknowledgementMonitoringThread;
        this.snmpTrapMonitoringThread = aSNMPTrapMonitoringThread;
        this.packetDistributionThread = aPacketDistributionMonitoringThread;
        this.hostValidationServerThread = aHostValidationServerThread;
        this.synchronizationProcessingThread = aHostSynchronizationProcessingThread;
    }

    public void run() {
        // Reset at the start so a failed bind below leaves keepRunning false and the method falls
        // straight through.
        this.serverSocket = null;
        this.keepRunning = true;
        Thread currentThread = Thread.currentThread();
        currentThread.setName("Host Notification Thread");
        // Priority 3 is below Thread.NORM_PRIORITY (5), so the listener yields to normally
        // prioritised threads.
        currentThread.setPriority(3);
        HostConfig config = (HostConfig)this.hostPeer.getConfig();
        this.notifyPort = config.getNotificationPort();
        // A configured port of 0 counts as unset, so for example a config returning 0 makes the
        // thread listen on HostConfig.DEFAULT_NOTIFICATION_PORT instead.
        if (this.notifyPort == 0)
            this.notifyPort = HostConfig.DEFAULT_NOTIFICATION_PORT;
        if (logger.isDebugEnabled())
            logger.debug("Starting Notification Monitoring Thread on Port " + this.notifyPort + "...");
        try {
            // Backlog of 10 pending connections, bound to the address that localhost resolves to,
            // so clients must connect through that local interface.
            this.serverSocket = new ServerSocket(this.notifyPort, 10, InetAddress.getByName("localhost"));
        } catch (IOException ioe) {
            logger.error("Notification Monitoring could not listen on Port: " + this.notifyPort + ".", ioe);
            // With keepRunning false both the configuration update and the accept loop are
            // skipped, and the thread ends after logging.
            this.keepRunning = false;
        }
        // Only a successful bind reaches this point, so the saved port is the one actually
        // listening, including the default chosen above; a failure to save is logged and the
        // listener still runs.
        if (this.keepRunning)
            try {
                logger.debug("Updating RBNCONFIG with Host Configuration.");
                IConfigurationDataAreaManager dataAreaDM = (IConfigurationDataAreaManager)ManagerRegistry.getManager("NETWORK.IConfigurationDataAreaManagerDM", this.suffix);
                dataAreaDM.saveNotificationPort(this.notifyPort);
            } catch (Exception ex) {
                logger.error("Error updating the Host Configuration Data Area.", ex);
            }
        // Declared outside the loop so the catch handlers can pass the most recently accepted
        // socket and streams to disconnectFromClient.
        Socket socket = null;
        PrintWriter out = null;
        BufferedReader in = null;
        while (this.keepRunning)
            try {
                // Blocks until a client connects; when shutdown closes the server socket, this
                // throws SocketException, which is how the loop is broken.
                socket = this.serverSocket.accept();
                // The writer is created with auto-flush, and the talker also flushes after each
                // println.
                out = new PrintWriter(socket.getOutputStream(), true);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                if (logger.isTraceEnabled())
                    logger.trace("Notification Monitoring received a connection from the Notification Client " + socket.getInetAddress() + ":" + socket.getPort());
                // Recorded so shutdown can close the connection and unblock the talker thread
                // reading from it.
                this.connectionMap.put(socket, new Integer(socket.getPort()));
                // The talker runs on its own thread, so a slow or idle client never holds up
                // accepting the next connection.
                Thread talkerThread = new Thread(new HostWalkieTalkie(socket, in, out));
                try {
                    // If building the descriptive name throws, a generic name is used instead, so
                    // the thread still starts.
                    talkerThread.setName("Host Communicating to the Notification Client " + socket.getInetAddress() + socket.getPort());
                } catch (Exception e) {
                    talkerThread.setName("Host Communicating to an Indeterminable Notification Client");
                }
                talkerThread.start();
            } catch (SocketException e) {
                if (!this.shuttingDown) {
                    logger.error("Notification Monitoring encountered an error.", e);
                    // Closes the last accepted connection's streams before trying to restore the
                    // listener.
                    disconnectFromClient(socket, in, out);
                    logger.warn("Notification Monitoring's Port " + this.notifyPort + " has been unexpectedly closed...it will be restarted. ");
                    try {
                        // The old listener is closed first so the port can be bound again; a
                        // failure to close is ignored.
                        this.serverSocket.close();
                    } catch (Exception ignore) {
                    }
                    // Kept true so the loop resumes accepting once the new listener is bound.
                    this.keepRunning = true;
                    try {
                        // Rebinds with the same port, backlog and address as the first bind.
                        this.serverSocket = new ServerSocket(this.notifyPort, 10, InetAddress.getByName("localhost"));
                        logger.warn("Notification Monitoring's Port " + this.notifyPort + " has been reopened...A shutdown was not requested.");
                    } catch (IOException ioe) {
                        logger.error("Notification Monitoring could not listen on Port: " + this.notifyPort + ".", e);
                        // If the port cannot be rebound, the loop ends and the thread terminates.
                        this.keepRunning = false;
                    }
                }
            } catch (Exception e) {
                logger.error("Notification Monitoring encountered an error.", e);
                disconnectFromClient(socket, in, out);
            }
    }

    /**
     * Closes the writer, the reader and then the socket, each guarded by its own null check and
     * try, so a failure closing one still lets the others close. It is called from run's error
     * paths and from every exit of a talker thread. It does not remove the socket from
     * connectionMap.
     */
    private void disconnectFromClient(Socket aSocket, BufferedReader in, PrintWriter out) {
        if (aSocket != null) {
            logger.debug("Notification Monitoring is disconnecting from the Notification Client " + aSocket.getInetAddress() + ":" + aSocket.getPort());
        } else {
            logger.debug("Notification Monitoring is disconnecting from an Indeterminable Notification Client.");
        }
        if (out != null)
            try {
                out.close();
            } catch (Exception ex) {
                logger.debug("Notification Monitoring encountered an error disconnecting from Notification Client.", ex);
            }
        if (in != null)
            try {
                in.close();
            } catch (Exception ex) {
                logger.debug("Notification Monitoring encountered an error disconnecting from Notification Client.", ex);
            }
        if (aSocket != null)
            try {
                aSocket.close();
            } catch (Exception ex) {
                logger.debug("Notification Monitoring encountered an error disconnecting from Notification Client.", ex);
            }
    }

    /**
     * Lets the caller swap the console merge thread after construction; the talker reads the field
     * each time the matching command arrives.
     */
    public void setConsoleMergeRequestMonitoringThread(ConsoleMergeRequestMonitoringThread aConsoleMergeRequestThread) {
        this.consoleMergeRequestThread = aConsoleMergeRequestThread;
    }

    /**
     * Replaces the reports merge thread that the matching wakeup command reaches.
     */
    public void setReportsMergeRequestMonitoringThread(ReportsMergeRequestMonitoringThread aReportsMergeRequestThread) {
        this.reportsMergeRequestThread = aReportsMergeRequestThread;
    }

    /**
     * Replaces the schedule merge thread that the matching wakeup command reaches.
     */
    public void setScheduleMergeRequestMonitoringThread(ScheduleMergeRequestMonitoringThread aScheduleMergeRequestThread) {
        this.scheduleMergeRequestThread = aScheduleMergeRequestThread;
    }

    /**
     * Runs its body at most once per instance. Both flags are set before the server socket is
     * closed, so the SocketException thrown in run sees shuttingDown and exits rather than
     * rebinding. Closing each tracked client socket makes any readLine blocked in a talker throw,
     * which sends that talker to disconnectFromClient.
     */
    public void shutdown() {
        if (!this.shuttingDown) {
            logger.warn("Stopping Notification Monitoring!");
            this.shuttingDown = true;
            this.keepRunning = false;
            try {
                // Before run has bound a socket this field is null, and the resulting exception is
                // swallowed here.
                this.serverSocket.close();
            } catch (Exception exception) {
            }
            Iterator<Socket> socketIterator = this.connectionMap.keySet().iterator();
            while (socketIterator.hasNext()) {
                Socket socket = socketIterator.next();
                try {
                    // Each socket is closed independently, so one failure does not stop the rest
                    // from closing.
                    socket.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Reports the flag set by shutdown; it stays true once set.
     */
    public boolean isShuttingDown() {
        return this.shuttingDown;
    }

    /**
     * Reached only from a talker that got an OK reply to SHUTDOWN. Each connected host is told
     * first, while hostPeer is still running and able to send. A failure for one host is logged
     * and the loop moves on to the next. After that, this listener is stopped and then the host
     * peer is shut down with false.
     */
    private void fullShutdown() {
        logger.warn("Notification Monitoring received a shutdown request.  The Host will Shut Down!");
        PeerID[] remoteHostList = this.hostPeer.getConnectedHosts();
        for (int i = 0; i < remoteHostList.length; i++) {
            try {
                sendDisconnectingCommand(remoteHostList[i]);
            } catch (Exception ex) {
                logger.warn("Error notifying Remote Host of shutdown", ex);
            }
        }
        shutdown();
        this.hostPeer.shutdownHostPeer(false);
    }

    /**
     * Does nothing when the peer ID has no descriptor. Otherwise it sends a
     * PeerDisconnectingCommand whose source is this host's remote peer ID, and waits with a wait
     * value of 5000. A null reply is treated as a timeout. Only a reply whose payload is a
     * PeerDisconnectingResponse is passed on to a PeerDisconnectingProcessor.
     */
    private void sendDisconnectingCommand(PeerID remoteHostPeerID) {
        PeerDescriptor hostDescriptor = remoteHostPeerID.getPeerDescriptor();
        if (hostDescriptor != null) {
            if (logger.isDebugEnabled())
                logger.debug("Sending a Peer Disconnecting Command to the Host: " + hostDescriptor.findName() + ":" + hostDescriptor.getPort());
            Envelope env = new Envelope();
            // This placeholder is overwritten by the return value of sendEnvelopeAndWait, so after
            // a timeout it holds null.
            Envelope responseEnv = new Envelope();
            CommandResponse response = null;
            try {
                PeerDisconnectingCommand cmd = new PeerDisconnectingCommand();
                cmd.setSource(this.hostPeer.getRemotePeerID());
                env.setDestination(remoteHostPeerID);
                env.setPayload(cmd);
                responseEnv = this.hostPeer.sendEnvelopeAndWait(env, 5000);
                if (responseEnv != null) {
                    // A payload that is not a CommandResponse throws here; the catch below logs it
                    // and response stays null, so the else branch runs.
                    response = (CommandResponse)responseEnv.getPayload();
                } else {
                    logger.debug("A timeout occurred while waiting for a Peer Disconnecting Response!");
                }
            } catch (Exception ex) {
                logger.error("Error sending the Peer Disconnecting Command to the Host.", ex);
            }
            if (response != null && response instanceof PeerDisconnectingResponse) {
                // The processor gets this thread's suffix before handling the response, so it
                // works with the same suffix used in run.
                PeerDisconnectingProcessor processor = new PeerDisconnectingProcessor();
                processor.setSuffix(this.suffix);
                processor.processResponse(this.hostPeer, responseEnv, (PeerDisconnectingResponse)response);
            } else {
                logger.debug("Response received from the Host is not a valid Peer Disconnecting Response.");
            }
        }
    }

    /**
     * Serves one client connection on its own thread. Each instance creates its own
     * HostNotificationProtocol, so protocol state is never shared between clients.
     */
    class HostWalkieTalkie implements Runnable {
        private HostNotificationProtocol protocol;

        private Socket socket;

        private BufferedReader in;

        private PrintWriter out;

        HostWalkieTalkie(Socket aSocket, BufferedReader in, PrintWriter out) {
            this.socket = aSocket;
            this.in = in;
            this.out = out;
            this.protocol = new HostNotificationProtocol();
        }

        /**
         * Sends the protocol's reply to a synthetic CONNECT request before reading anything from
         * the client. Each failure (greeting, read, servicing, write) closes the connection and
         * ends the thread.
         */
        public void run() {
            try {
                String outputLine = this.protocol.serviceRequest("CONNECT");
                this.out.println(outputLine);
                this.out.flush();
                if (logger.isTraceEnabled())
                    logger.trace("Notification Monitoring Sent: " + outputLine);
            } catch (Exception ex) {
                logger.error("Notification Monitoring encountered an error processing input!", ex);
                HostNotificationServerThread.this.disconnectFromClient(this.socket, this.in, this.out);
                return;
            }
            // One iteration per line from the client: read it, get the protocol reply, send the
            // reply, then act on the input line according to that reply.
            while (true) {
                String inputLine;
                try {
                    inputLine = this.in.readLine();
                } catch (Exception ex) {
                    logger.error("Notification Monitoring encountered an error reading input!", ex);
                    HostNotificationServerThread.this.disconnectFromClient(this.socket, this.in, this.out);
                    return;
                }
                if (logger.isTraceEnabled())
                    logger.trace("Notification Monitoring Received: " + inputLine);
                // readLine returns null at end of stream, meaning the client closed its side, so
                // the connection is released and the thread ends.
                if (inputLine == null) {
                    HostNotificationServerThread.this.disconnectFromClient(this.socket, this.in, this.out);
                    return;
                }
                String outputLine;
                try {
                    // The protocol decides the reply; what follows depends only on that reply text
                    // and the input line.
                    outputLine = this.protocol.serviceRequest(inputLine);
                } catch (Exception ex) {
                    logger.error("Notification Monitoring encountered an error sending output!", ex);
                    HostNotificationServerThread.this.disconnectFromClient(this.socket, this.in, this.out);
                    return;
                }
                try {
                    if (logger.isTraceEnabled())
                        logger.trace("Notification Monitoring Sent: " + outputLine);
                    // The reply is sent before any wakeup or shutdown below, so the client always
                    // sees the acknowledgement first.
                    this.out.println(outputLine);
                    this.out.flush();
                } catch (Exception ex) {
                    logger.error("Notification Monitoring encountered an error sending output!", ex);
                    HostNotificationServerThread.this.disconnectFromClient(this.socket, this.in, this.out);
                    return;
                }
                // Any reply beginning with APP OK, in any case, is sent without further action,
                // and the loop reads the next line.
                if (outputLine.toUpperCase().startsWith("APP OK")) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Notification Monitoring sent APP_OK response.");
                        logger.trace("Notification Monitoring Sent: " + outputLine);
                    }
                    continue;
                }
                // Commands act only when the reply is exactly OK, ignoring case. For example,
                // input wakeup-snmp with reply OK wakes the SNMP trap thread. The same input with
                // any reply other than OK, APP OK or BYE does nothing, and the loop reads the next
                // line.
                if (outputLine.equalsIgnoreCase("OK")) {
                    // This connection is closed first, and then fullShutdown runs on this talker
                    // thread, notifying remote hosts and stopping the peer.
                    if (inputLine.equalsIgnoreCase("SHUTDOWN")) {
                        HostNotificationServerThread.this.disconnectFromClient(this.socket, this.in, this.out);
                        HostNotificationServerThread.this.fullShutdown();
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-CON4-MERGE")) {
                        if (HostNotificationServerThread.logger.isDebugEnabled())
                            HostNotificationServerThread.logger.debug("Notification Monitoring is waking up Robot Console Merge Request Monitoring Thread.");
                        try {
                            // Null when the console merge thread was never supplied; that case is
                            // logged at debug and the connection continues.
                            if (HostNotificationServerThread.this.consoleMergeRequestThread != null) {
                                HostNotificationServerThread.this.consoleMergeRequestThread.wakeup();
                            } else {
                                HostNotificationServerThread.logger.debug("Robot Console Merge Request Monitoring Thread cannot be notified - Robot Console Merge Request Monitoring Thread is not active!");
                            }
                        } catch (Exception ex) {
                            HostNotificationServerThread.logger.error("Notification Monitoring encountered an error waking-up Robot Console Merge Request Monitoring Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-REP7-MERGE")) {
                        if (HostNotificationServerThread.logger.isDebugEnabled())
                            HostNotificationServerThread.logger.debug("Notification Monitoring is waking up Robot Reports Merge Request Monitoring Thread.");
                        try {
                            // Null when the reports merge thread was never supplied; that case is
                            // only logged.
                            if (HostNotificationServerThread.this.reportsMergeRequestThread != null) {
                                HostNotificationServerThread.this.reportsMergeRequestThread.wakeup();
                            } else {
                                HostNotificationServerThread.logger.debug("Robot Reports Merge Request Monitoring Thread cannot be notified - Robot Reports Merge Request Monitoring Thread is not active!");
                            }
                        } catch (Exception ex) {
                            HostNotificationServerThread.logger.error("Notification Monitoring encountered an error waking-up Robot Reports Merge Request Monitoring Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-RBT9-MERGE")) {
                        if (HostNotificationServerThread.logger.isDebugEnabled())
                            HostNotificationServerThread.logger.debug("Notification Monitoring is waking up Robot Schedule Merge Request Monitoring Thread.");
                        try {
                            // Null when the schedule merge thread was never supplied; that case is
                            // only logged.
                            if (HostNotificationServerThread.this.scheduleMergeRequestThread != null) {
                                HostNotificationServerThread.this.scheduleMergeRequestThread.wakeup();
                            } else {
                                HostNotificationServerThread.logger.debug("Robot Schedule Merge Request Monitoring Thread cannot be notified - Robot Schedule Merge Request Monitoring Thread is not active!");
                            }
                        } catch (Exception ex) {
                            HostNotificationServerThread.logger.error("Notification Monitoring encountered an error waking-up Robot Schedule Merge Request Monitoring Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-LEGACY-PROCESSOR")) {
                        if (HostNotificationServerThread.logger.isDebugEnabled())
                            HostNotificationServerThread.logger.debug("Notification Monitoring is waking up Legacy Status Processing Thread.");
                        try {
                            // Null when the legacy processing thread was never supplied; that case
                            // is only logged.
                            if (HostNotificationServerThread.this.legacyProcessingThread != null) {
                                HostNotificationServerThread.this.legacyProcessingThread.wakeup();
                            } else {
                                HostNotificationServerThread.logger.debug("Legacy Status Processing Thread cannot be notified - Legacy Status Processing Thread is not active!");
                            }
                        } catch (Exception ex) {
                            HostNotificationServerThread.logger.error("Notification Monitoring encountered an error waking-up Legacy Status Processing Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-LEGACY-PACKET")) {
                        if (HostNotificationServerThread.logger.isDebugEnabled())
                            HostNotificationServerThread.logger.debug("Notification Monitoring is waking up the Legacy Packet Support Thread.");
                        try {
                            // Null when the legacy packet thread was never supplied; that case is
                            // only logged.
                            if (HostNotificationServerThread.this.legacyPacketThread != null) {
                                HostNotificationServerThread.this.legacyPacketThread.wakeup();
                            } else {
                                HostNotificationServerThread.logger.debug("Legacy Packet Support Thread cannot be notified - Legacy Packet Support Thread is not active!");
                            }
                        } catch (Exception ex) {
                            HostNotificationServerThread.logger.error("Notification Monitoring encountered an error waking-up the Legacy Packet Support Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-STATUS-ESCALATION")) {
                        if (HostNotificationServerThread.logger.isDebugEnabled())
                            HostNotificationServerThread.logger.debug("Notification Monitoring is waking up the Status Escalation Monitoring Thread.");
                        try {
                            // Null when the status escalation thread was never supplied; that case
                            // is only logged.
                            if (HostNotificationServerThread.this.statusEscalationMonitoringThread != null) {
                                HostNotificationServerThread.this.statusEscalationMonitoringThread.wakeup();
                            } else {
                                HostNotificationServerThread.logger.debug("Status Escalation Monitoring Thread cannot be notified - Status Escalation Monitoring Thread is not active!");
                            }
                        } catch (Exception ex) {
                            HostNotificationServerThread.logger.error("Notification Monitoring encountered an error waking-up the Status Escalation Monitoring Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-STATUS-ACK")) {
                        if (HostNotificationServerThread.logger.isDebugEnabled())
                            HostNotificationServerThread.logger.debug("Notification Monitoring is waking up the Status Acknowledgement Monitoring Thread.");
                        try {
                            // Null when the status acknowledgement thread was never supplied; that
                            // case is only logged.
                            if (HostNotificationServerThread.this.statusAcknowledgementMonitoringThread != null) {
                                HostNotificationServerThread.this.statusAcknowledgementMonitoringThread.wakeup();
                            } else {
                                HostNotificationServerThread.logger.debug("Status Acknowledgement Monitoring Thread cannot be notified - Status Escalation Monitoring Thread is not active!");
                            }
                        } catch (Exception ex) {
                            HostNotificationServerThread.logger.error("Notification Monitoring encountered an error waking-up the Status Acknowledgement Monitoring Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-SNMP")) {
                        if (HostNotificationServerThread.logger.isDebugEnabled())
                            HostNotificationServerThread.logger.debug("Notification Monitoring is waking up the SNMP Trap Monitoring Thread.");
                        try {
                            // Null when the SNMP trap thread was never supplied; that case is only
                            // logged.
                            if (HostNotificationServerThread.this.snmpTrapMonitoringThread != null) {
                                HostNotificationServerThread.this.snmpTrapMonitoringThread.wakeup();
                            } else {
                                HostNotificationServerThread.logger.debug("SNMP Trap Monitoring Thread cannot be notified - SNMP Trap Monitoring Thread is not active!");
                            }
                        } catch (Exception ex) {
                            HostNotificationServerThread.logger.error("Notification Monitoring encountered an error waking-up the SNMP Trap Monitoring Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-PACKET-DISTRIBUTION")) {
                        if (HostNotificationServerThread.logger.isDebugEnabled())
                            HostNotificationServerThread.logger.debug("Notification Monitoring is waking up the Packet Distribution Monitoring Thread.");
                        try {
                            // Null when the packet distribution thread was never supplied; that
                            // case is only logged.
                            if (HostNotificationServerThread.this.packetDistributionThread != null) {
                                HostNotificationServerThread.this.packetDistributionThread.wakeup();
                            } else {
                                HostNotificationServerThread.logger.debug("Packet Distribution Monitoring Thread cannot be notified - Packet Distribution Monitoring Thread is not active!");
                            }
                        } catch (Exception ex) {
                            HostNotificationServerThread.logger.error("Notification Monitoring encountered an error waking-up the Packet Distribution Monitoring Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-LICVFY")) {
                        if (HostNotificationServerThread.logger.isDebugEnabled())
                            HostNotificationServerThread.logger.debug("Notification Monitoring is waking up the Host Validation Server Thread.");
                        try {
                            // Null when the host validation thread was never supplied; that case
                            // is only logged.
                            if (HostNotificationServerThread.this.hostValidationServerThread != null) {
                                HostNotificationServerThread.this.hostValidationServerThread.wakeup();
                            } else {
                                HostNotificationServerThread.logger.debug("Host Validation Server Thread cannot be notified - Host Validation Server Thread is not active!");
                            }
                        } catch (Exception ex) {
                            HostNotificationServerThread.logger.error("Notification Monitoring encountered an error waking-up the Host Validation Server Thread!", ex);
                        }
                    }
                    if (inputLine.equalsIgnoreCase("WAKEUP-CONFIG")) {
                        if (HostNotificationServerThread.logger.isDebugEnabled())
                            HostNotificationServerThread.logger.debug("Notification Monitoring is waking up to process synchronization.");
                        try {
                            if (HostNotificationServerThread.this.synchronizationProcessingThread != null) {
                                // Unlike the other wakeups, this one passes an argument of 1 to
                                // the synchronization thread.
                                HostNotificationServerThread.this.synchronizationProcessingThread.wakeup(1);
                                // Skips the not-active log below once the wakeup call has returned
                                // normally.
                                continue;
                            }
                            HostNotificationServerThread.logger.debug("Host Synchronization Processing Thread cannot be notified - Host Synchronization Processing Thread is not active!");
                        } catch (Exception ex) {
                            HostNotificationServerThread.logger.error("Notification Monitoring encountered an error processing synchronization.", ex);
                        }
                    }
                    // An OK reply never closes the connection (apart from the SHUTDOWN path
                    // above); the loop goes on to read the next line.
                    continue;
                }
                // The connection ends only when QUIT gets BYE. A BYE reply to any other input, or
                // any unrecognised reply, leaves the loop reading the next line.
                if (outputLine.equalsIgnoreCase("BYE") && inputLine.equalsIgnoreCase("QUIT")) {
                    HostNotificationServerThread.this.disconnectFromClient(this.socket, this.in, this.out);
                    return;
                }
            }
        }
    }
}
