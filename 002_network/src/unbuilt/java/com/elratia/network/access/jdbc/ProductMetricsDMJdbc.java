/*
 * Stores and summarizes per-product metric records in a single table named from the library plus
 * RBNPMD, building on the generic save, search and delete of AbstractHelpingDatabaseManager. Each
 * saved detail row also updates a host summary row for the same collection date and metrics key:
 * the summary is found by source product IID 0, the previous collection's value is backed out and
 * the new value is added. Methods that fetch their own connection close it in a finally block,
 * while those given a caller's connection leave it open. Raw SQL is used for purging, for
 * remapping product IIDs and for the two grouped summary queries, which return ArrayDataSet
 * results.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.access.SQLWhereClause;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.NotDeletedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.busobj.StaticDate;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductMetrics;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.ProductMetricSummary;
import com.elratia.network.core.dm.ProductMetricsDM;
import com.elratia.network.core.util.DateUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductMetricsDMJdbc extends AbstractHelpingDatabaseManager implements ProductMetricsDM {
	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(ProductMetricsDMJdbc.class.getName());
	
	/**
	 * The long literal makes the whole product long, and purge multiplies an int day count by it,
	 * so the result is computed in long without int overflow.
	 */
	static final long ONE_DAY_IN_MILLIS = 1000 * 60 * 60 * 24L;

	private SQLManagerHelper helper;

	private static Logger logger = LogManager.getLogger(ProductMetricsDMJdbc.class);

	private String tableName;

	public ProductMetricsDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
		super(url, libraryName, helper);
		this.setName("NETWORK.ProductMetricsDM");

		this.helper = helper;
		// Table name used by the summary queries and by updateSourceProductIID.
		this.tableName = libraryName + ".RBNPMD";
	}

	@Override
	public void delete(ProductMetrics productMetrics) throws ResourceUnavailableException, DataException,
			NotDeletedException {
		delete(new ProductMetrics[] { productMetrics });
	}

	/**
	 * Deletes each element on one shared connection. A failure on one element is logged and
	 * skipped rather than stopping the loop, so the return value counts only the rows the
	 * superclass reported as deleted.
	 */
	@Override
	public int delete(ProductMetrics[] productMetrics) throws ResourceUnavailableException, DataException,
			NotDeletedException {

		int deleted = 0;
		ValidationHelper.checkForNull("ProductMetrics", productMetrics);

		Connection con = getConnectionOrFail();

		try {
			ProductMetrics pm = null;

			for (int i = 0; i < productMetrics.length; i++) {

				try {
					pm = productMetrics[i];

					deleted += super.delete(con, pm);
				} catch (Exception ex) {
					logger.error("Could not delete the record for Product Metrics " + pm.getObjectIDInt(), ex);
				}
			}

			return deleted;
		} finally {
			closeEm(con, null, null);
		}
	}

	@Override
	public ProductMetrics get(ObjectID oid) throws ResourceUnavailableException, DataException {
		return get(null, oid);
	}

	/**
	 * A null connection lets the superclass get its own connection. A missing record is reported
	 * as NoDataException, never as a null return.
	 */
	@Override
	public ProductMetrics get(Connection con, ObjectID oid) throws DataException, ResourceUnavailableException {
		ProductMetrics pm = new ProductMetrics();
		pm.setIdentifier(oid);
		if (con == null) {
			pm = (ProductMetrics) super.get(pm);
		} else {
			pm = (ProductMetrics) super.get(con, pm);
		}

		if (pm == null) {
			throw new NoDataException("Product Metrics object not found for OID " + oid.getObjectID() + ".");
		}

		return pm;
	}

	@Override
	public ProductMetrics[] getList() throws ResourceUnavailableException, DataException {
		ProductMetrics pm = new ProductMetrics();

		Properties props = new Properties();

		ProductMetrics[] productMetricsList = (ProductMetrics[]) (ProductMetrics[]) super.search(pm, props);

		return productMetricsList;
	}

	@Override
	public ProductMetrics[] getListByProduct(int productIIDInt) throws ResourceUnavailableException, DataException {
		ProductMetrics pm = new ProductMetrics();

		HashMap<String, Serializable> props = new HashMap<>();
		props.put("PMDPIID", productIIDInt);

		ProductMetrics[] productMetricsList = (ProductMetrics[]) (ProductMetrics[]) super.search(pm, props);

		return productMetricsList;
	}

	/**
	 * Deletes every row whose host date is older than the given number of days before now. For
	 * example, 30 days is 30 × 86,400,000 = 2,592,000,000 ms subtracted from the current time. SQL
	 * failures are rethrown as ResourceUnavailableException.
	 */
	@Override
	public int purge(int purgeInterval) throws ResourceUnavailableException, DataException {
		long purgeLong = System.currentTimeMillis() - (purgeInterval * ONE_DAY_IN_MILLIS);

		java.sql.Timestamp purgeTimestamp = new java.sql.Timestamp(purgeLong);

		Connection con = null;
		PreparedStatement stmt = null;
		int count;
		try {
			con = getConnectionOrFail();

			String sql = "DELETE FROM " + library + ".rbnpmd WHERE PMDHDATE < ?";

			stmt = con.prepareStatement(sql);

			stmt.setTimestamp(1, purgeTimestamp);

			count = stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error purging product metrics.";

			logger.debug(errorTxt, ex);

			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, null);
		}

		return count;
	}

	@Override
	public ProductMetrics save(ProductMetrics pm) throws ResourceUnavailableException, DataException {
		return save(null, pm);
	}

	/**
	 * Connection ownership: a connection is opened here only when conIn is null, and only that
	 * connection is closed in the finally block.
	 */
	@Override
	public ProductMetrics save(Connection conIn, ProductMetrics pm) throws ResourceUnavailableException, DataException {
		Connection con = null;
		try {
			if (conIn == null)
				con = getConnectionOrFail();
			else {
				con = conIn;
			}
			if (con == null) {
				throw new NullPointerException("Unable to get a connection.");
			}

			// A record with the same source product IID, node date-time and metrics key has
			// already been stored, so it is returned unchanged without touching the summary again.
			if (isAlreadyProcessed(con, pm)) {
				return pm;
			}

			ProductMetrics summary = getHostSummary(con, pm);

			if (summary == null) {
				summary = new ProductMetrics();
				summary.setProductIIDInt(0);
				summary.setNodeSourceProductIID(0);
				summary.setProductCode(pm.getProductCode());
				summary.setHostDateTime(DateUtil.getZeroTimeForDate(pm.getHostDateTime()));
				summary.setNodeDateTime(DateUtil.getZeroTimeForDate(pm.getNodeDateTime()));
				summary.setCollectionDate(DateUtil.getDateFromTimestamp(pm.getNodeDateTime()));
				summary.setMetricsKey(pm.getMetricsKey());
				summary.setMetricsData(pm.getMetricsData());
			} else {
				int netData = summary.getMetricsData();
				// This must run before pm itself is saved below; otherwise the search could find
				// pm as the latest row and back out its own value.
				int oldData = getOldData(con, pm);
				netData -= oldData;

				if (netData < 0) {
					logger.debug("Metric Data value calculated as negative when backing out previous collection");
					netData = 0;
				}
				netData += pm.getMetricsData();

				summary.setMetricsData(netData);
			}

			// The summary is written before the detail row, using the same connection.
			super.save(con, summary);

			ProductMetrics metrics = (ProductMetrics) super.save(con, pm);

			return metrics;
		} finally {
			if (conIn == null)
				closeEm(con, null, null);
		}

	}

	private boolean isAlreadyProcessed(Connection con, ProductMetrics pm) throws ResourceUnavailableException,
			DataException {
		ProductMetrics metric = new ProductMetrics();

		HashMap<String, Serializable> map = new HashMap<>();
		map.put("getSourceProductIID", pm.getSourceProductIID());
		map.put("getNodeDateTime", pm.getNodeDateTime());
		map.put("getMetricsKey", pm.getMetricsKey());

		Object[] obj = super.search(con, metric, map);

		if (obj.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the value this source last contributed for the same collection date and key. No match
	 * gives 0 and one match gives its data. With several matches, the row with the strictly latest
	 * node date-time wins, and on a tie the first one found is kept.
	 */
	private int getOldData(Connection con, ProductMetrics pm) throws ResourceUnavailableException, DataException {
		ProductMetrics metric = new ProductMetrics();

		HashMap<String, Serializable> map = new HashMap<>();
		map.put("getSourceProductIID", pm.getSourceProductIID());
		map.put("getCollectionDate", pm.getCollectionDate());
		map.put("getMetricsKey", pm.getMetricsKey());

		Object[] obj = super.search(con, metric, map);

		if (obj.length == 0) {
			return 0;
		}
		if (obj.length == 1) {
			metric = (ProductMetrics) obj[0];
			return metric.getMetricsData();
		}

		Timestamp latest = new Timestamp(0L);
		int data = 0;

		for (int i = 0; i < obj.length; i++) {
			metric = (ProductMetrics) obj[i];
			if (metric.getNodeDateTime().after(latest)) {
				latest = metric.getNodeDateTime();
				data = metric.getMetricsData();
			}

		}
		return data;
	}

	/**
	 * Host summaries are the rows whose source product IID is 0. Only the first match is returned,
	 * and null is returned when none exists.
	 */
	@Override
	public ProductMetrics getHostSummary(Connection con, ProductMetrics pm) throws ResourceUnavailableException,
			DataException {
		ProductMetrics metric = new ProductMetrics();

		HashMap<String, Serializable> map = new HashMap<>();
		map.put("getSourceProductIID", 0);
		map.put("getCollectionDate", pm.getCollectionDate());
		map.put("getMetricsKey", pm.getMetricsKey());

		Object[] obj = super.search(con, metric, map);

		if (obj.length > 0) {
			metric = (ProductMetrics) obj[0];
		} else {
			metric = null;
		}

		return metric;
	}

	@Override
	public ProductMetrics getHostSummary(ProductMetrics pm) throws ResourceUnavailableException, DataException {
		Connection con = getConnectionOrFail();
		try {
			return getHostSummary(con, pm);
		} finally {
			closeEm(con, null, null);
		}
	}

	/**
	 * Delegates to the superclass with a cap of 10000 rows.
	 */
	@Override
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException {
		ProductMetrics pm = new ProductMetrics();
		try {
			return super.getDataSet(pm, filter, sort, false, 10000);
		} catch (SQLException ex) {
			throw new DataSetException("Unable to retrieve a DataSet.", ex);
		}
	}

	@Override
	public DataSet getUnlimitedDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException {
		ProductMetrics pm = new ProductMetrics();

		try {
			if (sort == null) {
				return super.getDataSet(pm, filter, getDefaultSort());
			}

			return super.getDataSet(pm, filter, sort);
		} catch (SQLException ex) {
			throw new DataSetException("Unable to retrieve a DataSet.", ex);
		}
	}

	private SortField getDefaultSort() {
		GenericSortField defaultSort = new GenericSortField(11111, 1);

		defaultSort.setSecondarySort(new GenericSortField(22222, 0));

		return defaultSort;
	}

	/**
	 * Asks getFilter for indices 0 through 9. Only 0 and 1 produce a filter, so the other eight
	 * entries are null.
	 */
	@Override
	public DataFilter[] getFilters() {
		DataFilter[] dataFilters = new DataFilter[10];
		for (int i = 0; i < 10; i++) {
			dataFilters[i] = getFilter(i);
		}

		return dataFilters;
	}

	@Override
	public DataFilter getFilter(int filterType) {
		switch (filterType) {
		case 0:
			return new DataFilter(rbh.getText("all_product_metrics"));

		case 1:
			// Each roll subtracts a field's current value from that same field, bringing it to
			// zero. Calendar.roll does not carry into larger fields, so the date itself stays the
			// same.
			Calendar today = new GregorianCalendar();

			today.setTimeInMillis(System.currentTimeMillis());

			today.roll(11, -today.get(11));

			today.roll(12, -today.get(12));

			today.roll(13, -today.get(13));

			today.roll(14, -today.get(14));

			java.sql.Timestamp stamp = new java.sql.Timestamp(today.getTimeInMillis());

			FilterCriteria[] todaysCriteria = { new FilterCriteria("getHostDateTime", stamp, 4) };

			DataFilter todaysFilter = new DataFilter(0, todaysCriteria);

			todaysFilter.setDataFilterName(rbh.getText("todays_product_metrics"));

			return todaysFilter;
		}
		return null;
	}

	public SortField[] getSortFields() {
		return this.sqlHelper.buildGenericSortFields(new ProductMetrics());
	}

	@Override
	public DataFilter getDefaultFilter() {
		// The default filter is the one built for filter type 1, which is based on today's date.
		return getFilter(1);
	}

	@Override
	public DataSet getSummarizedUnlimitedDataSet(int prdIID, int[] keys, StaticDate fromDate, StaticDate toDate)
			throws DataSetException, ResourceUnavailableException {
		// Converts both StaticDate bounds to Timestamps using their millisecond times, then
		// delegates.
		return getSummarizedUnlimitedDataSet(prdIID, keys, new java.sql.Timestamp(fromDate.getTime()),
				new java.sql.Timestamp(toDate.getTime()));
	}

	/**
	 * Returns one row per node date-time for the product, holding the sum of data over the given
	 * keys between the two bounds, both inclusive, ordered by date. Each summary is constructed
	 * with the same keys array.
	 */
	@Override
	public DataSet getSummarizedUnlimitedDataSet(int prdIID, int[] keys, Timestamp fromTime, Timestamp toTime)
			throws DataSetException, ResourceUnavailableException {
		Connection con = getConnectionOrFail();
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Builds one placeholder per key. For example, keys {5, 7} give "(?,?)", and the
		// parameters are bound in order: from, to, prdIID, 5, 7.
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		sb.append(")");
		StringBuffer sql = new StringBuffer();
		sql.append("select pmdndate, sum(pmddata) as DTA, pmdpiid from ");
		sql.append(tableName);
		sql.append(" where ");
		sql.append(" pmdndate >= ?");
		sql.append(" AND pmdndate <= ? AND ");
		sql.append("pmdpiid = ?");
		sql.append(" AND pmdkey IN ");
		sql.append(sb.toString());
		sql.append(" group by pmdndate, pmdpiid ");
		sql.append(" order by pmdndate");

		logger.debug(sql.toString());
		try {
			int fld = 1;
			ps = con.prepareStatement(sql.toString());
			ps.setTimestamp(fld++, fromTime);
			ps.setTimestamp(fld++, toTime);
			ps.setInt(fld++, prdIID);
			for (int x = 0; x < keys.length; x++) {
				ps.setInt(fld++, keys[x]);
			}

			rs = ps.executeQuery();
			Vector<ProductMetricSummary> v = new Vector<>();
			ProductMetricSummary pms = null;
			int count = 0;
			while (rs.next()) {
				pms = new ProductMetricSummary(keys);
				pms.setNodeDateTime(rs.getTimestamp(1));
				pms.setMetricsData(rs.getInt(2));
				pms.setProductIIDInt(rs.getInt(3));
				v.add(pms);
				count++;
			}
			if (count > 0) {
				ProductMetricSummary[] list = new ProductMetricSummary[v.size()];
				v.toArray(list);

				return new ArrayDataSet((Object[]) list);

			}
			return new ArrayDataSet((Object[]) new ProductMetricSummary[0]);
		} catch (Throwable ex) {
			String msg = "Error sumarizing product metrics.";
			logger.debug(msg, ex);
			System.out.println(msg);
			ex.printStackTrace(System.out);
			throw new ResourceUnavailableException(msg, ex);
		} finally {
			closeEm(con, ps, rs);
		}
	}

	/**
	 * Sums data per source product and key, excluding the listed keys, with the WHERE clause built
	 * from the filter. Result rows reuse ProductMetrics, with the grouped product IID stored as
	 * the source product IID.
	 */
	@Override
	public DataSet getSummaryDataSetByDateRange(UserIdentity userID, DataFilter filter, SortField sort)
			throws DataSetException, ResourceUnavailableException {
		Connection con = getConnectionOrFail();
		PreparedStatement ps = null;
		ResultSet rs = null;

		DataFilter workFilter = filter;

		String excludeList = "1006, 1011, 1021, 1031, 1041, 1051, 1061, 1071, 1081, 1091, 1101, 1111, 1121, 1131, 1141, 1151, 1161, 1171, 1174, 1177, 1180, 1201, 3006, 3003, 3004, 3001, 3002, 3005";
		// workFilter refers to the same object as filter, so the changes made here are also seen
		// when filter's parameters are bound below.
		this.helper.fixFilter(workFilter, new ProductMetrics());

		String where = SQLWhereClause.getSQL(workFilter, false);

		StringBuffer sql = new StringBuffer();
		sql.append("select pmdpiid, pmdkey, sum(pmddata) as DTA from ");
		sql.append(tableName);
		sql.append(" where ");
		sql.append(where);
		sql.append(" and pmdkey not in (");
		sql.append(excludeList);
		sql.append(") ");
		sql.append(" group by pmdpiid, pmdkey ");
		sql.append(" order by pmdpiid, pmdkey");

		logger.debug(sql.toString());
		try {
			int fld = 1;
			ps = con.prepareStatement(sql.toString());
			// Parameter binding starts at 1 because the WHERE clause holds the only placeholders
			// in the statement; the excluded keys are literal text.
			SQLWhereClause.prepareSQLWhereClause(ps, 1, filter);
			rs = ps.executeQuery();

			Vector<ProductMetrics> v = new Vector<>();
			ProductMetrics pm = null;
			int count = 0;
			while (rs.next()) {
				pm = new ProductMetrics();

				pm.setNodeDateTime(new Timestamp(1L));
				pm.setSourceProductIID(rs.getInt(1));
				pm.setMetricsKey(rs.getInt(2));

				pm.setMetricsData(rs.getInt(3));
				v.add(pm);
				count++;
			}
			if (count > 0) {
				ProductMetrics[] list = new ProductMetrics[v.size()];
				v.toArray(list);
				return new ArrayDataSet((Object[]) list);
			}
			return new ArrayDataSet((Object[]) new ProductMetrics[0]);
		} catch (Throwable ex) {
			String msg = "Error sumarizing product metrics.";
			logger.debug(msg, ex);
			System.out.println(msg);
			ex.printStackTrace(System.out);
			throw new ResourceUnavailableException(msg, ex);
		} finally {
			closeEm(con, ps, rs);
		}
	}

	/**
	 * Moves every row from the old product IID to the new one in one statement. Any failure
	 * surfaces as ResourceUnavailableException.
	 */
	@Override
	public void updateSourceProductIID(ProductIID oldProductIID, ProductIID newProductIID)
			throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();

			String sql = "UPDATE " + tableName + " SET pmdpiid=? WHERE pmdpiid=?";

			stmt = con.prepareStatement(sql);

			stmt.setInt(1, newProductIID.getID());
			stmt.setInt(2, oldProductIID.getID());

			stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error updating Product Metrics by Product IID.";

			throw new ResourceUnavailableException(errorTxt, ex);
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Error updating Product Metrics by Product IID.", ex);
		} finally {
			closeEm(con, stmt, null);
		}
	}
}
