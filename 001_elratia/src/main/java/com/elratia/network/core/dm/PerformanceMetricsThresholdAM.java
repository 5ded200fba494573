/*
 * Declares manager operations for PerformanceMetricsThreshold objects, named for saving or
 * deleting followed by notification, that report failure as ResourceUnavailableException or
 * ActionFailedException instead of data-layer exceptions.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.PerformanceMetricsThreshold;

public abstract interface PerformanceMetricsThresholdAM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.PerformanceMetricsThresholdAM";

  /**
   * Takes a whole array of thresholds with one systemId, so a batch for a single system goes in
   * one call.
   */
  public abstract void saveAndNotify(int systemId, PerformanceMetricsThreshold[] thresholds)
    throws ResourceUnavailableException, ActionFailedException;

  public abstract void deleteAndNotify(PerformanceMetricsThreshold threshold)
    throws ResourceUnavailableException, ActionFailedException;
}
