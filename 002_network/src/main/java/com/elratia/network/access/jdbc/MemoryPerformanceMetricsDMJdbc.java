/*
 * Reads memory-pool performance data from collection files over JDBC and turns each value into a
 * PerformanceMetrics record. getMetrics points a QTEMP alias at one member of a collection file
 * and runs three queries: per-pool values, summed pool size per interval, and pool descriptions
 * from a supplemental table. It returns them as one array, or null if any query fails or comes
 * back empty. getSummaryMetrics aliases every readable member for a day and the day before, unions
 * them, and returns per-pool average, minimum and maximum plus the latest total and descriptions.
 * Both drop the aliases they created before returning, and their connection-less overloads open
 * and close a connection around the connection-taking forms.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.dm.CharConverterAM;
import com.elratia.network.core.dm.MemoryPerformanceMetricsDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements MemoryPerformanceMetricsDM on the helper-based database manager; tableName and
 * collectionIntervalNumber are instance fields rewritten on every call, so they hold only the
 * values of the most recent call.
 */
public class MemoryPerformanceMetricsDMJdbc extends AbstractHelpingDatabaseManager implements MemoryPerformanceMetricsDM {
	private static Logger logger = LogManager.getLogger(MemoryPerformanceMetricsDMJdbc.class);

	/**
	 * Formats integers as exactly eight digits with no grouping separators, so 42 becomes
	 * "00000042".
	 */
	private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();
	/**
	 * Set on each call from the caller's collection library as library + ".QAPMPOOLB"; the member
	 * to read is chosen later through an alias.
	 */
	private String tableName;
	/**
	 * Fixed at construction as the network library plus ".RBNPFRMEM"; both query methods read pool
	 * descriptions from it by full name, without an alias.
	 */
	private String supplementalTableName;
	private final String QAPMPOOLB = "QAPMPOOLB";
	private final String RBNPFRMEM = "RBNPFRMEM";
	/**
	 * Converts byte columns read from the collection file into strings; looked up once in the
	 * constructor.
	 */
	private CharConverterAM charConverterAM;
	/**
	 * Interval number of the last result row read; summary rows always reset it to 0.
	 */
	private int collectionIntervalNumber = 0;
	private String dateTime = null;

	/**
	 * The network library name goes both to the superclass and into supplementalTableName, so it
	 * must be the library that holds RBNPFRMEM.
	 */
	public MemoryPerformanceMetricsDMJdbc(String url, String NetworkLibraryName, SQLManagerHelper helper) {
		super(url, NetworkLibraryName, helper);
		setName("NETWORK.MemoryPerformanceMetricsDM");

		suffixFormat.setMaximumIntegerDigits(8);
		suffixFormat.setMinimumIntegerDigits(8);
		suffixFormat.setGroupingUsed(false);
		supplementalTableName = NetworkLibraryName + "." + RBNPFRMEM;

		// The converter is fetched from ManagerRegistry by name prefix when this manager is built,
		// so it must already be registered at that point.
		charConverterAM = (CharConverterAM) ManagerRegistry.getManagerStartsWith("NETWORK.CharConverterAM");
	}


	/**
	 * Drops one alias; any failure, including an alias that does not exist, is logged at debug
	 * level and swallowed, which lets every exit path below call it for cleanup without a try
	 * block of its own.
	 */
	public void dropAlias(Connection con, String alias) {
		try {
			String dropAliasString = "DROP ALIAS " + alias;
			Statement dropAliasStatement = con.createStatement();
			dropAliasStatement.executeUpdate(dropAliasString);
		}
		catch (Exception ex) {
			logger.debug("An error occured during DROP ALIAS for " + alias);
		}
	}

	/**
	 * Drops each alias in list order; since dropAlias swallows errors, one failed drop does not
	 * stop the rest.
	 */
	private void dropAliases(Connection con, List<String> aliases) {
		for (String alias : aliases) {
			dropAlias(con, alias);
		}
	}

	/**
	 * Accepts only non-empty names made of letters, digits, underscore, dollar, hash and at sign;
	 * null or empty gives false. Both query methods check library and object names with it before
	 * concatenating them into SQL text, so "MYLIB" passes while "MY LIB" or "A.B" fails.
	 */
	private static boolean isSystemName(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		for (char c : name.toCharArray()) {
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@')) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Opens a connection with getConnectionOrFail, delegates to the connection-taking overload and
	 * closes the connection in finally, whether the delegate returns an array, returns null or
	 * throws.
	 */
	@Override
	public PerformanceMetrics[] getMetrics(String dtetime, int interval, String collectionLibraryName, String collectionObjectName)
		throws ResourceUnavailableException
	{
		Connection con = getConnectionOrFail();
		try {
			return getMetrics(dtetime, interval, collectionLibraryName, collectionObjectName, con);
		}
		finally {
			closeEm(con, null, null);
		}
	}



	/**
	 * Builds metrics for one collection interval, or a range ending now, from member
	 * collectionObjectName of the library's QAPMPOOLB file. Returns null when a name fails
	 * isSystemName, when any of the three queries returns no rows, or when one of them throws, so
	 * a partial array is never returned. dtetime is bound as the only parameter of every query.
	 */
	@Override
	public PerformanceMetrics[] getMetrics(String dtetime, int interval, String collectionLibraryName, String collectionObjectName,
			Connection connection) throws ResourceUnavailableException {

		if (connection == null) {
			throw new NullPointerException("Connection required to get product metrics.");
		}

		// The connection must be the manager's WrappedConnection; any other Connection
		// implementation fails here with ClassCastException.
		AbstractDatabaseManager.WrappedConnection con = (AbstractDatabaseManager.WrappedConnection) connection;

		if (!isSystemName(collectionLibraryName) || !isSystemName(collectionObjectName)) {
			logger.debug("Invalid collection library or object name for memory performance metrics.");
			return(null);
		}

		tableName = collectionLibraryName + "." + QAPMPOOLB;

		List<PerformanceMetrics> metrics = new ArrayList<PerformanceMetrics>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		// By default only the single interval whose dtetim equals the caller's value matches.
		String whereClause = " dtetim = ?";
		String nowDtetim = null;

		// Interval 9999 switches to a range: every row after dtetime and before the current minute
		// is returned instead of a single interval.
		if (interval == 9999) {
			// Seconds and milliseconds are zeroed, so the upper bound built below always ends in
			// "00".
			Calendar now = Calendar.getInstance();
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);

			String stryy = null, strmm = null, strdd = null, strHour = null, strMinute = null, strSecond = null;
			// Each component is zero-padded to two digits: year 7 of the century gives "07", month
			// index 0 becomes 1 and then "01", and hour 15 stays "15".
			int yy = now.get(Calendar.YEAR)%100;
			int mm = now.get(Calendar.MONTH)+1;
			int dd = now.get(Calendar.DAY_OF_MONTH);
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			int second = now.get(Calendar.SECOND);

			if (yy<10) {
				stryy = "0" + Integer.toString(yy);
			}
			else {
				stryy = Integer.toString(yy);
			}
			if (mm<10) {
				strmm = "0" + Integer.toString(mm);
			}
			else {
				strmm = Integer.toString(mm);
			}
			if (dd<10) {
				strdd = "0" + Integer.toString(dd);
			}
			else {
				strdd = Integer.toString(dd);
			}

			if (hour<10) {
				strHour = "0" + Integer.toString(hour);
			}
			else {
				strHour = Integer.toString(hour);
			}

			if (minute<10) {
				strMinute = "0" + Integer.toString(minute);
			}
			else {
				strMinute = Integer.toString(minute);
			}

			if (second<10) {
				strSecond = "0" + Integer.toString(second);
			}
			else {
				strSecond = Integer.toString(second);
			}

			// Gives a twelve-digit yyMMddHHmmss string, e.g. parts "07", "01", "05", "15", "30",
			// "00" join to "070105153000".
			nowDtetim = stryy + strmm + strdd + strHour + strMinute + strSecond;

			// The upper bound goes into the SQL as a literal, while the lower bound stays the
			// bound parameter.
			whereClause = " dtetim > ? and dtetim < " + nowDtetim;
		}

		// Alias the requested member of the collection file so it can be queried
		String alias1 = "QTEMP." + QAPMPOOLB + "_" + collectionObjectName;
		// The alias name ends in the member name, so calls for the same member reuse the same
		// QTEMP alias name; every return path below drops it.
		String aliasCommand1 = "CREATE ALIAS " + alias1 + " FOR " + tableName + "(" + collectionObjectName + ")";
		logger.trace(aliasCommand1);

		// Selects one row per pool per interval: pool number, POSIZ and PORES divided by 1024,
		// POACTL unchanged, four counters divided by intsec, and three counters divided by intsec
		// and multiplied by 60. Column order here must match the index++ reads in the loop.
		String sql = "select intnum, dtetim, PONBR, POSIZ/1024, PORES/1024, " +
				"POACTL, PODBF/intsec, PODBPG/intsec, PONDBF/intsec, PONDPG/intsec, (POAW/intsec)*60, (POWI/intsec)*60, (POAI/intsec)*60 " +
				"from " + alias1 + " where " + whereClause + " ORDER BY dtetim desc, intnum";

		logger.trace(sql);
		String msg = null;
		PerformanceMetrics pm = null;
		boolean resultsFound = false;

		try {
			// A failed CREATE ALIAS is only logged; the select that follows then fails or reads
			// whatever the alias name already resolves to, and a failure lands in the outer catch,
			// which returns null.
			try {
				Statement aliasStatement1 = con.createStatement();
				aliasStatement1.executeUpdate(aliasCommand1);
			}
			catch (Exception ex) {
				msg = "Something happened while preparing to generate memory performance metrics.";
				logger.debug(msg, ex);
			}

			ps = getDefaultPreparedStmt(sql, con);
			ps.setString(1, dtetime);

			rs = ps.executeQuery();

			// Each row yields ten metrics, keys 30001 to 30010, sharing the row's interval number,
			// timestamp and pool number as ordinal key; their values come from result columns 4 to
			// 13 in select order.
			while (rs.next()) {
				resultsFound = true;
				int index = 1;
				collectionIntervalNumber = rs.getInt(index++);
				Timestamp ts = new Timestamp(0);
				// dtetim is read as bytes, converted through charConverterAM and parsed by
				// PerformanceMetrics.getTimeForMetric into epoch milliseconds.
				ts.setTime(PerformanceMetrics.getTimeForMetric(charConverterAM.byteArrayToString(rs.getBytes(index++))));
				
				// The pool number gets the same byte conversion and becomes the ordinal key of all
				// ten metrics from this row.
				String poolNumber = charConverterAM.byteArrayToString(rs.getBytes(index++));
				pm = new PerformanceMetrics();
				pm.setMetricsKey (30001);						// POSIZ
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey (30002);						// PORES
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey (30003);						// POACTL
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();													
				pm.setMetricsKey (30004);						// PODBF
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();													
				pm.setMetricsKey (30005);						// PODBPG
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();													
				pm.setMetricsKey (30006);						// PONDBF
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();													
				pm.setMetricsKey (30007);						// PONDPG
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();													
				pm.setMetricsKey (30008);						// POAW
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();													
				pm.setMetricsKey (30009);						// POWI
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();													
				pm.setMetricsKey (30010);						// POAI
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);
			}
			// An empty first result ends the call with null, so the later queries run only when
			// per-pool data exists.
			if (!resultsFound) {
				logger.debug("No primary memory performance metrics were found.");
				dropAlias(con, alias1);
				return(null);
			}
		}
		catch (Exception ex) {

			// Only report an error if this query had already returned data
			if (resultsFound) {
				logger.debug("An error occurred while collecting memory performance metrics.", ex);
			}

			// Any exception here, whether from the query, the byte conversion or timestamp
			// parsing, drops the alias and returns null.
			dropAlias(con, alias1);

			return(null);
		}

		// One more to get the pool size total
		resultsFound = false;
		// Sums POSIZ over all pools for each interval and divides by 1024, giving one row per
		// dtetim under the same filter and bound parameter as the first query.
		sql = "select intnum, dtetim, sum(POSIZ)/1024 from " + alias1 + " where " +
				whereClause + " group by dtetim, intnum order by dtetim desc";

		logger.trace(sql);

		try {
			ps = getDefaultPreparedStmt(sql, con);
			ps.setString(1, dtetime);

			rs = ps.executeQuery();

			while (rs.next()) {
				resultsFound = true;
				int index = 1;
				// Totals cover all pools at once, so their metric, key 30011, carries no ordinal
				// key.
				collectionIntervalNumber = rs.getInt(index++);
				Timestamp ts = new Timestamp(0);
				ts.setTime(PerformanceMetrics.getTimeForMetric(charConverterAM.byteArrayToString(rs.getBytes(index++))));

				pm = new PerformanceMetrics();
				pm.setMetricsKey (30011);					// total POSIZ
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);

				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);
			}

			// Everything collected from the first query is discarded when no totals are found.
			if (!resultsFound) {
				logger.debug("No secondary memory performance metrics were found.");
				dropAlias(con, alias1);
				return(null);
			}
		}
		catch (Exception ex) {
			// Only report an error if this query had already returned data
			if (resultsFound) {
				logger.debug("An error occurred while collecting memory performance metrics.", ex);
			}

			dropAlias(con, alias1);
			return(null);
		}

		// Now for the list of subsystems/libraries and paging options
		String where = " where podtetim = ?";
		// The supplemental table filters on podtetim; any interval above 6000 uses a range whose
		// upper bound is nowDtetim, the value computed in the interval 9999 branch.
		if (interval > 6000) {
			where = " where podtetim > ? and podtetim < " + nowDtetim;
		}

		resultsFound = false;
		// Yields one row per pool per interval, newest first, read from the supplemental table
		// directly rather than through the member alias.
		sql = "select POINTNUM, PODTETIM, POLNBR, POLNAME, POSUBSYS, POLIB, POPAGOPT " +
			"from " + supplementalTableName + where + " order by podtetim desc, polnbr";

		logger.trace(sql);

		try {
			ps = getDefaultPreparedStmt(sql, con);
			ps.setString(1, dtetime);

			rs = ps.executeQuery();

			while (rs.next()) {
				resultsFound = true;
				int index = 1;
				collectionIntervalNumber = rs.getInt(index++);
				
				Timestamp ts = new Timestamp(0);
				// Here the timestamp and pool number are read with getString, unlike the
				// collection-file queries above, which convert raw bytes through charConverterAM.
				ts.setTime(PerformanceMetrics.getTimeForMetric(rs.getString(index++)));
				
				// Each row adds four text metrics, keys 30012 to 30015, with the pool number as
				// ordinal key, stored through setAlphanumericData instead of numeric data.
				String poolNumber = rs.getString(index++);
				pm = new PerformanceMetrics();
				pm.setMetricsKey (30012);						// POLNAME
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);

				pm.setAlphanumericData(rs.getString(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey (30013);					// POSUBSYS
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);

				pm.setAlphanumericData(rs.getString(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey (30014);						// POLIB
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);

				pm.setAlphanumericData(rs.getString(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey (30015);					// POPAGOPT
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);

				pm.setAlphanumericData(rs.getString(index++));
				metrics.add(pm);
			}

			if (!resultsFound) {
				logger.debug("No supplemental memory performance metrics were found.");
				dropAlias(con, alias1);
				return(null);
			}
		}
		catch (SQLException ex) {
			// Only report an error if this query had already returned data
			if (resultsFound) {
				logger.debug("An error occurred while collecting memory performance metrics.", ex);
			}

			// Only SQLException is handled in this block, unlike the two blocks above that catch
			// any Exception.
			dropAlias(con, alias1);
			return(null);
		}

		// On success the alias is dropped and the list is returned in insertion order: per-pool
		// values, totals, then descriptions.
		dropAlias(con, alias1);

		return metrics.toArray(new PerformanceMetrics[0]);
	}

	/**
	 * Same connection handling as the connection-less getMetrics: open, delegate, always close.
	 */
	@Override
	public PerformanceMetrics[] getSummaryMetrics(String collectionLibraryName, int dayNumber)
		throws ResourceUnavailableException
	{
		Connection con = getConnectionOrFail();
		try {
			return getSummaryMetrics (collectionLibraryName, dayNumber, con);
		}
		finally {
			closeEm(con, null, null);
		}
	}

	/**
	 * Summarises one day per pool: average, minimum and maximum across all collection members
	 * named for dayNumber and the day before, limited to rows at or after that day's midnight.
	 * dayNumber is a day of the year. Returns null when the library name fails isSystemName, or
	 * when a query returns nothing or throws.
	 */
	@Override
	public PerformanceMetrics[] getSummaryMetrics(String collectionLibraryName, int dayNumber, Connection connection)
	throws ResourceUnavailableException {
		if (connection == null) {
			throw new NullPointerException("Connection required to get product metrics.");
		}

		AbstractDatabaseManager.WrappedConnection con = (AbstractDatabaseManager.WrappedConnection) connection;
		String memberAlias = null;
		List<String> memberAliases = new ArrayList<String>();
		if (!isSystemName(collectionLibraryName)) {
			logger.debug("Invalid collection library name for memory performance metrics summaries.");
			return(null);
		}
		tableName = collectionLibraryName + "." + QAPMPOOLB;
		boolean resultsFound = false;
		// now becomes the timestamp of every summary metric, so all of them carry this same
		// minute.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);

		// Starts from the current time with hour, minute and milliseconds zeroed, then moves to
		// day dayNumber of the current year.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.MILLISECOND, 0);

		midnight.set(Calendar.DAY_OF_YEAR, dayNumber);

		// Roll back if required
		if (now.getTimeInMillis() < midnight.getTimeInMillis()) {
			// If that day lies after the current minute, the day of month is rolled back by one;
			// Calendar.roll changes only that field and leaves month and year as they are.
			midnight.roll(Calendar.DAY_OF_MONTH, false);
		}

		String stryy = null, strmm = null, strdd = null;
		// Same two-digit padding as in getMetrics: month index 8 becomes 9 and then "09".
		int yy = midnight.get(Calendar.YEAR) % 100;
		int mm = midnight.get(Calendar.MONTH) + 1;
		int dd = midnight.get(Calendar.DAY_OF_MONTH);

		if (yy < 10) {
			stryy = "0" + Integer.toString(yy);
		}
		else {
			stryy = Integer.toString(yy);
		}

		if (mm < 10) {
			strmm = "0" + Integer.toString(mm);
		}
		else {
			strmm = Integer.toString(mm);
		}

		if (dd < 10) {
			strdd = "0" + Integer.toString(dd);
		}
		else {
			strdd = Integer.toString(dd);
		}

		// yyMMdd plus six zeros forms the lower bound compared against dtetim, e.g. "070105" gives
		// "070105000000".
		String midnightDtetim = stryy + strmm + strdd + "000000";
		List<PerformanceMetrics> metrics = new ArrayList<PerformanceMetrics>();
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Day numbers are padded to three digits: dayNumber 5 gives today "005" and yesterday
		// "004", 45 gives "045" and "044", and values of 100 or more are used unchanged.
		String yesterday = Integer.toString((dayNumber - 1));
		if ((dayNumber - 1) < 10) {
			yesterday = "00" + Integer.toString((dayNumber - 1));
		}
		else {
			if ((dayNumber - 1) < 100) {
				yesterday = "0" + Integer.toString((dayNumber - 1));
			}
		}

		String today = Integer.toString(dayNumber);
		if (dayNumber < 10) {
			today = "00" + Integer.toString(dayNumber);
		}
		else {
			if (dayNumber < 100) {
				today = "0" + Integer.toString(dayNumber);
			}
		}

		// Alias every collection member of yesterday and today and union the
		// readable ones into a single query.
		String memberQuery = "SELECT PFRBCOLOBJ FROM " + library +
				".rbnpfrb WHERE PFRBCOLOBJ like 'Q" + yesterday + "%' or PFRBCOLOBJ like 'Q" + today
				+ "%' order by pfrbcolobj";
		String memberName;
		String memberSelect;
		// Starts empty and grows into "select * from A union select * from B ..." as members are
		// accepted.
		String memberSql = "";
		Statement aliasStatement1;
		Statement memberStatement;
		String msg = null;

		// The member query lists PFRBCOLOBJ values that start with Q followed by either padded
		// day, e.g. 'Q004%' or 'Q005%', sorted by name; each one is a candidate member.
		try {
			memberStatement = con.createStatement();
			rs = memberStatement.executeQuery(memberQuery);

			// Every time through we have to make sure that we build a proper member name
			// and then execute a statement.
			int i = 0;
			// i counts accepted members only, so " union " is prefixed from the second accepted
			// member on, even when earlier candidates were rejected.
			while (rs.next()) {
				// So that we don't get a syntax error.
				String unionKeyword = "";
				if (i > 0) {
					unionKeyword = " union ";
				}

				memberName = rs.getString(1);
				// Each candidate gets its own QTEMP alias named after the member, pointing at that
				// member of the QAPMPOOLB file.
				memberAlias = "QTEMP." + QAPMPOOLB + "_" + memberName;

				String aliasString = "CREATE ALIAS " + memberAlias + " FOR " +
						tableName + "(" + memberName + ")";

				aliasStatement1 = con.createStatement();
				// A failure creating an alias is not caught per member; it leaves the loop for the
				// outer catch, and the union keeps only the members accepted before it.
				aliasStatement1.executeUpdate(aliasString);

				memberSelect = "select * from " + memberAlias;

				try {
					// A trial select through the alias decides whether the member is readable;
					// only then is it added to the union and recorded in memberAliases for
					// cleanup.
					Statement testStatement = con.createStatement();
					testStatement.executeQuery(memberSelect);

					memberSql = memberSql + unionKeyword + memberSelect;
					memberAliases.add(memberAlias);

					i = i + 1;
				}
				catch (Exception ex) {
					// Record the problem and try the next one
					msg = "An error occurred working with member " + tableName + "(" + memberName + "). " +
						"Data from that member will be excluded from Performance Metrics Summaries.";
					logger.debug(msg, ex);
					// A rejected member's alias is dropped at once, since it never enters
					// memberAliases and would not be dropped later.
					dropAlias(con, memberAlias);

					continue;
				}
			}
		}
		catch (SQLException sqlex) {
			// Errors while listing or aliasing members are only logged; the summary query still
			// runs with whatever memberSql holds, and an empty memberSql makes it fail, so the
			// method returns null.
			msg = "Something happened while preparing to generate memory performance metrics summaries.";
			logger.debug(msg, sqlex);
		}

		// The common table expression "members" unions every accepted member; per pool it computes
		// average, minimum and maximum of each of the ten values read in getMetrics, only for rows
		// whose dtetim is at or after midnightDtetim, which goes in as a literal.
		String sql = "with members as (" + memberSql + ") select " + 
			"PONBR, avg(POSIZ/1024), min(POSIZ/1024), max(POSIZ/1024), avg(PORES/1024), min(PORES/1024), max(PORES/1024), " +
			"avg(POACTL), min(POACTL), max(POACTL), avg(PODBF/intsec), min(PODBF/intsec), max(PODBF/intsec), " +
			"avg(PODBPG/intsec), min(PODBPG/intsec), max(PODBPG/intsec), avg(PONDBF/intsec), min(PONDBF/intsec), max(PONDBF/intsec), " +
			"avg(PONDPG/intsec), min(PONDPG/intsec), max(PONDPG/intsec), avg((POAW/intsec)*60), min((POAW/intsec)*60), max((POAW/intsec)*60), " +
			"avg((POWI/intsec)*60), min((POWI/intsec)*60), max((POWI/intsec)*60), avg((POAI/intsec)*60), min((POAI/intsec)*60), max((POAI/intsec)*60) " +
			" from members where dtetim >= " + midnightDtetim + " GROUP BY PONBR";

		logger.trace(sql);
		PerformanceMetrics pm = null;

		try {
			ps = getDefaultPreparedStmt(sql, con);

			rs = ps.executeQuery();

			// Each pool row yields thirty metrics; keys follow column order, so average, minimum
			// and maximum of value n get 130000+n, 230000+n and 330000+n, and POSIZ gives 130001,
			// 230001 and 330001.
			while (rs.next()) {
				resultsFound = true;
				int index = 1;
				// Summary metrics span many intervals, so they carry interval number 0 and the
				// timestamp of now.
				collectionIntervalNumber = 0;
				Timestamp ts = new Timestamp(now.getTimeInMillis());
				String poolNumber = charConverterAM.byteArrayToString(rs.getBytes(index++));
				pm = new PerformanceMetrics();
				pm.setMetricsKey(130001);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(230001);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(330001);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(130002);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(230002);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(330002);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(130003);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(230003);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(330003);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(130004);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(230004);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(330004);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(130005);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(230005);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(330005);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(130006);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(230006);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(330006);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(130007);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(230007);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(330007);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(130008);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(230008);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(330008);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(130009);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(230009);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(330009);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(130010);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(230010);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey(330010);
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);
				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);
			}
			if (!resultsFound) {
				// Every alias accepted into the union is dropped.
				dropAliases(con, memberAliases);
				return(null);
			}
		}
		catch (Exception ex) {
			// Any exception drops every accepted alias and returns null, discarding the metrics
			// built so far.
			dropAliases(con, memberAliases);
			return(null);
		}

		// One more to get the pool size total
		sql = "with members as (" + memberSql + ") select " +
				"sum(POSIZ)/1024 from members " +
				"where dtetim = (select max(dtetim) from members) group by dtetim order by dtetim";

		// The total sums POSIZ over pools at the newest dtetim in the union, divided by 1024,
		// without the midnight filter; it is stored as key 130011 with no ordinal key.
		logger.trace(sql);
		pm = null;

		try {
			ps = getDefaultPreparedStmt(sql, con);

			rs = ps.executeQuery();

			while (rs.next()) {
				resultsFound = true;
				int index = 1;
				collectionIntervalNumber = 0;
				Timestamp ts = new Timestamp(now.getTimeInMillis());
				pm = new PerformanceMetrics();
				pm.setMetricsKey (130011);				// total POSIZ
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);

				pm.setNumericData(rs.getFloat(index++));
				metrics.add(pm);
			}

			if (!resultsFound) {
				dropAliases(con, memberAliases);
				return(null);
			}
		}
		catch (Exception ex) {
			dropAliases(con, memberAliases);
			return(null);
		}

		// Now for the list of subsystems/libraries and paging options
		sql = "select POLNBR, POLNAME, POSUBSYS, POLIB, POPAGOPT from " + supplementalTableName +
				" where podtetim = (select max(podtetim) from " + supplementalTableName + ")";

		// Descriptions come from the newest podtetim in the supplemental table regardless of
		// dayNumber, giving keys 130012 to 130015 per pool.
		logger.trace(sql);
		pm = null;

		try {
			ps = getDefaultPreparedStmt(sql, con);

			rs = ps.executeQuery();

			while (rs.next()) {
				resultsFound = true;
				int index = 1;
				collectionIntervalNumber = 0;
				Timestamp ts = new Timestamp(now.getTimeInMillis());
				String poolNumber = rs.getString(index++);
				pm = new PerformanceMetrics();
				pm.setMetricsKey (130012);						// POLNAME
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);

				pm.setAlphanumericData(rs.getString(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey (130013);					// POSUBSYS
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);

				pm.setAlphanumericData(rs.getString(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey (130014);						// POLIB
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);

				pm.setAlphanumericData(rs.getString(index++));
				metrics.add(pm);

				pm = new PerformanceMetrics();
				pm.setMetricsKey (130015);					// POPAGOPT
				pm.setCollectionIntervalNumber(collectionIntervalNumber);
				pm.setCollectionServicesDateTime(ts);
				pm.setOrdinalKey(poolNumber);

				pm.setAlphanumericData(rs.getString(index++));
				metrics.add(pm);
			}

			if (!resultsFound) {
				dropAliases(con, memberAliases);
				return(null);
			}
		}
		catch (Exception ex) {
			dropAliases(con, memberAliases);
			return(null);
		}

		// On success every accepted alias is dropped before the metrics are returned in insertion
		// order: per-pool statistics, total, then descriptions.
		dropAliases(con, memberAliases);

		return metrics.toArray(new PerformanceMetrics[0]);
	}
}
