/*
 * Sends one-line text commands to a node on the local machine, through a fresh socket for each
 * command. Each public call runs the same sequence: connectToNode opens the socket and reads the
 * node's greeting line, the command is sent and one reply line is read, and disconnectFromNode
 * sends QUIT, reads the reply and closes everything. The socket, the two streams and the last
 * request and response are fields, written by connectToNode and used by the later steps. A
 * greeting of SHUTTING DOWN stops the sequence before any command is sent.
 */
package com.elratia.network.peer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

public class NodeNotificationClient {
    
    private int nodePort;
    /**
     * No member of this class changes this address, so every connection goes to the local machine.
     */
    private String nodeAddress = "localhost";
    private String response;
    private String request;
    /**
     * Set by connectToNode and closed by disconnectFromNode, so a connection must be opened before
     * these are used.
     */
    private Socket theSocket = null;
    private PrintWriter out = null;
    private BufferedReader in = null;
    
    /**
     * Uses the port from NodeConfig when no port is given.
     */
    public NodeNotificationClient() {
        this(NodeConfig.DEFAULT_NOTIFICATION_PORT);
    }
    
    public NodeNotificationClient(int nodePort) {
        this.nodePort = nodePort;
    }
    
    public void wakeupStatus() {
        wakeupNode(NodeNotificationProtocol.WAKEUP_STATUS_REQUEST);
    }
    
    public void wakeupStartPerformanceCollection() {
        wakeupNode(NodeNotificationProtocol.WAKEUP_START_PERFORMANCE);
    }
    
    public void wakeupStopPerformanceCollection() {
        wakeupNode(NodeNotificationProtocol.WAKEUP_STOP_PERFORMANCE);
    }
    
    public void wakeupLicense() {
        wakeupNode(NodeNotificationProtocol.WAKEUP_LICENSE_REQUEST);
    }
    
    public void wakeupLicenseVerification() {
        wakeupNode(NodeNotificationProtocol.WAKEUP_LICENSE_VERIFY);
    }
    
    /**
     * Maps true to the start request and false to the stop request, so each call sends exactly one
     * of the two.
     */
    public void wakeupOverrideHost(boolean overrideHost) {
        if (overrideHost) {
	        wakeupNode(NodeNotificationProtocol.WAKEUP_OVERRIDE_HOST_START);
        } else {
	        wakeupNode(NodeNotificationProtocol.WAKEUP_OVERRIDE_HOST_STOP);
        }
    }
    
    /**
     * Opens a connection, sends the given request, logs the one reply line, then quits. If the
     * connection fails or the node is shutting down, nothing is sent and disconnectFromNode is not
     * called. The timestamp is taken once, so every log line of this exchange shows the same time.
     */
    private void wakeupNode(String wakeUpRequest) {
        boolean connected = connectToNode(nodePort);
        
    	Date runDate = null;
	    /*	get run time stamp	*/
	    runDate = new Date(System.currentTimeMillis());
        
        if (connected) {
	        try {
	            request = wakeUpRequest;
	            if (request != null) {
	                System.out.println(runDate + " Sending: " + request);
	                out.println(request);
	            }
	            
	            // Reads only one reply line. Any later lines are left unread before QUIT is sent.
	            if ((response = in.readLine()) != null) {
	                System.out.println(runDate + " Received: " + response);
	            }
	                    
	        } catch(IOException e) {
	            System.err.println(runDate + " Error.");            
            }
            
            // Runs even after an IOException, so the node still receives QUIT.
            disconnectFromNode();
        }
    }
    
    /**
     * Follows the same steps as wakeupNode with the shutdown request. If the node uses
     * NodeNotificationProtocol, it moves into its shutdown state, so the QUIT that follows is
     * answered with SHUTTING DOWN rather than BYE.
     */
    public void shutdownNode() {
        boolean connected = connectToNode(nodePort);
        
    	Date runDate = null;
	    /*	get run time stamp	*/
	    runDate = new Date(System.currentTimeMillis());
        
        if (connected) {
	        try {
	            request = NodeNotificationProtocol.SHUTDOWN_REQUEST;
	            if (request != null) {
	                System.out.println(runDate + " Sending: " + request);
	                out.println(request);
	            }
	            
	            if ((response = in.readLine()) != null) {
	                System.out.println(runDate + " Received: " + response);
	            }
	                    
	        } catch(IOException e) {
	            System.err.println(runDate + " Error.");            
            }
            
            disconnectFromNode();
        }
    }
    
    /**
     * Returns false on an unknown host, on an I/O failure, or when the greeting is SHUTTING DOWN.
     * Any other greeting returns true, and so does reaching the end of the stream before any
     * greeting arrives.
     */
    private boolean connectToNode(int nodePort) {
    	Date runDate = null;
	    /*	get run time stamp	*/
	    runDate = new Date(System.currentTimeMillis());

	    System.out.println(runDate + " Connecting to Node: " + nodeAddress + ":" + nodePort);

	    try {
	    	theSocket = new Socket(nodeAddress, nodePort);
	    	// Autoflush is on, so each println reaches the node at once and the following readLine
	    	// waits for a reply to a request that has actually been sent.
	    	out = new PrintWriter(theSocket.getOutputStream(), true);
	    	in = new BufferedReader(new InputStreamReader(
					theSocket.getInputStream()));
	    	/*	get run time stamp	*/
	        runDate = new Date(System.currentTimeMillis());
	    	if ((response = in.readLine()) != null) {
	    	    System.out.println(runDate + " Received: " + response);

	    	    if (response.equals(NodeNotificationProtocol.SHUTTING_DOWN_RESPONSE)) {
	    	        return false;
	    	    } else {
	    	        return true;
	    	    }
	    	}
	    } catch (UnknownHostException e) {
	        System.err.println(runDate + " Don't know about: " + nodeAddress + ".");
	        return false;
	    } catch (IOException e) {
	        System.err
	                .println(runDate + " Couldn't get I/O for the connection to Node: " + nodeAddress + ":" + nodePort + ".");
	        return false;
	    }
	    return true;
	}
    
    /**
     * Every IOException is caught here, so a failed QUIT or close never reaches the caller.
     */
    private void disconnectFromNode() {
    	Date runDate = null;

	    /*	get run time stamp	*/
	    runDate = new Date(System.currentTimeMillis());
        
        try {
            request = NodeNotificationProtocol.QUIT_REQUEST;
            if (request != null) {
                System.out.println(runDate + " Sending: " + request);
                out.println(request);
            }
            
            if ((response = in.readLine()) != null) {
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
            
        } catch(IOException e) {
        }
    }
}
