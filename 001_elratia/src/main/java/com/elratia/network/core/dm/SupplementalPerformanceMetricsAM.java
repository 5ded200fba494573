/*
 * Declares an action manager that returns PerformanceMetrics arrays for a product over a number of
 * days, filtered by a type value and a system name.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.PerformanceMetrics;

/**
 * This AM exposes the Supplemental Performance Metrics data point through
 * a command.
 */
public interface SupplementalPerformanceMetricsAM extends IAbstractManager {
	public static final String MANAGER_NAME = "NETWORK.SupplementalPerformanceMetricsAM";
	
	public PerformanceMetrics[] getMetrics(String productName, int days, String typeValue, String systemName, String userName) throws ResourceUnavailableException;
	
	/**
	 * Takes the same filters as getMetrics except the user name.
	 */
	public PerformanceMetrics[] getSummaryMetrics(String productName, int days, String typeValue, String systemName) throws ResourceUnavailableException;
}
