/*
 * Declares retrieval of RuntimeNodeProxy arrays through four overloads that combine optional int
 * fetch options with an optional boolean flag.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.tl.network.RuntimeNodeProxy;

public abstract interface RuntimeNodeInfoAM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.RuntimeNodeInfoAM";
  /**
   * 1024 equals 1 << 10, a single set bit, in the same int form as the fetchOptions parameter.
   */
  public static final int FETCH_PRODUCTS = 1024;

  public abstract RuntimeNodeProxy[] getNodeInfo()
    throws ResourceUnavailableException;

  public abstract RuntimeNodeProxy[] getNodeInfo(boolean flag)
    throws ResourceUnavailableException;

  public abstract RuntimeNodeProxy[] getNodeInfo(int fetchOptions)
    throws ResourceUnavailableException;

  public abstract RuntimeNodeProxy[] getNodeInfo(int fetchOptions, boolean flag)
    throws ResourceUnavailableException;
}
