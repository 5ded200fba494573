/*
 * Reads, deletes, saves and remaps queued product metrics requests stored in a table named from
 * the library plus RBNMDQ. getList reads the queue in object-ID order, up to a block size, and
 * deleteByList removes those entries one by one with a reused prepared statement. Single-record
 * delete and save go through the generic superclass methods, while the list and bulk operations
 * use raw SQL. Each raw-SQL method opens its own connection and closes it in finally.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.ProductMetricsRequest;
import com.elratia.network.core.dm.ProductMetricsRequestDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductMetricsRequestDMJdbc extends AbstractHelpingDatabaseManager implements ProductMetricsRequestDM {
	private static Logger logger = LogManager.getLogger(ProductMetricsRequestDMJdbc.class);
	
	/**
	 * Configured in the constructor to produce exactly eight digits with no grouping. For example,
	 * 42 is formatted as "00000042".
	 */
	private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

	public ProductMetricsRequestDMJdbc(String url, String libraryName, SQLManagerHelper helper) {
		super(url, libraryName, helper);
		this.setName("NETWORK.ProductMetricsRequestDM");
		
		suffixFormat.setMaximumIntegerDigits(8);
		suffixFormat.setMinimumIntegerDigits(8);
		suffixFormat.setGroupingUsed(false);
	}

	/**
	 * Returns at most blockSize requests, taken from the lowest object IDs first. A blockSize of
	 * zero or less yields an empty array. Rows are loaded through sqlHelper with a hints map
	 * shared across the loop.
	 */
	@Override
	public ProductMetricsRequest[] getList(int blockSize) throws BadDataException, NoDataException,
			ResourceUnavailableException {
		Vector<ProductMetricsRequest> v = new Vector<>();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		int num = 0;

		String sql = "select * from " + library + ".RBNMDQ order by mdqoid";
		try {
			con = getConnectionOrFail();

			stmt = con.prepareStatement(sql);

			rs = stmt.executeQuery();

			HashMap<String, Object> hints = new HashMap<>();

			while (rs.next() && num < blockSize) {

				ProductMetricsRequest request = new ProductMetricsRequest();
				try {
					request = (ProductMetricsRequest) this.sqlHelper.loadObject(request, rs, hints);
					v.addElement(request);
					num++;
				} catch (BadDataException ex) {
					ProductMetricsRequest tempRequest = (ProductMetricsRequest) ex.getLoadedObject();
					String errorTxt = "Product Metrics Request has invalid data. (oid="
							+ tempRequest.getObjectIDInt() + ")";
					logger.debug(errorTxt, ex);

					throw new BadDataException(errorTxt, ex.getLoadedObject(), ex.getErrorList());
				}

			}
		} catch (SQLException ex) {
			String errorTxt = "SQL error loading Product Metrics Request.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, rs);
		}

		ProductMetricsRequest[] requestList = new ProductMetricsRequest[v.size()];
		v.toArray(requestList);

		return requestList;
	}

	@Override
	public void delete(ProductMetricsRequest request) throws ResourceUnavailableException, DataException {
		super.delete(request);
	}

	/**
	 * Deletes by object ID one request at a time on a single statement. A result of 0 is only
	 * logged, and a result above one adds all affected rows to the count. Any SQLException stops
	 * the loop and is rethrown as ResourceUnavailableException.
	 */
	@Override
	public int deleteByList(ProductMetricsRequest[] requestList) throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;

		int numDeleted = 0;

		try {
			con = getConnectionOrFail();
			String sql = "delete from " + library + ".RBNMDQ where mdqoid=?";

			stmt = con.prepareStatement(sql);

			for (int i = 0; i < requestList.length; i++) {
				stmt.setInt(1, requestList[i].getObjectIDInt());
				int deleted = stmt.executeUpdate();

				if (deleted == 1) {
					numDeleted++;
				} else if (deleted == 0) {
					logger.debug("No record deleted OID: " + requestList[i].getObjectIDInt());
				} else if (deleted > 1) {
					numDeleted += deleted;
				}

			}
		} catch (SQLException ex) {
			String errorTxt = "SQL error deleting Product Metrics Request.";

			logger.debug(errorTxt, ex);

			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, null);
		}

		return numDeleted;
	}

	@Override
	public ProductMetricsRequest save(ProductMetricsRequest request) throws ResourceUnavailableException, DataException {
		return (ProductMetricsRequest) super.save(request);
	}

	/**
	 * Points every queued request for the old product IID at the new one. Errors surface as
	 * ResourceUnavailableException.
	 */
	@Override
	public void updateProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException {
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();
			String sql = "UPDATE " + library + ".RBNMDQ SET mdqpiid=? WHERE mdqpiid=?";

			stmt = con.prepareStatement(sql);

			stmt.setInt(1, newProductIID.getID());
			stmt.setInt(2, oldProductIID.getID());

			stmt.executeUpdate();
		} catch (SQLException ex) {
			String errorTxt = "SQL error updating Product Metrics Requests by Product IID.";

			throw new ResourceUnavailableException(errorTxt, ex);
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Error updating Product Metrics Requests by Product IID.", ex);
		} finally {
			closeEm(con, stmt, null);
		}
	}
}
