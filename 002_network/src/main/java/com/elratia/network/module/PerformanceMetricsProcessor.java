package com.elratia.network.module;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.PerformanceMetricsRequest;
import com.elratia.network.core.common.PerformanceMetricsCommand;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.PerformanceMetricsDM;
import com.elratia.network.core.dm.PerformanceMetricsRequestDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.sql.Timestamp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The PerformanceMetricsProcessor is responsible for processing of the PerformanceMetricsCommand objects 
 * from Node and the response from the Host.
 * 
 */
public class PerformanceMetricsProcessor extends Processor {

	/**
	 * Shared by all instances. The debug guards avoid building long messages when debug logging is
	 * off.
	 */
	private static Logger logger = LogManager.getLogger(PerformanceMetricsProcessor.class);

	// The Last Peer received a command from.
	private HostPeer hostPeer;
	
	/**
	 * Starts at epoch zero. It is neither read nor written elsewhere in this class.
	 */
	private Timestamp hostDateTime = new Timestamp(0);

	/**
	 * Get Command Classes this Processor can handle.
	 */
	public String[] listCommands() {
		// Indicate that we process PerformanceMetricsCommand and PerformanceMetricsResponse.
		return new String[] {PerformanceMetricsCommand.class.getName(), PerformanceMetricsResponse.class.getName()};
	}

	/**
	 * Process command from Node.   Receive a PerformanceMetricsRequest List from Node(source) and send a 
	 * PerformanceMetricsResponse List back.   The list holds the same PerformanceMetricsRequest objects received from
	 * the Node.
	 * @param networkPeer
	 * 			The Peer that holds the connection to the Node.
	 * @param envelope
	 * 			The Envelope holding the PerformanceMetricsCommand.
	 * @param command
	 * 			The PerformanceMetricsCommand received from the Node.
	 */
	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, PerformanceMetricsCommand command) {
		// Get the Host Peer.
		hostPeer = (HostPeer) networkPeer;
		   
		// Validate the Command object.
		if (command == null) {
			// The peer is cast and cached before this check, so hostPeer is updated even when the
			// command is rejected.
			throw new NullPointerException("The Command object is null.");   
		}
		
		// Get the Peer Descriptor for the source Peer.
		String peerAddress = envelope.getSource().getPeerDescriptor().findName();
		// Address and port are used only in log messages.
		int peerPort = envelope.getSource().getPeerDescriptor().getPort();

		
		// Get Request list from the Command.
		PerformanceMetricsRequest[] requestList = command.getPerformanceMetricsRequests();
		
    	// If the command holds no request array, the length lookup here fails only when debug
    	// logging is on. Further down it fails in every case.
    	if (logger.isDebugEnabled()) {
    		logger.debug("Received " + requestList.length + " PerformanceMetrics Requests from " + peerAddress + ":" + peerPort);
    	}
		
		// Save the Requests as Performance Metrics. 
		if (hostPeer.getHostPermissions().isAllowed("Network.PERFORMANCE_METRICS")) {
			// The save runs only when the host permission is granted. Otherwise the requests are
			// dropped, but they are still acknowledged below.
			PerformanceMetricsDM dm = NetworkMRHelper.getPerformanceMetricsDM(getSuffix()); 
			HostConfig config = (HostConfig) hostPeer.getConfig();
			// A ProductIID of -1 is passed to the save when the peer has no HostConfig.
			ProductIID hostProdIID = new ProductIID(-1);
			if (config != null) {
				hostProdIID = new ProductIID(config.getProductIID());
			}
			// A failed save is logged at debug level only, and the response below is still sent.
			// The Node then deletes its requests even though no metrics were stored.
			try {
				dm.savePerformanceMetricsFromRequests(requestList, hostProdIID);
			}
			catch (ResourceUnavailableException ex) {
		    	logger.debug("Error creating Performance Metrics from Performance Metrics Requests.", ex);
			}
		} else {
			logger.debug("The Host is not licensed for Performance Metrics.");
		}

		
		// Any failure while building or sending the response is logged and swallowed, so the
		// caller never sees it. The Node keeps its requests and may send them again.
		try {
	    	if (logger.isDebugEnabled()) {
	    		logger.debug("Sending a PerformanceMetrics Response to " + envelope.getSource() + " for " + requestList.length + " PerformanceMetrics Requests.");
	    	}	    	

	    	// The response carries the same request array that was received, so the Node can
	    	// delete exactly those requests.
	    	PerformanceMetricsResponse response = new PerformanceMetricsResponse(requestList);
	    	response.setSource(networkPeer.getRemotePeerID());
	    	response.setCommand(command);

	    	Envelope env = new Envelope();
	    	env.setPayload(response);
	    	env.setDestination(envelope.getSource());
	    	// Links the reply to the incoming envelope so the sender can match the response to its
	    	// command.
	    	env.setResponseToEnvelopeID(envelope.getArbitraryID());

	    	// Send the envelope.
	    	networkPeer.sendEnvelope(env);
		} catch (Exception ex) {
	    	logger.error("Error sending a PerformanceMetrics Response to " + envelope.getSource(), ex);
		}
	}
	
	/**
	 *  Remove the Performance Metrics Requests returned by the Host.
	 */
	public void processResponse(HeavyweightPeer networkPeer, Envelope envelope, PerformanceMetricsResponse response) {
		// A null response fails at once, before any logging or deletion.
		if (response == null) {
			throw new NullPointerException("The Response object is null.");
		}

		// Get the list of Performance Metrics Requests.
		PerformanceMetricsRequest[] requestList = (PerformanceMetricsRequest[]) response.getResponse(); 

		// The null-list early return runs only when debug is enabled. With debug off, a null list
		// skips the loop and reaches the "nothing to remove" branch instead.
		if (logger.isDebugEnabled()) {
			// Verify Request list is not null.
			if (requestList == null) {
				logger.error("Received null response list. " + "  Performance Metrics Responses from the Host: " +
							envelope.getSource().getPeerDescriptor().findName() + ":" +
							envelope.getSource().getPeerDescriptor().getPort() + ". ");
				return;
			} else {	 	
				logger.debug("Received " + requestList.length + " Performance Metrics Responses from the Host: " +
							 envelope.getSource().getPeerDescriptor().findName() + ":" +
							 envelope.getSource().getPeerDescriptor().getPort() + ". ");
			}
		}
		
		// Verify the Requests have been processed by the Host.
		if (requestList != null) {
			for (int i = 0; i < requestList.length; i++) {
				PerformanceMetricsRequest request = requestList[i];
				
				// Log an error if the Host has not processed the request.   
				if (!request.isProcessedByHost()) {
					
					String errMsg = "Performance Metrics Request " + request.getObjectIDInt() + " has not been processed by the Host. " +
									"The request will be deleted.\n" +		
									"  The system instance ID is " + request.getProductIIDInt() + "\n" + 
									"  The Node Date/Time is " + request.getNodeDateTime() + "\n" +	
									"  The key is " + request.getMetricsKey() + "\n" +
									"  The data is " + request.getNumericData() +
									"  The character data is " + request.getAlphanumericData(); 
					logger.error(errMsg);
				}
			}
		}
		
		// Any failure here is logged and swallowed, so the requests stay stored and can be sent to
		// the Host again.
		try {
			// If there are Requests, delete them.
			if (requestList != null && requestList.length > 0) {
				if (logger.isDebugEnabled()) {
					logger.debug("Requested to Delete " + requestList.length + " processed Performance Metrics Requests.");
				}

				PerformanceMetricsRequestDM dm = NetworkMRHelper.getPerformanceMetricsRequestDM(getSuffix());
				// actDeleted may be lower than the list length. The count is only logged, not
				// checked.
				int actDeleted = dm.deleteByList(requestList);

				if (logger.isDebugEnabled()) {
					logger.debug("Deleted " + actDeleted + " of " + requestList.length + " processed Performance Metrics Requests.");
				}
			} else {
				logger.debug("No Performance Metrics Requests found to remove.");
			}
		} catch (Exception ex) {
			logger.error("Error deleting processed Performance Metrics Request.  Request may be re-processed.", ex);
		}
	}

	/**
	 * Process an object.   This method can process a PerformanceMetricsCommand received from a Node or a
	 * PerformanceMetricsResponse from a Host.   
	 * @param networkPeer
	 * 			The NetworkPeer that holds the connection to either the Node or to the Host.
	 * @param envelope
	 * 			The Envelope holding the object.
	 * @param object
	 * 			The object of a Processable subclass.   This is either a PerformanceMetricsCommand or 
	 * 			a PerformanceMetricsResponse
	 */
	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {
		if (object instanceof PerformanceMetricsCommand) {
			processCommand(networkPeer, envelope, (PerformanceMetricsCommand) object);
		} else if (object instanceof PerformanceMetricsResponse) {
			processResponse(networkPeer, envelope, (PerformanceMetricsResponse) object);
		} else {
			// Only the two types named in listCommands are dispatched. Any other type is rejected
			// here.
			throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());	
		}
	}
}
