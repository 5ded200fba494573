/*
 * Listens for SNMP traps and turns qualifying status-reply traps into saved status acknowledgement
 * requests. The constructor reads the host configuration and prepares optional SNMPv3 credentials.
 * run() then calls init() to bind the listener and registers this object as command responder.
 * From then on, processPdu handles each trap on dispatcher pool threads, while run() only waits on
 * a shared lock until wakeup() or shutdown() notifies it. A trap that names the expected
 * enterprise and carries a positive status number and a non-empty reply goes to acknowledgeStatus,
 * which saves the request and wakes the acknowledgement monitor. The two snmpReceivedTrap
 * overloads and snmpTrapSessionError give the same entry points through the second trap API
 * imported here.
 */
package com.elratia.network.module;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.dm.EncryptUtilAM;
import com.elratia.network.core.busobj.StatusAcknowledgementRequest;
import com.elratia.network.core.dm.StatusAcknowledgementRequestDM;
import com.elratia.network.core.dm.StatusAcknowledgmentMonitorAM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opennms.protocols.snmp.SnmpOctetString;
import org.opennms.protocols.snmp.SnmpPduPacket;
import org.opennms.protocols.snmp.SnmpPduTrap;
import org.opennms.protocols.snmp.SnmpTrapSession;
import org.opennms.protocols.snmp.SnmpVarBind;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.MultiThreadedMessageDispatcher;
import org.snmp4j.util.ThreadPool;

/**
 * The thread itself does no trap work: it keeps the session open, cycles its wait loop and closes
 * the session when the loop ends.
 */
public class SNMPReceiveTrapMonitoringThread extends Thread implements CommandResponder {
	
	private static Logger logger = 
		LogManager.getLogger(SNMPReceiveTrapMonitoringThread.class);
	
	/**
	 * Gives the configuration read in the constructor and the permissions checked on every pass of
	 * the run loop.
	 */
	private HostPeer hostPeer;
	
	/**
	 * Monitor that run waits on and that wakeup notifies; both sides must synchronize on this same
	 * object for wait and notifyAll to be legal.
	 */
	private Object lockObject;
	/**
	 * Set by shutdown and checked at the top of each loop pass; once true, run leaves the loop and
	 * closes the session.
	 */
	private boolean shuttingDown;
	/**
	 * Looked up from the registry on the first acknowledgement and reused after that.
	 */
	private StatusAcknowledgementRequestDM acknowledgementDM;
	/**
	 * Passed to the registry when the acknowledgement data manager is looked up.
	 */
	private String suffix;
	/**
	 * Timeout in milliseconds for the wait used when the host lacks the status permission; a value
	 * of 0 makes Object.wait block until notified.
	 */
	private int sleepTime;
	/**
	 * Refreshed on each loop pass, so getLastActivityTime shows whether the loop is still cycling.
	 */
	private long lastActivityTime;
	
	private MultiThreadedMessageDispatcher dispatcher;
    /**
     * Created in init; stays null if init fails before construction, which is why run checks it
     * before closing.
     */
    private Snmp snmp = null;
    private Address listenAddress;
    private ThreadPool threadPool;
    
    /**
     * When false, every v3 field stays null and init registers only the v1 and v2c message models.
     */
    private boolean useSnmpV3 = true;
    private String securityName = null;
    private String authorizationPassphrase = null;
    private String privacyPassphrase = null;
    /**
     * Derived from authorizationProtocol; non-null only when the name is recognized and a decoded
     * passphrase is also present.
     */
    private OID authProtocol = null;
    private String authorizationProtocol = null;
    /**
     * Derived from privacyProtocol under the same pairing rule as authProtocol.
     */
    private OID privProtocol = null;
    private String privacyProtocol = null;
	
	/**
	 * Number of pool threads the dispatcher uses to run incoming traps through processPdu.
	 */
	private static final int trapThreadPoolSize = 10;
	private String snmpAgentAddress = null;
	
	public SNMPReceiveTrapMonitoringThread(HostPeer hostPeer, String suffix) { 
		// Used only to decode the two configured passphrases below.
		EncryptUtilAM encryptUtil = (EncryptUtilAM)ManagerRegistry.getManagerStartsWith("COMMON.EncryptUtilAM");
		
		lockObject = new Object();
		
		this.hostPeer = hostPeer;
		this.suffix = suffix;
		
		HostConfig config = (HostConfig)hostPeer.getConfig();
		sleepTime = config.getEscalationSleepWait();
		
		useSnmpV3 = config.isDoSNMPv3();
		
		if (useSnmpV3) {
		    securityName = config.getSNMPSecurityName();
	        authorizationPassphrase = config.getSNMPAuthorizationPassphrase();
	        privacyPassphrase = config.getSNMPPrivacyPassphrase();
	        authorizationProtocol = config.getSNMPAuthorizationProtocol();
	        privacyProtocol = config.getSNMPPrivacyProtocol();
		}

        // Read whether or not v3 is enabled, because the listen address is needed for every
        // protocol version.
        snmpAgentAddress = config.getSNMPAgentAddress();
        
        logger.trace("SNMP Receive useSnmpV3: " + useSnmpV3);
        logger.trace("SNMP Receive Sec Name: " + securityName);
        // Only the presence of each passphrase is logged, never its value.
        logger.trace("SNMP Receive Auth Passphrase set: " + (authorizationPassphrase != null));
        logger.trace("SNMP Receive Priv Passphrase set: " + (privacyPassphrase != null));
        
		// Password decode
        if (useSnmpV3 && !authorizationPassphrase.equals("")) {
            // A decode failure leaves the passphrase null, which the pairing step below then turns
            // into no authentication at all.
            try {
                authorizationPassphrase = String.valueOf(encryptUtil.decodeBase64ToChar(authorizationPassphrase));
            } catch (Exception ex) {
                authorizationPassphrase = null;
                logger.error("SNMP Receive decode authorization passphrase problems!");
            }
            logger.trace("SNMP Receive Decoded Authorization Passphrase set: " + (authorizationPassphrase != null));
        } else {
            // When v3 is off, or the configured passphrase is empty, the value becomes null, so an
            // empty passphrase is treated the same as none.
            authorizationPassphrase = null;
        }
        
        // Password decode
        if (useSnmpV3 && !privacyPassphrase.equals("")) {
            try {
                privacyPassphrase = String.valueOf(encryptUtil.decodeBase64ToChar(privacyPassphrase));
            } catch (Exception ex) {
                privacyPassphrase = null;
                logger.error("SNMP Receive decode privacy passphrase problems!");
            }
            logger.trace("SNMP Receive Decoded Privacy Passphrase set: " + (privacyPassphrase != null));
        } else {
            privacyPassphrase = null;
        }
        
        // Names are matched case-sensitively: "SHA" gives AuthSHA.ID, but "sha" or any unknown
        // name gives null.
        if (useSnmpV3) {
            if ( "MD5".equals(authorizationProtocol) ) {
                authProtocol = AuthMD5.ID;
            } else if ( "SHA".equals(authorizationProtocol) ) {
                authProtocol = AuthSHA.ID;
            } else {
                authProtocol = null;
            }
            
            if ( "DES".equals(privacyProtocol) ) {
                privProtocol = PrivDES.ID;
            } else if ( "AES128".equals(privacyProtocol) ) {
                privProtocol = PrivAES128.ID;
            } else {
                privProtocol = null;
            }
        }
		
	    // Null out crypto protocol values and passphrases
        if (authProtocol == null || authorizationPassphrase == null) {
            // Protocol and passphrase are kept only as a pair. For example, protocol SHA with an
            // empty configured passphrase leaves the passphrase null, so the protocol is cleared
            // here too and the user gets no authentication.
            authProtocol = null;
            authorizationPassphrase = null;
        }
        if (privProtocol == null || privacyPassphrase == null) {
            // Same pairing for privacy: DES with a passphrase that failed to decode ends with
            // neither protocol nor passphrase.
            privProtocol = null;
            privacyPassphrase = null;
        }
	}
	
	/**
	 * Builds the pool, the dispatcher, the transport, the Snmp session and its message models,
	 * then starts listening. It must finish before run can register the responder on snmp.
	 */
	private void init() 
	  throws UnknownHostException, IOException {
	    threadPool = ThreadPool.create("Trap", trapThreadPoolSize);
	    // The multi-threaded dispatcher hands incoming messages to the pool, so processPdu can run
	    // on several pool threads at once.
	    dispatcher = new MultiThreadedMessageDispatcher(threadPool, new MessageDispatcherImpl());
	    
	    if (snmpAgentAddress == null || snmpAgentAddress.trim().length() == 0) {
	        snmpAgentAddress = "0.0.0.0";
	    }
	    listenAddress = GenericAddress
              .parse(System.getProperty("snmp4j.listenAddress", "udp:" + snmpAgentAddress + "/162"));
	    
	    logger.debug("SNMP Receive listenAddress property snmp4j.listenAddress: " + listenAddress);
	   
	    TransportMapping transport;
	    // Any address that is not UDP is cast to TcpAddress, so only UDP or TCP addresses work
	    // here.
	    if (listenAddress instanceof UdpAddress) {
	      transport = new DefaultUdpTransportMapping((UdpAddress) listenAddress);
	    } else {
	      transport = new DefaultTcpTransportMapping((TcpAddress) listenAddress);
	    }
	   
	    snmp = new Snmp(dispatcher, transport);
	    // v1 and v2c are always accepted; v3 is added below only when enabled.
	    snmp.getMessageDispatcher().addMessageProcessingModel(new MPv1());
	    snmp.getMessageDispatcher().addMessageProcessingModel(new MPv2c());
	   
	    if (useSnmpV3) {
	        // The USM gets the default protocols and a freshly created local engine ID, with
	        // engine boots set to 0.
	        USM usm = 
            new USM(SecurityProtocols.getInstance().addDefaultProtocols(), 
            		new OctetString(MPv3.createLocalEngineID()), 0);
	        
	        usm.setEngineDiscoveryEnabled(true);
	        
	        snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));
	        // The USM is also added to the process-wide SecurityModels instance, not only to this
	        // session's dispatcher.
	        SecurityModels.getInstance().addSecurityModel(usm);
	        
	        OctetString authorizationPassphraseOS = null;
	        OctetString privacyPassphraseOS = null;
	        
	        if (authorizationPassphrase != null) {
	           authorizationPassphraseOS = new OctetString(authorizationPassphrase);
	        }
	        if (privacyPassphrase != null) {
	           privacyPassphraseOS = new OctetString(privacyPassphrase);
	        }
	        
	        UsmUser user = null;

	        if (securityName == null) {
	            // Without a security name, a user with an empty name and no protocols is
	            // registered.
	            user = new UsmUser(new OctetString(), null, null, null, null);
	        } else {
	            user = 
	              new UsmUser(new OctetString(securityName), // security name
	                            				authProtocol, 
	                            				authorizationPassphraseOS, 
	                            				privProtocol, 
	                            				privacyPassphraseOS);
	        }

	        // The user is registered under its own security name, which incoming v3 traps must
	        // carry to be accepted.
	        snmp.getUSM().addUser(user.getSecurityName(), user);
	    }

	    logger.info("Listening for traps...");
	    // Starts receiving on the transport. Traps reach processPdu only after run adds this
	    // object as command responder.
	    snmp.listen();
	  }

	@Override
	public void run() {
		boolean keepRunning = true;
		Thread currentThread = Thread.currentThread();
		
		currentThread.setName("SNMP Receive Trap Monitoring Thread");
		// Lowered priority, because this thread mostly waits.
		currentThread.setPriority(3);
		
		logger.debug("Starting SNMP Receive Trap Monitoring Thread...");
		
		try {
		    // Any exception from setup or responder registration skips the loop entirely, but the
		    // close step below still runs if snmp was created.
		    init();
		    snmp.addCommandResponder(this);
		} catch (Exception ex) {
			logger.error("Error creating a SNMP Trap Session...unable to receive SNMP Traps", ex);
			
			keepRunning = false;
		}
		
		while (keepRunning) {
			lastActivityTime = System.currentTimeMillis();
			
			if (shuttingDown) {
				break;
			}
			
			// With the permission, the thread waits with no timeout and rechecks only when
			// notified. Without it, the timed wait lets the permission and shutdown flag be
			// checked again every sleepTime milliseconds.
			if (hostPeer.getHostPermissions().isAllowed("Network.STATUSES")) {
				logger.debug("Waiting to receive SNMP Trap Requests...");
				
				try {
					synchronized(lockObject) {
						// A spurious or unrelated wakeup only causes another loop pass, which
						// rechecks shuttingDown first.
						lockObject.wait();
					}
				} catch (Exception ex) {
					logger.error("Error sleeping...", ex);
				}
				
				logger.debug("SNMP Receive Trap Monitoring Thread wakeup requested.");
			}
			else {
				try {					
					synchronized(lockObject) {
						lastActivityTime = System.currentTimeMillis();
						
						lockObject.wait(sleepTime);
					}
				} catch (Exception ex) {
					logger.error("Error sleeping...", ex);
				}
				
				logger.debug("SNMP Receive Trap Monitoring Thread wakeup requested.");
			}
		}
		
		logger.warn("Stopping SNMP Receive Trap Monitoring!");
		
		if (snmp != null) {
			try {
				// Closing the session stops the transport listening; failures are only logged.
				snmp.close();
			} catch (Exception ex) {
				logger.warn("Error closing SNMP Trap Session", ex);
			}
		}
	}
	
	/**
	 * notifyAll may only be called while holding lockObject's monitor, hence the synchronized
	 * block.
	 */
	public void wakeup() {
		synchronized (lockObject) {
			try {
				lockObject.notifyAll();
			} catch (Exception ex) {
				logger.error("Error waking-up SNMP Receive Trap Monitoring Thread.", ex);
			}
		}
	}
	
	/**
	 * Only logs the packet and its bindings; traps arriving here are never acknowledged.
	 */
	public void snmpReceivedTrap(SnmpTrapSession trapSess, 
			InetAddress sendingAddress, 
			int sendingPort, 
			SnmpOctetString sendingCommunity, 
			SnmpPduPacket pduTrap) {
		if (logger.isDebugEnabled())
			logger.debug("Received a SNMP V2 Trap from " + sendingAddress.toString() + ":" + sendingPort);

		if (pduTrap != null) {
			if (logger.isTraceEnabled()) {
				logger.trace("The SNMP Trap has the following attributes:");
				logger.trace("  Command:  " + pduTrap.getCommand());
				logger.trace("  Request ID:  " + pduTrap.getRequestId());
				logger.trace("  Length:  " + pduTrap.getLength());
			}
			
			if (pduTrap.getLength() > 0) {
				for (int i = 0; i < pduTrap.getLength(); i++) {
					SnmpVarBind vb = pduTrap.getVarBindAt(i);
					
					if (logger.isTraceEnabled() && vb != null)
						logger.trace("  Varbind[" + i + "]:  " + vb.getName().toString() + 
								 " - " + vb.getValue().toString());
				}
			}
		}

		logger.debug("The SNMP Receive Trap Monitoring Thread does not support SNMP V2 Traps...this trap will not be processed");
	}

	/**
	 * Same matching as the v1 case of processPdu, but the specific trap number must be 5; there is
	 * no trap-OID alternative.
	 */
	public void snmpReceivedTrap(SnmpTrapSession session,
			InetAddress sendingAddress,
			int sendingPort,
			SnmpOctetString sendingCommunity,
			SnmpPduTrap pduTrap) {
		if (logger.isDebugEnabled())
			logger.debug("Received a SNMP V1 Trap from " + sendingAddress.toString() + ":" + sendingPort);
		
		if (pduTrap != null) {		
			if (logger.isTraceEnabled()) {
				logger.trace("The SNMP Trap has the following attributes:");
				logger.trace("  Address:  " + pduTrap.getAgentAddress());
				logger.trace("  Enterprise Id:  " + pduTrap.getEnterprise());
				logger.trace("  Generic:  " + pduTrap.getGeneric());
				logger.trace("  Specific:  " + pduTrap.getSpecific());
				logger.trace("  Timestamp:  " + pduTrap.getTimeStamp());
				logger.trace("  Length:  " + pduTrap.getLength());
			}
			
			// The enterprise is compared by text suffix, so any OID whose string ends with this
			// value matches.
			if ( pduTrap.getEnterprise().toString().endsWith("1.3.6.1.4.1.6872.1.7.1")) {
				String replyValue = null;
				int statusOID = 0;
				
				if (pduTrap.getLength() > 0) {
					// Later bindings overwrite earlier ones, so if two reply bindings appear, the
					// last one wins.
					for (int i = 0; i < pduTrap.getLength(); i++) {
						SnmpVarBind vb = pduTrap.getVarBindAt(i);
						
						if (logger.isTraceEnabled() && vb != null)
							logger.trace("  Varbind[" + i + "]:  " + vb.getName().toString() + 
									 " - " + vb.getValue().toString());
						
						if (vb.getName().toString().endsWith("1.3.6.1.4.1.6872.1.7.1.14"))
							replyValue = vb.getValue().toString();
						
						if (vb.getName().toString().endsWith("1.3.6.1.4.1.6872.1.7.1.13")) {
							try {
								// Surrounding spaces are trimmed, so " 42 " gives 42. Unparseable
								// text leaves statusOID at 0, which blocks the acknowledgement
								// below.
								statusOID = Integer.parseInt(vb.getValue().toString().trim());							
							} catch (Exception ex) {
								logger.debug("Error parsing Status OID from received trap", ex);
							}
						}
					}
				}
				
				// All three must hold: specific trap 5, a status number of at least 1, and a
				// non-empty reply.
				if (pduTrap.getSpecific() == 5
						&& statusOID > 0 
						&& replyValue != null && replyValue.length() > 0) {
					logger.debug("SNMP Trap contains a reply for Status with OID " + statusOID + 
							".  The reply value is " + replyValue);
					
					acknowledgeStatus(statusOID, replyValue);
				}
			}
		}
	}

	/**
	 * Only error code -1 stops the thread; any other code is just logged.
	 */
	public void snmpTrapSessionError(SnmpTrapSession session, int errorCode, Object pduObject) {
		logger.debug("SNMP Receive Trap Monitoring Thread received error code " + errorCode);
		
		if (pduObject != null)
			logger.debug("SNMP Trap Session error PDU Object:  " + pduObject.toString());
		
		if (errorCode == -1) {
			logger.error("Error receiveing SNMP Traps Requests...unable to receive SNMP Traps");
			
			shutdown();
		}
	}
	
	public void shutdown() {
		// The flag is set before notifying, so the woken loop sees it on its next check and exits.
		shuttingDown = true;
		
		wakeup();
	}
	
	public boolean isShuttingDown() {
		return shuttingDown;
	}
	
	public long getLastActivityTime() {
		return lastActivityTime;
	}
	
	/**
	 * Builds an acknowledgement request from the trap data, saves it through the data manager,
	 * then wakes the monitor.
	 */
	private void acknowledgeStatus(int statusOID, String replyValue) {
		if (logger.isDebugEnabled())
			logger.debug("Creating a Status Acknowledgment Request for the Status with OID " + statusOID +
					" using the reply value " + replyValue);
		
		StatusAcknowledgementRequest acknowledgement = new StatusAcknowledgementRequest();
		acknowledgement.setStatusOID(statusOID);
		acknowledgement.setReply(replyValue);
		// Every request created here carries the same fixed acknowledger text.
		acknowledgement.setAcknowledgedBy("SNMP2WAY");
		
		if (acknowledgementDM == null) {
			// getManagerOrFail is used here, so a missing manager surfaces at this point rather
			// than as a later null.
			acknowledgementDM = (StatusAcknowledgementRequestDM)ManagerRegistry.getManagerOrFail("NETWORK.StatusAcknowledgementRequestDM", suffix);
		}
		
		try {
			// A save failure is logged and swallowed; the monitor below is still woken.
			acknowledgementDM.save(acknowledgement);
		} catch (Exception ex) {
			logger.error("Error saving Status Acknowledgement for Status OID " + statusOID, ex);
		}
		
		wakeMonitor();
	}
	
	/**
	 * The monitor is looked up by name prefix on every call; a lookup or wakeup failure only
	 * produces a warning.
	 */
	private void wakeMonitor() {
		logger.debug("Notifying the Status Acknowledgment Monitor of the Status Acknowledgment Request.");
		
		try {
			StatusAcknowledgmentMonitorAM statusAcknowledgmentMonitorAM = (StatusAcknowledgmentMonitorAM)ManagerRegistry.getManagerStartsWith("NETWORK.StatusAcknowledgmentMonitorAM");
			statusAcknowledgmentMonitorAM.wakeup();
		} catch (Exception ex) {
			logger.warn("Error notifying the Status Acknowledgment Monitor of the Status Acknowledgment Request.", ex);
		}
	}

	/**
	 * Dispatches on PDU type: V1TRAP and TRAP are examined, and any other type, such as a response
	 * or an inform, is ignored.
	 */
	@Override
	public void processPdu(CommandResponderEvent event)
    {
		if(event != null && event.getPDU() != null) {
		  PDU pdu = event.getPDU();
		  
		  logger.trace("SNMP PDU type received (v2/v3 = -89, v1 = -92) " + pdu.getType());
		  logger.trace("SNMP PDU  bindings received " + pdu.size());
		  
		  // case processing for SNMP v1 traps
		  if ( pdu.getType() == PDU.V1TRAP ) {
		    // The cast is valid because only a v1 PDU reports the V1TRAP type.
		    PDUv1 v1pdu = (PDUv1)pdu;
		    
		    if (logger.isTraceEnabled()) {
	          logger.trace("The SNMP V1 Trap has the following attributes:");
	          logger.trace("  Address:  " + v1pdu.getAgentAddress());
	          logger.trace("  Enterprise Id:  " + v1pdu.getEnterprise());
	          logger.trace("  Generic:  " + v1pdu.getGenericTrap());
	          logger.trace("  Specific:  " + v1pdu.getSpecificTrap());
	          logger.trace("  Timestamp:  " + v1pdu.getTimestamp());
	          logger.trace("Length:  " + v1pdu.getVariableBindings().size());
		    }
	        
	        // The enterprise may come from the v1 header or from an enterprise binding.
	        // String.valueOf turns a missing binding into the text "null", which does not match.
	        if ( v1pdu.getEnterprise().toString().endsWith("1.3.6.1.4.1.6872.1.7.1")
	        		|| String.valueOf(pdu.getVariable(SnmpConstants.snmpTrapEnterprise)).endsWith("1.3.6.1.4.1.6872.1.7.1")) {
	          String replyValue = null;
	          int statusOID = 0;
	          
	          if (v1pdu.getVariableBindings().size() > 0) {
	            // Same scan as the other v1 handler: the last matching binding wins, and an
	            // unparseable status number leaves 0.
	            for (int i = 0; i < v1pdu.getVariableBindings().size(); i++) {
	              VariableBinding vb = (VariableBinding)v1pdu.getVariableBindings().get(i);

	              if (logger.isTraceEnabled() && vb != null)
	                logger.trace("  Varbind[" + i + "]:  " + vb.getOid().toString() + 
	                     " - " + vb.getVariable().toString());

	              if (vb.getOid().toString().endsWith("1.3.6.1.4.1.6872.1.7.1.14")) {
	                replyValue = vb.getVariable().toString();
	                logger.trace("SNMP PDU replyValue is " + replyValue);
	              }

	              if (vb.getOid().toString().endsWith("1.3.6.1.4.1.6872.1.7.1.13")) {
	                try {
	                  statusOID = Integer.parseInt(vb.getVariable().toString().trim());               
	                } catch (Exception ex) {
	                  logger.debug("Error parsing Status OID from received trap", ex);
	                }
	              }
	            }
	          }
	          
	          logger.trace("SNMP PDU snmpTrapOID                  " + SnmpConstants.snmpTrapOID.toString());
	          logger.trace("SNMP PDU snmpTrapOID from PDU         " + pdu.getVariable(SnmpConstants.snmpTrapOID));
	          logger.trace("SNMP PDU VB_ID_ENTERPRISE_REPLY_DATA2 " + "1.3.6.1.4.1.6872.1.7.1.0.6");

	          // A v1 trap qualifies either by specific trap 5 or by an exact trap OID match, plus
	          // the same status and reply checks.
	          if ((v1pdu.getSpecificTrap() == 5
	              || String.valueOf(pdu.getVariable(SnmpConstants.snmpTrapOID)).equals("1.3.6.1.4.1.6872.1.7.1.0.6"))
	              && statusOID > 0 
	              && replyValue != null && replyValue.length() > 0) {
	            logger.debug("SNMP Trap contains a reply for Status with OID " + statusOID + 
	                 ".  The reply value is " + replyValue);

	            acknowledgeStatus(statusOID, replyValue);
	          }
	        }
		  } // case for SNMP v1 traps

		  // case for non-v1 traps
		  else if (pdu.getType() == PDU.TRAP) {
            // Non-v1 traps are accepted only by the enterprise binding, because they have no v1
            // header enterprise field.
            if (logger.isDebugEnabled())  {
                logger.debug("Received a non-snmpv1 Trap from " + event.getPeerAddress().toString());
            }
            
            if (logger.isTraceEnabled()) {
              logger.trace("The SNMP Trap has the following attributes:");
              logger.trace("  Request ID:  " + pdu.getRequestID().toString());
              logger.trace("  Length:  " + pdu.getVariableBindings().size());
	        }
            
            if ( logger.isTraceEnabled() ) {
                // The whole event plus every binding is joined into one trace line, separated by
                // semicolons.
                StringBuffer msg = new StringBuffer();
                msg.append(event.toString());
                List<? extends VariableBinding> varBinds = event.getPDU().getVariableBindings();
                if (varBinds != null && !varBinds.isEmpty()) {
                    Iterator<? extends VariableBinding> varIter = varBinds.iterator();
                    while (varIter.hasNext()) {
                        VariableBinding var = varIter.next();
                        msg.append(var.toString()).append(";");
                    }
                }
                logger.trace(msg.toString());
            }
            
            logger.trace("SNMP PDU snmpTrapEnterprise " + SnmpConstants.snmpTrapEnterprise.toString());
            logger.trace("SNMP PDU snmpTrapEnterprise from PDU " + pdu.getVariable(SnmpConstants.snmpTrapEnterprise));
            logger.trace("SNMP PDU VB_ID_ENTERPRISE            " + "1.3.6.1.4.1.6872.1.7.1");
            
            // case for non-v1 traps with snmpTrapEnterprise equal to VB_ID_ENTERPRISE
            if ( String.valueOf(pdu.getVariable(SnmpConstants.snmpTrapEnterprise)).endsWith("1.3.6.1.4.1.6872.1.7.1")) {
             // Bindings are searched for the reply and status number exactly as in the v1 case.
             logger.trace("SNMP PDU: snmpTrapEnterprise equals VB_ID_ENTERPRISE");

              String replyValue = null;
              int statusOID = 0;

              if (pdu.getVariableBindings().size() > 0) {
                for (int i = 0; i < pdu.getVariableBindings().size(); i++) {

                  // Unlike the v1 scan, null bindings are not logged here; the OID check below
                  // runs on each binding directly.
                  VariableBinding vb = (VariableBinding)pdu.getVariableBindings().get(i);

                  if (vb.getOid().toString().endsWith("1.3.6.1.4.1.6872.1.7.1.14")) {
                    replyValue = vb.getVariable().toString();
                    logger.trace("SNMP PDU replyValue is " + replyValue);
                  }

                  if (vb.getOid().toString().endsWith("1.3.6.1.4.1.6872.1.7.1.13")) {
                    try {
                      statusOID = Integer.parseInt(vb.getVariable().toString().trim());              
                      // For example, a binding value of "17" logs and keeps 17; a later matching
                      // binding would replace it.
                      logger.trace("SNMP PDU statusOID is " + statusOID);
                    } catch (Exception ex) {
                      logger.debug("Error parsing Status OID from received trap", ex);
                    }
                  }
                }
              }
              logger.trace("SNMP PDU snmpTrapOID                  " + SnmpConstants.snmpTrapOID.toString());
              logger.trace("SNMP PDU snmpTrapOID from PDU         " + pdu.getVariable(SnmpConstants.snmpTrapOID));
              logger.trace("SNMP PDU VB_ID_ENTERPRISE_REPLY_DATA2 " + "1.3.6.1.4.1.6872.1.7.1.0.6");

              // if snmpTrapOID is equal to '1.3.6.1.4.1.6872.1.7.1.0.6' and  Status OID and Status Reply Data are valid, proceed
              if (
                 String.valueOf(pdu.getVariable(SnmpConstants.snmpTrapOID)).equals("1.3.6.1.4.1.6872.1.7.1.0.6")
                  && statusOID > 0 
                  && replyValue != null && replyValue.length() > 0) {
                logger.trace("SNMP Trap contains a reply for Status with OID " + statusOID + 
                    ".  The reply value is " + replyValue);

                // Reaches the same acknowledgement path as v1 traps, but here only the exact trap
                // OID selects it; there is no specific-number alternative.
                acknowledgeStatus(statusOID, replyValue);
              }
            }
            
          }
		}
    }
	
}
