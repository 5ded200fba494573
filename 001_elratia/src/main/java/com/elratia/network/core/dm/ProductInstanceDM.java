/*
 * Declares data access for ProductInstance records keyed by ProductIID and scoped by SystemIID:
 * single lookups, list queries by system, name, node or product code, save, and several forms of
 * delete. Most methods throw ResourceUnavailableException and DataException, but deleteProduct and
 * deleteByNodeProductIID declare only ResourceUnavailableException. getR9Nodes throws
 * DataSetException instead. List queries return arrays, while single lookups return one
 * ProductInstance.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.ProductInstance;

public abstract interface ProductInstanceDM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.ProductInstanceDM";

  public abstract void delete(ProductInstance productInstance)
    throws ResourceUnavailableException, DataException;

  /**
   * Takes no arguments, so nothing in its signature limits it to one system or node.
   */
  public abstract void deleteAll()
    throws ResourceUnavailableException, DataException;

  public abstract void deleteProduct(ProductIID productIID)
    throws ResourceUnavailableException;

  /**
   * The boolean flag is passed through as given; this interface does not fix its meaning, as with
   * the flag on getListByNode.
   */
  public abstract void deleteByNodeProductIID(ProductIID nodeProductIID, boolean flag)
    throws ResourceUnavailableException;

  public abstract ProductInstance get(ProductIID productIID)
    throws ResourceUnavailableException, DataException;

  public abstract ProductInstance[] getListBySystem(SystemIID systemIID)
    throws ResourceUnavailableException, DataException;

  public abstract ProductInstance[] getList()
    throws ResourceUnavailableException, DataException;

  public abstract ProductInstance[] getListByName(String name)
    throws ResourceUnavailableException, DataException;

  /**
   * Combines the name filter of getListByName with the system scope of getListBySystem.
   */
  public abstract ProductInstance[] getListByNameSystem(String name, SystemIID systemIID)
    throws ResourceUnavailableException, DataException;

  public abstract ProductInstance[] getListByNode(ProductIID nodeProductIID)
    throws ResourceUnavailableException, DataException;

  public abstract ProductInstance[] getListByNode(ProductIID nodeProductIID, boolean flag)
    throws ResourceUnavailableException, DataException;

  public abstract ProductInstance[] getListByProductCode(String productCode)
    throws ResourceUnavailableException, DataException;

  /**
   * Pairs a product code with a SystemIID, narrowing getListByProductCode to one system.
   */
  public abstract ProductInstance[] getListByProductCodeSystem(String productCode, SystemIID systemIID)
    throws ResourceUnavailableException, DataException;

  /**
   * Returns a single instance for a location within a system; getByNameLocation narrows the same
   * lookup further by name.
   */
  public abstract ProductInstance getByLocation(SystemIID systemIID, String location)
    throws ResourceUnavailableException, DataException;

  public abstract ProductInstance getByNameLocation(SystemIID systemIID, String name, String location)
    throws ResourceUnavailableException, DataException;

  public abstract ProductInstance save(ProductInstance productInstance)
    throws ResourceUnavailableException, DataException;

  /**
   * Unlike the other queries, returns a DataSet rather than ProductInstance objects and throws
   * DataSetException instead of DataException.
   */
  public abstract DataSet getR9Nodes()
    throws ResourceUnavailableException, DataSetException;
}
