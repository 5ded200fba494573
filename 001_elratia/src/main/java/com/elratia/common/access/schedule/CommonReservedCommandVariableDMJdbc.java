/*
 * Lists and checks reserved command variables stored in the RBTRV table of the library named at
 * construction. getDataSet simply calls getProxyList, which turns every row into a proxy in
 * ascending rcv_name order. isInDatabase counts rows with a given name and the zero product
 * instance. Both build their SQL from the library-qualified name set once in the constructor.
 */
package com.elratia.common.access.schedule;

import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.access.BusinessObjectGenerator;
import com.elratia.common.access.DefaultProxyGenerator;
import com.elratia.common.access.ResultSetDataSet;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.schedule.ReservedCommandVariableDM;
import com.elratia.common.core.util.MessageUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommonReservedCommandVariableDMJdbc extends AbstractDatabaseManager
		implements
			ReservedCommandVariableDM {
	private String table = "RBTRV";
	private String qualifiedTable;

	private static final String objDesc = "Reserved Command Variable";

	private static Logger logger = LogManager.getLogger(CommonReservedCommandVariableDMJdbc.class);

	/**
	 * Holds product instance 0; the existence check binds its ID, so only variables of that
	 * instance are found.
	 */
	private static ProductIID PIID_ZERO = new ProductIID(0);

	/**
	 * Constructor. Create a database manager with the supplied database URL.
	 * This is the URL that managers will attempt to connect to when a new
	 * connection is needed.
	 * 
	 * @param databaseUrl
	 *            Database URL used for the connections.
	 */
	public CommonReservedCommandVariableDMJdbc(String databaseUrl, String library, String managerName) {
		super(databaseUrl);

		// The null checks come first, so the concatenation below never yields "null.RBTRV";
		// library "LIB" produces "LIB.RBTRV".
		checkForNull("Library", library);
		checkForNull("ManagerName", managerName);

		qualifiedTable = library + "." + table;

		setName(managerName); // Name of this manager.
	}

	public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort) throws ResourceUnavailableException {

		// The arguments are not used; the result is always the complete, name-ordered list.
		return getProxyList();
	}

	/**
	 * Get a list of <objDesc> proxy objects, ordered by variable name.
	 * 
	 * @return List of proxy objects.
	 */
	public DataSet getProxyList() throws ResourceUnavailableException {
		String sql = "select rcv_name, description, prd_instance_id from " + getTable() + " order by rcv_name asc";

		// closeConnection is called on this statement only when the query or the DataSet creation
		// fails; on success the live result set is passed into the returned DataSet.
		PreparedStatement stmt = getPreparedStmtForScrollableList(sql);
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
		} catch (SQLException ex) {
			String sqlErrorTxt = MessageUtil.formatMsg("SQL error while retrieving the {0} Proxy list.", objDesc);
			logger.debug(sqlErrorTxt, ex);
			closeConnection(stmt);
			throw new ResourceUnavailableException(sqlErrorTxt, ex);
		}
		// These column names must agree with the select list above.
		BusinessObjectGenerator proxyGenerator = new DefaultProxyGenerator(objDesc + " Proxy", "rcv_name",
				"description", "prd_instance_id");

		try {
			int size = -1;
			// Same values as the calendar manager: size -1 for no known row count, and threshold
			// 100 passed on to createDataSet.
			int threshhold = 100;
			DataSet dataSet = ResultSetDataSet.createDataSet(rs, proxyGenerator, size, threshhold);
			return dataSet;
		} catch (DataSetException ex) {
			String errorTxt = "Data set error while retrieving the " + objDesc + " Object Proxy list.";
			logger.debug(errorTxt, ex);
			closeConnection(stmt);
			throw new ResourceUnavailableException(errorTxt, ex);
		}
	}

	public boolean isInDatabase(String name) throws ResourceUnavailableException {
		ProductIID prdIID = PIID_ZERO;

		// A null name is rejected before a statement is prepared.
		checkForNull("Name", name);
		String sql = "SELECT COUNT(*) FROM " + getTable() + " WHERE prd_instance_id=? AND rcv_name=?";
		PreparedStatement stmt = getDefaultPreparedStmt(sql);

		return (getCount(stmt, prdIID, name) > 0);
	}

	/**
	 * Sets parameter 1 to the instance ID and parameter 2 to the name, then adds up column 1 over
	 * every row returned. COUNT(*) gives one row, so for two matches the result is 2 and for none
	 * it is 0. closeConnection runs in finally on both outcomes.
	 */
	private int getCount(PreparedStatement stmt, ProductIID prdIID, Object keyValue)
			throws ResourceUnavailableException {
		ResultSet rs = null;
		try {
			stmt.setInt(1, prdIID.getID());
			stmt.setObject(2, keyValue);
			int count = 0;
			rs = stmt.executeQuery();
			while (rs.next()) {
				count = count + rs.getInt(1);
			}
			return count;
		} catch (SQLException ex) {
			String sqlErrorTxt = "Error while executing the SQL statement in the getCount method.";
			logger.debug(sqlErrorTxt, ex);
			throw new ResourceUnavailableException(sqlErrorTxt, ex);
		} finally {
			closeConnection(stmt);
		}
	}

	/**
	 * Get the table on which the database manager will operate.
	 * 
	 * @return Database table storing <objDesc> definition data.
	 */
	private String getTable() {
		return qualifiedTable;
	}

	/**
	 * Turns a null argument into a NullPointerException naming it, e.g. "Library cannot be null.".
	 */
	private void checkForNull(String objectDescription, Object objValue) {
		if (objValue == null) {
			throw new NullPointerException(objectDescription + " cannot be null.");
		}
	}

}
