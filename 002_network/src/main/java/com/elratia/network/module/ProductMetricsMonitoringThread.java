package com.elratia.network.module;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.ProductMetricsRequest;
import com.elratia.network.core.common.ProductMetricsCommand;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductMetricsRequestDM;
import com.elratia.network.peer.HostEvent;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class starts up, then waits for something to request that it send
 * a Product Metrics Request to the Host.
 */
public class ProductMetricsMonitoringThread extends Thread {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductMetricsMonitoringThread.class.getName());
	private static Logger logger = LogManager.getLogger(ProductMetricsMonitoringThread.class);
	private int sleepTime;
	private int responseWaitTime;
	private int blockSize;
	private ProductMetricsRequest[] requestList;
	private NodePeer nodePeer;
	private Object lockObject = new Object();
	private boolean shuttingDown;
	private String suffix;
	private long lastActivityTime;
	private boolean sleepingIndefinitely;

	public ProductMetricsMonitoringThread(NodePeer nodePeer, String suffix) {
		this.nodePeer = nodePeer;
		this.suffix = suffix;

		nodePeer.addListener(new HostConnectListener());

		// The sleep, response wait and block size are read once here, so a later configuration
		// change is not seen by this thread.
		NodeConfig config = (NodeConfig) (Object) this.nodePeer.getConfig();
		sleepTime = config.getProductMetricsSleepWait();
		responseWaitTime = config.getProductMetricsResponseWait();
		blockSize = config.getProductMetricsBlockSize();
	}

	/**
	 * This method is the main loop of the thread that checks for Product Metrics
	 * Requests and, if they exist, sends them to the Host.
	 */
	public void run() {

		boolean keepRunning = true;
		Thread currentThread = Thread.currentThread();
		currentThread.setName("Product Metrics Monitoring Thread");
		currentThread.setPriority(3);
		logger.debug("Starting Product Metrics Monitoring Thread...");

		while (keepRunning) {

			try {

				lastActivityTime = System.currentTimeMillis();

				if (!shuttingDown) { // if not shutting down...

					if (nodePeer.isConnectedAndReady() && nodePeer.isConnectedToPrimaryHost()
							&& nodePeer.getPermissions().isAllowed("Network.PRODUCT_METRICS")) {

						try {
							logger.debug("Looking for Product Metrics Requests...");
							loadProductMetricsRequests();
						} catch (ResourceUnavailableException e) {
							logger.error("Error loading Product Metrics Requests.", e);

						}
					}

					if (!shuttingDown) { // if still not shutting down...

						// Sleep for a while before looking for more Product Metrics Requests to send
						try {
							synchronized (lockObject) {
								lastActivityTime = System.currentTimeMillis();
								if (shuttingDown) break; // shutdown may have been requested before we took the lock
								// If we are connected and ready, just wait until the regular setting for sleepTime. Otherwise,
								// sleep indefinitely until we get notification of an event that we're connected and ready.
								if (nodePeer.isConnectedAndReady()) {
									sleepingIndefinitely = false;
									lockObject.wait(sleepTime);
								} else {
									logger.debug("Product Metrics Monitoring Thread will sleep until a Host is connected.");
									sleepingIndefinitely = true;
									lockObject.wait(0);
								}
							}
						} catch (Exception ex) {
							logger.error("Error sleeping...", ex);
						}
						// This is reset outside the lock, so isSleepingIndefinitely() can briefly
						// report true after the thread has woken.
						sleepingIndefinitely = false;
						logger.debug("Product Metrics Monitoring Thread wakeup requested.");
					} else { // We were just notified that shutting down...
						keepRunning = false;
					}

				} else { // We were just notified that shutting down...
					keepRunning = false;
				}

			} catch (Throwable t) {
				logger.error("Product Metrics Monitoring Thread has ended unexpectedly.", t);
			}

		} // END while loop

		logger.warn("Stopping Product Metrics Monitoring!");
	}

	public void wakeup() {

		synchronized (lockObject) {
			try {

				lockObject.notifyAll();
			} catch (Exception ex) {
				logger.error("Error waking-up Product Metrics Monitoring Thread.", ex);
			}
		}
	}

	public void shutdown() {
		shuttingDown = true;
		wakeup();
	}

	public boolean isShuttingDown() {
		return shuttingDown;
	}

	public long getLastActivityTime() {
		return lastActivityTime;
	}

	public boolean isSleepingIndefinitely() {
		return sleepingIndefinitely;
	}

	/**
	 * Checks to see if there are any Product Metrics Requests that need to be sent to the Host.
	 * If any exist, we will send them and then process the Response that we get back.
	 */
	private void loadProductMetricsRequests() throws ResourceUnavailableException {

		ProductMetricsRequestDM dm = NetworkMRHelper.getProductMetricsRequestDM(suffix);
		CommandResponse response = null;

		try {

			// Load the first block of requests
			requestList = dm.getList(blockSize);

			while (!shuttingDown && requestList != null && requestList.length > 0) {

				// if not shutting down and there were requests (update activity time)
				lastActivityTime = System.currentTimeMillis();

				if (logger.isDebugEnabled()) {
					logger.debug("Found " + requestList.length + " new Product Metrics Requests.");
				}

				// Connection and permission are checked again for each block, because the
				// connection can drop between blocks.
				if (nodePeer.isConnectedAndReady() && nodePeer.isConnectedToPrimaryHost()
						&& nodePeer.getPermissions().isAllowed("Network.PRODUCT_METRICS")) {

					logger.debug("Sending " + requestList.length + " Product Metrics Request(s) to the Primary Host: "
							+ nodePeer.getCurrentHost().findName() + ":" + nodePeer.getCurrentHost().getPort());

					Envelope env = new Envelope();
					Envelope responseEnv = new Envelope();
					response = null;
					try {
						ProductMetricsCommand cmd = new ProductMetricsCommand();
						cmd.setSource(nodePeer.getRemotePeerID());
						cmd.setProductMetricsRequests(requestList);

						env.setDestination(nodePeer.getCurrentHostPeerID());
						env.setPayload(cmd);
						
						lastActivityTime = System.currentTimeMillis();
						// Send the envelope to the Host and wait the specified amount of time
						// for the response.
						responseEnv = nodePeer.sendEnvelopeAndWait(env, responseWaitTime);

						lastActivityTime = System.currentTimeMillis();
						if (responseEnv != null) {
							response = (CommandResponse) responseEnv.getPayload();
						} else {
							logger.error("A timeout occurred while waiting for a Product Metrics Response!");
							logger.info("This timeout can be avoided by one of the following methods:");
							logger.info("  Reduce the Node Configuration's ProductMetricsBlockSize to be a smaller value.");
							logger.info("  Increase the Node Configuration's ProductMetricsResponseWait to be a larger value.");
						}

					} catch (Exception ex) {
						logger.error("Error sending the Product Metrics Request to the Host.", ex);
					}

					// Only a ProductMetricsResponse is processed. Any other payload, a timeout or
					// a send failure is logged and ends the loop.
					if (response != null && response instanceof ProductMetricsResponse) {
						ProductMetricsProcessor processor = new ProductMetricsProcessor();
						processor.setSuffix(suffix);
						processor.processResponse(nodePeer, responseEnv, (ProductMetricsResponse) response);
					} else {
						logger.error("Response received from the Host is not a valid Product Metrics Response.");
						// End this pass; the stored requests are sent again after the sleep.
						break;
					}

					// Once we get the data, load another block, if there are any more requests
					requestList = dm.getList(blockSize);

				} else {
					// There are Product Metrics to send to the Host, but this
					// Node is not connected to its Primary Host.
					logger.warn(requestList.length
							+ " Product Metrics Request(s) exist, however, the Node is not connected to its Primary Host!");
					// The unsent requests stay stored and are picked up on a later pass.
					requestList = null; // this causes the while loop to exit
				}

			} // END while not shuttingDown and requestList != null and requestList.length > 0

			logger.debug("No new Product Metrics Requests were found.");

		} catch (BadDataException bde) {
			logger.error("Product Metrics Request has an invalid data format.", bde);
		} catch (NoDataException ex) {
			// There is just no data to send
			logger.debug("No new Product Metrics Requests were found.");
		} catch (Exception ex) {
			logger.debug("Error occurred processing Product Metrics Requests.", ex);
		}

	} // loadProductMetricsRequests()

	class HostConnectListener implements SimpleEventListener {

		public void serviceEvent(GenericEvent ev) {

			// Only a HostEvent that leaves the Node connected and ready on its primary Host ends
			// an indefinite sleep.
			if ((Object) ev instanceof HostEvent) {
				if (nodePeer.isConnectedAndReady() && nodePeer.isConnectedToPrimaryHost()) {
					wakeup();
				}
			}
		}

	} // END inner class

}
