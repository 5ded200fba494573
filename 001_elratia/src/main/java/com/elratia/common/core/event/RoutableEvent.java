package com.elratia.common.core.event;

import java.util.Date;

/**
 * Abstract class to allow for routable events to be sent to the event queue
 */

public abstract class RoutableEvent extends GenericEvent {
    // Tracking number so requests can be matched with their responses
    private long actionRequest;

    private String guid;

    /**
     * Creates an instance of routable event specifying the destination that an
     * event should be sent to
     * 
     * @param guid
     */
    public RoutableEvent(String guid) {
        // The request number defaults to the creation time in milliseconds, so two events created
        // in the same millisecond get the same number.
        setActionRequest(new Date().getTime());
        setGUID(guid);
    }

    /**
     * Creates an instance of the routable event Specifying a destination guid
     * 
     * @param guid
     * @param actionRequest
     */
    public RoutableEvent(String guid, long actionRequest) {
        // Lets a response reuse the number of the request it answers.
        setGUID(guid);
        setActionRequest(actionRequest);
    }

    /**
     * Creates an instance of the routable event.
     */
    public RoutableEvent() {
        // The destination guid stays null until setGUID is called.
        setActionRequest(new Date().getTime());
    }

    /**
     * Sets the guid of the destination to route this event to.
     * 
     * @param guid
     */
    public void setGUID(String guid) {
        this.guid = guid;
    }

    /**
     * Gets the guid of the destination to route this event to.
     * 
     * @return the destination guid
     */
    public String getGUID() {
        return this.guid;
    }

    /**
     * Sets a request number so we can match requests with responses in case events end up crossing with new requests.
     * 
     * @param oid
     */
    public void setActionRequest(long oid) {
        this.actionRequest = oid;
    }

    /**
     * Returns the action request number so we can match requests with responses in case events end up crossing with new
     * requests.
     * 
     * @return the action request number
     */
    public long getActionRequest() {
        return this.actionRequest;
    }

    /**
     * Compares the event's creation time plus the given interval with the current time.
     * 
     * @param whenToExpire
     * @return True if the expiration time is still in the future, otherwise false
     */
    public boolean shouldExpire(long whenToExpire) {
        // Example: created at 1000, whenToExpire 500 and now 1200 give 1500 > 1200, so the result
        // is true. At now 1600 it is false.
        Date created = getTimestamp();
        long expTime = created.getTime() + whenToExpire;
        return expTime > new Date().getTime();
    }

    /**
     * Determines if the two RoutableEvents are equal
     * 
     * @param other
     * @return boolean whether this object is equal to another
     */
    @Override
    public abstract boolean equals(Object other);

    /**
     * Returns a string representation of this object.
     * 
     * @return the string representation
     */
    @Override
    public abstract String toString();
}
