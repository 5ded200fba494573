/*
 * Maps between old and new object identifiers are read and written through the generic get,
 * search, save and delete of AbstractHelpingDatabaseManager. Each lookup builds an empty IDHistory
 * as a probe. Criteria, where there are any, go in a Properties object whose keys are getter names
 * and whose values are strings, and the base-class result is cast back to IDHistory. Single-record
 * lookups turn a null or empty result into NoDataException, while the list methods pass the search
 * result straight back.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.IDHistory;
import com.elratia.network.core.dm.IDHistoryDM;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IDHistoryDMJdbc extends AbstractHelpingDatabaseManager implements IDHistoryDM {

   private static Logger logger = LogManager.getLogger(IDHistoryDMJdbc.class);;
   /**
    * These hold this class's own copies of the constructor arguments, alongside the ones handed to
    * the base class.
    */
   protected String libraryName = null;
   protected SQLManagerHelper sqlHelper = null;

   public IDHistoryDMJdbc(String databaseURL, String libraryName, SQLManagerHelper sqlHelper) {
      super(databaseURL, libraryName, sqlHelper);
      this.setName("NETWORK.IDHistoryDM");
      this.libraryName = libraryName;
      this.sqlHelper = sqlHelper;
   }

   /**
    * The lookup is by object ID alone, since only the OID is set on the probe, so oid must not be
    * null. A null from the base get becomes NoDataException; for example, OID 42 gives "ID History
    * was not found for OID 42".
    */
   @Override
   public IDHistory get(ObjectID oid) throws ResourceUnavailableException, DataException {
      IDHistory idHistory = new IDHistory();
      idHistory.setObjectIDInt(oid.getObjectID());
      idHistory = (IDHistory) super.get(idHistory);

      if (idHistory == null) {
         throw new NoDataException("ID History was not found for OID " + oid.getObjectID());
      }

      return idHistory;
   }

   /**
    * The search uses the type plus the numeric ID taken from a SystemIID or ProductIID. Both
    * branches write the same getOldID key, holding the ID as a decimal string.
    */
   @Override
   public IDHistory getByOldID(int type, BasicIdentifier oldID) throws ResourceUnavailableException, DataException {
      IDHistory idHistory = new IDHistory();
      Properties props = new Properties();
      props.setProperty("getType", String.valueOf(type));
      if (oldID instanceof SystemIID) {
         SystemIID systemIID = (SystemIID) oldID;
         props.setProperty("getOldID", String.valueOf(systemIID.getID()));
      }
      if (oldID instanceof ProductIID) {
         ProductIID productIID = (ProductIID) oldID;
         props.setProperty("getOldID", String.valueOf(productIID.getID()));
      }
      IDHistory[] idHistoryList = (IDHistory[]) super.search(idHistory, props);

      // Null and empty results are both treated as not found, so callers never receive an empty
      // array from this method.
      if (idHistoryList == null || idHistoryList.length == 0) {
         throw new NoDataException("ID History was not found for the type " + type + " with old ID " + oldID);
      }

      // When several rows match, only the first is used, in the order search returns them.
      return idHistoryList[0];
   }

   /**
    * This mirrors getByOldID, but filters on the getNewID key instead of getOldID.
    */
   @Override
   public IDHistory getByNewID(int type, BasicIdentifier newID) throws ResourceUnavailableException, DataException {
      IDHistory idHistory = new IDHistory();
      Properties props = new Properties();
      props.setProperty("getType", String.valueOf(type));
      if (newID instanceof SystemIID) {
         SystemIID systemIID = (SystemIID) newID;
         props.setProperty("getNewID", String.valueOf(systemIID.getID()));
      }
      if (newID instanceof ProductIID) {
         ProductIID productIID = (ProductIID) newID;
         props.setProperty("getNewID", String.valueOf(productIID.getID()));
      }
      IDHistory[] idHistoryList = (IDHistory[]) super.search(idHistory, props);

      if (idHistoryList == null || idHistoryList.length == 0) {
         throw new NoDataException("ID History was not found for the type " + type + " with new ID " + newID);
      }

      return idHistoryList[0];
   }

   /**
    * An empty Properties applies no criteria, so every IDHistory row is requested. Whatever search
    * returns, including an empty or null array, is passed back without the check the single
    * lookups make.
    */
   @Override
   public IDHistory[] getList() throws DataException, ResourceUnavailableException {
      IDHistory idHistory = new IDHistory();
      Properties props = new Properties();
      IDHistory[] idHistoryList = (IDHistory[]) super.search(idHistory, props);
      return idHistoryList;
   }

   @Override
   public IDHistory[] getListByType(int idType) throws DataException, ResourceUnavailableException {
      IDHistory idHistory = new IDHistory();
      Properties props = new Properties();
      // The type is the only criterion, passed as its decimal string; for example, type 3 becomes
      // "3".
      props.setProperty("getType", String.valueOf(idType));
      IDHistory[] idHistoryList = (IDHistory[]) super.search(idHistory, props);
      return idHistoryList;
   }

   /**
    * This defers entirely to the base save, and the cast relies on it returning an IDHistory.
    */
   @Override
   public IDHistory save(IDHistory idHistory) throws ResourceUnavailableException, DataException {
      return (IDHistory) super.save(idHistory);
   }

   /**
    * Deletion is left wholly to the base class, which receives the object unchanged.
    */
   @Override
   public void delete(IDHistory idHistory) throws NoDataException, ResourceUnavailableException, DataException {
      super.delete(idHistory);

   }
}
