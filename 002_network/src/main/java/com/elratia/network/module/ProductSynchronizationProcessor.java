package com.elratia.network.module;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Product Synchronization Processor class handles
 * all Product Synchronization commands for Nodes and Hosts.
 *
 */
public class ProductSynchronizationProcessor extends Processor
{
	private static Logger logger = LogManager.getLogger(ProductSynchronizationProcessor.class);
	
	/**
	 * Returns the names of the Commands and Responses that this Processor can process.
	 * 
	 * @return A list of the commands which are used in the network communcations (including the
	 *         response).
	 */
	public String[] listCommands()
	{
		return new String[] { ProductSynchronizationCommand.class.getName(),
				ProductSynchronizationResponse.class.getName() };
	}
	
	/**
	 * Handles a Synchronization Command from the Host. Depending on the change type, the
	 * Product Instance is saved to or deleted from the repository, then a Response is sent.
	 * 
	 * @param networkPeer
	 *            The Peer that received this Envelope.
	 * @param envelope
	 *            The Envelope containing the Command.
	 * @param command
	 *            The Synchronization Command to process.
	 */
	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope,
			ProductSynchronizationCommand command)
	{
		if (command == null) { throw new NullPointerException("The Command object is null."); }

		String peerAddress = envelope.getSource().getPeerDescriptor().findName();
		int peerPort = envelope.getSource().getPeerDescriptor().getPort();
		// Not null-checked; a command without a Product Instance fails at the trace log below.
		ProductInstance productInstance = command.getProductInstance();
		logger.debug("Received a Product Synchronization Request from the Host " + peerAddress + ":" + peerPort);
		logger.trace("Received Product IID: " + productInstance.getProductIIDInt());

		//
		// Get the module specific DataMgr.
		//
		ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());

		//
		// Change the Product Instance.
		//
		if (command.getChangeType() == ProductSynchronizationCommand.CHANGE_TYPE_UPDATE)
		{
			try
			{
				productInstanceDM.save(productInstance);
			}
			catch (Exception ex)
			{
				// Save and delete failures are logged and no Response is sent, so the Host does
				// not treat the change as applied.
				logger.error("Error saving Product Instance with Product Instance ID: " + productInstance.getProductIIDInt() + "!", ex);
				return;
			}
		}
		if (command.getChangeType() == ProductSynchronizationCommand.CHANGE_TYPE_DELETE)
		{
			try
			{
				productInstanceDM.delete(productInstance);
			}
			catch (Exception ex)
			{
				logger.error("Error deleting Product Instance with Product Instance ID: " + productInstance.getProductIIDInt() + "!", ex);
				return;
			}
		}

		//
		// Send a Response back to the Host.
		//
		Envelope responseEnv = new Envelope();
		try
		{
			logger.debug("Sending a Product Synchronization Response to " +
				peerAddress + ":" + peerPort);
			
			ProductSynchronizationResponse response = new ProductSynchronizationResponse();
			response.setSource(networkPeer.getRemotePeerID());
			// Unlike the registration Response, this one carries no command reference and no
			// payload data.
			response.setCommand(null);

			responseEnv.setPayload(response);
			responseEnv.setDestination(envelope.getSource());
			// Ties the Response to the Host's Command envelope so the Host can match it.
			responseEnv.setResponseToEnvelopeID(envelope.getArbitraryID());
			
			networkPeer.sendEnvelope(responseEnv);
		}
		catch (Exception ex)
		{
			// responseEnv's source is never set in this method, so the log may not show the Host.
			logger.error("Error sending a Product Synchronization Response to " + responseEnv.getSource(), ex); 
		}
	}
	
	/**
	 * The Synchronization Response carries no data, so it is only logged.
	 * 
	 * @param networkPeer
	 *            The Peer that received this Envelope.
	 * @param envelope
	 *            The Envelope containing the Response.
	 * @param response
	 *            The Synchronization Response to process.
	 */
	protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope,
			ProductSynchronizationResponse response)
	{
		if (response == null) { throw new NullPointerException("The Response object is null."); }

		if (logger.isDebugEnabled())
		{
			logger.debug("Received a Product Synchronization Response from " + 
				envelope.getSource().getPeerDescriptor().findName() + ":" +
				envelope.getSource().getPeerDescriptor().getPort());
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
		if (object instanceof ProductSynchronizationCommand)
		{
			processCommand(networkPeer, envelope, (ProductSynchronizationCommand) object);
		}
		else if (object instanceof ProductSynchronizationResponse)
		{
			processResponse(networkPeer, envelope, (ProductSynchronizationResponse) object);
		}
		else
		{
			throw new EnvelopeProcessingException("This processor cannot handle an object of type "
					+ object.getClass().getName());
		}
	}
}
