package com.elratia.common.tl;

import com.elratia.common.core.util.MorphClassLoader;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.ex.EnvelopeException;
import com.elratia.common.tl.ex.EnvelopeRefusedException;
import com.elratia.common.tl.ex.EnvelopeVerificationException;
import com.elratia.common.tl.ex.PeerDisconnectedException;
import com.elratia.common.tl.ex.UndeliverableEnvelopeException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class PeerRunner extends Thread implements IPeer {
	protected static final String ENVELOPE_RECEIVED_OK = "ok";
	protected static final int ENVELOPE_ACCEPTED = 1;
	protected static final int ENVELOPE_FORWARDING = 2;

	private static final Logger logger = LogManager.getLogger(PeerRunner.class);

	protected Peer parentPeer;
	protected PeerID ourPeerID;
	protected String who;
	protected Hashtable<Object, Object> waitTable;

	private PeerStats peerStats;

	private static final String MARKER_CLASS_NAME = DebugRunnerMarker.class.getName();

	private static MorphClassLoader morphClassLoader;

	static {
		try {
			morphClassLoader = new MorphClassLoader(MARKER_CLASS_NAME);
		} catch (IOException ex) {
			logger.debug("Unable to use stack-trace marker.", ex);
		}
	}

	private ThreadLocal threadMarker;

	private PeerID theirPeerID;

	PeerRunner(Peer parentPeer, String remotePeerString) {
		ValidationHelper.checkForNull("Parent peer", parentPeer);

		this.parentPeer = parentPeer;
		this.ourPeerID = parentPeer.getRemotePeerID();
		this.waitTable = new Hashtable<Object, Object>();

		peerStats = new PeerStats();

		who = remotePeerString;

		this.threadMarker = new ThreadMarker();
	}

	public void close() {
		notifyWaitingThreads();
	}

	public PeerID getPeerID() {
		return theirPeerID;
	}

	void setPeerID(PeerID theirPeerID) {
		this.theirPeerID = theirPeerID;

		PeerStatsHelper.setRemotePeerID(peerStats, theirPeerID);
		PeerStatsHelper.setWhenConnectionEstablished(peerStats, System.currentTimeMillis());
	}

	public PeerStats getStats() {
		return peerStats;
	}

	/**
	 * Handle the envelope collecting statistics along the way.
	 * 
	 * @param envelope The envelope that was received.
	 * @return an integer indicating how the envelope was handled.
	 * @throws EnvelopeException when enqueueing the envelope failed or if the trust check failed.
	 */
	public final int handleEnvelope(Envelope envelope) throws EnvelopeException {
		if (logger.isTraceEnabled()) {
			MarkerInfo markerInfo = (MarkerInfo) threadMarker.get();

			DebugMarker marker = null;

			// The flag stops recursion: the marker calls back into handleEnvelope, and that nested
			// call must skip this block and run the real handling below.
			if (markerInfo.markedReceive == false) {
				String message = " received " + envelope.getPayloadClassname() + " from " + buildSourceString(envelope.getSource().getPeerDescriptor(), envelope.getRoute());

				marker = buildMarker(message);

				try {
					markerInfo.markedReceive = true;
					if (marker != null) {
						return marker.handleEnvelope(this, envelope);
					}
				} finally {
					// Reset in finally so a throw from the marker still lets later receives on
					// this thread be marked.
					markerInfo.markedReceive = false;
				}
			}
		}

		// The same PeerStats instance is locked for every update, because the helper's
		// read-modify-write steps on the stored arrays are not atomic by themselves.
		synchronized (peerStats) {
			PeerStatsHelper.incrementEnvelopeRXCount(peerStats);
			PeerStatsHelper.setQueueBacklog(peerStats, PeerStatsHelper.getQueueBacklog(peerStats)+1);
		}

		try {
			PeerID[] route = envelope.getRoute();
			if ((route == null) || (route.length == 0)) {
				throw new EnvelopeVerificationException("The envelope's source could not be validated because the route is null/empty.", envelope);
			}

			// Make sure the most recent source has an established trust binding
			PeerID lastHop = route[route.length - 1];
			// Only the last route entry is checked, and it must equal the peer on this connection;
			// a route naming another peer as the last hop is rejected before any routing lookup.
			if (lastHop.equals(getPeerID()) == false) {
				throw new EnvelopeVerificationException("Unable to verify the envelope's sender.", envelope);
			}
			IPeer peer = parentPeer.getPeerFromRoutingTable(lastHop);
			if (peer == null) {
				throw new EnvelopeRefusedException("A trusted connection has not been established.", envelope);
			}

			PeerID destination = envelope.getDestination();
			if (destination == null) {
				throw new EnvelopeRefusedException("The envelope's destination is missing.", envelope);
			}

			// If the destination is not this peer pass it on
			if (destination.equals(ourPeerID) == false) {
				return forwardEnvelope(envelope);
			}

			// If someone is waiting for this envelope then consume it here
			if (isWaitingForEnvelope(envelope) == true) {
				return ENVELOPE_ACCEPTED;
			}

			// Check the parentPeer's other peer references to see if another
			// one of them is waiting for this envelope.
			// Otherwise, instead of adding the envelope to a queue,
			// ImmediateRunner is used to form a separate runner thread to
			// handle the envelope immediately.
			IPeer[] peerArray = parentPeer.getPeerReferences();
			for (int i = 0; i < peerArray.length; i++) {
				if (peerArray[i].isWaitingForEnvelope(envelope) == true) {
					return ENVELOPE_ACCEPTED;
				}
			}

			// One new thread per unclaimed envelope, so this method returns without waiting for
			// processing; failures in processing are only logged by ImmediateRunner.
			Thread t = new Thread(new ImmediateRunner(envelope));
			t.start();
			return ENVELOPE_ACCEPTED;
		} catch (EnvelopeException ex) {
			// Just pass along the Envelope exception
			throw ex;
		} catch (Throwable t) {
			// Could be OutOfMemoryError or some other problem
			throw new EnvelopeRefusedException("The peer " + ourPeerID + " was unable to enqueue the envelope " + envelope.getArbitraryID(), envelope, t);
		} finally {
		    // Undoes the +1 above on every exit path, including forwarding and thrown errors, so
		    // the backlog counts only envelopes still inside this method.
		    synchronized (peerStats) {
                PeerStatsHelper.setQueueBacklog(peerStats, PeerStatsHelper.getQueueBacklog(peerStats)-1);
            }
		}
	}

	/**
	 * Checks to see if there is another thread of this peer that is waiting for
	 * the indicated envelope and delivers it directly to that thread..
	 * 
	 * @param envelope The envelope in question.
	 * @return if a thread was waiting for this envelope, true is returned;
	 *         otherwise, false.
	 */
	public boolean isWaitingForEnvelope(Envelope envelope) {
		boolean envelopeHandled = false;

		// If the passed in envelope is responding to a previous request then
		// fill in the waitTable if there is an entry.
		String replyID = envelope.getResponseToEnvelopeID();
		// Only an entry still holding a LockObject is a live waiter; an entry already replaced by
		// an envelope or exception is left as is, so a duplicate reply does not overwrite it.
		if (replyID != null) {
			LockObject lo = null;
			synchronized (waitTable) {
				lo = (LockObject) waitTable.get(replyID);
				if (lo != null) {
					// Set the value for this received envelope in the waitTable
					waitTable.put(replyID, envelope);
					envelopeHandled = true;
				}
			}

			// Wake up the calling thread after waitTable is released.
			if (lo != null) {
				synchronized (lo) {
					lo.notify();
				}
			}
		}

		return envelopeHandled;
	}

	/**
	 * This method needs to send the given Envelope to its next hop.
	 * 
	 * @param envelope The envelope to forward.
	 * @throws EnvelopeException when the other peer can't be reached or accept
	 *         the envelope.
	 */
	protected int forwardEnvelope(Envelope envelope) throws EnvelopeException {
		parentPeer.forwardEnvelope(envelope);
		return ENVELOPE_ACCEPTED;
	}

	/**
	 * Inform any threads waiting for a response from the remote peer that there
	 * won't be any more, so they can be on their merry way.
	 */
	private void notifyWaitingThreads() {
		// Locks are collected first and notified after waitTable is released, so a woken thread is
		// not held up when it tries to lock waitTable to remove its entry.
		ArrayList<LockObject> notifyList = new ArrayList<LockObject>();

		synchronized (waitTable) {
			Iterator iterator = waitTable.values().iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();

				// Entries that already hold an envelope or exception are skipped, so only threads
				// still waiting get the disconnect exception.
				if (obj instanceof LockObject == false) {
					// Skip to the next object
					continue;
				}

				LockObject lock = (LockObject) obj;
				PeerDescriptor destPeer = lock.getDestination().getPeerDescriptor();
				logger.trace("A thread is waiting for a response from peer " + destPeer + ", but that peer is unreachable.");
				EnvelopeException ex = new PeerDisconnectedException("The peer " + destPeer + " is no longer available.", null);

				// Set the exception that is to be thrown by the waiting thread
				waitTable.put(lock.getEnvelopeID(), ex);
				notifyList.add(lock);
			}
		}

		Iterator iterator = notifyList.iterator();
		while (iterator.hasNext()) {
			LockObject lock = (LockObject) iterator.next();
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * Send the indicated envelope to the remote peer.
	 * 
	 * @param envelope The envelope to send.
	 * @return the remote peer's reply; <tt>ENVELOPE_RECEIVED_OK</tt> when the
	 *         envelope was accepted.
	 * @throws EnvelopeException when the other peer can't be reached or accept
	 *         the envelope.
	 */
	protected abstract Serializable sendAndReceiveEnvelope(Envelope envelope) throws EnvelopeException;

	public Envelope sendEnvelopeAndWait(Envelope envelope, int waitTime) throws EnvelopeException {
		
		if (logger.isTraceEnabled()) {
			MarkerInfo markerInfo = (MarkerInfo) threadMarker.get();
			
			DebugMarker marker = null;
			
			if (markerInfo.markedSend == false) {
				String message = envelope.getPayloadClassname() + " to " + buildSourceString(envelope.getDestination().getPeerDescriptor(), null);

				marker = buildMarker(message);
				
				try {
					markerInfo.markedSend = true;
					if (marker != null) {
						return marker.sendEnvelopeAndWait(this, envelope, waitTime);
					}
				} finally {
					markerInfo.markedSend = false;
				}
			}
		}
		
		Thread currentThread = Thread.currentThread();

		synchronized (peerStats) {
			PeerStatsHelper.incrementEnvelopeTXCount(peerStats);
		}

		// The route is appended before sending, so the receiver's last-hop check sees this peer's
		// ID.
		envelope.appendToRoute(ourPeerID);

		String id = envelope.getArbitraryID();

		LockObject lockObject = null;

		// If timeout is 0, no point in creating or placing lockObject in the wait table.
		if (waitTime != 0) {
			// A runner thread must not block waiting for a reply, since replies may have to come
			// in through runner threads.
			if (currentThread instanceof PeerProtocolRunner) {
				throw new IllegalStateException("Can't use a peer runner to send-and-wait an envelope.");
			}

			lockObject = new LockObject(envelope.getDestination(), id);

			// synchronize on the hashtable around the Put because other
			// threads iterate over its values.
			synchronized (waitTable) {
				waitTable.put(id, lockObject);
			}
		} else {
			// With no wait, an unregistered lock is used only so the synchronized block below has
			// something to hold.
			lockObject = new LockObject();
		}

		// synchronize on waitTable for the same reason as above: we can't
		// modify a hashtable while it is being iterated.
		Serializable reply = null;
		try {
			// The lock is held from before the send until wait() releases it, so a fast reply
			// cannot call notify before this thread is waiting.
			synchronized (lockObject) {
				reply = sendAndReceiveEnvelope(envelope);
				if (ENVELOPE_RECEIVED_OK.equals(reply)) {
					if (waitTime == 0) {
						// One way message
						return null;
					} else {
						return waitForEnvelope(envelope, lockObject, waitTime);
					}
				}
			}
		} finally {
			// Runs on every exit, so the entry is removed even on a timeout or a thrown exception.
			synchronized (waitTable) {
				waitTable.remove(id);
			}
		}

		if (reply instanceof UndeliverableEnvelopeException) {
			Exception ex = (Exception) reply;
			throw new UndeliverableEnvelopeException(ex.getMessage(), envelope, ex);
		}
		if (reply instanceof Throwable) {
			throw new UndeliverableEnvelopeException("The remote peer could not receive the envelope.", envelope, (Throwable) reply);
		}

		if (logger.isDebugEnabled()) {
			String replyClass = null;
			if (reply != null) {
				replyClass = reply.getClass().getName();
			}
			logger.debug("Sent envelope " + envelope.getArbitraryID() + " to peer " + envelope.getDestination().getPeerDescriptor() + " and it replied with "
			                  + replyClass + " : " + reply);
		}

		if (reply == null) {
			throw new UndeliverableEnvelopeException("Envelope delivery failed.  Reply was null.", envelope);
		}
		String errormsg = "Envelope delivery failed: (" + reply.getClass().getName() + ") " + reply.toString();

		throw new UndeliverableEnvelopeException(errormsg, envelope);
	}

	/**
	 * As the name implies, this method waits for an envelope. The envelope can
	 * be sent by or forwarded from any peer having a trusted connection with
	 * this peer. Note: The envelope can only be received by the thread that
	 * sent it.
	 * 
	 * @param envelope The envelope we want to receive.
	 * @param lockObject The object to lock on while waiting.
	 * @param howLong The number of milliseconds to wait for the response.
	 * @return <B>the</B> envelope that was received, or <tt>null</tt> if no
	 *         response arrived.
	 * @throws EnvelopeException is thrown when the remote peer replies with an
	 *         exception or is disconnected.
	 */
	private Envelope waitForEnvelope(Envelope envelope, LockObject lockObject, int howLong) throws EnvelopeException {
		Thread currentThread = Thread.currentThread();
		String threadName = currentThread.getName();
		String id = envelope.getArbitraryID();
		currentThread.setName("Waiting for a response to " + id + " from peer " + envelope.getDestination().getPeerDescriptor());
		try {
			// A zero or negative time waits with no limit; an interrupt is treated like a timeout.
			lockObject.doWait(howLong);
		} catch (InterruptedException e) {
			// OK, let's go on with life...
		} finally {
			currentThread.setName(threadName);
		}

		Object obj = null;

		// Must synchronize around the remove so other threads don't try
		// to iterate this table in the middle of the modification.
		synchronized (waitTable) {
			obj = waitTable.remove(id);
		}
		if (obj == null) {
			return null;
		}
		// The LockObject is still in place only when no reply or exception replaced it, meaning
		// the wait timed out.
		if (obj instanceof LockObject) {
			// Assume timeout has occurred. This should be the only time that
			// lockObject is in the table.
			return null;
		}
		if (obj instanceof Throwable) {
			Throwable t = (Throwable) obj;
			EnvelopeException ex = null;
			if (t instanceof PeerDisconnectedException) {
				// Just save a reference to the PeerDisconnectedException
				ex = (PeerDisconnectedException) t;
			} else if (t instanceof EnvelopeException) {
				EnvelopeException remoteEx = (EnvelopeException) t;
				// A remote EnvelopeException is turned into a local one through
				// createLocalException; a disconnect is thrown as it is.
				ex = remoteEx.createLocalException();
			} else {
				ex = new EnvelopeException("Error occurred while the remote peer was processing the envelope.", envelope, t);
			}
			throw ex;
		}
		if (obj instanceof Envelope) {
			Envelope returnEnvelope = (Envelope) obj;
			// payload state 16: the payload is still serialized
			if (returnEnvelope.getPayloadState() == 16) {
				try {
					returnEnvelope.setPayload(parentPeer.deserializeEnvelope(returnEnvelope));
				} catch (Exception ex) {
					logger.warn("Cannot deserialize envolope payload " + returnEnvelope.getPayloadClassname(), ex);
				}
			}
			return returnEnvelope;
		}
		throw new EnvelopeException("The remote peer returned an object type " + obj.getClass().getName() + ", but we were expecting an envelope.", envelope);
	}

	/**
	 * Returns null whenever no marker can be built; the first failure sets the shared loader to
	 * null, so marking stays off for every runner from then on.
	 */
	DebugMarker buildMarker(String name) {
		if (morphClassLoader != null) {
			Throwable ex = null;
			try {
				Class c = morphClassLoader.buildClass(name);
				return (DebugMarker) c.newInstance();
			} catch (Throwable t) {
				ex = t;
			}
			if (ex != null) {
				logger.debug("Problem with stack-trace marking, disabling further use.", ex);
				morphClassLoader = null;
			}
		}
		return null;
	}

	String buildSourceString(PeerDescriptor pd, PeerID[] route) {
		String s = pd.toString();

		if (pd.getType() == 3) {
			s = pd.findName() + ":" + pd.getPort();
		}

		// A "via" hop is added only when there is more than one route entry; a direct sender has a
		// route of length 1.
		if (route != null && route.length > 1) {
			s = s + " via " + route[route.length - 1].toString();
		}

		return s;
	}

	class ImmediateRunner implements Runnable {
		Envelope envelope;

		ImmediateRunner(Envelope envelope) {
			this.envelope = envelope;
		}

		public final void run() {
			String threadName = "Immediately servicing " + envelope.getPayloadClassname() + " from " + buildSourceString(envelope.getSource().getPeerDescriptor(), envelope.getRoute());

			Thread thread = Thread.currentThread();
			thread.setName(threadName);

			// if the priority is negative OR the source peer is of type 3,
			// make this thread have max priority so it will not be priorityized
			// behind any other thread/generic queue
			if (((envelope.getPriority() < 0) || (envelope.getSource().getPeerDescriptor().getType() == 3))) {
				thread.setPriority(Thread.MAX_PRIORITY);
			}

			if (logger.isTraceEnabled()) {
				MarkerInfo markerInfo = (MarkerInfo) threadMarker.get();
				
				DebugMarker marker = null;
				
				if (markerInfo.markedRun == false) {
					marker = buildMarker(threadName);
					try {
						markerInfo.markedRun = true;
						if (marker != null) {
							marker.run(this);
							return;
						}
					} finally {
						markerInfo.markedRun = false;
					}
				}
			}

			try {
				parentPeer.processEnvelope(envelope);
			} catch (Exception ex) {
				logger.debug("An exception was thrown when processing envelope " + envelope.toVerboseString(), ex);
			} catch (Throwable t) {
				// These cover AssertionErrors or any other Error when running
				// immediately
				logger.warn("An error was thrown when processing envelope " + envelope.toVerboseString(), t);
			}
		}
	}

	class LockObject {
		private boolean isSomeoneWaiting;
		private PeerID destination;
		private String envelopeID;

		public LockObject() {
		}

		public LockObject(PeerID destination, String envelopeID) {
			this.destination = destination;
			this.envelopeID = envelopeID;
		}

		public PeerID getDestination() {
			return destination;
		}

		public String getEnvelopeID() {
			return envelopeID;
		}

		/**
		 * The flag is set and never reset, so it means that a wait has started at least once.
		 */
		public void doWait(int howLong) throws InterruptedException {
			isSomeoneWaiting = true;
			if (howLong > 0) {
				wait(howLong);
			} else {
				wait();
			}
		}

		public boolean isSomeoneWaiting() {
			return isSomeoneWaiting;
		}
	}

	class MarkerInfo {
		boolean markedSend;
		boolean markedReceive;
		boolean markedRun;
	}

	/**
	 * Each thread has its own MarkerInfo, so the recursion flags of one thread never affect
	 * another.
	 */
	class ThreadMarker extends ThreadLocal {
		public Object initialValue() {
			return new MarkerInfo();
		}
	}
}
