/*
 * Declares a single no-argument wakeup operation with the same signature and exceptions as the one
 * in ReportsMergeRequestMonitorAM.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

public abstract interface SNMPTrapMonitorAM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.SNMPTrapMonitorAM";

  public abstract void wakeup()
    throws ResourceUnavailableException, ActionFailedException;
}
