/*
 * Keeps host configuration in step between a host peer and the node that stores host records. An
 * incoming synchronization command carries a host's configuration. processCommand turns it into a
 * Host and looks up the stored record by product instance ID, falling back to the ID history when
 * that ID has changed. It then updates or creates the record, replies with the stored record, and,
 * when something was written, asks the remote peer to resynchronize configuration lists for every
 * connected primary node and host. The reply arrives at processResponse on the requesting side,
 * which copies the returned values into the peer's live HostConfig and persists them;
 * processObject routes each incoming object to one of these two handlers.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.module.EnvelopeProcessingException;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.IDHistory;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.IConfigurationDataAreaManager;
import com.elratia.network.core.dm.IDHistoryDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.HostUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import java.util.Objects;

/**
 * One class handles both halves of the exchange, so the same instance serves the side that answers
 * commands and the side that receives responses; the only state it keeps between calls is
 * hostPeer.
 */
public class HostConfigurationSynchronizationProcessor extends Processor {
	private static Logger logger = LogManager.getLogger(HostConfigurationSynchronizationProcessor.class);

    /**
     * Overwritten on every processCommand call and read by sendSynchronizeListCommand, so that
     * method only works after processCommand has set it for the current request.
     */
    private HostPeer hostPeer;

    /**
     * Returns the fully qualified class names of the two payload types this processor accepts; the
     * list must stay in step with the instanceof checks in processObject, which throws for any
     * other type.
     */
    public String[] listCommands() 
    {
        return new String[]
        {
        		HostConfigurationSynchronizationCommand.class.getName(),
        		HostConfigurationSynchronizationResponse.class.getName()
        };
    }

	/**
	 * Reconciles a received host configuration with the stored Host record and always attempts a
	 * reply, even when the lookup or update failed. A save in any branch then triggers list
	 * synchronization.
	 */
	protected void processCommand(HeavyweightPeer networkPeer, Envelope envelope, HostConfigurationSynchronizationCommand command) {
		// currentProperties ends up holding the stored or newly created record, and that object
		// becomes the payload of the response.
		Host propertiesReceived = null;
		Host currentProperties = null;
		
		// Set only when a record was saved or created; it alone decides at the end whether list
		// synchronization commands go out, whether or not the response was delivered.
		boolean hostUpdated = false;

		// The cast assumes the caller's peer is a HostPeer; any other peer type fails here with
		// ClassCastException before any record work is done.
		hostPeer = (HostPeer)networkPeer;
		
		// The check comes after the cast and the field assignment, so even a null command replaces
		// hostPeer before the exception is thrown.
		if (command == null) {
			throw new NullPointerException("The Command object is null.");
		}
		
		// Override the source if indicated by the command
		if (command.getOverrideSource() != null)
			envelope.setSource(command.getOverrideSource());
		
		// The override replaces the envelope's source in place, so the address and port logged
		// here and the response destination set later all refer to the overriding peer, not the
		// peer that physically sent the envelope.
		String sourceAddress = envelope.getSource().getPeerDescriptor().findName();
		int sourcePort = envelope.getSource().getPeerDescriptor().getPort();
		
		logger.debug("Received a Host Configuration Synchronization Request from the Host " + sourceAddress + ":" + sourcePort);
		
		// The sender is judged by the command's own source field, not the envelope source,
		// compared with this peer's remote peer ID. The two branches differ only in the second
		// argument passed to convertHostConfigToHost.
		if (command.getSource().equals(hostPeer.getRemotePeerID())) {
			// Received command from Primary Node so use state "1"
			propertiesReceived = HostUtilities.convertHostConfigToHost(command.getHostConfig(), 1);
		}
		else {
			// Received command from anyone else so use state "4"
			propertiesReceived = HostUtilities.convertHostConfigToHost(command.getHostConfig(), 4);
		}
		
		// Check if Host with this Product Instance ID already exists
		HostDM hostDM = NetworkMRHelper.getHostDM(this.getSuffix());
		
		// A NoDataException from hostDM.get means no record exists for this product instance ID
		// and is handled by the nested catch below. Any other exception goes to the final catch,
		// which only logs, and the response is still sent.
		try {
			if (logger.isDebugEnabled())
				logger.debug("Retrieving current Host Configuration for Host with PIID " + propertiesReceived.getProductIIDInt());
			
			currentProperties = hostDM.get(propertiesReceived.getProductIID());
			
			if (logger.isDebugEnabled())
				logger.debug("Host Configuration found for Host with PIID " + propertiesReceived.getProductIID());
			
			// Compare properties to see if they have changed.
			// If so, update the current properties with received properties.
			boolean updateHost = false;
			
			// Name, alias and ASP group are compared case-insensitively, so a change only in
			// letter case, such as stored HOSTA against received hosta, is not written. These
			// getters on the stored record are dereferenced directly, so a null there raises
			// NullPointerException, which lands in the final catch before any save.
			if (! currentProperties.getName().equalsIgnoreCase(propertiesReceived.getName())) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getName() + " Name from " + currentProperties.getName() + " to " + propertiesReceived.getName());
				
				currentProperties.setName(propertiesReceived.getName());
				updateHost = true;
			}

			if (! currentProperties.getAliasName().equalsIgnoreCase(propertiesReceived.getAliasName())) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " Name from " + currentProperties.getAliasName() + " to " + propertiesReceived.getAliasName());
				
				currentProperties.setAliasName(propertiesReceived.getAliasName());
				updateHost = true;
			}

			if (! currentProperties.getASPGroupName().equalsIgnoreCase(propertiesReceived.getASPGroupName())) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " ASP Group from " + currentProperties.getASPGroupName() + " to " + propertiesReceived.getASPGroupName());
				
				currentProperties.setASPGroupName(propertiesReceived.getASPGroupName());
				updateHost = true;
			}

			// Connection type, the two ports, SNMP event type, the SNMPv3 flag and the product
			// metrics purge interval are compared with !=; each mismatch copies the received value
			// and marks the record for saving.
			if (currentProperties.getType() != propertiesReceived.getType()) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " Connection Type from " + currentProperties.getType() + " to " + propertiesReceived.getType());
				
				currentProperties.setType(propertiesReceived.getType());
				updateHost = true;
			}

			if (currentProperties.getPort() != propertiesReceived.getPort()) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " Port from " + currentProperties.getPort() + " to " + propertiesReceived.getPort());
				
				currentProperties.setPort(propertiesReceived.getPort());
				updateHost = true;
			}

			if (currentProperties.getNotifyPort() != propertiesReceived.getNotifyPort()) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " Notification Port from " + currentProperties.getNotifyPort() + " to " + propertiesReceived.getNotifyPort());
				
				currentProperties.setNotifyPort(propertiesReceived.getNotifyPort());
				updateHost = true;
			}

			// The optional SNMP strings use Objects.equals, so null on either side compares
			// without throwing, two nulls count as equal, and a received null overwrites a stored
			// value.
			if (! Objects.equals(currentProperties.getSNMPAgentAddress(), propertiesReceived.getSNMPAgentAddress())) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Agent Address from " + currentProperties.getSNMPAgentAddress() + " to " + propertiesReceived.getSNMPAgentAddress());
				
				currentProperties.setSNMPAgentAddress(propertiesReceived.getSNMPAgentAddress());
				updateHost = true;
			}

			if (currentProperties.getSNMPEventType() != propertiesReceived.getSNMPEventType()) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Event Type from " + currentProperties.getSNMPEventType() + " to " + propertiesReceived.getSNMPEventType());
				
				currentProperties.setSNMPEventType(propertiesReceived.getSNMPEventType());
				updateHost = true;
			}

			if (currentProperties.getDoSNMPv3() != propertiesReceived.getDoSNMPv3()) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " Do SNMP flag from " + currentProperties.getDoSNMPv3() + " to " + propertiesReceived.getDoSNMPv3());
				
				currentProperties.setDoSNMPv3(propertiesReceived.getDoSNMPv3());
				updateHost = true;
			}

			if (! Objects.equals(currentProperties.getSNMPSecurityName(), propertiesReceived.getSNMPSecurityName())) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Security Name from " + currentProperties.getSNMPSecurityName() + " to " + propertiesReceived.getSNMPSecurityName());
				
				currentProperties.setSNMPSecurityName(propertiesReceived.getSNMPSecurityName());
				updateHost = true;
			}

			// Passphrase changes are logged without their values, unlike every other field in this
			// sequence.
			if (! Objects.equals(currentProperties.getSNMPAuthorizationPassphrase(), propertiesReceived.getSNMPAuthorizationPassphrase())) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Authorization Passphrase");
				
				currentProperties.setSNMPAuthorizationPassphrase(propertiesReceived.getSNMPAuthorizationPassphrase());
				updateHost = true;
			}

			if (! Objects.equals(currentProperties.getSNMPAuthorizationProtocol(), propertiesReceived.getSNMPAuthorizationProtocol())) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Authorization Protocol from " + currentProperties.getSNMPAuthorizationProtocol() + " to " + propertiesReceived.getSNMPAuthorizationProtocol());
				
				currentProperties.setSNMPAuthorizationProtocol(propertiesReceived.getSNMPAuthorizationProtocol());
				updateHost = true;
			}

			if (! Objects.equals(currentProperties.getSNMPPrivacyPassphrase(), propertiesReceived.getSNMPPrivacyPassphrase())) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Privacy Passphrase");
				
				currentProperties.setSNMPPrivacyPassphrase(propertiesReceived.getSNMPPrivacyPassphrase());
				updateHost = true;
			}

			if (! Objects.equals(currentProperties.getSNMPPrivacyProtocol(), propertiesReceived.getSNMPPrivacyProtocol())) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Privacy Protocol from " + currentProperties.getSNMPPrivacyProtocol() + " to " + propertiesReceived.getSNMPPrivacyProtocol());
				
				currentProperties.setSNMPPrivacyProtocol(propertiesReceived.getSNMPPrivacyProtocol());
				updateHost = true;
			}

			// This is the product metrics purge interval, a different setting from the details and
			// summary purge intervals that createHostConfig fills with defaults; those two are
			// never compared or updated here.
			if (currentProperties.getProductMetricsPurgeInterval() != propertiesReceived.getProductMetricsPurgeInterval()) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " Product Metrics Purge Interval from " + currentProperties.getProductMetricsPurgeInterval() + " to " + propertiesReceived.getProductMetricsPurgeInterval());
				
				currentProperties.setProductMetricsPurgeInterval(propertiesReceived.getProductMetricsPurgeInterval());
				updateHost = true;
			}
			
			// Collection time is compared with equals called on the stored value, so the stored
			// record must hold a non-null collection time for this comparison to run.
			if (! currentProperties.getProductMetricsCollectionTime().equals(propertiesReceived.getProductMetricsCollectionTime())) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " Product Metrics Collection Time from " + currentProperties.getProductMetricsCollectionTime() + " to " + propertiesReceived.getProductMetricsCollectionTime());
				
				currentProperties.setProductMetricsCollectionTime(propertiesReceived.getProductMetricsCollectionTime());
				updateHost = true;
			}
			
			// The state is set only when the stored host is in neither connected state. A record
			// at STATE_CONNECTED stays there even if the received config asks for a secure
			// connection, and one at STATE_CONNECTED_SECURE is never moved back. For example,
			// stored STATE_CONNECTED with getUseSecure() true leaves the state unchanged.
			if (currentProperties.getState() != Host.STATE_CONNECTED && currentProperties.getState() != Host.STATE_CONNECTED_SECURE) {
				if (logger.isDebugEnabled())
					logger.debug("Updating the Host " + currentProperties.getAliasName() + " Connection State from " + currentProperties.getState() + " to " + 1);
				
				// If we found configuration for SSL connection, set state to 3, otherwise 1
				if (propertiesReceived.getUseSecure()) {
					currentProperties.setState(Host.STATE_CONNECTED_SECURE);
				}
				else {
					currentProperties.setState(Host.STATE_CONNECTED);
				}
				updateHost = true;
			}
			
			// All field changes are collected first and written with a single save. When nothing
			// differs no save happens and hostUpdated stays false, so no list synchronization
			// follows.
			if (updateHost) {
				hostDM.save(currentProperties);
				hostUpdated = true;
			}
		}
		catch (NoDataException ex) {
			// Current properties do not exist, so check if the Host's ID was changed
			logger.debug("A Host Configuration was not found...");
			
			// Reached only when no record matches the received product instance ID; the history is
			// searched for an entry whose old ID equals that received ID.
			IDHistoryDM idHistoryDM = NetworkMRHelper.getIDHistoryDM(this.getSuffix());
			try {
				// Check Instance ID history for this host and if change is found, update
				// the properties using the ID from the details
				IDHistory idHistory = idHistoryDM.getByOldID(1, propertiesReceived.getProductIID());
				
				logger.debug("Host's Product Instance ID was recently changed from " + propertiesReceived.getProductIID() + " to " + idHistory.getNewID());
				
				try {
					// The record found under the new ID goes through exactly the same comparisons
					// as the main branch, so any change to those rules has to be made in both
					// places. Because currentProperties now holds that record, the response
					// carries the new product instance ID back to the sender.
					currentProperties = hostDM.get(new ProductIID(idHistory.getNewID()));
					
					boolean updateHost = false;
					
					if (! currentProperties.getName().equalsIgnoreCase(propertiesReceived.getName())) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getName() + " Name from " + currentProperties.getName() + " to " + propertiesReceived.getName());
						
						currentProperties.setName(propertiesReceived.getName());
						updateHost = true;
					}
					
					if (! currentProperties.getAliasName().equalsIgnoreCase(propertiesReceived.getAliasName())) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " Name from " + currentProperties.getAliasName() + " to " + propertiesReceived.getAliasName());
						
						currentProperties.setAliasName(propertiesReceived.getAliasName());
						updateHost = true;
					}

					if (! currentProperties.getASPGroupName().equalsIgnoreCase(propertiesReceived.getASPGroupName())) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " ASP Group from " + currentProperties.getASPGroupName() + " to " + propertiesReceived.getASPGroupName());
						
						currentProperties.setASPGroupName(propertiesReceived.getASPGroupName());
						updateHost = true;
					}

					if (currentProperties.getType() != propertiesReceived.getType()) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " Connection Type from " + currentProperties.getType() + " to " + propertiesReceived.getType());
						
						currentProperties.setType(propertiesReceived.getType());
						updateHost = true;
					}

					if (currentProperties.getPort() != propertiesReceived.getPort()) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " Port from " + currentProperties.getPort() + " to " + propertiesReceived.getPort());
						
						currentProperties.setPort(propertiesReceived.getPort());
						updateHost = true;
					}
					
					if (currentProperties.getNotifyPort() != propertiesReceived.getNotifyPort()) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " Notification Port from " + currentProperties.getNotifyPort() + " to " + propertiesReceived.getNotifyPort());
						
						currentProperties.setNotifyPort(propertiesReceived.getNotifyPort());
						updateHost = true;
					}

					if (! Objects.equals(currentProperties.getSNMPAgentAddress(), propertiesReceived.getSNMPAgentAddress())) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Agent Address from " + currentProperties.getSNMPAgentAddress() + " to " + propertiesReceived.getSNMPAgentAddress());

						currentProperties.setSNMPAgentAddress(propertiesReceived.getSNMPAgentAddress());
						updateHost = true;
					}

					if (currentProperties.getSNMPEventType() != propertiesReceived.getSNMPEventType()) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Event Type from " + currentProperties.getSNMPEventType() + " to " + propertiesReceived.getSNMPEventType());

						currentProperties.setSNMPEventType(propertiesReceived.getSNMPEventType());
						updateHost = true;
					}

					if (currentProperties.getDoSNMPv3() != propertiesReceived.getDoSNMPv3()) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " Do SNMP flag from " + currentProperties.getDoSNMPv3() + " to " + propertiesReceived.getDoSNMPv3());
						
						currentProperties.setDoSNMPv3(propertiesReceived.getDoSNMPv3());
						updateHost = true;
					}

					if (! Objects.equals(currentProperties.getSNMPSecurityName(), propertiesReceived.getSNMPSecurityName())) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Security Name from " + currentProperties.getSNMPSecurityName() + " to " + propertiesReceived.getSNMPSecurityName());
						
						currentProperties.setSNMPSecurityName(propertiesReceived.getSNMPSecurityName());
						updateHost = true;
					}

					if (! Objects.equals(currentProperties.getSNMPAuthorizationPassphrase(), propertiesReceived.getSNMPAuthorizationPassphrase())) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Authorization Passphrase");

						currentProperties.setSNMPAuthorizationPassphrase(propertiesReceived.getSNMPAuthorizationPassphrase());
						updateHost = true;
					}

					if (! Objects.equals(currentProperties.getSNMPAuthorizationProtocol(), propertiesReceived.getSNMPAuthorizationProtocol())) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Authorization Protocol from " + currentProperties.getSNMPAuthorizationProtocol() + " to " + propertiesReceived.getSNMPAuthorizationProtocol());

						currentProperties.setSNMPAuthorizationProtocol(propertiesReceived.getSNMPAuthorizationProtocol());
						updateHost = true;
					}

					if (! Objects.equals(currentProperties.getSNMPPrivacyPassphrase(), propertiesReceived.getSNMPPrivacyPassphrase())) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Privacy Passphrase");

						currentProperties.setSNMPPrivacyPassphrase(propertiesReceived.getSNMPPrivacyPassphrase());
						updateHost = true;
					}

					if (! Objects.equals(currentProperties.getSNMPPrivacyProtocol(), propertiesReceived.getSNMPPrivacyProtocol())) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " SNMP Privacy Protocol from " + currentProperties.getSNMPPrivacyProtocol() + " to " + propertiesReceived.getSNMPPrivacyProtocol());

						currentProperties.setSNMPPrivacyProtocol(propertiesReceived.getSNMPPrivacyProtocol());
						updateHost = true;
					}

					if (currentProperties.getProductMetricsPurgeInterval() != propertiesReceived.getProductMetricsPurgeInterval()) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " Product Metrics Purge Interval from " + currentProperties.getProductMetricsPurgeInterval() + " to " + propertiesReceived.getProductMetricsPurgeInterval());
						
						currentProperties.setProductMetricsPurgeInterval(propertiesReceived.getProductMetricsPurgeInterval());
						updateHost = true;
					}
					
					if (! currentProperties.getProductMetricsCollectionTime().equals(propertiesReceived.getProductMetricsCollectionTime())) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " Product Metrics Colletion Time from " + currentProperties.getProductMetricsCollectionTime() + " to " + propertiesReceived.getProductMetricsCollectionTime());
						
						currentProperties.setProductMetricsCollectionTime(propertiesReceived.getProductMetricsCollectionTime());
						updateHost = true;
					}
					
					// Same rule as the main branch: only a host in neither connected state has its
					// state set, choosing the secure constant when getUseSecure() is true.
					if (currentProperties.getState() != Host.STATE_CONNECTED && currentProperties.getState() != Host.STATE_CONNECTED_SECURE) {
						if (logger.isDebugEnabled())
							logger.debug("Updating the Host " + currentProperties.getAliasName() + " Connection State from " + currentProperties.getState() + " to " + 1);
						
						// If we found configuration for SSL connection, set state to 3, otherwise 1
						if (propertiesReceived.getUseSecure()) {
							currentProperties.setState(Host.STATE_CONNECTED_SECURE);
						}
						else {
							currentProperties.setState(Host.STATE_CONNECTED);
						}
						updateHost = true;
					}
					
					// One save after all comparisons, and hostUpdated only when some field or the
					// state actually changed.
					if (updateHost) {
						hostDM.save(currentProperties);
						hostUpdated = true;
					}
				}
				catch (NoDataException ex2) {
					// Specified Instance ID previously changed, but the Host to change is not found in this primary node
					try {
						// Set the new Instance ID on the received properties
						propertiesReceived.setIdentifier(new ProductIID(idHistory.getNewID()));
						
						// The received Host is created under the new ID taken from the history
						// entry, not under the ID the sender supplied.
						this.createHostConfig(hostDM, propertiesReceived);
						
						// createHostConfig catches and logs errors from the save itself, so
						// reaching this line does not show that the record was stored.
						hostUpdated = true;
					}
					catch (Exception ex3) {
						logger.error("Error updating Host config.", ex3);
					}
				}
				catch (Exception ex2) {
					// Any failure other than NoDataException while loading or updating the record
					// under the new ID is logged; no record is created and hostUpdated is left as
					// it was.
					logger.error("Error retrieving Host config.", ex2);
				}
			}
			catch (NoDataException ex2) {
				// The current properties don't exist and the properties to check don't exist in history, so this
				// is a new one.
				this.createHostConfig(hostDM, propertiesReceived);
				// createHostConfig changed the received object in place (persistent flag, state,
				// purge intervals), so the response echoes those values along with the sender's
				// own.
				currentProperties = propertiesReceived;
				hostUpdated = true;
			}
			catch (Exception ex2) {
				// When the history lookup itself fails, the host is treated as new and created
				// under the received ID, the same outcome as the no-history case above, with the
				// failure kept as a warning.
				logger.warn("Error checking Instance ID History for the Product Instance ID " + propertiesReceived.getProductIID(), ex2);
				
				// Create the new configuration
				this.createHostConfig(hostDM, propertiesReceived);
				currentProperties = propertiesReceived;
				hostUpdated = true;
			}
		}
		catch (Exception ex) {
			// Logs and continues: the response below is still built and sent from whatever
			// currentProperties holds at this point.
			logger.error("Error checking if Host Configuration already exists.", ex);
		}
		
		// Guarded so the many getter calls and string concatenations run only when trace logging
		// is on; both passphrases are printed as fixed asterisks rather than read.
		if (logger.isTraceEnabled()) {
	        logger.trace("Returning Description: " + currentProperties.getDescription());
	        logger.trace("Returning Name: " + currentProperties.getName());
	        logger.trace("Returning Alias Name: " + currentProperties.getAliasName());
	        logger.trace("Returning Notification Port: " + currentProperties.getNotifyPort());
	        logger.trace("Returning Listening Port: " + currentProperties.getPort());
	        logger.trace("Returning Product IID: " + currentProperties.getProductIID());
	        logger.trace("Returning System IID: " + currentProperties.getSystemIID());
	        logger.trace("Returning Time Zone: " + currentProperties.getTimeZone());
	        logger.trace("Returning SNMP Agent Address: " + currentProperties.getSNMPAgentAddress());
	        logger.trace("Returning SNMP Event Type: " + currentProperties.getSNMPEventType());
	        logger.trace("Returning Do SNMPv3: " + currentProperties.getDoSNMPv3());
	        logger.trace("Returning SNMP Security Name: " + currentProperties.getSNMPSecurityName());
	        logger.trace("Returning SNMP Authorization Passphrase: ********");
	        logger.trace("Returning SNMP Authorization Protocol: " + currentProperties.getSNMPAuthorizationProtocol());
	        logger.trace("Returning SNMP Privacy Passphrase: ********");
	        logger.trace("Returning SNMP Privacy Protocol: " + currentProperties.getSNMPPrivacyProtocol());
	        logger.trace("Returning Product Metrics Purge Interval: " + currentProperties.getProductMetricsPurgeInterval());
	        logger.trace("Returning Product Metrics Collection Time: " + currentProperties.getProductMetricsCollectionTime());
		}
		
		// Created before the try so the catch block can still refer to it when logging a send
		// failure.
		Envelope responseEnv = new Envelope();

		try {
			logger.debug("Sending a Host Configuration Synchronization Response to Host " + sourceAddress + ":" + sourcePort);
			
			// Send the HostConfigurationSynchronizationResponse command (with Config attached)
			HostConfigurationSynchronizationResponse response = new HostConfigurationSynchronizationResponse(currentProperties);
			// The reply's source is this peer's remote peer ID, the same value compared against
			// command.getSource() above, and the original command object is attached to the reply.
			response.setSource(hostPeer.getRemotePeerID());
			response.setCommand(command);
			
			responseEnv.setPayload(response);
			// Addressed to the envelope's source, which is the override peer when the command
			// named one; setResponseToEnvelopeID ties the reply to the request's arbitrary ID.
			responseEnv.setDestination(envelope.getSource());
			responseEnv.setResponseToEnvelopeID(envelope.getArbitraryID());
			
			hostPeer.sendEnvelope(responseEnv);
		}
		catch (Exception ex) {
			// A failed send is only logged; list synchronization below depends on hostUpdated
			// alone, so a saved change is still propagated when the reply was not delivered.
			logger.error("Error sending a Host Configuration Synchronization Response to " + responseEnv.getSource(), ex);
		}
		
		if (hostUpdated) {
			// Send list synchronization command to the connected primary nodes and connected hosts
			sendSynchronizeListCommand();
		}
	}

	/**
	 * Saves a received Host as a new record after forcing defaults onto it. The object is modified
	 * in place, so callers that return it afterwards see the forced values. The state becomes
	 * STATE_CONNECTED whatever getUseSecure() reports, unlike the update branches, which choose
	 * the secure state when it is requested.
	 */
	private void createHostConfig(HostDM hostDM, Host host) {
		logger.debug("Creating Host Configuration for Host " + host.getAliasName() + " - " + host.getDescription());
		host.setPersistent(false);

		// Always set the state to 1 for a newly created Host
		host.setState(Host.STATE_CONNECTED);

		// Set performance metrics purge interval defaults
		logger.debug("Setting the Performance Metrics Purge Intervals to their default values.");
		// Fixed starting values for new records only; the update branches never compare or
		// overwrite these two intervals, so later synchronizations leave them as set here.
		host.setPerformanceMetricsDetailsPurgeInterval(14);
		host.setPerformanceMetricsSummaryPurgeInterval(365);

		// Save errors are logged and swallowed, so callers cannot tell from this method whether
		// the record was stored.
		try {
			hostDM.save(host);
		}
		catch (Exception ex) {
			logger.error("Error creating Host Configuration.", ex);
		}
	}
	
	/**
	 * Sends one ConfigurationListSynchronizationCommand per connected primary node and per
	 * connected host, each addressed to the remote peer with the target peer carried as the
	 * override source. It reads hostPeer, so it depends on processCommand having set it first.
	 */
	private void sendSynchronizeListCommand() {
		PeerID[] primaryNodes = hostPeer.getConnectedPrimaryNodes();
		PeerID[] connectedHosts = hostPeer.getConnectedHosts();
		// Primary nodes fill the front of the combined array and hosts follow. With 2 primary
		// nodes and 3 hosts the length is 5, primaries at indexes 0 and 1 and hosts at 2 to 4;
		// with both lists empty the loop sends nothing.
		PeerID[] peerList = new PeerID[primaryNodes.length + connectedHosts.length];
		
		System.arraycopy(primaryNodes, 0, peerList, 0, primaryNodes.length);
		System.arraycopy(connectedHosts, 0, peerList, primaryNodes.length, connectedHosts.length);
		
		for (int i = 0; i < peerList.length; i++) {
			// A fresh envelope per peer, created before the try so the catch can log it; a failure
			// for one peer is logged and the loop moves on to the next.
			Envelope commandEnv = new Envelope();
			
			try {
				// This debug message reports the local peer descriptor, not the target; the target
				// is logged separately once the override is set.
				if (logger.isDebugEnabled())
					logger.debug("Sending a Configuration List Synchronization Command to the Host " + hostPeer.getLocalPeerDescriptor().findName() + ":" + hostPeer.getLocalPeerDescriptor().getPort());
				
				// Send the ConfigurationListSynchronizationCommand
				ConfigurationListSynchronizationCommand syncCommand = new ConfigurationListSynchronizationCommand();
				syncCommand.setSource(hostPeer.getRemotePeerID());
				// Only the override source changes between iterations; the command source and
				// envelope destination are the remote peer ID every time.
				syncCommand.setOverrideSource(peerList[i]);
				
				if (logger.isDebugEnabled())
					logger.debug("Overriding source of Configuration List Synchronization Command to be " + peerList[i].getPeerDescriptor().findName() + ":" + peerList[i].getPeerDescriptor().getPort() + ".");
				
				commandEnv.setPayload(syncCommand);
				commandEnv.setDestination(hostPeer.getRemotePeerID());
				// Null because this envelope starts a new exchange rather than answering an
				// earlier envelope.
				commandEnv.setResponseToEnvelopeID(null);
				
				hostPeer.sendEnvelope(commandEnv);
			}
			catch (Exception ex) {
				logger.error("Error sending a Configuration List Synchronization Command to " + commandEnv.getSource(), ex);
			}
		}
	}
	
	/**
	 * Applies a Host record returned by the other side to this peer's live HostConfig, then
	 * persists it in two places: the configuration file through saveConfig, and the system and
	 * product instance IDs in the configuration data area. The payload is cast to Host without a
	 * type check.
	 */
	protected void processResponse(HeavyweightPeer networkPeer, Envelope envelope, HostConfigurationSynchronizationResponse response) {
		if (response == null) {
			throw new NullPointerException("The Response object is null.");
		}
		
		if (logger.isDebugEnabled())
			logger.debug("Received a Host Configuration Synchronization Response from the Host " +
					envelope.getSource().getPeerDescriptor().findName() + ":" + envelope.getSource().getPeerDescriptor().getPort());

		Host receivedProperties = (Host)response.getResponse();
		if (logger.isTraceEnabled()) {
	        logger.trace("Received Description: " + receivedProperties.getDescription());
	        logger.trace("Received Name: " + receivedProperties.getName());
	        logger.trace("Received Alias Name: " + receivedProperties.getAliasName());
	        logger.trace("Received Notification Port: " + receivedProperties.getNotifyPort());
	        logger.trace("Received Listening Port: " + receivedProperties.getPort());
	        logger.trace("Received Product IID: " + receivedProperties.getProductIID());
	        logger.trace("Received System IID: " + receivedProperties.getSystemIID());
	        logger.trace("Received Time Zone: " + receivedProperties.getTimeZone());
	        logger.trace("Received SNMP Agent Address: " + receivedProperties.getSNMPAgentAddress());
	        logger.trace("Received SNMP Event Type: " + receivedProperties.getSNMPEventType());
	        logger.trace("Received Do SNMPv3: " + receivedProperties.getDoSNMPv3());
	        logger.trace("Received SNMP Security Name: " + receivedProperties.getSNMPSecurityName());
	        logger.trace("Received SNMP Authorization Passphrase: ********");
	        logger.trace("Received SNMP Authorization Protocol: " + receivedProperties.getSNMPAuthorizationProtocol());
	        logger.trace("Received SNMP Privacy Passphrase: ********");
	        logger.trace("Received SNMP Privacy Protocol: " + receivedProperties.getSNMPPrivacyProtocol());
	        logger.trace("Received Product Metrics Purge Interval: " + receivedProperties.getProductMetricsPurgeInterval());
	        logger.trace("Received Product Metrics Collection Time: " + receivedProperties.getProductMetricsCollectionTime());
		}
		
		// The returned Host is converted back to HostConfig form so its values can be copied field
		// by field into the peer's current config object, which is changed in place rather than
		// replaced.
		HostConfig receivedConfig = HostUtilities.convertHostToHostConfig(receivedProperties);
		HostConfig currentConfig = (HostConfig)networkPeer.getConfig();
		
		currentConfig.setSNMPAgentAddress(receivedConfig.getSNMPAgentAddress());
		// A received SNMP event type of 0 keeps the current value
		if ("0".equals(Integer.toString(receivedConfig.getSNMPEventType()))) {
			;
		}else {
			currentConfig.setSNMPEventType(receivedConfig.getSNMPEventType());
		}
		// Every other copied field is overwritten unconditionally, including null SNMP strings;
		// connection type and state are not part of this copy.
		currentConfig.setDoSNMPv3(receivedConfig.getDoSNMPv3());
		currentConfig.setSNMPSecurityName(receivedConfig.getSNMPSecurityName());
		currentConfig.setSNMPAuthorizationPassphrase(receivedConfig.getSNMPAuthorizationPassphrase());
		currentConfig.setSNMPAuthorizationProtocol(receivedConfig.getSNMPAuthorizationProtocol());
		currentConfig.setSNMPPrivacyPassphrase(receivedConfig.getSNMPPrivacyPassphrase());
		currentConfig.setSNMPPrivacyProtocol(receivedConfig.getSNMPPrivacyProtocol());
		currentConfig.setDescription(receivedConfig.getDescription());
		currentConfig.setListenPort(receivedConfig.getListenPort());
		currentConfig.setName(receivedConfig.getName());
		currentConfig.setAliasName(receivedConfig.getAliasName());
		currentConfig.setASPGroupName(receivedConfig.getASPGroupName());
		currentConfig.setNotificationPort(receivedConfig.getNotificationPort());
		// Both instance IDs come from the responder's record, so an ID changed through the ID
		// history on the other side replaces the local IDs here.
		currentConfig.setProductIID(receivedConfig.getProductIID());
		currentConfig.setSystemIID(receivedConfig.getSystemIID());
		currentConfig.setProductMetricsPurgeInterval(receivedConfig.getProductMetricsPurgeInterval());
		currentConfig.setProductMetricsCollectionTime(receivedConfig.getProductMetricsCollectionTime());
		
		try {
			logger.debug("Updating HostConfig.xml with Host Configuration.");
			// A failed file save is logged and does not stop the data area update below, so the
			// two stores can end up holding different values.
			networkPeer.saveConfig();
		}
		catch (Exception ex) {
			logger.error("Error saving Host Configuration File.", ex);
		}
		
		try {
			logger.debug("Updating RBNCONFIG with Host Configuration.");
            // The data area manager is resolved on each call by registry key and this processor's
            // suffix; any failure in the lookup or in either save is only logged.
            IConfigurationDataAreaManager dataAreaDM = (IConfigurationDataAreaManager) ManagerRegistry.getManagerOrFail("NETWORK.IConfigurationDataAreaManagerDM", getSuffix());
			// Both IDs are read from currentConfig after the copy above, so they carry the values
			// just received.
			dataAreaDM.saveSystemInstanceID(new SystemIID(currentConfig.getSystemIID()));
			dataAreaDM.saveProductInstanceID(new ProductIID(currentConfig.getProductIID()));
		}
		catch (Exception ex) {
			logger.error("Error updating the Host Configuration Dara Area.", ex);
		}
	}

	/**
	 * Entry point that dispatches on the runtime type of the payload. A null object passes neither
	 * instanceof test and reaches the else branch, where object.getClass() throws
	 * NullPointerException instead of EnvelopeProcessingException.
	 */
	public void processObject(HeavyweightPeer networkPeer, Envelope envelope, Processable object) throws EnvelopeProcessingException {
        if (object instanceof HostConfigurationSynchronizationCommand) {
            processCommand(networkPeer, envelope, (HostConfigurationSynchronizationCommand) object);
        } else if (object instanceof HostConfigurationSynchronizationResponse) {
            processResponse(networkPeer, envelope, (HostConfigurationSynchronizationResponse) object);
        } else {
            throw new EnvelopeProcessingException("This processor cannot handle an object of type " + object.getClass().getName());
        }
    }
}
