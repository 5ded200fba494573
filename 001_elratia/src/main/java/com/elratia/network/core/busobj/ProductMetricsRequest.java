package com.elratia.network.core.busobj;

import com.elratia.common.core.network.StdMsg;
import com.elratia.common.core.util.Equal;

import java.sql.Timestamp;

/**
 * A metric value sent by a product instance, stamped with both node and host time and flagged once
 * the host has processed it.
 */
public class ProductMetricsRequest extends NetworkBusinessObject {

    private static final long serialVersionUID = 5753328741321045831L;
    /** OID of this request. */
    private int requestOID;

    /** productIID of the ProductInstance that sent the metric data. */
    private int sourceProductIID;

    /** Date and time the source ProductInstance recorded these metric data. */
    private Timestamp nodeDateTime;

    /** Date and time on the host. */
    private Timestamp hostDateTime;

    /** Metric data. */
    private int metricsData;

    /** Metrics key value. */
    private int metricsKey;

    /** Whether the host has processed this request. */
    private boolean processedByHost;

    // Attribute descriptions used in error messages
    private static final String FLD_HOST_DATE_TIME = "Host Date/Time";
    private static final String FLD_NODE_DATE_TIME = "Node Date/Time";

    /**
     * Returns the metricsData.
     * 
     * @return int
     */
    public int getMetricsData() {
        return metricsData;
    }

    /**
     * Returns the metricsKey.
     * 
     * @return int
     */
    public int getMetricsKey() {
        return metricsKey;
    }

    /**
     * Returns the hostDateTime.
     * 
     * @return Timestamp
     */
    public Timestamp getHostDateTime() {
        return hostDateTime;
    }

    /**
     * Returns the nodeDateTime.
     * 
     * @return Timestamp
     */
    public Timestamp getNodeDateTime() {
        return nodeDateTime;
    }

    /**
     * Returns the sourceProductIID.
     * 
     * @return int
     */
    public int getSourceProductIID() {
        return sourceProductIID;
    }

    /**
     * Return the requestOID.
     * 
     * @return int
     */
    public int getRequestOID() {
        return requestOID;
    }

    /**
     * Sets the metricsKey.
     * 
     * @param metricsKey
     *            The metricsKey to set
     */
    public void setMetricsKey(int metricsKey) {
        this.metricsKey = metricsKey;
    }

    /**
     * Sets the hostDateTime.
     * 
     * @param hostDateTime
     *            The hostDateTime to set
     */
    public void setHostDateTime(Timestamp hostDateTime) {
        // Host time may never be null; the message names the field for the caller.
        if (hostDateTime == null)
            throw new NullPointerException(StdMsg.nullValue(FLD_HOST_DATE_TIME));

        this.hostDateTime = hostDateTime;
    }

    /**
     * Sets the nodeDateTime.
     * 
     * @param nodeDateTime
     *            The nodeDateTime to set
     */
    public void setNodeDateTime(Timestamp nodeDateTime) {
        // Node time may never be null, like host time.
        if (nodeDateTime == null)
            throw new NullPointerException(StdMsg.nullValue(FLD_NODE_DATE_TIME));

        this.nodeDateTime = nodeDateTime;
    }

    /**
     * Sets the sourceProductIID.
     * 
     * @param sourceProductIID
     *            The sourceProductIID to set
     */
    public void setSourceProductIID(int sourceProductIID) {
        this.sourceProductIID = sourceProductIID;
    }

    /**
     * Sets the metricsData.
     * 
     * @param metricsData
     *            The metricsData to set
     */
    public void setMetricsData(int metricsData) {
        this.metricsData = metricsData;
    }

    /**
     * Sets the requestOID.
     * 
     * @param requestOID
     *            The requestOID to set
     */
    public void setRequestOID(int requestOID) {
        this.requestOID = requestOID;
    }

    /**
     * Returns the processedByHost.
     * 
     * @return boolean
     */
    public boolean isProcessedByHost() {
        return processedByHost;
    }

    /**
     * Sets the processedByHost.
     * 
     * @param processedByHost
     *            The processedByHost to set
     */
    public void setProcessedByHost(boolean processedByHost) {
        this.processedByHost = processedByHost;
    }

    /**
     * Equality covers the request ID, source, both times, data and key; the processed flag is
     * ignored, so one request before and after processing compares equal.
     */
    @Override
    public boolean equals(final Object o) {
        if ((o != null) && (o instanceof ProductMetricsRequest)) {
            ProductMetricsRequest other = (ProductMetricsRequest) o;
            return super.equals(o) && Equal.isEqual(requestOID, other.requestOID)
                    && Equal.isEqual(sourceProductIID, other.sourceProductIID)
                    && Equal.isEqual(hostDateTime, other.hostDateTime)
                    && Equal.isEqual(nodeDateTime, other.nodeDateTime)
                    && Equal.isEqual(metricsData, other.metricsData) && Equal.isEqual(metricsKey, other.metricsKey);
        }

        return false;
    }
}
