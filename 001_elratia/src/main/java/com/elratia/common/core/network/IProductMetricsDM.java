/*
 * Manager contract, named by its MANAGER_NAME constant, returning ProductMetrics for a start and
 * end Timestamp, or throwing ResourceUnavailableException.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

import java.sql.Timestamp;

public interface IProductMetricsDM extends IAbstractManager {
    
    public static final String MANAGER_NAME = "ConcreteProductMetricsDM";
    
    
    public ProductMetrics[] getMetrics(Timestamp Start_Time, Timestamp End_Time)
    throws ResourceUnavailableException;
    
}
