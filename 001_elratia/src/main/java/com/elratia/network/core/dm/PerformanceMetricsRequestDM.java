/*
 * Declares storage for performance metrics requests: reading a bounded batch, saving or deleting
 * one, deleting a batch, and moving requests from one system IID to another.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.PerformanceMetricsRequest;

public interface PerformanceMetricsRequestDM extends IAbstractManager
{
   public static final String MANAGER_NAME = "NETWORK.PerformanceMetricsRequestDM";


   /**
    * count bounds how many requests one call returns; NoDataException is declared, so callers
    * handle that case as well as a returned array.
    */
   public PerformanceMetricsRequest[] getList(int count)
      throws BadDataException, NoDataException, ResourceUnavailableException;
   
   
   /**
    * save returns the stored request, which callers use instead of the argument.
    */
   public PerformanceMetricsRequest save(PerformanceMetricsRequest pmRequest) throws ResourceUnavailableException, DataException;
   public void delete(PerformanceMetricsRequest pmRequest ) throws ResourceUnavailableException, DataException;
   
   /**
    * Batch delete returns an int and declares only ResourceUnavailableException, while single
    * delete is void and also declares DataException.
    */
   public int deleteByList(PerformanceMetricsRequest[] perfmetrics) throws ResourceUnavailableException;
   /**
    * PerformanceMetricsDM declares a method with the same signature for stored metrics.
    */
   public void updateSystemIID(SystemIID oldSystemIID, SystemIID newSystemIID) throws ResourceUnavailableException;
   
   

}
