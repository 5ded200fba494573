/*
 * Reads and writes ProductInstance rows. Lookups, saves and single deletes use the inherited
 * search, get, save and delete calls, while bulk removal issues hand-written JDBC deletes against
 * the RBNPRD table in the configured library. List lookups build a Properties filter from a system
 * IID, name, node product IID or product code, then pass the array through ProductInstance.sort
 * before returning it. getR9Nodes instead builds a DataFilter and returns a DataSet. Each JDBC
 * delete takes its own connection from getConnectionOrFail, binds the ID as a parameter, wraps
 * SQLException in ResourceUnavailableException and releases resources in a finally block.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.NotSavedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.TooManyUpdatedException;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterFieldConstants;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.ProductInstanceDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductInstanceDMJdbc extends AbstractHelpingDatabaseManager implements ProductInstanceDM {
   private final static Logger logger = LogManager.getLogger(ProductInstanceDMJdbc.class);

   public ProductInstanceDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper) {
      super(databaseURL, libraryName, helper);

      setName("NETWORK.ProductInstanceDM");
   }

   public ProductInstance get(ProductIID productIID) throws ResourceUnavailableException, DataException {
      // An empty instance carrying only the IID acts as the key; a null result raises
      // NoDataException, so this method never returns null.
      ProductInstance product = new ProductInstance();
      product.setIdentifier(productIID);
      product = (ProductInstance) super.get(product);
      if (product == null) {
         throw new NoDataException("Product Instance was not found for PIID " + productIID.getID() + ".");
      }
      return product;
   }

   public ProductInstance[] getListBySystem(SystemIID systemIID) throws ResourceUnavailableException, DataException {
      ProductInstance product = new ProductInstance();
      Properties props = new Properties();
      // The IID is stored as its decimal string because Properties holds only string values; for
      // example, ID 7 becomes "7".
      props.setProperty("getSystemIID", String.valueOf(systemIID.getID()));
      ProductInstance[] productList = (ProductInstance[]) super.search(product, props);
      // The return value of sort is not used, so any ordering has to happen on this same array
      // before it is returned.
      ProductInstance.sort(productList, null);
      return productList;
   }

   public ProductInstance[] getList() throws ResourceUnavailableException, DataException {
      ProductInstance product = new ProductInstance();
      Properties props = new Properties();
      // No filter properties are set, so only the empty prototype is passed to the search.
      ProductInstance[] productList = (ProductInstance[]) super.search(product, props);
      ProductInstance.sort(productList, null);
      return productList;
   }

   public ProductInstance[] getListByName(String productName) throws ResourceUnavailableException, DataException {
      ProductInstance product = new ProductInstance();
      Properties props = new Properties();
      props.setProperty("getName", productName);
      ProductInstance[] productList = (ProductInstance[]) super.search(product, props);
      ProductInstance.sort(productList, null);
      return productList;
   }

   public ProductInstance[] getListByNameSystem(String productName, SystemIID systemIID)
         throws ResourceUnavailableException, DataException {
      ProductInstance product = new ProductInstance();
      Properties props = new Properties();
      props.setProperty("getName", productName);
      props.setProperty("getSystemIID", String.valueOf(systemIID.getID()));
      ProductInstance[] productList = (ProductInstance[]) super.search(product, props);
      // Unlike getListByName and getListByProductCodeSystem, an empty result here raises
      // NoDataException instead of being returned.
      if (productList == null || productList.length == 0) {
         throw new NoDataException("No Product Instances were found for Product " + productName + " and SIID" + systemIID.getID()
               + ".");
      }
      ProductInstance.sort(productList, null);
      return productList;
   }

   public ProductInstance[] getListByNode(ProductIID nodeProductIID) throws ResourceUnavailableException,
         DataException {
      // The node's own row is excluded by default; only rows whose node IID matches are returned.
      return getListByNode(nodeProductIID, false);
   }

   public ProductInstance[] getListByNode(ProductIID nodeProductIID, boolean includeNode)
         throws ResourceUnavailableException, DataException {
      // Results are collected in a Vector so that the node's own instance can be appended after
      // its children.
      Vector<ProductInstance> productVector = new Vector<ProductInstance>();
      ProductInstance product = new ProductInstance();
      Properties props = new Properties();
      props.setProperty("getNodeProductIID", String.valueOf(nodeProductIID.getID()));
      ProductInstance[] productList = (ProductInstance[]) super.search(product, props);

      // A null or empty search result simply adds nothing to the Vector.
      if (productList != null && productList.length > 0) {
         for (int i = 0; i < productList.length; i++) {
            productVector.add(productList[i]);
         }
      }

      if (includeNode) {
         // The node is fetched through get, which throws NoDataException when its row is missing,
         // so the whole call then fails instead of returning only the children.
         product = get(nodeProductIID);
         if (product != null) {
            productVector.add(product);
         }
      }

      // When nothing was collected, productList keeps the array the search returned. Otherwise it
      // is replaced by the combined array; three children plus the node, for example, give four
      // elements with the node last before sorting.
      if (productVector.size() > 0) {
         productList = new ProductInstance[productVector.size()];
         productVector.toArray(productList);
      }

      ProductInstance.sort(productList, null);

      return productList;
   }

   public ProductInstance[] getListByProductCode(String productCode) throws ResourceUnavailableException,
         DataException {
      ProductInstance product = new ProductInstance();
      Properties props = new Properties();
      props.setProperty("getProductCode", productCode);
      ProductInstance[] productList = (ProductInstance[]) super.search(product, props);
      ProductInstance.sort(productList, null);
      return productList;
   }

   public ProductInstance[] getListByProductCodeSystem(String productCode, SystemIID systemIID)
         throws ResourceUnavailableException, DataException {
      ProductInstance product = new ProductInstance();
      Properties props = new Properties();
      props.setProperty("getProductCode", productCode);
      props.setProperty("getSystemIID", String.valueOf(systemIID.getID()));
      ProductInstance[] productList = (ProductInstance[]) super.search(product, props);
      ProductInstance.sort(productList, null);
      return productList;
   }

   public ProductInstance getByLocation(SystemIID systemIID, String location)
         throws ResourceUnavailableException, DataException {
      // Unlike getByNameLocation, both inputs are checked for null before any filter is built.
      ValidationHelper.checkForNull("SystemIID", systemIID);
      ValidationHelper.checkForNull("Location", location);

      ProductInstance product = new ProductInstance();
      Properties props = new Properties();
      props.setProperty("getSystemIID", String.valueOf(systemIID.getID()));
      props.setProperty("getLocation", location);
      ProductInstance[] productList = (ProductInstance[]) super.search(product, props);

      if (productList == null || productList.length == 0) {
         throw new NoDataException("No Product Instances were found for Location " + location + " and SIID"
               + systemIID.getID() + ".");
      }

      // If several instances share the location on that system, only the first one returned by the
      // search is used.
      return productList[0];
   }

   public ProductInstance getByNameLocation(SystemIID systemIID, String name, String location)
         throws ResourceUnavailableException, DataException {
      ProductInstance product = new ProductInstance();
      Properties props = new Properties();
      props.setProperty("getSystemIID", String.valueOf(systemIID.getID()));
      props.setProperty("getName", name);
      props.setProperty("getLocation", location);
      ProductInstance[] productList = (ProductInstance[]) super.search(product, props);

      if (productList == null || productList.length == 0) {
         throw new NoDataException("No Product Instances were found for Name " + name + " and Location " + location
               + " and SIID" + systemIID.getID() + ".");
      }

      return productList[0];
   }

   public DataSet getR9Nodes() throws DataSetException, ResourceUnavailableException {
      DataSet dataSet = null;

      try {

         DataFilter filter = new DataFilter();
         // sort stays null, so no SortField is passed to getDataSet.
         SortField sort = null;

         // The two criteria are joined by the conjunction set below.
         filter.addCriteria(new FilterCriteria("getProductCode", "NOD", FilterFieldConstants.OPERATOR_EQUALS));
         // STARTS_WITH matches any relmod value beginning with R09, while the product code must
         // equal NOD exactly.
         filter.addCriteria(new FilterCriteria("getRelmod", "R09", FilterFieldConstants.OPERATOR_STARTS_WITH));
         filter.setConjunction(DataFilter.CONJUNCTION_AND);

         dataSet = super.getDataSet(new ProductInstance(), filter, sort);

      } catch (Exception ex) {
         // Any exception from building the filter or fetching the DataSet is wrapped with its
         // cause kept, not only SQL errors.
         throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
      }

      return dataSet;

   }

   public ProductInstance save(ProductInstance product) throws NotSavedException, TooManyUpdatedException,
         ExistsAlreadyException, ResourceUnavailableException, DataException {
      if (product == null) {
         // A null instance is rejected with its own message before the base save is called.
         throw new NullPointerException("Product Instance to save is null.");
      }
      return (ProductInstance) super.save(product);
   }

   public void delete(ProductInstance product) throws NoDataException, ResourceUnavailableException, DataException {
      super.delete(product);
   }

   public void deleteAll() throws NoDataException, ResourceUnavailableException, DataException {
      Connection con = null;
      PreparedStatement stmt = null;
      try {
         con = getConnectionOrFail();

         // The library name is concatenated into the statement, and with no WHERE clause every row
         // of RBNPRD in that library is removed.
         String sql = "delete from " + library + ".RBNPRD ";

         stmt = con.prepareStatement(sql);

         // The update count is not checked, so deleting from an already empty table completes
         // without error.
         stmt.executeUpdate();

      } catch (SQLException ex) {
         String errorTxt = "SQL error deleting all Product Instances.";
         logger.debug(errorTxt, ex);
         throw new ResourceUnavailableException(errorTxt, ex);
      } finally {
         // Runs in finally, so the connection and statement are released whether the delete
         // succeeded or threw; null is passed because no result set was opened.
         closeEm(con, stmt, null);
      }
   }

   public void deleteProduct(ProductIID productIID) throws ResourceUnavailableException {
      Connection con = null;
      PreparedStatement stmt = null;

      try {
         con = getConnectionOrFail();

         // The ID is read inside the try, so a null productIID throws NullPointerException after
         // the connection is taken, and finally still closes it.
         int pid = productIID.getID();

         if (logger.isDebugEnabled()) {
            logger.debug("About to remove the product IID:" + pid);
         }

         // Removes only the row whose own product IID matches. Rows that name this product as
         // their node are left alone, unlike deleteByNodeProductIID.
         String sql = "delete from " + library + ".RBNPRD where PRDPIID = ? ";

         stmt = con.prepareStatement(sql);

         stmt.setInt(1, pid);

         // The deleted count is used only for debug logging; zero matching rows is not treated as
         // an error.
         int deleted = stmt.executeUpdate();

         if (logger.isDebugEnabled()) {
            logger.debug("Deleted " + deleted + " product instance ID records for PID " + pid + ".");
         }

      } catch (SQLException ex) {
         String errorTxt = "SQL error deleting all Product Instances.";
         logger.debug(errorTxt, ex);
         throw new ResourceUnavailableException(errorTxt, ex);
      } finally {
         closeEm(con, stmt, null);
      }
   }

   public void deleteByNodeProductIID(ProductIID productIID, boolean includeNode) throws ResourceUnavailableException {
      Connection con = null;
      PreparedStatement stmt = null;

      try {
         con = getConnectionOrFail();

         int pid = productIID.getID();

         // With includeNode false, only rows whose PRDNPIID equals the ID are deleted. With true,
         // the clause becomes PRDNPIID = ? or PRDPIID = ?, and both placeholders get the same ID.
         // For ID 42 that removes the children of node 42 and row 42 itself.
         StringBuffer sql = new StringBuffer("delete from " + library + ".RBNPRD where PRDNPIID = ? ");
         if (includeNode) {
            sql.append(" or PRDPIID = ?");
         }

         if (logger.isDebugEnabled()) {
            logger.debug("Removing product IID " + pid + ".");
         }

         stmt = con.prepareStatement(sql.toString());

         stmt.setInt(1, pid);
         // The second parameter is bound only when the OR clause was appended, keeping the
         // parameter count in step with the SQL text.
         if (includeNode) {
            stmt.setInt(2, pid);
         }

         int deleted = stmt.executeUpdate();

         if (logger.isDebugEnabled()) {
            logger.debug("Deleted " + deleted + " product instance ID records for PID " + pid + ".");
         }

      } catch (SQLException ex) {
         String errorTxt = "SQL error deleting all Product Instances.";
         logger.debug(errorTxt, ex);
         throw new ResourceUnavailableException(errorTxt, ex);
      } finally {
         closeEm(con, stmt, null);
      }

   }
}
