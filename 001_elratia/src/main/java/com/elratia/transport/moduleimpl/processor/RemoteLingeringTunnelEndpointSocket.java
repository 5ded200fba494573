package com.elratia.transport.moduleimpl.processor;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.server.file.FileBlock;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.busobj.TunnelEndpointSocket;
import com.elratia.common.tl.busobj.TunnelEndpointSocketImpl;

public class RemoteLingeringTunnelEndpointSocket extends RemoteLingeringObject implements TunnelEndpointSocket {

	/**
	 * The serial ID of this object.
	 */
	private static final long serialVersionUID = 4901285729925002386L;

	public RemoteLingeringTunnelEndpointSocket() {

	}

	public RemoteLingeringTunnelEndpointSocket(final String id, final PeerID remotePeerID) {

		super(id, remotePeerID);
	}

	/**
	 * Closing is fire-and-forget and releases the remote object; the proxy is marked expired even
	 * if sending fails, and a second close does nothing.
	 */
	@Override
	public void close() {

		if (isExpired()) {
			return;
		}

		try {
			invokeMethod("close", null, null, false, true);
		} catch (Exception ignored) {
			// Ignore failure.
		} finally {
			setExpired(true);
		}
	}

	public void remoteEndpointClosed() {

		try {
			// Failures are swallowed, though invokeMethodOrFail has already closed this proxy by
			// then.
			invokeMethodOrFail("remoteEndpointClosed", null, null);
		} catch (Exception ex) {
		}
	}

	public void attach(final TunnelEndpointSocket endpoint) throws ActionFailedException {

		TunnelEndpointSocket endpointToUse = endpoint;

		// Do we have an impl that needs to be registered?
		if (endpoint instanceof TunnelEndpointSocketImpl) {

			Peer lp = getLocalPeer();
			PeerID localPeerID = lp.getRemotePeerID();
			String id = lp.getRemoteObjectRegistry().bindObject(endpoint, -1, localPeerID);

			endpointToUse = new RemoteLingeringTunnelEndpointSocket(id, localPeerID);
		}

		invokeMethodOrFail("attach", new Class[] { TunnelEndpointSocket.class }, new Object[] { endpointToUse });
	}

	public void write(final FileBlock block) throws ActionFailedException {

		invokeMethodOrFail("write", new Class[] { FileBlock.class }, new Object[] { block });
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
	 * @throws ActionFailedException
	 */
	protected Object invokeMethodOrFail(final String methodName, final Class[] parameterTypes, final Object[] params) throws ActionFailedException {

		try {
			return invokeMethod(methodName, parameterTypes, params);
		} catch (Exception ex) {

			// Any other failure closes, and so expires, this proxy before rethrowing, so later
			// calls fail fast with ObjectExpiredException.
			if (ex instanceof ActionFailedException) {
				throw (ActionFailedException)ex;
			}

			try {
				close();
			} catch (Exception ignored) {
				// Ignore
			}

			throw new ActionFailedException("Unable to access remote endpoint", ex);
		}
	}
}
