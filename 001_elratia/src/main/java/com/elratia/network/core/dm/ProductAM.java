/*
 * Declares one polling operation that takes a ProductIID and an action string and reports its
 * outcome as a boolean rather than by exception.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.network.ProductIID;

public abstract interface ProductAM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.ProductAM";

  public abstract boolean poll(ProductIID productIID, String action);
}
