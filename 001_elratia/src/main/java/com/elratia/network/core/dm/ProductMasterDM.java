/*
 * Declares product master operations: resolving a library name from a ProductIID or a name,
 * replacing an old ProductIID with a new one, and deleting by library plus ProductIID. It extends
 * the raw DataSetProducer with no type argument.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.network.ProductIID;

public abstract interface ProductMasterDM extends IAbstractManager, DataSetProducer
{
  public static final String MANAGER_NAME = "NETWORK.ProductMasterDM";

  /**
   * Returns a String and declares no checked exception, unlike the update and delete methods.
   */
  public abstract String getProductMasterLibrary(ProductIID productIID);

  public abstract String getProductMasterLibrary(String name);

  public abstract void updateProductMasterProductIID(ProductIID oldProductIID, ProductIID newProductIID)
    throws ResourceUnavailableException;

  public abstract void deleteProductMasterByProductIID(String library, ProductIID productIID)
    throws ResourceUnavailableException;
}
