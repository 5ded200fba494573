/*
 * Holds a host's settings on top of the node fields it inherits: the SNMP agent address, the event
 * type and the SNMPv3 credentials, plus the collection time and retention days for product and
 * performance metrics. The type lives in a separate field. setType and getType use only that
 * field, and setType accepts just the two host codes. equals first runs the node comparison and
 * then adds the host fields. It leaves out both SNMP passphrases, so two hosts that differ only in
 * a passphrase compare equal.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;

/**
 * A Host peer's configuration: the node fields it shares with its nodes, plus the SNMP settings
 * and the product and performance metrics collection and purge settings. Hosts are stored beside
 * the nodes; their type is 1 for a local host and 4 for a remote (visible) host.
 */
public class Host extends Node {

    /**
     * Fixed so that serialized Host objects stay readable. Changing it makes Java serialization
     * reject objects written under the old value with InvalidClassException.
     */
    private static final long serialVersionUID = -3350930342117958613L;

    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_REMOTE_HOST = 4;

    /**
     * Starts at TYPE_LOCAL, so a host whose type was never set reports 1 from getType.
     */
    private int hostType = TYPE_LOCAL;
    private String snmpAgentAddress;
    private int snmpEventType;
    private boolean doSNMPv3;
    private String snmpSecurityName;
    private String snmpAuthorizationPassphrase;
    private String snmpAuthorizationProtocol;
    private String snmpPrivacyPassphrase;
    private String snmpPrivacyProtocol;
    private String productMetricsCollectionTime;
    private int productMetricsPurgeInterval;
    private int performanceMetricsDetailsPurgeInterval;
    private int performanceMetricsSummaryPurgeInterval;

    /**
     * A host is either local (1) or remote (4); the node type codes do not apply to it.
     */
    @Override
    public void setType(int type) {
        // Example: setType(4) stores 4. setType(2) throws IllegalArgumentException, whose message
        // names 1 and 4 as the valid values, and the stored type stays as it was.
        if (type == TYPE_LOCAL || type == TYPE_REMOTE_HOST) {
            this.hostType = type;
        } else {
            throw new IllegalArgumentException("Host Type " + type + " is not a valid value."
                    + "  Valid values are " + TYPE_LOCAL + " and " + TYPE_REMOTE_HOST);
        }
    }

    @Override
    public int getType() {
        // Returns the host's own field, the one setType writes, so a host always reports 1 or 4
        // whatever the node part holds.
        return this.hostType;
    }

    public String getSNMPAgentAddress() {
        return snmpAgentAddress;
    }

    public void setSNMPAgentAddress(String snmpAgentAddress) {
        this.snmpAgentAddress = snmpAgentAddress;
    }

    public int getSNMPEventType() {
        return snmpEventType;
    }

    public void setSNMPEventType(int snmpEventType) {
        this.snmpEventType = snmpEventType;
    }

    public boolean getDoSNMPv3() {
        return doSNMPv3;
    }

    public void setDoSNMPv3(boolean doSNMPv3) {
        this.doSNMPv3 = doSNMPv3;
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

    public String getSNMPAuthorizationProtocol() {
        return snmpAuthorizationProtocol;
    }

    public void setSNMPAuthorizationProtocol(String snmpAuthorizationProtocol) {
        this.snmpAuthorizationProtocol = snmpAuthorizationProtocol;
    }

    public String getSNMPPrivacyPassphrase() {
        return snmpPrivacyPassphrase;
    }

    public void setSNMPPrivacyPassphrase(String snmpPrivacyPassphrase) {
        this.snmpPrivacyPassphrase = snmpPrivacyPassphrase;
    }

    public String getSNMPPrivacyProtocol() {
        return snmpPrivacyProtocol;
    }

    public void setSNMPPrivacyProtocol(String snmpPrivacyProtocol) {
        this.snmpPrivacyProtocol = snmpPrivacyProtocol;
    }

    /**
     * The daily collection time as HHMM text.
     */
    public String getProductMetricsCollectionTime() {
        // Stored exactly as given. Nothing here checks that the text has four digits or forms a
        // valid time.
        return productMetricsCollectionTime;
    }

    public void setProductMetricsCollectionTime(String productMetricsCollectionTime) {
        this.productMetricsCollectionTime = productMetricsCollectionTime;
    }

    /**
     * Days to keep product metrics; 0 keeps them for ever.
     */
    public int getProductMetricsPurgeInterval() {
        return productMetricsPurgeInterval;
    }

    public void setProductMetricsPurgeInterval(int productMetricsPurgeInterval) {
        this.productMetricsPurgeInterval = productMetricsPurgeInterval;
    }

    public int getPerformanceMetricsDetailsPurgeInterval() {
        // Held without any range check. The detail and summary intervals are separate fields, so
        // detail and summary records can be given different retention.
        return performanceMetricsDetailsPurgeInterval;
    }

    public void setPerformanceMetricsDetailsPurgeInterval(int performanceMetricsDetailsPurgeInterval) {
        this.performanceMetricsDetailsPurgeInterval = performanceMetricsDetailsPurgeInterval;
    }

    public int getPerformanceMetricsSummaryPurgeInterval() {
        return performanceMetricsSummaryPurgeInterval;
    }

    public void setPerformanceMetricsSummaryPurgeInterval(int performanceMetricsSummaryPurgeInterval) {
        this.performanceMetricsSummaryPurgeInterval = performanceMetricsSummaryPurgeInterval;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test already rejects null. A plain Node is never equal to a Host from
        // this side of the comparison.
        if (o == null || !(o instanceof Host)) {
            return false;
        }

        Host other = (Host) o;

        // super.equals runs first, so the node fields are checked before any host field. The int
        // and boolean fields pass through Equal.isEqual as boxed values.
        return super.equals(o)
            && Equal.isEqual(this.hostType, other.hostType)
            && Equal.isEqual(this.snmpAgentAddress, other.snmpAgentAddress)
            && Equal.isEqual(this.snmpEventType, other.snmpEventType)
            && Equal.isEqual(this.doSNMPv3, other.doSNMPv3)
            && Equal.isEqual(this.snmpSecurityName, other.snmpSecurityName)
            && Equal.isEqual(this.snmpAuthorizationProtocol, other.snmpAuthorizationProtocol)
            && Equal.isEqual(this.snmpPrivacyProtocol, other.snmpPrivacyProtocol)
            && Equal.isEqual(this.productMetricsCollectionTime, other.productMetricsCollectionTime)
            && Equal.isEqual(this.productMetricsPurgeInterval, other.productMetricsPurgeInterval)
            && Equal.isEqual(this.performanceMetricsDetailsPurgeInterval, other.performanceMetricsDetailsPurgeInterval)
            && Equal.isEqual(this.performanceMetricsSummaryPurgeInterval, other.performanceMetricsSummaryPurgeInterval);
    }
}
