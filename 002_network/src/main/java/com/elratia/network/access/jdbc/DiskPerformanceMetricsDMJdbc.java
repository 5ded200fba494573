/*
 * Turns rows of a collection's disk file into PerformanceMetrics objects. Both read paths alias
 * members in QTEMP, build their SQL from fixed columns plus UNIT_METRICS, read character columns
 * through text(), and drop every alias they made in finally. getMetrics emits per-unit values for
 * one interval or a time range, plus per-interval totals. getSummaryMetrics unions two days'
 * members and emits the average, minimum and maximum per unit. The overloads without a Connection
 * open one, delegate and close it; query failures end in null rather than an exception.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.dm.CharConverterAM;
import com.elratia.network.core.dm.DiskPerformanceMetricsDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the disk metrics (keys 10002 to 10019) of a node from the collection services file
 * QAPMDISK of the IBM i, the same way the memory and system managers read QAPMPOOLB and
 * QAPMSYSTEM: one member of the collection is aliased in QTEMP and queried per interval; the
 * summaries (avg 1xxxxx, min 2xxxxx, max 3xxxxx) run over the members of the day listed in
 * RBNPFRB.
 */
public class DiskPerformanceMetricsDMJdbc extends AbstractHelpingDatabaseManager implements DiskPerformanceMetricsDM {
	private static Logger logger = LogManager.getLogger(DiskPerformanceMetricsDMJdbc.class);

	private final String QAPMDISK = "QAPMDISK";

	/**
	 * Numeric per-unit metrics, in select order: key and SQL expression.
	 */
	private static final Object[][] UNIT_METRICS = {
		{ 10003, "DSCAP/1048576" },
		{ 10004, "(DSCAP-DSAVL)*100/NULLIF(DSCAP,0)" },
		{ 10005, "DSRDS+DSWRTS" },
		{ 10006, "((DSBLKR+DSBLKW)/2)/NULLIF(DSRDS+DSWRTS,0)" },
		{ 10007, "DSRDS/NULLIF(INTSEC,0)" },
		{ 10008, "DSWRTS/NULLIF(INTSEC,0)" },
		{ 10009, "(DSBLKR/2)/NULLIF(DSRDS,0)" },
		{ 10010, "(DSBLKW/2)/NULLIF(DSWRTS,0)" },
		{ 10011, "(DSSMPL-DSNBSY)*100/NULLIF(DSSMPL,0)" },
		{ 10012, "DSASP" },
		{ 10016, "(DSSRVT+DSWT)/NULLIF(DSRDS+DSWRTS,0)" }
	};

	/**
	 * Looked up once by name prefix at construction. If no such manager is registered at that
	 * moment it stays null, and text() falls back to the driver's string conversion.
	 */
	private CharConverterAM charConverterAM;

	public DiskPerformanceMetricsDMJdbc(String url, String networkLibraryName, SQLManagerHelper helper) {
		super(url, networkLibraryName, helper);
		setName("NETWORK.DiskPerformanceMetricsDM");
		charConverterAM = (CharConverterAM) ManagerRegistry.getManagerStartsWith("NETWORK.CharConverterAM");
	}

	/**
	 * Letters, digits, '_', '$', '#' and '@' only: the names are spliced into SQL text.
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

	private void dropAlias(Connection con, String alias) {
		// Failures, such as dropping an alias that was never created, are logged at debug level
		// and swallowed, so cleanup in finally does not throw from here.
		try (Statement st = con.createStatement()) {
			st.executeUpdate("DROP ALIAS " + alias);
		} catch (Exception ex) {
			logger.debug("An error occured during DROP ALIAS for " + alias);
		}
	}

	private String text(ResultSet rs, int index) throws Exception {
		// A NULL column reads as an empty string. Otherwise the raw bytes go through the converter
		// when one is present, and the text is trimmed.
		byte[] bytes = rs.getBytes(index);
		if (bytes == null) {
			return "";
		}
		return charConverterAM == null ? rs.getString(index).trim() : charConverterAM.byteArrayToString(bytes).trim();
	}

	private static PerformanceMetrics metric(int key, int interval, Timestamp ts, String ordinalKey) {
		PerformanceMetrics pm = new PerformanceMetrics();
		pm.setMetricsKey(key);
		pm.setCollectionIntervalNumber(interval);
		pm.setCollectionServicesDateTime(ts);
		pm.setOrdinalKey(ordinalKey);
		return pm;
	}

	@Override
	public PerformanceMetrics[] getMetrics(String dtetime, int interval, String collectionLibraryName, String collectionObjectName)
		throws ResourceUnavailableException {
		Connection con = getConnectionOrFail();
		try {
			return getMetrics(dtetime, interval, collectionLibraryName, collectionObjectName, con);
		} finally {
			closeEm(con, null, null);
		}
	}

	/**
	 * The metrics of the interval stamped dtetime; interval 9999 reads every interval from dtetime
	 * up to now. Null when the collection holds no such rows yet.
	 */
	@Override
	public PerformanceMetrics[] getMetrics(String dtetime, int interval, String collectionLibraryName, String collectionObjectName,
			Connection con) throws ResourceUnavailableException {
		if (con == null) {
			throw new NullPointerException("Connection required to get disk performance metrics.");
		}
		if (!isSystemName(collectionLibraryName) || !isSystemName(collectionObjectName)) {
			logger.debug("Invalid collection library or object name for disk performance metrics.");
			return null;
		}

		// A single interval matches its exact stamp. With 9999 the range is open at both ends, so
		// the row stamped dtetime itself is left out, and the end is the current time with seconds
		// zeroed: 14:37:25 gives a stamp ending 143700.
		String whereClause = " dtetim = ?";
		String endTime = null;
		if (interval == 9999) {
			whereClause = " dtetim > ? and dtetim < ?";
			endTime = new SimpleDateFormat("yyMMddHHmm").format(Calendar.getInstance().getTime()) + "00";
		}

		String alias = "QTEMP." + QAPMDISK + "_" + collectionObjectName;
		String tableName = collectionLibraryName + "." + QAPMDISK;

		// Columns 1 to 7 are fixed, and the UNIT_METRICS follow in array order. The reading loop
		// relies on this order: metric i comes from column 8 + i, so 10003 is column 8 and 10016
		// is column 18.
		StringBuffer select = new StringBuffer("select intnum, dtetim, DSARM, DSTYPE, DSPRTY, DSMIRR, DSCMPF");
		for (int i = 0; i < UNIT_METRICS.length; i++) {
			select.append(", ").append(UNIT_METRICS[i][1]);
		}
		select.append(" from ").append(alias).append(" where").append(whereClause).append(" order by dtetim desc, intnum, DSARM");

		List<PerformanceMetrics> metrics = new ArrayList<PerformanceMetrics>();
		boolean resultsFound = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			try (Statement st = con.createStatement()) {
				// A failed CREATE ALIAS is only logged. If the alias is missing, the select below
				// fails and the method returns null.
				st.executeUpdate("CREATE ALIAS " + alias + " FOR " + tableName + "(" + collectionObjectName + ")");
			} catch (Exception ex) {
				logger.debug("Something happened while preparing to generate disk performance metrics.", ex);
			}

			logger.trace(select);
			ps = getDefaultPreparedStmt(select.toString(), con);
			ps.setString(1, dtetime);
			if (endTime != null) {
				ps.setString(2, endTime);
			}
			rs = ps.executeQuery();
			// Each row is one disk unit in one interval and yields 15 metrics, all keyed by the
			// unit (DSARM). 10002, 10013, 10014 and 10015 come from columns 4 to 7, then the 11
			// UNIT_METRICS follow.
			while (rs.next()) {
				resultsFound = true;
				int intnum = rs.getInt(1);
				Timestamp ts = new Timestamp(PerformanceMetrics.getTimeForMetric(text(rs, 2)));
				String unit = text(rs, 3);

				PerformanceMetrics pm = metric(10002, intnum, ts, unit);
				pm.setAlphanumericData(text(rs, 4));
				metrics.add(pm);
				pm = metric(10013, intnum, ts, unit);
				pm.setAlphanumericData(text(rs, 5));
				metrics.add(pm);
				pm = metric(10014, intnum, ts, unit);
				pm.setNumericData(rs.getFloat(6));
				metrics.add(pm);
				pm = metric(10015, intnum, ts, unit);
				pm.setAlphanumericData(text(rs, 7));
				metrics.add(pm);
				for (int i = 0; i < UNIT_METRICS.length; i++) {
					pm = metric(((Integer) UNIT_METRICS[i][0]).intValue(), intnum, ts, unit);
					// NULLIF turns a zero divisor into SQL NULL, and getFloat reads NULL as 0, so
					// an idle unit reports 0 instead of failing the query.
					pm.setNumericData(rs.getFloat(8 + i));
					metrics.add(pm);
				}
			}
			// Closed here because ps and rs are reassigned for the totals query; the finally block
			// closes whichever pair is current.
			closeEm((Connection) null, ps, rs);

			// No rows means the interval is not in the collection yet. The caller gets null, and
			// the totals query is skipped.
			if (!resultsFound) {
				logger.debug("No disk performance metrics were found.");
				return null;
			}

			// Totals per interval: system ASP (ASP 1) capacity and use, and all storage.
			String sql = "select intnum, dtetim, sum(case when DSASP = 1 then DSCAP else 0 end)/1073741824, "
					+ "sum(case when DSASP = 1 then DSCAP-DSAVL else 0 end)*100/NULLIF(sum(case when DSASP = 1 then DSCAP else 0 end),0), "
					+ "sum(DSCAP)/1073741824 from " + alias + " where" + whereClause + " group by dtetim, intnum order by dtetim desc";
			logger.trace(sql);
			ps = getDefaultPreparedStmt(sql, con);
			ps.setString(1, dtetime);
			if (endTime != null) {
				ps.setString(2, endTime);
			}
			rs = ps.executeQuery();
			// One row per interval, with an empty ordinal key. 10017 is the ASP 1 capacity divided
			// by 1073741824 (2^30), 10018 is its percentage used, and 10019 is the capacity of all
			// units divided the same way.
			while (rs.next()) {
				int intnum = rs.getInt(1);
				Timestamp ts = new Timestamp(PerformanceMetrics.getTimeForMetric(text(rs, 2)));
				for (int i = 0; i < 3; i++) {
					PerformanceMetrics pm = metric(10017 + i, intnum, ts, "");
					pm.setNumericData(rs.getFloat(3 + i));
					metrics.add(pm);
				}
			}
		} catch (Exception ex) {
			// Errors before the first row, such as a missing member, return null without a log
			// entry; only later failures are logged.
			if (resultsFound) {
				logger.debug("An error occurred while collecting disk performance metrics.", ex);
			}
			return null;
		} finally {
			closeEm((Connection) null, ps, rs);
			// Drops the alias on every exit path, including the null returns.
			dropAlias(con, alias);
		}

		return metrics.toArray(new PerformanceMetrics[0]);
	}

	@Override
	public PerformanceMetrics[] getSummaryMetrics(String collectionLibraryName, int dayNumber) throws ResourceUnavailableException {
		Connection con = getConnectionOrFail();
		try {
			return getSummaryMetrics(collectionLibraryName, dayNumber, con);
		} finally {
			closeEm(con, null, null);
		}
	}

	/**
	 * Average, minimum and maximum per disk unit of the numeric unit metrics over the members of
	 * the day (day of year) and the day before, since midnight.
	 */
	@Override
	public PerformanceMetrics[] getSummaryMetrics(String collectionLibraryName, int dayNumber, Connection con)
		throws ResourceUnavailableException {
		if (con == null) {
			throw new NullPointerException("Connection required to get disk performance metrics.");
		}
		if (!isSystemName(collectionLibraryName)) {
			logger.debug("Invalid collection library name for disk performance metrics summaries.");
			return null;
		}

		String tableName = collectionLibraryName + "." + QAPMDISK;
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		Calendar midnight = Calendar.getInstance();
		// dayNumber is a day of the current year. That day's midnight, in the yyMMddHHmmss form of
		// dtetim, bounds the rows, so the stamp ends in 000000.
		midnight.set(Calendar.DAY_OF_YEAR, dayNumber);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		String midnightDtetim = new SimpleDateFormat("yyMMddHHmmss").format(midnight.getTime());

		List<String> aliases = new ArrayList<String>();
		StringBuffer memberSql = new StringBuffer();
		List<PerformanceMetrics> metrics = new ArrayList<PerformanceMetrics>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = getDefaultPreparedStmt("SELECT PFRBCOLOBJ FROM " + library + ".rbnpfrb WHERE PFRBCOLOBJ like ? or PFRBCOLOBJ like ? order by pfrbcolobj", con);
			// Member names start with Q and the three-digit day, so day 75 looks for Q074% and
			// Q075%. The previous day's members are included, and the dtetim filter below keeps
			// only their rows from midnight on.
			ps.setString(1, "Q" + String.format("%03d", dayNumber - 1) + "%");
			ps.setString(2, "Q" + String.format("%03d", dayNumber) + "%");
			rs = ps.executeQuery();
			List<String> members = new ArrayList<String>();
			while (rs.next()) {
				members.add(rs.getString(1).trim());
			}
			closeEm((Connection) null, ps, rs);

			// Each member is aliased and probed with a select. A member that can't be aliased or
			// read is logged and left out of the union, while the others still count.
			for (String member : members) {
				if (!isSystemName(member)) {
					continue;
				}
				String alias = "QTEMP." + QAPMDISK + "_" + member;
				try (Statement st = con.createStatement()) {
					st.executeUpdate("CREATE ALIAS " + alias + " FOR " + tableName + "(" + member + ")");
					// Recorded before the probe, so an alias that exists but can't be read is
					// still dropped in finally.
					aliases.add(alias);
					st.executeQuery("select * from " + alias).close();
					if (memberSql.length() > 0) {
						memberSql.append(" union ");
					}
					memberSql.append("select * from ").append(alias);
				} catch (Exception ex) {
					logger.debug("An error occurred working with member " + tableName + "(" + member + "). "
							+ "Data from that member will be excluded from Performance Metrics Summaries.", ex);
				}
			}

			if (memberSql.length() == 0) {
				return null;
			}

			// For each metric the select has avg, min and max, so after DSARM in column 1, metric
			// i occupies columns 2 + 3i to 4 + 3i.
			StringBuffer sql = new StringBuffer("with members as (").append(memberSql).append(") select DSARM");
			for (int i = 0; i < UNIT_METRICS.length; i++) {
				String expr = (String) UNIT_METRICS[i][1];
				sql.append(", avg(").append(expr).append("), min(").append(expr).append("), max(").append(expr).append(")");
			}
			sql.append(" from members where dtetim >= ? group by DSARM");
			logger.trace(sql);

			ps = getDefaultPreparedStmt(sql.toString(), con);
			ps.setString(1, midnightDtetim);
			rs = ps.executeQuery();
			Timestamp ts = new Timestamp(now.getTimeInMillis());
			while (rs.next()) {
				String unit = text(rs, 1);
				for (int i = 0; i < UNIT_METRICS.length; i++) {
					int key = ((Integer) UNIT_METRICS[i][0]).intValue();
					for (int j = 0; j < 3; j++) {
						// The key is the base key plus 100000, 200000 or 300000 for avg, min and
						// max, and the interval number is 0. For 10004 (i = 1) this gives 110004,
						// 210004 and 310004, read from columns 5, 6 and 7.
						PerformanceMetrics pm = metric((j + 1) * 100000 + key, 0, ts, unit);
						pm.setNumericData(rs.getFloat(2 + i * 3 + j));
						metrics.add(pm);
					}
				}
			}
		} catch (Exception ex) {
			logger.debug("An error occurred while summarizing disk performance metrics.", ex);
			return null;
		} finally {
			closeEm((Connection) null, ps, rs);
			for (String alias : aliases) {
				dropAlias(con, alias);
			}
		}

		// An empty result is reported as null, like the failure paths.
		return metrics.isEmpty() ? null : metrics.toArray(new PerformanceMetrics[0]);
	}
}
