/*
 * Handles system re-registration between hosts. When a peer host sends a command for a system
 * whose instance ID is already stored here, a new unique ID is generated, and the stored system
 * and its product instances, nodes, statuses and possibly this host's own record are moved to it.
 * A response then goes back to the sender. processObject routes each incoming object to the
 * command or response handler. The handling peer is kept in a field that the reply helper reads,
 * and that helper is called only from processCommand after the field is set.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.core.util.ReRegistrationEvent;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemReRegistrationProcessor extends RegistrationProcessor {

	static private Logger logger = LogManager.getLogger(SystemReRegistrationProcessor.class);

	/**
	 * Set from the incoming peer on every command and read by sendReRegistrationResponse; as an
	 * instance field it is shared by all calls on this processor.
	 */
	private HostPeer hostPeer;

	/**
	 * Names the two object types that processObject accepts; any other type is rejected there.
	 */
	public String[] listCommands() {
		return new String[] { SystemReRegistrationCommand.class.getName(), SystemReRegistrationResponse.class.getName() };
	}

	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, SystemReRegistrationCommand command) {
		if( command == null )
			throw new NullPointerException("The Command object is null.");

		// Set only once the re-keyed system is saved, and it alone decides the synchronization at
		// the end, so other hosts are still synchronized if a later step fails and the reply
		// carries null.
		boolean systemRegistered = false;

		// A peer that is not a HostPeer ends the command with a ClassCastException; the cast peer
		// is kept for the reply helper.
		hostPeer = (HostPeer) networkPeer;

		String sourceAddress = envelope.getSource().getPeerDescriptor().findName();
		int sourcePort = envelope.getSource().getPeerDescriptor().getPort();

		if( logger.isDebugEnabled() ) {
			logger.debug("Received a System Re-Registration Request from the Host " + sourceAddress + ":" + sourcePort + ".");
		}

		SystemObject receivedSystemObject = command.getSystemObject();
		SystemIID receivedSIID = new SystemIID(receivedSystemObject.getSystemIID());

		logReceivedSystem(receivedSystemObject);

		SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());

		try {  // Check to see whether the system is already registered
			// A NoDataException here means the ID is unknown; the command is then answered with no
			// registered system and nothing is changed.
			SystemObject existingSystemObject = systemObjectDM.get(receivedSIID);
			if( logger.isDebugEnabled() ) {
				logger.debug("System " + receivedSystemObject.getAliasName() + " is already registered with System Instance ID "
						+ existingSystemObject.getSystemIID());
			}

			boolean valid = false;

			// Draws IDs until verifySIIDUniqueness accepts one; each candidate is written onto the
			// stored object, which is what gets passed to the check, and the loop has no retry
			// limit.
			while( !valid ) {
				// Try to generate a valid System Instance ID
				int generatedID = SystemObject.generateSystemIID();
				if( logger.isDebugEnabled() ) {
					logger.debug("Generated System Instance ID " + generatedID + " for System " + existingSystemObject.getAliasName());
				}
				existingSystemObject.setSystemIID(generatedID);
				valid = verifySIIDUniqueness(hostPeer, existingSystemObject);
			}

			try {
				// From here on the received object keeps the old ID and the stored object carries
				// the new one, so every later lookup by old ID goes through receivedSystemObject.
				// Example: with old ID 100 and accepted candidate 4711, products, nodes, statuses
				// and possibly the host move from 100 to 4711, and the reply carries 100 and 4711.
				systemObjectDM.delete(receivedSystemObject);

				existingSystemObject.setPersistent(false);
				systemObjectDM.save(existingSystemObject);

				systemRegistered = true;

				logIDHistoryEvent(2, new SystemIID(receivedSystemObject.getSystemIID()),
						new SystemIID(existingSystemObject.getSystemIID()));

				// Change the System Instance ID for all the Product Instances of this system
				ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());

				// Looked up by the old ID; null or empty means nothing to move. A failed save of
				// one instance is only logged and the loop goes on, so the rest are still updated.
				ProductInstance[] productInstanceList = productInstanceDM.getListBySystem(new SystemIID(receivedSystemObject.getSystemIID()));

				if( productInstanceList != null && productInstanceList.length > 0 ) {
					for( int i = 0; i < productInstanceList.length; i++ ) {
						productInstanceList[i].setSystemIID(existingSystemObject.getSystemIID());
						try {
							productInstanceDM.save(productInstanceList[i]);
						} catch( Exception ex ) {
							logger.error("Error saving Product Instance.", ex);
						}
					}
				}

				// If this host runs on the System being Re-Registered, then also update the host configuration
				HostConfig hostConfig = (HostConfig) hostPeer.getConfig();
				// The host record, found by the configured product ID, is moved only when this
				// host's configured system is the one being re-keyed; a missing host record is
				// skipped.
				if( hostConfig.getSystemIID() == receivedSystemObject.getSystemIID() ) {
					HostDM hostDM = NetworkMRHelper.getHostDM(getSuffix());
					Host host = hostDM.get(new ProductIID(hostConfig.getProductIID()));
					if( host != null ) {
						host.setSystemIID(existingSystemObject.getSystemIID());

						try {
							hostDM.save(host);
						} catch( Exception ex ) {
							logger.error("Error saving Host Configuration.", ex);
						}
					}
				}

				NodeDM nodeDM = NetworkMRHelper.getNodeDM(getSuffix());

				// Nodes are moved the same way as product instances, each save failing on its own
				// without stopping the loop.
				Node[] nodeList = nodeDM.getListBySystem(new SystemIID(receivedSystemObject.getSystemIID()));

				if( nodeList != null && nodeList.length > 0 ) {
					for( int i = 0; i < nodeList.length; i++ ) {
						nodeList[i].setSystemIID(existingSystemObject.getSystemIID());
						try {
							nodeDM.save(nodeList[i]);
						} catch( Exception ex ) {
							logger.error("Error saving Node Configuration.", ex);
						}
					}
				}

				StatusDM statusDM = NetworkMRHelper.getStatusDM(getSuffix());
				try {
					// Status records are re-keyed in a single call; a failure is only logged and
					// the reply still goes out.
					statusDM.updateSystemIID(new SystemIID(receivedSystemObject.getSystemIID()), new SystemIID(existingSystemObject.getSystemIID()));
				} catch( Exception ex ) {
					logger.error("Error updated Statuses.", ex);
				}

				if( logger.isDebugEnabled() ) {
					logger.debug("Re-Registered System " + existingSystemObject.getAliasName() + " with System Instance ID "
							+ receivedSystemObject.getSystemIID() + " with a new System Instance ID " + existingSystemObject.getSystemIID());
				}

				// The reply goes out before the event is queued; the reply helper logs its own
				// errors and returns, so the event is added even when sending fails.
				sendReRegistrationResponse(envelope, receivedSystemObject, existingSystemObject);

				if( logger.isDebugEnabled() ) {
					logger.debug("Sending Re-Registration Event for Old System Instance ID: " + receivedSystemObject.getSystemIID()
							+ " and New System Instance ID: " + existingSystemObject.getSystemIID());
				}
				hostPeer.addEvent(new ReRegistrationEvent(new SystemIID(receivedSystemObject.getSystemIID()), new SystemIID(existingSystemObject
						.getSystemIID())));

			} catch( Exception ex ) {
				logger.error("Error re-registering System.", ex);
				// Any failure after the new ID was chosen is answered with no registered system;
				// changes already saved are not undone.
				sendReRegistrationResponse(envelope, receivedSystemObject, null);
			}

		} catch( NoDataException ex ) {
			// The system is not registered here, so reply without a registered system
			sendReRegistrationResponse(envelope, receivedSystemObject, null);

		} catch( Exception ex ) {
			// An error while looking the system up is only logged, and the sender gets no reply at
			// all.
			logger.error("Error checking System existance.  Name is " + receivedSystemObject.getAliasName() + " with System Instance ID "
					+ receivedSystemObject.getSystemIID(), ex);
		}

		if( systemRegistered ) {
			// Re-Registration done. Now send this information to the other known hosts
			sendSynchronizeListCommand(hostPeer, command.getIgnoreHost(), 2);
		}
	}

	/**
	 * Sends the reply to the command's source, marked with the command envelope's ID as the one it
	 * answers. originalSystemObject carries the old ID, and registeredSystemObject carries the
	 * re-keyed system or null. Errors are logged, not thrown.
	 */
	private void sendReRegistrationResponse(Envelope originalEnv, SystemObject originalSystemObject, SystemObject registeredSystemObject) {
		if( logger.isDebugEnabled() ) {
			logger.debug("Sending a System Re-Registration Response to " + originalEnv.getSource().getPeerDescriptor().findName() + ":"
					+ originalEnv.getSource().getPeerDescriptor().getPort());
		}

		Envelope env = new Envelope();
		try {
			SystemReRegistrationResponse response = new SystemReRegistrationResponse();
			response.setOriginalSystemObject(originalSystemObject);
			response.setRegisteredSystemObject(registeredSystemObject);

			response.setSource(hostPeer.getRemotePeerID());
			response.setCommand(response);

			env.setPayload(response);
			env.setDestination(originalEnv.getSource());
			env.setResponseToEnvelopeID(originalEnv.getArbitraryID());

			hostPeer.sendEnvelope(env);

		} catch( Exception ex ) {
			logger.error("Error sending a System Re-Registration Response to " + env.getSource(), ex);
		}
	}

	protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, SystemReRegistrationResponse response) {
		if( response == null )
			throw new NullPointerException("The Response object is null.");

		// Only logs the outcome and changes no state; a null registered system is also what the
		// responder sends when it did not know the system.
		SystemObject originalSystemObject = response.getOriginalSystemObject();
		SystemObject registeredSystemObject = response.getRegisteredSystemObject();

		if( logger.isDebugEnabled() ) {
			logger.debug("Received a Product Re-Registration Response for " + originalSystemObject.getAliasName());
			// A failed re-registration is answered without a registered system
			if( registeredSystemObject != null ) {
				logger.debug("System " + originalSystemObject.getAliasName() + " with System Instance ID " + originalSystemObject.getSystemIID()
						+ " was Re-Registered with System Instance ID " + registeredSystemObject.getSystemIID());
			}
			logger.debug("System Re-Registration completed");
		}
	}

	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {

		if( object instanceof SystemReRegistrationCommand ) {
			processCommand(networkPeer, envelope, (SystemReRegistrationCommand) object);
		} else if( object instanceof SystemReRegistrationResponse ) {
			processResponse(networkPeer, envelope, (SystemReRegistrationResponse) object);
		} else {
			// instanceof is false for null, so a null object reaches this line and fails with a
			// NullPointerException from getClass.
			throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
		}
	}

}
