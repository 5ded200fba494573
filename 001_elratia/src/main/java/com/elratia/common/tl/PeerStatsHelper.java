package com.elratia.common.tl;

import java.util.Date;

/**
 * This class is a helper class for putting data into and getting data out of
 * PeerStats.
 */
public abstract class PeerStatsHelper {
	private static final String WHEN_CONNECTION_ESTABLISHED_KEY = "WhenConEstKey";
	private static final String ENVELOPE_TX_COUNT = "EnvTXCount";
	private static final String ENVELOPE_RX_COUNT = "EnvRXCount";
	private static final String WHEN_LAST_ENVELOPE_TX = "WhenLastEnvTX";
	private static final String WHEN_LAST_ENVELOPE_RX = "WhenLastEnvRX";
	private static final String PEER_ID = "PeerID";
	private static final String QUEUE_BACKLOG = "QueueBacklog";

	public static PeerID getRemotePeerID(PeerStats stats) {
		return (PeerID) stats.get(PEER_ID);
	}

	/**
	 * @return The Date when the connection was established or <tt>null</tt>if the
	 *         connection has not been established.
	 */
	public static Date getWhenConnectionEstablished(PeerStats stats) {
		long[] l = (long[]) stats.get(WHEN_CONNECTION_ESTABLISHED_KEY);
		// A missing or empty array means the value was never set, so null is returned rather than
		// the epoch.
		if (l != null && l.length > 0) {
			return new Date(l[0]);
		} else {
			return null;
		}
	}

	/**
	 * Returns a Date indicating when the last envelope was received.
	 * 
	 * @return a Date when the last Envelope was received, or <tt>null</tt> if
	 *         there are not yet any envelopes received.
	 */
	public static Date getWhenLastEnvelopeRX(PeerStats stats) {
		long[] l = (long[]) stats.get(WHEN_LAST_ENVELOPE_RX);
		if (l != null && l.length > 0) {
			return new Date(l[0]);
		} else {
			return null;
		}
	}

	/**
	 * Returns a Date indicating when the last envelope was sent.
	 * 
	 * @return a Date when the last Envelope was sent, or <tt>null</tt> if
	 *         there are not yet any envelopes sent.
	 */
	public static Date getWhenLastEnvelopeTX(PeerStats stats) {
		long[] l = (long[]) stats.get(WHEN_LAST_ENVELOPE_TX);
		if (l != null && l.length > 0) {
			return new Date(l[0]);
		} else {
			return null;
		}
	}

	/**
	 * @return the number of Envelopes received from this peer.
	 */
	public static long getEnvelopeRXCount(PeerStats stats) {
		long[] l = (long[]) stats.get(ENVELOPE_RX_COUNT);
		// Missing counts read as 0; after the first increment the stored array holds 1.
		if (l != null && l.length > 0) {
			return l[0];
		} else {
			return 0L;
		}
	}

	/**
	 * @return the number of Envelopes sent to this peer.
	 */
	public static long getEnvelopeTXCount(PeerStats stats) {
		long[] l = (long[]) stats.get(ENVELOPE_TX_COUNT);
		if (l != null && l.length > 0) {
			return l[0];
		} else {
			return 0L;
		}
	}

	public static int getQueueBacklog(PeerStats stats) {
		int[] i = (int[]) stats.get(QUEUE_BACKLOG);
		if (i != null && i.length > 0) {
			return i[0];
		} else {
			return 0;
		}
	}

	public static void incrementEnvelopeRXCount(PeerStats stats) {
		long[] l = (long[]) stats.get(ENVELOPE_RX_COUNT);
		if (l != null && l.length > 0) {
			// The count is raised in place and the time of the last receive is set in the same
			// call, so the count and timestamp move together.
			l[0]++;
		} else {
			l = new long[] { 1L };
			stats.put(ENVELOPE_RX_COUNT, l);
		}

		setWhenLastEnvelopeRX(stats, System.currentTimeMillis());
	}

	public static void incrementEnvelopeTXCount(PeerStats stats) {
		long[] l = (long[]) stats.get(ENVELOPE_TX_COUNT);
		if (l != null && l.length > 0) {
			l[0]++;
		} else {
			l = new long[] { 1L };
			stats.put(ENVELOPE_TX_COUNT, l);
		}
		setWhenLastEnvelopeTX(stats, System.currentTimeMillis());
	}

	public static void setRemotePeerID(PeerStats stats, PeerID peerID) {
		stats.put(PEER_ID, peerID);
	}

	/**
	 * Any value is stored, including a negative one; the backlog is only kept balanced by the
	 * paired +1/-1 in handleEnvelope.
	 */
	public static void setQueueBacklog(PeerStats stats, int howMany) {
		int[] i = (int[]) stats.get(QUEUE_BACKLOG);
		if (i != null && i.length > 0) {
			i[0] = howMany;
		} else {
			i = new int[] { howMany };
			stats.put(QUEUE_BACKLOG, i);
		}
	}

	public static void setWhenLastEnvelopeRX(PeerStats stats, long when) {
		long[] l = (long[]) stats.get(WHEN_LAST_ENVELOPE_RX);
		if (l != null && l.length > 0) {
			l[0] = when;
		} else {
			l = new long[] { when };
			stats.put(WHEN_LAST_ENVELOPE_RX, l);
		}
	}

	public static void setWhenLastEnvelopeTX(PeerStats stats, long when) {
		long[] l = (long[]) stats.get(WHEN_LAST_ENVELOPE_TX);
		if (l != null && l.length > 0) {
			l[0] = when;
		} else {
			l = new long[] { when };
			stats.put(WHEN_LAST_ENVELOPE_TX, l);
		}
	}

	public static void setWhenConnectionEstablished(PeerStats stats, long when) {
		// A new array is stored on every call instead of updating the old one in place, so a
		// caller still holding the previous array keeps the old time.
		long[] l = new long[] { when };
		stats.put(WHEN_CONNECTION_ESTABLISHED_KEY, l);
	}
}
