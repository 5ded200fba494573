package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.dm.HostVisibilityDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.UserApplicationDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductListSynchronizationProcessor extends Processor {

	private static Logger logger = LogManager.getLogger(ProductListSynchronizationProcessor.class);

	private HostPeer hostPeer;
	
	/**
	 * The lock is static, so processResponse runs one at a time across every instance of this
	 * processor, and a deleteAll and re-save on one thread never interleaves with another.
	 */
	private static Object responseLock = new Object();

	public String[] listCommands() {

		return new String[] {ProductListSynchronizationCommand.class.getName(),
							 ProductListSynchronizationResponse.class.getName()};
	}

	/**
	 * Processes a command from a Node's (or host that's a member of our network)
	 * request to synchronize it's Product list.
	 *
	 * @param peer This is the object that represents that peer to who this
	 * processor will be sending a response to.
	 * @param env This is the wrapper for this command passed to this
	 * "Processor" class. Generally this is only needed if a response is sent to
	 * the "command".
	 * @param cmd The command object for this command.
	 *
	 */
	protected void processCommand(HeavyweightPeer peer, Envelope env, ProductListSynchronizationCommand cmd) {

		// Thrown outside the try, so it propagates to the caller instead of being logged.
		if (cmd == null) {
			throw new NullPointerException("The Command object is null.");
		}

		// The override replaces the envelope source before anything reads it. The peer type
		// checked in buildListResponse and the response destination then both refer to the
		// overridden peer. sendSynchronizeListCommand sets this to a connected primary node so the
		// host answers that node.
		if (cmd.getOverrideSource() != null) {
			env.setSource(cmd.getOverrideSource());
		}

		if (logger.isDebugEnabled()) {

			String remoteComputerName = env.getSource().getPeerDescriptor().getComputerName();
			int remoteComputerPort = env.getSource().getPeerDescriptor().getPort();

			if (logger.isDebugEnabled()) {

				if (env.getSource().getPeerDescriptor().getType() == PeerDescriptor.NODE) {
					logger.debug("Received a Product List Synchronization Request from the Node " + remoteComputerName + ":" + remoteComputerPort + ".");
				}

				if (env.getSource().getPeerDescriptor().getType() == PeerDescriptor.HOST) {
					logger.debug("Received a Product List Synchronization Request from the Host " + remoteComputerName + ":" + remoteComputerPort + ".");
				}
			}
		}

		Envelope newResponseEnv = new Envelope();

		try {

			if (logger.isDebugEnabled()) {
				logger.debug("Sending a Product List Synchronization Response to " + env.getSource().getPeerDescriptor().getComputerName() + ":" + env.getSource().getPeerDescriptor().getPort());
			}

			ProductListSynchronizationResponse syncResp = null;
			// Requires a HostPeer. Any other peer throws ClassCastException, which is logged
			// below, and no response is sent.
			syncResp = buildListResponse((HostPeer)peer, env, cmd);

			newResponseEnv.setPayload(syncResp);
			newResponseEnv.setDestination(env.getSource());
			newResponseEnv.setResponseToEnvelopeID(env.getArbitraryID());
			peer.sendEnvelope(newResponseEnv);

		} catch (Exception e) {

			logger.error("Error sending a Product List Synchronization Response to " + newResponseEnv.getSource(), e);
		}
	}

	/**
	 * Builds the list of Product Instances defined on the Host to send to the
	 * remote peer.
	 *
	 * @param currentHost The Host peer handling the request.
	 * @param env The envelope of the received command.
	 * @param cmd The received command.
	 * @return The response holding the product list.
	 */
	protected ProductListSynchronizationResponse buildListResponse(HostPeer currentHost, Envelope env, ProductListSynchronizationCommand cmd) {

		if (cmd == null) {
			throw new NullPointerException("The Command object is null.");
		}

		// registerProduct and sendSynchronizeListCommand read this field, so it must be set before
		// either can run. It is shared instance state that the last caller overwrites.
		this.hostPeer = currentHost;
		boolean sendSyncList = false;

		PeerID remotePeerID = env.getSource();
		PeerDescriptor remotePeerDescriptor = remotePeerID.getPeerDescriptor();
		ProductInstanceDM productDM = NetworkMRHelper.getProductInstanceDM(getSuffix());

		// Make sure the Relmods for this list are set properly
		ProductInstance[] prodInstances = cmd.getProductInstanceList();

		if (logger.isDebugEnabled()) {
			logger.debug("Updating Product Relmods for received products");
		}

		if (prodInstances != null && prodInstances.length > 0) {

			for (int i = 0; i < prodInstances.length; i++) {

				// Ignore any User Application product instances - we'll set up that list

				if (prodInstances[i].getProductCode().equalsIgnoreCase("USR")) {
					continue;
				}

				ProductInstance prodInstance = null;

				try {

					prodInstance = productDM.get(prodInstances[i].getProductIID());

				} catch (NoDataException e) {

					// A product unknown locally is registered with the host only if its relmod is
					// known. "UNKNOWN" products are skipped, leaving prodInstance null.
					if (!prodInstances[i].getRelmod().equalsIgnoreCase("UNKNOWN")) {
						sendSyncList = true;
						prodInstance = registerProduct(prodInstances[i]);
					}

				} catch (Exception e) {

					logger.error("Error retrieving Product Instance for Product Instance ID " + prodInstances[i].getProductIID(), e);
				}

				if (prodInstance != null) {

					// Save only when the incoming relmod is known and differs case-insensitively
					// from the stored one, or the stored one is null.
					if (!prodInstances[i].getRelmod().equalsIgnoreCase("UNKNOWN") &&
						  (prodInstance.getRelmod() == null || !prodInstance.getRelmod().equalsIgnoreCase(prodInstances[i].getRelmod()))) {

						sendSyncList = true;
						prodInstance.setRelmod(prodInstances[i].getRelmod());

						try {

							productDM.save(prodInstance);
						} catch (Exception e) {

							logger.error("Error updated Relmod for Product Instance " + prodInstances[i].getProductIID(), e);
						}
					}
				}
			}
		}
		
		SystemIID remotePeerSystemIID = cmd.getSystemIID();
		ProductIID remotePeerNodeIID = cmd.getProductIID();
		
		// Got a new remote node connection - we need to check if we have User Applications to be registered to this node
		
		if (remotePeerDescriptor.getType() == PeerDescriptor.NODE && remotePeerSystemIID != null && remotePeerNodeIID != null) {
			
			if (logger.isDebugEnabled()) {
				
				logger.debug("Verifying User Application list for the Node PIID " + remotePeerNodeIID.getID());
			}
			
			UserApplicationDM uaDM = NetworkMRHelper.getUserApplicationDM(getSuffix());
			UserApplication[] uas = null;
			
			try {
				
				uas = uaDM.getList();
				
			} catch (Exception e) {
				
				logger.error("Error retrieving User Application List", e);
			}
			
			// If we have User Applications, check if we have the remote system registered for each
			
			if (uas != null && uas.length > 0) {
				
				for (int i = 0; i < uas.length; i++) {
					
					if (logger.isDebugEnabled()) {
						
						logger.debug("Checking if User Application " + uas[i].getName() + " is registered to the Node PIID " + remotePeerNodeIID.getID());
					}
					
					try {
						
						// Used only as an existence check; the result is discarded.
						// NoDataException means the application is not yet registered for this
						// system.
						productDM.getListByNameSystem(uas[i].getName(), remotePeerSystemIID);
						
						if (logger.isDebugEnabled()) {
							
							logger.debug("User Application " + uas[i].getName() + " is already registered to the Node PIID " + remotePeerNodeIID.getID());
						}
						
					} catch (NoDataException e) {
						
						if (logger.isDebugEnabled()) {
							
							logger.debug("Registering the User Application " + uas[i].getName() + " for the Node PIID " + remotePeerNodeIID.getID());
						}
						
						// We need to register this User Application for this node
						
						ProductInstance app = new ProductInstance();
						
						app.setSystemIID(remotePeerSystemIID.getID());
						app.setNodeProductIID(remotePeerNodeIID.getID());
						app.setName(uas[i].getName());
						app.setDescription(uas[i].getDescription());
						app.setLocation(uas[i].getLocation());
						// User Application instances carry an empty relmod and the "USR" code,
						// which the relmod loop above skips.
						app.setRelmod(""); // User Application ignore the relmod
						app.setProductCode("USR");
						app.setEscalateAttention(true);
						app.setEscalateInformational(false);
						app.setEscalateWarning(true);
						
						sendSyncList = true;
						
						registerProduct(app);
						
					} catch (Exception e) {
						
						logger.error("Error retrieving User Application Instance for " + uas[i].getName() + " on Node with SIID " + remotePeerSystemIID.getID());
					}
				}
			}
		}

		// Any registration or relmod change asks the host, on behalf of each connected primary
		// node, to resend its list.
		if (sendSyncList) {

			// Relmods have changed - resend products to this host
			sendSynchronizeListCommand(hostPeer);
		}

		// Wait for any host synchronization to complete before we send this list to another peer.

		while (!hostPeer.isAllInSync()) {

			try {
				logger.debug("Host Synchronization in progress - Product List Synchronization will sleep for 10 seconds");

				// Polls every 10 seconds with no upper bound, blocking the calling thread until
				// the host reports all in sync. An interrupted sleep is logged and the loop
				// continues.
				Thread.currentThread().sleep(10000);

			} catch (Exception e) {

				logger.debug("Error sleeping", e);
			}
		}

		// Stays null if the peer is neither a node nor a host, or if a lookup below throws into
		// the outer catch. The response then carries whatever list holds.
		ProductInstance[] list = null;

		try {

			// If the remote peer is a node - always send the entire product list
			// If the remote peer is a host - send the host's product and, if its visibility includes nodes, the nodes' products

			if (remotePeerDescriptor.getType() == PeerDescriptor.NODE) {

				list = productDM.getList();
			}

			if (remotePeerDescriptor.getType() == PeerDescriptor.HOST) {

				Vector productList = new Vector();

				// First send the Host product instance since it's not on a node
				HostConfig config = (HostConfig) currentHost.getConfig();
				ProductIID productIID = new ProductIID(config.getProductIID());
				// A failure here skips straight to the outer catch, so the host branch produces no
				// list.
				ProductInstance pi = productDM.get(productIID);
				productList.addElement(pi);

				// Now check to see if we should send any nodes
				HostVisibility hostVis = null;

				if (logger.isDebugEnabled()) {
					logger.debug("Checking Host Visibility for the Host " + remotePeerDescriptor.getComputerName() + ":" +remotePeerDescriptor.getPort());
				}

				try {

					hostVis = getHostVisibilityForHost(remotePeerDescriptor);

				} catch (Exception e) {

					logger.error("Error checking Host Visibility for the Host " + remotePeerDescriptor.getComputerName() + ":" + remotePeerDescriptor.getPort(), e);
				}

				if (hostVis != null && hostVis.isIncludeNodes()) {

					logger.debug("Getting list of Products installed on each Node.");
					NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
					Node[] nodes = null;

					try {

						nodes = nodeDM.getListByHost(productIID, false);

					} catch (NoDataException e) {

						logger.debug("No Nodes exist.");

					} catch (Exception e) {

						logger.error("Error retrieving Node List.", e);
					}

					if (nodes != null) {

						for (int i = 0; i < nodes.length; i++) {

							ProductIID productIIDi = nodes[i].getProductIID();
							ProductInstance piNode = productDM.get(productIIDi);
							productList.addElement(piNode);

							// Reset per node, so a node with no products (NoDataException) does
							// not re-add the previous node's products.
							list = null;

							try {

								list = productDM.getListByNode(productIIDi);

							} catch (NoDataException e) {

								logger.debug("No products installed on the Node " + nodes[i].getProductIID());

							} catch (Exception e) {

								logger.error("Error retrieving Product List.", e);
							}

							// Add this node's products to the response list

							if (list != null) {

								for (int y = 0; y < list.length; y++) {

									productList.addElement(list[y]);
								}
							}
						}
					}
				}

				// Now copy them down in the list
				list = new ProductInstance[productList.size()];
				// list held per-node scratch data until here. Only this combined array is sent to
				// a host.
				productList.copyInto(list);
			}

			logger.debug("Synchronizing " + list.length + " Products with " + remotePeerDescriptor);

		} catch (Exception e) {

			logger.error("Error retrieving Product List.", e);
		}

		ProductListSynchronizationResponse syncResp = new ProductListSynchronizationResponse(list);
		syncResp.setSource(currentHost.getRemotePeerID());
		syncResp.setCommand(cmd);
		return syncResp;
	}

	/**
	 * Processes a Product List Synchronization Response from a Host. This class
	 * parses the objects out of the ProductListSynchronizationResponse and
	 * saves it in the database.
	 *
	 * @param peer This is the object that represents that host to who this
	 * processor will be sending a response to.
	 * @param env This is the wrapper for the response passed to this
	 * "Processor" class.
	 * @param resp The response object for the Product List
	 * Synchronization.
	 *
	 */
	protected void processResponse(HeavyweightPeer peer, Envelope env, ProductListSynchronizationResponse resp) {

		if (resp == null) {
			throw new NullPointerException("The Response object is null.");
		}

		synchronized (responseLock) {

			if (logger.isDebugEnabled()) {
				logger.debug("Received a Product List Synchronization Response from the Host " + env.getSource().getPeerDescriptor().getComputerName() + ":" + env.getSource().getPeerDescriptor().getPort());
			}

			Object[] obj = (Object[])resp.getResponse();

			// A null or empty list saves nothing and leaves the in-sync flags unchanged.
			if (obj != null && obj.length >= 1) {

				if (logger.isDebugEnabled()) {
					logger.debug("Received " + obj.length + " Products from the Host " + env.getSource().getPeerDescriptor().getComputerName() + ":" + env.getSource().getPeerDescriptor().getPort());
				}

				ProductInstanceDM piDM = NetworkMRHelper.getProductInstanceDM(getSuffix());

				// Save the list in the databaes

				if (peer instanceof NodePeer) {

					NodePeer currentNode = (NodePeer)peer;
					NodeConfig currentNodeConfig = (NodeConfig)currentNode.getConfig();
					currentNode.setProductListInSync(false);

					if (currentNode.isConnectedToPrimaryHost()) {

						// Delete all products for this node since we're saving to the primary host

						logger.debug("Deleting all Products.");

						try {
							// A failed deleteAll is only logged, and saving continues.
							// saveProduct's existence check then decides between insert and
							// update.
							piDM.deleteAll();
						} catch (Exception e) {
							logger.debug("Error deleting all Products.", e);
						}

						for (int i = 0; i < obj.length; i++) {

							currentNode.setProductListInSync(false);
							ProductInstance prod = (ProductInstance)obj[i];

							saveProduct(piDM, prod);
						}

					} else {

						// We're connected to a secondary host. We only want to save the products for the current host
						
						for (int i = 0; i < obj.length; i++) {

							ProductInstance prod = (ProductInstance)obj[i];
							
							// If images are sent for this node over a secondary host they won't be for the current node - the ProductIID will be wrong.
							
							if (prod.getNodeProductIID() != currentNodeConfig.getProductIID()) {
								
								if (logger.isDebugEnabled()) {

									logger.debug("Deleting Product (" + prod.getProductCode() + ") with PIID: " + prod.getProductIIDInt());
								}

								try {

									// Deleting first makes saveProduct find no row, so it saves
									// the received copy as new.
									piDM.delete(prod);

								} catch (Exception e) {

									logger.debug("Error deleting Product.", e);
								}

								saveProduct(piDM, prod);
							}
						}
					}

					// Set even when deletes or saves failed, since those errors are only logged.
					currentNode.setProductListInSync(true);
				}

				if (peer instanceof HostPeer) {

					// Save the list for this host's network
					
					HostPeer currentHost = (HostPeer)peer;					
					NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());
					HostConfig hostConfig = (HostConfig)peer.getConfig();
					
					
					currentHost.setProductListInSync(false);

					for (int i = 0; i < obj.length; i++) {

						ProductInstance prod = (ProductInstance)obj[i];
						boolean networkNode = false;
						
						// Hosts have images for all the nodes on their network. When sending product
						// images to a host we need to make sure the images correspond to the current
						// network's node...
						
						try {
							
							// Any failure here, including a missing node, is swallowed and the
							// product counts as foreign, so it is deleted and re-saved.
							Node node = nodeDM.get(new ProductIID(prod.getNodeProductIID()));
							
							// A node whose primary host is this host belongs to this network. Its
							// product is kept as stored locally, not overwritten by the received
							// copy.
							if (node.getPrimaryHostPIID() == hostConfig.getProductIID()) {
								
								networkNode = true;
							}
							
						} catch (Exception e) {}
						
						if (!networkNode) {
							
							if (logger.isDebugEnabled()) {

								logger.debug("Deleting Product (" + prod.getProductCode() + ") with PIID: " + prod.getProductIIDInt());
							}

							try {
								piDM.delete(prod);
							} catch (Exception e) {
								logger.debug("Error deleting Product.", e);
							}
							
							saveProduct(piDM, prod);
							
						} else {

							if (logger.isDebugEnabled()) {

								logger.debug("Product (" + prod.getProductCode() + ") with PIID: " + prod.getProductIIDInt() + " cannot not be saved on this network - it is owned by this network");
							}
						}
					}

					currentHost.setProductListInSync(true);

					// Request a resynchronization on behalf of each connected primary node
					
					sendSynchronizeListCommand((HostPeer)peer);
				}
			}

			logger.debug("Product List Synchronization completed.");
		}
	}
	
	/**
	 * Two passes. The first is an exact lookup of each upper-cased remote address with the remote
	 * port. The second resolves every visibility's host address and matches remote addresses
	 * against the results, ignoring the port. Returns null for a null or non-host descriptor, or
	 * when nothing matches.
	 */
	private HostVisibility getHostVisibilityForHost(PeerDescriptor remoteHost) {
		
		if (remoteHost == null || remoteHost.getType() != PeerDescriptor.HOST) {
			
			return null;
		}
		
		HostVisibilityDM hostVisDM = NetworkMRHelper.getHostVisibilityDM(getSuffix());
		String[] networkHostAddresses = remoteHost.getAddresses();
		
		// First check if we'd have an exact match
		
		for (int i = 0; i < networkHostAddresses.length; i++) {
			
			String hostAddress = networkHostAddresses[i].toUpperCase(); // make the address uppercase
			
			logger.debug("Verifying Host Visibility for the Host's address " + hostAddress + ":" + remoteHost.getPort());
			
			try {
				
				HostVisibility hostVis = hostVisDM.getByAddressPort(hostAddress, remoteHost.getPort());
				
				if (logger.isDebugEnabled()) {
					
					logger.debug("Host Visibility found for Host's address " + hostAddress + ":" + remoteHost.getPort());
				}
				
				// We have an exact match - return the exact address match
				
				return hostVis;
				
			} catch (NoDataException e) {
				
				if (logger.isDebugEnabled()) {
					
					logger.debug("Host Visibility not found for Host's address " + hostAddress + ":" + remoteHost.getPort());
				}
				
				// Nothing found - try the next network host address
				
			} catch (Exception e) {
				
				logger.error("Error checking Host Visibility for the Host's address " + hostAddress + ":" + remoteHost.getPort(), e);
			}
		}
		
		// We couldn't find it in the exact visibility list - so we'll check to see if the host address of any
		// visibility resolves to the current address
		
		INetworkHostInfoManager hostMan = null;
		try {
			// The manager is found by name prefix. If none is available, only the exact-match pass
			// can succeed.
			hostMan = (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith("COMMON.NetworkHostInfoManager");
		} catch (Exception e) {
			logger.error("Error retrieving a INetworkHostInfoManager for the current host.", e);
		}
		
		if (hostMan != null) {
			
			HostVisibility[] hostVisList = null;
			
			if (logger.isDebugEnabled()) {
				logger.debug("Retrieving the list of Host Visibilities");
			}
			
			try {
				
				hostVisList = hostVisDM.getList();
				
			} catch (Exception e) {
				
				logger.error("Error retrieving the list of Host Visibilties", e);
			}
			
			HashMap<String, HostVisibility> networkAddresses = new HashMap<String, HostVisibility>();
			
			// First we need to make a list of all the resolved addresses that are in the current host visibilities
			
			if (hostVisList != null && hostVisList.length > 0) {
				
				for (int i = 0; i < hostVisList.length; i++) {
					
					String[] resolvedAddresses = null;
					
					if (logger.isDebugEnabled()) {
						logger.debug("Retrieving the list of address for the Host Visibility address " + hostVisList[i].getHostAddress());
					}
					
					try {
						
						resolvedAddresses = hostMan.getAddressesForHostname(hostVisList[i].getHostAddress());
						
					} catch (Exception e) {
						
						logger.error("Error determining the list of addresses for the Host Visibility address " + hostVisList[i].getHostAddress(), e);
					}
					
					if (resolvedAddresses != null && resolvedAddresses.length > 0) {
						
						for (int j = 0; j < resolvedAddresses.length; j++) {
						
							if (logger.isDebugEnabled()) {
								logger.debug("Resolved Host Visibility address " + hostVisList[i].getHostAddress() + " to " + resolvedAddresses[j]);
							}
							
							// If two visibilities resolve to the same address, the later one in
							// the list wins.
							networkAddresses.put(resolvedAddresses[j], hostVisList[i]);
						}
					}
				}
			}
			
			// Now check if our remote host address is in the list
			
			for (int i = 0; i < networkHostAddresses.length; i++) {
			
				// Resolved addresses are stored as returned, not upper-cased. So a match here
				// needs addresses whose letters are already uppercase, or that have none, such as
				// dotted IPv4.
				String hostAddress = networkHostAddresses[i].toUpperCase(); // make the address uppercase
			
				if (networkAddresses.containsKey(hostAddress)) {
				
					if (logger.isDebugEnabled()) {
						logger.debug("Host Visibility found for Host's address " + hostAddress + ":" + remoteHost.getPort());
					}
					
					return networkAddresses.get(hostAddress);
					
				} else {
					
					if (logger.isDebugEnabled()) {
						logger.debug("Host Visibility not found for Host's address " + hostAddress + ":" + remoteHost.getPort());
					}
					
				}
			}
			
			return null;
			
		} else {
			
			// we couldn't get an instance of the host info manager - no visibility found
			
			return null;
		}
	}

	/**
	 * Upsert. The persistent flag follows the existence check, and a failed check other than
	 * NoDataException treats the product as new.
	 */
	private void saveProduct(ProductInstanceDM piDM, ProductInstance prod) {
		
		// Check if the prod exists

		try {

			piDM.get(prod.getProductIID());
			prod.setPersistent(true);

		} catch (NoDataException ex) {

			prod.setPersistent(false);

		} catch (Exception ex) {

			logger.error("Error checking if the Product already exists...trying to save Product anyway.");
			prod.setPersistent(false);
		}

		if (logger.isTraceEnabled()) {

			logger.trace("Received Product Name: " + prod.getName());
			logger.trace("Received Product Description: " + prod.getDescription());
			logger.trace("Received Product Location: " + prod.getLocation());
			logger.trace("Received System IID: " + prod.getSystemIID());
			logger.trace("Received Product IID: " + prod.getProductIID());
			logger.trace("Received Node Product IID: " + prod.getNodeProductIID());
			logger.trace("Received Product Code: " + prod.getProductCode());
			logger.trace("Received Version: " + prod.getVersion());
			logger.trace("Received Escalate Attention Statuses: " + prod.getEscalateAttention());
			logger.trace("Received Escalate Warning Statuses: " + prod.getEscalateWarning());
			logger.trace("Received Escalate Informational Statuses: " + prod.getEscalateInformational());
		}

		if (logger.isDebugEnabled()) {

			logger.debug("Saving Product (" + prod.getProductCode() + ") with PIID: " + prod.getProductIID());
		}

		try {

			piDM.save(prod);

		} catch (Exception e) {

			logger.error("Error saving Product with PIID: !" + prod.getProductIID() + "!", e);

		} 
	}
	
	/**
	 * Synchronous round trip with the host, waiting up to CommandResponseWait. Returns null on
	 * timeout, send error or an unexpected response type. On success, ProductRegistrationProcessor
	 * stores the result under the same suffix before it is returned.
	 */
	private ProductInstance registerProduct(ProductInstance prod) {
		
		Envelope respEnv = null;
		CommandResponse resp = null;
		HostConfig hostConfig = (HostConfig)hostPeer.getConfig();
				
		if (logger.isDebugEnabled()) {
			logger.debug("Registering Product " + prod.getName() + " with the Host...");
		}

		Envelope env = new Envelope();

		try {

			ProductRegistrationCommand regCmd = new ProductRegistrationCommand();
			regCmd.setSource(hostPeer.getRemotePeerID());
			regCmd.setProductInstance(prod);

			env.setDestination(hostPeer.getRemotePeerID());
			env.setPayload(regCmd);
			
			respEnv = hostPeer.sendEnvelopeAndWait(env, hostConfig.getCommandResponseWait());

			if (respEnv != null) {

				resp = (CommandResponse)respEnv.getPayload();

			} else {

				resp = null;

				logger.error("A timeout occurred while waiting for a Product Registration Response!");
				logger.info("This timeout can be avoided by one of the following methods:");
				logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
			}

		} catch (Exception e) {

			logger.error("Error sending a ProductRegistrationCommand to the Host.", e);
		}

		if (resp == null || !(resp instanceof ProductRegistrationResponse)) {

			logger.error("Response received from the Host is not a valid Product Registration Response.");

			return null;

		} else {

			ProductRegistrationProcessor regPro = new ProductRegistrationProcessor();
			regPro.setSuffix(getSuffix());
			regPro.processResponse(hostPeer, respEnv, (ProductRegistrationResponse)resp);
			return (ProductInstance)resp.getResponse();
		}
	}

	/**
	 * One command per connected primary node, each sent to the host with that node as override
	 * source. No connected nodes means nothing is sent.
	 */
	private void sendSynchronizeListCommand(HostPeer currentHost) {

		PeerID[] connectedNodes = currentHost.getConnectedPrimaryNodes();

		for (int i = 0; i < connectedNodes.length; i++) {

			Envelope env = new Envelope();

			try {

				if (logger.isDebugEnabled()) {
					logger.debug("Sending a Product List Synchronization Command to the Host " + currentHost.getLocalPeerDescriptor().getComputerName() + ":" + currentHost.getLocalPeerDescriptor().getPort());
				}

				ProductListSynchronizationCommand cmd = new ProductListSynchronizationCommand();
				cmd.setSource(currentHost.getRemotePeerID());
				cmd.setOverrideSource(connectedNodes[i]);
				env.setPayload(cmd);
				env.setDestination(currentHost.getRemotePeerID());
				env.setResponseToEnvelopeID(null);
				currentHost.sendEnvelope(env);

			} catch (Exception e) {

				logger.error("Error sending a Product List Synchronization Command to " + env.getSource(), e);
			}
		}
	}

	/**
	 * A null obj fails both instanceof checks and throws NullPointerException at getClass.
	 */
	public void processObject(HeavyweightPeer peer, Envelope env, Processable obj) throws EnvelopeProcessingException {

		if (obj instanceof ProductListSynchronizationCommand) {

			processCommand(peer, env, (ProductListSynchronizationCommand)obj);

		} else if (obj instanceof ProductListSynchronizationResponse) {

			processResponse(peer, env, (ProductListSynchronizationResponse)obj);

		} else {

			throw new EnvelopeProcessingException("This processor cannot handle an object of type " + obj.getClass().getName());
		}
	}
}
