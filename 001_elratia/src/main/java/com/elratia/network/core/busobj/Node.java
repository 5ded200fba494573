/*
 * Models a managed network node: its ports, primary and alternate host links, time zone,
 * connection state, release level, license and performance-metrics settings. Most setters validate
 * before storing, using ValidationHelper for lengths and for port or time-zone bounds, and
 * explicit checks for the type and state codes. A rejected argument therefore never reaches its
 * field. Some setters instead ignore null or non-positive input and keep the earlier value.
 * setLastKnownRelMod can also change state, and equals compares only some of the fields.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ValidationHelper;

public class Node extends NetworkProxy implements Cloneable {

    private static final long serialVersionUID = 7010685337347507157L;

    /**
     * The type codes are not contiguous. setType accepts exactly these three values, so 1 or any
     * other code throws.
     */
    public static final int TYPE_PRIMARY = 0;
    public static final int TYPE_ALTERNATE = 2;
    public static final int TYPE_REMOTE = 3;

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_OFFLINE = 2;
    public static final int STATE_CONNECTED_SECURE = 3;
    public static final int STATE_DOWNLEVEL = 5;

    public static final int NAME_MAX_LENGTH = 50;
    public static final int ASP_NAME_MAX_LENGTH = 10;
    public static final int DESCRIPTION_MAX_LENGTH = 128;
    public static final int ADDRESS_MAX_LENGTH = 256;
    /**
     * Ports below 1025 fail the bounds checks, so for example 80 or 443 cannot be set as any of
     * this node's ports.
     */
    public static final int PORT_MIN_VALUE = 1025;
    public static final int PORT_MAX_VALUE = 65535;
    public static final int TIMEZONE_MIN_VALUE = -2400;
    public static final int TIMEZONE_MAX_VALUE = 2400;
    public static final int LISTENING_PORT_DEFAULT = 7473;
    public static final int NOTIFICATION_PORT_DEFAULT = 4443;
    public static final boolean COLLECT_PERFORMANCE_METRICS_DEFAULT = false;
    public static final boolean ENABLE_PERFORMANCE_METRICS_COLLECTION_THRESHOLDS_DEFAULT = false;
    public static final int PERFORMANCE_METRICS_COLLECTION_INTERVAL_DEFAULT = 900;

    /**
     * Parsed by getMinimumSupportedRelMod, so it must stay in a form RelMod.parse accepts.
     */
    public static final String MINIMUM_SUPPORTED_BACKLEVEL_NODE = "R09M62000000";

	/**
	 * setASPGroupName stores this when given null, so after that setter runs the group name is
	 * never null.
	 */
	public static final String ASP_SYSBASE = "*SYSBAS";

    private int systemIID;
    private int port;
    private int notifyPort;
    private int timeZone;
    private boolean persistent;
    private int type;
    private int alternateHostPIID;
    private int alternateHostPort;
    private int primaryHostPIID;
    private int primaryHostPort;
    private String primaryHostAddress;
    private String alternateHostAddress;
    private int state;
    private int hostVisibilityOID;
    private String lastKnownRelMod;
    private String licenseText;
    /**
     * Starts at -1 rather than 0. It is not validated and not compared in equals.
     */
    private int licenseType = -1;
    private boolean collectPerformanceMetrics;
    private boolean enablePerformanceMetricsThresholds;
    private int performanceMetricsCollectionInterval;
    private boolean useSecure;
    private String aspGroupName;
    private String certificateExpiration;

    /**
     * Only the state and the three performance-metrics fields get explicit defaults. Ports and
     * time zone start at 0, and 0 lies outside the port bounds until a setter runs.
     */
    public Node() {
        this.state = STATE_DISCONNECTED;
        this.collectPerformanceMetrics = COLLECT_PERFORMANCE_METRICS_DEFAULT;
        this.enablePerformanceMetricsThresholds = ENABLE_PERFORMANCE_METRICS_COLLECTION_THRESHOLDS_DEFAULT;
        this.performanceMetricsCollectionInterval = PERFORMANCE_METRICS_COLLECTION_INTERVAL_DEFAULT;
    }

    /**
     * Parses the constant again on every call instead of caching the result.
     */
    public static RelMod getMinimumSupportedRelMod() {
        return RelMod.parse(MINIMUM_SUPPORTED_BACKLEVEL_NODE);
    }

    public int getAlternateHostPIID() {
        return this.alternateHostPIID;
    }

    public String getAlternateHostAddress() {
        return this.alternateHostAddress;
    }

    public int getAlternateHostPort() {
        return this.alternateHostPort;
    }

    public int getPort() {
        return this.port;
    }

    public int getNotifyPort() {
        return this.notifyPort;
    }

    public int getSystemIID() {
        return this.systemIID;
    }

    public int getPrimaryHostPIID() {
        return this.primaryHostPIID;
    }

    public String getPrimaryHostAddress() {
        return this.primaryHostAddress;
    }

    public int getPrimaryHostPort() {
        return this.primaryHostPort;
    }

    public int getTimeZone() {
        return this.timeZone;
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    public int getType() {
        return this.type;
    }

    public int getState() {
        return this.state;
    }

    public boolean getUseSecure() {
        return this.useSecure;
    }

    public String getCertificateExpiration() {
        return certificateExpiration;
    }

    public int getHostVisibilityOID() {
        return hostVisibilityOID;
    }

	public String getASPGroupName() {
		return aspGroupName;
	}

    public void setHostVisibilityOID(int oid) {
        this.hostVisibilityOID = oid;
    }

    /**
     * Unlike isNameValid, this also rejects null and blank names before the 50-character length
     * check.
     */
    public void setName(String name) {
        ValidationHelper.checkForNullAndBlank("Name", name);
        ValidationHelper.validateLength("Name", NAME_MAX_LENGTH, name);
        super.setName(name);
    }

    public void setASPGroupName(String aspGroupName) {
        // Null is replaced with ASP_SYSBASE instead of being stored. A non-null value must be at
        // most 10 characters.
        if (aspGroupName != null) {
            ValidationHelper.validateLength("ASP Group Name", ASP_NAME_MAX_LENGTH, aspGroupName);
            this.aspGroupName = aspGroupName;
        } else {
			this.aspGroupName = ASP_SYSBASE;
		}
    }

    public void setAliasName(String aliasName) {
        ValidationHelper.checkForNullAndBlank("Alias Name", aliasName);
        ValidationHelper.validateLength("Alias Name", NAME_MAX_LENGTH, aliasName);
        super.setAliasName(aliasName);
    }

    public void setDescription(String description) {
        ValidationHelper.validateLength("Description", DESCRIPTION_MAX_LENGTH, description);
        super.setDescription(description);
    }

    public void setAlternateHostPIID(int alternateHostPIID) {
        this.alternateHostPIID = alternateHostPIID;
    }

    public void setAlternateHostAddress(String alternateHostAddress) {
        // A null address is ignored and the previous value stays in place, so this setter cannot
        // clear the field.
        if (alternateHostAddress != null) {
            ValidationHelper.validateLength("Alternate Host Address", ADDRESS_MAX_LENGTH, alternateHostAddress);
            this.alternateHostAddress = alternateHostAddress;
        }
    }

    public void setAlternateHostPort(int alternateHostPort) {
        // Zero or negative ports are ignored and keep the previous value. A positive port must
        // fall within PORT_MIN_VALUE to PORT_MAX_VALUE, so 80 is rejected while 0 is silently
        // skipped.
        if (alternateHostPort > 0) {
            ValidationHelper.validateBounds(
                    "Alternate Host Port Number",
                    PORT_MIN_VALUE,
                    PORT_MAX_VALUE,
                    alternateHostPort);
            this.alternateHostPort = alternateHostPort;
        }
    }

    public void setPort(int port) {
        ValidationHelper.validateBounds("Port Number", PORT_MIN_VALUE, PORT_MAX_VALUE, port);
        this.port = port;
    }

    public void setNotifyPort(int notifyPort) {
        ValidationHelper.validateBounds("Notification Port Number", PORT_MIN_VALUE, PORT_MAX_VALUE, notifyPort);
        this.notifyPort = notifyPort;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setPrimaryHostPIID(int primaryHostPIID) {
        this.primaryHostPIID = primaryHostPIID;
    }

    public void setPrimaryHostAddress(String primaryHostAddress) {
        // As with the alternate address, null is ignored rather than clearing the stored address.
        if (primaryHostAddress != null) {
            ValidationHelper.validateLength("Primary Host Address", ADDRESS_MAX_LENGTH, primaryHostAddress);
            this.primaryHostAddress = primaryHostAddress;
        }
    }

    public void setPrimaryHostPort(int primaryHostPort) {
        // Unlike setAlternateHostPort, a non-positive value skips validation but is still stored,
        // so passing 0 resets the port to 0.
        if (primaryHostPort > 0) {
            ValidationHelper.validateBounds(
                "Primary Host Port Number", PORT_MIN_VALUE, PORT_MAX_VALUE, primaryHostPort);
        }

        this.primaryHostPort = primaryHostPort;
    }

    public void setTimeZone(int timeZone) {
        // For example, 2500 lies outside -2400 to 2400 and fails this check.
        ValidationHelper.validateBounds("Time Zone", TIMEZONE_MIN_VALUE, TIMEZONE_MAX_VALUE, timeZone);
        this.timeZone = timeZone;
    }

    public void setSystemIID(int systemIID) {
        this.systemIID = systemIID;
    }

    public void setUseSecure(boolean useSecure) {
        this.useSecure = useSecure;
    }

    public void setCertificateExpiration(String certificateExpiration) {
        this.certificateExpiration = certificateExpiration;
    }

    public void setType(int type) {
        // For example, setType(1) takes the else branch and throws, since 1 is none of the three
        // accepted codes.
        if (type == TYPE_PRIMARY || type == TYPE_REMOTE || type == TYPE_ALTERNATE) {
            this.type = type;
        } else {
            throw new IllegalArgumentException(
                "Node Type " + type + " is not a valid value."
                    + "  Valid values are " + TYPE_PRIMARY + ", " + TYPE_REMOTE + ","
                    + " and " + TYPE_ALTERNATE);
        }
    }

    public void setState(int state) {
        // Each accepted code falls through to the single assignment, and only the default branch
        // throws. The message lists the accepted codes.
        switch(state) {
        case STATE_CONNECTED:
        case STATE_CONNECTED_SECURE:
        case STATE_DISCONNECTED:
        case STATE_DOWNLEVEL:
            this.state = state;
            break;
        default:
            throw new IllegalArgumentException(
                "Node Connection State " + state + " is not a valid value."
                    + "  Valid values are " + STATE_CONNECTED + ", "
                    + STATE_CONNECTED_SECURE +  ", "
                    + STATE_DISCONNECTED + " or "
                    + STATE_DOWNLEVEL);
        }
    }

    public String getLastKnownRelMod() {
        return this.lastKnownRelMod;
    }

    public void setLastKnownRelMod(String relMod) {
        // Nodes reporting an R09 release are marked as downlevel.
        if(relMod != null && relMod.startsWith("R09")) {
            // STATE_DOWNLEVEL is an accepted code, so this call never throws. State changes before
            // relMod is stored, and a release not starting with R09 leaves the state as it was.
            this.setState(STATE_DOWNLEVEL);
        }

        this.lastKnownRelMod = relMod;
    }

    public void setLicenseText(String licenseText) {
        this.licenseText = licenseText;
    }

    public String getLicenseText() {
        return this.licenseText;
    }

    public void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }

    public int getLicenseType() {
        return this.licenseType;
    }

    public boolean isEnablePerformanceMetricsThresholds() {
        return enablePerformanceMetricsThresholds;
    }

    /**
     * A bean-style alias that delegates to the is-accessor, so both names return the same field.
     * The same pattern applies to getCollectPerformanceMetrics.
     */
    public boolean getEnablePerformanceMetricsThresholds() {
        return isEnablePerformanceMetricsThresholds();
    }

    public void setEnablePerformanceMetricsThresholds(boolean enablePerformanceMetricsThresholds) {
        this.enablePerformanceMetricsThresholds = enablePerformanceMetricsThresholds;
    }

    public boolean isCollectPerformanceMetrics() {
        return collectPerformanceMetrics;
    }

    public boolean getCollectPerformanceMetrics() {
        return isCollectPerformanceMetrics();
    }

    public void setCollectPerformanceMetrics(boolean collectPerformanceMetrics) {
        this.collectPerformanceMetrics = collectPerformanceMetrics;
    }

    /**
     * Unlike the port and time-zone setters, this has no bounds check, so 0 or negative values are
     * stored as given.
     */
    public void setPerformanceMetricsCollectionInterval(int performanceMetricsCollectionInterval) {
        this.performanceMetricsCollectionInterval = performanceMetricsCollectionInterval;
    }

    public int getPerformanceMetricsCollectionInterval() {
        return this.performanceMetricsCollectionInterval;
    }

    /**
     * Checks length only, so a blank name of 50 characters or fewer passes here even though
     * setName rejects it. Any IllegalArgumentException from validateLength becomes false.
     */
    public static boolean isNameValid(String name) {
        try {
            ValidationHelper.validateLength("Name", NAME_MAX_LENGTH, name);
        } catch (IllegalArgumentException ex) {
            return false;
        }

        return true;
    }

    public boolean equals(Object o) {
        if (o == null || !(o instanceof Node)) {
            return false;
        }

        Node other = (Node) o;

        // Apart from the superclass check, persistent, hostVisibilityOID, licenseText,
        // licenseType, aspGroupName and certificateExpiration are not compared here. Two nodes
        // differing only in those fields are therefore equal.
        return super.equals(o)
            && Equal.isEqual(this.systemIID, other.systemIID)
            && Equal.isEqual(this.port, other.port)
            && Equal.isEqual(this.notifyPort, other.notifyPort)
            && Equal.isEqual(this.type, other.type)
            && Equal.isEqual(this.state, other.state)
            && Equal.isEqual(this.alternateHostPIID, other.alternateHostPIID)
            && Equal.isEqual(this.alternateHostAddress, other.alternateHostAddress)
            && Equal.isEqual(this.alternateHostPort, other.alternateHostPort)
            && Equal.isEqual(this.primaryHostPIID, other.primaryHostPIID)
            && Equal.isEqual(this.primaryHostAddress, other.primaryHostAddress)
            && Equal.isEqual(this.primaryHostPort, other.primaryHostPort)
            && Equal.isEqual(this.timeZone, other.timeZone)
            && Equal.isEqual(this.useSecure, other.useSecure)
            && Equal.isEqual(this.lastKnownRelMod, other.lastKnownRelMod)
            && Equal.isEqual(this.collectPerformanceMetrics, other.collectPerformanceMetrics)
            && Equal.isEqual(this.enablePerformanceMetricsThresholds, other.enablePerformanceMetricsThresholds)
            && Equal.isEqual(this.performanceMetricsCollectionInterval, other.performanceMetricsCollectionInterval);
    }

    /**
     * Delegates to the superclass clone and wraps any exception in an unchecked RuntimeException,
     * so callers need not handle a checked CloneNotSupportedException.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception ex) {
            throw new RuntimeException("Unable to clone this object.", ex);
        }
    }
}
