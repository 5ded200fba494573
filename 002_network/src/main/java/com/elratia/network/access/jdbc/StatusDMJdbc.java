/*
 * Stores and queries network status records in the rbnev table of the configured library. It
 * combines inherited generic get, save, search, delete and DataSet calls with hand-written SQL for
 * escalation lists, aged records by product, bulk IID renumbering and per-severity counts.
 * Deleting a status first clears its status history and, when its system name can be resolved, its
 * product master data, then removes the row, all on one connection that is closed at the end.
 * Filter definitions and filter fields are built here too, with node and product choices loaded
 * from the injected node, product defaults and user application managers. Each hand-written query
 * opens its own connection and releases connection, statement and result set in a finally block.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.NotDeletedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterField;
import com.elratia.common.core.filter.FilterFieldList;
import com.elratia.common.core.filter.FilterFieldString;
import com.elratia.common.core.filter.FilterFieldTimestamp;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.StatusSummary;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.dm.StatusDeleteDM;
import com.elratia.network.core.dm.StatusHistoryDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.core.dm.UserApplicationDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements StatusDM on top of the generic helping database manager: most reads and writes go to
 * the superclass with a blank or keyed Status as the template, while the inherited library and
 * sqlHelper fields supply the table prefix and the row-to-Status mapping for the hand-written
 * queries.
 */
public class StatusDMJdbc extends AbstractHelpingDatabaseManager implements StatusDM {

   /**
    * Resource bundle handler keyed by this class name; supplies the localized filter names in
    * getFilter and the field labels in getFilterFields.
    */
   private static ResourceBundleHandler rbh= ResourceBundleHandler.getHandler(StatusDMJdbc.class.getName());
   private static Logger logger = LogManager.getLogger(StatusDMJdbc.class);

   /**
    * Source of product defaults whose names, together with user application names, make up the
    * product choice list in getFilterFields.
    */
   private ProductDefaultsDM productDefaultsDM;
   /**
    * Supplies user application names that are merged with the product default names into the same
    * product choice list.
    */
   private UserApplicationDM userApplicationDM;
   /**
    * Supplies the node list whose alias names and product IIDs form the node choice field in
    * getFilterFields.
    */
   private NodeDM nodeDM;

   /**
    * Passes url, library name and SQL helper to the superclass, then checks each collaborator with
    * ValidationHelper before storing it, so getFilterFields can call all three managers without
    * its own null checks.
    */
   public StatusDMJdbc(String url, String libraryName, SQLManagerHelper helper, ProductDefaultsDM productDefaultsDM,
                       UserApplicationDM userApplicationDM, NodeDM nodeDM) {
      super(url, libraryName, helper);

      ValidationHelper.checkForNull("ProductDefaultsDM", productDefaultsDM);
      this.productDefaultsDM = productDefaultsDM;

      ValidationHelper.checkForNull("UserApplicationDM", userApplicationDM);
      this.userApplicationDM = userApplicationDM;

      ValidationHelper.checkForNull("NodeDM", nodeDM);
      this.nodeDM = nodeDM;

      // Sets the name this manager carries through the base class.
      setName("NETWORK.StatusDM"); //$NON-NLS-1$
   }

   /**
    * Wraps the single status in a one-element array and hands it to the array form of delete.
    */
   @Override
   public void delete(Status status) throws ResourceUnavailableException, com.elratia.common.core.access.DataException, NotDeletedException {
      delete(new Status[]{status});
   }

   /**
    * Deletes each status that is neither awaiting acknowledgement nor awaiting a reply, and
    * returns the entries of selectedRows that belong to the statuses actually deleted, in input
    * order.
    */
   @Override
   public int[] delete(Status[] statuses, int[] selectedRows) throws ResourceUnavailableException, DataException, NotDeletedException {
      // Collects the selectedRows entries of deleted statuses; the loop only appends, so their
      // order follows the order of the status array.
      List<Integer> updatedRows = new ArrayList<Integer>();
      int deleted = 0;

      // A null array is rejected before any connection is taken.
      ValidationHelper.checkForNull("Statuses", statuses);

      // One connection is shared by the history delete and the row delete for every status in the
      // array, and is closed only once in the finally block.
      Connection con = getConnectionOrFail();
      try {
         Status status = null;
         // Each status is handled inside its own try block, so a failure while handling one status
         // is logged and the loop continues with the next.
         for(int i = 0; i < statuses.length; i++) {
            try {
               status = statuses[i];
               // Statuses still awaiting acknowledgement, or whose reply status is "1" (the value
               // filter type 7 selects), are left in place and only logged at debug level; they
               // also get no entry in the returned row array.
               if(status.getAcknowledgedWaiting()) {
                  logger.debug("Status with OID " + status.getObjectIDInt() + " must be acknowledged prior to being deleted.");
               } else if(status.getReplyStatus().equalsIgnoreCase("1")) { //$NON-NLS-1$
                  logger.debug("Status with OID " + status.getObjectIDInt() + " must be replied-to prior to being deleted.");
               } else {
                  // delete the status history for this status
                  StatusHistoryDM historyDM = NetworkMRHelper.getStatusHistoryDM(getSuffix());
                  // History removal runs on the shared connection before the status row is
                  // removed; a failure here is logged at debug level and does not stop the status
                  // itself from being deleted.
                  try {
                     historyDM.deleteByStatus(con, status);
                  } catch(Exception ex) {
                     logger.debug("Error deleting Status History for Status " + status.getObjectIDInt());
                  }

                  // delete the product master data for this status
                  String systemName = null;
                  // The system name needed for product master data is looked up from the status's
                  // node system IID; a failed lookup or a missing system object leaves systemName
                  // null, which skips the master data step below.
                  SystemObjectDM soDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
                  try {
                     SystemObject so = soDM.get(con, new SystemIID(status.getNodeSystemIID()));
                     if(so != null) {
                        systemName = so.getAliasName();
                        // An alias made of a single space counts as unset, so the system's own
                        // name is used instead.
                        if(" ".equals(systemName)) { //$NON-NLS-1$
                           systemName = so.getName();
                        }
                     }
                  } catch(Exception ex) {
                     String errorText = "Unable to get System Object for " + status.getNodeSystemIID() +
                     "  The Product Master data deletion will be skipped.";
                     logger.debug(errorText, ex);
                  }
                  // Product master data deletion receives the system name and the status but not
                  // the shared connection; an ActionFailedException is logged as an error and the
                  // status row is still deleted afterwards.
                  if(systemName != null) {
                     StatusDeleteDM statusDeleteDM = NetworkMRHelper.getStatusDeleteDM(getSuffix());
                     try {
                        statusDeleteDM.deleteProductMasterData(systemName, status);
                     } catch(ActionFailedException ex) {
                        logger.error("Error deleting Product Master data for Status " + status.getObjectIDInt());
                     }
                  }

                  // delete the status
                  deleted += super.delete(con, status);
                  // selectedRows is read at the same index as statuses, so when it is supplied it
                  // must be at least as long as the status array. Example: three statuses with
                  // rows {4, 7, 9} where the second awaits acknowledgement return {4, 9}.
                  if(selectedRows != null) {
                     updatedRows.add(selectedRows[i]);
                  }
               }
            } catch(Exception ex) {
               // Any other exception from the lookups or the row delete ends handling of this
               // status only, and its row number is not added.
               logger.error("Could not delete the status record for Status " + status.getObjectIDInt(), ex);
            }
         }

         // Unboxes the collected row numbers into the int array the interface returns; the array
         // is empty when nothing was deleted or when selectedRows was null.
         int[] updatedRowNumbers = new int[updatedRows.size()];
         int i = 0;
         for (Integer integer : updatedRows) {
            updatedRowNumbers[i] = integer;
            i++;
         }

         return updatedRowNumbers;
      } finally {
         closeEm(con, null, null);
      }
   }

   /**
    * Passes a null connection to the two-argument form, which then lets the base class supply its
    * own connection.
    */
   @Override
   public Status get(ObjectID oid) throws ResourceUnavailableException, DataException {
      return get(null, oid);
   }

   /**
    * A fresh Status carrying only the identifier acts as the lookup template. With a null
    * connection the base class supplies one; otherwise the caller's connection is used so the read
    * can join the caller's work. A missing row is reported as NoDataException, so this method
    * never returns null.
    */
   @Override
   public Status get(Connection con, ObjectID oid) throws DataException, ResourceUnavailableException {
      Status status = new Status();
      status.setIdentifier(oid);
      if (con == null) {
         status = (Status) super.get(status);
      } else {
         status = (Status) super.get(con, status);
      }
      if (status == null) {
         throw new NoDataException("Status was not found for OID " + oid.getObjectID() + "."); //$NON-NLS-1$ //$NON-NLS-2$
      }
      return status;
   }

   /**
    * Searches with an empty property set, adding no criteria to the blank Status template.
    */
   @Override
   public Status[] getList() throws ResourceUnavailableException, DataException {

      Status status = new Status();
      Properties props = new Properties();

      return (Status[])super.search(status, props);
   }

   /**
    * The property key is the getter name getNodeProductProductIID and the value is the IID number
    * as text; for example an IID with ID 42 is passed as the string "42".
    */
   @Override
   public Status[] getListByProduct(ProductIID productIID) throws ResourceUnavailableException, DataException {
      Status status = new Status();
      Properties props = new Properties();
      props.setProperty("getNodeProductProductIID", String.valueOf(productIID.getID())); //$NON-NLS-1$
      return (Status[])super.search(status, props);
   }


   /**
    * Loads rows where evesdate is later than evhostdate, evackw is '1' and evasnt is null or
    * empty, oldest evesdate first, and lets sqlHelper map each row onto a Status. SQL failures are
    * logged at debug level and rethrown as ResourceUnavailableException.
    */
   @Override
   public Status[] getWaitingToEscalate() throws BadDataArrayException, ResourceUnavailableException {

       Connection con = null;
       PreparedStatement stmt = null;// no caching nessesary
       try {
          con = getConnectionOrFail();
          // Only the library name is concatenated into the SQL text; the query itself takes no
          // parameters.
          String sql = "select * from " + library + ".rbnev where evesdate > evhostdate " +//$NON-NLS-1$ //$NON-NLS-2$
          " and evackw = '1' and (evasnt is null or evasnt = '') "+ //$NON-NLS-1$
          "order by evesdate"; //$NON-NLS-1$
          stmt = con.prepareStatement(sql);
          return (Status[])sqlHelper.loadArray(new Status(), stmt, true);
       } catch (SQLException ex) {
          String errorTxt = "SQL error listing Status objects."; //$NON-NLS-1$
          logger.debug(errorTxt, ex);
          throw new ResourceUnavailableException(errorTxt, ex);
       } finally {
          closeEm(con, stmt, null);
       }
   }


   /**
    * Selects rows older than the given number of days whose evackw is '0', whose evname equals
    * productName and whose evrpysts is '0' or '3', mapped onto Status objects by sqlHelper.
    */
   @Override
   public Status[] getAcknowledgedByProductName(String productName, int days) throws BadDataArrayException, ResourceUnavailableException {

       Connection con = null;
       PreparedStatement stmt = null;// no caching nessesary
       try {
          con = getConnectionOrFail();
          // The day test compares whole dates with strictly-less-than: with days = 7, a row dated
          // eight days ago qualifies while one dated exactly seven days ago does not, and days = 0
          // keeps only rows dated before today.
          String sql = "select * from " + library + ".rbnev where (date(evdate) < CURRENT DATE - ? DAYS) " +//$NON-NLS-1$ //$NON-NLS-2$
          " and evackw = '0' "+ //$NON-NLS-1$
          " and evname = ? and (evrpysts = '0' or evrpysts = '3')"; //$NON-NLS-1$
          stmt = con.prepareStatement(sql);
          // Parameter order follows the placeholders: the day count first, then the product name.
          stmt.setInt(1, days);
          stmt.setString(2,productName);
          return (Status[])sqlHelper.loadArray(new Status(), stmt, true);
       } catch (SQLException ex) {
          String errorTxt = "SQL error listing Status objects."; //$NON-NLS-1$
          logger.debug(errorTxt, ex);
          throw new ResourceUnavailableException(errorTxt, ex);
       } finally {
          closeEm(con, stmt, null);
       }
   }

   /**
    * Same search pattern as getListByProduct, keyed on the getter name getNodeSystemIID with the
    * system IID number as text.
    */
   @Override
   public Status[] getListBySystem(SystemIID systemIID) throws ResourceUnavailableException, DataException {

      Status status = new Status();
      Properties props = new Properties();
      props.setProperty("getNodeSystemIID", String.valueOf(systemIID.getID())); //$NON-NLS-1$

      return (Status[])super.search(status, props);
   }

   /**
    * Delegates to the base save without a connection and casts the returned object back to Status.
    */
   @Override
   public Status save(Status status) throws ResourceUnavailableException, DataException {
      return (Status) super.save(status);
   }

   /**
    * Passes the caller's connection through to the base save and casts the result back to Status.
    */
   @Override
   public Status save(Connection con, Status status) throws ResourceUnavailableException, DataException {
      return (Status) super.save(con, status);
   }

   /**
    * Bulk update all rows that have a RBNEVSIID of one value to another value.
    */
   @Override
   public void updateSystemIID(SystemIID oldSystemIID, SystemIID newSystemIID) throws ResourceUnavailableException {
       // Runs one UPDATE over every rbnev row whose evsiid equals the old ID; with old ID 5 and
       // new ID 8, all rows at 5 move to 8 and can no longer be told apart from rows already at 8.
       // A null IID fails on getID inside the try and is wrapped like any other error.
       Connection con = null;
       PreparedStatement stmt = null;// no caching nessesary
       try {
          con = getConnectionOrFail();
          String sql = "UPDATE " + library + ".rbnev SET evsiid=? WHERE evsiid=?";  //$NON-NLS-1$ //$NON-NLS-2$
          stmt = con.prepareStatement(sql);
          stmt.setInt(1, newSystemIID.getID());
          stmt.setInt(2, oldSystemIID.getID());
          // The affected row count is not read, so zero matching rows is not treated as an error.
          stmt.executeUpdate();
       } catch (SQLException ex) {
          String errorTxt = "SQL error updating Statuses by System IID."; //$NON-NLS-1$
          // SQL failures are wrapped into ResourceUnavailableException without being logged,
          // unlike the query methods above.
          throw new ResourceUnavailableException(errorTxt, ex);
       } catch (Exception ex) {
          throw new ResourceUnavailableException("Error updating Statuses by System IID.", ex); //$NON-NLS-1$
       } finally {
          closeEm(con, stmt, null);
       }
   }

   /**
    * Bulk update all statuses that have a product IID of one value to another value
    */
   @Override
   public void updateNodeProductProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException {
       // Same single UPDATE pattern as updateSystemIID, applied to the evpiid column, with the
       // same wrapping of SQL and other errors.
       Connection con = null;
       PreparedStatement stmt = null;// no caching nessesary
       try {
          con = getConnectionOrFail();
          String sql = "UPDATE " + library + ".rbnev SET evpiid=? WHERE evpiid=?";  //$NON-NLS-1$ //$NON-NLS-2$
          stmt = con.prepareStatement(sql);
          stmt.setInt(1, newProductIID.getID());
          stmt.setInt(2, oldProductIID.getID());
          stmt.executeUpdate();
       } catch (SQLException ex) {
          String errorTxt = "SQL error updating Statuses by Product IID."; //$NON-NLS-1$
          throw new ResourceUnavailableException(errorTxt, ex);
       } catch (Exception ex) {
          throw new ResourceUnavailableException("Error updating Statuses by Product IID.", ex); //$NON-NLS-1$
       } finally {
          closeEm(con, stmt, null);
       }
   }

   /**
    * Bulk update all statuses that have a node product IID of one value to another value
    */
   @Override
   public void updateNodeProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException {
       // Same pattern on the evnpiid column, which is also the column the node summaries group by.
       Connection con = null;
       PreparedStatement stmt = null;// no caching nessesary
       try {
          con = getConnectionOrFail();
          String sql = "UPDATE " + library + ".rbnev SET evnpiid=? WHERE evnpiid=?";  //$NON-NLS-1$ //$NON-NLS-2$
          stmt = con.prepareStatement(sql);
          stmt.setInt(1, newProductIID.getID());
          stmt.setInt(2, oldProductIID.getID());
          stmt.executeUpdate();
       } catch (SQLException ex) {
          String errorTxt = "SQL error updating Statuses by Node Product IID."; //$NON-NLS-1$
          throw new ResourceUnavailableException(errorTxt, ex);
       } catch (Exception ex) {
          throw new ResourceUnavailableException("Error updating Statuses by Node Product IID.", ex); //$NON-NLS-1$
       } finally {
          closeEm(con, stmt, null);
       }
   }

   /**
    * Bulk update all statuses that have a host product IID of one value to another value
    */
   @Override
   public void updateHostProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException {
       // Same pattern on the evhpiid column.
       Connection con = null;
       PreparedStatement stmt = null;// no caching nessesary
       try {
          con = getConnectionOrFail();
          String sql = "UPDATE " + library + ".rbnev SET evhpiid=? WHERE evhpiid=?";  //$NON-NLS-1$ //$NON-NLS-2$
          stmt = con.prepareStatement(sql);
          stmt.setInt(1, newProductIID.getID());
          stmt.setInt(2, oldProductIID.getID());
          stmt.executeUpdate();
       } catch (SQLException ex) {
          String errorTxt = "SQL error updating Statuses by Host Product IID."; //$NON-NLS-1$
          throw new ResourceUnavailableException(errorTxt, ex);
       } catch (Exception ex) {
          throw new ResourceUnavailableException("Error updating Statuses by Host Product IID.", ex); //$NON-NLS-1$
       } finally {
          closeEm(con, stmt, null);
       }
   }

   /**
    * Builds the DataSet from a blank Status template with the given filter and sort; unlike
    * getUnlimitedDataSet it passes false and 10000 to the base call. SQL errors become
    * DataSetException.
    */
   @Override
   public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort)
         throws DataSetException {

      Status status = new Status();

      try {
         return super.getDataSet(status, filter, sort, false, 10000);
      } catch(SQLException ex) {
         throw new DataSetException("Unable to retrieve a DataSet.", ex);
      }
   }

   /**
    * Calls the three-argument base getDataSet with the same blank template, filter and sort; SQL
    * errors likewise become DataSetException.
    */
   @Override
   public DataSet getUnlimitedDataSet(UserIdentity userID, DataFilter filter, SortField sort)
         throws DataSetException {
      Status status = new Status();

      try {
         return super.getDataSet(status, filter, sort);
      } catch(SQLException ex) {
         throw new DataSetException("Unable to retrieve a DataSet.", ex);
      }
   }

   /**
    * Builds the sixteen predefined filters by calling getFilter for each index 0 to 15, so array
    * position equals filter type; the user name only affects index 10.
    */
   @Override
   public DataFilter[] getFilters(String userName) {
      DataFilter[] dataFilters = new DataFilter[16];
      for(int i = 0; i < dataFilters.length; i++) {
         dataFilters[i] = getFilter(i, userName);
      }

      return dataFilters;
   }

   @Override
   public DataFilter[] getFilters() {
      return null;
   }

   /**
    * Returns a new DataFilter for types 0 to 15 and null for any other value. Type 0 has no
    * criteria, types 12 to 14 combine two criteria in one array, and the rest use one. Display
    * names come from the resource bundle.
    */
   public DataFilter getFilter(int filterType, String userName) {
      FilterCriteria[] criteria = null;
      DataFilter filter = null;
      switch(filterType) {
         case 0:
            return new DataFilter(rbh.getText("all_statuses")); //$NON-NLS-1$

         // Types 1 and 2 select acknowledged-waiting values "1" and "0"; type 1 is also what
         // getDefaultFilter returns.
         case 1:
         {
            FilterCriteria[] unacknowledgedCriteria = {
               new FilterCriteria("getAcknowledgedWaiting", "1", 0) //$NON-NLS-1$ //$NON-NLS-2$
            };
            DataFilter unacknowledgedFilter = new DataFilter(0, unacknowledgedCriteria);
            unacknowledgedFilter.setDataFilterName(rbh.getText("unacknowledged_statuses")); //$NON-NLS-1$
            return unacknowledgedFilter;
         }
         case 2:
         {
            FilterCriteria[] acknowledgedCriteria = {
               new FilterCriteria("getAcknowledgedWaiting", "0", 0) //$NON-NLS-1$ //$NON-NLS-2$
            };
            DataFilter acknowledgedFilter = new DataFilter(0, acknowledgedCriteria);
            acknowledgedFilter.setDataFilterName(rbh.getText("acknowledged_statuses")); //$NON-NLS-1$
            return acknowledgedFilter;
         }
         case 3:
         {
            // Builds midnight of the current day by rolling each time field back by its own value;
            // roll changes only that field, so the date stays put. Example: 14:37:12.500 becomes
            // 00:37:12.500, then 00:00:12.500, 00:00:00.500 and finally 00:00:00.000.
            Calendar today = new GregorianCalendar();
            today.setTimeInMillis(System.currentTimeMillis());
            today.roll(Calendar.HOUR_OF_DAY, -today.get(Calendar.HOUR_OF_DAY));
            today.roll(Calendar.MINUTE, -today.get(Calendar.MINUTE));
            today.roll(Calendar.SECOND, -today.get(Calendar.SECOND));
            today.roll(Calendar.MILLISECOND, -today.get(Calendar.MILLISECOND));
            Timestamp stamp = new Timestamp(today.getTimeInMillis());
            FilterCriteria[] todaysCriteria = {
               new FilterCriteria("getHostDateTime", stamp, 4) //$NON-NLS-1$
            };
            DataFilter todaysFilter = new DataFilter(0, todaysCriteria);
            todaysFilter.setDataFilterName(rbh.getText("todays_statuses")); //$NON-NLS-1$
            return todaysFilter;
         }
         case 4:
         {
            // Types 4, 5 and 6 select severities "10", "20" and "30", the same values the summary
            // methods count as attention, warning and informational.
            FilterCriteria[] attentionCriteria = {
               new FilterCriteria("getSeverity", "10", 0) //$NON-NLS-1$ //$NON-NLS-2$
            };
            DataFilter attentionFilter = new DataFilter(0, attentionCriteria);
            attentionFilter.setDataFilterName(rbh.getText("attention_statuses")); //$NON-NLS-1$
            return attentionFilter;
         }
         case 5:
         {
            FilterCriteria[] warningCriteria = {
               new FilterCriteria("getSeverity", "20", 0) //$NON-NLS-1$ //$NON-NLS-2$
            };
            DataFilter warningFilter = new DataFilter(0, warningCriteria);
            warningFilter.setDataFilterName(rbh.getText("warning_statuses")); //$NON-NLS-1$
            return warningFilter;
         }
         case 6:
         {
            FilterCriteria[] informationalCriteria = {
               new FilterCriteria("getSeverity", "30", 0) //$NON-NLS-1$ //$NON-NLS-2$
            };
            DataFilter informationalFilter = new DataFilter(0, informationalCriteria);
            informationalFilter.setDataFilterName(rbh.getText("info_statuses")); //$NON-NLS-1$
            return informationalFilter;
         }
         case 7:
         {
            // Types 7, 8 and 9 select reply statuses "1", "2" and "3"; "1" is also the reply
            // status that keeps delete from removing a status.
            FilterCriteria[] replyWaitingCriteria = {
               new FilterCriteria("getReplyStatus", "1", 0) //$NON-NLS-1$ //$NON-NLS-2$
            };
            DataFilter replyWaitingFilter = new DataFilter(0, replyWaitingCriteria);
            replyWaitingFilter.setDataFilterName(rbh.getText("reply_waiting_statuses")); //$NON-NLS-1$
            return replyWaitingFilter;
         }
         case 8:
         {
            FilterCriteria[] replySentCriteria = {
               new FilterCriteria("getReplyStatus", "2", 0) //$NON-NLS-1$ //$NON-NLS-2$
            };
            DataFilter replySentFilter = new DataFilter(0, replySentCriteria);
            replySentFilter.setDataFilterName(rbh.getText("reply_sent_statuses")); //$NON-NLS-1$
            return replySentFilter;
         }
         case 9:
         {
            FilterCriteria[] repliedCriteria = {
               new FilterCriteria("getReplyStatus", "3", 0) //$NON-NLS-1$ //$NON-NLS-2$
            };
            DataFilter repliedFilter = new DataFilter(0, repliedCriteria);
            repliedFilter.setDataFilterName(rbh.getText("replied_statuses")); //$NON-NLS-1$
            return repliedFilter;
         }
         case 10:
         {
            // The user name match is case-insensitive; when userName is null, as when reached
            // through getFilter(int) or getDefaultFilter, the criterion carries a null value.
            FilterCriteria myFilterCriteria = new FilterCriteria("getAssignedTo", userName, 0); //$NON-NLS-1$
            myFilterCriteria.setIgnoreCase(true);
            FilterCriteria[] myCriteria = {
               myFilterCriteria
            };
            DataFilter myFilter = new DataFilter(0, myCriteria);
            myFilter.setDataFilterName(rbh.getText("my_statuses")); //$NON-NLS-1$
            return myFilter;
         }
         case 11:
         {
            // Unassigned (type 11) and assigned (type 15) both test getAssignedTo against an empty
            // string and differ only in the third argument, 0 here and 1 there.
            FilterCriteria[] unassignedCriteria = {new FilterCriteria("getAssignedTo", "", 0)}; //$NON-NLS-1$ //$NON-NLS-2$
            DataFilter unassignedFilter = new DataFilter(0, unassignedCriteria);
            unassignedFilter.setDataFilterName(rbh.getText("unassigned_statuses")); //$NON-NLS-1$
            return unassignedFilter;
         }
         case 12:
            // Types 12 to 14 reuse the shared criteria and filter variables and pair
            // acknowledged-waiting "1" with one severity each: "10", "20" and "30".
            criteria = new FilterCriteria[]{new FilterCriteria("getAcknowledgedWaiting", "1", 0), //$NON-NLS-1$ //$NON-NLS-2$
            new FilterCriteria("getSeverity", "10", 0)}; //$NON-NLS-1$ //$NON-NLS-2$
            filter = new DataFilter(0, criteria);
            filter.setDataFilterName(rbh.getText("unack_attention_statuses")); //$NON-NLS-1$
            return filter;
         case 13:
            criteria = new FilterCriteria[]{new FilterCriteria("getAcknowledgedWaiting", "1", 0), //$NON-NLS-1$ //$NON-NLS-2$
            new FilterCriteria("getSeverity", "20", 0)}; //$NON-NLS-1$ //$NON-NLS-2$
            filter = new DataFilter(0, criteria);
            filter.setDataFilterName(rbh.getText("unack_warning_statuses")); //$NON-NLS-1$
            return filter;
         case 14:
            criteria = new FilterCriteria[]{new FilterCriteria("getAcknowledgedWaiting", "1", 0), //$NON-NLS-1$ //$NON-NLS-2$
            new FilterCriteria("getSeverity", "30", 0)}; //$NON-NLS-1$ //$NON-NLS-2$
            filter = new DataFilter(0, criteria);
            filter.setDataFilterName(rbh.getText("unack_info_statuses")); //$NON-NLS-1$
            return filter;
         case 15:
         {
            FilterCriteria[] assignedCriteria = {new FilterCriteria("getAssignedTo", "", 1)}; //$NON-NLS-1$ //$NON-NLS-2$
            DataFilter assignedFilter = new DataFilter(0, assignedCriteria);
            assignedFilter.setDataFilterName(rbh.getText("assigned_statuses")); //$NON-NLS-1$
            return assignedFilter;
         }
      }

      // Reached only for filter types outside 0 to 15, including negative ones.
      return null;
   }

   /**
    * Builds eleven filter fields in a fixed order. Lookup failures for product defaults, user
    * applications or nodes are logged at debug level and leave that list empty rather than failing
    * the call.
    */
   public FilterField[] getFilterFields() {

      String[] products = null;
      Vector<String> productVector = new Vector<String>();

      ProductDefaults[] productDefaultsList = null;
      try {
         productDefaultsList = productDefaultsDM.getList();
      } catch(Exception ex) {
         logger.debug("Error retrieving a Product Defaults list", ex); //$NON-NLS-1$
      }

      UserApplication[] userApplicationList = null;
      try {
         userApplicationList = userApplicationDM.getList();
      } catch(Exception ex) {
         logger.debug("Error retrieving a User Application list", ex); //$NON-NLS-1$
      }

      // Product default names and user application names go into one list, so a name present in
      // both sources appears twice in the choices.
      if(productDefaultsList != null && productDefaultsList.length > 0) {
         for(int i = 0; i < productDefaultsList.length; i++) {
            productVector.addElement(productDefaultsList[i].getName());
         }
      }

      if(userApplicationList != null && userApplicationList.length > 0) {
         for(int i = 0; i < userApplicationList.length; i++) {
            productVector.addElement(userApplicationList[i].getName());
         }
      }

      products = new String[productVector.size()];
      productVector.toArray(products);
      // Sorted alphabetically so the choice list is ordered regardless of which source a name came
      // from.
      if(products.length > 1) {
         Arrays.sort(products);
      }

      Node[] nodeList = null;
      String[] nodeNames = null;
      Integer[] nodePIIDs = null;
      try {
         nodeList = nodeDM.getList(true, false);
      } catch(Exception ex) {
         logger.debug("Error retrieving a Node list", ex); //$NON-NLS-1$
      }

      // Node alias names are the displayed choices while the matching product IIDs are the values,
      // kept in parallel arrays at the same index.
      if(nodeList != null && nodeList.length > 0) {
         nodeNames = new String[nodeList.length];
         nodePIIDs = new Integer[nodeList.length];

         for(int i = 0; i < nodeList.length; i++) {
            nodeNames[i] = nodeList[i].getAliasName();
            nodePIIDs[i] = new Integer(nodeList[i].getProductIIDInt());
         }
      }


         FilterField[] fields = new FilterField[11];

         // With no nodes, slot 0 stays null in the returned array, so callers see a null entry
         // instead of a node field.
         if(nodeNames != null && nodeNames.length > 0) {
            fields[0] = new FilterFieldList(rbh.getStdMsg("node_noun"), "getNodeProductIID", nodeNames, nodePIIDs); //$NON-NLS-1$ //$NON-NLS-2$
         }

         // Without any product names the product field falls back to free text entry instead of a
         // choice list; the name list serves as both labels and values.
         if(products != null && products.length > 0) {
            fields[1] = new FilterFieldList(rbh.getStdMsg("product"), "getProductName", products, products); //$NON-NLS-1$ //$NON-NLS-2$
         } else {
            fields[1] = new FilterFieldString(rbh.getStdMsg("product"), "getProductName", 50, true, false, 1); //$NON-NLS-1$ //$NON-NLS-2$
         }

         // Acknowledge waiting, severity and reply status take their display strings and values
         // from the constants and helpers on Status.
         fields[2] = new FilterFieldList(rbh.getText("acknowledge_waiting"), "getAcknowledgedWaiting", //$NON-NLS-1$ //$NON-NLS-2$
               Status.ACKNOWLEDGE_WAITING_STRINGS, Status.ACKNOWLEDGE_WAITING_VALUES);

         fields[3] = new FilterFieldList(rbh.getStdMsg("severity"), "getSeverity", Status.SEVERITY_STRINGS, //$NON-NLS-1$ //$NON-NLS-2$
               Status.getAllSeverityValues());

         fields[4] = new FilterFieldTimestamp(rbh.getText("host_date_time"), "getHostDateTime", 4); //$NON-NLS-1$ //$NON-NLS-2$
         fields[5] = new FilterFieldTimestamp(rbh.getText("node_date_time"), "getNodeDateTime", 4); //$NON-NLS-1$ //$NON-NLS-2$
         fields[6] = new FilterFieldString(rbh.getText("text"), "getText", 1024, true, true, 0); //$NON-NLS-1$ //$NON-NLS-2$

         fields[7] = new FilterFieldList(rbh.getText("reply_status"), "getReplyStatus", Status.REPLY_STATUS_STRINGS, //$NON-NLS-1$ //$NON-NLS-2$
               Status.getAllReplyStatusValues());

         fields[8] = new FilterFieldString(rbh.getText("assigned_to"), "getAssignedTo", 10, false, false, 1); //$NON-NLS-1$ //$NON-NLS-2$
         fields[9] = new FilterFieldString(rbh.getText("ticket"), "getTicket", 1024, false, true, 0); //$NON-NLS-1$ //$NON-NLS-2$
         fields[10] = new FilterFieldString(rbh.getText("notes"), "getNotes", 1024, false, true, 0); //$NON-NLS-1$ //$NON-NLS-2$
         return fields;
   }


   /**
    * Sort fields are derived generically by the SQL helper from a blank Status.
    */
   public SortField[] getSortFields() {
      return sqlHelper.buildGenericSortFields(new Status());
   }


   /**
    * Delegates to getFilter(1), which through getFilter(int) yields the unacknowledged filter with
    * a null user name.
    */
   @Override
   public DataFilter getDefaultFilter() {
      // the unacknowledged statuses filter
      return getFilter(1);
   }

   /**
    * Counts rows with evackw '1' for one node, grouped by evsev, and copies each count into the
    * matching severity slot: "10" attention, "20" warning, "30" informational. Other severity
    * values are ignored, and a severity with no rows is not set.
    */
   @Override
   public StatusSummary getStatusSummaryForNode(ProductIID nodeProductPIID) throws ResourceUnavailableException, BadDataArrayException {
       Connection con = null;
       PreparedStatement stmt = null;// no caching nessesary

       ResultSet rs = null;

       try {
          con = getConnectionOrFail();
          String sql = "select " + //$NON-NLS-1$
          "evsev, " + //$NON-NLS-1$
          "count(evsev) sts_count " + //$NON-NLS-1$
          "from " + library + ".rbnev " + //$NON-NLS-1$ //$NON-NLS-2$
          "where evnpiid = ? and evackw = '1' " + //$NON-NLS-1$
          " group by evsev "; //$NON-NLS-1$
          stmt = con.prepareStatement(sql);

          stmt.setInt(1, nodeProductPIID.getID());

          rs = stmt.executeQuery();

          StatusSummary nodeStatusSummary = new StatusSummary();
          // The summary is tagged with the node's product IID even when no rows match, so callers
          // always get an identified summary back.
          nodeStatusSummary.setProductIIDInt(nodeProductPIID.getID());

          while(rs.next()) {
             String severity = rs.getString("evsev"); //$NON-NLS-1$
             int statusCount = rs.getInt("sts_count"); //$NON-NLS-1$

             if(severity.equalsIgnoreCase("30")) { //$NON-NLS-1$
                nodeStatusSummary.setNumberOfInfoStatuses(statusCount);
             } else if(severity.equalsIgnoreCase("20")) { //$NON-NLS-1$
               nodeStatusSummary.setNumberOfWarningStatuses(statusCount);
            } else if(severity.equalsIgnoreCase("10")) { //$NON-NLS-1$
               nodeStatusSummary.setNumberOfAttentionStatuses(statusCount);
            }
          }

          return nodeStatusSummary;

       } catch (SQLException ex) {
          String errorTxt = "SQL error counting node statuses."; //$NON-NLS-1$
          logger.debug(errorTxt, ex);
          throw new ResourceUnavailableException(errorTxt, ex);
       } finally {
          closeEm(con, stmt, rs);
       }
   }

   /**
    * Same grouping and severity mapping as getStatusSummaryForNode, but over all rows with evackw
    * '1', tagged with the host product IID.
    */
   @Override
   public StatusSummary getStatusSummaryForHost() throws ResourceUnavailableException, BadDataArrayException {
       Connection con = null;
       PreparedStatement stmt = null;// no caching nessesary

       ResultSet rs = null;

       try {
          con = getConnectionOrFail();
          String sql = "select " + //$NON-NLS-1$
          "evsev, " + //$NON-NLS-1$
          "count(evsev) sts_count " + //$NON-NLS-1$
          "from " + library + ".rbnev " + //$NON-NLS-1$ //$NON-NLS-2$
          "where evackw = '1'" + //$NON-NLS-1$
          " group by evsev "; //$NON-NLS-1$
          stmt = con.prepareStatement(sql);


          rs = stmt.executeQuery();

          StatusSummary hostStatusSummary = new StatusSummary();
          hostStatusSummary.setProductIIDInt(ProductIID.HOST_PIID.getID());

          while(rs.next()) {
             String severity = rs.getString("evsev"); //$NON-NLS-1$
             int statusCount = rs.getInt("sts_count"); //$NON-NLS-1$

             if(severity.equalsIgnoreCase("30")) { //$NON-NLS-1$
                hostStatusSummary.setNumberOfInfoStatuses(statusCount);
             } else if(severity.equalsIgnoreCase("20")) { //$NON-NLS-1$
               hostStatusSummary.setNumberOfWarningStatuses(statusCount);
            } else if(severity.equalsIgnoreCase("10")) { //$NON-NLS-1$
               hostStatusSummary.setNumberOfAttentionStatuses(statusCount);
            }
          }

          return hostStatusSummary;

       } catch (SQLException ex) {
          String errorTxt = "SQL error counting host statuses."; //$NON-NLS-1$
          logger.debug(errorTxt, ex);
          throw new ResourceUnavailableException(errorTxt, ex);
       } finally {
          closeEm(con, stmt, rs);
       }
   }

   /**
    * Returns the host summary at index 0 followed by one summary per node that has evackw '1'
    * rows, in ascending evnpiid order, built from two queries on one connection.
    */
   @Override
   public StatusSummary[] getStatusSummaryForHostAndNodes() throws ResourceUnavailableException, BadDataArrayException {
      Vector<StatusSummary> summary = new Vector<StatusSummary>();
      StatusSummary hostStatusSummary = null;

      Connection con = null;
      PreparedStatement stmt = null;// no caching nessesary

      ResultSet rs = null;

      try {
         con = getConnectionOrFail();
         String sql = "select " + //$NON-NLS-1$
         "evsev, " + //$NON-NLS-1$
         "count(evsev) sts_count " + //$NON-NLS-1$
         "from " + library + ".rbnev " + //$NON-NLS-1$ //$NON-NLS-2$
         "where evackw = '1'" + //$NON-NLS-1$
         " group by evsev "; //$NON-NLS-1$
         stmt = con.prepareStatement(sql);


         rs = stmt.executeQuery();

         hostStatusSummary = new StatusSummary();
         hostStatusSummary.setProductIIDInt(ProductIID.HOST_PIID.getID());

         while(rs.next()) {
            String severity = rs.getString("evsev"); //$NON-NLS-1$
            int statusCount = rs.getInt("sts_count"); //$NON-NLS-1$

            if(severity.equalsIgnoreCase("30")) { //$NON-NLS-1$
               hostStatusSummary.setNumberOfInfoStatuses(statusCount);
            } else if(severity.equalsIgnoreCase("20")) { //$NON-NLS-1$
              hostStatusSummary.setNumberOfWarningStatuses(statusCount);
           } else if(severity.equalsIgnoreCase("10")) { //$NON-NLS-1$
              hostStatusSummary.setNumberOfAttentionStatuses(statusCount);
           }
         }

         // The host totals always occupy index 0, before any node rows are read.
         summary.add(0, hostStatusSummary);

         sql = "select " + //$NON-NLS-1$
         "evnpiid, " + //$NON-NLS-1$
         "evsev, " + //$NON-NLS-1$
         "count(evsev) sts_count " + //$NON-NLS-1$
         "from " + library + ".rbnev " + //$NON-NLS-1$ //$NON-NLS-2$
         "where evackw = '1'" + //$NON-NLS-1$
         " group by evnpiid, evsev order by evnpiid "; //$NON-NLS-1$
         // The first result set and statement are closed before the variables are reused, because
         // the finally block only closes the last ones assigned.
         rs.close();
         stmt.close();

         stmt = con.prepareStatement(sql);

         rs = stmt.executeQuery();


         // nodeNum is the next insert position after the host entry; a node's summary is added
         // only when a row for a different node arrives, which relies on the query ordering rows
         // by evnpiid.
         int nodeNum = 1;
         StatusSummary nodeStatusSummary = null;

         while(rs.next()) {
            int piid = rs.getInt("evnpiid"); //$NON-NLS-1$
            String severity = rs.getString("evsev"); //$NON-NLS-1$
            int statusCount = rs.getInt("sts_count"); //$NON-NLS-1$

            // Rows with evnpiid zero or negative are skipped, so their counts appear only in the
            // host summary.
            if(piid > 0) { // found a node

               // Example: rows (5, "10", 2), (5, "30", 4), (7, "20", 1) give node 5 with 2
               // attention and 4 informational, added at index 1 when node 7 appears, and node 7
               // with 1 warning, added after the loop at index 2.
               if(nodeStatusSummary == null || piid != nodeStatusSummary.getProductIID().getID()) {
                  if(nodeStatusSummary == null) {
                     nodeStatusSummary = new StatusSummary();
                  } else {
                     summary.add(nodeNum++, nodeStatusSummary);
                     nodeStatusSummary = new StatusSummary();
                  }
               }
               nodeStatusSummary.setProductIIDInt(piid);

               if(severity.equalsIgnoreCase("30")) { //$NON-NLS-1$
                  nodeStatusSummary.setNumberOfInfoStatuses(statusCount);
               } else if(severity.equalsIgnoreCase("20")) { //$NON-NLS-1$
                  nodeStatusSummary.setNumberOfWarningStatuses(statusCount);
               } else if(severity.equalsIgnoreCase("10")) { //$NON-NLS-1$
                  nodeStatusSummary.setNumberOfAttentionStatuses(statusCount);
               }
            }
         }
         // The last node built in the loop has not been added yet, so it is appended here; a null
         // summary means no node rows were found.
         if(nodeStatusSummary != null && !summary.contains(nodeStatusSummary)) {
            summary.add(nodeNum++, nodeStatusSummary);
         }

         StatusSummary[] list = new StatusSummary[summary.size()];
         if(summary.isEmpty()) {
            return new StatusSummary[0];
         } else {
            return summary.toArray(list);
         }

      } catch (SQLException ex) {
         String errorTxt = "SQL error counting host statuses."; //$NON-NLS-1$
         logger.debug(errorTxt, ex);
         throw new ResourceUnavailableException(errorTxt, ex);
      } finally {
         closeEm(con, stmt, rs);
      }
   }

   /**
    * Convenience form that builds the filter with no user name, so type 10 gets a null assigned-to
    * value.
    */
   @Override
   public DataFilter getFilter(int filterType) {
      return getFilter(filterType, null);
   }
}
