/*
 * Pairs an integer metrics key with display text; the key alone decides equality and the hash,
 * while the text is only what toString shows.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;

public class PerformanceMetric extends NetworkBusinessObject {
	private static final long serialVersionUID = 4537211950920196772L;
	private int metricKey;
	private String metricText;

	public PerformanceMetric() {
		super();
	}

	public PerformanceMetric(int metricKeyIn, String displayText) {
		metricKey = metricKeyIn;
		setMetricText(displayText);
	}

	public int getMetricsKey() {
		return( metricKey );
	}

	public void setMetricsKey(int metricKey) {
		this.metricKey = metricKey;
	}

	public void setMetricText(String metricText) {
		this.metricText = metricText;
	}

	public String getMetricText() {
		return( metricText );
	}

	@Override
	public String toString() {
		// Returns null for a metric built with the no-argument constructor whose text was never
		// set.
		return metricText;
	}

	/**
	 * Two metrics are equal when their keys match, whatever their text, so in a HashSet or as map
	 * keys, metrics with the same key but different text count as one.
	 */
	@Override
	public boolean equals(Object o) {
		if ((o != null) && (o instanceof PerformanceMetric)) {
			PerformanceMetric p = (PerformanceMetric) o;

			return (Equal.isEqual(p.metricKey, metricKey));
		}

		return (false);
	}

	@Override
	public int hashCode() {
		return( metricKey );
	}
}
