/*
 * Declares saveAndNotify and deleteAndNotify for a single ProductInstance, both reporting failure
 * as ResourceUnavailableException or ActionFailedException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.ProductInstance;

public abstract interface ProductInstanceAM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.ProductInstanceAM";

  public abstract void deleteAndNotify(ProductInstance productInstance)
    throws ResourceUnavailableException, ActionFailedException;

  /**
   * Returns the saved ProductInstance, unlike deleteAndNotify, which returns nothing.
   */
  public abstract ProductInstance saveAndNotify(ProductInstance productInstance)
    throws ResourceUnavailableException, ActionFailedException;
}
