/*
 * Applies data-replication requests, which are inserts, updates or deletes of column values, to a
 * table in a given library by generating SQL from each request's entries. A single insert goes to
 * the insert helper when one was supplied. Every other request is wrapped in an array and applied
 * over one shared connection, where its change type picks a builder that writes the SQL, binds
 * values (decoding encoded entries first) and executes it. A failing request is logged and skipped
 * so the rest of the batch still runs. Successful requests are marked as processed by the host and
 * their entries cleared. Insert keeps a weak reference to its statement across calls, so instances
 * hold state between calls.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.DataReplicationEntry;
import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.core.network.HostDataReplicationRequestDM;
import com.elratia.network.core.dm.DataReplicationInsertHelperDM;
import com.ibm.as400.access.CharConverter;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostDataReplicationRequestDMJdbc extends AbstractDatabaseManager implements HostDataReplicationRequestDM {

  private static final Logger logger = LogManager.getLogger(HostDataReplicationRequestDMJdbc.class);

  /**
   * Optional insert helper; it stays null when the two-argument constructor is used, and then
   * inserts take the generic SQL path.
   */
  private DataReplicationInsertHelperDM insertTurboBoost;
  /**
   * Target library used by the single-argument replicateData.
   */
  protected String library;

  private DataReplicationRequest lastInsertDataRep;
  /**
   * Weakly holds the statement built by the last insert, so the cache does not keep it reachable;
   * it is reset to null whenever a new statement is built.
   */
  private WeakReference insertWeakRef;

  public HostDataReplicationRequestDMJdbc(String dbUrl, String libraryName) {
    this(dbUrl, libraryName, null);
  }

  public HostDataReplicationRequestDMJdbc(String dbUrl, String libraryName, DataReplicationInsertHelperDM insertTurboBoost) {
    super(dbUrl);
    this.library = libraryName;
    this.insertTurboBoost = insertTurboBoost;
    setName("NETWORK.HostDataReplicationRequestManager");
  }

  public void replicateData(DataReplicationRequest request) throws ResourceUnavailableException {
    // Apply against this manager's own library.
    replicateData(request, this.library);
  }

  /**
   * Goes through the single-request defaultApply, so an insert here may be handed to the helper.
   */
  public void replicateData(DataReplicationRequest request, String libraryName) throws ResourceUnavailableException {

    defaultApply(request, libraryName);

  }

  /**
   * Arrays always take the generic path, so inserts in a batch never reach the helper.
   */
  public void replicateData(DataReplicationRequest[] requestList, String libraryName)
      throws ResourceUnavailableException {

    defaultApply(requestList, libraryName);

  }

  protected void defaultApply(DataReplicationRequest request, String libraryName) throws ResourceUnavailableException {
    // Inserts go through the helper when one was supplied.
    if ((request.getChangeType() == DataReplicationRequest.INSERT) && (insertTurboBoost != null)) {
      this.insertTurboBoost.defaultInsert(request);

    } else {
      // Wrapping the request in a one-element array gives it the same connection handling and
      // per-request error logging as a batch.
      defaultApply(new DataReplicationRequest[] {request}, libraryName);
    }
  }

  /**
   * Uses one connection for the whole batch and closes it in finally. Only a failure to get the
   * connection propagates; an exception from any single request is caught and logged. Example:
   * with three requests where the second throws, the first and third are marked processed and
   * cleared, while the second keeps its entries and its unset flag.
   */
  protected void defaultApply(DataReplicationRequest[] requestArray, String libraryName)
      throws ResourceUnavailableException {

    Connection con = null;

    try {
      con = getConnectionOrFail();
      for (int i = 0; i < requestArray.length; i++) {
        String productName = requestArray[i].getProductName();
        String productRelease = requestArray[i].getProductRelease();
        String nodeLibrary = requestArray[i].getLibraryName();
        String tableName = requestArray[i].getTableName();
        if (logger.isDebugEnabled()) {
          String logMessage = "Request #" + (i + 1) + ":" + productName + "-" + productRelease + ":" + nodeLibrary + "-"
              + tableName;
          logger.debug(logMessage);
        }
        try {
          defaultApply(requestArray[i], libraryName, con);
          // Flag and clear run only after a successful apply; the failing request keeps its
          // entries so the debug log below can print them.
          requestArray[i].setProcessedByHost(true);
          requestArray[i].clearEntries();
        } catch (Exception ex) {
          logger.error("Unable to apply the changes in a Data Replication Request in Table " + tableName
              + " for Product " + productName, ex);
          if (logger.isDebugEnabled()) {
            logger.debug("Failing Data Replication Request has type " + requestArray[i].getChangeType()
                + " and the following entries:");
            DataReplicationEntry[] entryList = requestArray[i].getEntries();
            for (int x = 0; x < entryList.length; x++) {
              logger.debug("Column: " + entryList[x].getColumnName() + " Original Value: "
                  + entryList[x].getOriginalValue() + " New Value: " + entryList[x].getNewValue());
            }
          }
        }
      }
    } finally {
      closeEm(con, null, null);
    }
  }

  /**
   * Dispatches on change type. The variable what names the operation in the wrapper message. Any
   * exception is rewrapped as ResourceUnavailableException, including the unknown-type one, which
   * then ends up nested inside a second one, and the IllegalArgumentException for empty entries.
   */
  protected void defaultApply(DataReplicationRequest request, String libraryName, Connection con)
      throws ResourceUnavailableException {

    int changeType = request.getChangeType();
    String what = "apply";

    try {
      switch (changeType) {
        case DataReplicationRequest.INSERT:
          what = "insert";
          _defaultInsert(con, request, libraryName);
          break;
        case DataReplicationRequest.UPDATE:
          what = "update";
          _defaultUpdate(con, request, libraryName);
          break;
        case DataReplicationRequest.DELETE:
          what = "delete";
          _defaultDelete(con, request, libraryName);
          break;
        default:
          throw new ResourceUnavailableException("The change type in the request is not valid: " + changeType, null);
      }
    } catch (Exception ex) {
      throw new ResourceUnavailableException("Unable to " + what + " the replication request.", ex);
    }
  }

  /**
   * Builds a WHERE clause from every entry's column, joined by "and" and bound to original values.
   * Example: columns A and B on table T give "delete from LIB.T where A=? and B=?". Requests with
   * no entries are rejected, since the WHERE clause would be empty.
   */
  private void _defaultDelete(Connection con, DataReplicationRequest request, String libraryName) throws SQLException {

    DataReplicationEntry[] entries = request.getEntries();

    if ((entries == null) || (entries.length == 0)) {
      throw new IllegalArgumentException(
          "Unable to process the delete-data replication request because it contains no entries.");
    }

    StringBuffer sb = new StringBuffer();

    sb.append("delete from ");
    sb.append(libraryName);
    sb.append(".");
    sb.append(request.getTableName());
    sb.append(" where ");
    for (int i = 0; i < entries.length; i++) {
      if (i > 0) {
        sb.append(" and ");
      }
      sb.append(entries[i].getColumnName());
      sb.append("=?");
    }

    String sql = sb.toString();
    if (logger.isTraceEnabled()) {
      logger.trace("Generated SQL is: " + sql);
    }

    PreparedStatement ps = null;
    try {
      ps = con.prepareStatement(sql);
      for (int i = 0; i < entries.length; i++) {
        if (entries[i].isEncoded()) {
          if (logger.isTraceEnabled()) {
            logger.trace("This Data Replication Entry needs to be decoded prior to being processed");
          }
          // Decoding replaces the entry's values in place, so the value read next is the converted
          // one.
          convertEntry(entries[i]);

        }
        Object obj = entries[i].getOriginalValue();

        if (logger.isTraceEnabled()) {
          logger
              .trace("Setting parameter " + (i + 1) + ": " + entries[i].getColumnName() + " = " + obj.toString());
        }

        ps.setObject(i + 1, obj);
      }
      ps.executeUpdate();
    } finally {
      closeEm(null, ps, null);
    }
  }

  /**
   * Builds the column list and value list in entry order. When an entry supplies its own SQL
   * placeholder text, that text is used in place of "?". Example: columns C1 and C2 with no
   * placeholders give "insert into LIB.T (C1, C2) values (?, ?)".
   */
  private void _defaultInsert(Connection con, DataReplicationRequest request, String libraryName) throws SQLException {

    DataReplicationEntry[] entries = request.getEntries();

    if ((entries == null) || (entries.length == 0)) {
      throw new IllegalArgumentException(
          "Unable to process the insert-data replication request because it contains no entries.");
    }

    PreparedStatement ps = null;

    // Try to reuse the cached statement when the request has the same shape
    if (lastInsertDataRep != null && lastInsertDataRep.isSimilar(request)) {
      if (insertWeakRef != null) {
        ps = (PreparedStatement) insertWeakRef.get();

      }
      if (ps != null) {
        // A statement belongs to its connection, so a statement from another batch's connection
        // cannot be used here.
        if (con == ps.getConnection()) {
          try {
            ps.clearWarnings();
            logger.trace("Reusing previous insert PreparedStatement");
          } catch (SQLException ex) {
            ps = null; // Cached statement is no longer usable.
          }
        } else {
          ps = null;
        }
      }
    }

    if (ps == null) {
      // Have to build a new one
      insertWeakRef = null;

      StringBuffer sb = new StringBuffer();

      sb.append("insert into ");
      sb.append(libraryName);
      sb.append(".");
      sb.append(request.getTableName());
      sb.append(" (");

      for (int i = 0; i < entries.length; i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(entries[i].getColumnName());
      }

      sb.append(") values (");

      for (int i = 0; i < entries.length; i++) {
        if (i > 0) {
          sb.append(", ");
        }
        if (entries[i].getSqlPlaceholder() != null) {

          sb.append(entries[i].getSqlPlaceholder());

        } else {
          sb.append("?");
        }
      }

      sb.append(")");

      String sql = sb.toString();
      if (logger.isTraceEnabled()) {
        logger.trace("Generated SQL is: " + sql);
      }
      ps = con.prepareStatement(sql);

    }

    try {
      for (int i = 0; i < entries.length; i++) {
        if (entries[i].isEncoded()) {
          if (logger.isTraceEnabled()) {
            logger.trace("This Data Replication Entry needs to be decoded prior to being processed");
          }
          convertEntry(entries[i]);

        }
        Object obj = entries[i].getNewValue();

        if (logger.isTraceEnabled()) {
          logger.trace("Setting parameter " + (i + 1) + ": " + entries[i].getColumnName() + " = " + obj.toString());
        }

        ps.setObject(i + 1, obj);
      }

      ps.executeUpdate();
    } finally {
      closeEm(null, ps, null);
    }

    // Caches only a statement built in this call; a reused one is already referenced.
    if (insertWeakRef == null) {
      insertWeakRef = new WeakReference(ps);
    }
  }

  /**
   * Each entry appears in both the SET and WHERE clauses. New values bind to parameters 1 to n and
   * original values to n+1 to 2n. Example with columns A and B: "update LIB.T set A=?, B=? where
   * A=? and B=?", with new A and B at 1 and 2 and original A and B at 3 and 4.
   */
  private void _defaultUpdate(Connection con, DataReplicationRequest request, String libraryName) throws SQLException {

    DataReplicationEntry[] entries = request.getEntries();

    if ((entries == null) || (entries.length == 0)) {
      throw new IllegalArgumentException(
          "Unable to process the update-data replication request because it contains no entries.");
    }

    StringBuffer sb = new StringBuffer();

    sb.append("update ");
    sb.append(libraryName);
    sb.append(".");
    sb.append(request.getTableName());
    sb.append(" set ");
    for (int i = 0; i < entries.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(entries[i].getColumnName());
      sb.append("=?");
    }
    sb.append(" where ");
    for (int i = 0; i < entries.length; i++) {
      if (i > 0) {
        sb.append(" and ");
      }
      sb.append(entries[i].getColumnName());
      sb.append("=?");
    }

    String sql = sb.toString();
    if (logger.isTraceEnabled()) {
      logger.trace("Generated SQL is: " + sql);
    }

    PreparedStatement ps = null;
    try {
      ps = con.prepareStatement(sql);
      for (int i = 0; i < entries.length; i++) {
        if (entries[i].isEncoded()) {
          if (logger.isTraceEnabled()) {
            logger.trace("This Data Replication Entry needs to be decoded prior to being processed");
          }
          convertEntry(entries[i]);
        }

        // new values fill the "set" parameters, original values the "where" parameters
        int newParamNumber = i + 1;
        Object newObjValue = entries[i].getNewValue();
        // Example: with two entries and i = 1, the new value goes to parameter 2 and the original
        // to parameter 4.
        int oldParamNumber = entries.length + newParamNumber;
        Object oldObjValue = entries[i].getOriginalValue();

        if (logger.isTraceEnabled()) {
          logger.trace(
              "Setting new parameter " + newParamNumber + ": " + entries[i].getColumnName() + " = " + newObjValue
                  .toString());
          logger.trace(
              "Setting old parameter " + oldParamNumber + ": " + entries[i].getColumnName() + " = " + oldObjValue
                  .toString());
        }
        ps.setObject(oldParamNumber, oldObjValue);
        ps.setObject(newParamNumber, newObjValue);

      }
      ps.executeUpdate();
    } finally {
      closeEm(null, ps, null);
    }

  }

  /**
   * Takes each string value's bytes in the platform default charset and reads them back through
   * CharConverter, replacing the entry's original and new values in place. Null or empty values
   * become "". Any exception, such as a value that is not a String, is logged and swallowed,
   * leaving the entry unchanged or, if the failure comes after the original value was set, partly
   * converted.
   */
  private void convertEntry(DataReplicationEntry entry) {

    // Values are EBCDIC (CCSID 37) bytes; only convert when not running on OS/400
    if (System.getProperty("os.name").indexOf("OS400") == -1) {

      try {
        String originalValue = (String) entry.getOriginalValue();
        String newValue = (String) entry.getNewValue();

        // One converter is built per entry conversion and shared by both values.
        CharConverter cc37 = new CharConverter(37);

        if ((originalValue != null) && (originalValue.length() > 0)) {

          entry.setOriginalValue(cc37.byteArrayToString(originalValue.getBytes()));

        } else {
          entry.setOriginalValue("");
        }

        if (logger.isTraceEnabled()) {
          logger.trace("Converted Data Replication Entry's Original Value from " + originalValue + " to "
              + entry.getOriginalValue() + "for column " + entry.getColumnName());
        }

        if ((newValue != null) && (newValue.length() > 0)) {

          entry.setNewValue(cc37.byteArrayToString(newValue.getBytes()));

        } else {
          entry.setNewValue("");
        }

        if (logger.isTraceEnabled()) {
          logger.trace("Converted Data Replication Entry's New Value from " + newValue + " to " + entry
              .getNewValue() + "for column " + entry.getColumnName());
        }
      } catch (Exception ex) {
        logger.error("Error converting binary data.", ex);
      }

    }

  }
}
