package com.elratia.network.peer;

import com.elratia.common.core.busobj.VersionedObject;
import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.tl.HeavyweightPeerConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A Configuration Object for the Host application.
 */
@SuppressWarnings("PMD.ExcessivePublicCount")
public class HostConfig extends HeavyweightPeerConfig {
    /**
     * Ensure I do not change serialVersionUID once I put this class into production!
     */
    private static final long serialVersionUID = 5317211581304486919L;
    /**
     * Written as the second part of version slot 9 in fillInVersion and compared against the
     * reader's slot 9 in adjustForWriting. Raising it without extending the removal list there
     * sends new fields to readers that cannot take them.
     */
    private static final int ourSpecialVersion = 1101;

    private String library;
    private int notificationPort;

    public static final String DEFAULT_ASPGROUP = "*SYSBAS";
    public static final int DEFAULT_LISTENING_PORT = 7474;
    public static final int DEFAULT_NOTIFICATION_PORT = 4444;
    /**
     * Not final, so any code can reassign it at run time, and getLibraryOrDefault returns whatever
     * value it holds at the moment of the call.
     */
    public static String DEFAULT_HOST_LIBRARY = "RBTNETLIB";

    private static final int ENTERPRISE_STATUS_SLEEP_WAIT_DEFAULT = 5000;
    private static final int ENTERPRISE_STATUS_RESPONSE_WAIT_DEFAULT = 60000;
    private static final int ESCALATION_SLEEP_WAIT_DEFAULT = 120000;
    private static final int ACKNOWLEDGEMENT_BLOCK_SIZE_DEFAULT = 200;
    private static final int ACKNOWLEDGEMENT_SLEEP_WAIT_DEFAULT = 120000;
    private static final int PACKET_DISTRIBUTION_SLEEP_WAIT_DEFAULT = 120000;
    private static final int PACKET_DISTRIBUTION_RESPONSE_WAIT_DEFAULT = 120000;
    private static final int LEGACY_PACKET_SLEEP_WAIT_DEFAULT = 600000;
    private static final int LEGACY_PACKET_RESPONSE_WAIT_DEFAULT = 120000;
    private static final int COMMAND_RESPONSE_WAIT_DEFAULT = 300000;
    private static final int MERGE_REQUEST_SLEEP_WAIT_DEFAULT = 600000;
    private static final int HEALTH_MONITOR_SLEEP_WAIT_DEFAULT = 1800000;

    public static final int SNMP_EVENT_TYPE_DEFAULT = 4;
    public static final boolean SNMP_USE_SNMPV3_DEFAULT = false;
    public static final String SNMP_PROTOCOL_DEFAULT = "*None";
    public static final String SNMP_PASSPHRASE_DEFAULT = "";
    public static final String SNMP_SECURITY_NAME_DEFAULT = "";

    private static final int DISCONNECT_STATUS_MESSAGE_WAIT_DEFAULT = 30000;

    private boolean doEnterpriseStatusSupport;
    private boolean doLegacyPacketSupport;
    private boolean doStatusEscalation;
    private boolean doStatusAcknowledgement;
    private boolean doOutboundSNMP;
    private boolean doInboundSNMP;
    private boolean doPacketDistribution;
    private boolean doPasswordManagement;
    /**
     * Starts true, unlike the other feature flags, so health monitoring stays on unless it is
     * turned off explicitly.
     */
    private boolean doNetworkHealthMonitoring = true;

    private int productIID;

    private int systemIID;
    private String name;
    private String aliasName;
    private String aspGroupName;
    private String description;
    private String address;

    private int enterpriseStatusSleepWait;
    private int enterpriseStatusResponseWait;
    private int escalationSleepWait;
    private int acknowledgementBlockSize;
    private int acknowledgementSleepWait;
    private int packetDistributionSleepWait;
    private int packetDistributionResponseWait;
    private int legacyPacketSleepWait;
    private int legacyPacketResponseWait;
    private int commandResponseWait;
    private int mergeRequestSleepWait;

    private String snmpAgentAddress;
    private int snmpEventType;

    /**
     * Initialised to the default rather than zero. The getter would substitute the default anyway,
     * but the field itself starts out valid.
     */
    private int healthMonitorSleepWait = HEALTH_MONITOR_SLEEP_WAIT_DEFAULT;

    private int disconnectStatusMessageWait;

    // SNMPv3 settings
    private boolean doSNMPv3;
    private String snmpSecurityName = SNMP_SECURITY_NAME_DEFAULT;
    private String snmpAuthorizationPassphrase = SNMP_PASSPHRASE_DEFAULT;
    private String snmpPrivacyPassphrase = SNMP_PASSPHRASE_DEFAULT;
    private String snmpAuthorizationProtocol = SNMP_PROTOCOL_DEFAULT;
    private String snmpPrivacyProtocol = SNMP_PROTOCOL_DEFAULT;

    // Secure connection settings
    private boolean useSecure;
    private String certificateExpiration;

    /**
     * Kept as a string and never parsed or checked here, so any value a caller sets is stored as
     * given.
     */
    private String productMetricsCollectionTime = "2345";

    /**
     * Default purge interval in days. The setter accepts only 0 or 90 and above, but this field
     * initialiser does not go through that check.
     */
    private int productMetricsPurgeInterval = 1095;

    /*
     * (non-Javadoc)
     * 
     * @see com.elratia.common.core.busobj.VersionedObject#doNotInvoke()
     */
    @Override
    public String[] doNotInvoke() {
        // The parent's exclusion list can be null. Its entries are copied into a list so that one
        // more method name can be appended.
        String[] bad = super.doNotInvoke();
        List<String> list = new ArrayList<>();

        if (bad != null) {
            for (int i = 0; i < bad.length; i++) {
                list.add(bad[i]);
            }
        }

        // Adds the derived getter to the names that must not be invoked, since it reports no field
        // value of its own.
        list.add("getLibraryOrDefault");

        // Convert back to string array.
        return list.toArray(new String[0]);
    }

    public HostConfig() {
    }

    /**
     * @return library
     */
    public String getLibrary() {
        return library;
    }

    /**
     * Returns the library set by the user or, if that is not set, returns the default for RBTNETLIB.
     *
     * @return library
     */
    public String getLibraryOrDefault() {
        // A null or empty library both fall back to the default; a string of only blanks is
        // returned unchanged.
        if (library == null || library.length() == 0) {
            return DEFAULT_HOST_LIBRARY;
        }

        return library;
    }

    /**
     * @return notificationPort
     */
    public int getNotificationPort() {
        // Zero or a negative stored value gives the default port 4444. This covers instances whose
        // setter was never called, because the field starts at 0.
        if (notificationPort <= 0) {
            return HostConfig.DEFAULT_NOTIFICATION_PORT;
        }

        return notificationPort;
    }

    /**
     * If true, support for Enterprise level status is provided.
     *
     * @return doEnterpriseStatusSupport
     */
    public boolean getDoEnterpriseStatusSupport() {
        return isDoEnterpriseStatusSupport();
    }

    /**
     * If true, support for Enterprise level status is provided.
     *
     * @return doEnterpriseStatusSupport
     */
    public boolean isDoEnterpriseStatusSupport() {
        return doEnterpriseStatusSupport;
    }

    /**
     * If status is to be acknowledged between systems, returns true. If returns false, sent messages are fire and forget.
     *
     * @return doStatusAcknowledgement
     */
    public boolean getDoStatusAcknowledgement() {
        return isDoStatusAcknowledgement();
    }

    /**
     * If status is to be acknowledged between systems, returns true. If returns false, sent messages are fire and forget.
     *
     * @return doStatusAcknowledgement.
     */
    public boolean isDoStatusAcknowledgement() {
        return doStatusAcknowledgement;
    }

    /**
     * Used to determine if SNMP should be sent with SNMPv3 security settings.
     *
     * @return boolean if SNMPv3 should be used.
     */
    public boolean getDoSNMPv3() {
        return isDoSNMPv3();
    }

    /**
     * Used to determine if SNMP should be sent with SNMPv3 security settings.
     *
     * @return boolean if SNMPv3 should be used.
     */
    public boolean isDoSNMPv3() {
        return doSNMPv3;
    }

    /**
     * Used to determine if connection should be secure or not.
     *
     * @return boolean if secure connection should be used.
     */
    public boolean getUseSecure() {
        return isUseSecure();
    }

    /**
     * @return useSecure
     */
    public boolean isUseSecure() {
        return useSecure;
    }

    /**
     * @return certificateExpiration
     */
    public String getCertificateExpiration() {
        return certificateExpiration;
    }

    /**
     * Returns a flag to indicate if outbound status should utilize SNMP protocol
     *
     * @return doOutboundSNMP
     */
    public boolean getDoOutboundSNMP() {
        return isDoOutboundSNMP();
    }

    /**
     * Returns a flag to indicate if outbound status should utilize SNMP protocol
     *
     * @return doOutboundSNMP
     */
    public boolean isDoOutboundSNMP() {
        return doOutboundSNMP;
    }

    /**
     * Returns a flag to indicate if inbound status messages should be received using a SNMP agent
     *
     * @return doInboundSNMP
     */
    public boolean getDoInboundSNMP() {
        return isDoInboundSNMP();
    }

    /**
     * Returns a flag to indicate if inbound status messages should be received using a SNMP agent
     *
     * @return doInboundSNMP
     */
    public boolean isDoInboundSNMP() {
        return doInboundSNMP;
    }

    /**
     * Returns a flag to indicate if periodic health monitoring should be performed.
     *
     * @return isDoNetworkHealthMonitoring
     */
    public boolean getDoNetworkHealthMonitoring() {
        return isDoNetworkHealthMonitoring();
    }

    /**
     * Returns a flag to indicate if periodic health monitoring should be performed.
     *
     * @return isDoNetworkHealthMonitoring
     */
    public boolean isDoNetworkHealthMonitoring() {
        return doNetworkHealthMonitoring;
    }

    /**
     * Returns a flag to indicate if legacy packets are supported.
     *
     * @return doLegacyPacketSupport
     */
    public boolean getDoLegacyPacketSupport() {
        return isDoLegacyPacketSupport();
    }

    /**
     * Returns a flag to indicate if legacy packets are supported.
     *
     * @return doLegacyPacketSupport
     */
    public boolean isDoLegacyPacketSupport() {
        return doLegacyPacketSupport;
    }

    /**
     * The predominant host. All hosts have a unique system identifier.
     *
     * @return systemIID
     */
    public int getSystemIID() {
        return systemIID;
    }

    /**
     * @return productIID
     */
    public int getProductIID() {
        return productIID;
    }

    /**
     * @return name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return aliasName, or name if no alias is set.
     */
    public String getAliasName() {
        // Only null triggers the fallback to name; an empty alias is returned as it is.
        return aliasName != null ? aliasName : name;
    }

    /**
     * @return aspGroupName.
     */
    public String getASPGroupName() {
        return aspGroupName;
    }

    /**
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @return enterpriseStatusSleepWait
     */
    public int getEnterpriseStatusSleepWait() {
        // All the wait getters below follow one rule: a stored value of 0 or less, including an
        // unset field, is reported as the class default in milliseconds. For example, 0 here
        // yields 5000.
        if (enterpriseStatusSleepWait <= 0) {
            return ENTERPRISE_STATUS_SLEEP_WAIT_DEFAULT;
        }

        return enterpriseStatusSleepWait;
    }

    /**
     * @return enterpriseStatusResponseWait
     */
    public int getEnterpriseStatusResponseWait() {
        if (enterpriseStatusResponseWait <= 0) {
            return ENTERPRISE_STATUS_RESPONSE_WAIT_DEFAULT;
        }

        return enterpriseStatusResponseWait;
    }

    /**
     * @return escalationSleepWait
     */
    public int getEscalationSleepWait() {
        if (escalationSleepWait <= 0) {
            return ESCALATION_SLEEP_WAIT_DEFAULT;
        }

        return escalationSleepWait;
    }

    /**
     * @return acknowledgementSleepWait
     */
    public int getAcknowledgementSleepWait() {
        if (acknowledgementSleepWait <= 0) {
            return ACKNOWLEDGEMENT_SLEEP_WAIT_DEFAULT;
        }
        return acknowledgementSleepWait;
    }

    /**
     * @return packetDistributionSleepWait
     */
    public int getPacketDistributionSleepWait() {
        if (packetDistributionSleepWait <= 0) {
            return PACKET_DISTRIBUTION_SLEEP_WAIT_DEFAULT;
        }
        return packetDistributionSleepWait;
    }

    /**
     * @return packetDistributionResponseWait
     */
    public int getPacketDistributionResponseWait() {
        if (packetDistributionResponseWait <= 0) {
            return PACKET_DISTRIBUTION_RESPONSE_WAIT_DEFAULT;
        }
        return packetDistributionResponseWait;
    }

    /**
     * @return legacyPacketSleepWait
     */
    public int getLegacyPacketSleepWait() {
        if (legacyPacketSleepWait <= 0) {
            return LEGACY_PACKET_SLEEP_WAIT_DEFAULT;
        }
        return legacyPacketSleepWait;
    }

    /**
     * @return legacyPacketResponseWait
     */
    public int getLegacyPacketResponseWait() {
        if (legacyPacketResponseWait <= 0) {
            return LEGACY_PACKET_RESPONSE_WAIT_DEFAULT;
        }
        return legacyPacketResponseWait;
    }

    /**
     * @return mergeRequestSleepWait
     */
    public int getMergeRequestSleepWait() {
        if (mergeRequestSleepWait <= 0) {
            return MERGE_REQUEST_SLEEP_WAIT_DEFAULT;
        }
        return mergeRequestSleepWait;
    }

    /**
     * @return commandResponseWait
     */
    public int getCommandResponseWait() {
        if (commandResponseWait <= 0) {
            return COMMAND_RESPONSE_WAIT_DEFAULT;
        }
        return commandResponseWait;
    }

    /**
     * If true, Host will perform status level, or escalation, processing.
     *
     * @return doStatusEscalation
     */
    public boolean getDoStatusEscalation() {
        return isDoStatusEscalation();
    }

    /**
     * If true, host will perform status level, or escalation, processing.
     *
     * @return doStatusEscalation
     */
    public boolean isDoStatusEscalation() {
        return doStatusEscalation;
    }

    /**
     * If true, host will perform packet distribution.
     *
     * @return doPacketDistribution
     */
    public boolean getDoPacketDistribution() {
        return isDoPacketDistribution();
    }

    /**
     * If true, host will perform packet distribution.
     *
     * @return doPacketDistribution
     */
    public boolean isDoPacketDistribution() {
        return doPacketDistribution;
    }

    /**
     * If true, host will perform password management operations.
     *
     * @return doPasswordManagement
     */
    public boolean getDoPasswordManagement() {
        return isDoPasswordManagement();
    }

    /**
     * If true, host will perform password management operations.
     *
     * @return doPasswordManagement
     */
    public boolean isDoPasswordManagement() {
        return doPasswordManagement;
    }

    /**
     * Returns time to collect product related metrics.
     *
     * @return productMetricsCollectionTime
     */
    public String getProductMetricsCollectionTime() {
        return productMetricsCollectionTime;
    }

    /**
     * Returns the purge interval for collected product related metrics.
     *
     * @return productMetricsPurgeInterval
     */
    public int getProductMetricsPurgeInterval() {
        return productMetricsPurgeInterval;
    }

    /**
     * Returns the amount of time that should be spent waiting for all outstanding messages to be sent to the other systems in the network
     * while this Host is shutting down and telling the others that it is disconnecting.
     *
     * @return int
     */
    public int getDisconnectStatusMessageWait() {
        if (disconnectStatusMessageWait <= 0) {
            return DISCONNECT_STATUS_MESSAGE_WAIT_DEFAULT;
        }
        return disconnectStatusMessageWait;
    }

    /**
     * @param disconnectStatusMessageWait
     */
    public void setDisconnectStatusMessageWait(int disconnectStatusMessageWait) {
        // The setters store the default for values of 0 or less, so the field and the getter agree
        // after any set call.
        if (disconnectStatusMessageWait <= 0) {
            this.disconnectStatusMessageWait = DISCONNECT_STATUS_MESSAGE_WAIT_DEFAULT;
        } else {
            this.disconnectStatusMessageWait = disconnectStatusMessageWait;
        }
    }

    /**
     * @param library
     */
    public void setLibrary(String library) {
        this.library = library;
    }

    /**
     * @param notificationPort
     */
    public void setNotificationPort(int notificationPort) {
        if (notificationPort <= 0) {
            this.notificationPort = DEFAULT_NOTIFICATION_PORT;
        } else {
            this.notificationPort = notificationPort;
        }
    }

    /**
     * If true, support for Enterprise level status is provided.
     *
     * @param doEnterpriseStatusSupport
     */
    public void setDoEnterpriseStatusSupport(boolean doEnterpriseStatusSupport) {
        this.doEnterpriseStatusSupport = doEnterpriseStatusSupport;
    }

    /**
     * If status is to be acknowledged between systems, sets to true. If set to false, sent messages are fire and forget.
     *
     * @param doStatusAcknowledgement
     */
    public void setDoStatusAcknowledgement(boolean doStatusAcknowledgement) {
        this.doStatusAcknowledgement = doStatusAcknowledgement;
    }

    /**
     * Used to set to true if SNMP should be sent with SNMPv3 security settings.
     *
     * @param doSNMPv3 boolean
     */
    public void setDoSNMPv3(boolean doSNMPv3) {
        this.doSNMPv3 = doSNMPv3;
    }

    /**
     * Used to set to true if connection should be secure.
     *
     * @param useSecure boolean
     */
    public void setUseSecure(boolean useSecure) {
        this.useSecure = useSecure;
    }

    /**
     * @param certificateExpiration
     */
    public void setCertificateExpiration(String certificateExpiration) {
        this.certificateExpiration = certificateExpiration;
    }

    /**
     * @param doSNMPStatus
     */
    public void setDoOutboundSNMP(boolean doSNMPStatus) {
        doOutboundSNMP = doSNMPStatus;
    }

    /**
     * @param doSNMPStatus
     */
    public void setDoInboundSNMP(boolean doSNMPStatus) {
        doInboundSNMP = doSNMPStatus;
    }

    /**
     * If true, support for status level, or escalation, is provided.
     *
     * @param doStatusEscalation
     */
    public void setDoStatusEscalation(boolean doStatusEscalation) {
        this.doStatusEscalation = doStatusEscalation;
    }

    /**
     * @param doPacketDistribution
     */
    public void setDoPacketDistribution(boolean doPacketDistribution) {
        this.doPacketDistribution = doPacketDistribution;
    }

    /**
     * @param doPasswordManagement
     */
    public void setDoPasswordManagement(boolean doPasswordManagement) {
        this.doPasswordManagement = doPasswordManagement;
    }

    /**
     * @param doLegacyPacketSupport
     */
    public void setDoLegacyPacketSupport(boolean doLegacyPacketSupport) {
        this.doLegacyPacketSupport = doLegacyPacketSupport;
    }

    /**
     * @param doNetworkHealthMonitoring
     */
    public void setDoNetworkHealthMonitoring(boolean doNetworkHealthMonitoring) {
        this.doNetworkHealthMonitoring = doNetworkHealthMonitoring;
    }

    /**
     * The predominant host. All hosts have a unique system identifier.
     *
     * @param systemIID
     */
    public void setSystemIID(int systemIID) {
        this.systemIID = systemIID;
    }

    /**
     * @param productIID
     */
    public void setProductIID(int productIID) {
        this.productIID = productIID;
    }

    /**
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param aliasName
     */
    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    /**
     * @param aspGroupName
     */
    public void setASPGroupName(String aspGroupName) {
        this.aspGroupName = aspGroupName;
    }

    /**
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * @param enterpriseStatusSleepWait
     */
    public void setEnterpriseStatusSleepWait(int enterpriseStatusSleepWait) {
        if (enterpriseStatusSleepWait <= 0) {
            this.enterpriseStatusSleepWait = ENTERPRISE_STATUS_SLEEP_WAIT_DEFAULT;
        } else {
            this.enterpriseStatusSleepWait = enterpriseStatusSleepWait;
        }
    }

    /**
     * @param enterpriseStatusResponseWait
     */
    public void setEnterpriseStatusResponseWait(int enterpriseStatusResponseWait) {
        if (enterpriseStatusResponseWait <= 0) {
            this.enterpriseStatusResponseWait = ENTERPRISE_STATUS_RESPONSE_WAIT_DEFAULT;
        } else {
            this.enterpriseStatusResponseWait = enterpriseStatusResponseWait;
        }
    }

    /**
     * @param escalationSleepWait
     */
    public void setEscalationSleepWait(int escalationSleepWait) {
        if (escalationSleepWait <= 0) {
            this.escalationSleepWait = ESCALATION_SLEEP_WAIT_DEFAULT;
        } else {
            this.escalationSleepWait = escalationSleepWait;
        }
    }

    /**
     * @param acknowledgementSleepWait
     */
    public void setAcknowledgementSleepWait(int acknowledgementSleepWait) {
        if (acknowledgementSleepWait <= 0) {
            this.acknowledgementSleepWait = ACKNOWLEDGEMENT_SLEEP_WAIT_DEFAULT;
        } else {
            this.acknowledgementSleepWait = acknowledgementSleepWait;
        }
    }

    /**
     * Accepts the call so the property can still be assigned, but the argument is discarded.
     */
    public void setEnterpriseStatusBlockSize(int enterpriseStatusBlockSize) {
        // No backing field; the value is ignored.
    }

    /**
     * @param packetDistributionSleepWait
     */
    public void setPacketDistributionSleepWait(int packetDistributionSleepWait) {
        if (packetDistributionSleepWait <= 0) {
            this.packetDistributionSleepWait = PACKET_DISTRIBUTION_SLEEP_WAIT_DEFAULT;
        } else {
            this.packetDistributionSleepWait = packetDistributionSleepWait;
        }
    }

    /**
     * @param packetDistributionResponseWait
     */
    public void setPacketDistributionResponseWait(int packetDistributionResponseWait) {
        if (packetDistributionResponseWait <= 0) {
            this.packetDistributionResponseWait = PACKET_DISTRIBUTION_RESPONSE_WAIT_DEFAULT;
        } else {
            this.packetDistributionResponseWait = packetDistributionResponseWait;
        }
    }

    /**
     * @param legacyPacketSleepWait
     */
    public void setLegacyPacketSleepWait(int legacyPacketSleepWait) {
        if (legacyPacketSleepWait <= 0) {
            this.legacyPacketSleepWait = LEGACY_PACKET_SLEEP_WAIT_DEFAULT;
        } else {
            this.legacyPacketSleepWait = legacyPacketSleepWait;
        }
    }

    /**
     * @param legacyPacketResponseWait
     */
    public void setLegacyPacketResponseWait(int legacyPacketResponseWait) {
        if (legacyPacketResponseWait <= 0) {
            this.legacyPacketResponseWait = LEGACY_PACKET_RESPONSE_WAIT_DEFAULT;
        } else {
            this.legacyPacketResponseWait = legacyPacketResponseWait;
        }
    }

    /**
     * @param mergeRequestSleepWait
     */
    public void setMergeRequestSleepWait(int mergeRequestSleepWait) {
        if (mergeRequestSleepWait <= 0) {
            this.mergeRequestSleepWait = MERGE_REQUEST_SLEEP_WAIT_DEFAULT;
        } else {
            this.mergeRequestSleepWait = mergeRequestSleepWait;
        }
    }

    /**
     * @param commandResponseWait
     */
    public void setCommandResponseWait(int commandResponseWait) {
        if (commandResponseWait <= 0) {
            this.commandResponseWait = COMMAND_RESPONSE_WAIT_DEFAULT;
        } else {
            this.commandResponseWait = commandResponseWait;
        }
    }

    /**
     * @param productMetricsCollectionTime
     */
    public void setProductMetricsCollectionTime(String productMetricsCollectionTime) {
        this.productMetricsCollectionTime = productMetricsCollectionTime;
    }

    /**
     * @param productMetricsPurgeInterval
     */
    public void setProductMetricsPurgeInterval(int productMetricsPurgeInterval) {
        // Only 0 or values of 90 and above are allowed. For example, 30 throws, while 0 and 90 are
        // stored.
        if (productMetricsPurgeInterval != 0 && productMetricsPurgeInterval < 90) {
            throw new IllegalArgumentException("The product metrics purge interval specified is not valid.  "
                    + "Valid values are 0 or a value greater than or equal to 90 days.");
        }

        this.productMetricsPurgeInterval = productMetricsPurgeInterval;
    }

    public int getAcknowledgementBlockSize() {
        if (acknowledgementBlockSize <= 0) {
            return ACKNOWLEDGEMENT_BLOCK_SIZE_DEFAULT;
        }
        return acknowledgementBlockSize;
    }

    public void setAcknowledgementBlockSize(int _acknowledgementBlockSize) {
        if (_acknowledgementBlockSize <= 0) {
            acknowledgementBlockSize = ACKNOWLEDGEMENT_BLOCK_SIZE_DEFAULT;
        } else {
            acknowledgementBlockSize = _acknowledgementBlockSize;
        }
    }

    public String getSNMPAgentAddress() {
        return snmpAgentAddress;
    }

    public void setSNMPAgentAddress(String snmpAgentAddress) {
        this.snmpAgentAddress = snmpAgentAddress;
    }

    public int getSNMPEventType() {
        // Accepts only 4 or 7. The int is compared by its decimal string, which has the same
        // effect as an integer check. Any other value, including an unset 0, is overwritten in the
        // field by the default 4, so this getter changes the object's state.
        String eventTypeString = Integer.toString(snmpEventType);
        if (!("4".equals(eventTypeString) || "7".equals(eventTypeString))) {
            snmpEventType = SNMP_EVENT_TYPE_DEFAULT;
        }
        return snmpEventType;
    }

    /**
     * @param snmpEventType
     */
    public void setSNMPEventType(int snmpEventType) {
        // Stored without validation; the getter normalises the value on read.
        this.snmpEventType = snmpEventType;
    }

    public String getSNMPSecurityName() {
        return snmpSecurityName;
    }

    public void setSNMPSecurityName(String snmpSecurityName) {
        this.snmpSecurityName = snmpSecurityName;
    }

    public String getSNMPAuthorizationPassphrase() {
        return snmpAuthorizationPassphrase;
    }

    public void setSNMPAuthorizationPassphrase(String snmpAuthorizationPassphrase) {
        this.snmpAuthorizationPassphrase = snmpAuthorizationPassphrase;
    }

    public String getSNMPPrivacyPassphrase() {
        return snmpPrivacyPassphrase;
    }

    public void setSNMPPrivacyPassphrase(String snmpPrivacyPassphrase) {
        this.snmpPrivacyPassphrase = snmpPrivacyPassphrase;
    }

    public String getSNMPAuthorizationProtocol() {
        return snmpAuthorizationProtocol;
    }

    public void setSNMPAuthorizationProtocol(String snmpAuthorizationProtocol) {
        this.snmpAuthorizationProtocol = snmpAuthorizationProtocol;
    }

    public String getSNMPPrivacyProtocol() {
        return snmpPrivacyProtocol;
    }

    public void setSNMPPrivacyProtocol(String snmpPrivacyProtocol) {
        this.snmpPrivacyProtocol = snmpPrivacyProtocol;
    }

    public int getHealthMonitorSleepWait() {
        if (healthMonitorSleepWait <= 0) {
            return HEALTH_MONITOR_SLEEP_WAIT_DEFAULT;
        }

        return healthMonitorSleepWait;
    }

    public void setHealthMonitorSleepWait(int healthMonitorSleepWait) {
        if (healthMonitorSleepWait <= 0) {
            this.healthMonitorSleepWait = HEALTH_MONITOR_SLEEP_WAIT_DEFAULT;
        } else {
            this.healthMonitorSleepWait = healthMonitorSleepWait;
        }
    }

    /**
     * Fills in the version info for this object.
     *
     * @param myVersion
     */
    @Override
    protected void fillInVersion(TargetVersionInfo myVersion) {
        // Declares this class's format as version 1101 in slot 9, which peers then compare against
        // in adjustForWriting.
        myVersion.setVersion(9, ourSpecialVersion);
    }

    /**
     * This method allows the configuration to be "tweaked" when it is being written based on the version number of the thing that will be
     * able to read it.
     *
     * @param theirVersion
     * @throws IOException
     */
    @Override
    protected void adjustForWriting(TargetVersionInfo theirVersion, VersionedObject.ObjectFieldMap map) throws IOException {
        // A reader whose slot 9 version is below 1101 does not know these fields, so they are
        // dropped from what is written. For example, a reader at 1100 receives the config without
        // the health-monitoring and product-metrics settings.
        if (theirVersion.getVersion(9) < HostConfig.ourSpecialVersion) {
            // Careful about removing things from this list!
            map.remove("healthMonitorSleepWait");
            map.remove("doNetworkHealthMonitoring");
            map.remove("productMetricsCollectionTime");
            map.remove("productMetricsPurgeInterval");
        }
    }

}
