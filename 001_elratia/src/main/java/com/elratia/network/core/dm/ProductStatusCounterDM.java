/*
 * Declares storage of ProductStatusCounter records by int key, with save and delete of one counter
 * or an array, plus a query returning ProductMetrics for a Timestamp range. That query has an
 * overload taking a java.sql.Connection from the caller.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductMetrics;
import com.elratia.network.core.busobj.ProductStatusCounter;

import java.sql.Connection;
import java.sql.Timestamp;

public abstract interface ProductStatusCounterDM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.ProductStatusCountertDM";

  public abstract ProductStatusCounter[] getList(int key)
    throws BadDataException, NoDataException, ResourceUnavailableException;

  public abstract ProductStatusCounter save(ProductStatusCounter counter)
    throws ResourceUnavailableException, DataException;

  public abstract void delete(ProductStatusCounter counter)
    throws ResourceUnavailableException, DataException;

  public abstract int deleteByList(ProductStatusCounter[] counters)
    throws ResourceUnavailableException;

  /**
   * Takes a from and a to Timestamp and returns ProductMetrics, not counters; only
   * ResourceUnavailableException is declared, so no checked DataException reaches the caller.
   */
  public abstract ProductMetrics[] getProductMetrics(Timestamp fromTime, Timestamp toTime)
    throws ResourceUnavailableException;

  public abstract ProductMetrics[] getProductMetrics(Connection conn, Timestamp fromTime, Timestamp toTime)
    throws ResourceUnavailableException;
}
