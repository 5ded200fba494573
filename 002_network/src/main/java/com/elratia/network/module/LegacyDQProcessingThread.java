package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.CharConverterAM;
import com.elratia.network.core.dm.CommQueueRequestDM;
import com.elratia.network.core.dm.DependentReactiveJobStatusDM;
import com.elratia.network.core.dm.LegacyDQProcessingAM;
import com.elratia.network.core.dm.LegacyDQProcessingThreadDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.ProductMasterDM;
import com.elratia.network.core.dm.QueuedCommunicationsDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.core.dm.UserApplicationDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostEvent;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Background worker that runs legacy data queue processing for either a Host or a Node peer. It
 * sleeps between passes and can be woken early by wakeup() or by a HostEvent. It also serves the
 * LegacyDQProcessingThreadDM lookups used during a pass, caching results in plain HashMaps. Those
 * caches are only safe to touch from this thread.
 */
public class LegacyDQProcessingThread extends Thread implements LegacyDQProcessingThreadDM {
    private static Logger logger = LogManager.getLogger(LegacyDQProcessingThread.class);
   	private boolean keepRunning = true;  		// thread will run while true.  Set to false to shutdown
    private HeavyweightPeer peer;
	private int sleepTime;
	private int responseWaitTime;
	private Object lockObject;
	private volatile boolean shuttingDown;
	private DependentReactiveJobStatusDM dependentReactiveJobStatusDM;
	private QueuedCommunicationsDM queuedCommunicationsDM;
    private ProductMasterDM productMasterDM;
    private ProductDefaultsDM productDefaultsDM;
    private UserApplicationDM userApplicationDM;
	private CharConverterAM charConverterAM;
	private LegacyDQProcessingAM legacyDQProcessingAM;
    private NetworkDQParser dqParser;
    private String productLibrary;
    private String suffix;
	
	public static final String EMPTY_CODE = "   ";
	
	// the following attributes are for optimization to keep from constantly querying the DB
	private HashMap prodCodes = new HashMap();
	/**
	 * The node, node-product and system caches are cleared after every processing pass, so their
	 * entries last only one pass. A null value is cached on purpose: later calls in the same pass
	 * return null without querying again.
	 */
	private HashMap nodeMap;   // Key = SystemIID - Value = a node
	/**
	 * Unlike the per-pass caches, prodLibraryMap and prodCodes are never cleared, so their entries
	 * live as long as the thread does.
	 */
	private HashMap prodLibraryMap;
	private HashMap nodeProductMap; // Key = system name + "." + Product code
	private HashMap sysObjMap; // Key = system name, value = SystemObject
	
	// the following attributes are for monitoring this thread
	private long lastActivityTime;
	/**
	 * Written by the worker and read by monitors through isSleepingIndefinately(). The field is
	 * not volatile, so other threads may see a stale value.
	 */
	private boolean sleepingIndefinitely;
    private boolean processingCommQueueEntries = false;
    
    /**
     * The argument s is the registry suffix used for every ManagerRegistry and NetworkMRHelper
     * lookup. getManagerOrFail fails construction if a required manager is missing. If the peer is
     * neither a HostPeer nor a NodePeer, sleepTime and responseWaitTime stay 0 and productLibrary
     * stays null.
     */
    public LegacyDQProcessingThread(HeavyweightPeer peer, String s) {
    	
        lockObject = new Object();
        
        NetworkDQParser dqParser = new NetworkDQParser();
        dqParser.setSuffix(s);
        dqParser.setName(dqParser.getName(), s);
        this.dqParser = dqParser;
        
        dependentReactiveJobStatusDM = NetworkMRHelper.getDependentReactiveJobStatusDM(s);
        queuedCommunicationsDM = NetworkMRHelper.getQueuedCommunicationsDM(s);
        
        charConverterAM = (CharConverterAM) ManagerRegistry.getManagerOrFail("NETWORK.CharConverterAM", s);

        productMasterDM = NetworkMRHelper.getProductMasterDM(s);
        productDefaultsDM = NetworkMRHelper.getProductDefaultsDM(s);
        userApplicationDM = NetworkMRHelper.getUserApplicationDM(s);
        
        this.peer = peer;
        this.suffix = s;

        if (peer instanceof HostPeer){
            HostConfig hostConfig = (HostConfig) peer.getConfig();
 	        productLibrary = hostConfig.getLibrary();
            sleepTime = hostConfig.getEnterpriseStatusSleepWait();
  	        responseWaitTime = hostConfig.getEnterpriseStatusResponseWait();
        }
        else if (peer instanceof NodePeer){
            // Only Nodes listen for HostEvents, so a Node parked in wait(0) is woken once a host
            // connects.
            peer.addListener(new HostConnectListener());
            NodeConfig nodeConfig = (NodeConfig) peer.getConfig();
            productLibrary = nodeConfig.getLibrary();
            sleepTime = nodeConfig.getEnterpriseStatusSleepWait();
  	        responseWaitTime = nodeConfig.getEnterpriseStatusResponseWait();
        }
        
        prodCodes.put("CONSOLE", "CON");
        prodCodes.put("ROBOT", "RBT");
        prodCodes.put("MONITOR", "MTR");
        prodCodes.put("ROBOTSAV", "RBS");
        prodCodes.put("REPORTS", "REP");
        prodCodes.put("TRANSFORM", "TRN");
        // The code for AUTOTUNE is padded to three characters, like every other code, including
        // EMPTY_CODE.
        prodCodes.put("AUTOTUNE", "AT ");
        prodCodes.put("ROBOTUPS", "UPS");
        prodCodes.put("NETWORK", "NOD");
    	
        legacyDQProcessingAM = (LegacyDQProcessingAM) ManagerRegistry.getManagerOrFail("NETWORK.LegacyDQProcessingAM", s);
        
        this.setName("NETWORK.LegacyDQProcessingThreadDM");
        
        // Registration happens last, after every field the DM interface exposes has been set.
        ManagerRegistry.registerManager(this);
    }

    public void run(){
    	try {
			// This resets keepRunning, so a shutdownAndWait() that runs before start() will not
			// stop the loop. Only shuttingDown, which is never reset, stops it in that case.
			this.keepRunning = true;
			Thread currentThread = Thread.currentThread();
	        currentThread.setPriority(3);	
		    logger.debug("Starting Legacy Data Queue Processing Thread...");
		    while(keepRunning) {
		    	updateLastActivityTime();
		        if(shuttingDown)
		            break;
		        if (isConnectedAndLicensed()) {
		            try{
		                
		            	boolean isNodeOnPrimaryHost = false;
		                boolean isHost = false;
		            
		                if (peer instanceof HostPeer){
		                    isHost = true;
		                }
		            
		                if (peer instanceof NodePeer){
		                    NodePeer nodePeer = (NodePeer) peer;
		                    isNodeOnPrimaryHost = nodePeer.isConnectedToPrimaryHost();
		                }
		                
		            	CommQueueRequestDM cqManager = null;
	            		
	            		// cqManager is always null at this point, so it is looked up again from
	            		// the registry on every pass.
	            		if (cqManager == null) {
	            		    cqManager = (CommQueueRequestDM) ManagerRegistry.getManagerOrFail("NETWORK.CommQueueRequestDM", suffix);
	            		}
	            		
	            		// Monitors read this flag to tell whether the thread is inside a pass. If
	            		// processCommQueueEntries throws, the flag stays true until the next pass
	            		// completes, and the per-pass caches are not cleared.
	            		processingCommQueueEntries = true;
	                    legacyDQProcessingAM.processCommQueueEntries(this, dependentReactiveJobStatusDM, queuedCommunicationsDM, cqManager, charConverterAM, isNodeOnPrimaryHost, isHost, productLibrary, responseWaitTime);
	                    processingCommQueueEntries = false;
	                    if (nodeMap != null) {
		                	nodeMap.clear();
		                }
	                    if (nodeProductMap != null) {
		                	nodeProductMap.clear();
		                }
	                    if (sysObjMap != null) {
		                	sysObjMap.clear();
		                }
		                
		            }
		            catch(Exception ex) {
		                logger.debug("Error occured processing DQ Entries." ,ex);        
		            }
		        }
		        
		        // sleep until the sleep time expires, or until we are notified of an event.
		        if (!shuttingDown) { // make sure we aren't shutting down before we wait.
			        try {
						synchronized (lockObject) {
				    		updateLastActivityTime();
				    		if (shuttingDown) break; // shutdown may have been requested before we took the lock
					        if (peer instanceof HostPeer){ // If Host...sleepTime is fixed interval
					            lockObject.wait(sleepTime);
					        }
					        if (peer instanceof NodePeer){
								NodePeer nodePeer = (NodePeer) peer;
								// Wait for the sleep time only if the node is connected and has a current host
								if (nodePeer.isConnectedAndReady() && nodePeer.getCurrentHost() != null){
									sleepingIndefinitely = false;
									lockObject.wait(sleepTime);
								}
								else { // Wait indefinintely if not connected and ready
									logger.debug("Legacy Data Queue Processing Thread will sleep until a Host is connected.");
									sleepingIndefinitely = true;
									// For Object.wait, a timeout of 0 means no timeout. A
									// sleepTime of 0 from configuration would also wait forever.
									lockObject.wait(0); // 0 = indefinitely
								}
							}
						}
					}
			        catch (InterruptedException e) {
			            // no big deal -- we'll just take a stroll through the jobs and resume the wait
					}
					sleepingIndefinitely = false;
					logger.debug("Legacy Data Queue Processing Thread wakeup requested.");
		        }
		    }
		    logger.warn("Stopping Legacy Data Queue Processing!");
    	}
    	catch(Throwable t) {
    		logger.error("Legacy Data Queue Processing encountered an error!", t);
    	}    
    }
    
    /**
     * Calls notifyAll under lockObject, so a wait already in progress returns at once. If the
     * worker is not waiting yet, the notify has no effect.
     */
    public void wakeup() {
        synchronized (lockObject) {
            lockObject.notifyAll();
        }
    }
    
    /**
     * Setting shuttingDown stops the loop at the top of the next iteration. A pass already in
     * progress runs to completion first.
     */
    public void shutdown() {
        shuttingDown = true;
        wakeup(); // get us past the wait.
    }
	
    public void shutdownAndWait() throws InterruptedException {
        // kill the thread
    	keepRunning = false;
	    shutdown();		
	    // This blocks until run() returns, which can take up to one 60-second sync sleep if a Node
	    // lookup is waiting in one of the sync sleep loops.
	    join(); // wait for thread to die.
	}
    
    // Returns true if the peer is licensed for enterprise support and, for a Node,
    // is connected and ready.
    private boolean isConnectedAndLicensed() {
        
        if (peer instanceof HostPeer) {
            HostPeer hostPeer = (HostPeer) peer;
            if (hostPeer.getHostPermissions().isAllowed("Network.ENTERPRISE_SUPPORT")) {
            	return true;
            }
        }
        else {
            NodePeer nodePeer = (NodePeer) peer;
            if ((nodePeer.isConnectedAndReady()) && (nodePeer.getPermissions().isAllowed("Network.ENTERPRISE_SUPPORT"))) {
            	return true;
            }
        }

        // If the peer is not connected or is not licensed, 
        // return false
        return false;
    }
    
    /* (non-Javadoc)
	 * @see com.elratia.network.core.dm.LegacyDQProcessingThreadDM#getNodeRelMod(java.lang.String, java.lang.String)
	 */
    public RelMod getNodeRelMod(String toSystem, String product) {
    	if(toSystem == null || toSystem.trim().length() < 1) {
    		logger.error("Could not get the RelMode.  To System name is missing.");
    		return null;
    	}
    	
    	if(product == null || product.trim().length() < 1) {
    		logger.error("Could not get the RelMode.  Product Code is missing.");
    		return null;
    	}
    	
    	RelMod nodeRelMod = null;
    	String relModeKey = toSystem + "." + product; // ToSystem + . + product code
    	try {
    		// any failure while getting the node version is logged, not thrown
    		ProductInstance nodeProduct = null;

    		// check to see if node level product exists in map
    		if (nodeProductMap == null) {
            	nodeProductMap = new HashMap();
            }
    		if (nodeProductMap.containsKey(relModeKey)) {
    			nodeProduct = (ProductInstance) nodeProductMap.get(relModeKey);
    		}
    		else {
    			// Find system and node product
    			nodeProduct = getNodeProduct(toSystem, product);
    			
                if (nodeProduct != null) {
                	nodeProductMap.put(relModeKey, nodeProduct);
                }
    		}
        	
            if (nodeProduct != null) {
            	nodeRelMod = RelMod.parse(nodeProduct.getRelmod());
            }
    	} catch (Exception ex) {
    		logger.warn("Error determining Network Node version for product " + product + ".", ex);
    	}
    	
    	return nodeRelMod;
    }
    
    /**
     * Resolves a product instance on a named system, preferring the default library location for
     * the product. Only the codes "CON" and "RBT" have a default location. Any other code returns
     * null before any query is made. On a Node, this method blocks in 60-second steps until the
     * Node is connected and ready or the thread is shutting down.
     */
    private ProductInstance getNodeProduct(String systemName, String prodCode) {
    	
    	if (peer instanceof NodePeer){
			NodePeer nodePeer = (NodePeer) peer;
			// These sync waits repeat at three points in this method because the Node can drop out
			// of the ready state between queries.
			while(!nodePeer.isConnectedAndReady() && !shuttingDown) {
				try {
					logger.debug("Node Synchronization in progress - Legacy DQ Processing Thread will sleep for 60 seconds");
					sleep(60000);
				} catch (Exception ex) {
					// Log and ignore this error
					logger.debug("Error sleeping", ex);
				}
			}
		}
    	
    	SystemObject so = getSystemObjectByName(systemName);
    	if (so == null) {
    		return null;
    	}
    	
    	String defaultLocation = null;
    	if (prodCode.equals("CON")) {
    		defaultLocation = "RBTCONLIB";
    	}
    	else if (prodCode.equals("RBT")) {
    		defaultLocation = "ROBOTLIB";
    	}
    	if (defaultLocation == null) {
    		logger.debug("No known location for legacy application " + prodCode);
    		return null;
    	}
    	
    	ProductInstanceDM productInstanceDM = (ProductInstanceDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductInstanceDM", suffix);
    	
    	ProductInstance productInstance = null;
    	
    	try {
    		ProductInstance[] productInstanceList = productInstanceDM.getListByProductCodeSystem(prodCode, new SystemIID(so.getSystemIID()));
    		
    		// An empty result on a Node is queried again only while the Node is not ready. If the
    		// Node is already ready, the empty result stands.
    		if ((productInstanceList == null || productInstanceList.length == 0) && peer instanceof NodePeer){
    			NodePeer nodePeer = (NodePeer) peer;
    			while(!nodePeer.isConnectedAndReady() && !shuttingDown) {
    				try {
    					logger.debug("Node Synchronization in progress - Legacy DQ Processing Thread will sleep for 60 seconds");
    					sleep(60000);
    				} catch (Exception ex) {
    					// Log and ignore this error
    					logger.debug("Error sleeping", ex);
    				}
    				productInstanceList = productInstanceDM.getListByProductCodeSystem(prodCode, new SystemIID(so.getSystemIID()));
    			}

    		}
    		
    		if(productInstanceList != null && productInstanceList.length > 0) {
    			// Iterate and look for the default location and prodInstance
    			for (int i=0; i<productInstanceList.length; i++) {
    				// When more than one entry matches the location, the last match wins.
    				if (productInstanceList[i].getLocation().trim().equalsIgnoreCase(defaultLocation.trim())) {
    					productInstance = productInstanceList[i];
    				}
    			}
    			
    			// Default location prodInstance not found, so retrieve first instance in list
    			if (productInstance == null) {
    				productInstance = productInstanceList[0];
    			}
    			
    		} else {
    			if(logger.isDebugEnabled()) {
    				logger.debug("Couldn't find a Product Instance record for " + prodCode + " on " + so.getAliasName() + " with SIID " + so.getSystemIID());
    			}
    			return null;
    		}
    	} catch (Exception ex) {
    		logger.debug("Couldn't find a product record for " + prodCode, ex);
    		return null;
    	}
    	
    	// Found product entry, get ProductInstance
    	if(productInstance != null) {
    		int npiid = productInstance.getNodeProductIID();

    		// Sleep until the node is synchronized
    		if (peer instanceof NodePeer){
    			NodePeer nodePeer = (NodePeer) peer;
    			while(!nodePeer.isConnectedAndReady() && !shuttingDown) {
    				try {
    					logger.debug("Node Synchronization in progress - Legacy DQ Processing Thread will sleep for 60 seconds");
    					sleep(60000);
    				} catch (Exception ex) {
    					// Log and ignore this error
    					logger.debug("Error sleeping", ex);
    				}
    			}
    		}
    		try {
    			// Fetches the record by the instance's node product id rather than returning the
    			// list entry itself. That fetched record is what supplies getRelmod() to
    			// getNodeRelMod.
    			return productInstanceDM.get(new ProductIID(npiid));
    		}
    		catch(Exception ex) {
    			logger.debug("Couldn't find Network Node information for piid=" + npiid, ex);
    			return null;
    		}
    	}
    	else {
    		logger.debug("Couldn't find a product record for " + prodCode);
    		return null;
    	}
    }

    /* (non-Javadoc)
	 * @see com.elratia.network.core.dm.LegacyDQProcessingThreadDM#getProductLibrary(java.lang.String)
	 */
    public String getProductLibrary(String prodCode) {
    	if (prodLibraryMap == null) {
    		prodLibraryMap = new HashMap();
    	} else if (prodLibraryMap.containsKey(prodCode)) {
    		return (String) prodLibraryMap.get(prodCode);
    	}
    	
    	String lib = productMasterDM.getProductMasterLibrary(prodCode);
    	
    	prodLibraryMap.put(prodCode, lib);
    	
        return(lib);
    }

    /* (non-Javadoc)
	 * @see com.elratia.network.core.dm.LegacyDQProcessingThreadDM#getProductCodeForName(java.lang.String)
	 */
    public String getProductCodeForName(String productName) {
        
        String prodCode = "   ";
        
        if ((productName == null) || (productName.trim().length() < 1)){
            logger.debug("Unable to determine product code for Product - name is blank");
            return prodCode;            
        }
        
        prodCode = (String) prodCodes.get(productName.trim());
       
        // if the product code isn't hard coded, we need to try some basic fallbacks to see if we can find it
        if (prodCode == null) {
	        try {
	 	        prodCode = productDefaultsDM.getByName(productName).getProductCode();
	 	        
                // This cache is keyed by the untrimmed name while the lookup above uses the
                // trimmed name, so names with surrounding spaces never hit this entry.
                prodCodes.put(productName, prodCode);
	        }
	        catch (NoDataException ex) {
	            logger.debug("Unable to retrieve product code for Product named " + productName + " - Product may be a User Application");
	        }
	        catch (Exception ex) {
	            logger.debug("Error retrieving product code for Product named " + productName, ex);
	        }
	        
	        if (prodCode == null) { // if it's still null, we need to check to see if it might be a user app
		        try {
		 	        prodCode = userApplicationDM.getByName(productName).getProductCode();

		 	        prodCodes.put(productName, prodCode);
		        }
		        catch (Exception ex) {
		            logger.debug("Error retrieving product code for User Application named " + productName , ex);
		        }

               if (prodCode == null){ // if it's still null, give up
	               logger.debug("Unable to determine product code for Product named " + productName);
	               prodCode = EMPTY_CODE;
	            }
	        }
        }
            
        return prodCode;
        
    }
    
    /* (non-Javadoc)
	 * @see com.elratia.network.core.dm.LegacyDQProcessingThreadDM#isShuttingDown()
	 */
	public boolean isShuttingDown() {
		return shuttingDown;
	}

	public long getLastActivityTime() {
		return lastActivityTime;
	}

	public boolean isSleepingIndefinately() {
		return sleepingIndefinitely;
	}

	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.LegacyDQProcessingThreadDM#updateLastActivityTime()
	 */
	public void updateLastActivityTime() {
		this.lastActivityTime = System.currentTimeMillis();
	}
	
	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.LegacyDQProcessingThreadDM#processDataReplicationRequests(com.elratia.common.core.network.DataReplicationRequest[])
	 */
	public boolean processDataReplicationRequests(DataReplicationRequest[] requestList) {
		//	Check to see if there are data replication requests
		if (requestList != null && requestList.length > 0) {
			if(logger.isDebugEnabled()) {
				logger.debug("Processing " + requestList.length + " data replication requests.");
			}
			CommandResponse response = null;
		    DataReplicationCommand cmd = new DataReplicationCommand();
		    // The command's source is the peer's remote peer ID, on both the Host and the Node
		    // path.
		    cmd.setSource(peer.getRemotePeerID());
		    cmd.setDataReplicationRequests(requestList);
	        Envelope env = new Envelope();
	        
			if (peer instanceof HostPeer) {
				env.setDestination(peer.getRemotePeerID());
                if (logger.isDebugEnabled()) {
                	PeerDescriptor pd = peer.getRemotePeerID().getPeerDescriptor();
                    logger.debug("Sending " + requestList.length + " Data Replication Request(s) to current Host: " + pd.findName() + ":" + pd.getPort() + ". ");
                }
			} else if (peer instanceof NodePeer) {
	            NodePeer nodePeer = (NodePeer) peer;
                PeerID peerID = nodePeer.getCurrentHostPeerID();
                // This assumes getCurrentHostPeerID() is never null. Only the descriptor is
                // checked for null.
                PeerDescriptor pd = peerID.getPeerDescriptor();
	            if(pd == null) {
	            	logger.warn("Data Queue Entries exist, however, the Node is not connected to a Host.");
	            	return false;
	            }
                env.setDestination(peerID);
                if (logger.isDebugEnabled()) {
                    logger.debug("Sending " + requestList.length + " Data Replication Request(s) to current Host: " + pd.findName() + ":" + pd.getPort() + ". ");
                }
            }
	        
	        Envelope responseEnv = null;    	
	    	
	    	try {
			    logger.trace("LegacyDQProcessor: Sending envelope with cmd [" + cmd.toString() + "] to destination [" + env.getDestination().toString() + "]");
		        env.setPayload(cmd);
	            // Activity time is stamped on both sides of the blocking send, so a monitor does
	            // not read the wait itself as a hung thread.
	            updateLastActivityTime();
		        responseEnv = peer.sendEnvelopeAndWait(env, responseWaitTime); 
	            updateLastActivityTime();
	            if(responseEnv != null) {
			        response = (CommandResponse) responseEnv.getPayload();
		        } 
	        }
	        catch (Exception ex) {
	    		logger.error("Error sending Data Replication Request(s) to the Host.", ex);
	    		return false;	    		
	        }
	        
	        // Check for response
	        if (response != null) {
	        	if (response instanceof DataReplicationResponse) {
	        		DataReplicationProcessor drProcessor = new DataReplicationProcessor();
	        		drProcessor.setSuffix(suffix);
	        		drProcessor.processResponse(peer, responseEnv, (DataReplicationResponse) response);
	        	} 
	        	// All response types treated as processed even if an error occurs or unexpected response
	        	return true;
	        } else {
	        	logger.error("A timeout occurred while waiting for a Data Replication Response!");
	        	logger.info("This timeout can be avoided by the following method:");
	        	logger.info("  Increase the Node Configuration's EnterpriseStatusResponseWait to be a larger value.");
	        	return false;
	        }
	    }
	    return true;
	}
	
	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.LegacyDQProcessingThreadDM#getResponseWaitTime()
	 */
	public int getResponseWaitTime() {
		return responseWaitTime;
	}
	
	public boolean getprocessingCommQueueEntries() {
	    return processingCommQueueEntries;
	}
	

	// Returns Node data for the given system.
	
	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.LegacyDQProcessingThreadDM#getNodeBySystem(com.elratia.common.core.network.SystemIID)
	 */
	public Node getNodeBySystem(SystemIID siid) {
	    
	    if (nodeMap == null) {
        	nodeMap = new HashMap();
        }
        else if (nodeMap.containsKey(siid)){
        	return (Node) nodeMap.get(siid); // if we've already looked for this guy, don't do it again
        }
       
		// Sleep until the node is synchronized
	    if (peer instanceof NodePeer){
			NodePeer nodePeer = (NodePeer) peer;
			while(!nodePeer.isConnectedAndReady() && !shuttingDown) {
				try {
					logger.debug("Node Synchronization in progress - Legacy DQ Processing Thread will sleep for 60 seconds");
					sleep(60000);
				} catch (Exception ex) {
					// Log and ignore this error
					logger.debug("Error sleeping", ex);
				}
			}
		}
	    
        NodeDM nodeDM = (NodeDM) ManagerRegistry.getManager("NETWORK.NodeDM", suffix);
        Node[] nd = null;
        try {
        	logger.trace("Looking for node with system siid=" + siid.getID());
        	nd = nodeDM.getListBySystem(siid);
        	
        }
        catch (Exception ex) {
            logger.error("Error retrieving node with system siid=" + siid.getID(), ex);
            // Caching null here means an error is not retried within the same pass.
            nodeMap.put(siid, null);
            return null;
        }
        
        // wait for a node record to show up if this is a Node and it has not shown up yet
        if ((nd == null || nd.length == 0) && peer instanceof NodePeer){
            NodePeer nodePeer = (NodePeer) peer;
            while(!nodePeer.isConnectedAndReady() && !shuttingDown) {
            	try {
					logger.debug("Node Synchronization in progress - Legacy DQ Processing Thread will sleep for 60 seconds");
					sleep(60000);
				} catch (Exception ex) {
					// Log and ignore this error
					logger.debug("Error sleeping", ex);
				}
	            try {
	            	logger.trace("Looking for node with system siid=" + siid.getID());
	            	nd = nodeDM.getListBySystem(siid);
	            }
	            catch (Exception ex) {
	                logger.error("Error retrieving node with system siid=" + siid.getID(), ex);
	                nodeMap.put(siid, null);
	                return null;
	            }
            }
        }
        
        if(nd == null || nd.length == 0){
            logger.error("Network configuration error...no node on system siid=" + siid.getID());
            nodeMap.put(siid, null);
            return null;
        }
        else if(nd.length > 1)
        { // there should only be one node per system
            logger.error("Network configuration error...more than 1 node on siid=" + siid.getID());
            nodeMap.put(siid, null);
            return null;
        }
        // Exactly one Node per system is required. Only that case returns a non-null Node.
        nodeMap.put(siid, nd[0]); // don't look for this again!
        return nd[0];
	}
	
	// Returns SystemObject for the given system name, uses caching
	
	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.LegacyDQProcessingThreadDM#getSystemObjectByName(java.lang.String)
	 */
	public SystemObject getSystemObjectByName(String systemName) {
		
		systemName = systemName.trim();
		
		if (sysObjMap == null) {
			sysObjMap = new HashMap();
		} else if (sysObjMap.containsKey(systemName)) {
			return (SystemObject) sysObjMap.get(systemName);
		}
		
		// Sleep until the node is synchronized
	    if (peer instanceof NodePeer){
			NodePeer nodePeer = (NodePeer) peer;
			while(!nodePeer.isConnectedAndReady() && !shuttingDown) {
				try {
					logger.debug("Node Synchronization in progress - Legacy DQ Processing Thread will sleep for 60 seconds");
					sleep(60000);
				} catch (Exception ex) {
					// Log and ignore this error
					logger.debug("Error sleeping", ex);
				}
			}
		}
		
	    SystemObjectDM systemObjectDM = (SystemObjectDM) ManagerRegistry.getManagerOrFail("NETWORK.SystemObjectDM", suffix);
	    SystemObject[] so = null;
        try {
        	logger.trace("Looking for a system called " + systemName);
        	so = systemObjectDM.getByAliasName(systemName);
        }
        catch (NoDataException ex) {
        	logger.debug("System information not found for " + systemName, ex);
        }
        catch (Exception ex) {
            logger.error("Error retrieving system information for " + systemName, ex);
            sysObjMap.put(systemName, null);
            return null;
        }
        
        if ((so == null || so.length == 0) && peer instanceof NodePeer){
            NodePeer nodePeer = (NodePeer) peer;
            while(!nodePeer.isConnectedAndReady() && !shuttingDown) {
				try {
					logger.debug("Node Synchronization in progress - Legacy DQ Processing Thread will sleep for 60 seconds");
					sleep(60000);
				} catch (Exception ex) {
					// Log and ignore this error
					logger.debug("Error sleeping", ex);
				}
	            try {
	            	logger.trace("Looking for a system called " + systemName);
	            	so = systemObjectDM.getByAliasName(systemName);
	            }
	            catch (NoDataException ex) {
	            	logger.debug("System information not found for " + systemName, ex);
	            }
	            catch (Exception ex) {
	                logger.error("Error retrieving system information for " + systemName, ex);
	                sysObjMap.put(systemName, null);
	                return null;
	            }
            }
        }
         
        if(so == null || so.length == 0){
            logger.error("Network configuration error...no system named " + systemName);
            sysObjMap.put(systemName, null);
            return null;
        }
        else if(so.length > 1) { // error...there should only be one system per your configuration
            logger.error("Network configuration error...more than 1 system named " + systemName);
            sysObjMap.put(systemName, null);
            return null;
        }
        sysObjMap.put(systemName, so[0]); // don't need to do this again
        return so[0];
	}
	
	/* (non-Javadoc)
	 * @see com.elratia.network.core.dm.LegacyDQProcessingThreadDM#getLocalPeer()
	 */
	public HeavyweightPeer getLocalPeer() {
		return this.peer;
	}

	public NetworkDQParser getDQParser() {
		return this.dqParser;
	}
	
    /**
     * Wakes the worker on any HostEvent. On a Node, it does so only once a current host exists, so
     * a disconnect event does not cause a spurious pass.
     */
    class HostConnectListener implements SimpleEventListener {
        
        public void serviceEvent(GenericEvent ev) {
            if (ev instanceof HostEvent){
                if (peer instanceof HostPeer){
                	wakeup();
                }
                if (peer instanceof NodePeer){
                    NodePeer nodePeer = (NodePeer) peer;
                    if (nodePeer.getCurrentHost() != null){
                        wakeup();
                    }
                }
            }
        }
    }
    
    /**
     * The interface version is always the same as the manager version.
     */
    public RelMod getInterfaceVersion() {
		return getManagerVersion();
	}
	
	/**
	 * getManagerVersion returns RelMod object representing software version
	 * for this manager.
	 * @return RelMod
	 */
	public RelMod getManagerVersion() {
		return new RelMod(10, 0);
	}
	
	public void managerRemoved() {
		// this method should release any resources that
		// may be held by this object.
	}

}
