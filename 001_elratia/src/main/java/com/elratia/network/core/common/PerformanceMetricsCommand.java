package com.elratia.network.core.common;

import com.elratia.common.tl.processor.Command;
import com.elratia.network.core.busobj.PerformanceMetricsRequest;

/**
 * This class is responsible for to sending <code>PerformanceMetrics</code>
 * within the application architecture.
 * 
 *
 */
public class PerformanceMetricsCommand extends Command
{
	/**
	 * This <code>private</code> member variable holds an object of type
	 * <code>PerformanceMetricsRequest</code>
	 * 
	 * @see PerformanceMetricsRequest
	 */
	private PerformanceMetricsRequest[] performanceMetricsRequests;

	/**
	 * This method retrieves an object of type
	 * <code>PerformanceMetricsRequest</code>.
	 * 
	 * @return PerformanceMetricsRequest
	 */
	public PerformanceMetricsRequest[] getPerformanceMetricsRequests()
	{
		// Returns the stored array reference itself; changes made by the caller are visible in
		// this command.
		return performanceMetricsRequests;
	}

	/**
	 * This method sets an object of type
	 * <code>PerformanceMetricsRequest</code>
	 * 
	 * @param performanceMetricsRequests
	 */
	public void setPerformanceMetricsRequests(
			PerformanceMetricsRequest[] performanceMetricsRequests)
	{
		// Stores the array reference as given, including null.
		this.performanceMetricsRequests = performanceMetricsRequests;
	}
}
