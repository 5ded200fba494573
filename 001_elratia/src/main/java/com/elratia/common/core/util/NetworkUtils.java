package com.elratia.common.core.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkUtils
{
    private static Logger logger = LogManager.getLogger(NetworkUtils.class);

    private NetworkUtils() {
        // Prevent instantiation.
    }

    /**
     * Returns the first resolved address that accepts a TCP connection on port, trying them in
     * resolver order.
     */
    public static InetAddress resolveAndConnect(String hostname, int port) throws UnknownHostException, IOException
    {
        ValidationHelper.checkForNullAndBlank("Hostname", hostname);

        // Resolve the hostname to a set of possible ip addresses.
        InetAddress[] inetAddr = InetAddress.getAllByName(hostname);

        // The first failure is rethrown rather than the last, because it belongs to the address
        // the resolver preferred.
        IOException firstFailure = null;

        // Try each ip address returned until we can connect.
        for (int i = 0; i < inetAddr.length; i++) {
            try {
                // Try to connect, if it fails, we'll continue on to the next entry.
                connect(inetAddr[i], port);

                logger.debug("Resolved to ip address " + inetAddr[i].getHostAddress());

                // Hey it worked.  Return this address.
                return inetAddr[i];
            } catch (IOException ex) {
                if (firstFailure == null) {
                    firstFailure = ex;
                }
            }
        }

        // None of the IP addresses worked.  Throw the first exception we got.
        throw firstFailure;
    }

    /**
     * Opens a connection only to prove the address is reachable, then closes it at once. Connect
     * errors pass straight to the caller.
     */
    public static void connect(InetAddress inetAddr, int port) throws UnknownHostException, IOException
    {
        ValidationHelper.checkForNull("Internet Address", inetAddr);

        // No error handling here.  Let the error conditions of Socket get passed along.
        Socket s = null;
        try {
            // Passing the literal address string avoids a second DNS lookup.
            s = new Socket(inetAddr.getHostAddress(), port);
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }
}
