/*
 * Stores, reads, summarizes and purges product metric rows in the library's RBNPMD table through
 * the inherited object-mapping calls and a few hand-built SQL statements. The central path is
 * save, which keeps one host summary row per collection date and metrics key in step with each new
 * collection. It checks whether the collection was already stored, backs out the previous
 * collection's value, adds the new one, and then writes both the summary and the collection.
 * Filters and sorts built here feed the generic data-set calls. Two aggregate queries group raw
 * rows by node date or by product and key. Methods given a connection use it and leave it open;
 * the others open their own and close it before returning.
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
import com.elratia.common.core.filter.FilterFieldConstants;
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

public class ProductMetricsDMJdbc
	extends AbstractHelpingDatabaseManager
	implements ProductMetricsDM
{
	/**
	 * Supplies the localized display names for the filters built in getFilter.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductMetricsDMJdbc.class.getName());
	
	private static Logger logger = LogManager.getLogger(ProductMetricsDMJdbc.class);

	/**
	 * Converts the day count passed to purge into milliseconds.
	 */
	static final long ONE_DAY_IN_MILLIS = 86400000L;

	/**
	 * Kept beside the base class's helper so getSummaryDataSetByDateRange can call fixFilter on
	 * incoming filters.
	 */
	private SQLManagerHelper helper;
	
	private String tableName;
	
	public ProductMetricsDMJdbc(String url, String libraryName, SQLManagerHelper helper) 
	{
		super(url, libraryName, helper);
		
		setName("NETWORK.ProductMetricsDM");
		
		this.helper = helper;
	
		// Qualified table name used by the hand-built summary and update statements.
		this.tableName = libraryName + ".RBNPMD";
	}
	
	public void delete(ProductMetrics productMetrics)
		throws ResourceUnavailableException, DataException, NotDeletedException
	{

		delete(new ProductMetrics[]{productMetrics});
		
	}
	
	/**
	 * Deletes each element on one shared connection and returns how many rows were removed. An
	 * element that throws is logged and skipped, so the loop goes on and the count covers only
	 * successful deletes. For example, three elements where the second fails return the sum of the
	 * first and third results.
	 */
	public int delete(ProductMetrics[] productMetrics)
		throws ResourceUnavailableException, DataException, NotDeletedException
	{
		int deleted = 0;
		
		ValidationHelper.checkForNull("ProductMetrics", productMetrics);
		
		Connection con = getConnectionOrFail();
		
		try
		{
			ProductMetrics pm = null;
			
			for (int i = 0; i < productMetrics.length; i++)
			{
				try
				{
					pm = productMetrics[i];

					// Adds the row count reported by the base delete rather than a flat 1.
					deleted += super.delete(con, pm);
				}
				catch (Exception ex)
				{
					logger.error("Could not delete the record for Product Metrics " + pm.getObjectIDInt(), ex);		
				}
			}
			
			return deleted;
		}
		finally
		{
			closeEm(con, null, null);
		}
	}
	
	public ProductMetrics get(ObjectID oid) 
		throws ResourceUnavailableException, DataException
	{
		return get(null, oid);
	}
	
	/**
	 * Fills a blank object with only the identifier and lets the base class load the row. A null
	 * connection makes the base class use a connection of its own. A missing row becomes a
	 * NoDataException, so callers never get null.
	 */
	public ProductMetrics get(Connection con, ObjectID oid) 
		throws DataException, ResourceUnavailableException
	{
		ProductMetrics pm = new ProductMetrics();
		
		pm.setIdentifier(oid);
		
		if (con == null)
		{
			pm = (ProductMetrics) super.get(pm);	
		}	
		else
		{
			pm = (ProductMetrics) super.get(con, pm);
		}
		
		if (pm == null)
			throw new NoDataException("Product Metrics object not found for OID " + oid
					.getObjectID() + ".");
		
		return pm;
	}
	
	/**
	 * An empty property set adds no search criteria, so every row in the table is returned.
	 */
	public ProductMetrics[] getList() 
		throws ResourceUnavailableException, DataException
	{
		ProductMetrics pm = new ProductMetrics();
		
		Properties props = new Properties();
		
		ProductMetrics[] productMetricsList = (ProductMetrics[])super.search(pm, props);
		
		return productMetricsList;
	}

	public ProductMetrics[] getListByProduct(int productIIDInt) 
	throws ResourceUnavailableException, DataException
	{
		ProductMetrics pm = new ProductMetrics();
		
		HashMap<String, Serializable> props = new HashMap<String, Serializable>();

		// The key is the product IID column name, so only rows for that product match.
		props.put("PMDPIID", productIIDInt);
		
		ProductMetrics[] productMetricsList = (ProductMetrics[])super.search(pm, props);
		
		return productMetricsList;
	}
	
	/**
	 * Deletes every row whose host date is older than the given number of days and returns the
	 * database's row count. For example, 30 days gives 30 × 86,400,000 = 2,592,000,000 ms before
	 * now. That value is larger than the int range, so the product is computed as a long.
	 */
	public int purge(int purgeInterval) 
	throws ResourceUnavailableException, DataException
	{
		long purgeLong = System.currentTimeMillis() - ((long)purgeInterval * ONE_DAY_IN_MILLIS);

		Timestamp purgeTimestamp = new Timestamp(purgeLong);

		Connection con = null;
		PreparedStatement stmt = null;
		int count;

		try
		{
			con = getConnectionOrFail();
			
			String sql = "DELETE FROM " + library + ".rbnpmd WHERE PMDHDATE < ?";

			stmt = con.prepareStatement(sql);
			stmt.setTimestamp(1, purgeTimestamp);

			count = stmt.executeUpdate();
		}
		catch(SQLException ex)
		{
			String errorTxt = "SQL error purging product metrics.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally
		{
			closeEm(con, stmt, null);
		}

		return count;
	}
	
	public ProductMetrics save(ProductMetrics pm) 
		throws ResourceUnavailableException, DataException
	{
		return save(null, pm);
	}

	/**
	 * Records one collection and folds its value into the host summary row for the same collection
	 * date and metrics key. The steps must run in this order. The duplicate check stops one
	 * collection from being added twice. The old value has to be read before this collection is
	 * saved, because otherwise the search could find the new row itself and back out the wrong
	 * value. The connection is closed only when this method opened it.
	 */
	public ProductMetrics save(Connection conIn, ProductMetrics pm) 
		throws ResourceUnavailableException, DataException
	{
		Connection con = null;
		
		try
		{
			if(conIn == null)
				con = getConnectionOrFail();
			else
				con = conIn;
			
			if(con == null)
				throw new NullPointerException("Unable to get a connection.");
			
			//check if this has been processed
			if(isAlreadyProcessed(con, pm))
				return pm;

			//get the host summary for these metrics.  
			ProductMetrics summary = getHostSummary(con, pm);
			
			// With no summary yet, a new one starts from this collection's value, with its times
			// cut to the start of the day and its collection date taken from the node time.
			if(summary == null)
			{
				summary = new ProductMetrics();
				summary.setProductIIDInt(0);
				summary.setNodeSourceProductIID(0);
				summary.setProductCode(pm.getProductCode());
				
				summary.setHostDateTime(DateUtil.getZeroTimeForDate(pm.getHostDateTime()));
				
				summary.setNodeDateTime(DateUtil.getZeroTimeForDate(pm.getNodeDateTime()));
				
				summary.setCollectionDate(DateUtil.getDateFromTimestamp(pm.getNodeDateTime()));
				
				summary.setMetricsKey(pm.getMetricsKey());
				
				summary.setMetricsData(pm.getMetricsData());				
			}
			else
			{
				// Replaces the previous collection's share with the new one. For example, a
				// summary of 100 with an old value of 30 and a new value of 45 gives 100 − 30 + 45
				// = 115. If the old value were 120, the difference of −20 is clamped to 0 and the
				// result is 45.
				int netData = summary.getMetricsData();
				
				//get the data of the previous collection for these metrics. 
				int oldData = getOldData(con, pm);
				
				netData -= oldData;
				
				if(netData < 0)
				{
					logger.debug("Metric Data value calculated as negative when backing out previous collection");
					netData = 0;
				}
				
				netData += pm.getMetricsData();
				
				summary.setMetricsData(netData);
			}
			
			// The summary is written before the collection row; both use the same connection.
			super.save(con, summary);

			//save this set...
			ProductMetrics metrics = (ProductMetrics) super.save(con, pm);
			
			return metrics;
		}
		finally
		{
			if(conIn == null)
				closeEm(con, null, null);
		}
	}

	/**
	 * Any match on source product, node date/time and metrics key counts as already processed; the
	 * number of matches does not matter.
	 */
	private boolean isAlreadyProcessed(Connection con, ProductMetrics pm) 
		throws ResourceUnavailableException, DataException
	{
		ProductMetrics metric = new ProductMetrics();
		
		HashMap<String, Serializable> map = new HashMap<String, Serializable>();
		
		map.put("getSourceProductIID", pm.getSourceProductIID());			
		map.put("getNodeDateTime", pm.getNodeDateTime());
		map.put("getMetricsKey", pm.getMetricsKey());
		
		Object[] obj = super.search(con, metric, map);
		
		if(obj.length > 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns the value this source product last reported for the same collection date and key, or
	 * 0 if it reported none. When several rows match, the one with the latest node time wins. For
	 * example, rows at 08:00 with 12 and at 09:00 with 20 give 20.
	 */
	private int getOldData(Connection con, ProductMetrics pm) 
		throws ResourceUnavailableException, DataException
	{
		ProductMetrics metric = new ProductMetrics();
		
		HashMap<String, Serializable> map = new HashMap<String, Serializable>();
		
		map.put("getSourceProductIID", pm.getSourceProductIID());			
		map.put("getCollectionDate", pm.getCollectionDate());
		map.put("getMetricsKey", pm.getMetricsKey());
		
		Object[] obj = super.search(con, metric, map);
		
		if(obj.length == 0)
			return 0;
		else if(obj.length == 1)
		{
			metric = (ProductMetrics)obj[0];
			return metric.getMetricsData();
		}
		else
		{
			//we'll take old data where the nodeDateTime is the latest
			Timestamp latest = new Timestamp(0L);
			int data = 0;
			
			for(int i=0; i < obj.length; i++)
			{
				metric = (ProductMetrics)obj[i];
				
				if(metric.getNodeDateTime().after(latest))
				{
					latest = metric.getNodeDateTime();
					data = metric.getMetricsData();
				}
			}
			
			return data;
		}
	}

	/**
	 * Looks up the host summary row, which is the one stored with source product IID 0, for pm's
	 * collection date and metrics key. Returns the first match, or null when there is none.
	 */
	public ProductMetrics getHostSummary(Connection con, ProductMetrics pm) 
		throws ResourceUnavailableException, DataException
	{
		ProductMetrics metric = new ProductMetrics();
		
		HashMap<String, Serializable> map = new HashMap<String, Serializable>();
		
		map.put("getSourceProductIID", 0);	//indicates on the host		
		map.put("getCollectionDate", pm.getCollectionDate());
		map.put("getMetricsKey", pm.getMetricsKey());
		
		Object[] obj = super.search(con, metric, map);
		
		if(obj.length > 0)
			metric = (ProductMetrics)obj[0];
		else
			metric = null;
		
		return metric;
	}

	public ProductMetrics getHostSummary(ProductMetrics pm) 
	throws ResourceUnavailableException, DataException
	{
		Connection con = getConnectionOrFail();
		try
		{
			return getHostSummary(con, pm);
		}
		finally
		{
			closeEm(con, null, null);
		}
	}
	
	/**
	 * Loads a data set filtered and sorted as given and capped at 10,000 rows.
	 */
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort)
		throws DataSetException
	{
		ProductMetrics pm = new ProductMetrics();
		
		try
		{
			return super.getDataSet(pm, filter, sort, false, 10000);
		}
		catch (SQLException ex)
		{
			throw new DataSetException("Unable to retrieve a DataSet.", ex);
		}
	}

	/**
	 * Loads the same data without a row cap. A null sort is replaced by the newest-node-time-first
	 * default.
	 */
	public DataSet getUnlimitedDataSet(UserIdentity userID, DataFilter filter, SortField sort)
		throws DataSetException
	{
		ProductMetrics pm = new ProductMetrics();
		
		try
		{
			if(sort == null)
				return super.getDataSet(pm, filter, getDefaultSort());
			else
				return super.getDataSet(pm, filter, sort);
		}
		catch (SQLException ex)
		{
			throw new DataSetException("Unable to retrieve a DataSet.", ex);
		}
	}
	
	//default sort with a secondary sort field
	private SortField getDefaultSort()
	{
		// Sorts by node time descending; rows with the same time are then ordered by metrics key
		// ascending.
		GenericSortField defaultSort = new GenericSortField(ProductMetrics.SORT_NODE_DATE_TIME, SortField.SORT_DESCENDING);
		defaultSort.setSecondarySort(new GenericSortField(ProductMetrics.SORT_METRIC_KEY, SortField.SORT_ASCENDING));	
		return defaultSort;
	}
	
	/**
	 * Builds one filter for each type index from 0 to NUM_FILTERS − 1, in index order, by asking
	 * getFilter for each.
	 */
	public DataFilter[] getFilters()
	{
		DataFilter[] dataFilters = new DataFilter[NUM_FILTERS];

		for (int i = 0; i < NUM_FILTERS; i++)
		{
			dataFilters[i] = getFilter(i);
		}

		return dataFilters;
	}

	/**
	 * Returns a new filter for the given type each call, or null for an unknown type.
	 */
	public DataFilter getFilter(int filterType)
	{
		switch (filterType)
		{
			case ALL: //  - No filter
			{
				return new DataFilter(rbh.getText("all_product_metrics"));
			}
			case TODAYS: //  - for displaying all of todays metrics
			{
				Calendar today = new GregorianCalendar();
				
				today.setTimeInMillis(System.currentTimeMillis());
				
				// Each roll subtracts the field's own current value, taking that field to zero
				// without changing higher fields. For example, 14:35:20.500 becomes 00:00:00.000
				// on the same local day.
				today.roll(Calendar.HOUR_OF_DAY, -today.get(Calendar.HOUR_OF_DAY));
				today.roll(Calendar.MINUTE, -today.get(Calendar.MINUTE));
				today.roll(Calendar.SECOND, -today.get(Calendar.SECOND));
				today.roll(Calendar.MILLISECOND, -today.get(Calendar.MILLISECOND));
				
				java.sql.Timestamp stamp = new java.sql.Timestamp(today.getTimeInMillis());
				
				// Host time after midnight selects today's rows.
				FilterCriteria[] todaysCriteria = { new FilterCriteria("getHostDateTime", stamp, FilterFieldConstants.OPERATOR_GREATER_THAN) };
				DataFilter todaysFilter = new DataFilter(DataFilter.CONJUNCTION_AND, todaysCriteria);
				
				todaysFilter.setDataFilterName(rbh.getText("todays_product_metrics"));
				
				return todaysFilter;								
			}
			default:
			{
				return null;
			}
		}
	}
	
	public SortField[] getSortFields()
	{
		return sqlHelper.buildGenericSortFields(new ProductMetrics());
	}

	/**
	 * The default view shows only today's rows.
	 */
	public DataFilter getDefaultFilter()
	{
		return getFilter(TODAYS);
	}
	
	
	/**
	 * Converts the two dates to timestamps at the same millisecond and delegates to the timestamp
	 * version.
	 */
	public DataSet getSummarizedUnlimitedDataSet(int prdIID, int[] keys, StaticDate fromDate, StaticDate toDate)
	throws DataSetException, ResourceUnavailableException
	{
		return getSummarizedUnlimitedDataSet(prdIID,keys,new Timestamp(fromDate.getTime()),new Timestamp(toDate.getTime()));
	}
	
	/**
	 * Sums the values of the given metric keys for one product and returns one row per node date
	 * and product, in node date order. Both ends of the time range are inclusive. The result is
	 * never null; with no matching rows it is an empty array data set.
	 */
	public DataSet getSummarizedUnlimitedDataSet(int prdIID, int[] keys, Timestamp fromTime, Timestamp toTime)
		throws DataSetException, ResourceUnavailableException
	{
		
		Connection con = getConnectionOrFail();
		PreparedStatement ps = null;
		ResultSet rs = null;

		StringBuffer sb = new StringBuffer();

		// Builds one placeholder per key, so three keys give "(?,?,?)".
		sb.append("(");
		for (int i = 0; i < keys.length; i++)
		{
			if (i > 0)
			{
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

		try
		{
			// Parameters are bound in the order they appear in the SQL: from time, to time and
			// product IID, then each key from position 4 onward.
			int fld = 1;

			ps = con.prepareStatement(sql.toString());
			ps.setTimestamp(fld++, fromTime);
			ps.setTimestamp(fld++, toTime);
			ps.setInt(fld++,prdIID);
						
			for (int x = 0; x < keys.length; x++)
			{
				ps.setInt(fld++, keys[x]);
			}

			rs = ps.executeQuery();

			Vector<ProductMetricSummary> v = new Vector<ProductMetricSummary>();
			ProductMetricSummary pms = null;

			int count = 0;

			while (rs.next())
			{
				// Each summary row carries the full key list it was built from.
				pms = new ProductMetricSummary(keys);
				pms.setNodeDateTime(rs.getTimestamp(1));
				pms.setMetricsData(rs.getInt(2));
				pms.setProductIIDInt(rs.getInt(3));

				v.add(pms);
				count++;
			}

			if (count > 0)
			{
				ProductMetricSummary[] list = new ProductMetricSummary[v.size()];

				v.toArray(list);

				return new ArrayDataSet(list);
			}
			else
			{
				return new ArrayDataSet(new ProductMetricSummary[0]);
			}
		}
		catch (Throwable ex)
		{
			String msg = "Error sumarizing product metrics.";
			logger.debug(msg, ex);

			System.out.println(msg);
			ex.printStackTrace(System.out);

			throw new ResourceUnavailableException(msg, ex);
		}
		finally
		{
			closeEm(con, ps, rs);
		}

	}

	/**
	 * Totals the metric values per source product and key over the rows the filter selects. Keys
	 * in the fixed exclude list are left out. The results are ProductMetrics objects carrying only
	 * the product, key and summed value, ordered by product then key.
	 */
	public DataSet getSummaryDataSetByDateRange(UserIdentity userID,
	  DataFilter filter, SortField sort)
		throws DataSetException, ResourceUnavailableException
	{
		Connection con = getConnectionOrFail();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		DataFilter workFilter = filter;
		
		String excludeList = "1006, 1011, 1021, 1031, 1041, 1051, 1061, 1071, 1081, "+
		 "1091, 1101, 1111, 1121, 1131, 1141, 1151,"+
		 " 1161, 1171, 1174, 1177, 1180, 1201, 3006, 3003, 3004,"+ 
		 " 3001, 3002, 3005";
	


		// Adjusts the filter's fields for ProductMetrics before it is turned into SQL, so the
		// generated WHERE text matches the table's columns.
		helper.fixFilter(workFilter, new ProductMetrics());
		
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

		try
		{
			int fld = 1;

			ps = con.prepareStatement(sql.toString());
			
			// Binds the filter's values starting at parameter 1, since the WHERE clause holds the
			// only placeholders in the statement.
			SQLWhereClause.prepareSQLWhereClause(ps, 1, filter);

			rs = ps.executeQuery();

			Vector<ProductMetrics> v = new Vector<ProductMetrics>();
			ProductMetrics pm = null;

			int count = 0;

			while (rs.next())
			{
				pm = new ProductMetrics();
				pm.setNodeDateTime(new Timestamp(1));
				pm.setSourceProductIID(rs.getInt(1));
				pm.setMetricsKey(rs.getInt(2));
				pm.setMetricsData(rs.getInt(3));
				v.add(pm);
				count++;
			}

			if (count > 0)
			{
				ProductMetrics[] list = new ProductMetrics[v.size()];
				
				v.toArray(list);
				return new ArrayDataSet(list);
			}
			else
			{
				return new ArrayDataSet(new ProductMetrics[0]);
			}
		}
		catch (Throwable ex)
		{
			String msg = "Error sumarizing product metrics.";
			logger.debug(msg, ex);

			System.out.println(msg);
			ex.printStackTrace(System.out);

			throw new ResourceUnavailableException(msg, ex);
		}
		finally
		{
			closeEm(con, ps, rs);
		}
 	}
		
	/**
	 * Moves every metric row from the old product IID to the new one in a single UPDATE. Any
	 * failure surfaces as ResourceUnavailableException.
	 */
	public void updateSourceProductIID(ProductIID oldProductIID, ProductIID newProductIID)
		throws ResourceUnavailableException
	{
		Connection con = null;
		PreparedStatement stmt = null;

		try
		{
			con = getConnectionOrFail();

			String sql = "UPDATE " + tableName + " SET pmdpiid=? WHERE pmdpiid=?";

			stmt = con.prepareStatement(sql);

			stmt.setInt(1, newProductIID.getID());
			stmt.setInt(2, oldProductIID.getID());

			stmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error updating Product Metrics by Product IID.";

			throw new ResourceUnavailableException(errorTxt, ex);
		}
		catch (Exception ex)
		{
			throw new ResourceUnavailableException("Error updating Product Metrics by Product IID.", ex);
		}
		finally
		{
			closeEm(con, stmt, null);
		}
	}
}
