package com.elratia.transport.moduleimpl.processor;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Equal;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.IRemoteLingeringObject;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.ex.EnvelopeException;
import com.elratia.common.tl.ex.ObjectExpiredException;
import com.elratia.common.tl.ex.UndeliverableEnvelopeException;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.common.tl.processor.impl.LingeringObjectCommand;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client-side proxy for an object that lives on a remote peer; each call is shipped as a command
 * in an envelope and addressed by objectID and remotePeerID.
 */
public abstract class RemoteLingeringObject extends CommonVersionedObject implements IRemoteLingeringObject {

	/**
	 * The serial ID of this object.
	 */
	private static final long serialVersionUID = 4632421334322102864L;

	private static final Logger logger = LogManager.getLogger(RemoteLingeringObject.class);
	/**
	 * Idle time, in milliseconds, a deliverer thread waits on an empty queue before it exits: 1 *
	 * 60 * 1000 = 60000.
	 */
	private static final int TIMEOUT = 1 * 60 * 1000; // 1 minute

	/**
	 * The ID of this object on the remote peer.
	 */
	protected String objectID;

	/**
	 * The peer ID of the server.
	 */
	protected PeerID remotePeerID;

	/**
	 * Optional routing hint copied onto every envelope; it is not part of equals.
	 */
	protected PeerID firstHopPeerID;

	/**
	 * The local peer.
	 */
	protected transient Peer localPeer;

	/**
	 * This object is expired. Any attempt to interact with it will result in an ObjectExpiredException.
	 */
	private boolean expired;

	/**
	 * Default constructor for serialization.
	 */
	protected RemoteLingeringObject() {
	}

	// Table of DelivererThread objects. One thread per peer.
	private static HashMap<PeerID, DelivererThread> deliveryTable = new HashMap<PeerID, DelivererThread>();

	/**
	 * Constructor.
	 *
	 * @param someID
	 *            String
	 * @param remotePeerID
	 *            PeerID
	 */
	public RemoteLingeringObject(final String someID, final PeerID remotePeerID) {

		setObjectID(someID);
		setRemotePeerID(remotePeerID);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.elratia.common.tl.IRemoteLingeringObject#getLocalPeer()
	 */
	@Override
	public Peer getLocalPeer() {

		return localPeer;
	}

	/**
	 * @return the objectID
	 */
	public String getObjectID() {

		return objectID;
	}

	/**
	 * @return the remotePeerID
	 */
	public PeerID getRemotePeerID() {

		return remotePeerID;
	}

	/**
	 * @return the first hop peer ID
	 */
	public PeerID getFirstHop() {

		return firstHopPeerID;
	}

	/**
	 * @param firstHopPeerID
	 *            the first hop peer ID to set
	 */
	public void setFirstHop(final PeerID firstHopPeerID) {

		this.firstHopPeerID = firstHopPeerID;
	}

	public void close() throws Exception {
		// No-op.
	}

	/**
	 * Has this lingering object expired?
	 *
	 * @return boolean
	 */
	public boolean isExpired() {

		return expired;
	}

	/**
	 * Invoke a method on this lingering object.
	 *
	 * @param methodName
	 *            the method to invoke
	 * @param parameterTypes
	 *            the parameter types of the method
	 * @param params
	 *            the actual parameter values
	 * @return the return value of the method
	 */
	protected Object invokeMethod(final String methodName, final Class[] parameterTypes, final Object[] params) {

		return invokeMethod(methodName, parameterTypes, params, true, false);
	}

	/**
	 * Invoke a method on this lingering object.
	 *
	 * @param methodName
	 *            the method to invoke
	 * @param parameterTypes
	 *            the parameter types of the method
	 * @param params
	 *            the actual parameter values
	 * @return the return value of the method
	 */
	protected Object invokeMethod(final String methodName, final Class[] parameterTypes, final Object[] params, final boolean block, final boolean releaseObject) {

		// The checks run in this order, so an expired object reports expiry even when its peer or
		// IDs are also missing.
		if (isExpired()) {
			throw new ObjectExpiredException("This object has expired and is  no longer available on the server.\n");
		}

		if (localPeer == null) {
			throw new NullPointerException("The local peer is null.");
		}

		if (remotePeerID == null) {
			throw new NullPointerException("The remote peer information is null.");
		}

		if (objectID == null) {
			throw new NullPointerException("The object ID is null.");
		}

		Envelope env = new Envelope();
		env.setDestination(remotePeerID);
		env.setFirstHop(firstHopPeerID);

		LingeringObjectCommand cmd = new LingeringObjectCommand(objectID, methodName, parameterTypes, params);
		// When true, the remote side is told the caller has finished with the object, as close
		// does.
		cmd.setFinishedWithObject(releaseObject);
		cmd.setSource(localPeer.getRemotePeerID());

		Envelope returnEnvelope = null;
		CommandResponse response = null;
		try {
			env.setPayload(cmd);
		} catch (Exception ex) {
			throw new RuntimeException("Unable to prepare envelope to " + remotePeerID.getPeerDescriptor(), ex);
		}

		// Blocking calls wait for a reply on this thread; non-blocking ones are queued per remote
		// peer and always return null, and later failures reach only handleFailure.
		if (block) {
			try {
				returnEnvelope = localPeer.sendEnvelopeAndWait(env);

				response = (CommandResponse)returnEnvelope.getPayload();
			} catch (Exception ex) {
				throw new RuntimeException("Unable to send an envelope to " + remotePeerID.getPeerDescriptor(), ex);
			}
		} else {
			DelivererThread t = getDeliveryThread(this.localPeer, this.remotePeerID);
			t.enqueue(this, methodName, env);
		}

		if (response == null) {
			return null;
		}

		Object obj = response.getResponse();
		// A Throwable in the reply means the remote call failed, so it is wrapped and rethrown
		// rather than returned as a value.
		if (obj != null && obj instanceof Throwable) {
			throw new RuntimeException("Error processing the request on the remote server " + remotePeerID.getPeerDescriptor(), (Throwable)obj);
		}

		return obj;
	}

	/**
	 * Hook for failures of queued, non-blocking calls; by default it does nothing, and subclasses
	 * may override it.
	 */
	protected void handleFailure(final String methodName, final Throwable t) {

	}

	/**
	 * Set the expired property.
	 *
	 * @param expired
	 */
	public void setExpired(final boolean expired) {

		this.expired = expired;
	}

	/**
	 * @param peer
	 *            Peer
	 */
	@Override
	public void setLocalPeer(final Peer peer) {

		this.localPeer = peer;
	}

	/**
	 * @param id
	 *            the objectID to set
	 */
	public void setObjectID(final String id) {

		objectID = id;
	}

	/**
	 * @param peerID
	 *            the remotePeerID to set
	 */
	public void setRemotePeerID(final PeerID peerID) {

		remotePeerID = peerID;
	}

	/**
	 * @see com.elratia.common.tl.IRemoteLingeringObject#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {

		// Exact class match, so instances of different subclasses never compare equal even with
		// the same IDs.
		if (o == null || !this.getClass().equals(o.getClass())) {
			return false;
		}

		RemoteLingeringObject obj = (RemoteLingeringObject)o;

		return super.equals(o) && Equal.isEqual(objectID, obj.objectID) && Equal.isEqual(remotePeerID, obj.remotePeerID);
	}

	private static DelivererThread getDeliveryThread(final Peer localPeer, final PeerID peerID) {

		synchronized (deliveryTable) {
			DelivererThread t = deliveryTable.get(peerID);
			// A thread that has exited or is exiting can no longer be trusted to drain its queue,
			// so a fresh one replaces it in the table.
			if (t == null || !t.isRunning()) {
				t = new DelivererThread(localPeer, peerID);
				deliveryTable.put(peerID, t);
				t.start();
			}

			return t;
		}
	}

	/**
	 * A single low-priority thread per remote peer that dispatches fire'n'forget requests in order. When something
	 * is added to its queue, it processes all of the entries before waiting again; it exits after waiting a minute
	 * with nothing to send.
	 */
	static class DelivererThread extends Thread {

		ArrayList<QueueEntry> queue;
		Peer localPeer;
		PeerID remotePeerID;

		boolean exiting;

		DelivererThread(final Peer localPeer, final PeerID remotePeerID) {

			this.localPeer = localPeer;
			this.remotePeerID = remotePeerID;
			this.queue = new ArrayList<QueueEntry>();
			setPriority(Thread.MIN_PRIORITY);
		}

		void enqueue(final RemoteLingeringObject o, final String methodName, final Envelope env) {

			synchronized (queue) {
				queue.add(new QueueEntry(o, methodName, env));
				queue.notifyAll();
			}
		}

		boolean isRunning() {

			synchronized (queue) {
				// Read under the queue lock so a thread that has just decided to stop after an
				// empty wait is not handed new work.
				return isAlive() & !exiting;
			}
		}

		@Override
		public void run() {

			try {
				while (true) {

					Envelope env = null;
					RemoteLingeringObject rlo = null;
					String methodName = null;

					synchronized (queue) {
						if (queue.size() == 0) {
							try {
								// Waking on notify or on timeout both re-check the size; an empty
								// queue after the wait ends the thread.
								queue.wait(TIMEOUT);
								if (queue.size() == 0) {
									// If we have nothing to do, go away.
									return;
								}
							} catch (InterruptedException ex) {
								return;
							}
						}

						updateName();
						// Entries are taken from the head, so calls to one peer go out in the
						// order they were queued.
						QueueEntry entry = queue.remove(0);
						env = entry.envelope;
						rlo = entry.rlo;
						methodName = entry.methodName;
					}

					if (env != null) {
						CommandResponse response = null;

						try {
							// Unlike blocking calls, queued sends give up after 30000 ms.
							Envelope returnEnvelope = localPeer.sendEnvelopeAndWait(env, 30000);
							response = (CommandResponse)returnEnvelope.getPayload();
						} catch (UndeliverableEnvelopeException ex) {
							logger.debug("The peer " + remotePeerID + " is no longer connected.", ex);
							rlo.handleFailure(methodName, ex);
							// An undeliverable envelope drops the whole peer connection; any other
							// send error only ends this thread.
							localPeer.disconnectFromPeer(remotePeerID);
							// Exiting here leaves later queue entries unsent; the finally block
							// reports each to handleFailure, and the next enqueue starts a new
							// thread because isRunning turns false.
							return;
						} catch (EnvelopeException ex) {
							logger.debug("Unable to send envelope " + env + " to peer " + remotePeerID, ex);
							rlo.handleFailure(methodName, ex);
							return;
						} catch (Exception ex) {
							logger.debug("Problem sending/receiving envelope " + env + " to peer " + remotePeerID, ex);
							rlo.handleFailure(methodName, ex);
							return;
						}

						if (response != null) {
							Object obj = response.getResponse();
							if (obj != null && obj instanceof Throwable) {
								rlo.handleFailure(methodName, (Throwable)obj);
							}
						}
					}

					updateName();
				}
			} finally {
				// Set in finally so every exit path, including a thrown exception, marks the
				// thread as no longer usable.
				ArrayList<QueueEntry> remaining;
				synchronized (queue) {
					exiting = true;
					remaining = new ArrayList<QueueEntry>(queue);
					queue.clear();
				}
				updateName();
				for (QueueEntry entry : remaining) {
					entry.rlo.handleFailure(entry.methodName, new RuntimeException("Queued call was not sent to peer " + remotePeerID));
				}
			}
		}

		private void updateName() {

			int size = queue.size();

			if (exiting) {
				setName("Remote Dispatch thread exiting: " + remotePeerID);
				return;
			}

			if (size == 0) {
				setName("Nothing to send to " + remotePeerID);
			} else if (size == 1) {
				setName("Sending an envelope to " + remotePeerID);
			} else {
				setName("Sending " + size + " envelopes to " + remotePeerID);
			}
		}
	}

	/**
	 * Simple struct for holding the RemoteLingeringObject and its Envelope.
	 */
	static class QueueEntry {

		Envelope envelope;
		RemoteLingeringObject rlo;
		String methodName;

		QueueEntry(final RemoteLingeringObject rlo, final String methodName, final Envelope envelope) {

			this.envelope = envelope;
			this.rlo = rlo;
			this.methodName = methodName;
		}

	}
}
