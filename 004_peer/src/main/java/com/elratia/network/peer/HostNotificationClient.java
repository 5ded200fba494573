/*
 * Sends one-line text commands to a Host's notification port on localhost over a plain socket.
 * Each public call opens a fresh connection through connectToHost, which reads a greeting line and
 * gives up if it is "SHUTTING DOWN". After that, one request is written and one reply line is
 * read, and disconnectFromHost sends QUIT, reads its reply and closes the streams and socket. The
 * socket, reader, writer and last request and response are instance fields shared across these
 * steps, so calls on one instance must not overlap.
 */
package com.elratia.network.peer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

public class HostNotificationClient {
    private int hostPort;
    private String hostAddress = "localhost";
    private String response;
    private String request;
    private Socket theSocket = null;
    private PrintWriter out = null;
    private BufferedReader in = null;

    /**
     * Uses the notification port constant from HostConfig, 4444.
     */
    public HostNotificationClient() {
        this(HostConfig.DEFAULT_NOTIFICATION_PORT);
    }

    public HostNotificationClient(int hostPort) {
        this.hostPort = hostPort;
    }

    public void wakeupLegacyPacket() {
        wakeupHost("WAKEUP-LEGACY-PACKET");
    }

    public void wakeupPacketDistribution() {
        wakeupHost("WAKEUP-PACKET-DISTRIBUTION");
    }

    public void wakeupLicenseVerification() {
        wakeupHost("WAKEUP-LICVFY");
    }

    public void wakeupNetworkConfiguration() {
        wakeupHost("WAKEUP-CONFIG");
    }

    /**
     * Sends nothing if connecting fails or the greeting says the Host is shutting down; an
     * IOException during the exchange is only printed, and the QUIT handshake still runs
     * afterwards.
     */
    private void wakeupHost(String wakeUpRequest) {
        boolean connected = connectToHost(hostPort);
        Date runDate = null;

        runDate = new Date(System.currentTimeMillis());

        if (connected) {
            try {
                request = wakeUpRequest;
                if (request != null) {
                    System.out.println(runDate + " Sending: " + request);
                    out.println(request);
                }

                // Blocks until the Host answers one line or closes the stream; null means the
                // stream ended.
                response = in.readLine();
                if (response != null) {
                    System.out.println(runDate + " Received: " + response);
                }
            } catch (IOException e) {
                System.err.println(runDate + " Error.");
            }

            disconnectFromHost();
        }
    }

    public void shutdownHost() {
        boolean connected = connectToHost(hostPort);
        Date runDate = null;

        runDate = new Date(System.currentTimeMillis());

        if (connected) {
            try {
                request = "SHUTDOWN";
                if (request != null) {
                    System.out.println(runDate + " Sending: " + request);
                    out.println(request);
                }

                response = in.readLine();
                if (response != null) {
                    System.out.println(runDate + " Received: " + response);
                }
            } catch (IOException e) {
                System.err.println(runDate + " Error.");
            }

            disconnectFromHost();
        }
    }

    /**
     * Returns true whenever the socket and streams open, even if the greeting is null because the
     * stream already ended; only an exact "SHUTTING DOWN" greeting or an I/O failure gives false.
     */
    private boolean connectToHost(int hostPortNum) {
        Date runDate = null;
        runDate = new Date(System.currentTimeMillis());

        System.out.println(runDate + " Connecting to Host: " + hostAddress + ":" + hostPortNum);

        try {
            theSocket = new Socket(hostAddress, hostPortNum);
            // Autoflush is on, so each println reaches the Host immediately without an explicit
            // flush.
            out = new PrintWriter(theSocket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(theSocket.getInputStream()));

            runDate = new Date(System.currentTimeMillis());
            response = in.readLine();
            if (response != null) {
                System.out.println(runDate + " Received: " + response);
                if (response.equals("SHUTTING DOWN")) {
                    return false;
                }
            }
            return true;
        } catch (UnknownHostException e) {
            System.err.println(runDate + " Don't know about: " + hostAddress + ".");
            return false;
        } catch (IOException e) {
            System.err.println(runDate + " Couldn't get I/O for the connection to Host: " + hostAddress + ":" + hostPortNum + ".");
            return false;
        }
    }

    /**
     * An IOException from any step, including reading the QUIT reply, ends the method early and
     * skips the closes that follow it.
     */
    private void disconnectFromHost() {
        Date runDate = null;
        runDate = new Date(System.currentTimeMillis());

        try {
            request = "QUIT";
            if (request != null) {
                System.out.println(runDate + " Sending: " + request);
                out.println(request);
            }

            response = in.readLine();
            if (response != null) {
                System.out.println(runDate + " Received: " + response);
            }

            if (out != null) {
                out.close();
            }

            if (in != null) {
                in.close();
            }

            if (theSocket != null) {
                theSocket.close();
            }
        } catch (IOException e) {
        }
    }
}
