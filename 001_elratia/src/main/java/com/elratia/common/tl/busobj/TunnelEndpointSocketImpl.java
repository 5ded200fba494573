/*
 * Bridges a local TCP connection to another TunnelEndpointSocket. An instance wraps either an
 * accepted Socket or a ServerSocket still waiting for its client. attach records the peer endpoint
 * and starts a thread on run, which for the listening case accepts one connection, closes the
 * listener and flushes writes buffered in the meantime. It then loops reading up to 10000 bytes at
 * a time from the socket and passing each block to the peer's write. A non-null receiveBuffer,
 * guarded by writeLock, marks the not-yet-accepted state; close shuts the local sockets and
 * notifies the peer.
 */
package com.elratia.common.tl.busobj;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.server.file.FileBlock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TunnelEndpointSocketImpl implements TunnelEndpointSocket, Runnable {
	
	private static final Logger logger = LogManager.getLogger(TunnelEndpointSocket.class);

	// Initially, only one of these variables will be non-null.
	private Socket socket;
	private ServerSocket serverSocket;

	private byte[] receiveBuffer;  // This can only be used if serverSocket is non-null
	private Object writeLock = new Object();

	private InputStream in;
	private OutputStream out;

	private TunnelEndpointSocket remoteEndpoint = null;

	private TunnelEndpointSocketImpl() {
	}

	public TunnelEndpointSocketImpl(ServerSocket listenSocket) throws IOException {		
		this();		
		this.serverSocket = listenSocket;
		// An empty array rather than null is what tells write to buffer instead of writing to the
		// still-missing output stream.
		receiveBuffer = new byte[0];
	}

	public TunnelEndpointSocketImpl(Socket connection) throws IOException {
		this();
		this.socket = connection;
		in = connection.getInputStream();
		out = connection.getOutputStream();
	}

	public int getListenPort() {
		if (serverSocket != null) {
			return serverSocket.getLocalPort();
		}
		
		// Returns -1 for an endpoint built on a Socket, and also once run has accepted and nulled
		// serverSocket.
		return -1;
	}
	
	@Override
	public void close() {
		localClose();

		// Tell the other end that this endpoint has closed.
		if(remoteEndpoint != null) {
			// The peer's remoteEndpointClosed only closes its own sockets and does not call back,
			// so closing never bounces between the two ends.
			remoteEndpoint.remoteEndpointClosed();
		}
	}

	private void localClose() {
		if(socket != null) {
			try {
				socket.close();
			} catch (IOException ioex) {
				// Just eat it.
			}
		}
		
		if(serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException ioex) {
				// Just eat it.
			}
		}
	}
	
	public void remoteEndpointClosed() {
		localClose();
		this.remoteEndpoint = null;
	}

	public void attach(TunnelEndpointSocket endpoint) throws ActionFailedException {
		checkIfClosed();
		if(remoteEndpoint != null) {
			throw new ActionFailedException("Remote endpoint is already set.");
		}
		
		// An endpoint can be attached only once; each attach starts its own pumping thread.
		this.remoteEndpoint = endpoint;
		
		Thread t = new Thread(this);
		t.start();
	}
	
	private void checkIfClosed() throws ActionFailedException {
		// A listening endpoint has no socket before accept, so the closed check is skipped for it.
		if (serverSocket != null) {
			return;
		}
		if (socket.isClosed()) {
			throw new ActionFailedException("Socket is closed.");
		}
	}

	public FileBlock read(int howMany) throws ActionFailedException {
		checkIfClosed();

		try {
			byte[] buf = new byte[howMany];			
			// count is the number of bytes actually read, which can be smaller than howMany; the
			// buffer keeps its full size.
			int count = in.read(buf);		
			return new FileBlock(buf, count);
		} catch (Exception ex) {
			throw new ActionFailedException("Unable to read from socket.", ex);
		}
	}

	public void write(FileBlock block) throws ActionFailedException {
		checkIfClosed();

		synchronized (writeLock) {
			if (receiveBuffer != null) {
				// Not connected yet; buffer the data until the socket is accepted
				byte[] blockbuf = block.getBytes();

				int blocklength = block.getLength();
				// Appends to the pending bytes, e.g. 5 buffered bytes plus a 3-byte block give an
				// 8-byte array holding the old bytes at 0 to 4 and the new ones at 5 to 7.
				byte[] newbuf = new byte[receiveBuffer.length + blocklength];
				System.arraycopy(receiveBuffer, 0, newbuf, 0, receiveBuffer.length);
				System.arraycopy(blockbuf, 0, newbuf, receiveBuffer.length, blocklength);
				receiveBuffer = newbuf;
				return;
			}
		}	
		
		try {
			// Once connected, the write happens outside writeLock.
			out.write(block.getBytes(), 0, block.getLength());
		} catch (Exception ex) {
			throw new ActionFailedException("Unable to write to socket.", ex);
		}
	}

	public void run() {
		try {

			if (serverSocket != null) {
				// Blocks until one client connects; closing the listener afterwards means only
				// that one connection is ever served.
				socket = serverSocket.accept();
				serverSocket.close();
				serverSocket = null;

				in = socket.getInputStream();
				out = socket.getOutputStream();

				// Flushing and nulling under writeLock keeps any write from appending after the
				// flush, so later writes go straight to out.
				synchronized (writeLock) {
					out.write(receiveBuffer);
					receiveBuffer = null;
				}
			}

			while (!socket.isClosed()) {
				FileBlock fb = read(10000);

				if (fb == null) {
					try {
						Thread.sleep(250); 
						continue;
					} catch (InterruptedException iex) {
						// Be quiet.
					}
				} else {
					if (remoteEndpoint == null) {
						// If the remote endpoint is gone, there is nothing that we
						// can do.  Stop.
						logger.debug("Remote Endpoint no longer available.");
						// With no peer left there is nowhere to forward data, so only the local
						// sockets are closed.
						remoteEndpointClosed();
						return;
					}

					remoteEndpoint.write(fb);
				}
			}

		} catch (Exception ex) {
			logger.debug("Endpoint error", ex);
		} finally {
			// Runs on every exit, so the peer is told this end closed whenever it is still
			// attached.
			close();
		}
	}
}
