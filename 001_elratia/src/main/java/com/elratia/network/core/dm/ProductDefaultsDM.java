/*
 * Declares data access for ProductDefaults records: lookup by ObjectID, by name, by name plus
 * location or by product code, listing of all records and of two narrower groups, and save and
 * delete. getByName, getByNameLocation and save each have an overload taking a
 * java.sql.Connection, so those calls can run on a connection the caller already holds. Every
 * method can throw ResourceUnavailableException or DataException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.ProductDefaults;

import java.sql.Connection;

public abstract interface ProductDefaultsDM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.ProductDefaultsDM";

  public abstract ProductDefaults get(ObjectID id)
    throws ResourceUnavailableException, DataException;

  public abstract ProductDefaults[] getList()
    throws ResourceUnavailableException, DataException;

  public abstract ProductDefaults getByName(String name)
    throws ResourceUnavailableException, DataException;

  public abstract ProductDefaults getByName(Connection conn, String name)
    throws ResourceUnavailableException, DataException;

  /**
   * Narrows getByName by adding a location and returns one ProductDefaults for the pair.
   */
  public abstract ProductDefaults getByNameLocation(String name, String location)
    throws ResourceUnavailableException, DataException;

  public abstract ProductDefaults getByNameLocation(Connection conn, String name, String location)
    throws ResourceUnavailableException, DataException;

  public abstract ProductDefaults getByProductCode(String productCode)
    throws ResourceUnavailableException, DataException;

  public abstract ProductDefaults[] getMetricsProducts()
    throws ResourceUnavailableException, DataException;

  public abstract ProductDefaults[] getListOfProductMasters()
    throws ResourceUnavailableException, DataException;

  /**
   * Returns a ProductDefaults instead of void, so callers that need the saved state should take
   * the returned object.
   */
  public abstract ProductDefaults save(ProductDefaults defaults)
    throws ResourceUnavailableException, DataException;

  public abstract ProductDefaults save(Connection conn, ProductDefaults defaults)
    throws ResourceUnavailableException, DataException;

  public abstract void delete(ProductDefaults defaults)
    throws ResourceUnavailableException, DataException;
}
