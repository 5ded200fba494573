/*
 * Answers one-line text requests on a host notification channel, either by handing
 * product-specific requests to a registered product protocol or by running a small connection
 * state machine. serviceRequest is the entry point. Requests starting with "APP:" go to that
 * product's own ProductProtocol and never touch this object's state, while every other request
 * falls through to processInput. The state field persists per instance across calls, so each reply
 * depends on the order of earlier requests.
 */
package com.elratia.network.peer;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.network.ProductProtocol;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostNotificationProtocol implements ProductProtocol {

    private static Logger logger = LogManager.getLogger(HostNotificationProtocol.class);
    
    /**
     * Connection states held in state. processInput only moves DISCONNECTED to CONNECTED,
     * CONNECTED to SHUTDOWN or back to DISCONNECTED, and nothing leaves SHUTDOWN.
     */
    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 1;
    private static final int SHUTDOWN = 3;
    
    public static final String APP_REQUEST = "APP:";
    public static final String CONNECT_REQUEST = "CONNECT";
    public static final String SHUTDOWN_REQUEST = "SHUTDOWN";
    public static final String WAKEUP_CON4_MERGE_REQUEST = "WAKEUP-CON4-MERGE";
    public static final String WAKEUP_REP7_MERGE_REQUEST = "WAKEUP-REP7-MERGE";
    public static final String WAKEUP_RBT9_MERGE_REQUEST = "WAKEUP-RBT9-MERGE";
    public static final String WAKEUP_LEGACY_PACKET = "WAKEUP-LEGACY-PACKET";
    public static final String WAKEUP_STATUS_ESCALATION = "WAKEUP-STATUS-ESCALATION";
    public static final String WAKEUP_STATUS_ACKNOWLEDGEMENT = "WAKEUP-STATUS-ACK";
    public static final String WAKEUP_SNMP = "WAKEUP-SNMP";
    public static final String WAKEUP_LEGACY_PROCESSOR_REQUEST = "WAKEUP-LEGACY-PROCESSOR";
    public static final String WAKEUP_PACKET_DISTRIBUTION = "WAKEUP-PACKET-DISTRIBUTION";
    public static final String WAKEUP_LICENSE_VERIFY = "WAKEUP-LICVFY";
    public static final String WAKEUP_NETWORK_CONFIG = "WAKEUP-CONFIG";
    public static final String QUIT_REQUEST = "QUIT";

    public static final String OK_RESPONSE = "OK";
    public static final String APP_OK_RESPONSE = "APP OK";
    public static final String QUIT_RESPONSE = "BYE";
    public static final String CONNECT_RESPONSE = "HELLO";
    public static final String SHUTTING_DOWN_RESPONSE = "SHUTTING DOWN";

    private int state = DISCONNECTED;
    
    public HostNotificationProtocol() {
        state = DISCONNECTED;
    }
    
    public String serviceRequest(String request) throws ActionFailedException {
    		logger.trace("Servicing Request: " + request);
        if (request.startsWith(APP_REQUEST)) {
            // The product name is the second colon-separated field, so "APP:rep7:status" yields
            // "rep7" and the manager prefix "REP7.ProductProtocolAM". A bare "APP:" splits to one
            // element, and indexing it throws ArrayIndexOutOfBoundsException, which is not
            // wrapped.
            String[] parsed = request.split(":");
            String product = parsed[1];
            String ppName = product.toUpperCase() + ".ProductProtocolAM";
            ProductProtocol pp = null;
            
            try {
            		logger.trace("Looking for manager " + ppName);
                // A lookup or cast failure and a null result both end in ActionFailedException, so
                // callers see one exception type for an unknown product.
                pp = (ProductProtocol)ManagerRegistry.getManagerStartsWith(ppName);
            }
            catch (Exception ex) {
                throw new ActionFailedException("Couldn't find manager " + ppName, ex);
            }
            
            if (pp != null) {
                try {
                    // The whole original request, prefix included, is passed on, and the reply is
                    // appended directly after "APP OK" with no separator.
                    return APP_OK_RESPONSE + pp.serviceRequest(request);
                }
                catch (Exception ex) {
                    throw new ActionFailedException("Error servicing request " + request, ex);
                }
            }
            else {
                throw new ActionFailedException("Couldn't find manager " + ppName);
            }
        }
        
        return processInput(request);
    }
    
    public String processInput(String theInput) {
        String theOutput = null;
        
        // Whatever its text, the first input after construction or after QUIT is answered with
        // HELLO and opens the connection; CONNECT_REQUEST is never compared.
        if (state == DISCONNECTED) {
            theOutput = CONNECT_RESPONSE;
            state = CONNECTED;
        }
        else if (state == SHUTDOWN) {
            theOutput = SHUTTING_DOWN_RESPONSE;
        }
        else if (state == CONNECTED) {
            // Matching is case-insensitive. While connected, an input that matches no command
            // returns null and leaves the state unchanged.
            if (theInput.equalsIgnoreCase(SHUTDOWN_REQUEST)) {
                theOutput = OK_RESPONSE;
                state = SHUTDOWN;
            }
            else if (theInput.equalsIgnoreCase(WAKEUP_CON4_MERGE_REQUEST) ||
            				 theInput.equalsIgnoreCase(WAKEUP_REP7_MERGE_REQUEST) ||
            				 theInput.equalsIgnoreCase(WAKEUP_RBT9_MERGE_REQUEST) ||
            		     theInput.equalsIgnoreCase(WAKEUP_LEGACY_PACKET) ||
            		     theInput.equalsIgnoreCase(WAKEUP_LEGACY_PROCESSOR_REQUEST) ||
                     theInput.equalsIgnoreCase(WAKEUP_PACKET_DISTRIBUTION) ||
                     theInput.equalsIgnoreCase(WAKEUP_LICENSE_VERIFY) ||
                     theInput.equalsIgnoreCase(WAKEUP_NETWORK_CONFIG) ||
                     theInput.equalsIgnoreCase(WAKEUP_STATUS_ACKNOWLEDGEMENT) ||
                     theInput.equalsIgnoreCase(WAKEUP_STATUS_ESCALATION) ||
                     theInput.equalsIgnoreCase(WAKEUP_SNMP)) {
                // Every wakeup command gets the same OK reply here, and this method does no other
                // work for them.
                theOutput = OK_RESPONSE;
            }
            else if (theInput.equalsIgnoreCase(QUIT_REQUEST)) {
                theOutput = QUIT_RESPONSE;
                state = DISCONNECTED;
            }
        }
        
        return theOutput;
    }
}
