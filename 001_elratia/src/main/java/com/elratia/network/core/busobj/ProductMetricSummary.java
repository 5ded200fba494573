/*
 * Holds one metric value reported by a product instance: a key as an int array returned from
 * getKey, the source instance id and the node's timestamp. Equality compares the keys element by
 * element and then the other fields. When either side has no key, it falls back to the superclass
 * comparison.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.network.AbstractBusinessObject;

import java.sql.Timestamp;

public class ProductMetricSummary extends AbstractBusinessObject {

    private static final long serialVersionUID = 6627162877665222222L;
    /** productIID of the ProductInstance that sent the metric data. */
    private int sourceProductIID;

    /** Date and time the source ProductInstance recorded these metric data. */
    private Timestamp nodeDateTime;

    /** An array of keys. */
    private int[] keys;

    /** Metric data. */
    private int metricsData;

    /**
     * Leaves keys null, so equals uses the superclass comparison until setKey is called.
     */
    public ProductMetricSummary() {
    }

    public ProductMetricSummary(int[] keys) {
        // Stores the caller's array itself, so later changes to that array also change this key;
        // setKey behaves the same way.
        this.keys = keys;
    }

    public void setSourceProductIID(int sourceProductIID) {
        this.sourceProductIID = sourceProductIID;
    }

    public int getSourceProductIID() {
        return sourceProductIID;
    }

    public void setNodeDateTime(Timestamp nodeDateTime) {
        this.nodeDateTime = nodeDateTime;
    }

    public Timestamp getNodeDateTime() {
        return nodeDateTime;
    }

    public void setKey(int[] keys) {
        this.keys = keys;
    }

    /**
     * Returns the stored array, not a copy.
     */
    @Override
    public int[] getKey() {
        return keys;
    }

    public void setMetricsData(int metricsData) {
        this.metricsData = metricsData;
    }

    public int getMetricsData() {
        return metricsData;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProductMetricSummary)) {
            return false;
        }
        ProductMetricSummary pms = (ProductMetricSummary) o;
        // With a missing key on either side, the source id, the data and the node time are not
        // compared at all.
        if (keys == null || pms.getKey() == null) {
            return super.equals(o);
        }
        // The key arrays must match in length and then at every index; for example, {1, 2} and {1,
        // 2, 3} differ on length alone.
        if (keys.length != pms.getKey().length) {
            return false;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != pms.getKey()[i]) {
                return false;
            }
        }
        // The source id and the metric data are compared only after the keys match.
        if (getSourceProductIID() != pms.getSourceProductIID()) {
            return false;
        }
        if (getMetricsData() != pms.getMetricsData()) {
            return false;
        }

        // Reached only with keys on both sides; node times must match, two null node times being
        // equal.
        if (getNodeDateTime() == null ? pms.getNodeDateTime() != null
                : !getNodeDateTime().equals(pms.getNodeDateTime())) {
            return false;
        }
        return true;
    }
}
