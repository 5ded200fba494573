/*
 * Serves and applies configuration list exchanges between peers. When a command arrives,
 * processCommand has buildListResponse wait until the host peer reports everything in sync, then
 * collect Host and Node records. A Node requester gets the full stored lists. A Host requester
 * gets only this host's own record, plus this host's Nodes typed remote when the requester's
 * HostVisibility includes nodes. When a reply arrives, processResponse holds a shared static lock
 * and either rebuilds a NodePeer's whole store or merges remote records into a HostPeer's store,
 * tagged with the matching visibility; the host then relays one new command per connected primary
 * Node.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.NetworkProxy;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.HostVisibilityDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodePeer;

import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ConfigurationListSynchronizationProcessor is responsible for synchronizing
 * Configurations between this Host and it's neighbors.
 */

public class ConfigurationListSynchronizationProcessor extends Processor {
	
    private static Logger logger = LogManager.getLogger(ConfigurationListSynchronizationProcessor.class);
    
    /**
     * Static, so one lock covers every instance of this processor; it keeps the delete-and-save
     * passes of two responses from interleaving on the shared stores.
     */
    private static Object responseLock = new Object();

    /**
     * Names the command and response classes routed here; processObject must accept the same two
     * types or dispatch throws.
     */
    @Override
    public String[] listCommands() {
        return new String[] { ConfigurationListSynchronizationCommand.class.getName(),
                ConfigurationListSynchronizationResponse.class.getName() };
    }

    /**
     * Replies to a synchronization request; everything after the logging runs inside one try, so a
     * failure in building or sending is only logged and the requester gets no answer.
     */
    protected void processCommand(HeavyweightPeer networkPeer, Envelope commandEnv, ConfigurationListSynchronizationCommand command) {
        if (command == null) {
            throw new NullPointerException("The Command object is null.");
        }

        // Replacing the envelope source makes every later step treat the override peer as the
        // requester. For a command relayed by sendSynchronizeListCommand this is a primary Node,
        // so buildListResponse takes the Node branches and the reply goes straight to that Node.
        if(command.getOverrideSource() != null) {
        	commandEnv.setSource(command.getOverrideSource());
        }
        
        if (logger.isDebugEnabled()) {
            String sourceAddress = commandEnv.getSource().getPeerDescriptor().getComputerName();
            int sourcePort = commandEnv.getSource().getPeerDescriptor().getPort();
            if (commandEnv.getSource().getPeerDescriptor().getType() == PeerDescriptor.NODE) {
                logger.debug("Received a Configuration List Synchronization Request from the Node " + sourceAddress + ":" + sourcePort + ".");
            }
            if (commandEnv.getSource().getPeerDescriptor().getType() == PeerDescriptor.HOST) {
                logger.debug("Received a Configuration List Synchronization Request from the Host " + sourceAddress + ":" + sourcePort + ".");
            }
        }

        Envelope responseEnv = new Envelope();
        
        // Send response
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("Sending a Configuration List Synchronization Response to  " + commandEnv.getSource().getPeerDescriptor().getComputerName() + ":" + commandEnv.getSource().getPeerDescriptor().getPort());
            }
            // The cast assumes the receiving peer is a HostPeer; on another peer type it throws
            // inside this try and is logged like any other send failure.
            ConfigurationListSynchronizationResponse response = buildListResponse((HostPeer)networkPeer, commandEnv,
                    command);

            responseEnv.setPayload(response);
            responseEnv.setDestination(commandEnv.getSource());
            // Carries the command envelope's arbitrary ID so the requester can pair the reply with
            // its request.
            responseEnv.setResponseToEnvelopeID(commandEnv.getArbitraryID());

            networkPeer.sendEnvelope(responseEnv);

        } catch (Exception ex) {
            logger.error("Error sending a Configuration List Synchronization Response to " + commandEnv.getSource(), ex);
        }
    }

    /**
     * Returns the List of Configurations (Hosts and Nodes)
     * @param hostPeer The Host Peer.
     * @param envelope The Envelope received from the Peer.
     * @param command The Command received from the Peer.
     */
    protected ConfigurationListSynchronizationResponse buildListResponse(HostPeer hostPeer, Envelope envelope, ConfigurationListSynchronizationCommand command) {
        if (command == null) {
            throw new NullPointerException("The Command object is null.");
        }

        Object[] configurationList = null;
        Vector<NetworkProxy> configurationVector = new Vector<NetworkProxy>();
        
        // Both stores are looked up by this processor's suffix, the same pair processResponse
        // writes to.
        HostDM hostDM = NetworkMRHelper.getHostDM(this.getSuffix());
        NodeDM nodeDM = NetworkMRHelper.getNodeDM(this.getSuffix());
        
        // The requester's descriptor type selects every branch below; a type that is neither NODE
        // nor HOST leaves both lists null and produces an empty response.
        PeerID remotePeerID = envelope.getSource();
        PeerDescriptor remotePeerDescriptor = remotePeerID.getPeerDescriptor();
        
        
        // Blocks the calling thread, polling every ten seconds, until the host peer reports all in
        // sync; there is no time limit, and an interrupted sleep is logged and the wait resumes.
        while(!hostPeer.isAllInSync()) {
        	try {
        		logger.debug("Host Synchronization in progress -  Configuration List Synchronization will sleep for 10 seconds");
        		Thread.sleep(10 * 1000);
			} catch (Exception ex) {
				logger.debug("Error sleeping", ex);
			}
        }

        // Get list of Hosts
        try {
            
        	
            if (remotePeerDescriptor.getType() == PeerDescriptor.NODE) { 
                // A Node requester receives every stored Host.
                configurationList = hostDM.getList(true);
            }
            if (remotePeerDescriptor.getType() == PeerDescriptor.HOST) {
            	
            	HostConfig config = hostPeer.getHostConfig();
            	// A Host requester receives just this host's own record, looked up by the product
            	// IID in its config; if the lookup throws, the outer catch logs it, no Host is
            	// added and the Node step still runs.
            	Host hostConfiguration = hostDM.get(new ProductIID(config.getProductIID()));
            	
            	// When the command's source differs from this peer's remote PeerID, the record is
            	// retyped TYPE_REMOTE_HOST before it is sent.
            	if(!command.getSource().equals(hostPeer.getRemotePeerID())) {
            		hostConfiguration.setType(Host.TYPE_REMOTE_HOST);
            	}
            	
            	configurationList = new Object[1];
            	configurationList[0] = hostConfiguration;
            }

            if (configurationList != null) {
                logger.debug("Synchronizing " + configurationList.length + " Host Configurations");
                for (int i = 0; i < configurationList.length; i++) {
                	// Each entry is cast to Host; a failure here is caught below and leaves the
                	// entries already added in the vector.
                	Host host = (Host)configurationList[i];
                    if (logger.isDebugEnabled()) {
                        logger.debug("Synchronizing Configuration for Host " + host.getAliasName() + " with PIID " + host.getProductIID());
                    }
                    configurationVector.addElement(host);
                    
                }
            }
        } catch (Exception ex) {
            logger.error("Error retrieving Host Configurations.", ex);
        }

        // Get list of Nodes
        configurationList = null;
        
        try {
            if (remotePeerDescriptor.getType() == PeerDescriptor.NODE) {
                configurationList = nodeDM.getList(true, true);
            }
            if (remotePeerDescriptor.getType() == PeerDescriptor.HOST) {
            	
            	HostVisibility visibility = null;            	
            	if(logger.isDebugEnabled()) {
            		logger.debug("Checking Host Visibility for the Host " + remotePeerDescriptor.getComputerName() + ":" + remotePeerDescriptor.getPort());
            	}
            	try {
            		// A failed visibility lookup is logged and treated as no visibility, which
            		// sends no Nodes to that Host.
            		visibility = getHostVisibilityForHost(remotePeerDescriptor);
        		} catch(Exception ex) { 
        			logger.error("Error checking Host Visibility for the Host " + remotePeerDescriptor.getComputerName() + ":" + remotePeerDescriptor.getPort(), ex);
        		}
        		
        		if(visibility != null && visibility.isIncludeNodes()) {
        			HostConfig config = hostPeer.getHostConfig();
        			try { 
        		         // Only the Nodes registered under this host's product IID are offered to
        		         // a neighbouring Host, and only when its visibility includes nodes;
        		         // NoDataException is treated as an empty list.
        		         configurationList = nodeDM.getListByHost(new ProductIID(config.getProductIID()), false); 
        			} catch (NoDataException ex) {
        	             logger.debug("No Node Configurations exist."); 
        	        } catch (Exception ex) { 
        	        	logger.error("Error retrieving Node Configurations.", ex); 
        	        } 
        		}            	
            }                
        } catch (Exception ex) {
            logger.error("Error retrieving a Node Configuration List.", ex);
        }
        
        if (configurationList != null) {
   
            logger.debug("Synchronizing " + configurationList.length + " Node Configurations");
            for (int i = 0; i < configurationList.length; i++) {
            	Node node = (Node)configurationList[i];
            	
            	// Nodes sent to a Host are retyped TYPE_REMOTE; a Node requester receives them
            	// with their stored type.
            	if (remotePeerDescriptor.getType() == PeerDescriptor.HOST) {
            		node.setType(Node.TYPE_REMOTE);
            	}            	
            	
            	configurationVector.addElement(node);
                logger.debug("Synchronizing Configuration for Node " + node.getAliasName());    
            }
        }
        
        logger.debug("Synchronizing " + configurationVector.size() + " /NETWORK Configurations.");
        
        configurationList = new Object[configurationVector.size()];
        
        // The array holds Hosts first, then Nodes, in the order they were added; with no records
        // it is empty rather than null, so processResponse sees length 0.
        configurationList = configurationVector.toArray();

        // Build response
        ConfigurationListSynchronizationResponse response = new ConfigurationListSynchronizationResponse(configurationList);
        // The response source is this peer's remote PeerID, not the local one.
        response.setSource(hostPeer.getRemotePeerID());
        response.setCommand(command);

        return response;
    }

    /**
     * Applies a received list. For a null or empty list nothing is read or changed, and a HostPeer
     * then also skips the relay to its primary Nodes.
     */
    protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, ConfigurationListSynchronizationResponse response) {
        if (response == null)
            throw new NullPointerException("The Response object is null.");
        
        synchronized(responseLock) {
	        PeerID remoteHostPeerID = envelope.getSource();
	        PeerDescriptor remoteHostPeerDescriptor = remoteHostPeerID.getPeerDescriptor();
	        
	        if (logger.isDebugEnabled()) {
	            logger.debug("Received a Configuration List Synchronization Response from the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
	        }
	
	        Object[] configList = (Object[]) response.getResponse();
	
	        if (configList != null && configList.length >= 1) {
	        
		        if (logger.isDebugEnabled()) {
		            logger.debug("Received " + configList.length + " Configurations from the Host.");	            
		        }
		        
		        HostDM hostDM = NetworkMRHelper.getHostDM(this.getSuffix());
		        NodeDM nodeDM = NetworkMRHelper.getNodeDM(this.getSuffix());
		        
		        // A Node treats the reply as the full picture: it empties both stores and saves
		        // every received record, and its in-sync flag stays false from the first delete
		        // until the last save.
		        if (networkPeer instanceof NodePeer) {
		            
		            NodePeer nodePeer = (NodePeer)networkPeer;
		            nodePeer.setConfigurationListInSync(false);
		            
		            try {
		                // Failures in deleteAll are logged at debug and the saves still run;
		                // saveConfiguration also deletes each record before saving it, so
		                // leftovers are replaced one by one.
		                hostDM.deleteAll();
		                nodePeer.setConfigurationListInSync(false);
		                nodeDM.deleteAll();
		                nodePeer.setConfigurationListInSync(false);
		            } catch (Exception ex) {
		                logger.debug("Error deleting all Configurations.", ex);
		            } 
		            
		            for (int i = 0; i < configList.length; i++) {
		                nodePeer.setConfigurationListInSync(false);
		                saveConfiguration(hostDM, nodeDM, configList[i]);
		                
		            }
		            
		            // Set to true even when some saves failed, since saveConfiguration logs and
		            // swallows its own errors.
		            nodePeer.setConfigurationListInSync(true);
		        }
	
		        // A Host merges instead of replacing: records are stored only when the sender's
		        // HostVisibility can be found, and each is tagged with that visibility's object
		        // ID.
		        if (networkPeer instanceof HostPeer) {
		        	HostPeer hostPeer = (HostPeer)networkPeer;
		        	
		        	HostConfig config = hostPeer.getHostConfig();
		      
		        	HostVisibility visibility = null;
		        	
	            	if(logger.isDebugEnabled()) {
	            		logger.debug("Checking Host Visibility for the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
	            	}
	            	try {
	            		visibility = getHostVisibilityForHost(remoteHostPeerDescriptor);
	        		} catch(Exception ex) { 
	        			logger.error("Error checking Host Visibility for the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort(), ex);
	        		}	        	
	            	
	            	// Zero is never stored, because hvOID is only used inside the branch where a
	            	// visibility was found.
	            	int hvOID = 0;
	            	
	            	if(visibility != null) {
	            		hvOID = visibility.getObjectIDInt();
	            		
	            		hostPeer.setConfigurationListInSync(false);
	            		
		            	for (int i = 0; i < configList.length; i++) {
		            		
		            		if(configList[i] instanceof Host) { 
			            		Host host = (Host)configList[i];
			            		
			            		// Skips the entry describing this host itself. Example: with a
			            		// config product IID of 7 and received Hosts with IDs 7 and 12,
			            		// only the one with ID 12 is stored.
			            		if(host.getProductIID().getID() != config.getProductIID()){
			            			// The stored state follows this host's own secure setting, not
			            			// anything in the received record.
			            			if(config.getUseSecure()) {
			            				host.setState(Host.STATE_CONNECTED_SECURE);
			            			} else {
			            				host.setState(Host.STATE_CONNECTED);
			            			}
			            			
			            			host.setType(Host.TYPE_REMOTE_HOST);
			            			
					            	try {	            	
					            		// A delete failure, as for a record not yet stored, is
					            		// logged at debug and the save still happens.
					            		hostDM.delete(host);
					            	} catch (Exception ex) {
					            		logger.debug("Error deleting Host Configuration.", ex);
					            	}	            			
			            			host.setHostVisibilityOID(hvOID);
					            	saveConfiguration(hostDM, nodeDM, host);
			            		}
		            		}
			            	
		            		if(configList[i] instanceof Node) { 
			            		Node node = (Node)configList[i];
			            		
		            			// Received Nodes are always stored as disconnected and remote,
		            			// whatever state the sender reported.
		            			node.setState(Node.STATE_DISCONNECTED);	            			
		            			
		            			node.setType(Node.TYPE_REMOTE);
		            			
				            	try {	            	
				            		nodeDM.delete(node);
				            	} catch (Exception ex) {
				            		logger.debug("Error deleting Node Configuration.", ex);
				            	}	            			
				            	node.setHostVisibilityOID(hvOID);
				            	saveConfiguration(hostDM, nodeDM, node);
		            		}		            	
		            	}
		            	
	            		// Only reached when a visibility was found; otherwise the in-sync flag is
	            		// left as it was.
	            		hostPeer.setConfigurationListInSync(true);
		            	
	            	} else {
	            		logger.debug("Unable to retrieve Host Visibility for the Host " + remoteHostPeerDescriptor.getComputerName() + ":" + remoteHostPeerDescriptor.getPort());
	            	}
		            
	            	// Runs whether or not a visibility was found, as long as the response held at
	            	// least one record.
	            	sendSynchronizeListCommand((HostPeer)networkPeer);
		        }  
	        }
	        
	        logger.debug("Configuration List Synchronization completed.");
        }
    }
    
    /**
     * Finds the HostVisibility for a Host descriptor in two passes. The first tries each
     * descriptor address, upper-cased, with the descriptor port against the visibility store and
     * returns the first hit. The second resolves every stored visibility's host address through
     * the host info manager into a map from address to visibility, then looks up each upper-cased
     * descriptor address; this pass ignores the port. Returns null for a null or non-HOST
     * descriptor, or when neither pass matches.
     */
    private HostVisibility getHostVisibilityForHost(PeerDescriptor peerDescriptor) {
    	
    	if(peerDescriptor == null || peerDescriptor.getType() != PeerDescriptor.HOST) {
    		return null;
    	}
    	
    	HostVisibilityDM visbilityDM = NetworkMRHelper.getHostVisibilityDM(this.getSuffix());
    	
    	// Try to use the Address
    	String[] descriptorAddresses = peerDescriptor.getAddresses();
    	
    	for(int i=0; i<descriptorAddresses.length; i++) { 
    		String address = descriptorAddresses[i].toUpperCase();
    		
    		logger.debug("Verifying Host Visibility for the Host's address " + address + ":" + peerDescriptor.getPort()); 

    		try {
    			// NoDataException means no entry for this address and port, and the loop moves on
    			// to the next address; other errors are logged and also move on.
    			HostVisibility hv = visbilityDM.getByAddressPort(address, peerDescriptor.getPort());
    			if(logger.isDebugEnabled()) {
    				logger.debug("Host Visibility found for Host's address " + address + ":" + peerDescriptor.getPort());
    			}
    			return hv;
    		} catch (NoDataException ex) {
    			if(logger.isDebugEnabled()) {
    				logger.debug("Host Visibility not found for Host's address " + address + ":" + peerDescriptor.getPort());
    			}
			} catch (Exception ex) {
				logger.error("Error checking Host Visibility for the Host's address " + address + ":" + peerDescriptor.getPort(), ex);
			}
    	}
    	
    	// Try to use the Hostname
    	
    	// Retrieve manager
    	
    	INetworkHostInfoManager him = null;
    	try {
			// If the manager cannot be found, the name-resolution pass is skipped and the method
			// returns null.
			him = (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith("COMMON.NetworkHostInfoManager");
		} catch (Exception ex) {
			logger.error("Error retrieving a INetworkHostInfoManager for the current host.", ex);
		}
    		
    	if(him != null) {
        	HostVisibility[] visibilityList = null;
        	
        	if(logger.isDebugEnabled()) {
        		logger.debug("Retrieving the list of Host Visibilities");
        	}
			try {
				// A failure leaves the list null, so the map stays empty and the second pass finds
				// nothing.
				visibilityList = visbilityDM.getList();
			} catch (Exception ex) {
				logger.error("Error retrieving the list of Host Visibilities", ex);
			}
			
			HashMap<String, HostVisibility> addressMap = new HashMap<String, HostVisibility>();
			
			if(visibilityList != null && visibilityList.length > 0) {
				for(int i=0; i<visibilityList.length; i++) {
					
					String[] addresses = null;
					
					if(logger.isDebugEnabled()) {
						logger.debug("Retrieving the list of address for the Host Visibility address " + visibilityList[i].getHostAddress());
					}
					
					try {
						addresses = him.getAddressesForHostname(visibilityList[i].getHostAddress());
					} catch(Exception ex) {
						logger.error("Error determining the list of addresses for the Host Visibility address " + visibilityList[i].getHostAddress(), ex);
					}
					
					if(addresses != null && addresses.length > 0) {
						for(int j=0; j<addresses.length; j++) {
							if(logger.isDebugEnabled()) {
								logger.debug("Resolved Host Visibility address " + visibilityList[i].getHostAddress() + " to " + addresses[j]);
							}
							// Map keys are the resolved strings as returned; when two visibilities
							// resolve to the same address, the later one in the list wins.
							addressMap.put(addresses[j], visibilityList[i]);
						}
					}				
					
				}
			}
			
			// Now iterate through all the addresses of the host
			for(int i=0; i<descriptorAddresses.length; i++) {
				String address = descriptorAddresses[i].toUpperCase();
				
				// Lookup uses the upper-cased descriptor address, and the first descriptor address
				// found in the map decides the result.
				if(addressMap.containsKey(address)) {
		    		if(logger.isDebugEnabled()) {
		    			logger.debug("Host Visibility found for Host's address " + address + ":" + peerDescriptor.getPort());
		    		}
					return addressMap.get(address);
				}
	    		if(logger.isDebugEnabled()) {
	    			logger.debug("Host Visibility not found for Host's address " + address + ":" + peerDescriptor.getPort());
	    		}				
			}
    		
    	} 
    	
    	return null;
    }
    
    /**
     * Saves a Configuration
     * @param hostDM
     * @param nodeDM
     * @param configuration
     */
    private void saveConfiguration(HostDM hostDM, NodeDM nodeDM, Object configuration) {
        

        // Upserts one record: any existing copy is deleted first, then the object is saved with
        // its persistent flag cleared. Objects that are neither Host nor Node are ignored without
        // a log entry. Delete failures are expected for new records and are logged at debug; save
        // failures are logged as errors and not rethrown, so callers carry on with the next
        // record.
        if (configuration instanceof Host) {
        	Host host = (Host) configuration;
        	
            // The field dump is built only at trace level.
            if (logger.isTraceEnabled()) {
                logger.trace("Received Description: " + host.getDescription());
                logger.trace("Received Name: " + host.getAliasName());
                logger.trace("Received Alias Name: " + host.getAliasName());
                logger.trace("Received Notification Port: " + host.getNotifyPort());
                logger.trace("Received Listening Port: " + host.getPort());          	
                logger.trace("Received Product IID: " + host.getProductIID());
                logger.trace("Received System IID: " + host.getSystemIID());
                logger.trace("Received Time Zone: " + host.getTimeZone());
                logger.trace("Received Type: " + host.getType());
            }

            // First, let's try to delete this preexisting configuration if it exists
            try {
                hostDM.delete(host);
            } catch (Exception ex) {
                logger.debug("Host " + host.getAliasName() + " could not be deleted.  Host may be new.");
            }

            // Second, let's save this new configuration
            try {
                host.setPersistent(false);
                hostDM.save(host);
        	} catch (Exception ex) {
        	    logger.error("Error inserting Host with PIID: !" + host.getSystemIID() + "!", ex);
        	}           
        }
        
        if (configuration instanceof Node) {
        	Node node = (Node) configuration;	

            if (logger.isTraceEnabled()) {
                logger.trace("Received Description: " + node.getDescription());
                logger.trace("Received Name: " + node.getAliasName());
                logger.trace("Received Alias Name: " + node.getAliasName());
                logger.trace("Received Notification Port: " + node.getNotifyPort());
                logger.trace("Received Listening Port: " + node.getPort());	            	
                logger.trace("Received Product IID: " + node.getProductIID());
                logger.trace("Received System IID: " + node.getSystemIID());
                logger.trace("Received Time Zone: " + node.getTimeZone());
                logger.trace("Received Primary Host Product IID: " + node.getPrimaryHostPIID());
                logger.trace("Received Primary Host Address: " + node.getPrimaryHostAddress());
                logger.trace("Received Primary Host Port: " + node.getPrimaryHostPort());       
                logger.trace("Received Alternate Host Product IID: " + node.getAlternateHostPIID());
                logger.trace("Received Alternate Host Address: " + node.getAlternateHostAddress());
                logger.trace("Received Alternate Host Port: " + node.getAlternateHostPort());       
                logger.trace("Received Type: " + node.getType());
            }

            // First, let's try to delete this preexisting configuration if it exists
            try {
                nodeDM.delete(node);
            } catch (Exception ex) {
                logger.debug("Node " + node.getAliasName() + " could not be deleted.  Node may be new.");
            }

            // Second, let's save this new configuration
            try {
                node.setPersistent(false);
                nodeDM.save(node);
        	} catch (Exception ex) {
        	    logger.error("Error inserting Node with PIID: !" + node.getSystemIID() + "!", ex);
        	}           
        }     	
    }
    
    /**
     * Sends a Configuration List Synchronization Command to the remote Host
     * for each connected primary Node.
     * @param hostPeer the HostPeer
     */ 
    private void sendSynchronizeListCommand(HostPeer hostPeer) {
    	
    	// Relays one command per connected primary Node, and sends nothing when there are none.
    	// Example: three connected primary Nodes produce three commands, all addressed to the same
    	// remote Host.
    	PeerID[] peerList = hostPeer.getConnectedPrimaryNodes();
    	
    	for(int i = 0; i < peerList.length; i++) {
    		
    		Envelope commandEnv = new Envelope();
    		
    		try {
                if (logger.isDebugEnabled()) { 
                    logger.debug("Sending a Configuration List Synchronization Command to the Host " + hostPeer.getLocalPeerDescriptor().getComputerName() + ":" + hostPeer.getLocalPeerDescriptor().getPort());
                }
                
                ConfigurationListSynchronizationCommand syncCommand = new ConfigurationListSynchronizationCommand();
                syncCommand.setSource(hostPeer.getRemotePeerID());
                // The override source is the Node's PeerID; the receiving processCommand swaps it
                // into the envelope source, so the remote Host builds a Node-type reply with its
                // full lists and sends it to that Node.
                syncCommand.setOverrideSource(peerList[i]);
                
                commandEnv.setPayload(syncCommand);
                commandEnv.setDestination(hostPeer.getRemotePeerID());
                // No response-to ID, so the envelope is a new request rather than a reply.
                commandEnv.setResponseToEnvelopeID(null);
                
                hostPeer.sendEnvelope(commandEnv);
    		} catch (Exception ex) {
                // A failure for one Node is logged and the loop continues with the next.
                logger.error("Error sending a System List Synchronization Command to " + commandEnv.getSource(), ex);    			
    		}
    	}    	
    }

    /**
     * Dispatches on the payload's runtime type; anything other than the command or the response
     * throws EnvelopeProcessingException.
     */
    @Override
    public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {
        if (object instanceof ConfigurationListSynchronizationCommand) {
            processCommand(networkPeer, envelope, (ConfigurationListSynchronizationCommand) object);

        } else if (object instanceof ConfigurationListSynchronizationResponse) {
            processResponse(networkPeer, envelope, (ConfigurationListSynchronizationResponse) object);

        } else {
            throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
        }
    }
}
