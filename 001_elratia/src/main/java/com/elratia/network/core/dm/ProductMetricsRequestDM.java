/*
 * Declares storage operations for ProductMetricsRequest: listing by int key, save, deleting one
 * request or an array, and swapping one ProductIID for another. The list lookup reports
 * BadDataException or NoDataException instead of DataException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.ProductMetricsRequest;

public abstract interface ProductMetricsRequestDM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.ProductMetricsRequestDM";

  public abstract ProductMetricsRequest[] getList(int key)
    throws BadDataException, NoDataException, ResourceUnavailableException;

  public abstract ProductMetricsRequest save(ProductMetricsRequest request)
    throws ResourceUnavailableException, DataException;

  public abstract void delete(ProductMetricsRequest request)
    throws ResourceUnavailableException, DataException;

  /**
   * Returns an int and declares only ResourceUnavailableException, unlike the single delete, which
   * may also throw DataException.
   */
  public abstract int deleteByList(ProductMetricsRequest[] requests)
    throws ResourceUnavailableException;

  public abstract void updateProductIID(ProductIID oldProductIID, ProductIID newProductIID)
    throws ResourceUnavailableException;
}
