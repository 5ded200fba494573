package com.elratia.network.module;

import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.event.ProductRegisteredEvent;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers Product Instances sent by peers and handles the Host's answer; the Host assigns
 * Product Instance IDs, and Nodes store the result locally.
 */
public class ProductRegistrationProcessor extends RegistrationProcessor
{
	private static Logger logger = LogManager.getLogger(ProductRegistrationProcessor.class);
	
	/**
	 * Set on each processed Command and read by sendRegistrationResponse, so a Response is always
	 * sent through the peer that received the latest Command.
	 */
	private HostPeer hostPeer;
	
	/**
	 * Returns the names of the Commands and Responses that this Processor can process.
	 * 
	 * @return A list of the commands which are used in the network communcations (including the
	 *         response).
	 */
	public String[] listCommands()
	{
		return new String[] { ProductRegistrationCommand.class.getName(),
				ProductRegistrationResponse.class.getName() };
	}
	
	/**
	 * Handles a Product Registration Command received by the Host. A Node may not register the
	 * Host Product. If the Product Instance is already registered, its relmod is updated when
	 * needed; otherwise it is added to the repository with a unique Product Instance ID. A
	 * Response is sent back to the registering peer and, if the repository changed, the list is
	 * synchronized.
	 * 
	 * @param networkPeer
	 *            The Peer that received this Envelope.
	 * @param envelope
	 *            The Envelope containing the Command.
	 * @param command
	 *            The Registration Command to process.
	 */
	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope,
			ProductRegistrationCommand command)
	{
		if (command == null) { throw new NullPointerException("The Command object is null."); }
		
		boolean productUpdated = false;
		
		// The cast assumes Commands are only processed on a Host; any other peer type fails here
		// with a ClassCastException.
		hostPeer = (HostPeer) networkPeer;
		
		String computerName = envelope.getSource().getPeerDescriptor().getComputerName();
		int sourcePort = envelope.getSource().getPeerDescriptor().getPort();
		
		if (logger.isDebugEnabled())
		{
			if (envelope.getSource().getPeerDescriptor().getType() == PeerDescriptor.NODE)
			{
				logger.debug("Received a Product Registration Request from the Node " + computerName + ":" + sourcePort + ".");
			}
			if (envelope.getSource().getPeerDescriptor().getType() == PeerDescriptor.HOST)
			{
				logger.debug("Received a Product Registration Request from the Host " + computerName + ":" + sourcePort + ".");
			}
		}

		//
		// Extract the ProductInstance details.
		//
		ProductInstance receivedProduct = command.getProductInstance();
		// receivedProduct is not null-checked; a Command without a Product Instance fails at this
		// call or at the product code check below.
		logReceivedProduct(receivedProduct);
		
		//
		// Check to see if the Host Product is being registered by a Node.
		//
		if (envelope.getSource().getPeerDescriptor().getType() != PeerDescriptor.HOST
				&& receivedProduct.getProductCode().equalsIgnoreCase("RBN"))
		{
			// The Response carries the product unchanged, so the Node gets back whatever PIID it
			// sent and nothing is saved or synchronized.
			logger.error("A Node cannot register the Host Product - only a Host can do that!");
			//
			// Just send back the Registration Response with the product as-is with no new PIID's.
			//
			sendRegistrationResponse(envelope, receivedProduct);
			return;
		}
		
		//
		// Get the module specific DataMgr.
		//
		ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
		ProductDefaultsDM productDefaultsDM = NetworkMRHelper.getProductDefaultsDM(getSuffix());

		//
		// Check to see if the product is currently in the table.
		//
		try
		{
			// A match on System IID, name and location counts as already registered; getting no
			// row raises NoDataException, which routes to the add path below.
			ProductInstance registeredProduct = productInstanceDM.getByNameLocation(new SystemIID(
					receivedProduct.getSystemIID()), receivedProduct.getName(),
					receivedProduct.getLocation());

			if (logger.isDebugEnabled())
			{
				logger.debug("Product " + receivedProduct.getName() + " is already registered with PIID " + registeredProduct.getProductIID());
			}
			//
			// Check to see if the relmod is not UNKNOWN and has changed. If it's UNKNOWN, send the new
			// PIID to the client, but don't update the database.
			//
			if (!receivedProduct.getRelmod().equalsIgnoreCase("UNKNOWN")
					&& !receivedProduct.getRelmod().equalsIgnoreCase(registeredProduct.getRelmod()))
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Updating the relmod for " + registeredProduct.getName() + " " +
						"to " + receivedProduct.getRelmod());
				}
				productUpdated = true;
				// The relmod value UNKNOWN never overwrites a stored relmod, and only a real
				// change triggers the save and the later list sync.
				registeredProduct.setRelmod(receivedProduct.getRelmod());
				try
				{
					productInstanceDM.save(registeredProduct);
				}
				catch (Exception ex)
				{
					// productUpdated stays true even when this save fails, so the list is still
					// synchronized without the change being stored.
					logger.error("Error updating the relmod for the registered product", ex);
				}
			}
			// The reply always carries the stored record, so a re-registering peer gets back the
			// existing PIID, not the one it sent.
			receivedProduct = registeredProduct;

			sendRegistrationResponse(envelope, receivedProduct);
		}
		catch (NoDataException ex)
		{
			//
			// Product Instance does not exist and will be added to the table. User Applications
			// skip the Product Defaults lookup.
			//
			if (receivedProduct.getProductCode().equalsIgnoreCase("USR"))
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("User Application " + receivedProduct.getName() + " does not exist.  It will be registered");
				}
			}
			else
			{
				//
				// Product Instance does not exist, add it to the table.
				//
				if (logger.isDebugEnabled())
				{
					logger.debug("Product " + receivedProduct.getName() + " does not exist.  It will be registered");
				}

				//
				// Get the ProductDefaults for this Product Instance being registered.
				//
				try
				{
					ProductDefaults productDefaults = productDefaultsDM.getByProductCode(receivedProduct.getProductCode());
					// Only the collect-metrics flag is copied from the defaults onto the new
					// instance.
					receivedProduct.setCollectMetrics(productDefaults.canCollectMetrics());
				}
				catch (Exception ex2)
				{
					//
					// Use product defaults sent from the client if they exist and update the repository.
					//
					if (command.getProductDefaults() != null)
					{
						if (logger.isDebugEnabled())
						{
							logger.debug("A Product Header was not found for Product Code: " + receivedProduct.getProductCode() + " " +
								"- using the Product Header supplied.");
						}
						// Defaults sent by the client are used and saved only when none exist in
						// the repository for this product code.
						ProductDefaults productDefaults = command.getProductDefaults();
						receivedProduct.setCollectMetrics(productDefaults.canCollectMetrics());
						try
						{
							productDefaultsDM.save(productDefaults);
						}
						catch (Exception ex3)
						{
							// A failed save is only logged; the flag taken from the client
							// defaults is still applied to the instance.
							logger.error("Error saving Product Defaults for Product Code: " + productDefaults.getProductCode());
						}
					}
					else
					{
						logger.error("A Product Header was not found for Product Code: " + receivedProduct.getProductCode(), ex2);
					}
				}
			}
			
			//
			// Get a unique PIID - only generate a new one when we have to.
			//
			boolean valid = false;
			// A PIID of zero or below counts as unset, so a new one is always generated for it; a
			// positive one is kept if no other product uses it.
			if (receivedProduct.getProductIIDInt() > 0)
			{
				valid = verifyPIIDUniqueness(hostPeer, receivedProduct);
				if (!valid)
				{
					logger.debug("PIID provied by product " + receivedProduct.getName() + " is already in-use...a new PIID will be generated.");
				}
			}
			// Retries with random IDs until one is free; there is no retry limit, so this loops
			// while every ID it draws is taken.
			while (!valid)
			{
				int generatedID = ProductInstance.generateProductIID();
				if (logger.isDebugEnabled())
				{
					logger.debug("Generated PIID " + generatedID + " for product " + receivedProduct.getName());
				}
				receivedProduct.setIdentifier(new ProductIID(generatedID));
				valid = verifyPIIDUniqueness(hostPeer, receivedProduct);
			}

			//
			// Insert the product into the repository.
			//
			receivedProduct.setPersistent(false);
			try
			{
				// If this save fails, no Response is sent and productUpdated stays false, so the
				// registering peer gets no reply.
				productInstanceDM.save(receivedProduct);
				productUpdated = true;
				if (logger.isDebugEnabled())
				{
					logger.debug("Registered Product " + receivedProduct.getName() + " on: " + computerName + ":" + sourcePort + " with Product Instance ID " + receivedProduct.getProductIID());
				}

				sendRegistrationResponse(envelope, receivedProduct);
			}
			catch (Exception ex2)
			{
				logger.error("Error registering product", ex2);
			}
		}
		catch (Exception ex)
		{
			// Any other lookup failure ends registration with no Response and, unless the relmod
			// was already updated, no sync.
			logger.error("Error checking Product existance.  Name is " + receivedProduct.getName(), ex);
		}
		
		if (productUpdated)
		{
			// Sent only after a new instance was stored or a relmod changed, so repeated
			// registrations with no changes cause no sync traffic.
			sendSynchronizeListCommand(hostPeer, null, 1);
		}

	}

	/**
	 * Creates the Product Registration Response Command and sends it.
	 * 
	 * @param originalEnv
	 *            The Envelope containing the original Command.
	 * @param registeredProduct
	 *            The Product which was registered in the Registration Command.
	 */
	private void sendRegistrationResponse(Envelope originalEnv, ProductInstance registeredProduct)
	{
		//
		// Send a Response back to the peer that sent the Registration Command.
		//
		if (logger.isDebugEnabled())
		{
			logger.debug("Sending a Product Registration Response to " +
				originalEnv.getSource().getPeerDescriptor().getComputerName() + ":" +
				originalEnv.getSource().getPeerDescriptor().getPort());
		}
		Envelope env = new Envelope();
		try
		{
			ProductRegistrationResponse response = new ProductRegistrationResponse(registeredProduct);
			// Uses the Host peer stored by processCommand, which must run before this method.
			response.setSource(hostPeer.getRemotePeerID());
			response.setCommand(response);
			
			env.setPayload(response);
			env.setDestination(originalEnv.getSource());
			// Ties the reply to the original Command's envelope so the sender can match it.
			env.setResponseToEnvelopeID(originalEnv.getArbitraryID());
			
			hostPeer.sendEnvelope(env);
		}
		catch (Exception ex)
		{
			// env's source is never set in this method, so the log may not show the intended peer.
			logger.error("Error sending a Product Registration Response to " + env.getSource(), ex); 
		}
	}
	
	/**
	 * Handles the Response to a Product Registration Command. When a Product Instance ID was
	 * assigned, the peer's configuration and local repository are updated as needed and a
	 * Product Registered Event may be raised.
	 * 
	 * @param networkPeer
	 *            The Peer that received this Envelope.
	 * @param envelope
	 *            The Envelope containing the Response.
	 * @param response
	 *            The Registration Response, with the Product Instance ID, to process.
	 */
	protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope,
			ProductRegistrationResponse response)
	{
		if (response == null) { throw new NullPointerException("The Response object is null."); }

		// The cast assumes the Host always answers with a ProductInstance.
		ProductInstance productInstance = (ProductInstance) response.getResponse();

		logger.debug("Received a Product Registration Response for "
				+ productInstance.getName());

		// A null or zero PIID means the Host did not assign one, for example when a Node sent the
		// Host Product.
		if (productInstance.getProductIID() == null || productInstance.getProductIIDInt() == 0)
		{
			logger.error("Product Registration for " + productInstance.getName() + " failed!");
		}
		else
		{
			logger.debug("Product " + productInstance.getName() + " was Registered with Product Instance ID "
					+ productInstance.getProductIID().getID() + ".");

			//
			// Update the Configuration with the RBN's IID if this is the Host.
			//
			if (productInstance.getProductCode().equalsIgnoreCase("RBN") & networkPeer instanceof HostPeer)
			{
				HostConfig config = (HostConfig) networkPeer.getConfig();
				config.setProductIID(productInstance.getProductIID().getID());
				try
				{
					logger.debug("Updating Host Configuration with Product Instance ID " + productInstance.getProductIID() + ".");
					networkPeer.saveConfig();
				}
				catch (Exception ex)
				{
					logger.error("Error saving Host Configuration.", ex);
				}
			}

			//
			// Update the Configuration with the NOD's IID if this is a Node.
			//
			if (productInstance.getProductCode().equalsIgnoreCase("NOD") & networkPeer instanceof NodePeer)
			{
				NodeConfig config = (NodeConfig) networkPeer.getConfig();
				config.setProductIID(productInstance.getProductIID().getID());
				try
				{
					logger.debug("Updating Node Configuration with Product Instance ID " + productInstance.getProductIID() + ".");
					networkPeer.saveConfig();
				}
				catch (Exception ex)
				{
					logger.error("Error saving Node Configuration.", ex);
				}
			}

			//
			// Save the Product Instance in the local repository (Nodes only).
			//
			if (networkPeer instanceof NodePeer)
			{
				ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
				try
				{
					productInstanceDM.save(productInstance);
				}
				catch (Exception ex)
				{
					logger.error("Error saving registered Product Instance " + productInstance.getProductIID(), ex);
				}
			}
			
			//
			// Check if we need to send a Product Registered Event.
			//
			if (productInstance.getProductCode().equalsIgnoreCase("CON") | productInstance.getProductCode().equalsIgnoreCase("REP"))
			{
				try
				{
					ProductRegisteredEvent ev = new ProductRegisteredEvent();
					networkPeer.addEvent(ev, false);
				}
				catch (Exception ex)
				{
					logger.error("Error sending a ProductRegisteredEvent", ex);
				}
			}
			
			//
			// Send a Product Registered Event for the Node.
			//
			if (productInstance.getProductCode().equalsIgnoreCase("RBT") && networkPeer instanceof NodePeer)
			{
				try
				{
					ProductRegisteredEvent ev = new ProductRegisteredEvent();
					networkPeer.addEvent(ev, false);
				}
				catch (Exception ex)
				{
					logger.error("Error sending a ProductRegisteredEvent", ex);
				}
			}
			
			logger.debug("Product Registration completed for " + productInstance.getName());
		}
	}
	
	/**
	 * Accepts an object to process.
	 * 
	 * @param networkPeer
	 *            The Peer that received this Envelope.
	 * @param envelope
	 *            The Envelope containing the object to be processed.
	 * @param object
	 *            The object to process.
	 */
	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object)
			throws EnvelopeProcessingException
	{
		if (object instanceof ProductRegistrationCommand)
		{
			processCommand(networkPeer, envelope, (ProductRegistrationCommand) object);
		}
		else if (object instanceof ProductRegistrationResponse)
		{
			processResponse(networkPeer, envelope, (ProductRegistrationResponse) object);
		}
		else
		{
			// Any other payload type is rejected so that wrong routing is reported.
			throw new EnvelopeProcessingException("This processor cannot handle an object of type "
					+ object.getClass().getName());
		}
	}
}
