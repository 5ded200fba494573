/*
 * Declares data access for ProductMetrics: lookups by ObjectID, host summaries, full and
 * per-product lists, save, delete and purge, plus DataFilter and DataSet queries. It extends
 * SortableDataSetProducer. Its data-set methods take either a UserIdentity, a DataFilter and a
 * SortField, or a product key with an int array of keys and a date or timestamp range. get by
 * ObjectID, getHostSummary and save also have overloads taking a java.sql.Connection from the
 * caller.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NotDeletedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.SortableDataSetProducer;
import com.elratia.common.core.busobj.StaticDate;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductMetrics;

import java.sql.Connection;
import java.sql.Timestamp;

public abstract interface ProductMetricsDM extends IAbstractManager, SortableDataSetProducer
{
  public static final String MANAGER_NAME = "NETWORK.ProductMetricsDM";
  /**
   * A fixed count of 10; nothing in this interface checks it against the length of the array
   * getFilters returns.
   */
  public static final int NUM_FILTERS = 10;
  /**
   * ALL and TODAYS are the int constants 0 and 1; no method here declares them as its parameter
   * type, so how they are used is left to implementers and callers.
   */
  public static final int ALL = 0;
  public static final int TODAYS = 1;

  public abstract void delete(ProductMetrics metrics)
    throws ResourceUnavailableException, DataException, NotDeletedException;

  /**
   * The array delete returns an int while the single-object delete returns nothing; both may throw
   * NotDeletedException.
   */
  public abstract int delete(ProductMetrics[] metricsList)
    throws ResourceUnavailableException, DataException, NotDeletedException;

  public abstract ProductMetrics get(ObjectID id)
    throws ResourceUnavailableException, DataException;

  /**
   * Takes a ProductMetrics and returns another ProductMetrics, rather than looking up by ObjectID.
   */
  public abstract ProductMetrics getHostSummary(ProductMetrics metrics)
    throws ResourceUnavailableException, DataException;

  public abstract ProductMetrics getHostSummary(Connection conn, ProductMetrics metrics)
    throws ResourceUnavailableException, DataException;

  public abstract ProductMetrics get(Connection conn, ObjectID id)
    throws ResourceUnavailableException, DataException;

  public abstract ProductMetrics[] getList()
    throws ResourceUnavailableException, DataException;

  /**
   * getFilter selects a filter by int index, whereas getDefaultFilter returns one filter with no
   * index.
   */
  public abstract DataFilter getFilter(int index);

  public abstract DataFilter[] getFilters();

  public abstract DataFilter getDefaultFilter();

  /**
   * This and getSummaryDataSetByDateRange have identical parameters, so the method chosen, not the
   * arguments, decides which result is produced.
   */
  public abstract DataSet getUnlimitedDataSet(UserIdentity user, DataFilter filter, SortField sortField)
    throws DataSetException, ResourceUnavailableException;

  public abstract DataSet getSummaryDataSetByDateRange(UserIdentity user, DataFilter filter, SortField sortField)
    throws DataSetException, ResourceUnavailableException;

  /**
   * This overload and the next take the same product key and keys array; this one bounds the range
   * with StaticDate values, the next with java.sql.Timestamp values.
   */
  public abstract DataSet getSummarizedUnlimitedDataSet(int productKey, int[] keys, StaticDate fromDate, StaticDate toDate)
    throws DataSetException, ResourceUnavailableException;

  public abstract DataSet getSummarizedUnlimitedDataSet(int productKey, int[] keys, Timestamp fromTime, Timestamp toTime)
    throws DataSetException, ResourceUnavailableException;

  public abstract ProductMetrics save(ProductMetrics metrics)
    throws ResourceUnavailableException, DataException;

  public abstract ProductMetrics save(Connection conn, ProductMetrics metrics)
    throws ResourceUnavailableException, DataException;

  public abstract ProductMetrics[] getListByProduct(int productKey)
    throws ResourceUnavailableException, DataException;

  /**
   * Takes a number of days and returns an int; this interface does not define how zero or a
   * negative value is handled.
   */
  public abstract int purge(int days)
    throws ResourceUnavailableException, DataException;

  /**
   * Replaces a source ProductIID with a new one and declares only ResourceUnavailableException,
   * unlike delete, save and purge, which can also throw DataException.
   */
  public abstract void updateSourceProductIID(ProductIID oldProductIID, ProductIID newProductIID)
    throws ResourceUnavailableException;
}
