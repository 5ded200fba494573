/*
 * Manages the product metrics request queue held in the library's RBNMDQ table. Requests can be
 * read in oid order up to a block size, saved, deleted singly or by list, and moved to a new
 * product IID. Reading maps each row through the shared SQL helper, and a row that cannot be
 * mapped stops the read. List deletion reuses one prepared statement and reports how many rows
 * went away. Each method that opens its own connection closes it in a finally block.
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

/**
 * DataManager class for database interaction on
 * ProductMetricsRequest objects.
 *
 */

public class ProductMetricsRequestDMJdbc 
	extends AbstractHelpingDatabaseManager 
	implements ProductMetricsRequestDM
{
	// Get a Log4J Logger
	private static Logger logger = LogManager.getLogger(ProductMetricsRequestDMJdbc.class);

	/**
	 * Formats integers as exactly eight digits with no separators. For example, 42 becomes
	 * "00000042", and a ninth leading digit is dropped.
	 */
	private NumberFormat suffixFormat = NumberFormat.getIntegerInstance();

	public ProductMetricsRequestDMJdbc(String url, String libraryName, SQLManagerHelper helper)
	{
		super(url, libraryName, helper);

		setName("NETWORK.ProductMetricsRequestDM");

		suffixFormat.setMaximumIntegerDigits(8);
		suffixFormat.setMinimumIntegerDigits(8);
		suffixFormat.setGroupingUsed(false);
	}

	/**
	 * Returns at most blockSize requests, oldest oid first. A zero or negative block size gives an
	 * empty array.
	 */
	public ProductMetricsRequest[] getList(int blockSize)							
		throws BadDataException, NoDataException, ResourceUnavailableException
	{
		Vector<ProductMetricsRequest> v = new Vector<ProductMetricsRequest>();

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = 0;

		String sql = "select * from " + library + ".RBNMDQ order by mdqoid";

		try
		{
			con = getConnectionOrFail();

			stmt = con.prepareStatement(sql);
			rs = stmt.executeQuery();

			ProductMetricsRequest request;
			
			HashMap<String, Object> hints = new HashMap<String, Object>();

			// The block-size check runs only after rs.next() has already moved the cursor, which
			// is harmless because the result set is closed right after.
			while (rs.next() && num < blockSize)
			{
				request = new ProductMetricsRequest();

				try
				{
					request = (ProductMetricsRequest)sqlHelper.loadObject(request, rs, hints);

					v.addElement(request);

					num++;
				}
				catch (BadDataException ex)
				{
					ProductMetricsRequest tempRequest = (ProductMetricsRequest)ex.getLoadedObject();

					String errorTxt = "Product Metrics Request has invalid data. (oid=" + 
							tempRequest.getObjectIDInt() + ")";

					logger.debug(errorTxt, ex);
					
					throw new BadDataException(errorTxt, ex.getLoadedObject(),
											   ex.getErrorList());
				}
			}
		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error loading Product Metrics Request.";

			logger.debug(errorTxt, ex);
			
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally
		{
			closeEm(con, stmt, rs);
		}

		ProductMetricsRequest[] requestList = new ProductMetricsRequest[v.size()];
		v.toArray(requestList);

		return requestList;
	}

	public void delete(ProductMetricsRequest request)
			throws ResourceUnavailableException, DataException
	{

		super.delete(request);
	}

	/**
	 * Deletes each request by oid with one reused statement and returns the total rows removed. A
	 * missing row is logged, and a row count above one is added in full. For example, per-oid
	 * results of 1, 0 and 2 give 3. An SQL error stops the loop and becomes
	 * ResourceUnavailableException.
	 */
	public int deleteByList(ProductMetricsRequest[] requestList)
		throws ResourceUnavailableException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		int numDeleted = 0;

		try
		{
			con = getConnectionOrFail();

			String sql = "delete from " + library + ".RBNMDQ where mdqoid=?";

			stmt = con.prepareStatement(sql);

			int deleted;
			for (int i=0; i< requestList.length; i++) {
				stmt.setInt(1, requestList[i].getObjectIDInt());
				deleted = stmt.executeUpdate();

				if (deleted == 1) {
					numDeleted++;
				} else {
					if (deleted == 0) {
						logger.debug("No record deleted OID: " + requestList[i].getObjectIDInt());
					} else if (deleted > 1) {
						numDeleted += deleted;
					}
				}
			}

		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error deleting Product Metrics Request.";
			logger.debug(errorTxt, ex);
			
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally
		{
			closeEm(con, stmt, null);
		}
		
		return numDeleted;
	}



	public ProductMetricsRequest save(ProductMetricsRequest request)
		throws ResourceUnavailableException, DataException
	{
		return (ProductMetricsRequest)super.save(request);
	}

	/**
	 * Reassigns every queued request from the old product IID to the new one in a single UPDATE.
	 */
	public void updateProductIID(ProductIID oldProductIID, ProductIID newProductIID)
		throws ResourceUnavailableException
	{
		Connection con = null;
		PreparedStatement stmt = null;

		try
		{
			con = getConnectionOrFail();

			String sql = "UPDATE " + library + ".RBNMDQ SET mdqpiid=? WHERE mdqpiid=?";

			stmt = con.prepareStatement(sql);

			stmt.setInt(1, newProductIID.getID());
			stmt.setInt(2, oldProductIID.getID());

			stmt.executeUpdate();
		}
		catch (SQLException ex)
		{
			String errorTxt = "SQL error updating Product Metrics Requests by Product IID.";
			
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		catch (Exception ex)
		{
			throw new ResourceUnavailableException("Error updating Product Metrics Requests by Product IID.", ex);
		}
		finally
		{
			closeEm(con, stmt, null);
		}
	}
}
