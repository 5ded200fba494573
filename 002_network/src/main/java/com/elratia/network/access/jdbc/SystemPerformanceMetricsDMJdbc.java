/*
 * Reads performance collection tables over JDBC and turns each selected column into a
 * PerformanceMetrics object carrying a numeric metrics key, a collection interval number and a
 * timestamp. getMetrics returns per-interval values for one collection member. getSummaryMetrics
 * returns avg/min/max aggregates since midnight, taken over the members of a given day and the day
 * before. Each has a wrapper that takes a connection from getConnectionOrFail, delegates to the
 * connection-taking overload and closes the connection in a finally block. Both overloads reach
 * file members through aliases created in QTEMP and drop those aliases before each return that
 * follows alias setup. An empty or failing query usually makes a method return null; in
 * getMetrics, a failure of the second job query only leaves out its two metrics.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.dm.CharConverterAM;
import com.elratia.network.core.dm.SystemPerformanceMetricsDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * database manager for system performance metrics data
 */
public class SystemPerformanceMetricsDMJdbc extends AbstractHelpingDatabaseManager implements
    SystemPerformanceMetricsDM {

  /**
   * Shared by all instances; used only at debug and trace level, for failures that are swallowed
   * and for the generated SQL.
   */
  private static Logger logger = LogManager.getLogger(SystemPerformanceMetricsDMJdbc.class);

  /**
   * Configured in the constructor to print integers as exactly eight digits without separators.
   * For example, 42 becomes "00000042", and the high-order digits of a longer number are dropped,
   * so 123456789 becomes "23456789".
   */
  private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

  /**
   * Fully qualified names of the collection files. Every getMetrics or getSummaryMetrics call
   * rebuilds them from the library name it is given, so nothing carries over from an earlier call.
   */
  private String systemTableName;
  private String jobTableName;
  private String supplementalTableName;

  /**
   * Unqualified file names; each is joined to a library name with a dot to form a table reference.
   */
  private final String QAPMSYSTEM = "QAPMSYSTEM";
  private final String QAPMJOBL = "QAPMJOBL";
  private final String RBNPFRSYS = "RBNPFRSYS";

  /**
   * Converts the raw bytes of the dtetim columns to a String before
   * PerformanceMetrics.getTimeForMetric parses them. The lookup happens once, at construction, so
   * a manager registered later is not seen.
   */
  private CharConverterAM charConverterAM;

  /**
   * Scratch holder for the intnum of the row being read. The query loops overwrite it row by row,
   * and the summary queries set it to 0.
   */
  private int collectionIntervalNumber = 0;

  private String dateTime = null;

  /**
   * Constructor
   * 
   * @param url the database url
   * @param libraryName the library holding the supplemental performance file
   * @param helper helper to assist with SQLExceptions
   */
  public SystemPerformanceMetricsDMJdbc(String url, String libraryName, SQLManagerHelper helper) {

    // The superclass keeps the url, library name and helper. The inherited library field is used
    // later to qualify the rbnpfrb table.
    super(url, libraryName, helper);

    // Registers this manager under a fixed name.
    setName("NETWORK.SystemPerformanceMetricsDM");

    // Format the suffix as integers with leading zeroes if necessary.
    suffixFormat.setMaximumIntegerDigits(8);
    // Setting both the minimum and the maximum to 8 fixes the width, so shorter values are
    // zero-padded and longer ones are cut on the left.
    suffixFormat.setMinimumIntegerDigits(8);
    suffixFormat.setGroupingUsed(false); // No separators in integer format.

    // The supplemental table always lives in the library passed to this constructor, not in the
    // collection library given to the query methods.
    supplementalTableName = libraryName + "." + RBNPFRSYS;

    // The registry is searched by name prefix, so any manager whose name begins with this string
    // can be returned.
    charConverterAM =
        (CharConverterAM) ManagerRegistry.getManagerStartsWith("NETWORK.CharConverterAM");
  }

  /**
   * Runs DROP ALIAS on its own statement. Every exception is caught and logged at debug level, so
   * callers may drop an alias that was never created, or was already dropped, without the method
   * failing.
   */
  public void dropAlias(Connection con, String alias) {

    try {
      String dropAliasString = "DROP ALIAS " + alias;
      Statement dropAliasStatement = con.createStatement();
      dropAliasStatement.executeUpdate(dropAliasString);
    } catch (Exception ex) {
      // A failed drop is not reported to the caller; the method simply returns.
      logger.debug("An error occured during DROP ALIAS for " + alias);
    }
  }

  /**
   * Drops each alias in list order, and each drop is isolated by dropAlias, so one failure does
   * not stop the rest.
   */
  private void dropAliases(Connection con, List<String> aliases) {
    for (String alias : aliases) {
      dropAlias(con, alias);
    }
  }

  /**
   * Gets the performance metrics from the database.
   * 
   * @param datetime is the date/time of when the collection started.
   * @param interval is the collection interval number.
   * @return all performance metrics available for the datetime and interval specified.
   */
  @Override
  public PerformanceMetrics[] getMetrics(String datetime, int interval,
      String collectionLibraryName, String collectionObjectName)
      throws com.elratia.common.core.access.ResourceUnavailableException {

    // The connection is closed in the finally block even when the inner call returns null or
    // throws ResourceUnavailableException.
    Connection con = getConnectionOrFail();
    try {
      // The connection-taking overload does all the work; this wrapper only manages the
      // connection's lifetime.
      return getMetrics(datetime, interval, collectionLibraryName, collectionObjectName, con);
    } finally {
      closeEm(con, null, null);
    }
  }

  /**
   * Builds the metrics through four queries run in order: system rows, giving keys 20001–20007;
   * job seize/wait averages, giving 20008–20009; job response-time values, giving 20010–20011; and
   * supplemental rows, giving 20012–20016. The date clause and the per-interval timestamps worked
   * out from the first query shape the later ones. The first, third and fourth queries must
   * succeed for any result to come back.
   */
  @Override
  public PerformanceMetrics[] getMetrics(String dtetime, int interval,
      String collectionLibraryName, String collectionObjectName, Connection connection)
      throws com.elratia.common.core.access.ResourceUnavailableException {

    // Rejects a null connection at once, before any SQL text or alias is built.
    if (connection == null) {
      throw new NullPointerException("Connection required to get product metrics.");
    }
    // The cast requires the caller's connection to be the superclass's WrappedConnection type; any
    // other Connection implementation throws ClassCastException here.
    AbstractDatabaseManager.WrappedConnection con =
        (AbstractDatabaseManager.WrappedConnection) connection;

    // Overwrites the shared table-name fields for this call; the alias commands below point at
    // these tables.
    systemTableName = collectionLibraryName + "." + QAPMSYSTEM;
    jobTableName = collectionLibraryName + "." + QAPMJOBL;

    // Maps each intnum to the timestamp taken from the system query. When interval is above 6000,
    // the two job queries take their row timestamps from here.
    HashMap<Integer, Timestamp> intervalMap = new HashMap<Integer, Timestamp>();

    List<PerformanceMetrics> metrics = new ArrayList<PerformanceMetrics>();
    PreparedStatement ps = null;
    ResultSet rs = null;
    String sql = null;
    boolean resultsFound = false;
    // By default only rows whose dtetim equals the given value are selected. The value is pasted
    // into the SQL unquoted.
    String dateWhereClause = " dtetim = " + dtetime;
    String nowDtetim = null;

    // When interval is 9999, the equality is replaced by an open range from dtetime up to the
    // current local time, truncated to the minute.
    if (interval == 9999) {
      Calendar now = Calendar.getInstance();
      now.set(Calendar.SECOND, 0);
      now.set(Calendar.MILLISECOND, 0);

      String stryy = null;
      String strmm = null;
      String strdd = null;
      String strHour = null;
      String strMinute = null;
      String strSecond = null;

      // Each part is written with two digits. Year modulo 100, month plus one because Calendar
      // months start at 0, so month index 2 becomes "03", and hour 9 becomes "09".
      int yy = now.get(Calendar.YEAR) % 100;
      int mm = now.get(Calendar.MONTH) + 1;
      int dd = now.get(Calendar.DAY_OF_MONTH);
      int hour = now.get(Calendar.HOUR_OF_DAY);
      int minute = now.get(Calendar.MINUTE);
      int second = now.get(Calendar.SECOND);

      if (yy < 10) {
        stryy = "0" + Integer.toString(yy);
      } else {
        stryy = Integer.toString(yy);
      }
      if (mm < 10) {
        strmm = "0" + Integer.toString(mm);
      } else {
        strmm = Integer.toString(mm);
      }
      if (dd < 10) {
        strdd = "0" + Integer.toString(dd);
      } else {
        strdd = Integer.toString(dd);
      }
      if (hour < 10) {
        strHour = "0" + Integer.toString(hour);
      } else {
        strHour = Integer.toString(hour);
      }
      if (minute < 10) {
        strMinute = "0" + Integer.toString(minute);
      } else {
        strMinute = Integer.toString(minute);
      }
      // Seconds were set to 0 above, so this branch always yields "00".
      if (second < 10) {
        strSecond = "0" + Integer.toString(second);
      } else {
        strSecond = Integer.toString(second);
      }

      // Concatenated as yyMMddHHmmss, the same layout the range below compares dtetim against.
      nowDtetim = stryy + strmm + strdd + strHour + strMinute + strSecond;

      // Both ends are exclusive, so a row stamped exactly at dtetime or at the current minute is
      // left out.
      dateWhereClause = " dtetim > " + dtetime + " and dtetim < " + nowDtetim;
    }

    // Alias names depend only on the collection object name, so calls for the same object reuse
    // the same QTEMP names. Each path below drops them again.
    String alias1 = "QTEMP" + "." + "QAPMSYSTEM" + "_" + collectionObjectName;
    String alias2 = "QTEMP" + "." + "QAPMJOBL" + "_" + collectionObjectName;

    // The alias gives SQL access to one member, named by collectionObjectName, of the multi-member
    // collection file.
    String aliasCommand1 =
        "CREATE ALIAS " + alias1 + " FOR " + systemTableName + "(" + collectionObjectName + ")";
    logger.trace(aliasCommand1);

    String aliasCommand2 =
        "CREATE ALIAS " + alias2 + " FOR " + jobTableName + "(" + collectionObjectName + ")";
    logger.trace(aliasCommand2);

    // Column order matters: the loop reads intnum as column 1, dtetim as column 2, and the seven
    // values after them, in order, as keys 20001–20007. ORDER BY dtetim desc makes the last row
    // read the one with the oldest dtetim.
    sql =
        "select intnum, dtetim, "
            + "(SYSPTU/SYSCTA) * 100, " + "(SYSDBC/SYSCTA) * 100, "
            + "INTSEC/60, "
            + "sysezc, "
            + "syszwt, "
            + "sysynl, "
            + "syasyl "
            + " from "
            + alias1
            + " where "
            + dateWhereClause
            + " ORDER BY dtetim desc, intnum";

    logger.trace(sql);

    // Holds the timestamp of the last system row read, which is the oldest one given the
    // descending order. The job queries fall back on it when interval is not above 6000.
    Timestamp saveTs = null;

    try {

      // Alias creation errors are logged and ignored, so an alias left in place by an earlier call
      // does not stop the query. If an alias is truly missing, the select below fails instead.
      try {
        Statement aliasStatement1 = con.createStatement();
        aliasStatement1.executeUpdate(aliasCommand1);

        Statement aliasStatement2 = con.createStatement();
        aliasStatement2.executeUpdate(aliasCommand2);

      } catch (Exception ex) {
        String msg =
            "Something happened while preparing to generate " + "System Performance Metrics.";
        logger.debug(msg, ex);
      }

      ps = getDefaultPreparedStmt(sql, con);

      rs = ps.executeQuery();

      while (rs.next()) {

        resultsFound = true;

        // i walks the select list left to right; each getter call advances it, so the order of the
        // reads must match the column order in the SQL.
        int i = 1;
        collectionIntervalNumber = rs.getInt(i++);

        Timestamp ts = new Timestamp(0);
        // dtetim comes back as raw bytes. It is converted with charConverterAM, then parsed into
        // epoch millis for the Timestamp.
        ts.setTime(PerformanceMetrics.getTimeForMetric(charConverterAM.byteArrayToString(rs
            .getBytes(i++))));
        saveTs = ts;

        // Above 6000 each row overwrites the entry, so an intnum ends up with its oldest dtetim.
        // Otherwise only the first row, the newest, is kept. For example, rows for intnum 3
        // stamped t2 and then t1, with t2 later, store t1 in the first case and t2 in the second.
        if ((interval > 6000) || (intervalMap.get(collectionIntervalNumber) == null)) {
          intervalMap.put(collectionIntervalNumber, saveTs);
        }

        // All seven metrics from one row share the same intnum and timestamp; only the key and the
        // value column differ.
        PerformanceMetrics pm = new PerformanceMetrics();
        pm.setMetricsKey(20001);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(20002);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(20003);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(20004);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(20005);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(20006);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(20007);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

      }

      // An empty system result ends the whole call with null after the aliases are dropped. No
      // later query runs.
      if (!resultsFound) {
        String msg = "No primary system performance metrics were found.";
        logger.debug(msg);
        dropAlias(con, alias1);
        dropAlias(con, alias2);
        return null;
      }
    } catch (Exception ex) {
      // resultsFound is true only if a row had been read before the failure, so a failure that
      // happens before the first row is not logged.
      if (resultsFound) {
        String msg = "An error occurred while collecting system performance metrics.";
        logger.debug(msg, ex);
      }
      dropAlias(con, alias1);
      dropAlias(con, alias2);
      return null;
    }

    // The job queries filter by intnum equal to interval. Above 6000 they reuse the date clause
    // built for the system query instead.
    String where = " where intnum = " + interval;
    if (interval > 6000) {
      where = " where " + dateWhereClause;
    }

    // Reset so the "not found" message below reflects only this query.
    resultsFound = false;
    // The result is grouped by intnum, giving one row per interval. Column 2, min(dtetim), is read
    // only when no stored timestamp applies. Rows with a jbszwt of 0 are excluded before
    // averaging.
    sql =
        "select intnum, "
            + "min(dtetim), "
            + "avg(jbszwt), "
            + "max(jbszwt) "
            + "from "
            + alias2
            + where
            + " and jbszwt > 0 "
            + " group by intnum";

    logger.trace(sql);

    try {

      ps = getDefaultPreparedStmt(sql, con);

      rs = ps.executeQuery();

      while (rs.next()) {

        resultsFound = true;

        int i = 1;
        collectionIntervalNumber = rs.getInt(i++);

        Timestamp ts = null;

        // Picks the row timestamp. Above 6000 it is the system-query timestamp for the same
        // intnum, with min(dtetim) parsed only when the intnum is missing from the map. Otherwise
        // it is saveTs. When a stored timestamp is used, i++ skips column 2 so that the value
        // columns keep their indexes.
        if (interval > 6000) {
          ts = intervalMap.get(collectionIntervalNumber);
          if (ts == null) {
            ts = new Timestamp(0);
            ts.setTime(PerformanceMetrics.getTimeForMetric(charConverterAM.byteArrayToString(rs
                .getBytes(i++))));
          } else {
            i++;
          }
        } else {
          if (saveTs == null) {
            ts = new Timestamp(0);
            ts.setTime(PerformanceMetrics.getTimeForMetric(charConverterAM.byteArrayToString(rs
                .getBytes(i++))));
          } else {
            i++;
            ts = saveTs;
          }
        }

        PerformanceMetrics pm = new PerformanceMetrics();
        pm.setMetricsKey(20008);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(20009);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);
      }

      // No job rows here is only logged; the method goes on with the metrics it already has.
      if (!resultsFound) {
        String msg = "No job seize/wait performance metrics were found.";
        logger.debug(msg);
      }

    } catch (Exception ex) {

      // A failure in this query is also swallowed without returning. Only keys 20008–20009 are
      // missing from the result.
      if (resultsFound) {
        String msg = "An error occurred while collecting system performance metrics.";
        logger.debug(msg, ex);
      }
    }

    // Reset so this query's empty check is independent of the previous one.
    resultsFound = false;
    // Selects jobs whose jbtype is 'I' or whose flag columns include a '1'. jbntr > 0 keeps zero
    // out of the denominator of jbrsp/jbntr. SUM(JBRSP)/SUM(JBNTR) weights by transaction count:
    // rows (30,10) and (4,1) give 34/11 ≈ 3.09, while the per-row max is 4.
    sql =
        "SELECT "
            + "intnum, "
            + "min(dtetim), "
            + "SUM(JBRSP)/SUM(JBNTR), "
            + "max(jbrsp/jbntr) "
            + " from "
            + alias2
            + where
            + " and (jbtype = 'I' or "
            + "JBDDMF = '1' or JBPCSF = '1' or "
            + "JBPTSF = '1' or JBPTTF = '1' or "
            + "JBMRTF = '1' or JBS36E = '1') "
            + "and jbntr > 0 "
            + " GROUP BY intnum ORDER BY intnum desc";

    logger.trace(sql);

    try {

      ps = getDefaultPreparedStmt(sql, con);

      rs = ps.executeQuery();

      while (rs.next()) {

        resultsFound = true;

        int i = 1;
        collectionIntervalNumber = rs.getInt(i++);

        Timestamp ts = null;

        // Same timestamp selection as in the previous job query, including the i++ that skips
        // min(dtetim) when a stored timestamp is used.
        if (interval > 6000) {
          ts = intervalMap.get(collectionIntervalNumber);
          if (ts == null) {
            ts = new Timestamp(0);
            ts.setTime(PerformanceMetrics.getTimeForMetric(charConverterAM.byteArrayToString(rs
                .getBytes(i++))));
          } else {
            i++;
          }
        } else {
          if (saveTs == null) {
            ts = new Timestamp(0);
            ts.setTime(PerformanceMetrics.getTimeForMetric(charConverterAM.byteArrayToString(rs
                .getBytes(i++))));
          } else {
            i++;
            ts = saveTs;
          }
        }

        PerformanceMetrics pm = new PerformanceMetrics();
        pm.setMetricsKey(20010);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(20011);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);
      }

      // No rows is logged only; unlike the previous query, a failure here ends the call with null.
      if (!resultsFound) {
        String msg = "No interactive response time performance metrics were found.";
        logger.debug(msg);
      }

    } catch (Exception ex) {

      if (resultsFound) {
        String msg = "An error occurred while collecting system performance metrics.";
        logger.debug(msg, ex);
      }
      dropAlias(con, alias1);
      dropAlias(con, alias2);
      return null;
    }

    // The supplemental table names its columns with a "sy" prefix, so the date filter is rebuilt
    // on sydtetim and its range mirrors the system query's clause.
    resultsFound = false;
    where = " where sydtetim = " + dtetime;
    if (interval > 6000) {
      where = " where sydtetim > " + dtetime + " and sydtetim < " + nowDtetim;
    }
    // Read order is SYINTNUM, SYDTETIM, then five values for keys 20012–20016.
    sql =
        "select SYINTNUM, SYDTETIM, SYJOBS, "
            + "SYPCTPA, SYPCTTA, "
            + "SYCUNPU, SYMXUNP"
            + " from "
            + supplementalTableName
            + where
            + " ORDER BY sydtetim desc, syintnum";
    logger.trace(sql);

    try {
      ps = getDefaultPreparedStmt(sql, con);

      rs = ps.executeQuery();

      while (rs.next()) {

        resultsFound = true;

        int i = 1;
        collectionIntervalNumber = rs.getInt(i++);

        Timestamp ts = new Timestamp(0);
        // Unlike the collection files, this table's date column is read directly as a String, with
        // no byte conversion.
        ts.setTime(PerformanceMetrics.getTimeForMetric(rs.getString(i++)));

        PerformanceMetrics pm = new PerformanceMetrics();
        pm.setMetricsKey(20012);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        // SYJOBS, SYCUNPU and SYMXUNP are read with getInt and the two percentage columns with
        // getFloat. The column types decide which getter is used.
        pm.setNumericData(rs.getInt(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(20013);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(20014);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(20015);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getInt(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(20016);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getInt(i++));
        metrics.add(pm);
      }

      // An empty supplemental result discards everything gathered so far and returns null.
      if (!resultsFound) {
        String msg = "No supplemental system performance metrics were found.";
        logger.debug(msg);
        dropAlias(con, alias1);
        dropAlias(con, alias2);
        return null;
      }

    } catch (Exception ex) {

      if (resultsFound) {
        String msg = "An error occurred while collecting system performance metrics.";
        logger.debug(msg, ex);
      }
      dropAlias(con, alias1);
      dropAlias(con, alias2);
      return null;
    }

    // Normal completion drops both aliases before returning the gathered metrics in the order the
    // queries produced them.
    dropAlias(con, alias1);
    dropAlias(con, alias2);
    return metrics.toArray(new PerformanceMetrics[0]);

  }

  /**
   * Like the per-interval wrapper: a connection is taken, the overload is called and the
   * connection is closed whatever the outcome.
   */
  @Override
  public PerformanceMetrics[] getSummaryMetrics(String collectionLibraryName, int dayNumber)
      throws com.elratia.common.core.access.ResourceUnavailableException {

    Connection con = getConnectionOrFail();
    try {
      return getSummaryMetrics(collectionLibraryName, dayNumber, con);
    } finally {
      closeEm(con, null, null);
    }
  }

  /**
   * Summarises the day given as a day of the year. It finds the collection members of that day and
   * the day before, builds UNION queries over the members whose alias can be read, and computes
   * aggregates over rows stamped at or after midnight of that day. All values are stamped with the
   * current minute and intnum 0.
   */
  @Override
  public PerformanceMetrics[] getSummaryMetrics(String collectionLibraryName, int dayNumber,
      Connection connection)
      throws com.elratia.common.core.access.ResourceUnavailableException {

    if (connection == null) {
      throw new NullPointerException("Connection required to get product metrics.");
    }
    // Same cast requirement as getMetrics: the connection must be a WrappedConnection.
    AbstractDatabaseManager.WrappedConnection con =
        (AbstractDatabaseManager.WrappedConnection) connection;

    String systemMemberAlias = null;
    String jobMemberAlias = null;
    // Collects only aliases whose test select succeeded. Aliases that fail the test are dropped at
    // once, so the cleanup calls below drop only this list.
    List<String> memberAliases = new ArrayList<String>();

    systemTableName = collectionLibraryName + "." + QAPMSYSTEM;
    jobTableName = collectionLibraryName + "." + QAPMJOBL;

    boolean resultsFound = false;

    // Truncated to the minute; every summary metric uses this instant as its timestamp.
    Calendar now = Calendar.getInstance();
    now.set(Calendar.SECOND, 0);
    now.set(Calendar.MILLISECOND, 0);

    // Today's date moved to day dayNumber of the current year at 00:00. Only its year, month and
    // day are used below.
    Calendar midnight = Calendar.getInstance();
    midnight.set(Calendar.HOUR_OF_DAY, 0);
    midnight.set(Calendar.MINUTE, 0);
    midnight.set(Calendar.MILLISECOND, 0);
    midnight.set(Calendar.DAY_OF_YEAR, dayNumber);

    // If that day lies in the future, the day of the month steps back one. roll changes no larger
    // field, so day 1 wraps to the last day of the same month.
    if (now.getTimeInMillis() < midnight.getTimeInMillis()) {
      midnight.roll(Calendar.DAY_OF_MONTH, false);
    }

    String stryy = null;
    String strmm = null;
    String strdd = null;

    int yy = midnight.get(Calendar.YEAR) % 100;
    int mm = midnight.get(Calendar.MONTH) + 1;
    int dd = midnight.get(Calendar.DAY_OF_MONTH);

    if (yy < 10) {
      stryy = "0" + Integer.toString(yy);
    } else {
      stryy = Integer.toString(yy);
    }
    if (mm < 10) {
      strmm = "0" + Integer.toString(mm);
    } else {
      strmm = Integer.toString(mm);
    }
    if (dd < 10) {
      strdd = "0" + Integer.toString(dd);
    } else {
      strdd = Integer.toString(dd);
    }

    // Midnight as yyMMdd000000, the same layout as dtetim, used as the inclusive lower bound of
    // every summary query.
    String midnightDtetim = stryy + strmm + strdd + "000000";

    List<PerformanceMetrics> metrics = new ArrayList<PerformanceMetrics>();
    PreparedStatement ps = null;
    ResultSet rs = null;
    String sql = null;

    // Day numbers are zero-padded to three digits. For dayNumber 45, yesterday is "044" and today
    // "045"; for dayNumber 100, "099" and "100"; for dayNumber 1, yesterday becomes "000".
    String yesterday = Integer.toString(dayNumber - 1);
    if ((dayNumber - 1) < 10) {
      yesterday = "00" + Integer.toString(dayNumber - 1);
    } else if ((dayNumber - 1) < 100) {
      yesterday = "0" + Integer.toString(dayNumber - 1);
    }

    String today = Integer.toString(dayNumber);
    if (dayNumber < 10) {
      today = "00" + Integer.toString(dayNumber);
    } else if (dayNumber < 100) {
      today = "0" + Integer.toString(dayNumber);
    }

    // Lists collection object names beginning with Q followed by either three-digit day. Ordering
    // by name fixes the order in which the UNION parts are joined.
    String memberQuery =
        "SELECT PFRBCOLOBJ FROM " + library + ".rbnpfrb WHERE PFRBCOLOBJ like " + "'Q" + yesterday
            + "%' or PFRBCOLOBJ like " + "'Q" + today + "%' order by pfrbcolobj";

    String systemMemberSql = "";
    String jobMemberSql = "";

    try {
      Statement memberStatement = con.createStatement();
      rs = memberStatement.executeQuery(memberQuery);
      // i and j count members that passed their test selects, so " union " is placed only between
      // selects, never before the first.
      int i = 0;
      int j = 0;
      while (rs.next()) {
        String memberName = rs.getString(1);
        systemMemberAlias = "QTEMP" + "." + "QAPMSYSTEM" + "_" + memberName;
        String systemAliasString =
            "CREATE ALIAS " + systemMemberAlias + " FOR " + systemTableName + "(" + memberName
                + ")";
        Statement systemAliasStatement = con.createStatement();
        // A failing CREATE ALIAS throws SQLException, which the outer catch handles. That ends the
        // member loop, keeping whatever SQL was built so far.
        systemAliasStatement.executeUpdate(systemAliasString);

        // first attempt - if this fails - no use in creating the SQL
        String systemMemberSelect = "select * from " + systemMemberAlias;
        // The test select makes sure the alias can actually be read. Only then does its select
        // join the UNION and its alias enter the cleanup list.
        try {
          Statement testStatement = con.createStatement();
          testStatement.executeQuery(systemMemberSelect);
          // Two good members give "select * from A union select * from B". UNION, as opposed to
          // UNION ALL, also removes duplicate rows.
          systemMemberSql = systemMemberSql + (i > 0 ? " union " : "") + systemMemberSelect;
          memberAliases.add(systemMemberAlias);
          i++;
        } catch (Exception ex) {
          String msg =
              "An error occurred working with member " + systemTableName + "(" + memberName
                  + "). Data from that member will be excluded from "
                  + "Performance Metrics Summaries.";
          logger.debug(msg, ex);
          // Drop the alias of the unusable member
          dropAlias(con, systemMemberAlias);
        }
        // The job file is handled the same way for the same member, independently, so a member can
        // contribute to one UNION but not the other.
        jobMemberAlias = "QTEMP" + "." + "QAPMJOBL" + "_" + memberName;
        String jobAliasString =
            "CREATE ALIAS " + jobMemberAlias + " FOR " + jobTableName + "(" + memberName + ")";
        Statement jobAliasStatement = con.createStatement();
        jobAliasStatement.executeUpdate(jobAliasString);

        // first attempt - if this fails - no use in creating the SQL
        String jobMemberSelect = "select * from " + jobMemberAlias;
        try {
          Statement testStatement = con.createStatement();
          testStatement.executeQuery(jobMemberSelect);
          jobMemberSql = jobMemberSql + (j > 0 ? " union " : "") + jobMemberSelect;
          memberAliases.add(jobMemberAlias);
          j++;
        } catch (Exception ex) {
          String msg =
              "An error occurred working with member " + jobTableName + "(" + memberName
                  + "). Data from that member will be excluded from "
                  + "Performance Metrics Summaries.";
          logger.debug(msg, ex);
          // Drop the alias of the unusable member
          dropAlias(con, jobMemberAlias);
        }
      }
      logger.trace(systemMemberSql);
      logger.trace(jobMemberSql);

    } catch (SQLException sqlex) {
      String msg =
          "Something happened while preparing to generate system " + "performance metrics "
              + "summaries.";
      logger.debug(msg, sqlex);
    }

    // systemMembers is a CTE over the UNION. If no member passed its test, the CTE body is empty,
    // the statement fails, and the catch returns null. Without GROUP BY the aggregates yield a
    // single row.
    sql =
        "with systemMembers as ( "
            + systemMemberSql
            + ") select "
            + "avg((SYSPTU/SYSCTA) * 100), "
            + "min((SYSPTU/SYSCTA) * 100), "
            + "max((SYSPTU/SYSCTA) * 100),"
            + "avg((SYSDBC/SYSCTA) * 100), "
            + "min((SYSDBC/SYSCTA) * 100), "
            + "max((SYSDBC/SYSCTA) * 100),"
            + "avg(INTSEC/60), "
            + "avg(sysezc), "
            + "min(sysezc), "
            + "max(sysezc), "
            + "avg(syszwt), "
            + "min(syszwt), "
            + "max(syszwt), "
            + "avg(sysynl), "
            + "min(sysynl), "
            + "max(sysynl), "
            + "avg(syasyl), "
            + "min(syasyl), "
            + "max(syasyl) "
            + " from "
            + "systemMembers "
            + "where dtetim >= "
            + midnightDtetim;
    logger.trace(sql);
    try {

      ps = getDefaultPreparedStmt(sql, con);

      rs = ps.executeQuery();

      // Aggregates over zero matching rows still return one row, with NULLs that getFloat reads as
      // 0, so this loop runs once when the query succeeds.
      while (rs.next()) {

        resultsFound = true;

        int i = 1;
        // All summary values use interval 0 and the truncated current time, since they span many
        // intervals.
        collectionIntervalNumber = 0; // not applicable for summaries
        Timestamp ts = new Timestamp(now.getTimeInMillis());

        // Key series pair with aggregates: 12xxxx takes avg, 22xxxx min and 32xxxx max of the same
        // expression. Here 120001–320001 and 120002–320002 take the two ratio columns, each
        // multiplied by 100.
        PerformanceMetrics pm = new PerformanceMetrics();
        pm.setMetricsKey(120001);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220001);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320001);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(120002);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220002);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320002);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        // avg(INTSEC/60) has no min or max, so key 120003 stands alone and the next column belongs
        // to 120004.
        pm = new PerformanceMetrics();
        pm.setMetricsKey(120003);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(120004);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220004);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320004);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(120005);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220005);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320005);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(120006);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220006);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320006);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(120007);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220007);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320007);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

      }

      // No row, or a failure below, drops every registered alias and returns null.
      if (!resultsFound) {
        dropAliases(con, memberAliases);
        return null;
      }

    } catch (Exception ex) {
      dropAliases(con, memberAliases);
      return null;
    }

    // A second CTE over the job-member UNION. Rows with a jbszwt of 0 are excluded before avg, min
    // and max are taken for keys 120008, 220008 and 320008.
    sql =
        "with jobMembers as ( "
            + jobMemberSql
            + ") select "
            + "avg(jbszwt), "
            + "min(jbszwt), "
            + "max(jbszwt) "
            + " from "
            + "jobMembers "
            + "where jbszwt > 0 and "
            + "dtetim >= "
            + midnightDtetim;

    logger.trace(sql);

    try {
      ps = getDefaultPreparedStmt(sql, con);

      rs = ps.executeQuery();

      while (rs.next()) {

        resultsFound = true;

        int i = 1;
        collectionIntervalNumber = 0; // not applicable for summaries

        Timestamp ts = new Timestamp(now.getTimeInMillis());

        PerformanceMetrics pm = new PerformanceMetrics();
        pm.setMetricsKey(120008);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220008);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320008);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);
      }

      if (!resultsFound) {
        dropAliases(con, memberAliases);
        return null;
      }
    } catch (Exception ex) {

      dropAliases(con, memberAliases);
      return null;
    }

    // The same job filter as the per-interval query. jbntr > 0 keeps the min and max of the
    // per-row ratio free of division by zero, while SUM/SUM gives the transaction-weighted average
    // for key 120010.
    sql =
        "with jobMembers as ( "
            + jobMemberSql
            + ") select "
            + "SUM(JBRSP)/SUM(JBNTR), "
            + "min(jbrsp/jbntr), "
            + "max(jbrsp/jbntr) "
            + "from "
            + "jobMembers "
            + "where (jbtype = 'I' or JBDDMF = '1' or JBPCSF = '1' or "
            + "JBPTSF = '1' or JBPTTF = '1' or JBMRTF = '1' or "
            + "JBS36E = '1') "
            + "AND jbntr > 0 "
            + "and dtetim >= "
            + midnightDtetim;

    logger.trace(sql);

    try {
      ps = getDefaultPreparedStmt(sql, con);

      rs = ps.executeQuery();

      while (rs.next()) {

        resultsFound = true;

        int i = 1;
        collectionIntervalNumber = 0; // not applicable for summaries

        Timestamp ts = new Timestamp(now.getTimeInMillis());

        PerformanceMetrics pm = new PerformanceMetrics();
        pm.setMetricsKey(120010);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220010);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320010);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);
      }

      if (!resultsFound) {
        dropAliases(con, memberAliases);
        return null;
      }

    } catch (Exception ex) {
      dropAliases(con, memberAliases);
      return null;
    }

    // Reads the supplemental table directly, with no alias or UNION, limited to rows at or after
    // midnight. The fifteen columns map to keys 12/22/32 followed by 0012 through 0016, in avg,
    // min, max order.
    sql =
        "select "
            + "avg(SYJOBS), "
            + "min(SYJOBS), "
            + "max(SYJOBS), "
            + "avg(SYPCTPA), "
            + "min(SYPCTPA), "
            + "max(SYPCTPA), "
            + "avg(SYPCTTA), "
            + "min(SYPCTTA), "
            + "max(SYPCTTA), "
            + "avg(SYCUNPU), "
            + "min(SYCUNPU), "
            + "max(SYCUNPU), "
            + "avg(SYMXUNP), "
            + "min(SYMXUNP), "
            + "max(SYMXUNP) "
            + "from "
            + supplementalTableName
            + " where sydtetim >= "
            + midnightDtetim;

    logger.trace(sql);

    try {
      ps = getDefaultPreparedStmt(sql, con);

      rs = ps.executeQuery();

      while (rs.next()) {

        resultsFound = true;

        int i = 1;
        collectionIntervalNumber = 0; // not applicable for summaries

        Timestamp ts = new Timestamp(now.getTimeInMillis());

        PerformanceMetrics pm = new PerformanceMetrics();
        pm.setMetricsKey(120012);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        // SYJOBS, SYCUNPU and SYMXUNP aggregates are read with getInt, which truncates any
        // fractional average; the percentage columns use getFloat.
        pm.setNumericData(rs.getInt(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220012);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getInt(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320012);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getInt(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(120013);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220013);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320013);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(120014);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220014);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320014);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getFloat(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(120015);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getInt(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220015);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getInt(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320015);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getInt(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(120016);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getInt(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(220016);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getInt(i++));
        metrics.add(pm);

        pm = new PerformanceMetrics();
        pm.setMetricsKey(320016);
        pm.setCollectionIntervalNumber(collectionIntervalNumber);
        pm.setCollectionServicesDateTime(ts);
        pm.setNumericData(rs.getInt(i++));
        metrics.add(pm);
      }

      // As with the earlier summary queries, no row or a failure drops the aliases and discards
      // the metrics already gathered.
      if (!resultsFound) {
        dropAliases(con, memberAliases);
        return null;
      }
    } catch (Exception ex) {
      dropAliases(con, memberAliases);
      return null;
    }

    // Normal completion drops the member aliases before returning all summary metrics in query
    // order.
    dropAliases(con, memberAliases);

    return metrics.toArray(new PerformanceMetrics[0]);

  }

}
