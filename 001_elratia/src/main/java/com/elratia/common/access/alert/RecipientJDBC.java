/*
 * Looks up alert recipients in two tables of a configured library: alert devices in RBADI and
 * broadcast lists in RBABL. The inner RecipientGenerator turns each row into a Recipient by
 * filling name, description and type in three passes. A single lookup tries the device table and
 * then the broadcast table. List queries union both tables, tagging each row with a type of '1' or
 * '2', then apply an optional DataFilter where clause and a sort clause. They return a DataSet
 * whose size comes from a separate count query over the same union.
 */
package com.elratia.common.access.alert;

import com.elratia.common.access.AbstractBusObjGenerator;
import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.access.BusinessObjectGenerator;
import com.elratia.common.access.ResultSetDataSet;
import com.elratia.common.access.SQLWhereClause;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.alert.Recipient;
import com.elratia.common.core.alert.RecipientDM;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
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

public class RecipientJDBC extends AbstractDatabaseManager implements RecipientDM
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(RecipientJDBC.class.getName());
	private static final Logger logger = LogManager
			.getLogger(RecipientJDBC.class);

	/**
	 * Library qualifier placed in front of every table name; it is concatenated into the SQL text
	 * rather than bound as a parameter.
	 */
	protected String libraryName;

	// Sort fields: name, type, description (all ascending)
	private static final SortField[] SORT_FIELDS = { new GenericSortField(
			Recipient.SORT_NAME,
			SortField.SORT_ASCENDING), new GenericSortField(
			Recipient.SORT_TYPE,
			SortField.SORT_ASCENDING), new GenericSortField(
			Recipient.SORT_DESCRIPTION,
			SortField.SORT_ASCENDING), };

	/**
	 * The URL goes to the superclass for connections, and managerName becomes this manager's name.
	 */
	public RecipientJDBC(String url, String libraryName,
			String managerName)
	{
		super(url);
		setName(managerName);
		this.libraryName = libraryName;
	}

	/**
	 * A name present in both tables resolves to the device row with type 1; only names missing
	 * from RBADI are looked up as broadcast lists with type 2.
	 */
	public Recipient getRecipient(String name)
			throws NoDataException, ResourceUnavailableException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			con = getConnection();

			String deviceSQL = "select DITOPG as name, DIDESC as description, '1' as type from "
					+ this.libraryName + ".RBADI where DITOPG=?";
			stmt = con.prepareStatement(deviceSQL);
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			// A successful next() leaves the cursor on the matched row, which the generator then
			// reads.
			if (!rs.next())
			{
				// Check for broadcasts
				rs.close();
				stmt.close();
				String blSQL = "select BLBRNM as name, BLBRDS as description, '2' as type from "
						+ this.libraryName + ".RBABL where BLBRNM=?";
				stmt = con.prepareStatement(blSQL);
				stmt.setString(1, name);
				rs = stmt.executeQuery();
				if (!rs.next())
				{
					throw new NoDataException(
							rbh.getMsg("invalid_alert_device", name));
				}
			}
			BusinessObjectGenerator generator = new RecipientGenerator();
			return (Recipient) generator.generateObject(rs);
		}
		catch (NoDataException ex)
		{
			// Rethrown unchanged so the not-found case is not wrapped as
			// ResourceUnavailableException by the general handler below.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ResourceUnavailableException(
					"Unable to load Recipient " + name, ex);
		}
		finally
		{
			closeEm(con, stmt, rs);
		}
	}

	/**
	 * The identity argument is ignored; the result depends only on filter and sort.
	 */
	public DataSet getDataSet(UserIdentity identity, DataFilter filter,
			SortField sort) throws DataSetException, ResourceUnavailableException
	{
		return (getRecipientList(filter, sort));
	}

	public DataSet getRecipientList(DataFilter filter, SortField sort)
			throws ResourceUnavailableException
	{
		String deviceQuery = "SELECT DITOPG AS NAME, DIDESC AS DESCRIPTION, '1' AS TYPE FROM "
				+ this.libraryName + ".RBADI";
		String broadcastQuery = "SELECT BLBRNM AS NAME, BLBRDS AS DESCRIPTION, '2' AS TYPE FROM "
				+ this.libraryName + ".RBABL";
		// UNION ALL keeps both row sets without removing duplicates, and the constant type column
		// tells devices ('1') from broadcast lists ('2').
		String joinQuery = deviceQuery + " UNION ALL " + broadcastQuery;

		Connection con = null;
		try
		{
			con = getConnection();
			String sqlFilter = "";
			if (filter != null && !filter.isEmpty())
			{
				// The where clause is applied to the derived table joinqry, so filter fields refer
				// to the aliased NAME, DESCRIPTION and TYPE columns of both halves at once.
				sqlFilter = " where "
						+ SQLWhereClause.getSQL(filter, true) + " ";
			}

			String countString = "select count (*) from (" + joinQuery
					+ ") as joinqry " + sqlFilter;
			logger.trace("Count String: " + countString);

			PreparedStatement countStmt = con.prepareStatement(countString);
			// The count and list statements carry the same where text, so the same filter values
			// are bound into both, starting at parameter 1; with no filter there is nothing to
			// bind.
			if (sqlFilter.length() > 0)
			{
				SQLWhereClause.prepareSQLWhereClause(countStmt, 1, filter);
			}

			// Sorting
			String sortSQL = getRecipientSortSQL(sort);

			String listString = "select * from (" + joinQuery + ") as joinqry "
					+ sqlFilter + sortSQL;

			logger.trace("Query String: " + listString);

			// A scroll-insensitive, read-only result set lets the DataSet built from it move
			// freely through the rows.
			PreparedStatement listStmt = con.prepareStatement(listString,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			if (sqlFilter.length() > 0)
			{
				SQLWhereClause.prepareSQLWhereClause(listStmt, 1, filter);
			}

			// Stays -1 when the count query returns no row, and is passed on as the data set size.
			int size = -1;
			ResultSet rs = countStmt.executeQuery();
			if (rs.next())
			{
				size = rs.getInt(1);
			}

			rs = listStmt.executeQuery();
			BusinessObjectGenerator generator = new RecipientGenerator();
			return (ResultSetDataSet.createDataSet(rs, generator, size));
		}
		catch (Exception ex)
		{
			closeEm(con, null, null);
			throw new ResourceUnavailableException(
					"Recipient list query failed.", ex);
		}
	}

	// Gets the list of alert devices and broadcast lists; only 2-way devices are allowed.
	public Proxy[] getPage2WayDevicesAsProxies()
	{
		// Keep devices with (phprot = 1 and an email server) or (phprot = 0 and phtwwy = 2)
		String commonLeftJoins =  " left join 	" + this.libraryName + ".rbavm on 	DIVEND  = vmvend "
						+ " left join " + this.libraryName + ".rbaph on 	vmptnm  =  PHPTNM "
						+ " WHERE (phprot = 1 AND vmihst <> '') OR (phprot = 0 AND phtwwy = 2)"; 
		String deviceQuery = "select distinct DITOPG AS NAME, DIDESC AS DESCRIPTION, '1' AS TYPE from " + this.libraryName + ".rbadi"
										+ commonLeftJoins; // distinct: the joins can yield duplicate rows
		String broadcastQuery = "SELECT distinct BLBRNM AS NAME, BLBRDS AS DESCRIPTION, '2' AS TYPE FROM " + this.libraryName + ".RBABL "
										+ " left join " + this.libraryName + ".rbabj on blbrnm = bjbrnm "
										+ " left join " + this.libraryName + ".rbadi on bjtopg = ditopg "
										+ commonLeftJoins;
		// The ORDER BY applies to the whole union, so devices and lists are sorted together by
		// name.
		String joinQuery = deviceQuery + " UNION ALL " + broadcastQuery + " ORDER BY NAME";

		PreparedStatement stmt = null;
		try
		{
			stmt = getDefaultPreparedStmt(joinQuery);
			BusinessObjectGenerator generator = new RecipientGenerator();
			ResultSet rs = stmt.executeQuery();
			return (Proxy[]) generator.generateObjectArray(rs);
		}
		catch(Exception ex)
		{
			String msg = "Error loading list of 2-way devices.";
			logger.debug(msg, ex);
			// On any failure the error is logged only at debug level and null is returned instead
			// of an array, so callers must check for null.
			return(null);
		}
		finally
		{
			if (stmt != null)
			{
				closeConnection(stmt);
			}
		}
	}

	public SortField[] getSortFields()
	{
		return (SORT_FIELDS);
	}

	private String getRecipientSortSQL(SortField sort)
	{
		// With no sort field, the list is ordered by name ascending.
		String sortSQL = "order by name";
		if (sort == null)
		{
			return sortSQL;
		}
		// Assume ascending
		String sortOrder = "";
		// Only the primary column gets the descending keyword; the name tie-breaker stays
		// ascending, e.g. descending description gives "order by description desc , name ".
		if (sort.getDirection() == SortField.SORT_DESCENDING) sortOrder = "desc ";

		switch (sort.getField())
		{
			case Recipient.SORT_NAME:
					sortSQL = "order by name " + sortOrder;
					break;
			case Recipient.SORT_DESCRIPTION:
					sortSQL = "order by description " + sortOrder + ", name ";
					break;
			case Recipient.SORT_TYPE:
					sortSQL = "order by type " + sortOrder + ", name ";
					break;
			default:
				// Any field outside the three Recipient sort constants is rejected.
				throw new IllegalArgumentException("Invalid Sort Order: "
						+ sort.getField());
		}
		return sortSQL;
	}

	class RecipientGenerator extends AbstractBusObjGenerator
	{
		RecipientGenerator()
		{
			// The pass count of 3 matches cases 1 to 3 of getDataFromRS; any other pass number
			// throws.
			super(3, Recipient.class.getName());
		}

		protected Object constructObject()
		{
			return new Recipient();
		}

		protected void getDataFromRS(ResultSet rs, Object busObj, int pass)
				throws SQLException
		{
			Recipient recipient = (Recipient) busObj;
			switch (pass)
			{
				case 1:
					recipient.setName(rs.getString("name"));
					break;
				case 2:
					recipient.setDescription(rs.getString("description"));
					break;
				case 3:
					// The type column holds the literal '1' or '2' set by the queries and is read
					// back as an int.
					recipient.setType(rs.getInt("type"));
					break;
				default:
					throw new IllegalArgumentException("Pass #" + pass
							+ " exceeds maximum.");
			}
		}
	}
}
