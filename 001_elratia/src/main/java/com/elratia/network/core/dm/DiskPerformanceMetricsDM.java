/*
 * Declares retrieval of PerformanceMetrics arrays for a product instance and a transaction number,
 * either in detail for one collection number and item or as summary metrics.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.PerformanceMetrics;

import java.sql.Connection;

public interface DiskPerformanceMetricsDM extends IAbstractManager
{
    public static final String MANAGER_NAME = "NETWORK.DiskPerformanceMetricsDM";

    public PerformanceMetrics[] getMetrics(String productInstance, int transactionNumber, String collectionNumber,
        String collectionItem) throws ResourceUnavailableException;

    /**
     * Each retrieval also has an overload that takes a console java.sql.Connection from the
     * caller. Note that collectionNumber is a String while transactionNumber is an int.
     */
    public PerformanceMetrics[] getMetrics(String productInstance, int transactionNumber, String collectionNumber,
        String collectionItem, Connection consoleConnection) throws ResourceUnavailableException;

    public PerformanceMetrics[] getSummaryMetrics(String productInstance, int transactionNumber)
        throws ResourceUnavailableException;

    public PerformanceMetrics[] getSummaryMetrics(String productInstance, int transactionNumber,
        Connection consoleConnection) throws ResourceUnavailableException;
}
