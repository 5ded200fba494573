package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.LegacyPacketData;
import com.elratia.network.core.dm.LegacyPacketDataDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This data manager is responsible for legacy packet data entries. It
 * provides the base methods for getting, saving and deleting the data.
 *
 */
public class LegacyPacketDataDMJdbc extends AbstractHelpingDatabaseManager implements LegacyPacketDataDM {

   /**
    * Data manager for the rbnlpk table; getList and deleteByList use hand-written SQL, the other
    * methods use the inherited helpers.
    */
   private static Logger logger = LogManager.getLogger(LegacyPacketDataDMJdbc.class);
   private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

   /**
    * Creates the data manager for the given database and library.
    *
    * @param databaseURL
    * @param libraryName
    * @param sqlHelper
    */
   public LegacyPacketDataDMJdbc(String databaseURL, String libraryName, SQLManagerHelper sqlHelper) {
      super(databaseURL, libraryName, sqlHelper);
      this.setName("NETWORK.LegacyPacketDataDM");
      // Equal minimum and maximum of 8 digits with grouping off formats every number as exactly 8
      // digits, e.g. 42 becomes "00000042" and 123456789 keeps only its low 8 digits, "23456789".
      this.suffixFormat.setMaximumIntegerDigits(8);
      this.suffixFormat.setMinimumIntegerDigits(8);
      this.suffixFormat.setGroupingUsed(false);
   }

   /**
    * Returns an array of all LegacyPacketData objects, ordered by OID.
    *
    * @return An array of LegacyPacketData objects
    * @throws com.elratia.common.core.access.BadDataException
    * @throws com.elratia.common.core.access.NoDataException if no entries were found
    * @throws com.elratia.common.core.access.ResourceUnavailableException
    */
   @Override
   public LegacyPacketData[] getList()
           throws BadDataException, NoDataException, ResourceUnavailableException {
      Vector v = new Vector();
      Connection con = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      int num = 0;

      // The library name is concatenated into the SQL text, so it cannot be a bind parameter;
      // ordering by lpkoid gives the OID order the Javadoc promises.
      String sql = "select * from " + library + ".rbnlpk order by lpkoid";

      try {
         con = getConnectionOrFail();
         stmt = con.prepareStatement(sql);
         rs = stmt.executeQuery();
         // One hints map is shared across every row loaded from this result set.
         HashMap hints = new HashMap();
         while (rs.next()) {
            LegacyPacketData legacyPacketData = new LegacyPacketData();
            try {
               legacyPacketData = (LegacyPacketData) sqlHelper.loadObject(legacyPacketData, rs, hints);
               logger.debug("Legacy Packet Data entry found for OID: " + legacyPacketData.getObjectIDInt() + " - " + legacyPacketData.getData());
               v.addElement(legacyPacketData);
               num++;
            } catch (BadDataException ex) {
               // The loaded object is taken from the exception so the log message can name the OID
               // of the failing row.
               LegacyPacketData tempLegacyPacketData = (LegacyPacketData) ex.getLoadedObject();
               String errorTxt = "Legacy Packet Data entry has invalid data. (oid=" + tempLegacyPacketData.getObjectIDInt() + ")";
               logger.debug(errorTxt, ex);
               // A single bad row aborts the whole list; rows already loaded are discarded.
               throw new BadDataException(errorTxt, ex.getLoadedObject(), ex.getErrorList());
            }
         }
         // An empty table is reported as NoDataException instead of returning an empty array.
         if (num < 1) {
            throw new NoDataException("No Legacy Packet Data entries were found.");
         }
      } catch (SQLException ex) {
         String errorTxt = "SQL error loading Legacy Packet Data entry.";
         logger.debug(errorTxt, ex);
         throw new ResourceUnavailableException(errorTxt, ex);
      } finally {
         // Runs on success and on every exception, so the connection, statement and result set are
         // closed before the array is built.
         closeEm(con, stmt, rs);
      }
      LegacyPacketData[] legacyPacketDataList = new LegacyPacketData[v.size()];
      v.toArray(legacyPacketDataList);
      return legacyPacketDataList;
   }

   /**
    * Deletes the LegacyPacketData object.
    *
    * @param legacyPacketData (LegacyPacketData) The LegacyPacketData object to be deleted.
    * @throws ResourceUnavailableException
    * @throws DataException
    *
    */
   @Override
   public void delete(LegacyPacketData legacyPacketData) throws ResourceUnavailableException, DataException {
      super.delete(legacyPacketData);
   }

   /**
    * Deletes all legacy packet data entries that were selected
    *
    * @param legacyPacketDataList (LegacyPacketData[]) The list of all selected Legacy Packet Data entries
    * @throws ResourceUnavailableException
    *
    */
   @Override
   public void deleteByList(LegacyPacketData[] legacyPacketDataList) throws ResourceUnavailableException {
      Connection con = null;
      PreparedStatement stmt = null;

      try {
         con = getConnectionOrFail();
         String sql = "delete from " + library + ".rbnlpk where lpkoid=?";

         stmt = con.prepareStatement(sql);

         // Each delete runs as its own executeUpdate; if one fails, rows deleted earlier in the
         // loop remain deleted. An empty array deletes nothing, and a null array throws
         // NullPointerException.
         for (int i = 0; i < legacyPacketDataList.length; i++) {
            stmt.setInt(1, legacyPacketDataList[i].getObjectIDInt());
            stmt.executeUpdate();
         }
      } catch (SQLException ex) {
         String errorTxt = "SQL error deleting Legacy Packet Data entry.";
         logger.debug(errorTxt, ex);
         throw new ResourceUnavailableException(errorTxt, ex);
      } finally {
         closeEm(con, stmt, null);
      }
   }

   @Override
   public LegacyPacketData save(LegacyPacketData legacyPacketData) throws ResourceUnavailableException, DataException {
      return (LegacyPacketData) super.save(legacyPacketData);
   }
}
