/*
 * Declares submission of a named report for a UserIdentity with a boolean result, and retrieval of
 * execution messages as a String array.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;

public abstract interface ReportAM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.ReportAM";

  public abstract boolean submitReport(String reportName, UserIdentity user)
    throws ResourceUnavailableException;

  public abstract String[] getExecutionMessages();
}
