package com.elratia.transport.moduleimpl.processor;

import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerID;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * This class is the placeholder class for a GenericEvent listener
 * which was previously registered from the remote peer. Events
 * delivered to this object are queued and forwarded in batches
 * through a serviceEvents() call on the actual event listener
 * located on the remote peer.
 *
 */

public class RemoteEventListener extends RemoteLingeringObject implements SimpleEventListener, Runnable {

    private static final long serialVersionUID = -8947081556640189626L;

    private static final Logger logger = LogManager.getLogger(RemoteEventListener.class);

    /**
     * Event classes the remote peer could not load; batches of these classes are dropped from then
     * on and never sent again.
     */
    private HashSet<Class<? extends GenericEvent>> badClassSet;
    private ArrayList<GenericEvent> stuffToSend;
    private boolean keepRunning;

    /** For serialization purposes only - do not use. */
    public RemoteEventListener() {
        super();
    }

    /**
     * Create a new RemoteEventListener object.
     *
     * @param lingeringObjectID The ID of this remotely located event listener.
     * @param localPeer The peer that is the remote peer's endpoint.
     * @param remotePeerID The PeerID of the remote peer.
     */
    public RemoteEventListener(String lingeringObjectID, Peer localPeer, PeerID remotePeerID) {
        super(lingeringObjectID, remotePeerID);

        setLocalPeer(localPeer);

        // Queue of events waiting to be forwarded; it is also the monitor that close() and
        // serviceEvent() use to wake the sender thread.
        badClassSet = new HashSet<Class<? extends GenericEvent>>();
        stuffToSend = new ArrayList<GenericEvent>();
        keepRunning = true;

        // Each listener starts its own forwarding thread, so serviceEvent never blocks on the
        // network.
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Stops the internal thread that forwards events to the remote listener.
     */
    @Override
    public void close() throws Exception {
        // The thread sees the flag after its current wait or send, so it may still send one batch
        // after close() returns.
        keepRunning = false; // Tell the internal thread to give up.

        synchronized(stuffToSend) {
            stuffToSend.notifyAll();
        }
    }

    @Override
    public void serviceEvent(GenericEvent ev) {
        synchronized(stuffToSend) {
            stuffToSend.add(ev);

            stuffToSend.notifyAll();
        }
    }

    @Override
    public void run() {
        updateName(0, null);

        Throwable badThing = null;
        try {
            while (keepRunning) {
                GenericEvent[] array = null;

                synchronized(stuffToSend) {
                    if (stuffToSend.size() == 0) {
                        // The timed wait makes the loop recheck keepRunning and peer shutdown at
                        // least every 5 seconds even with no events.
                        stuffToSend.wait(5000);
                    }

                    if (stuffToSend.size() > 0) {
                        // Note the class of the first "thing" to send.
                        Class<? extends GenericEvent> c = stuffToSend.get(0).getClass();

                        // Find the first thing that is not the same class as c.
                        // The things before this point will be sent as a single batch.
                        // NOTE: *FIRST* element is bypassed in this loop!
                        int i = 1;
                        // Only a leading run of one class is batched, which keeps delivery order.
                        // Example: queue A,A,B,A gives batch A,A and leaves B,A for later passes.
                        while (i < stuffToSend.size() && stuffToSend.get(i).getClass().equals(c)) {
                            i++;
                        }

                        array = new GenericEvent[i];

                        // For every element up to the first thing not the same class as c, pop it off and put it in array.
                        for (int j = 0; j < i; j++) {
                            array[j] = stuffToSend.get(0);

                            stuffToSend.remove(0);
                        }
                    }
                }

                // Checked after dequeuing, so events taken in this pass are dropped once peer
                // shutdown has started.
                if (getLocalPeer().isShutdownStarted()) {
                    break;
                }

                // A null array means the wait timed out with nothing queued; sendEventBatch
                // returns at once for it.
                sendEventBatch(array);
            }
        } catch (Throwable t) {
            badThing = t;
        }

        logger.debug("Ending event notification thread for peer " + remotePeerID, badThing);
    }

    // This is always called on the listener's own thread, so it is ok to block.
    private void sendEventBatch(GenericEvent [] array) {
        if (array == null || array.length == 0) {
            return;
        }

        // Note the class of the first thing to send.
        Class<? extends GenericEvent> c = array[0].getClass();

        // Verify that everything in the array is the same class.
        // NOTE: *FIRST* element is bypassed in this loop!
        for (int i = 1; i < array.length; i++) {
            if (!array[i].getClass().equals(c)) {
                throw new IllegalArgumentException("Mixed classes found " + c.getName() + ", and " + array[i].getClass().getName());
            }
        }

        if (badClassSet.contains(c)) {
            return; // A previous attempt to send this class of event resulted in a ClassNotFoundException, so stop trying.
        }

        try {
            updateName(array.length, c);

            // Sent as one serviceEvents call holding the whole batch.
            invokeMethod("serviceEvents", new Class[] {GenericEvent[].class}, new Object[] {array}, true, false);
        } catch (Exception ex) {
            handleFailure(ex, c);
        } finally {
            updateName(0, null);
        }
    }

    protected void handleFailure(Throwable t_in, Class<? extends GenericEvent> c) {
        Throwable t = t_in;
        while (t != null) {
            // Walks the cause chain: a ClassNotFoundException anywhere means the remote side lacks
            // this event class, so only that class is blacklisted and the listener stays active.
            if (t instanceof ClassNotFoundException) {
                logger.debug("The remote peer " + remotePeerID.getPeerDescriptor() + " is unable to service the event class " + c);
                badClassSet.add(c);
                return;
            }

            t = t.getCause();
        }

        logger.debug("Unable to invoke \"serviceEvent\" on remote event listener " + remotePeerID.getPeerDescriptor() + "\n\t This remote listener will be removed.",
                     t_in);

        // Remove this listener from the local peer because it won't be able to deliver events anyway.
        getLocalPeer().removeListener(this);

        try {
            close();
        } catch (Exception ex) {
            logger.debug("Unable to close resources used by remote listener: " + this, ex);
        }
    }

    @Override
    public String toString() {
        return remotePeerID + ":" + objectID;
    }

    private void updateName(int size, Class<? extends GenericEvent> c) {
        String className = null;

        if (c != null) {
            // Keeps the last dot-separated segment of the class name for the thread name.
            String[] pieces = c.getName().replace('.', ' ').split(" ");

            className = pieces[pieces.length - 1];
        }

        Thread t = Thread.currentThread();
        if (size == 0) {
            t.setName("Nothing to send to " + remotePeerID);
        } else if (size == 1) {
            t.setName("Sending a " + className + " event to " + remotePeerID);
        } else {
            t.setName("Sending " + size + " " + className + " events to " + remotePeerID);
        }
    }
}
