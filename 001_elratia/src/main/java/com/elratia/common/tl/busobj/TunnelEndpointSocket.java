package com.elratia.common.tl.busobj;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.server.file.FileBlock;

/**
 * One end of a TCP tunnel: the bytes written to it go out of its socket, and the bytes its socket
 * reads go to the endpoint attached to it.
 */
public interface TunnelEndpointSocket
{
	void attach(TunnelEndpointSocket endpoint) throws ActionFailedException;

	void write(FileBlock block) throws ActionFailedException;

	/**
	 * Notice that the other end has closed, as opposed to close, which ends this end.
	 */
	void remoteEndpointClosed();

	void close();
}
