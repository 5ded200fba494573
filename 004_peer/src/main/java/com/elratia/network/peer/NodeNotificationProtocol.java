/*
 * Answers single-line notification requests for a node, using a small state machine held in one
 * instance field. The first input after a disconnect receives HELLO. While connected, a shutdown
 * request, the wakeup requests or QUIT are recognised, and a shutdown leaves the instance
 * answering SHUTTING DOWN from then on. Requests that begin with APP: skip the state machine and
 * go to a product protocol found through ManagerRegistry.
 */
package com.elratia.network.peer;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.network.ProductProtocol;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeNotificationProtocol implements ProductProtocol {
    private static Logger logger = LogManager.getLogger(NodeNotificationProtocol.class);
	/**
	 * Connection states kept in the state field. QUIT moves back to DISCONNECTED.
	 */
	private static final int DISCONNECTED = 0;
	private static final int CONNECTED = 1;
	private static final int SHUTDOWN = 3;
	
	public static final String APP_REQUEST = "APP:";
	public static final String CONNECT_REQUEST = "CONNECT";
	public static final String SHUTDOWN_REQUEST = "SHUTDOWN";
	public static final String WAKEUP_STATUS_REQUEST = "WAKEUP-STATUS";
	public static final String WAKEUP_CON4_MERGE_REQUEST = "WAKEUP-CON4-MERGE";
	public static final String WAKEUP_REP7_MERGE_REQUEST = "WAKEUP-REP7-MERGE";
    public static final String WAKEUP_RBT9_MERGE_REQUEST = "WAKEUP-RBT9-MERGE";
    public static final String WAKEUP_LEGACY_MONITOR_REQUEST = "WAKEUP-LEGACY-MONITOR";
    public static final String WAKEUP_LEGACY_PROCESSOR_REQUEST = "WAKEUP-LEGACY-PROCESSOR";
    public static final String WAKEUP_LEGACY_PACKET_STATUS = "WAKEUP-LEGACY-PACKET-STATUS";
    public static final String WAKEUP_LICENSE_REQUEST = "WAKEUP-LICENSE";
    public static final String WAKEUP_LICENSE_VERIFY = "WAKEUP-LICENSE-VERIFY";
    public static final String WAKEUP_OVERRIDE_HOST_START = "WAKEUP-OVERRIDE-START";
    public static final String WAKEUP_OVERRIDE_HOST_STOP = "WAKEUP-OVERRIDE-STOP";
	public static final String QUIT_REQUEST = "QUIT";
	public static final String WAKEUP_PERFORMANCE_METRICS_REQUEST = "WAKEUP-PERFORMANCE-METRICS";
	public static final String WAKEUP_START_PERFORMANCE = "WAKEUP-PERFORMANCE-START";
	public static final String WAKEUP_STOP_PERFORMANCE = "WAKEUP-PERFORMANCE-STOP"; 
	
	public static final String OK_RESPONSE = "OK";
	public static final String APP_OK_RESPONSE = "APP OK";
	public static final String QUIT_RESPONSE = "BYE";
	public static final String CONNECT_RESPONSE = "HELLO";
	public static final String SHUTTING_DOWN_RESPONSE = "SHUTTING DOWN";

	/**
	 * Kept across calls, so a single instance must handle one conversation, with its calls in
	 * order.
	 */
	private int state = DISCONNECTED; // Initial state

    public NodeNotificationProtocol() {
    }

    /**
     * For an APP: request, the second colon-separated field names the product. Its upper-cased
     * form with .ProductProtocolAM appended is the key given to
     * ManagerRegistry.getManagerStartsWith, and a failed lookup, a null result or a failure in the
     * delegate becomes ActionFailedException. Any other request goes to processInput.
     */
    @Override
    public String serviceRequest(String request) throws ActionFailedException {
    	logger.trace("Servicing Request: " + request);
    	
    	if (request.startsWith(NodeNotificationProtocol.APP_REQUEST)) {
    	    // The request is destined for the application named after the prefix
    	    String[] parsed = request.split(":");
    	    // The request must name a product after the prefix. For example, APP:abc:STATUS gives
    	    // abc, and the manager key becomes ABC.ProductProtocolAM.
    	    String product = parsed[1];
            String ppName = product.toUpperCase() + ".ProductProtocolAM";
            ProductProtocol pp = null;
            
            try {
                logger.trace("Looking for manager "+ppName);
                pp = (ProductProtocol)ManagerRegistry.getManagerStartsWith(ppName);
            } catch(Exception ex) {
                throw new ActionFailedException("Couldn't find manager " + ppName, ex);
            }
            
            if (pp != null) {
                try {
                    String response = pp.serviceRequest(request);
                    // The delegate's reply is joined with no separator, so a reply of X becomes
                    // APP OKX.
                    return NodeNotificationProtocol.APP_OK_RESPONSE + response;
                } catch(Exception ex) {
                    throw new ActionFailedException("Error servicing request " + request, ex);
                }   
            } else {
                throw new ActionFailedException("Couldn't find manager " + ppName);
            }
        }
        
        return processInput(request);
    }
        
    /**
     * Computes the reply from the current state and the input, and may change the state. The input
     * is not examined while disconnected, so any first line, whatever it says, receives HELLO and
     * moves the state to CONNECTED.
     */
    public String processInput(String theInput) {
        String theOutput = null;

        if (state == DISCONNECTED) {
            theOutput = CONNECT_RESPONSE;
            state = CONNECTED;
        } else if (state == SHUTDOWN) {
        	theOutput = SHUTTING_DOWN_RESPONSE;
        } else if (state == CONNECTED) {
        	// Request names are matched ignoring case, so shutdown is accepted as well as
        	// SHUTDOWN.
        	if (theInput.equalsIgnoreCase(SHUTDOWN_REQUEST)) {
                theOutput = OK_RESPONSE;
                state = SHUTDOWN;
        	} else if (theInput.equalsIgnoreCase(WAKEUP_STATUS_REQUEST)
        			|| theInput.equalsIgnoreCase(WAKEUP_CON4_MERGE_REQUEST)
                    || theInput.equalsIgnoreCase(WAKEUP_REP7_MERGE_REQUEST)
                    || theInput.equalsIgnoreCase(WAKEUP_RBT9_MERGE_REQUEST)
                    || theInput.equalsIgnoreCase(WAKEUP_LICENSE_REQUEST)
                    || theInput.equalsIgnoreCase(WAKEUP_LICENSE_VERIFY)
                    || theInput.equalsIgnoreCase(WAKEUP_LEGACY_MONITOR_REQUEST)
                    || theInput.equalsIgnoreCase(WAKEUP_LEGACY_PROCESSOR_REQUEST)
                    || theInput.equalsIgnoreCase(WAKEUP_OVERRIDE_HOST_START)
                    || theInput.equalsIgnoreCase(WAKEUP_OVERRIDE_HOST_STOP)
                    || theInput.equalsIgnoreCase(WAKEUP_LEGACY_PACKET_STATUS)
                    || theInput.equalsIgnoreCase(WAKEUP_START_PERFORMANCE)
                    || theInput.equalsIgnoreCase(WAKEUP_STOP_PERFORMANCE)
                    || theInput.startsWith(WAKEUP_PERFORMANCE_METRICS_REQUEST)) {
        	    // The metrics request is tested with a case-sensitive startsWith, so it may carry
        	    // a suffix. For example, WAKEUP-PERFORMANCE-METRICS:5 also receives OK.
        	    theOutput = OK_RESPONSE;
            } else if (theInput.equalsIgnoreCase(QUIT_REQUEST)) {
                theOutput = QUIT_RESPONSE;
                state = DISCONNECTED;
        	}
        }

        // Null when connected and the input matches nothing, with the state unchanged.
        return theOutput;
    }
}
