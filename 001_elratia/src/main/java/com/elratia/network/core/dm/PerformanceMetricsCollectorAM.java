/*
 * Declares the start and shutdown controls of the performance metrics collector.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

public interface PerformanceMetricsCollectorAM extends IAbstractManager
{
   public static final String MANAGER_NAME = "NETWORK.PerformanceMetricsCollectorAM";
   
   /**
    * start and shutdown both declare resource and action failures, so a caller must handle a
    * collector that fails to start or stop.
    */
   public void start() throws ResourceUnavailableException, ActionFailedException;
   public void shutdown() throws ResourceUnavailableException, ActionFailedException;

}
