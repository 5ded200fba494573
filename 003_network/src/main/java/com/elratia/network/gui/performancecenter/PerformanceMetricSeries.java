/*
 * A JFreeChart time series for one or more performance metric keys that also tracks the lowest and
 * highest values added, to serve as chart axis bounds. Each value added through the Float
 * addOrUpdate updates both bounds before it is stored.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.network.core.busobj.PerformanceMetric;

import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

public class PerformanceMetricSeries extends TimeSeries {

	private PerformanceMetric metric;

	private static final long serialVersionUID = -8825213399782412780L;

	/**
	 * These are the metric keys the series draws from; the single-key constructors wrap one key in
	 * an array.
	 */
	private int keys[];

	private String name = "Default Series";

	/**
	 * The minimum starts at Float.MAX_VALUE so that the first value added lowers it.
	 */
	private float minValue = Float.MAX_VALUE;

	private float maxValue = 0;

	public PerformanceMetricSeries(PerformanceMetric p) {
		this(p.getMetricText(), p.getMetricsKey());
		setPerformanceMetric(p);
	}

	public PerformanceMetricSeries(String name, int key) {
		this(name, new int[] { key });
	}

	public PerformanceMetricSeries(String name, int[] keys) {
		super(name);
		this.keys = keys;

		this.name = name;
	}

	/**
	 * Removes the existing data items, but leaves the name, the keys and the min/max bounds
	 * unchanged.
	 */
	public void createEmptySeries() {
		if (this.getItemCount() > 0) {
			this.clear();
		}
	}

	/**
	 * Returns the metrics key. If there are no metric keys, than an empty array
	 * is returned.
	 * 
	 * @return
	 */
	public int[] getMetricKeys() {
		if (keys == null) {
			return new int[0];
		}

		return keys;
	}

	public String getName() {
		return name;
	}

	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float val) {
		if (minValue > val) {
			minValue = val;
		}
		// Any minimum at or below zero becomes -1; e.g. adding 0 gives -1, while adding 3 and then
		// 5 keeps 3.
		if (minValue <= 0.0f) {
			minValue = -1.0f;
		}
	}

	public float getMaxValue() {
		return maxValue;
	}

	/**
	 * The maximum only grows; e.g. adding 5 and then 2 keeps 5.
	 */
	public void setMaxValue(float val) {
		if (maxValue < val) {
			maxValue = val;
		}
		if (maxValue < 0.01f) {
			// keep a small non-zero upper bound for the chart axis
			maxValue = 0.01f;
		}
	}

	/**
	 * This takes a Float, so it overloads TimeSeries' own addOrUpdate; a call resolved to a base
	 * version, e.g. with a Number argument, skips the bound updates.
	 */
	public TimeSeriesDataItem addOrUpdate(RegularTimePeriod period, Float value) {
		setMinValue(value);
		setMaxValue(value);
		return super.addOrUpdate(period, value);
	}

	public void setPerformanceMetric(PerformanceMetric metric) {
		this.metric = metric;
	}

	public PerformanceMetric getPerformanceMetric() {
		return metric;
	}

}
