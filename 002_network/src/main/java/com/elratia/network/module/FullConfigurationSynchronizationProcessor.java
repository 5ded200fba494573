/*
 * Bundles four list synchronizations (system objects, configurations, products, network profiles)
 * into one exchange. On the sending side, processCommand builds each part by creating a matching
 * sub-command and a fresh list processor that shares this processor's suffix, then sends one
 * combined response back to the envelope's source. On the receiving side, processResponse hands
 * each part to a fresh processor of the same kind, applying configuration, system objects,
 * products and profiles in that order. The only state shared with the delegates is the suffix,
 * copied onto each new processor before use.
 */
package com.elratia.network.module;

import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FullConfigurationSynchronizationProcessor
	extends Processor
{

	private static Logger logger = LogManager.getLogger(FullConfigurationSynchronizationProcessor.class);


	public FullConfigurationSynchronizationProcessor()
	{
		super();
	}


	/**
	 * Both the command and the response class names are listed, so this one processor receives
	 * both directions of the exchange through processObject.
	 */
	@Override
	public String[] listCommands()
	{
		return new String[] { FullConfigurationSynchronizationCommand.class.getName(),
				FullConfigurationSynchronizationResponse.class.getName() };
	}


	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope,
			FullConfigurationSynchronizationCommand command)
	{
		if (command == null)
		{
			throw new NullPointerException("The Command object is null.");
		}

		// The override replaces the source on the incoming envelope itself, before anything else
		// reads it; the debug log, all four delegate builders (which get this same envelope) and
		// the reply destination then use the overridden peer.
		if (command.getOverrideSource() != null)
		{
			envelope.setSource(command.getOverrideSource());
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("Received a Full Configuration Synchronization Command from " + envelope.getSource().getPeerDescriptor().findName()
					+ ":" + envelope.getSource().getPeerDescriptor().getPort());
		}

		FullConfigurationSynchronizationResponse response = new FullConfigurationSynchronizationResponse();

		// Each cast assumes the command arrived on a HostPeer; any other peer type throws
		// ClassCastException here, before a reply is built or sent. The parts are built in the
		// order system objects, configuration, products, profiles, which is not the order
		// processResponse applies them.
		response.setSystemObjectResponse(retrieveSystemObjectResponse((HostPeer) networkPeer, envelope, command));
		response.setConfigResponse(retrieveConfigurationResponse((HostPeer) networkPeer, envelope, command));
		response.setProductListResponse(retrieveProductListResponse((HostPeer) networkPeer, envelope, command));
		response.setProfileListResponse(retrieveProfileListResponse((HostPeer) networkPeer, envelope, command));

		// The reply is assembled by hand: the payload is the combined response, the destination is
		// the (possibly overridden) source, and responseToEnvelopeID carries the incoming
		// envelope's arbitrary ID so the receiver can pair the reply with its request.
		Envelope responseEnv = new Envelope();

		try
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Sending a /NETWORK Full Configuration Synchronization Response to  "
						+ envelope.getSource().getPeerDescriptor().findName() + ":" + envelope.getSource().getPeerDescriptor().getPort());
			}

			responseEnv.setPayload(response);
			responseEnv.setDestination(envelope.getSource());
			responseEnv.setResponseToEnvelopeID(envelope.getArbitraryID());

			// A failure to send is only logged; the requesting peer receives no reply and no
			// exception, and processCommand returns normally.
			networkPeer.sendEnvelope(responseEnv);
		}
		catch (Exception ex)
		{
			logger.error("Error sending a /NETWORK Profile List Synchronization Response to " + envelope.getSource(), ex);
		}
	}


	/**
	 * The sub-command copies both the source and the override source from the full command, so the
	 * delegate sees the same requester. The delegate is a new instance and receives this suffix
	 * through setSuffix; its buildListResponse result is returned unchanged and may be whatever
	 * that method returns, including null.
	 */
	private NetworkProfileListSynchronizationResponse retrieveProfileListResponse(HostPeer hostPeer, Envelope envelope,
			FullConfigurationSynchronizationCommand command)
	{
		NetworkProfileListSynchronizationCommand networkProfileListSynchronizationCommand = new NetworkProfileListSynchronizationCommand();
		networkProfileListSynchronizationCommand.setSource(command.getSource());
		networkProfileListSynchronizationCommand.setOverrideSource(command.getOverrideSource());
		NetworkProfileListSynchronizationProcessor processor = new NetworkProfileListSynchronizationProcessor();
		processor.setSuffix(this.getSuffix());

		return processor.buildListResponse(hostPeer, envelope, networkProfileListSynchronizationCommand);
	}


	/**
	 * Same pattern as the profile part: new sub-command carrying source and override source, new
	 * processor given this suffix, result of buildListResponse returned unchanged.
	 */
	private ProductListSynchronizationResponse retrieveProductListResponse(HostPeer hostPeer, Envelope envelope,
			FullConfigurationSynchronizationCommand command)
	{
		ProductListSynchronizationCommand productListSynchronizationCommand = new ProductListSynchronizationCommand();
		productListSynchronizationCommand.setSource(command.getSource());
		productListSynchronizationCommand.setOverrideSource(command.getOverrideSource());
		ProductListSynchronizationProcessor processor = new ProductListSynchronizationProcessor();
		processor.setSuffix(this.getSuffix());

		return processor.buildListResponse(hostPeer, envelope, productListSynchronizationCommand);
	}


	/**
	 * Same pattern again; this delegate's builder method is named buildListReponse and is called
	 * under that name.
	 */
	private SystemListSynchronizationResponse retrieveSystemObjectResponse(HostPeer hostPeer, Envelope envelope,
			FullConfigurationSynchronizationCommand command)
	{
		SystemListSynchronizationCommand systemListSynchronizationCommand = new SystemListSynchronizationCommand();
		systemListSynchronizationCommand.setSource(command.getSource());
		systemListSynchronizationCommand.setOverrideSource(command.getOverrideSource());
		SystemListSynchronizationProcessor processor = new SystemListSynchronizationProcessor();
		processor.setSuffix(this.getSuffix());

		return processor.buildListReponse(hostPeer, envelope, systemListSynchronizationCommand);
	}


	/**
	 * Same pattern for the configuration list, built through
	 * ConfigurationListSynchronizationProcessor.buildListResponse.
	 */
	private ConfigurationListSynchronizationResponse retrieveConfigurationResponse(HostPeer hostPeer, Envelope envelope,
			FullConfigurationSynchronizationCommand command)
	{
		ConfigurationListSynchronizationCommand configurationListSynchronizationCommand = new ConfigurationListSynchronizationCommand();
		configurationListSynchronizationCommand.setSource(command.getSource());
		configurationListSynchronizationCommand.setOverrideSource(command.getOverrideSource());
		ConfigurationListSynchronizationProcessor processor = new ConfigurationListSynchronizationProcessor();
		processor.setSuffix(this.getSuffix());

		return processor.buildListResponse(hostPeer, envelope, configurationListSynchronizationCommand);
	}


	/**
	 * Runs on the peer that receives the combined reply. None of the four part handlers catches
	 * exceptions, so an exception while applying one part propagates to the caller and the parts
	 * after it are not applied.
	 */
	protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope,
			FullConfigurationSynchronizationResponse response)
	{
		if (response == null)
		{
			throw new NullPointerException("The Response object is null.");
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("Received a Full Configuration Synchronization Response from the Host "
					+ envelope.getSource().getPeerDescriptor().findName() + ":" + envelope.getSource().getPeerDescriptor().getPort());
		}

		logger.debug("Starting Full Configuration Synchronization.");

		// Applied in the order configuration, system objects, products, profiles; each call hands
		// over one getter's value from the response, which stays null if the sender never set that
		// part.
		processConfigurationResponse(networkPeer, envelope, response);
		processSystemObjectResponse(networkPeer, envelope, response);
		processProductListResponse(networkPeer, envelope, response);
		processProfileListResponse(networkPeer, envelope, response);

		logger.debug("Finished Full Configuration Synchronization.");
	}


	/**
	 * Like the other three part handlers, creates a new delegate processor, gives it this suffix,
	 * and passes the same network peer and envelope through with only the matching part of the
	 * response.
	 */
	private void processConfigurationResponse(HeavyweightPeer networkPeer, Envelope envelope,
			FullConfigurationSynchronizationResponse response)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Configuration List Synchronization started.");
		}

		ConfigurationListSynchronizationProcessor processor = new ConfigurationListSynchronizationProcessor();
		processor.setSuffix(getSuffix());

		processor.processResponse(networkPeer, envelope, response.getConfigResponse());

		if (logger.isDebugEnabled())
		{
			logger.debug("Configuration List Synchronization completed.");
		}
	}


	private void processSystemObjectResponse(HeavyweightPeer networkPeer, Envelope envelope,
			FullConfigurationSynchronizationResponse response)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("System Object List Synchronization started.");
		}

		SystemListSynchronizationProcessor processor = new SystemListSynchronizationProcessor();
		processor.setSuffix(getSuffix());

		processor.processResponse(networkPeer, envelope, response.getSystemObjectResponse());

		if (logger.isDebugEnabled())
		{
			logger.debug("System Object List Synchronization completed.");
		}
	}


	private void processProductListResponse(HeavyweightPeer networkPeer, Envelope envelope,
			FullConfigurationSynchronizationResponse response)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Product List Synchronization started.");
		}

		ProductListSynchronizationProcessor processor = new ProductListSynchronizationProcessor();
		processor.setSuffix(getSuffix());

		processor.processResponse(networkPeer, envelope, response.getProductListResponse());

		if (logger.isDebugEnabled())
		{
			logger.debug("Product List Synchronization completed.");
		}
	}


	private void processProfileListResponse(HeavyweightPeer networkPeer, Envelope envelope,
			FullConfigurationSynchronizationResponse response)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Profile List Synchronization started.");
		}

		NetworkProfileListSynchronizationProcessor processor = new NetworkProfileListSynchronizationProcessor();
		processor.setSuffix(this.getSuffix());

		processor.processResponse(networkPeer, envelope, response.getProfileListResponse());

		if (logger.isDebugEnabled())
		{
			logger.debug("Profile List Synchronization completed.");
		}
	}


	/**
	 * Dispatches on the runtime type: command goes to processCommand, response to processResponse,
	 * anything else raises EnvelopeProcessingException naming the class. A null object fails both
	 * instanceof tests and then throws NullPointerException from getClass.
	 */
	@Override
	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException
	{
		if (object instanceof FullConfigurationSynchronizationCommand)
		{
			processCommand(networkPeer, envelope, (FullConfigurationSynchronizationCommand) object);
		}
		else
		{
			if (object instanceof FullConfigurationSynchronizationResponse)
			{
				processResponse(networkPeer, envelope, (FullConfigurationSynchronizationResponse) object);
			}
			else
			{
				throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
			}
		}
	}
}
