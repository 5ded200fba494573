/*
 * Opens a local listening socket, wraps it in a tunnel endpoint, and attaches that endpoint and
 * the given remote endpoint to each other, returning the chosen port. The port search works
 * through a shared static counter under the class lock, so successive calls probe increasing
 * ports.
 */
package com.elratia.common.tl.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.busobj.TunnelEndpointSocket;
import com.elratia.common.tl.busobj.TunnelEndpointSocketImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class TCPTunnelAMHelper
{
	private static final int STARTING_PORT = 10986;
	/**
	 * Each probe advances this counter, so the next search starts just past the last port tried.
	 */
	private static int portNumber = STARTING_PORT;

	public static int createTunnel(TunnelEndpointSocket remoteEndpoint) throws ActionFailedException, IOException
	{
		ServerSocket ss = findASocket();

		TunnelEndpointSocketImpl localEndpoint = new TunnelEndpointSocketImpl(ss);

		remoteEndpoint.attach(localEndpoint);
		localEndpoint.attach(remoteEndpoint);

		return ss.getLocalPort();
	}

	public static synchronized ServerSocket findASocket() throws IOException
	{
		InetAddress localAddress = InetAddress.getByName("localhost");

		int portToUse = 0;

		while (true)
		{
			// Past the top port the counter wraps back to the start; for example, 65536 becomes
			// 10986.
			if (portNumber > 65535)
			{
				// Start back over
				portNumber = STARTING_PORT;
			}

			try
			{
				portToUse = Peer.testOpenSocket(portNumber);
			}
			catch (Exception e)
			{
				// Port is not usable...try the next one
				continue;
			}
			finally
			{
				// Bump-up the portNumber for next time
				portNumber++;
			}

			// Backlog of one, bound to the address resolved from localhost.
			return new ServerSocket(portToUse, 1, localAddress);
		}
	}
}
