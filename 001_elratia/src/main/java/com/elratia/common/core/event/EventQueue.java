package com.elratia.common.core.event;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * EventQueue lets callers hand off events (which are subclasses of GenericEvent) to this event queue, which in turn uses
 * SimpleEventListeners to service these events on its own thread.
 */

public class EventQueue implements SimpleEventSubject {

    private static final Logger logger = LogManager.getLogger(EventQueue.class);

    /**
     * This is the list of events to be serviced.
     */
    private ArrayList<GenericEvent> eventQueue;
    /**
     * A list of objects interested in servicing events.
     */
    private SimpleEventListenerList listenerList;

    /**
     * For intra-thread signalling.
     */
    private Object lockObject = new Object();

    /**
     * For intra-thread signalling.
     */
    private Object initLockObject = new Object();

    /**
     * Becomes true once a ShutdownEvent has been serviced; the thread then ends when the queue is empty.
     */
    private boolean shutdownWhenQueueIsEmpty;

    /**
     * This thread runs continuously, waiting for items to be added to the eventQueue. We also start out our thread in EventQueue's constructor.
     */
    private Thread eventQueueThread;

    /**
     * Whether eventQueueThread is running.
     */
    private boolean innerThreadRunning;

    /**
     * We perform our main thread (our eventQueueThread) implementation in this class.
     */
    class EventQueueThread extends Thread {

        @Override
        public void run() {
            GenericEvent nextEvent = null;
            SimpleEventListener[] listenerArray = null;
            // The only purpose of this block is that we don't want the constructor to return until we're almost ready to service events.
            synchronized (initLockObject) {
                // Set and notify while holding initLockObject. The constructor tests the flag
                // under the same lock, so it cannot miss this notify and wait forever.
                innerThreadRunning = true;
                initLockObject.notifyAll();
            }
            // the block below is inside try because we don't want this thread to die silently, for instance with a
            // ConcurrentModificationException, and these exceptions are very difficult to track down
            try {
                do {
                    nextEvent = null;

                    synchronized (eventQueue) {
                        // Events are taken first in, first out, one per pass, holding the queue
                        // lock only for the removal.
                        if (eventQueue.size() > 0) {
                            nextEvent = eventQueue.get(0);
                            eventQueue.remove(0);
                        }
                    }

                    if (nextEvent == null) {
                        // if nextEvent is null and we were asked to quit, then we should do that now.
                        if (shutdownWhenQueueIsEmpty) {
                            // Reached only after a ShutdownEvent has been serviced and the queue
                            // is empty, so events added after the shutdown event still get
                            // serviced.
                            return;
                        }

                        synchronized (lockObject) {
                            try {
                                // The wait is timed, so a notify that fires before this wait
                                // starts delays the event by at most 500 ms.
                                lockObject.wait(500);
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        // Iterating over a copy of the listeners means we don't need to worry about re-entrant
                        // changes to the listener list.
                        listenerArray = getListeners();
                        if (listenerArray != null) {
                            for (int i = 0; i < listenerArray.length; i++) {
                                // run this particular event against every listener
                                try {
                                    // Each listener has its own catch, so one failing listener
                                    // does not stop the rest from seeing the event.
                                    listenerArray[i].serviceEvent(nextEvent);
                                } catch (Exception ex) {
                                    // log the exception, but don't do anything else because otherwise we might
                                    // miss other events. Also note that we do use a throwable in our outer catch block,
                                    // so if this thread fails we will detect it there.
                                    logger.debug("The Event Listener " + listenerArray[i] + " threw an exception on event: " + nextEvent, ex);
                                }
                            }
                        }

                        // now that we've serviced the event with all listeners, we let addEvent know we're done.
                        // The serviced flag is set and notified under the event's lock, the lock a
                        // waiter in addEvent checks it under, so the waiter cannot miss the notify.
                        synchronized (nextEvent) {
                            nextEvent.setServiced(true);
                            nextEvent.notifyAll();
                        }

                        // The ShutdownEvent itself is delivered to every listener before shutdown
                        // begins.
                        if (nextEvent instanceof ShutdownEvent) {
                            // After a ShutdownEvent, stop once the queue has drained.
                            shutdownWhenQueueIsEmpty = true;
                        }
                    }
                } while (true);
            } catch (Throwable t) {
                // Any Throwable escaping the loop ends this thread, and queued events are no
                // longer serviced.
                logger.debug("!!! The Event Queue thread is no longer running", t);
            }
        }
    }

    /**
     * Initialize this queue, start the eventQueueThread, then wait until it is running.
     */
    public EventQueue() {
        innerThreadRunning = false;
        eventQueue = new ArrayList<>();
        listenerList = new SimpleEventListenerList();

        eventQueueThread = new EventQueueThread();
        // Passing null gives the base name "EventQueue Thread".
        setThreadName(null);
        // Runs above normal priority so events are serviced ahead of ordinary threads.
        eventQueueThread.setPriority(Thread.NORM_PRIORITY + 2);
        eventQueueThread.start();
        logger.trace("Our EventQueue is being started.");

        //
        // Here in the constructor we want to wait until our thread is up and running
        //
        synchronized (initLockObject) {
            try {
                // If the thread already set the flag, skip the wait; waiting anyway would block,
                // because the notify has already happened.
                if (!innerThreadRunning) {
                    initLockObject.wait();
                }
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * 
     * @param ev
     *            The GenericEvent to be added to the event queue.
     * @param waitForCompletion
     *            Whether to wait until the event has been serviced by the listeners.
     */
    public void addEvent(GenericEvent ev, boolean waitForCompletion) {
        if (logger.isTraceEnabled()) {
            logger.trace("Event: " + ev);
        }

        // Queue first, then wake the thread. The order matters: the thread rechecks the queue
        // after waking.
        synchronized (eventQueue) {
            eventQueue.add(ev);
        }

        synchronized (lockObject) {
            lockObject.notifyAll();
        }

        if (waitForCompletion) {
            // If isServiced already is true, we send back immediately.
            synchronized (ev) {
                while (!ev.hasBeenServiced()) {
                    try {
                        ev.wait();
                    } catch (InterruptedException IntExc) {
                    }

                }
            }
        }
    }

    /**
     * Adds a listener to this event generator.
     * 
     * @param l
     *            The listener to add.
     */
    /*
     * (non-Javadoc)
     * 
     * @see com.elratia.common.core.event.SimpleEventSubject#addListener(com.elratia.common.core.event.SimpleEventListener)
     */
    @Override
    public void addListener(SimpleEventListener l) {
        synchronized (listenerList) {
            listenerList.addListener(l);
        }
    }

    /**
     * Returns the listeners waiting for events from this class.
     * 
     * @return SimpleEventListener[] The array of listeners.
     */
    public SimpleEventListener[] getListeners() {
        synchronized (listenerList) {
            return listenerList.getListeners();
        }
    }

    /**
     * Returns an HTML table describing the listeners.
     * 
     * @return String Information about the listeners.
     */
    public String getInfoHTML() {
        // This call takes no lock here. The list builds its HTML from a copy that it takes under
        // its own lock.
        return listenerList.getInfoHTML();
    }

    /**
     * Removes a listener from this event generator.
     * 
     * @param l
     *            A listener that we should remove.
     * @return the removed listener, or null if it was not registered.
     */
    /*
     * (non-Javadoc)
     * 
     * @see com.elratia.common.core.event.SimpleEventSubject#removeListener(com.elratia.common.core.event.SimpleEventListener)
     */
    @Override
    public SimpleEventListener removeListener(SimpleEventListener l) {
        synchronized (listenerList) {
            // Returns l itself only when the list reports that it removed it.
            if (listenerList.removeListener(l)) {
                return l;
            } else {
                return null;
            }
        }
    }

    /**
     * Names the queue's thread to make thread dumps easier to read.
     * 
     * @param s
     *            suffix to append to "EventQueue Thread - "; null or empty leaves the base name.
     */
    public void setThreadName(String s) {
        String name = "EventQueue Thread";
        if (s != null && s.length() > 0) {
            name += " - " + s;
        }

        eventQueueThread.setName(name);
    }

}
