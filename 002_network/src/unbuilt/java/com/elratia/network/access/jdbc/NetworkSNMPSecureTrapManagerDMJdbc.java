/*
 * Secure trap manager records tied to product defaults are loaded, listed, saved and deleted here.
 * Most calls go through the generic get, search, save and delete of
 * AbstractHelpingDatabaseManager, using a probe object and a Properties object of getter-name
 * criteria. Only deleteByProduct issues its own SQL: it removes every row for one product in a
 * single statement, on a connection it opens and closes itself.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.NetworkSNMPSecureTrapManager;
import com.elratia.network.core.dm.NetworkSNMPSecureTrapManagerDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkSNMPSecureTrapManagerDMJdbc extends AbstractHelpingDatabaseManager implements NetworkSNMPSecureTrapManagerDM {

   private static Logger logger = LogManager.getLogger(NetworkSNMPSecureTrapManagerDMJdbc.class);;

   public NetworkSNMPSecureTrapManagerDMJdbc(String databaseURL, String libraryName, SQLManagerHelper sqlHelper) {
      super(databaseURL, libraryName, sqlHelper);
      this.setName("NETWORK.NetworkSNMPSecureTrapManagerDM");
   }

   /**
    * The key set on the probe is the product defaults OID, not a separate record OID. A null from
    * the base get becomes NoDataException naming that OID.
    */
   @Override
   public NetworkSNMPSecureTrapManager get(ObjectID oid) throws ResourceUnavailableException, DataException {
      NetworkSNMPSecureTrapManager snmpSecureTrapManager = new NetworkSNMPSecureTrapManager();
      snmpSecureTrapManager.setProductDefaultsOID(oid.getObjectID());
      snmpSecureTrapManager = (NetworkSNMPSecureTrapManager) super.get(snmpSecureTrapManager);

      if (snmpSecureTrapManager == null) {
         throw new NoDataException("SNMPSecureTrapManager was not found for OID " + oid + ".");
      }

      return snmpSecureTrapManager;
   }

   /**
    * No criteria are given, so all records are requested, and the search result is returned
    * unchecked.
    */
   @Override
   public NetworkSNMPSecureTrapManager[] getList() throws ResourceUnavailableException, DataException {
      NetworkSNMPSecureTrapManager snmpSecureTrapManager = new NetworkSNMPSecureTrapManager();
      Properties props = new Properties();
      NetworkSNMPSecureTrapManager[] snmpSecureTrapManagerList = (NetworkSNMPSecureTrapManager[]) super.search(snmpSecureTrapManager, props);
      return snmpSecureTrapManagerList;
   }

   @Override
   public NetworkSNMPSecureTrapManager[] getListByProduct(ObjectID productDefaultsOID) throws ResourceUnavailableException, DataException {
      NetworkSNMPSecureTrapManager snmpSecureTrapManager = new NetworkSNMPSecureTrapManager();
      Properties props = new Properties();
      // The product defaults OID is matched through its getter name and passed as a decimal
      // string.
      props.setProperty("getProductDefaultsOID", String.valueOf(productDefaultsOID.getObjectID()));
      NetworkSNMPSecureTrapManager[] snmpSecureTrapManagerList = (NetworkSNMPSecureTrapManager[]) super.search(snmpSecureTrapManager, props);
      return snmpSecureTrapManagerList;
   }

   /**
    * Saving defers to the base class, and the cast relies on it returning the same business type.
    */
   @Override
   public NetworkSNMPSecureTrapManager save(NetworkSNMPSecureTrapManager snmpSecureTrapManager) throws ResourceUnavailableException, DataException {
      return (NetworkSNMPSecureTrapManager) super.save(snmpSecureTrapManager);
   }

   @Override
   public void delete(NetworkSNMPSecureTrapManager snmpSecureTrapManager) throws ResourceUnavailableException, DataException {
      super.delete(snmpSecureTrapManager);
   }

   /**
    * This deletes with one parameterized statement. Matching zero rows is not an error, because
    * the update count is ignored.
    */
   @Override
   public void deleteByProduct(ObjectID productDefaultsOID) throws ResourceUnavailableException, DataException {
      Connection con = null;
      PreparedStatement stmt = null;

      try {
         con = getConnectionOrFail();
         // The library name is concatenated into the table name, while the OID is bound as a
         // parameter.
         String sql = "delete from " + library + ".rbnstm where stmpoid=?";

         stmt = con.prepareStatement(sql);
         stmt.setInt(1, productDefaultsOID.getObjectID());
         stmt.executeUpdate();
      } catch (SQLException ex) {
         String errorTxt = "SQL error deleting all SNMP Secure Trap Manager Entries by Product.";
         logger.debug(errorTxt, ex);
         throw new ResourceUnavailableException(errorTxt, ex);
      } finally {
         // This runs on both success and failure, releasing the statement and connection; there is
         // no result set to pass.
         closeEm(con, stmt, null);
      }
   }
}
