/*
 * Sends SNMP traps to the manager described by an SNMPTrapManager, either as v1 trap PDUs through
 * the OpenNMS SNMP classes or as SNMPv3 traps through SNMP4J, chosen per call by getUseSNMPV3.
 * sendTrap and sendColdStart first build a SnmpPduTrap whose agent address comes from the
 * constructor; doSendTrap sends it with a community string, while doSendSnmpV3Trap copies its time
 * stamp and bindings into a ScopedPDU. Both v3 paths resolve the manager's address, decode base64
 * passphrases through COMMON.EncryptUtilAM, map protocol names to SNMP4J IDs, and open a fresh UDP
 * Snmp session that is closed after one send. Those v3 steps store their results in instance
 * fields that every v3 call overwrites and then reads, including in its error logs.
 */
package com.elratia.common.server.snmp;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.SNMPTrap;
import com.elratia.common.core.busobj.SNMPTrapManager;
import com.elratia.common.core.dm.EncryptUtilAM;
import com.elratia.common.core.dm.SNMPTrapAM;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opennms.protocols.snmp.SnmpIPAddress;
import org.opennms.protocols.snmp.SnmpOctetString;
import org.opennms.protocols.snmp.SnmpParameters;
import org.opennms.protocols.snmp.SnmpPduTrap;
import org.opennms.protocols.snmp.SnmpPeer;
import org.opennms.protocols.snmp.SnmpTrapSession;
import org.opennms.protocols.snmp.SnmpVarBind;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

@SuppressWarnings("deprecation")
public class SNMPTrapAMImpl extends AbstractManager implements SNMPTrapAM {

  private static Logger logger = LogManager.getLogger(SNMPTrapAMImpl.class);

  /**
   * Agent address used when the constructor gets no local address.
   */
  private final static String LOOPBACK_ADDRESS = "127.0.0.1";

  /**
   * Dotted IP text of the last resolved manager address; set by the v3 paths and spliced into the
   * udp:ip/port target string.
   */
  private String enterpriseTrapDestination = null;

  /**
   * Port used by the last v3 call; reset to DEFAULT_PORT_NUMBER and kept there if getPortNumber
   * throws.
   */
  private int enterpriseTrapPort = SNMPTrapManager.DEFAULT_PORT_NUMBER;

  /**
   * SNMP4J auth ID for the configured name, MD5 or SHA, otherwise null; authorizationProtocol
   * holds the raw name and authPassphrase the decoded text, which is null only when the name is
   * "*None".
   */
  private OID authProtocol = null;
  private String authorizationProtocol = null;
  private String authPassphrase = null;

  /**
   * Privacy counterpart: DES or AES128, otherwise null, with privPassphrase null only when
   * privacyProtocol is "*None".
   */
  private OID privProtocol = null;
  private String privacyProtocol = null;
  private String privPassphrase = null;

  /**
   * Security name for the USM user, taken from the manager on each v3 call.
   */
  private String secureUserName = null;

  // SnmpIPAddress IP for this HOST ...
  private SnmpIPAddress snmpIpAddr = null;

  /**
   * A null or empty localAddress falls back to LOOPBACK_ADDRESS; an unresolvable one is reported
   * as a NullPointerException carrying the address, so construction fails with an unchecked
   * exception.
   */
  public SNMPTrapAMImpl(String localAddress) {

    super();
    setName("COMMON.SNMPTrapAM");
    if (localAddress != null && localAddress.length() > 0) {
      try {
        this.snmpIpAddr = new SnmpIPAddress(InetAddress.getByName(localAddress));
      } catch (UnknownHostException ex) {
        throw new NullPointerException("Error retrieving InetAddress for address " + localAddress);
      }
    } else {
      try {
        this.snmpIpAddr = new SnmpIPAddress(InetAddress.getByName(LOOPBACK_ADDRESS));
      } catch (UnknownHostException ex) {
        throw new NullPointerException("Error retrieving InetAddress for loopback address");
      }
    }
  }

  /**
   * @param enterpriseTrap Enterprise field in trap pdu
   * @param enterpriseTrapVar Trap OID sent with the cold start trap
   * @param snmpTrapManager Trap manager for managing trap host
   */
  public void sendSnmpV3ColdStart(String enterpriseTrap, String enterpriseTrapVar, SNMPTrapManager snmpTrapManager)
      throws ActionFailedException {

    Snmp snmp = null;
    try {
      // Every field set below is overwritten on each call; the catch block's logs print
      // enterpriseTrapDestination and enterpriseTrapPort as this call left them, or values from an
      // earlier call if this one failed before setting them.
      secureUserName = snmpTrapManager.getSecureUserName();
      EncryptUtilAM encryptUtil = (EncryptUtilAM)ManagerRegistry.getManagerOrFail("COMMON.EncryptUtilAM");
      authorizationProtocol = snmpTrapManager.getSecureAuthorizationProtocol();
      privacyProtocol = snmpTrapManager.getSecurePrivacyProtocol().toString();
      try {
        // InetAddress.getHostAddress gives the bare ip text; that text is spliced into the UDP
        // address string below.
        enterpriseTrapDestination = InetAddress.getByName(snmpTrapManager.getManagerAddress()).getHostAddress();
      } catch (UnknownHostException ex) {
        throw new ActionFailedException("Unable to resolve IP Address for " + snmpTrapManager.getManagerAddress(), ex);
      }

      // "*None" means no passphrase; any other name has its stored passphrase decoded from base64,
      // even a name that maps to no SNMP4J protocol below.
      if (authorizationProtocol.equals("*None")) {
        authPassphrase = null;
      } else {
        authPassphrase = String.valueOf(encryptUtil.decodeBase64ToChar(snmpTrapManager.getSecureAuthorizationPassphrase()));
      }

      if (privacyProtocol.equals("*None")) {
        privPassphrase = null;
      } else {
        privPassphrase = String.valueOf(encryptUtil.decodeBase64ToChar(snmpTrapManager.getSecurePrivacyPassphrase()));
      }

      // Protocol names are matched exactly and case-sensitively, so "sha" or "AES256" map to null,
      // the same as "*None".
      if ("MD5".equals(authorizationProtocol)) {
        authProtocol = AuthMD5.ID;
      } else if ("SHA".equals(authorizationProtocol)) {
        authProtocol = AuthSHA.ID;
      } else {
        authProtocol = null;
      }

      if ("DES".equals(privacyProtocol)) {
        privProtocol = PrivDES.ID;
      } else if ("AES128".equals(privacyProtocol)) {
        privProtocol = PrivAES128.ID;
      } else {
        privProtocol = null;
      }

      // getPortNumber failures are swallowed, leaving the default port.
      enterpriseTrapPort = SNMPTrapManager.DEFAULT_PORT_NUMBER;
      try {
        enterpriseTrapPort = snmpTrapManager.getPortNumber();
      } catch (Exception ignored) {
      }

      Address targetAddress = GenericAddress.parse("udp:" + enterpriseTrapDestination + "/" + enterpriseTrapPort);

      // A new UDP transport and Snmp instance per call; both are released by snmp.close in the
      // finally block.
      TransportMapping<?> transport = new DefaultUdpTransportMapping();
      snmp = new Snmp(transport);

      // Each call builds a USM with a newly created local engine ID and registers it in SNMP4J's
      // process-wide SecurityModels before the user is added through snmp.getUSM().
      USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(),
          new OctetString(MPv3.createLocalEngineID()), 0);
      SecurityModels.getInstance().addSecurityModel(usm);
      transport.listen();

      UsmUser user = null;
      // The user's protocols follow the OIDs: none, auth only, or both; in the auth-only branch
      // authPassphrase is non-null because authProtocol is only set for MD5 or SHA. Any other mix,
      // including privacy without auth, takes the last branch.
      if (authProtocol == null && privProtocol == null) {
        logger.trace("sendSnmpV3ColdStart: UsmUser user is null with " + secureUserName);
        user = new UsmUser(new OctetString(this.secureUserName), null, null, null, null);
      } else if (authProtocol != null && privProtocol == null) {
        logger.trace("sendSnmpV3ColdStart: UsmUser authorization only with " + secureUserName + " " + authProtocol + " "
            + authProtocol);
        user = new UsmUser(new OctetString(this.secureUserName), authProtocol, new OctetString(
            String.valueOf(authPassphrase)), null, null);
      } else {
        logger.trace("sendSnmpV3ColdStart: UsmUser with " + secureUserName + " " + authProtocol + " " + privProtocol);
        user = new UsmUser(new OctetString(this.secureUserName), authProtocol, new OctetString(authPassphrase),
            privProtocol, new OctetString(privPassphrase));
      }
      // The user is registered under its own security name, which the target below also uses, so
      // the message is matched to these credentials.
      snmp.getUSM().addUser(user.getSecurityName(), user);

      UserTarget target = new UserTarget();
      target.setAddress(targetAddress);
      target.setRetries(1);
      // One retry and an 8000 ms timeout unless getTimeout supplies a value; a throwing getTimeout
      // keeps 8000.
      int timeout = 8000;
      try {
        timeout = snmpTrapManager.getTimeout();
      } catch (Exception ignored) {
      }
      target.setTimeout(timeout);
      target.setVersion(3);
      target.setSecurityName(user.getSecurityName());

      // Level is chosen from which passphrases were decoded, e.g. auth and privacy names both
      // other than "*None" give AUTH_PRIV.
      if (authPassphrase != null) {
        if (privPassphrase != null) {
          target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
        } else {
          target.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
        }
      } else {
        target.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
      }

      // The cold start carries only sysUpTime 0 and snmpTrapOID set to enterpriseTrapVar, with no
      // context name.
      ScopedPDU pdu = new ScopedPDU();
      TimeTicks sysUptime = new TimeTicks(0L);
      pdu.setType(ScopedPDU.TRAP);
      pdu.add(new VariableBinding(SnmpConstants.sysUpTime, sysUptime));
      pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(enterpriseTrapVar)));
      snmp.send(pdu, target);
      if (logger.isTraceEnabled()) {
        logger.trace("Sending SNMPv3 Cold Start Trap to (IP:Port)=> " + enterpriseTrapDestination + ":"
            + enterpriseTrapPort);
      }
    } catch (Exception e) {
      logger.error("Error in Sending SNMPv3 Cold Start Trap to (IP:Port)=> " + enterpriseTrapDestination + ":"
          + enterpriseTrapPort);
      logger.error("Exception SNMPv3 Cold Start Message = " + e.getMessage());
      logger.error("Exception SNMPv3 Cold Start Message = " + e.getLocalizedMessage());
      logger.error("Exception SNMPv3 Cold Start Message = " + e.fillInStackTrace());
      logger.error("Exception SNMPv3 Cold Start Message = " + e.getClass());
      logger.error("Exception SNMPv3 Cold Start Message = " + e.getCause());
      e.printStackTrace();
      // ActionFailedException from address resolution passes through unchanged; anything else is
      // wrapped.
      if (e instanceof ActionFailedException) {
        throw (ActionFailedException)e;
      }
      throw new ActionFailedException("Error sending SNMPv3 Cold Start Trap", e);
    } finally {
      // snmp is null if the failure came before the session was created; close errors are dropped
      // so they cannot replace the original outcome.
      if (snmp != null) {
        try {
          snmp.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Builds an enterprise-specific v1 PDU (generic 6, specific 0, time stamp 0) with the
   * constructor's agent address; the v3 branch does not use it and sends its own cold start with
   * enterpriseTrapVar as the trap OID.
   */
  @Override
  public void sendColdStart(String enterpriseTrap, String enterpriseTrapVar, SNMPTrapManager snmpTrapManager)
      throws ActionFailedException {

    SnmpPduTrap snmpPduTrap = new SnmpPduTrap();

    snmpPduTrap.setAgentAddress(this.snmpIpAddr);
    snmpPduTrap.setEnterprise(enterpriseTrap);
    snmpPduTrap.setGeneric(6);
    snmpPduTrap.setSpecific(0);
    snmpPduTrap.setTimeStamp(0);

    // Only the SNMPTrapManager flag decides the protocol; v3 failures surface as
    // ActionFailedException from sendSnmpV3ColdStart.
    if (snmpTrapManager.getUseSNMPV3()) {
      this.sendSnmpV3ColdStart(enterpriseTrap, enterpriseTrapVar, snmpTrapManager);
    } else {
      this.doSendTrap(snmpPduTrap, snmpTrapManager);
    }
  }

  /**
   * Uses the current time as the start time, so the trap's uptime comes out as zero or a few
   * hundredths.
   */
  @Override
  public void sendTrap(SNMPTrap snmpTrap, String trapType, SNMPTrapManager snmpTrapManager)
      throws ActionFailedException {

    // set start time to current system time
    sendTrap(snmpTrap, trapType, snmpTrapManager, System.currentTimeMillis());
  }

  /**
   * managerStartTime is compared with System.currentTimeMillis, so it must be epoch milliseconds;
   * a start 60000 ms ago gives a time stamp of 6000.
   */
  @Override
  public void sendTrap(SNMPTrap snmpTrap, String trapType, SNMPTrapManager snmpTrapManager, long managerStartTime)
      throws ActionFailedException {

    SnmpPduTrap snmpPduTrap = new SnmpPduTrap();

    // computing system uptime in hundredths of a second
    long uptime = (System.currentTimeMillis() - managerStartTime) / 10;

    snmpPduTrap.setAgentAddress(snmpIpAddr);
    snmpPduTrap.setTimeStamp(uptime);

    // Enterprise and specific code come from the trap, while the generic type is fixed to
    // enterprise-specific.
    snmpPduTrap.setEnterprise(snmpTrap.getEnterprise());

    snmpPduTrap.setGeneric(SnmpPduTrap.GENERIC_ENTERPRISE_SPECIFIC);
    snmpPduTrap.setSpecific(snmpTrap.getSpecificCode());

    // Bindings are added in the order getVariableBindingNames returns them; each name is an OID
    // string and every value goes out as an octet string.
    String[] mibValueNames = snmpTrap.getVariableBindingNames();
    for (int i = 0; i < mibValueNames.length; i++) {
      String mibValue = snmpTrap.getVariableBinding(mibValueNames[i]);
      SnmpVarBind vb = createVarBind(mibValueNames[i], mibValue);
      // add variable binding to the trap PDU
      snmpPduTrap.addVarBind(vb);
    }
    // Send SNMP Trap
    if (snmpTrapManager.getUseSNMPV3()) {
      // The v3 path reuses this PDU only for its time stamp and bindings, with trapType becoming
      // the trap OID.
      doSendSnmpV3Trap(snmpPduTrap, trapType, snmpTrapManager);
    } else {
      this.doSendTrap(snmpPduTrap, snmpTrapManager);
    }
  }

  /**
   * Create a SnmpVarBind object using mibObject id and mibValue.
   *
   * @param   mibObject Variable Bind Name object ID associate with this Oid like '1.1.1'
   * @param   mibValue Variable Bind value, set as an octet string
   * @return  SnmpVarBind object
   */
  public SnmpVarBind createVarBind(String mibObject, String mibValue) {

    // Create SnmpVarBind
    SnmpVarBind vb = new SnmpVarBind();
    // set OID of this mibField Name as object identifier
    vb.setName(mibObject);

    // set variable_binding value as Octet string
    SnmpOctetString os = new SnmpOctetString();

    // Values are strings here, so numeric MIB values are sent as text rather than integers.
    os.setString(mibValue);

    vb.setValue(os);

    return vb;
  }

  /**
   * @param   snmpPduTrap is a SnmpTrapPDU object
   * @param   trapType trap OID, sent as snmpTrapOID.0 and as the context name of the SNMPv3 PDU
   * @param   snmpTrapManager Trap Manager object
   * @exception   ActionFailedException
   */
  private void doSendSnmpV3Trap(SnmpPduTrap snmpPduTrap, String trapType, SNMPTrapManager snmpTrapManager)
      throws ActionFailedException {

    Snmp snmp = null;
    try {

      EncryptUtilAM encryptUtil = (EncryptUtilAM)ManagerRegistry.getManagerOrFail("COMMON.EncryptUtilAM");

      // Credential handling matches sendSnmpV3ColdStart step for step and overwrites the same
      // instance fields.
      authorizationProtocol = snmpTrapManager.getSecureAuthorizationProtocol().toString();
      privacyProtocol = snmpTrapManager.getSecurePrivacyProtocol().toString();

      secureUserName = snmpTrapManager.getSecureUserName();

      if (authorizationProtocol.equals("*None")) {
        authPassphrase = null;
      } else {
        authPassphrase = String.valueOf(encryptUtil.decodeBase64ToChar(snmpTrapManager
            .getSecureAuthorizationPassphrase()));
      }

      if (privacyProtocol.equals("*None")) {
        privPassphrase = null;
      } else {
        privPassphrase = String
            .valueOf(encryptUtil.decodeBase64ToChar(snmpTrapManager.getSecurePrivacyPassphrase()));
      }

      if ("MD5".equals(authorizationProtocol)) {
        authProtocol = AuthMD5.ID;
      } else if ("SHA".equals(authorizationProtocol)) {
        authProtocol = AuthSHA.ID;
      } else {
        authProtocol = null;
      }

      if ("DES".equals(privacyProtocol)) {
        privProtocol = PrivDES.ID;
      } else if ("AES128".equals(privacyProtocol)) {
        privProtocol = PrivAES128.ID;
      } else {
        privProtocol = null;
      }

      try {
        enterpriseTrapDestination = InetAddress.getByName(snmpTrapManager.getManagerAddress()).getHostAddress();
      } catch (UnknownHostException ex) {
        throw new ActionFailedException("Unable to resolve IP Address for " + snmpTrapManager.getManagerAddress(), ex);
      }

      enterpriseTrapPort = SNMPTrapManager.DEFAULT_PORT_NUMBER;
      try {
        enterpriseTrapPort = snmpTrapManager.getPortNumber();
      } catch (Exception ignored) {
      }

      // Built only after the address has resolved, so a lookup failure exits before any socket is
      // opened.
      Address targetAddress = GenericAddress.parse("udp:" + enterpriseTrapDestination + "/" + enterpriseTrapPort);

      TransportMapping<?> transport = new DefaultUdpTransportMapping();
      snmp = new Snmp(transport);

      USM usm = new USM(SecurityProtocols.getInstance().addDefaultProtocols(),
          new OctetString(MPv3.createLocalEngineID()), 0);
      SecurityModels.getInstance().addSecurityModel(usm);
      transport.listen();

      UsmUser user = null;
      if (authProtocol == null && privProtocol == null) {
        logger.trace("doSendSnmpV3Trap: UsmUser user is null with " + secureUserName);
        user = new UsmUser(new OctetString(this.secureUserName), null, null, null, null);
      } else if (authProtocol != null && privProtocol == null) {
        logger.trace("doSendSnmpV3Trap: UsmUser authorization only with " + secureUserName + " " + authProtocol);
        user = new UsmUser(new OctetString(this.secureUserName), authProtocol, new OctetString(
            String.valueOf(authPassphrase)), null, null);
      } else {
        logger.trace("doSendSnmpV3Trap: UsmUser with " + secureUserName + " " + authProtocol + "  " + privProtocol);
        user = new UsmUser(new OctetString(this.secureUserName), authProtocol, new OctetString(authPassphrase),
            privProtocol, new OctetString(privPassphrase));
      }
      snmp.getUSM().addUser(user.getSecurityName(), user);

      UserTarget target = new UserTarget();
      target.setAddress(targetAddress);
      target.setRetries(1);
      int timeout = 8000;
      try {
        timeout = snmpTrapManager.getTimeout();
      } catch (Exception ignored) {
      }
      target.setTimeout(timeout);
      target.setVersion(3);
      target.setSecurityName(user.getSecurityName());

      // security level depends on which passphrases are set
      if (authPassphrase != null) {
        if (privPassphrase != null) {
          target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
        } else {
          target.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
        }
      } else {
        target.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
      }

      ScopedPDU pdu = new ScopedPDU();

      pdu.setType(ScopedPDU.TRAP);
      // Every v3 trap starts with sysUpTime.0 (the v1 time stamp) and snmpTrapOID.0 (the trap type).
      pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(snmpPduTrap.getTimeStamp())));
      pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapType)));
      // Each OpenNMS binding is rebuilt from its toString forms, so every value becomes an SNMP4J
      // OctetString whatever its original type, and each name must parse as an OID.
      for (SnmpVarBind vb : snmpPduTrap.toVarBindArray()) {
        pdu.add(new VariableBinding(new OID(vb.getName().toString()), new OctetString(vb.getValue().toString())));
      }

      // The trap type also travels as the SNMPv3 context name.
      pdu.setContextName(new OctetString(trapType));
      snmp.send(pdu, target);

      if (logger.isTraceEnabled()) {
        logger.trace("Sending Trap to (IP:Port)=> " + enterpriseTrapDestination + ":" + enterpriseTrapPort);
      }
    } catch (Exception e) {
      logger.error("Error in Sending SNMPV3 Trap to (IP:Port)=> " + enterpriseTrapDestination + ":"
          + enterpriseTrapPort);
      logger.error("Exception SNMPv3 Message = " + e.getMessage());
      // Unlike the cold start path, only the message is logged before rethrowing or wrapping.
      if (e instanceof ActionFailedException) {
        throw (ActionFailedException)e;
      }
      throw new ActionFailedException("Error sending SNMPv3 Trap", e);
    } finally {
      if (snmp != null) {
        try {
          snmp.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Delegate method to do actual send of SnmpPDU/Trap object to Net send method
   * using SnmpTrapSession.
   *
   * @param   snmpPduTrap is a SnmpTrapPDU object
   * @param   snmpTrapManager Trap Manager
   * @exception   ActionFailedException
   */
  private void doSendTrap(SnmpPduTrap snmpPduTrap, SNMPTrapManager snmpTrapManager) throws ActionFailedException {

    // Forces generic trap type 6 whatever the caller set.
    snmpPduTrap.setGeneric(6);

    SnmpTrapSession trapSession = null;
    try {
      // Start an SNMP session straight without listening for response
      trapSession = new SnmpTrapSession(null, 0);
    } catch (SocketException ex) {
      throw new ActionFailedException("Unable to start SNMP Trap Session for " + snmpTrapManager.getManagerAddress(),
          ex);
    }

    // A failed name lookup throws ActionFailedException; port and timeout fall back to defaults
    // when their getters throw.
    InetAddress ipAddr = null;
    int port = SNMPTrapManager.DEFAULT_PORT_NUMBER;
    try {
      ipAddr = InetAddress.getByName(snmpTrapManager.getManagerAddress());
    } catch (UnknownHostException ex) {
      throw new ActionFailedException("Unable to resolve IP Address for " + snmpTrapManager.getManagerAddress(), ex);
    }

    // default will be 162
    try {
      port = snmpTrapManager.getPortNumber();
    } catch (Exception ignored) {
    }

    int timeout = 8000;
    try {
      timeout = snmpTrapManager.getTimeout();
    } catch (Exception ignored) {
    }

    SnmpPeer snmpPeer = new SnmpPeer(ipAddr, port);
    snmpPeer.setTimeout(timeout);
    SnmpParameters parms = snmpPeer.getParameters();
    parms.setReadCommunity(snmpTrapManager.getCommunityName());
    snmpPeer.setParameters(parms);

    try {
      // Send failures become ActionFailedException; the session is closed whether or not the send
      // succeeds, with close errors ignored.
      trapSession.send(snmpPeer, snmpPduTrap);
    } catch (Exception ex) {
      throw new ActionFailedException("Error sending SNMP Trap", ex);
    } finally {
      try {
        trapSession.close();
      } catch (Exception ignored) {
      }
    }
  }

}
