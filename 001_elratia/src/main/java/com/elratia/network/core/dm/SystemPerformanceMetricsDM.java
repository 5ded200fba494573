package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.PerformanceMetrics;

import java.sql.Connection;

/**
 * Data manager for reading PerformanceMetrics for one system, named by its network name.
 */
public interface SystemPerformanceMetricsDM extends IAbstractManager
{
	/**
	 * Name this manager is looked up by; it must stay in step with every lookup that uses it.
	 */
	public static final String MANAGER_NAME = "NETWORK.SystemPerformanceMetricsDM";

	/**
	 * Returns the PerformanceMetrics objects for the given
	 * parameters.
	 *
	 * @param systemName the network name of the system to get data for.
	 * @param recordCount the number of metrics to return.
	 * @param startDate the start of the date range.
	 * @param endDate the end of the date range.
	 * @return the PerformanceMetrics found for the parameters.
	 * @throws ResourceUnavailableException if there is a problem accessing the data.
	 */
	public PerformanceMetrics[] getMetrics(String systemName,
	                                                     int recordCount,
	                                                     String startDate,
	                                                     String endDate) throws ResourceUnavailableException;

	/**
	 * Same query as the four-argument getMetrics, but run on the supplied Connection.
	 */
	public PerformanceMetrics[] getMetrics(String systemName,
	                                                     int recordCount,
	                                                     String startDate,
	                                                     String endDate,
	                                                     Connection conn) throws ResourceUnavailableException;

	/**
	 * KBofData is an amount in kilobytes, going by its name; unlike getMetrics, this method takes
	 * no record count or date range.
	 */
	public PerformanceMetrics[] getSummaryMetrics(String systemName,
	                                                            int KBofData) throws ResourceUnavailableException;

	/**
	 * Same as getSummaryMetrics(String, int) but uses the supplied Connection.
	 */
	public PerformanceMetrics[] getSummaryMetrics(String systemName,
	                                                            int KBofData,
	                                                            Connection conn) throws ResourceUnavailableException;
}
