/*
 * Runs a background thread that reads stored performance metrics requests in blocks and sends each
 * block as a command to the node's current host, passing valid replies to
 * PerformanceMetricsProcessor. A pass sends only while the peer is connected and ready, linked to
 * its primary host, allowed Network.PERFORMANCE_METRICS and has performance metrics turned on.
 * Between passes it waits on lockObject for sleepTime, or with no timeout while not connected, and
 * wakeup() from HostConnectListener, the summarization thread or shutdown() ends the wait.
 * lastActivityTime and sleepingIndefinitely expose this state to callers.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.PerformanceMetricsRequest;
import com.elratia.network.core.common.PerformanceMetricsCommand;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.PerformanceMetricsRequestDM;
import com.elratia.network.peer.HostEvent;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceMetricsMonitoringThread extends Thread {

	static private ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetricsMonitoringThread.class.getName());
    private static Logger logger = LogManager.getLogger(PerformanceMetricsMonitoringThread.class);
    
	private int sleepTime;
	private int responseWaitTime;
	private int blockSize;
	private PerformanceMetricsRequest[] requestList;
	private NodePeer nodePeer;
	private Object lockObject;
	
	private boolean shuttingDown;
	private String suffix;
	
	private long lastActivityTime;
	/**
	 * True only while the thread is in the untimed wait taken when the peer is not connected.
	 */
	private boolean sleepingIndefinitely;

	public PerformanceMetricsMonitoringThread(NodePeer nodePeer, String suffix) {
		
		lockObject = new Object();

		this.nodePeer = nodePeer;
		
		this.suffix = suffix;
		
		nodePeer.addListener(new HostConnectListener());
		
		NodeConfig config = (NodeConfig)nodePeer.getConfig();
		
		// These three values are read once here, so later node config changes do not reach a
		// running instance.
		sleepTime = config.getPerformanceMetricsSleepWait();
		responseWaitTime = config.getPerformanceMetricsResponseWait();
		blockSize = config.getPerformanceMetricsBlockSize();

	}

	public void run() {
		boolean keepRunning = true;

		Thread currentThread = Thread.currentThread();
		currentThread.setName("Performance Metrics Monitoring Thread");
		currentThread.setPriority(3);

		logger.debug("Starting Performance Metrics Monitoring Thread...");

		while (keepRunning) {
			
			try {

				lastActivityTime = System.currentTimeMillis();
				
				if (!shuttingDown) {

					// Load and process the Performance Metrics
					// Requests if connected to the currentHost.

					NodeConfig nodeConfig = (NodeConfig)nodePeer.getConfig();
					
					// All four conditions must hold; otherwise the pass skips loading and goes
					// straight to the wait.
					if (nodePeer.isConnectedAndReady() && nodePeer.isConnectedToPrimaryHost() && 
							nodePeer.getPermissions().isAllowed("Network.PERFORMANCE_METRICS") && nodeConfig.getDoPerformanceMetrics()) {
						try {
							logger.debug("Looking for Performance Metrics Requests...");
							loadPerformanceMetricsRequests();
						}
						catch (ResourceUnavailableException ex) {
							logger.error(
									"Error loading Performance Metrics Requests.",
									ex);
						}
					}

					if (!shuttingDown) {

						try {

							synchronized (lockObject) {
								
								lastActivityTime = System.currentTimeMillis();
								if (shuttingDown) break; // shutdown may have been requested before we took the lock
								
								if (nodePeer.isConnectedAndReady()) {
									
									sleepingIndefinitely = false;
									// Timed wait between passes; a host event or a wakeup from the
									// summarization thread ends it early.
									lockObject.wait(sleepTime);
									
								}
								else {

									logger.debug("Performance Metrics Monitoring Thread will sleep until a Host is connected.");
									sleepingIndefinitely = true;
									// wait(0) has no timeout, so only a notifyAll from wakeup()
									// ends it.
									lockObject.wait(0);
									
								}
								
							}

						}
						catch (Exception ex) {
							logger.error("Error sleeping...", ex);
						}

						// Reset outside the lock so isSleepingIndefinitely reports false once the
						// wait is over, including after an exception.
						sleepingIndefinitely = false;
						
						logger.debug("Performance Metrics Monitoring Thread wakeup requested.");
					}
				}
				else {
					// Break out of the while loop
					break;
				}

			}
			catch (Throwable t) {
				// Any Throwable is logged and the loop carries on; only the break on shuttingDown
				// ends run.
				logger.error("Performance Metrics Monitoring Thread has ended unexpectedly.", t);
			}

		}

		logger.warn("Stopping Performance Metrics Monitoring!");
	}

    public void wakeup() {
        synchronized (lockObject) {
			try {
				lockObject.notifyAll();
			}
			catch (Exception ex) {
				logger.error("Error waking-up Performance Metrics Monitoring Thread.", ex);
			}
		}
    }

	public void shutdown() {
		shuttingDown = true;
		// The flag is set before notifying so the woken loop sees it and stops.
		wakeup();
	}

	public boolean isShuttingDown() {
		return shuttingDown;
	}

	public long getLastActivityTime() { return lastActivityTime; }
	
	public boolean isSleepingIndefinitely() { return sleepingIndefinitely; }
	
    private void loadPerformanceMetricsRequests() throws ResourceUnavailableException {

        PerformanceMetricsRequestDM dm = NetworkMRHelper.getPerformanceMetricsRequestDM(suffix);
        
        CommandResponse response = null;
        
        try {
        	
        	// Fetches one block of blockSize, sends it, and fetches the next only after a metrics
        	// response; the loop ends on an empty or null list, shutdown, a bad reply or a lost
        	// primary host connection, and a NoDataException is treated like an empty list.
        	requestList = dm.getList(blockSize);
        	
			while (!shuttingDown && (requestList != null && requestList.length > 0)) {	
				
				lastActivityTime = System.currentTimeMillis();
				
				if (logger.isDebugEnabled()) {
					logger.debug("Found " + requestList.length + " new Performance Metrics Requests.");
				}
				
				if (nodePeer.isConnectedAndReady() && nodePeer.isConnectedToPrimaryHost() && 
						nodePeer.getPermissions().isAllowed("Network.PERFORMANCE_METRICS")) {

					NodeConfig config = (NodeConfig)nodePeer.getConfig();
					
					for (int i = 0; i < requestList.length; i++) {
						// Each request in the block is stamped with this node's system IID before
						// sending.
						requestList[i].setNodeSystemIID(config.getSystemIID());
					}
					
					logger.debug("Sending " + requestList.length + " Performance Metrics Request(s) to the Primary Host: " + nodePeer.getCurrentHost().findName() + ":" + nodePeer.getCurrentHost().getPort());
					
					Envelope env = new Envelope();
					Envelope responseEnv = new Envelope();
					// Don't reuse the response of an earlier block
					response = null;

					try {

						PerformanceMetricsCommand cmd = new PerformanceMetricsCommand();
						cmd.setSource(nodePeer.getRemotePeerID());
						cmd.setPerformanceMetricsRequests(requestList);
						
						env.setDestination(nodePeer.getCurrentHostPeerID());
						env.setPayload(cmd);
						
						lastActivityTime = System.currentTimeMillis();
												
						// A null return is treated as a timeout; lastActivityTime is refreshed on
						// both sides of this wait.
						responseEnv = nodePeer.sendEnvelopeAndWait(env, responseWaitTime);
						
						lastActivityTime = System.currentTimeMillis();
						
						if (responseEnv == null) {
							// We timed out waiting for a response from the
							// currentHost.
							logger.error("A timeout occurred waiting for a Performance Metrics Response.");
							logger.info("  This timeout can be avoided by one of the following methods:");
							logger.info("  1 - Reduce the Node Configuration's PerformanceMetricsBlockSize to a smaller value.");
							logger.info("  2 - Increase the Node Configuration's PerformanceMetricsResponseWait to a larger value.");
						}
						else {
							// A payload of another type throws ClassCastException, which the catch
							// below logs, leaving response null so the block is handled as an
							// invalid reply.
							response = (CommandResponse)responseEnv.getPayload();
						}

					}
					catch (Exception ex) {
						logger.error("Error sending the Performance Metrics Request to the Host.", ex);
					}
					
					if (response != null && response instanceof PerformanceMetricsResponse) {
						PerformanceMetricsProcessor processor = new PerformanceMetricsProcessor();
						processor.setSuffix(suffix);
						processor.processResponse(nodePeer, responseEnv, (PerformanceMetricsResponse)response);
					}
					else {
						logger.error("Response received from the Host is not a valid Performance Metrics Response.");
						// End this pass; the stored requests are fetched again after the sleep.
						requestList = null;
					}
					
					// The next block is fetched only when this one got a metrics response; processResponse
					// is what updates the stored requests.
					if (requestList != null) {
						requestList = dm.getList(blockSize);
					}
					
				}
				else {
					// Without a connection to the Primary Host the requests can't be sent, so drop the loaded list
				    logger.warn("Unable to send " + requestList.length + " Performance Metrics Request(s) to the primary Host because the Node is not connected to its Primary Host.");
					requestList = null;
				}
				
			}

			logger.debug("No new Performance Metrics Requests were found.");
			
        }
        catch (BadDataException ex) {
            logger.error("Performance Metrics Request has an invalid data format.", ex);
        }
        catch (NoDataException ex) {
            logger.debug("No new Performance Metrics Requests were found.");
        }
        catch (Exception ex) {
            // Any other exception, including one from processResponse, is logged and ends this
            // pass of loading.
            logger.debug("Error occurred processing Performance Metrics Requests.", ex);
        }

    }

    class HostConnectListener implements SimpleEventListener {

        public void serviceEvent(GenericEvent ev) {
            // Only host events that leave the peer connected and ready and linked to its primary
            // host wake the thread; others are ignored.
            if (ev instanceof HostEvent && nodePeer.isConnectedAndReady() && nodePeer.isConnectedToPrimaryHost()) {
                wakeup();
            }
        }
    }

}
