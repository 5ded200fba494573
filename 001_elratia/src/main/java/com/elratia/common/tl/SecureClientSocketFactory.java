package com.elratia.common.tl;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class SecureClientSocketFactory.
 * This class implements the RMIClientSocketFactory Interface
 * which is used by RMI to create the sockets that carry
 * the network traffic. This class meets all of the
 * requirements for an RMI Socket Factory in order to
 * be able to create a client socket that is encrypted.
 */
public class SecureClientSocketFactory implements RMIClientSocketFactory, Serializable {
	
	private static final Logger logger = LogManager.getLogger(SecureClientSocketFactory.class);
	
	/**
	 * Read timeout in milliseconds applied to every socket this factory creates; 0 means no
	 * timeout. The field is not transient, so it is serialized along with the factory.
	 */
	private int soTimeout;
		
	private static final long serialVersionUID = 1049083835785393150L; //Change this if the class changes.
	
	/**
     * {@inheritDoc}
     */
	@Override
    public Socket createSocket(String host, int port) throws IOException {
        // A plain RMI call is never treated as a Network Host peer.
        return createSocket(host, port, false);
    }

    /**
     * @param nwHost is the Peer for this socket believed to be a NetWorks Host?
     * {@inheritDoc}
     */
    public Socket createSocket(String host, int port, boolean nwHost) throws IOException {

        SSLSocketFactory sf = null;
        SSLContext ctx = SecureServerSocketFactory.findSSLContext();

        try {
            final TrustManager[] tm = null;
            // Null key and trust managers make the context use the installed provider defaults,
            // and a null random source makes it use the default one.
            ctx.init(null, tm, null);
            sf = ctx.getSocketFactory();

            if (nwHost) {
            	logger.trace("Peer for connection is believed to be a Network Host");
            	SSLSocketAdjust sslSA = new SSLSocketAdjust();
         	    final String[] hostProtos = sslSA.getHostProtos();
                if((hostProtos.length > 0) && (hostProtos[0] != null)) {
				    if(ctx.getProtocol() != hostProtos[0]) {
				    	logger.trace("Current protocol is: " + ctx.getProtocol());
				    	try {
				    		// Switches to a context for the first host protocol. If that fails,
				    		// the failure is only traced and the factory built above stays in use.
				    		ctx = SecureServerSocketFactory.findSSLContext(hostProtos[0]);
				    		ctx.init(null, tm, null);
				    		sf = ctx.getSocketFactory();
				    		logger.trace("Protocol for Network Host will be: " + ctx.getProtocol());
				    	} catch (Exception ex) {
				    		logger.trace("Error in SecureClientSocketFactory.createSocket:" + ex.getMessage());
				    	}
				    }
                }
            }

        } catch (Exception e) {
            // IOExceptions pass through unchanged. Any other exception is wrapped so that the
            // method only ever throws IOException.
            if (e instanceof IOException)
                throw (IOException) e;
            final IOException ioe =
                    new IOException("Unable to create a Client Socket Factory.");

            ioe.initCause(e);
            throw ioe;
        }

        // ok, we have a socket factory, lets use it...
        final Socket s;
        // Port 0 lets the system pick any free local port on the given bind address.
        if(Peer.LOCAL_BIND_ADDRESS == null) {
            s = sf.createSocket(host, port); // use this if we don't care what local port we use.
        }
        else {
            // need a local address and port, lets go with wildcard port.
            s = sf.createSocket(host, port, Peer.LOCAL_BIND_ADDRESS, 0);
        }

        /* Verify that the peer's certificate matches the host we asked for. */
        final SSLParameters params = ((SSLSocket) s).getSSLParameters();
        // The handshake has not started yet, so this setting applies to it. The peer certificate
        // is then checked against the host name passed in.
        params.setEndpointIdentificationAlgorithm("HTTPS");
        ((SSLSocket) s).setSSLParameters(params);

        /* Do not wait on the socket if some data is not sent after a .close() is called. Just hang up! */
    	s.setSoLinger(false, 0);

    	/* Set the timeout on the socket from the data member. Default is 0, no timeout. */
		s.setSoTimeout(soTimeout);

		logger.trace("Got a socket to " + host + ":" + port);

        return s;

    }

	/**
	 * @return the soTimeout
	 */
	public int getSoTimeout() {
		return soTimeout;
	}

	/**
	 * @param timeout the soTimeout to set
	 */
	public void setSoTimeout(int timeout) {
		// Only sockets created after this call get the new value.
		this.soTimeout = timeout;
	}


}
