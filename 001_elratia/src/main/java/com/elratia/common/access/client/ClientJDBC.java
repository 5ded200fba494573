/*
 * Reads robot client records from a summary table (rclru) and a detail table (rclci) in a
 * configured library. getClientProxy and getClientList map summary rows to ClientProxy objects
 * through the inner generator, which fills id, name, status and type in four passes. getClient
 * first loads the proxy, then reads the detail row and merges both into a Client.
 * getLegacyClientCount counts summary rows per type code and returns the counts as text. The
 * constructor derives the qualified table names and the message file path from libraryName once.
 */
package com.elratia.common.access.client;

import com.elratia.common.access.AbstractBusObjGenerator;
import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.access.BusinessObjectGenerator;
import com.elratia.common.access.ResultSetDataSet;
import com.elratia.common.access.SQLWhereClause;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.client.Client;
import com.elratia.common.core.client.ClientDM;
import com.elratia.common.core.client.ClientProxy;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClientJDBC extends AbstractDatabaseManager implements ClientDM
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(ClientJDBC.class.getName());
	private static final Logger logger = LogManager
			.getLogger(ClientJDBC.class);

	// Sort fields: name, type, status (all ascending)
	private static final SortField[] SORT_FIELDS = new SortField[] {
			new GenericSortField(
					ClientProxy.SORT_NAME,
					SortField.SORT_ASCENDING),
			new GenericSortField(
					ClientProxy.SORT_TYPE,
					SortField.SORT_ASCENDING),
			new GenericSortField(
					ClientProxy.SORT_STATUS,
					SortField.SORT_ASCENDING), };

	/**
	 * Built in the constructor; with libraryName " ROBOTLIB " it becomes
	 * "/QSYS.lib/ROBOTLIB.lib/rclmsg.msgf", trimmed, unlike the table names.
	 */
	protected String msgFileLib = null;
	protected String libraryName;
	/**
	 * Qualified summary table, e.g. "ROBOTLIB.rclru", used by proxy lookups, lists and counts.
	 */
	protected String libFile;
	/**
	 * Qualified detail table, e.g. "ROBOTLIB.rclci", read only by getClient.
	 */
	protected String fullLibFile;
	/**
	 * Read only by the constructor, so changing fileName or fullFileName later does not change
	 * libFile or fullLibFile.
	 */
	protected String fileName = "rclru";
	protected String fullFileName = "rclci";
	protected static final String msgFileName = "rclmsg.msgf";

	public ClientJDBC(String url, String libraryName,
			String managerName)
	{
		super(url);
		setName(managerName);
		this.libraryName = libraryName;

		libFile = this.libraryName + "." + fileName;
		fullLibFile = this.libraryName + "." + fullFileName;

		this.msgFileLib = "/QSYS.lib/" + this.libraryName.trim() + ".lib/"
				+ msgFileName;
	}

	/**
	 * Gets the clientProxy attribute of the ClientJDBC object
	 * 
	 * @return The clientProxy value
	 */
	public ClientProxy getClientProxy(String name)
			throws NoDataException, ResourceUnavailableException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			con = getConnection();

			// Reads one summary row by client id; a missing row raises NoDataException, which the
			// first catch passes through unchanged, while every other failure is wrapped in
			// ResourceUnavailableException.
			String sql = "select RUCLTID, rucltdesc, rucltstus, ruclttype from "
					+ libFile + " where RUCLTID=? ";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			if (!rs.next()) throw new NoDataException(rbh.getMsg(
					"invalid_robot_client", name));

			BusinessObjectGenerator generator = new ClientProxyGenerator();
			return (ClientProxy) generator.generateObject(rs);
		}
		catch (NoDataException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			String errorTxt = "SQL error loading Client " + name + ".";
			throw new ResourceUnavailableException(errorTxt, ex);
		}
		finally
		{
			closeEm(con, stmt, rs);
		}

	}

	/**
	 * Returns the trimmed value of a column, or an empty string when it is null.
	 */
	private String getString(ResultSet rs, String fld) throws SQLException
	{
		// Used both by the proxy generator and by getClient, so SQL NULL text columns become empty
		// strings and padded values lose surrounding blanks.
		if (rs == null || fld == null) { throw new IllegalArgumentException(
				"Result set and fld are required."); }
		String fldVal = rs.getString(fld);
		if (fldVal == null) { return ""; }
		return fldVal.trim();
	}

	/**
	 * The identity argument is ignored.
	 */
	public DataSet getDataSet(UserIdentity identity, DataFilter filter,
			SortField sort) throws DataSetException, ResourceUnavailableException
	{
		return getClientList(filter, sort);
	}

	/**
	 * Gets a filtered, sorted list of clients.
	 */
	public DataSet getClientList(DataFilter filter, SortField sort)
			throws ResourceUnavailableException
	{
		Connection con = null;
		String sql = "select RUCLTID, rucltdesc, rucltstus, ruclttype from "
				+ libFile + " ";

		try
		{
			con = getConnection();

			String sqlFilter = "";
			if (filter != null && !filter.isEmpty())
			{
				sqlFilter = " where "
						+ SQLWhereClause.getSQL(filter, true) + " ";
			}

			// Unlike the list query, which names its columns, the count reads the table directly
			// with the same where text, so both statements need the same filter values bound from
			// parameter 1.
			String countString = "select count (*) from " + libFile + sqlFilter;
			logger.trace("Count String: " + countString);

			PreparedStatement countStmt = con.prepareStatement(countString);
			if (sqlFilter.length() > 0)
			{
				SQLWhereClause.prepareSQLWhereClause(countStmt, 1, filter);
			}

			// Sorting
			String sortSQL = getClientSortSQL(sort);

			String listString = sql + sqlFilter + sortSQL;
			logger.trace("Query String: " + listString);
			PreparedStatement listStmt = con.prepareStatement(listString,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			if (sqlFilter.length() > 0)
			{
				SQLWhereClause.prepareSQLWhereClause(listStmt, 1, filter);
			}

			// Left at -1 if the count returns no row; the value is handed to the data set as its
			// size.
			int size = -1;
			ResultSet rs = countStmt.executeQuery();
			if (rs.next())
			{
				size = rs.getInt(1);
			}

			rs = listStmt.executeQuery();
			BusinessObjectGenerator generator = new ClientProxyGenerator();
			return (ResultSetDataSet.createDataSet(rs, generator, size));
		}
		catch (Exception ex)
		{
			closeEm(con, null, null);
			throw new ResourceUnavailableException("Client list query failed.",
					ex);
		}
	}

	/**
	 * Gets the clientSortSQL attribute of the ClientJDBC object
	 * 
	 * @return The clientSortSQL value
	 */
	private String getClientSortSQL(SortField sort)
	{
		// rucltdesc is the column the generator stores as the proxy name, so both the default
		// order and SORT_NAME sort by it.
		String sortSQL = "order by rucltdesc";
		if (sort == null)
		{
			return sortSQL;
		}
		// Assume ascending
		String sortOrder = "";
		// Only the primary column gets "desc"; the rucltdesc tie-breaker stays ascending, e.g.
		// descending status gives "order by rucltstus desc , rucltdesc ".
		if (sort.getDirection() == SortField.SORT_DESCENDING) sortOrder = "desc ";

		switch (sort.getField())
		{
			case ClientProxy.SORT_NAME:
				sortSQL = "order by rucltdesc " + sortOrder;
				break;
			case ClientProxy.SORT_TYPE:
				sortSQL = "order by ruclttype " + sortOrder + ", rucltdesc ";
				break;
			case ClientProxy.SORT_STATUS:
				sortSQL = "order by rucltstus " + sortOrder + ", rucltdesc ";
				break;
			default:
				throw new IllegalArgumentException("Invalid Sort Order: "
						+ sort.getField());
		}
		return sortSQL;
	}

	public SortField[] getSortFields()
	{
		return (SORT_FIELDS);
	}

	public String getMsgFileLibrary()
	{
		return msgFileLib;
	}

	/**
	 * <p>
	 * Get a Client. <br>
	 * The full client file must exist for Type and CPU Count and others;
	 * 
	 * @throws NoDataException
	 *             when no robot client or full robot client
	 */
	public Client getClient(String name)
			throws NoDataException, ResourceUnavailableException
	{
		// Needs a row in both tables: identity, name, status and type come from the summary row
		// via getClientProxy, and the CPU and OS details come from the detail row.
		Client client = new Client();
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ClientProxy lilClient = null;
		try{
			// Any failure here, including a database error, is reported as NoDataException rather
			// than ResourceUnavailableException.
			lilClient = getClientProxy(name);
		}catch (Exception ex1){
			throw new NoDataException(name + " is not a valid Robot CLIENT ID.");
		}
		try
		{

			con = getConnection();
			String allFields = "CICLTID, CIMEMSIZE, CIOSNAME, CIOSVER, CIOSBUILD, CIOSINFO, CICPUTYPE, CINBRCPU, CICPUSPEED ";
			String sql = "select " + allFields + "from " + fullLibFile + " where CICLTID=? ";

			stmt = con.prepareStatement(sql);
			stmt.setString(1, name);
			rs = stmt.executeQuery();

			if (!rs.next())
			{
				throw new NoDataException(name + " is not a valid Robot CLIENT ID.");
			}

			client.setClientOid(lilClient.getClientOid());
			client.setName(lilClient.getName());
			client.setStatus(lilClient.getStatus());
			client.setType(lilClient.getType());

			// Under JDBC, a SQL NULL in this column is read as 0.
			client.setCpuNumber(rs.getShort("CINBRCPU"));
			String clientSize = rs.getString("CICPUSPEED");
			// The speed is first read as text so that a null or blank value gives 0 instead of a
			// conversion error on the numeric read.
			if (clientSize==null || clientSize.trim().length() < 1){
			    client.setCpuSpeed(0);
			}else{
			    client.setCpuSpeed(rs.getInt("CICPUSPEED"));
			}
			client.setCpuType(getString(rs, "CICPUTYPE"));
			client.setOsBuild(getString(rs, "CIOSBUILD"));
			client.setOsInfo(getString(rs, "CIOSINFO"));
			client.setOsLevel(getString(rs, "CIOSVER"));
			client.setOsName(getString(rs, "CIOSNAME"));

			return client;

		}
		catch (SQLException ex)
		{
			// Only SQLException is converted here; the NoDataException for a missing detail row
			// propagates to the caller as declared.
			throw new ResourceUnavailableException("SQL error loading Client "
					+ name + ".", ex);
		}
		finally
		{
			closeEm(con, stmt, rs);
		}
	}

	/**
	 * The builder of ClientProxy, this will fill certain fields
	 * from SQL fields with some rules.
	 */
	private class ClientProxyGenerator extends AbstractBusObjGenerator
	{
		ClientProxyGenerator()
		{
			// The pass count of 4 matches cases 1 to 4 of getDataFromRS; any other pass number
			// throws.
			super(4, ClientProxy.class.getName());
		}

		protected Object constructObject()
		{
			return new ClientProxy();
		}

		protected void getDataFromRS(ResultSet rs, Object busObj, int pass)
				throws SQLException
		{
			ClientProxy proxy = (ClientProxy) busObj;

			switch (pass)
			{
				case 1:
					// Id and name go through the outer getString, so they are trimmed and
					// null-safe, while status and type are read as ints.
					proxy.setClientOid(ClientJDBC.this.getString(rs, "rucltid"));
					break;
				case 2:
					proxy.setName(ClientJDBC.this.getString(rs, "rucltdesc"));
					break;
				case 3:
					proxy.setStatus(rs.getInt("rucltstus"));
					break;
				case 4:
					proxy.setType(rs.getInt("ruclttype"));
					break;
				default:
					throw new IllegalArgumentException("Pass #" + pass
							+ " exceeds maximum.");
			}
		}
	}

	/**
	 * Gets the legacyClientCount attribute of the ClientJDBC object
	 * 
	 * @return The legacyClientCount value
	 */
	public String getLegacyClientCount(int type)
	{
		// Returns text by type: 0 gives the count of code '0', 1 of code '1', 2 of code '2', 3 the
		// sum of codes '1' and '2', and any other value gives "sum;code0 count". With 5, 2 and 4
		// rows for codes '1', '2' and '0', a type of -1 yields "7;4".
		Connection con = null;
		PreparedStatement countStmt = null;

		ResultSet rs = null;
		String sqlWindows = "select count (*) from " + libFile
				+ " where RUCLTTYPE='0'";

		String sqlAix = "select count (*) from " + libFile
				+ " where RUCLTTYPE='1'";

		String sqlLinux = "select count (*) from " + libFile
				+ " where RUCLTTYPE='2'";
		boolean getWindows = (type < 1 || type > -1);
		// Code '1' is counted for every type except 0 and 2, and code '2' for every type except 0
		// and 1, so both are queried for type 3 and for values outside 0 to 2.
		boolean getUnix = (type != 0 && type != 2);
		boolean getLinux = (type != 0 && type != 1);
		int aixSize = -1;
		int linuxSize = -1;
		int windowsSize = -1;
		try
		{
			con = getConnection();
			if (getUnix)
			{
				logger.trace("Count String: " + sqlAix);
				countStmt = con.prepareStatement(sqlAix);
				rs = countStmt.executeQuery();
				if (rs.next())
				{
					aixSize = rs.getInt(1);
				}
				// A count query that returns no row is treated as zero, so a queried count never
				// appears as -1 in the sum or output.
				if (aixSize == -1) aixSize = 0;
			}
			if (getLinux)
			{
				logger.trace("Count String: " + sqlLinux);
				countStmt = con.prepareStatement(sqlLinux);
				rs = countStmt.executeQuery();
				if (rs.next())
				{
					linuxSize = rs.getInt(1);
				}
				if (linuxSize == -1) linuxSize = 0;
			}
			if (getWindows)
			{
				logger.trace("Count String: " + sqlWindows);
				countStmt = con.prepareStatement(sqlWindows);

				rs = countStmt.executeQuery();
				if (rs.next())
				{
					windowsSize = rs.getInt(1);
				}
				if (windowsSize == -1) windowsSize = 0;
			}

			StringBuffer ret = new StringBuffer();
			// For types 1 and 2 one addend may still be -1, but that sum is used only for type 3
			// and other values, where both counts were queried.
			int others = (aixSize + linuxSize);
			switch (type)
			{
				case 0:
					ret.append(windowsSize);
					break;
				case 1:
					ret.append(aixSize);
					break;
				case 2:
					ret.append(linuxSize);
					break;
				case 3:
					ret.append(others);
					break;
				default:
					ret.append(others);
					ret.append(";");
					ret.append(windowsSize);
					break;
			}

			return ret.toString();
		}
		catch (Exception ex)
		{
			closeEm(con, countStmt, rs);
			logger.debug("Unable to retrieve legacy count.", ex);
			// Failures do not throw; the caller receives this fixed message in place of a count.
			return "Unable to retrieve legacy count";
		}
		finally
		{
			closeEm(con, countStmt, rs);
		}
	}

}
