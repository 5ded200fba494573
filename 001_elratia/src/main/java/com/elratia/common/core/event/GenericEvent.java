package com.elratia.common.core.event;

import com.elratia.common.core.busobj.CommonVersionedObject;

import java.util.Date;

/**
 * Base class for queued events. It carries the creation time and the serviced flag that EventQueue
 * uses to release callers waiting in addEvent.
 */
public abstract class GenericEvent extends CommonVersionedObject {

    private static final long serialVersionUID = -6500562245704756583L;

    /** Flag designating whether this event, stored in the queue, has been serviced */
    private boolean hasBeenServiced;

    /** Value designating when the event was created */
    private long when = System.currentTimeMillis();

    /**
     * @return When this event was created.
     */
    public Date getTimestamp() {
        return new Date(when);
    }

    /**
     * @return true if this event has had {@link EventQueue} listeners notified of this event.
     */
    public boolean hasBeenServiced() {
        // EventQueue sets this after all listeners have run.
        return hasBeenServiced;
    }

    /**
     * @param b
     *            whether this event has been serviced
     */
    public void setServiced(boolean b) {
        hasBeenServiced = b;
    }

}
