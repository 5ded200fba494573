/*
 * Declares a single no-argument wakeup operation that returns nothing and reports failure through
 * ResourceUnavailableException or ActionFailedException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

public abstract interface ReportsMergeRequestMonitorAM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.ReportsMergeRequestMonitorAM";

  public abstract void wakeup()
    throws ResourceUnavailableException, ActionFailedException;
}
