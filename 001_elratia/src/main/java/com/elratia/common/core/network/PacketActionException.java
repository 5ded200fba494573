package com.elratia.common.core.network;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * An exception that packet actions can throw. Clients of packet actions can
 * use the getReason() method to obtain more information about the cause of
 * the exception.
 *
 * @see com.elratia.common.core.network.PacketActionException#getReason()
 */
public class PacketActionException extends Exception {

    /**
     * Reason codes returned by getReason. REASON_UNKNOWN is both the default and the fallback for
     * codes not in VALID_REASONS.
     */
    public static final int REASON_UNKNOWN                   = -1;
    public static final int REASON_PENDING_DISTRIBUTIONS     = 1;
    public static final int REASON_NO_PENDING_DISTRIBUTIONS  = 2;
    public static final int REASON_PROCESSED_DISTRIBUTION    = 3;
    public static final int REASON_NO_RESENDABLE_DISTRIBUTIONS = 4;
    public static final int REASON_NO_DISTRIBUTIONS          = 5;
    public static final int REASON_LEGACY_PACKET             = 6;
    public static final int REASON_NO_BEFORE_IMAGE           = 7;
    public static final int REASON_NODE_NOT_CONNECTED        = 8;


    /**
     * Every reason constant must be listed here. A code left out is silently turned into
     * REASON_UNKNOWN by setReason.
     */
    private static final Set VALID_REASONS;

    static {

        Set<Integer> set = new HashSet<Integer>();
        set.add(new Integer(REASON_UNKNOWN));
        set.add(new Integer(REASON_PENDING_DISTRIBUTIONS));
        set.add(new Integer(REASON_NO_PENDING_DISTRIBUTIONS));
        set.add(new Integer(REASON_PROCESSED_DISTRIBUTION));
        set.add(new Integer(REASON_NO_RESENDABLE_DISTRIBUTIONS));
        set.add(new Integer(REASON_NO_DISTRIBUTIONS));
        set.add(new Integer(REASON_LEGACY_PACKET));
        set.add(new Integer(REASON_NO_BEFORE_IMAGE));
        set.add(new Integer(REASON_NODE_NOT_CONNECTED));

        // Built once during class initialisation and read-only afterwards.
        VALID_REASONS = Collections.unmodifiableSet(set);
    }

    /**
     * Constructors that take no reason leave this at REASON_UNKNOWN.
     */
    private int reason = REASON_UNKNOWN;

    public PacketActionException() {
    }


    /**
     * @param s
     *            The detail message.
     */
    public PacketActionException(String s) {

        super(s);
    }

    /**
     * @param s
     *            The detail message.
     * @param t
     *            The cause.
     */
    public PacketActionException(String s, Throwable t) {

        super(s, t);
    }


    /**
     * @param t
     *            The cause.
     */
    public PacketActionException(Throwable t) {

        super(t);
    }


    /**
     * @param reason
     *            The representation of the cause of the exception.
     */
    public PacketActionException(int reason) {

        // No detail message is set here; only the reason is recorded.
        super();
        setReason(reason);
    }


    /**
     * @param s
     *            The detail message.
     * @param reason
     *            The representation of the cause of the exception.
     */
    public PacketActionException(String s, int reason) {

        super(s);
        setReason(reason);
    }

    /**
     * @param s
     *            The detail message.
     * @param t
     *            Another exception to wrap/include.
     * @param reason
     *            The representation of the cause of the exception.
     */
    public PacketActionException(String s, Throwable t, int reason) {

        super(s, t);
        setReason(reason);
    }


    /**
     * @param t
     *            The cause.
     * @param reason
     *            The representation of the cause of the exception.
     */
    public PacketActionException(Throwable t, int reason) {

        super(t);
        setReason(reason);
    }


    /**
     * Get the reason for the exception.
     *
     * @return The reason for the exception. This will be one of:
     *         <ul>
     *         <li>REASON_UNKNOWN The reason for exception is not known by the
     *         code.
     *         <li>REASON_PENDING_DISTRIBUTIONS There are still pending packet
     *         distributions.
     *         <li>REASON_NO_PENDING_DISTRIBUTIONS There are no pending packet
     *         distributions.
     *         <li>REASON_PROCESSED_DISTRIBUTION A packet distribution has
     *         already been processed.
     *         <li>REASON_NO_RESENDABLE_DISTRIBUTIONS No distributions can be
     *         resent.
     *         <li>REASON_NO_DISTRIBUTIONS There are no distributions
     *         associated with the packet.
     *         <li>REASON_LEGACY_PACKET The packet that the exception involves
     *         is flagged as a 'legacy' packet.
     *         <li>REASON_NO_BEFORE_IMAGE There is no before image for the
     *         packet.
     *         <li>REASON_NODE_NOT_CONNECTED The node is not connected.
     *         </ul>
     */
    public int getReason() {

        return reason;
    }


    /**
     * Set the reason for the exception.
     *
     * @param reason
     *            The reason code; codes that are not valid become
     *            REASON_UNKNOWN.
     */
    private void setReason(int reason) {

        // Boxed for the set lookup. For example, 0 or 9 are not listed, so they become
        // REASON_UNKNOWN (-1).
        Integer reasonInt = new Integer(reason);

        if (VALID_REASONS.contains(reasonInt)) {
            this.reason = reason;
        }
        else
            this.reason = REASON_UNKNOWN;
    }
}
