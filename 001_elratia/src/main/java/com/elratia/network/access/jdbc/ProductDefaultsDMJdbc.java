/*
 * Reads and writes ProductDefaults records through the inherited get, search, save and delete
 * calls, and every search here requires the getType property to equal "P". Lookups by name, name
 * plus location and product code each build a filter and turn a null or empty result into
 * NoDataException. When several records match, they return the first one. getListOfProductMasters
 * filters the output of getList, and save runs validation plus an optional alert-device check
 * before delegating. Overloads that take a Connection pass it to the base search or save, and the
 * others pass null for it.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.alert.RecipientAM;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.util.MessageUtil;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.dm.ProductDefaultsDM;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductDefaultsDMJdbc extends AbstractHelpingDatabaseManager implements ProductDefaultsDM {
   private static final Logger logger = LogManager.getLogger(ProductDefaultsDMJdbc.class);

   /**
    * Used only when saving a record with alert paging enabled; if it is null, such a save fails
    * with IllegalStateException instead of skipping the device check.
    */
   private RecipientAM recipientAM;

   public ProductDefaultsDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper, RecipientAM recipientAM) {

      super(databaseURL, libraryName, helper);

      setName("NETWORK.ProductDefaultsDM");

      this.recipientAM = recipientAM;
   }

   @Override
   public ProductDefaults get(ObjectID oid) throws ResourceUnavailableException, DataException {
      // An empty object carrying only the OID serves as the lookup key; a null result from the
      // base get becomes NoDataException, so callers never receive null.
      ProductDefaults productDefaults = new ProductDefaults();
      productDefaults.setIdentifier(oid);
      productDefaults = (ProductDefaults) super.get(productDefaults);
      if (productDefaults == null) {
         throw new NoDataException("Product Defaults were not found for OID " + oid.getObjectID() + ".");
      }
      return productDefaults;
   }

   @Override
   public ProductDefaults[] getList() throws DataException, ResourceUnavailableException {
      ProductDefaults productDefaults = new ProductDefaults();
      // Unlike the other searches, the type is set on the prototype as well as in the filter
      // properties, and the result is returned without any null or empty check.
      productDefaults.setType("P");
      Properties props = new Properties();
      props.setProperty("getType", "P");
      ProductDefaults[] productDefaultsList = (ProductDefaults[]) super.search(productDefaults, props);
      return productDefaultsList;
   }

   /**
    * Several records may share a name; only the first element of the search result is returned, in
    * whatever order the base search produces.
    */
   public ProductDefaults getByName(String name) throws ResourceUnavailableException, DataException {
      ProductDefaults productDefaults = new ProductDefaults();
      Properties props = new Properties();
      props.setProperty("getName", name);
      props.setProperty("getType", "P");
      ProductDefaults[] productDefaultsList = (ProductDefaults[]) super.search(productDefaults, props);
      if (productDefaultsList == null || productDefaultsList.length == 0) {
         throw new NoDataException("Product Defaults were not found for Name " + name + ".");
      }
      return productDefaultsList[0];
   }

   public ProductDefaults getByNameLocation(Connection con, String name, String location) throws ResourceUnavailableException,
         DataException {
      ProductDefaults productDefaults = new ProductDefaults();
      Properties props = new Properties();
      props.setProperty("getName", name);
      props.setProperty("getLocation", location);
      props.setProperty("getType", "P");
      // Runs the search on the caller's connection; the two-argument overload below passes null
      // here.
      ProductDefaults[] productDefaultsList = (ProductDefaults[]) super.search(con, productDefaults, props);
      if (productDefaultsList == null || productDefaultsList.length == 0) {
         throw new NoDataException("Product Defaults were not found for Name " + name + " and Location " + location + ".");
      }

      return productDefaultsList[0];
   }

   public ProductDefaults getByNameLocation(String name, String location) throws ResourceUnavailableException, DataException {
      return getByNameLocation(null, name, location);
   }

   @Override
   public ProductDefaults getByProductCode(String productCode) throws ResourceUnavailableException, DataException {
      ProductDefaults productHeader = new ProductDefaults();
      Properties props = new Properties();
      props.setProperty("getProductCode", productCode);
      props.setProperty("getType", "P");
      ProductDefaults[] productHeaderList = (ProductDefaults[]) super.search(productHeader, props);
      if (productHeaderList == null || productHeaderList.length == 0) {
         throw new NoDataException("Product Defaults were not found for Product Code " + productCode + ".");
      }
      return productHeaderList[0];
   }

   public ProductDefaults[] getMetricsProducts() throws ResourceUnavailableException, DataException {

      ProductDefaults productHeader = new ProductDefaults();

      // A HashMap of Serializable values is used instead of Properties, selecting the search
      // overload that accepts a map.
      HashMap<String, Serializable> map = new HashMap<String, Serializable>();
      map.put("getType", "P");
      map.put("getCanCollectMetrics", "1");

      ProductDefaults[] productHeaderList = (ProductDefaults[]) super.search(productHeader, map);
      // Only a null result raises NoDataException; an empty array is returned to the caller as it
      // is.
      if (productHeaderList == null) {
         throw new NoDataException("Product Defaults with metrics collection were not found.");
      }

      return productHeaderList;
   }

   // Need to filter out the RBS and Blank Library Product Master Libraries...
   @Override
   public ProductDefaults[] getListOfProductMasters() throws ResourceUnavailableException, DataException {
      // A record is kept only when its product master library is non-null and not blank after
      // trimming, and its product code is not RBS in any letter case; a library of "  " or a code
      // of "rbs" drops the record.
      ArrayList<ProductDefaults> goodList = new ArrayList<ProductDefaults>();
      ProductDefaults[] productHeaderList = getList();
      for (int i = 0; i < productHeaderList.length; i++) {
         ProductDefaults productHeader = productHeaderList[i];
         if (productHeader.getProductMasterLibrary() != null && productHeader.getProductMasterLibrary() != "" &&
               productHeader.getProductMasterLibrary().trim().length() > 0) {
            if (!productHeader.getProductCode().equalsIgnoreCase("RBS")) {
               goodList.add(productHeader);
            }
         }
      }

      // The kept records are copied into an array of exactly the kept size, so if every record is
      // filtered out the result is a zero-length array, not null.
      ProductDefaults[] productMasterList = new ProductDefaults[goodList.size()];
      goodList.toArray(productMasterList);
      return productMasterList;
   }

   public ProductDefaults save(Connection con, ProductDefaults productDefaults) throws ResourceUnavailableException,
         DataException, IllegalStateException {

      // Validation runs first, so an invalid object fails before the alert check or any database
      // write.
      productDefaults.validate();

      // Check the Robot Alert installation
      if (productDefaults.isSendAlertPage()) {
         // The device check runs only when alert paging is set on the record; a failed check
         // throws before super.save, so nothing is written.
         validateAlertDeviceExistence(productDefaults);
      }

      return (ProductDefaults) super.save(con, productDefaults);
   }

   public ProductDefaults save(ProductDefaults productDefaults) throws ResourceUnavailableException, DataException,
         IllegalStateException {
      return save(null, productDefaults);
   }

   public void delete(ProductDefaults productDefaults) throws NoDataException, ResourceUnavailableException, DataException {
      super.delete(productDefaults);
   }

   /**
    * Validates existence of alert device and Robot ALERT installation
    *
    */
   private void validateAlertDeviceExistence(ProductDefaults productDefaults) throws ResourceUnavailableException,
         IllegalStateException {
      // The escalate device name is the value checked as a recipient. The record is rejected when
      // validateRecipient returns false, and also when no RecipientAM was supplied at
      // construction.
      String alertDeviceName = productDefaults.getEscalateDevice();

      if (recipientAM != null) {
         if (!recipientAM.validateRecipient(alertDeviceName)) {
            throw new IllegalStateException(MessageUtil.formatMsg("Robot ALERT device name {0} does not exist or is invalid.",
                  alertDeviceName));
         }

      } else {
         throw new IllegalStateException("Robot ALERT is not installed.");
      }
   }

   @Override
   public ProductDefaults getByName(Connection con, String name) throws ResourceUnavailableException, DataException {
      ProductDefaults productDefaults = new ProductDefaults();
      Properties props = new Properties();
      props.setProperty("getName", name);
      props.setProperty("getType", "P");
      ProductDefaults[] productDefaultsList = (ProductDefaults[]) super.search(con, productDefaults, props);
      if (productDefaultsList == null || productDefaultsList.length == 0) {
         throw new NoDataException("Product Defaults were not found for Name " + name + ".");
      }
      return productDefaultsList[0];
   }
}
