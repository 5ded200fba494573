package com.elratia.common.tl;

import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.ex.EnvelopeException;
import com.elratia.common.tl.ex.InvalidCredentialsException;
import com.elratia.common.tl.ex.PeerAlreadyConnectedException;
import com.elratia.common.tl.ex.PeerConnectException;
import com.elratia.common.tl.ex.PeerDisconnectedException;
import com.elratia.common.tl.processor.impl.PingCommand;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class PeerProtocolRunner extends PeerRunner implements IPeer {
    // Our states
    private static final int WAITING_FOR_THEIR_CONNECT_REQUEST = 1;
    private static final int WAITING_FOR_OUR_CONNECT_RESPONSE = 2;
    private static final int TRUSTED_CONNECTION = 3;
    private static final int CONNECTION_CLOSED = -1;
    private static final int CLOSE_OUR_CONNECTION = -2;

    // This is the same as closed, but we won't talk to the peer
    private static final int CONNECTION_TIMED_OUT = -3;

    // Our logger
    private static final Logger logger = LogManager.getLogger(PeerProtocolRunner.class);

    // The protocol to communicate on
    private SocketProtocol protocol;

    // The thread our socket is using to communicate on
    private Thread socketThread;

    private int readFailure;
    private int writeFailure;

    // The current mode of our peer runner
    private int state;

    private SocketProtocol.ReceivedObject receivedObject;

    // The object to send back with the next sendResponse. This is set in
    // generateResponse.
    private Serializable response;

    // Our credentials
    private Serializable credentials;

    private Object connectResult;

    private Object connectLockObject;

    private ThreadLocal threadMarker;

    private boolean addOurselfToRoutingTable;

    PeerProtocolRunner(Peer parentPeer, SocketProtocol protocol, Serializable credentials) {
        super(parentPeer, protocol.getIdentification());

        ValidationHelper.checkForNull("Protocol", protocol);
        ValidationHelper.checkForNull("Credentials", credentials);

        this.protocol = protocol;
        this.credentials = credentials;

        this.connectLockObject = new Object();
        this.threadMarker = new PeerRunner.ThreadMarker();
    }

    private void changeState(int newState) {
        String name = null;

        switch (newState) {
        case WAITING_FOR_THEIR_CONNECT_REQUEST:
            name = "Waiting for initial CR from " + who;
            break;
        case WAITING_FOR_OUR_CONNECT_RESPONSE:
            name = "Waiting for CR response from " + who;
            break;
        case TRUSTED_CONNECTION:
            name = "Connected to " + getPeerID();
            break;
        case CLOSE_OUR_CONNECTION:
            name = "Disconnecting from " + getPeerID();
            break;
        case CONNECTION_CLOSED:
            name = "Finished with " + getPeerID();
            break;
        case CONNECTION_TIMED_OUT:
            name = "Connection timed out to " + getPeerID();
            break;
        default:
            name = "Unknown state with " + who;
            break;
        }

        socketThread.setName(name);

        // This connection timed out, so we no longer care
        // about future responses; go straight to the
        // CONNECTION_CLOSED state.
        if (newState == CONNECTION_TIMED_OUT) {
            // A timed-out connection is stored as CONNECTION_CLOSED. It goes through the timeout
            // case only so that the thread name records why the connection ended.
            this.state = CONNECTION_CLOSED;
        } else {
            this.state = newState;
        }
    }

    @Override
    public void close() {
        close(CLOSE_OUR_CONNECTION);
    }

    private void close(int closeState) {
        if (closeState == CONNECTION_TIMED_OUT) {
            // A timeout uses closeHard rather than close, so nothing more is exchanged with a peer
            // that never answered.
            protocol.closeHard();
        } else {
            protocol.close();
        }
        changeState(closeState);

        super.close();
    }

    InetAddress getInetAddress() {
        return protocol.getSocketInetAddress();
    }

    @Override
    public int getBacklog() {
        return protocol.getBacklog();
    }

    private void generateResponse() {
        // Clear any previous response.
        response = null;

        if (state == CLOSE_OUR_CONNECTION) {
            response = new DisconnectRequest();
            return;
        }

        if (receivedObject == null) {
            return;
        }

        // We have a response to build.
        Object received = receivedObject.object;

        if (received == null) {
            return;
        }

        if (received instanceof DisconnectRequest) {
            changeState(CONNECTION_CLOSED);
            return;
        }

        if (state == WAITING_FOR_THEIR_CONNECT_REQUEST) {
            // We should be expecting a connection request.
            ConnectRequest connectRequest = null;

            if (received instanceof ConnectRequest) {
                connectRequest = (ConnectRequest) received;
                handleConnect(connectRequest);

                // The state moves on unless handleConnect rejected the request and set
                // CLOSE_OUR_CONNECTION. In that case the rejection response is sent and the
                // connection closes.
                if (state != CLOSE_OUR_CONNECTION) {
                    changeState(WAITING_FOR_OUR_CONNECT_RESPONSE);
                } else {
                    // Our own connect then ends with the rejection instead of waiting for an answer.
                    synchronized (connectLockObject) {
                        if (connectResult == null) {
                            connectResult = response;
                        }
                        connectLockObject.notifyAll();
                    }
                }
            } else {
                String message = "Expected ConnectRequest, received " + received.getClass().getName() + ": " + received;

                logger.trace(message);

                response = new PeerConnectException(message);

                changeState(CLOSE_OUR_CONNECTION);
            }

            return;
        }

        // In this state the first object received is taken as their answer to our ConnectRequest.
        // A PeerID means success. Anything else, such as an exception, ends the connection.
        if (state == WAITING_FOR_OUR_CONNECT_RESPONSE) {
            // We've received their answer to our connectRequest

            // Record their first reply as the response. This will likely
            // be the same as connectResult except for use with the loopback
            // peer runner.
            if (connectResult == null) {
                connectResult = received;
            }

            if (connectResult instanceof PeerID) {
                changeState(TRUSTED_CONNECTION);

                // The routing entry is added only once the handshake has succeeded in both
                // directions, and only once per connection.
                if (addOurselfToRoutingTable) {
                    parentPeer.addPeerToRoutingTable(this);
                    addOurselfToRoutingTable = false;
                }
            } else {
                changeState(CLOSE_OUR_CONNECTION);
            }

            // This wakes waitForConnection, whether the outcome was success or failure.
            synchronized (connectLockObject) {
                connectLockObject.notifyAll();
            }

            return;
        }

        if ((state == TRUSTED_CONNECTION) && (received instanceof Envelope)) {
            Envelope envelope = (Envelope) received;

            try {
                int whatHappened = handleEnvelope(envelope);

                // Return code 1 means the envelope was handled here and gets an immediate "ok".
                // Return code 2 comes from forwardEnvelope, whose ForwardingRunner sends the reply
                // itself.
                if (whatHappened == 1) {
                    response = "ok";
                } else if (whatHappened == 2) {
                    // See the note in 'forwardEnvelope'. If the remote
                    // peer is looping on itself, then we wants the
                    // sendResponse call 'later', that is when the
                    // envelope is actually 'delivered' by it's originating
                    // peer.
                    response = null;
                } else {
                    logger.debug("Unknown return code from 'handleEnvelope' " + whatHappened);

                    throw new EnvelopeException(
                            "Unknown handling of envelope " + envelope.getArbitraryID() + " on peer " + ourPeerID,
                            envelope);
                }
            } catch (EnvelopeException ex) {
                response = ex;
            }

            return;
        }

        // We act differently if the received object was actually a Throwable,
        // probably an indication that the remote peer could not handle the
        // object.
        //
        if (received instanceof Throwable) {
            logger.trace("The remote peer " + who + " was unable to  accept an object.", (Throwable) received);

            response = null;

            return;
        }

        logger.trace(
                "Don't know what kind of response to generate for " + received.getClass().getName() + ": " + received);

        // Any other unexpected object is answered with an exception rather than dropped, so the
        // remote sender's wait ends.
        response = new RuntimeException(
                "The remote peer did not recognize the request: " + received.getClass().getName());
    }

    private void handleConnect(ConnectRequest connectRequest) {
        // If the remote peer has send a prexisting peerID, accept the
        // connection with the same peerID.
        //

        if (connectRequest == null) {
            response = new PeerConnectException("The connect request was null.");
            return;
        }

        PeerID theirPeerID = connectRequest.getPeerID();

        if (theirPeerID == null) {
            response = new PeerConnectException("The peer ID in the request is missing.");
            return;
        }

        IPeer existingConnection = parentPeer.getPeerFromRoutingTable(theirPeerID);

        // We see if we've switched the IP address since the last time
        // we talked to this peer. If so, we disconnect the peer.

        if (existingConnection != null) {
            if (existingConnection instanceof LoopbackPeerRunner) {
                response = new PeerAlreadyConnectedException(theirPeerID,
                        "Cannot replace an existing loopback route.");
                connectResult = response;

                synchronized (connectLockObject) {
                    connectLockObject.notifyAll();
                }

                return;
            }

            if ((existingConnection == this)) {
                response = new PeerAlreadyConnectedException(theirPeerID, "A connection already exists.");
                connectResult = response;

                synchronized (connectLockObject) {
                    connectLockObject.notifyAll();
                }

                return;
            }

            // The existing route is pinged on a separate thread so the handshake waits at most
            // 5000 ms, even if the ping blocks for longer.
            PeerSocketTester tester = new PeerSocketTester(existingConnection);
            tester.start();

            try {
                synchronized (tester) {
                    tester.wait(5000);
                }
            } catch (InterruptedException ex) { /* Ignore */
            }

            // If the ping has not finished within the wait, isAlive is still false and the old
            // route is treated as dead.
            if (tester.isSocketAlive()) {
                response = new PeerAlreadyConnectedException(theirPeerID, "A connection already exists.");
                connectResult = response;

                synchronized (connectLockObject) {
                    connectLockObject.notifyAll();
                }

                return;
            }

            // The socket didn't get back to us, so we take that to
            // mean that someone likely moved...
            //
            parentPeer.disconnectFromPeer(theirPeerID);
        }

        // Now make sure they're on the level...
        PeerDescriptor theirPeerDescriptor = theirPeerID.getPeerDescriptor();

        if ((theirPeerDescriptor == null) || (!theirPeerDescriptor.isValid())) {
            response = new PeerConnectException("The peer descriptor in the request is missing or invalid.");
            return;
        }

        // Loopback addresses in their descriptor point to this host, not to them, so they are
        // removed before the descriptor is used.
        theirPeerDescriptor.removeLoopbackAddresses();

        String theirHardwareKey = theirPeerID.getHardwareKey();

        if ((theirHardwareKey == null) || (theirHardwareKey.trim().length() == 0)) {
            response = new PeerConnectException("The system info in the request is missing.");
            return;
        }

        // Ok, let's check the credentials...
        //
        boolean ok = false;

        try {
            parentPeer.checkCredentials(connectRequest);

            ok = true;
        } catch (PeerConnectException ex) {
            response = ex;
            changeState(CLOSE_OUR_CONNECTION);
        } catch (Throwable t) {
            response = new PeerConnectException(
                    "The peer " + ourPeerID.getPeerDescriptor()
                            + " encountered an error when processing the connect request",
                    t);
            changeState(CLOSE_OUR_CONNECTION);
        }

        if (ok) {
            // Since we're OK, we make this change imediately
            // without the parent validating it.
            setPeerID(theirPeerID);

            logger.trace("This peer has accepted a trusted connection with peer " + who);

            // Set the origin inet address, so we know where to
            // send things to from now on.
            getPeerID().getPeerDescriptor().setPreferredInetAddress(connectRequest.getOriginInetAddress());

            if (parentPeer instanceof HeavyweightPeer) {
                TargetVersionInfo info = connectRequest.getVersionInfo();

                if (info != null) {
                    ((HeavyweightPeer) parentPeer).setTargetInfo(theirPeerID, info);
                }
            }

            // The receivedObject will be set to null shortly, so we
            // set a flag here in order to add ourself later.
            addOurselfToRoutingTable = true;

            // Finally, send our PeerID back.
            response = ourPeerID;
        }
    }

    private void receiveObject() {
        // Our current object.
        receivedObject = null;

        // Attempt to read...
        //
        try {
            // Default is infinite timeout. But for the handshake, we have 5 minutes to
            // get it over with.
            if (state == WAITING_FOR_THEIR_CONNECT_REQUEST) {
                // Only the first wait for their ConnectRequest is limited, to 300000 ms (5
                // minutes). Every later read waits with no time limit.
                receivedObject = protocol.receiveObject(300000);
            } else {
                receivedObject = protocol.receiveObject();
            }

            readFailure = 0;
        }
        // The socket is no longer open, which means the remote
        // side should now be attempting a connect
        // event.
        //
        catch (SocketException ex) {
            // The message is logged only when the socket drops during a live session. An expected
            // close while already shutting down is not logged.
            if (state > CONNECTION_CLOSED) {
                logger.debug("Read failed, socket no longer usable for peer " + who, ex);
            }

            changeState(CONNECTION_CLOSED);
        } catch (Throwable t) {
            logger.debug("Error reading object from " + who, t);

            // If we're waiting for a connection, then the communication
            // is hosed, so kill it off and allow it to be removed from
            // the routing table.
            //
            if ((state == WAITING_FOR_THEIR_CONNECT_REQUEST)
                    || (state == WAITING_FOR_OUR_CONNECT_RESPONSE)) {
                changeState(CLOSE_OUR_CONNECTION);
            }

            readFailure++;

            // The count resets on any successful read, so only 5 failures in a row close the
            // connection.
            if (readFailure == 5) {
                changeState(CLOSE_OUR_CONNECTION);
            }
        }
    }

    @Override
    public void run() {
        String threadName = "Running on " + ourPeerID;

        final Thread thread = Thread.currentThread();

        thread.setName(threadName);
        thread.setPriority(Thread.NORM_PRIORITY + 2);

        PeerRunner.MarkerInfo markerInfo = (PeerRunner.MarkerInfo) threadMarker.get();
        DebugMarker marker = null;

        // When a debug marker is available, it runs us instead of
        // the normal thread.
        if (!markerInfo.markedRun) {
            marker = buildMarker(threadName);

            try {
                markerInfo.markedRun = true;

                if (marker != null) {
                    marker.run(this);
                    return;
                }
            } finally {
                // The flag is reset even if the marker throws. Otherwise later runs on this thread
                // would skip the marker.
                markerInfo.markedRun = false;
            }
        }

        try {
            socketThread = Thread.currentThread();
            socketThread.setName("Negotiating connection with peer " + who);
            socketThread.setPriority(Thread.NORM_PRIORITY);

            changeState(WAITING_FOR_THEIR_CONNECT_REQUEST);

            // And setup the connection...
            try {
                // Our ConnectRequest is sent as soon as the thread starts, even while we wait for
                // theirs. Both sides therefore send one, and each answers the other's.
                ConnectRequest conReq = new ConnectRequest(parentPeer.getRemotePeerID(), credentials);

                conReq.setOriginInetAddress(protocol.getLocalInetAddress());

                if (parentPeer instanceof HeavyweightPeer) {
                    conReq.setVersionInfo(((HeavyweightPeer) parentPeer).getVersionInfo());
                }

                response = conReq;

                sendResponse();
            } catch (Throwable t) {
                // If our request cannot be sent, the failure is stored as connectResult so
                // waitForConnection reports it instead of timing out.
                connectResult = new PeerConnectException(
                        "Unable to send our credentials to the remote peer " + who, t);

                changeState(CLOSE_OUR_CONNECTION);

                return;
            }

            // States above CONNECTION_CLOSED (-1) are the live ones (1 to 3), plus
            // CLOSE_OUR_CONNECTION (-2), which lets one last reply go out before the loop ends.
            while ((!protocol.isClosed()) && (state > CONNECTION_CLOSED)) {
                receiveObject();

                // Reading may already have closed the connection. In that case no response is
                // built or sent.
                if (state == CONNECTION_CLOSED) {
                    return;
                }

                generateResponse();

                // A DisconnectRequest from the remote side closes the connection while the
                // response is being built. No reply goes back in that case.
                if (state == CONNECTION_CLOSED) {
                    return;
                }

                sendResponse();

                // Once the disconnect request or error response has been sent, the connection is
                // marked closed so the loop exits.
                if (state == CLOSE_OUR_CONNECTION) {
                    // Now that we've sendResponse the request to close, we close the
                    // state to finishup
                    changeState(CONNECTION_CLOSED);
                }
            }
        } catch (Throwable t) {
            if (state > CONNECTION_CLOSED) {
                logger.warn("Severe problem while communicating with peer " + who, t);
            }
        } finally {
            // When we end up here, we know the connection is closed and
            // shouldn't be used for any more communications.

            changeState(CONNECTION_CLOSED);

            try {
                protocol.close();
            } catch (Throwable ignore) {
            }

            PeerID theirPeerID = getPeerID();

            // A PeerAlreadyConnectedException means another live runner owns this PeerID in the
            // routing table. Removing the route here would cut that other connection.
            boolean alreadyConencted = (connectResult instanceof PeerAlreadyConnectedException);

            // Leave the routing table alone if another connection to
            // this peer already existed.
            if ((theirPeerID != null) && (!alreadyConencted)) {
                // A runner whose handshake never succeeded may have no PeerID. Then it has no
                // route to remove.
                parentPeer.removePeerFromRoutingTable(theirPeerID);
            }

            // Let the parent remove the traces.
            super.close();

            logger.trace("Socket thread ended: " + who);

            // The per-thread marker is cleared so a reused thread starts with fresh MarkerInfo.
            threadMarker.remove();
        }
    }

    @Override
    public void testWaitingThreads(PeerID deadPeer) {
        // In this method, we will ping all waiting threads to
        // see that their destinations are actually still alive.
        //
        ArrayList<PeerRunner.LockObject> toBeNotified = new ArrayList<PeerRunner.LockObject>();

        // Lock down the waitTable
        //
        synchronized (waitTable) {
            // Keys are copied to an array first so that waitTable.put below replaces values
            // without iterating the live key set while it changes.
            Object[] keyArray = waitTable.keySet().toArray();

            boolean testAll = false;

            // A null dead peer, or one whose descriptor type is 1, makes every waiting destination
            // get pinged. Otherwise only waiters bound for that exact peer are tested.
            if ((deadPeer == null) || (deadPeer.getPeerDescriptor().getType() == 1)) {
                testAll = true;
            }

            for (int i = 0; i < keyArray.length; i++) {
                Object key = keyArray[i];
                Object value = waitTable.get(key);

                if (value instanceof PeerRunner.LockObject) {
                    PeerDisconnectedException deadPeerEx = null;
                    PeerRunner.LockObject lo = (PeerRunner.LockObject) value;
                    PeerID dest = lo.getDestination();

                    if ((testAll) || ((deadPeer != null) && (deadPeer.equals(dest)))) {
                        // Ok, we've got a potential issue, so we try to actually send to the peer.
                        try {
                            pingPeer(dest);
                        } catch (EnvelopeException ex) {
                            deadPeerEx = new PeerDisconnectedException(
                                    "Peer " + dest + " is no longer reachable.", null, ex);
                        }
                    }

                    if (deadPeerEx != null) {
                        waitTable.put(key, deadPeerEx);
                        toBeNotified.add(lo);
                    }
                }
            }
        }

        // Notify all the lock objects we've found
        Iterator<PeerRunner.LockObject> iterator = toBeNotified.iterator();

        while (iterator.hasNext()) {
            PeerRunner.LockObject lo = iterator.next();

            synchronized (lo) {
                lo.notifyAll();
            }
        }
    }

    void pingPeer(PeerID peerID) throws EnvelopeException {
        Envelope env = new Envelope();

        PingCommand cmd = new PingCommand(System.currentTimeMillis());
        cmd.setSource(ourPeerID);

        env.setPayload(cmd);
        env.setSource(ourPeerID);
        env.setDestination(peerID);

        sendEnvelopeAndWait(env, 0);
    }

    @Override
    protected int forwardEnvelope(Envelope envelope) {
        long remoteThreadID = 0;

        // This is important for looping on a local peer. If we received
        // an envelope to forward, then the only way it can get back as
        // a success is for the envelope to actually be delivered by
        // this peer. Since that is performed on a separte asynchronous
        // thread, it never gets back when the remote thread is expecting
        // it. We set the 'remoteThreadID' in the new thread because the
        // 'receiveObject' method (presumably the calling thread reference)
        // is going to nix the object with the id we need.

        if (receivedObject != null) {
            remoteThreadID = receivedObject.sourceThreadID;
        }

        Thread t = new Thread(new PeerProtocolRunner.ForwardingRunner(envelope, remoteThreadID));
        t.start();

        // Code 2 tells generateResponse to send nothing now. ForwardingRunner replies later with
        // the captured thread ID.
        return 2;
    }

    @Override
    protected Serializable sendAndReceiveEnvelope(Envelope envelope) throws EnvelopeException {
        Serializable o;

        try {
            // Each send waits at most 15000 ms for the matching reply.
            o = protocol.sendAndReceiveObject(envelope, 15000);

            writeFailure = 0;
        }
        // The remote side is now trying to reach us, so we
        // get out of the way and let the connection finish
        // up. Nothing more to report on it.
        //
        catch (SocketException ex) {
            if (state > CONNECTION_CLOSED) {
                logger.debug("Socket no longer usable for peer " + who, ex);
            }

            changeState(CONNECTION_CLOSED);

            throw new EnvelopeException("Remote peer no longer available.", envelope, ex);
        } catch (IOException ex) {
            logger.debug("Error replying to object from " + who, ex);

            writeFailure++;

            // After 5 write failures in a row the connection is closed. Any successful send or
            // reply resets the count.
            if (writeFailure == 5) {
                changeState(CLOSE_OUR_CONNECTION);

                close();
            }

            throw new EnvelopeException("Communication error with the remote peer", envelope, ex);
        }

        return o;
    }

    @Override
    public Envelope sendEnvelopeAndWait(Envelope envelope, int waitTime) throws EnvelopeException {
        final Thread currentThread = Thread.currentThread();

        // A wait on the socket thread would block the only thread that reads the reply. A zero
        // wait time is allowed, and pinging goes through that path.
        if ((waitTime != 0) && (currentThread == socketThread)) {
            throw new IllegalStateException("The socket thread cannot be used, deadlock will occur.");
        }

        return super.sendEnvelopeAndWait(envelope, waitTime);
    }

    private void sendResponse() {
        long id = 0;

        if (receivedObject != null) {
            id = receivedObject.sourceThreadID;
        }

        sendResponse(response, id);
    }

    /**
     * A null response means nothing is owed to the remote side, for example for forwarded
     * envelopes or received Throwables.
     */
    private void sendResponse(Serializable res, long remoteThreadID) {
        // If there is no response to send back,
        // just return.
        //
        if (res == null) {
            return;
        }

        // If we have an object to send back.
        try {
            protocol.replyToObject(res, remoteThreadID);

            writeFailure = 0;
        }
        // The remote side is now trying to reach us, so we
        // get out of the way and let the connection finish
        // up. Nothing more to report on it.
        //
        catch (SocketException ex) {
            if (state > CONNECTION_CLOSED) {
                logger.debug("Read failed, socket no longer usable for peer " + who, ex);
            }

            changeState(CONNECTION_CLOSED);
        } catch (IOException ex) {
            logger.debug("Error replying to object from " + who, ex);

            writeFailure++;

            if (writeFailure == 5) {
                changeState(CLOSE_OUR_CONNECTION);
            }
        }
    }

    PeerID waitForConnection(long timeout) throws PeerConnectException, InvalidCredentialsException {
        synchronized (connectLockObject) {
            // The wait is skipped if the handshake has already finished. The lock ensures a notify
            // cannot be missed between the check and the wait.
            if (connectResult == null) {
                try {
                    connectLockObject.wait(timeout);
                } catch (InterruptedException ignore) {
                }
            }

            if (connectResult == null) {
                // Set this thread/connection to die...
                close(CONNECTION_TIMED_OUT);

                throw new PeerConnectException("Timeout while waiting for a connection to peer " + who);
            }

            if (!(connectResult instanceof PeerID)) {
                if (connectResult instanceof InvalidCredentialsException) {
                    InvalidCredentialsException ex = (InvalidCredentialsException) connectResult;

                    // A new InvalidCredentialsException is thrown, wrapping the remote one, so the
                    // stack trace starts here.
                    throw new InvalidCredentialsException(ex.getMessage(), ex);
                }

                if (connectResult instanceof PeerConnectException) {
                    PeerConnectException ex = (PeerConnectException) connectResult;

                    throw ex;
                }

                if (connectResult instanceof Throwable) {
                    throw new PeerConnectException("Problem connecting to peer " + who, (Throwable) connectResult);
                }

                throw new PeerConnectException(
                        "Unknown connect response " + connectResult.getClass() + ": " + connectResult);
            }

            return (PeerID) connectResult;
        }
    }

    /**
     * The ping is sent to the existing route and waits until it completes. isAlive becomes true
     * only if that ping succeeds.
     */
    class PeerSocketTester extends Thread {
        boolean isAlive;
        IPeer peer;

        PeerSocketTester(IPeer peer) {
            this.peer = peer;
        }

        boolean isSocketAlive() {
            return isAlive;
        }

        @Override
        public void run() {
            try {
                Envelope env = new Envelope();

                env.setDestination(peer.getPeerID());
                // The source is this peer's own identity as the remote side sees it, so the ping
                // reply can be routed back.
                env.setSource(parentPeer.getRemotePeerID());

                PingCommand cmd = new PingCommand(0);
                cmd.setSource(peer.getPeerID());

                env.setPayload(cmd);

                peer.sendEnvelopeAndWait(env, 0);

                // If we've gotten here, then the remote peer is alive
                // and we don't want the new connection to be established.
                //
                isAlive = true;

                synchronized (this) {
                    notifyAll();
                }
            } catch (Throwable t) { /* Not reachable, isAlive stays false */
            }
        }
    }

    private class ForwardingRunner implements Runnable {
        long theirThreadID;
        Envelope envelope;

        ForwardingRunner(Envelope envelope, long remoteThreadID) {
            this.envelope = envelope;
            this.theirThreadID = remoteThreadID;
        }

        @Override
        public void run() {
            Serializable res = null;

            final Thread thread = Thread.currentThread();

            thread.setName("Forwarding envelope " + envelope.getArbitraryID() + " from " + envelope.getSource() + " to "
                    + envelope.getDestination());

            try {
                parentPeer.forwardEnvelope(envelope);

                res = "ok";
            } catch (EnvelopeException ex) {
                res = ex;
            } catch (Throwable t) {
                res = new EnvelopeException("The peer " + ourPeerID + " was unable to accept envelope "
                        + envelope.getArbitraryID(), envelope, t);

                logger.debug("Error accepting envelope: ", (EnvelopeException) res);
            }

            // The reply carries the original caller's thread ID, so it wakes the remote thread
            // that sent the forwarded envelope.
            sendResponse(res, theirThreadID);
        }
    }
}
