package com.elratia.network.module;

import com.elratia.common.as400.dm.ISystemValueManager;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.SystemInformationDM;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.CommandResponse;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Answers system information requests with a SystemObject describing this system, and on the
 * requesting side drives registration and then synchronization.
 */
public class SystemInformationProcessor extends Processor {
	private static Logger logger = LogManager.getLogger(SystemInformationProcessor.class);

	@Override
	public String[] listCommands() {
		return new String[] { SystemInformationCommand.class.getName(), SystemInformationResponse.class.getName() };
	}

	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, SystemInformationCommand command) {
		SystemObject systemObject = null;
		if (command == null) {
			throw new NullPointerException("The Command object is null.");
		}

		// First, retrieve the remote system information
		String peerAddress = envelope.getSource().getPeerDescriptor().findName();
		int peerPort = envelope.getSource().getPeerDescriptor().getPort();
		logger.debug("Received a System Information Request from the Host " + peerAddress + ":" + peerPort);

		SystemInformationDM sysInfoDM = CommonMRHelper.getSystemInformationDM();
		String hardwareKey = null;
		String systemName = null;
		String aliasSystemName = null;
		// If the lookup fails, hardware key and names stay null and the reply is still sent with
		// them empty.
		try {
			hardwareKey = sysInfoDM.getHardwareIdentifier();
			systemName = sysInfoDM.getSystemName();
			// The alias starts equal to the system name; the receiver may replace it only when it
			// is empty.
			aliasSystemName = systemName;
		} catch (ResourceUnavailableException ex) {
			logger.fatal("Unable to retrieve the hardware information for this system.", ex);
		}

		systemObject = new SystemObject();
		systemObject.setHardwareKey(hardwareKey);
		systemObject.setName(systemName);
		systemObject.setAliasName(aliasSystemName);
		systemObject.setDescription(systemObject.getAliasName()); // Description is the alias system name, this is a duplication
																															// of field data.

		String usableAddress = null;
		// The systemIID already stored in the peer's config is reused so the remote side keeps its
		// identity for this system.
		if (networkPeer instanceof HostPeer) {
			HostConfig config = (HostConfig) networkPeer.getConfig();
			systemObject.setSystemIID(config.getSystemIID()); // keep the systemIID we had
			usableAddress = config.getAddress();
		}

		if (networkPeer instanceof NodePeer) {
			NodeConfig config = (NodeConfig) networkPeer.getConfig();
			systemObject.setSystemIID(config.getSystemIID()); // keep the systemIID we had
			usableAddress = config.getAddress();
		}

		// A blank or whitespace-only configured address falls back to the local descriptor's IP
		// address.
		if (usableAddress != null && usableAddress.trim().length() > 0) {
			systemObject.setAddress(usableAddress);
		} else {
			systemObject.setAddress(networkPeer.getLocalPeerDescriptor().findIPAddress());
		}

		systemObject.setOsName(networkPeer.getLocalPeerDescriptor().getOSName());

		// The OS checks are case-insensitive prefix matches. A null OS name would throw here
		// before the later null check is reached.
		if (systemObject.getOsName().toUpperCase().startsWith("OS/400".toUpperCase())) {
			logger.trace("Operating System is OS/400.");
			// OS type codes set here: 1 for OS/400, 2 for Windows, 5 for Linux, 0 when the name is
			// empty.
			systemObject.setOsType(1);

			ISystemValueManager manager = (ISystemValueManager) ManagerRegistry.getManager("COMMON.SystemValueManager");
			if (manager == null) { // Couldn't find an ISystemValueManager.
				logger.warn("Unable to find a manager that can retrieve the OS400 system values.");

				// Set some default values
				systemObject.setTimeZone(0);
				systemObject.setDateFormat("MDY");
			} else {
				try {
					String utcOffset = (String) manager.getSystemValue("QUTCOFFSET");

					// A leading '+' is blanked out so the offset can be parsed
					if (utcOffset.startsWith("+")) {
						// Integer.parseInt on the Java version used may reject a leading '+', so
						// it is turned into a space and trimmed away. For example, "+0500" becomes
						// "0500", which parses to 500.
						utcOffset = utcOffset.replace('+', ' ');
					}

					systemObject.setTimeZone(Integer.parseInt(utcOffset.trim()));
				} catch (Exception ex) {
					logger.error("Error retrieving QUTCOFFSET... setting value to 0", ex);
					systemObject.setTimeZone(0);
				}

				try {
					systemObject.setDateFormat((String) manager.getSystemValue("QDATFMT"));
				} catch (Exception ex) {
					logger.error("Error retrieving QDATFMT... setting value to MDY", ex);
					systemObject.setDateFormat("MDY");
				}
			}
		}

		if (systemObject.getOsName().toUpperCase().startsWith("WINDOWS".toUpperCase())) {
			logger.trace("Operating System is Windows.");
			systemObject.setOsType(2);
			systemObject.setTimeZone(0); // Default here
			systemObject.setDateFormat("MDY"); // Default here
		}

		if (systemObject.getOsName().toUpperCase().startsWith("LINUX".toUpperCase())) {
			logger.trace("Operating System is Linux.");
			systemObject.setOsType(5);
			systemObject.setTimeZone(0); // Default here
			systemObject.setDateFormat("MDY"); // Default here
		}

		// An empty name matches none of the prefixes above, so it gets the defaults here.
		if (systemObject.getOsName() == null || systemObject.getOsName().equals("")) {
			logger.trace("Operating System is Unknown.");
			systemObject.setOsType(0);
			systemObject.setTimeZone(0); // Default here
			systemObject.setDateFormat("MDY"); // Default here
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Returning System Alias Name: " + systemObject.getAliasName());
			logger.trace("Returning System Name: " + systemObject.getName());
			logger.trace("Returning System Description: " + systemObject.getDescription());
			logger.trace("Returning System Operating System: " + systemObject.getOsName());
			logger.trace("Returning System Address: " + systemObject.getAddress());
			logger.trace("Returning System Hardware Key: " + systemObject.getHardwareKey());
			logger.trace("Returning System IID: " + systemObject.getSystemIID());
			logger.trace("Returning System Timezone: " + systemObject.getTimeZone());
			logger.trace("Returning System Date Format: " + systemObject.getDateFormat());
		}

		// Next, create and send the System Information Response
		Envelope responseEnv = new Envelope();
		try {
			logger.debug("Sending a System Information Response to the Host " + peerAddress + ":" + peerPort);
			SystemInformationResponse response = new SystemInformationResponse(systemObject);
			response.setSource(networkPeer.getRemotePeerID());
			response.setCommand(command);
			responseEnv.setPayload(response);
			responseEnv.setDestination(envelope.getSource());
			// Linking to the request's envelope ID lets the requester match this reply.
			responseEnv.setResponseToEnvelopeID(envelope.getArbitraryID());
			networkPeer.sendEnvelope(responseEnv);
		} catch (Exception ex) {
			logger.error("Error sending a SystemInformationResponse to " + responseEnv.getSource(), ex);
		}
	}

	/**
	 * Runs on the requesting side. It registers the reported system first, and only after that
	 * succeeds does it synchronize with the peer.
	 */
	protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, SystemInformationResponse response) {
		if (response == null) {
			throw new NullPointerException("The Response object is null.");
		}
		if (logger.isDebugEnabled()) {
			if (envelope.getSource().getPeerDescriptor().getType() == PeerDescriptor.HOST) {
				logger.debug("Received a System Information Response from the Host " + envelope.getSource().getPeerDescriptor().findName()
						+ ":" + envelope.getSource().getPeerDescriptor().getPort());
			}
			if (envelope.getSource().getPeerDescriptor().getType() == PeerDescriptor.NODE) {
				logger.debug("Received a System Information Response from the Node " + envelope.getSource().getPeerDescriptor().findName()
						+ ":" + envelope.getSource().getPeerDescriptor().getPort());
			}
		}

		// First, retrieve the System Information that was sent from the remote peer
		SystemObject systemObject = (SystemObject) response.getResponse();
		if (logger.isTraceEnabled()) {
			logger.trace("Received System Alias Name: " + systemObject.getAliasName());
			logger.trace("Received System Name: " + systemObject.getName());
			logger.trace("Received System Description: " + systemObject.getDescription());
			logger.trace("Received System Operating System: " + systemObject.getOsName());
			logger.trace("Received System Address: " + systemObject.getAddress());
			logger.trace("Received Hardware Key: " + systemObject.getHardwareKey());
			logger.trace("Received System IID: " + systemObject.getSystemIID());
			logger.trace("Received System Timezone: " + systemObject.getTimeZone());
			logger.trace("Received System Date Format: " + systemObject.getDateFormat());
		}

		// An empty alias is replaced by the system name, so registration always has a name to
		// show. A null alias would throw here.
		if (systemObject.getAliasName().isEmpty()) { // it should not be empty
			logger.trace("Changing Received System Alias Name because it was blank: " + systemObject.getName());
			systemObject.setAliasName(systemObject.getName());
		}

		// Second, send a System Registration Command
		SystemObject registeredSystem = sendRegistrationCommand(envelope, (HostPeer) networkPeer, systemObject);
		if (registeredSystem != null) { // Okay, we will continue
			// So third, send a System Synchronization Command to the remote peer
			sendSynchronizationCommand(envelope, (HostPeer) networkPeer, registeredSystem);
		} else {
			// The remote Host did not accept our System Object!
			String message = "Unable to Register System " + systemObject.getAliasName() + " with this Host";
			logger.error(message);
			// A rejected Node is told why. A rejected Host shuts down this host peer instead.
			if (envelope.getSource().getPeerDescriptor().getType() == PeerDescriptor.NODE) {
				sendConnectionRejectedCommand(envelope, (HostPeer) networkPeer, message);
			} else {
				logger.error("The Host is unable to run on this system...the Host will shutdown!");
				((HostPeer) networkPeer).shutdownHostPeer(false);
			}
		}
	}

	/**
	 * Sends a System Registration Command to the Host System and waits for a System Registration Response.
	 */
	private SystemObject sendRegistrationCommand(Envelope originalEnv, HostPeer hostPeer, SystemObject systemObject) {
		// Create a new Envelope for a System Registration Command
		Envelope env = new Envelope();

		// Declare the response Envelope and CommandResponse
		Envelope responseEnv = null;
		CommandResponse response = null;

		// Retrieve the HostConfig object, so we can use the CommandResponseWait value
		HostConfig config = (HostConfig) hostPeer.getConfig();

		if (logger.isDebugEnabled()) {
			logger.debug(
					"Sending a System Registration Request to the Host " + hostPeer.getLocalPeerDescriptor().findName() + ":" + hostPeer.getLocalPeerDescriptor().getPort());
		}
		// Any exception or a timeout leaves response null, and the method then returns null.
		try {
			// Send the command and wait for a response before continuing, as nothing further
			// can be done if a System Registration cannot be performed.
			SystemRegistrationCommand command = new SystemRegistrationCommand();
			command.setSystemObject(systemObject);
			command.setSource(hostPeer.getRemotePeerID());
			env.setPayload(command);
			env.setDestination(hostPeer.getRemotePeerID());
			// A null response ID marks this envelope as a new request rather than a reply.
			env.setResponseToEnvelopeID(null);
			// Send the envelope and block until a response is received or the wait expires.
			responseEnv = hostPeer.sendEnvelopeAndWait(env, config.getCommandResponseWait()); // According to the HostConfig
			if (responseEnv != null) { // we didn't experience a timeout
				response = (CommandResponse) responseEnv.getPayload();
			} else {
				logger.error("A timeout occurred while waiting for a System Registration Response!");
				logger.info("This timeout can be avoided by one of the following methods:");
				logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
			}
		} catch (Exception ex) {
			logger.error("Error sending a System Registration Command to the Host.", ex);
		}

		// Now it's time to process the response as if got it through the Processors processResponse
		if (response != null && response instanceof SystemRegistrationResponse) {
			// The reply arrives synchronously here instead of through dispatch, so a
			// SystemRegistrationProcessor with the same suffix is created to apply it.
			SystemRegistrationProcessor processor = new SystemRegistrationProcessor(); // Create the object
			processor.setSuffix(getSuffix()); // Use this processor's suffix
			processor.processResponse(hostPeer, responseEnv, (SystemRegistrationResponse) response); // Have it process the
																																																// response
			// Return the registered system so the caller can send the synchronization command.
			return (SystemObject) response.getResponse();
		} else {
			logger.error("Response received from the Host is not a valid System Registration Response.");
		}

		return null; // registration failed
	}

	/**
	 * Sends a Connection Rejected Command to the specified node.
	 */
	private void sendConnectionRejectedCommand(Envelope originalEnv, HostPeer hostPeer, String reason) {
		if (logger.isDebugEnabled()) {
			logger.debug("Sending a Connection Rejected Command to the Node " + originalEnv.getSource().getPeerDescriptor());
		}

		// Create a new Envelope and send the Connection Rejected Command
		Envelope env = new Envelope();

		try {
			ConnectionRejectedCommand command = new ConnectionRejectedCommand();
			command.setReason(reason);
			command.setSource(hostPeer.getRemotePeerID());
			env.setPayload(command);
			// The rejection is addressed to the node that sent the original response.
			env.setDestination(originalEnv.getSource());
			env.setResponseToEnvelopeID(null);
			hostPeer.sendEnvelope(env);
		} catch (Exception ex) {
			logger.error("Error sending a Connection Rejected Command to the Node.", ex);
		}
	}

	/**
	 * Sends a System Synchronization Command to the source of the original envelope and processes the
	 * System Synchronization Response.
	 */
	private void sendSynchronizationCommand(Envelope originalEnv, HostPeer hostPeer, SystemObject registeredSystem) {
		// Create a new Envelope for a System Synchronization Command
		Envelope env = new Envelope();

		// Declare the response Envelope and CommandResponse
		Envelope responseEnv = new Envelope();
		CommandResponse response = null;

		// Retrieve the HostConfig object, so we can use the CommandResponseWait value
		HostConfig config = (HostConfig) hostPeer.getConfig();

		if (logger.isDebugEnabled()) {
			if (originalEnv.getSource().getPeerDescriptor().getType() == PeerDescriptor.HOST) {
				logger.debug("Sending a System Synchronization Request to the Host "
						+ originalEnv.getSource().getPeerDescriptor().findName() + ":"
						+ originalEnv.getSource().getPeerDescriptor().getPort());
			}
			if (originalEnv.getSource().getPeerDescriptor().getType() == PeerDescriptor.NODE) {
				logger.debug("Sending a System Synchronization Request to the Node "
						+ originalEnv.getSource().getPeerDescriptor().findName() + ":"
						+ originalEnv.getSource().getPeerDescriptor().getPort());
			}
		}
		// Send the synchronization command
		try {
			// Send the command and wait for a response before continuing, as nothing further
			// can be done if a synchronization cannot be performed.
			SystemSynchronizationCommand command = new SystemSynchronizationCommand();
			command.setSystemObject(registeredSystem);
			command.setSource(hostPeer.getRemotePeerID());
			env.setPayload(command);
			// Synchronization targets the original sender, while registration targeted the host's
			// remote peer.
			env.setDestination(originalEnv.getSource());
			env.setResponseToEnvelopeID(null);
			// Send the envelope and block until a response is received or the wait expires.
			responseEnv = hostPeer.sendEnvelopeAndWait(env, config.getCommandResponseWait()); // According to the HostConfig
			if (responseEnv != null) { // we didn't experience a timeout
				response = (CommandResponse) responseEnv.getPayload();
			} else {
				logger.error("A timeout occurred while waiting for a System Synchronization Response!");
				logger.info("This timeout can be avoided by one of the following methods:");
				logger.info("  Increase the Host Configuration's CommandResponseWait to be a larger value.");
			}
		} catch (Exception ex) {
			logger.error("Error sending a System Synchronization Command to the Host.", ex);
		}

		// Now it's time to process the response as if got it through the Processors processResponse
		if (responseEnv != null && response instanceof SystemSynchronizationResponse) {
			SystemSynchronizationProcessor syncProcessor = new SystemSynchronizationProcessor(); // Create the object
			syncProcessor.setSuffix(getSuffix()); // Use this processor's suffix
			syncProcessor.processResponse(hostPeer, responseEnv, (SystemSynchronizationResponse) response); // Have it process the
																																																			// response
		} else {
			logger.error("Response received from the Host is not a valid System Synchronization Response.");
		}
	}

	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {
		if (object instanceof SystemInformationCommand) {
			processCommand(networkPeer, envelope, (SystemInformationCommand) object);
			return;
		}
		if (object instanceof SystemInformationResponse) {
			processResponse(networkPeer, envelope, (SystemInformationResponse) object);
			return;
		}

		throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
	}

}
