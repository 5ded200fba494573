/*
 * Declares data access for PerformanceMetricsThreshold objects: lookup by ObjectID, by system, by
 * metrics key or by ordinal key, with saving and deleting of single objects, arrays or whole
 * groups. It extends DataSetProducer typed to PerformanceMetricsThreshold, so an implementer also
 * produces data sets of that type. Both get by ObjectID and save have an overload taking a
 * java.sql.Connection from the caller, so they can run on a connection the caller already holds.
 * Failures surface as DataException or ResourceUnavailableException, and only the array delete
 * adds NotDeletedException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NotDeletedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.PerformanceMetricsThreshold;

import java.sql.Connection;

public abstract interface PerformanceMetricsThresholdDM extends IAbstractManager, DataSetProducer<PerformanceMetricsThreshold>
{
  public static final String MANAGER_NAME = "NETWORK.PerformanceMetricsThresholdDM";

  public abstract void delete(PerformanceMetricsThreshold threshold)
    throws ResourceUnavailableException, DataException;

  public abstract PerformanceMetricsThreshold save(PerformanceMetricsThreshold threshold)
    throws ResourceUnavailableException, DataException;

  public abstract PerformanceMetricsThreshold[] getList()
    throws ResourceUnavailableException, DataException;

  public abstract PerformanceMetricsThreshold[] getListBySystem(int systemId)
    throws ResourceUnavailableException, DataException;

  /**
   * Unlike the single-object delete, this returns an int and may also throw NotDeletedException.
   */
  public abstract int delete(PerformanceMetricsThreshold[] thresholds)
    throws ResourceUnavailableException, DataException, NotDeletedException;

  public abstract PerformanceMetricsThreshold get(ObjectID id)
    throws ResourceUnavailableException, DataException;

  /**
   * Runs the same lookup as get(ObjectID) but on the connection passed in, so it can share that
   * connection with the caller's other calls.
   */
  public abstract PerformanceMetricsThreshold get(Connection conn, ObjectID id)
    throws DataException, ResourceUnavailableException;

  public abstract PerformanceMetricsThreshold save(Connection conn, PerformanceMetricsThreshold threshold)
    throws ResourceUnavailableException, DataException;

  /**
   * Returns one threshold for a metrics key, whereas getThresholdsByMetricsKey returns an array
   * for the same key, so callers choose based on whether more than one match may exist.
   */
  public abstract PerformanceMetricsThreshold getByMetricsKey(int metricsKey)
    throws ResourceUnavailableException, DataException;

  public abstract PerformanceMetricsThreshold[] getThresholdsByMetricsKey(int metricsKey)
    throws ResourceUnavailableException, DataException;

  /**
   * getByOrdinalKey and getByOrdinalKeys take identical parameters and differ only in returning
   * one threshold or an array.
   */
  public abstract PerformanceMetricsThreshold getByOrdinalKey(int metricsKey, String ordinalKey)
    throws ResourceUnavailableException, DataException;

  public abstract PerformanceMetricsThreshold[] getByOrdinalKeys(int metricsKey, String ordinalKey)
    throws ResourceUnavailableException, DataException;

  /**
   * Looks up by the pair of systemId and metricsKey, combining the two keys that getListBySystem
   * and getByMetricsKey use separately.
   */
  public abstract PerformanceMetricsThreshold get(int systemId, int metricsKey)
    throws ResourceUnavailableException, DataException;

  /**
   * deleteAll and deleteByMetricsKey remove groups by a single int key, return nothing and declare
   * the same two exceptions.
   */
  public abstract void deleteAll(int systemId)
    throws DataException, ResourceUnavailableException;

  public abstract void deleteByMetricsKey(int metricsKey)
    throws DataException, ResourceUnavailableException;
}
