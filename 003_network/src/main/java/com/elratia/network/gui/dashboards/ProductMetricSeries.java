/*
 * A JFreeChart time series, named after a product metric, that also records which metric keys feed
 * it. The metric-definition and single-key constructors both pass their arguments on to the
 * key-array constructor.
 */
package com.elratia.network.gui.dashboards;

import com.elratia.network.core.busobj.ProductMetricProxy;

import org.jfree.data.time.TimeSeries;

public class ProductMetricSeries extends TimeSeries {
	private static final long serialVersionUID = -8825213399782412780L;

	private int[] keys;
	private String name = "Default Series";

	public ProductMetricSeries(ProductMetricProxy.ProductMetric p) {
		this(p.getMetricLabel(), p.getMetricsKey());
	}

	public ProductMetricSeries(String name, int key) {
		this(name, new int[] {key});
	}

	public ProductMetricSeries(String name, int[] keys) {
		super(name);
		this.keys = keys;
		this.name = name;
	}

	public void createEmptySeries() {
		if (getItemCount() > 0) {
			this.clear();
		}
	}

	public int [] getMetricKeys() {
		// Null keys come back as an empty array, so callers can loop without a null check.
		if (keys == null) {
			return new int[0];
		}

		return keys;
	}

	public String getName() {
		return this.name;
	}
}
