/*
 * Base for database managers that hand the SQL for delete, fetch, save, search and DataSet queries
 * to a SQLManagerHelper, always passing the configured library. The delete, get, save and search
 * methods each have an overload without a Connection. That overload opens its own connection
 * through getConnection and closes it in finally, while a connection passed in belongs to the
 * caller and stays open. Those methods wrap SQLException in ResourceUnavailableException, whereas
 * getDataSet rethrows it. save counts matching rows first to choose between insert and update.
 */
package com.elratia.common.access;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.TooManyUpdatedException;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public abstract class AbstractHelpingDatabaseManager extends AbstractDatabaseManager
{
	protected SQLManagerHelper sqlHelper;
	/**
	 * May be null or empty, in which case qualifyLibrary yields no prefix.
	 */
	protected String library;

	public AbstractHelpingDatabaseManager(String databaseURL, String library, SQLManagerHelper helper)
	{
		super(databaseURL);
		this.library = library;
		this.sqlHelper = helper;
	}

	/**
	 * Example: "LIB" gives "LIB.", while null or "" gives "", leaving table names unqualified.
	 */
	protected String qualifyLibrary()
	{
		if (library == null || library.length() == 0)
			return ("");

		return (library + ".");
	}

	protected int delete(Object busobj) throws ResourceUnavailableException, DataException
	{
		return delete(null, busobj);
	}

	/**
	 * Returns the helper's deleteObject result as is; a null conIn means this method opens and
	 * closes its own connection.
	 */
	protected int delete(Connection conIn, Object busobj) throws ResourceUnavailableException, DataException
	{
		if (busobj == null)
			throw new NullPointerException("The business object passed in is null.");

		Connection con = null;

		try
		{
			if (conIn == null)
				con = getConnection();
			else
				con = conIn;

			if (con == null)
				throw new NullPointerException("Unable to get a connection.");

			return (sqlHelper.deleteObject(con, busobj, library));
		}
		catch (java.sql.SQLException ex)
		{
			throw new ResourceUnavailableException("Unable to delete the record from the database.", ex);
		}
		finally
		{
			// The test is on conIn, not con, so a caller's connection is never closed here; con
			// may still be null if getConnection failed.
			if (conIn == null)
				closeEm(con, null, null);
		}
	}

	protected Object get(Object busobj) throws ResourceUnavailableException, DataException
	{
		return get(null, busobj);
	}

	/**
	 * Returns whatever fetchAndFill yields for busobj, using the same connection rules as delete.
	 */
	protected Object get(Connection conIn, Object busobj) throws ResourceUnavailableException, DataException
	{
		if (busobj == null)
			throw new NullPointerException("The business object passed in is null.");

		Connection con = null;

		try
		{
			if (conIn == null)
				con = getConnection();
			else
				con = conIn;

			if (con == null)
				throw new NullPointerException("Unable to get a connection.");

			return sqlHelper.fetchAndFill(con, busobj, library);
		}
		catch (java.sql.SQLException ex)
		{
			throw new ResourceUnavailableException("Unable to retrieve the requested object.", ex);
		}
		finally
		{
			if (conIn == null)
				closeEm(con, null, null);
		}
	}

	/**
	 * insert and update expect a live connection and throw raw SQLException, which save wraps;
	 * overriding them changes how save writes a record.
	 */
	protected void insert(Connection con, Object busobj) throws SQLException, DataException
	{
		sqlHelper.insertObject(busobj, library, con, false);
	}

	protected Object save(Object busobj) throws ResourceUnavailableException, DataException
	{
		return save(null, busobj);
	}

	protected Object save(Connection conIn, Object busobj) throws ResourceUnavailableException, DataException
	{
		Connection con = null;
		// Tracks the step reached so the wrapped error reads, for example, "Unable to insert the
		// record." or "Unable to update the record.".
		String what = "save";

		try
		{
			if (conIn == null)
				con = getConnection();
			else
				con = conIn;

			if (con == null)
				throw new NullPointerException("Unable to get a connection.");

			// The row count picks the action: 0 inserts, 1 updates, and 2 or more writes nothing
			// and throws TooManyUpdatedException; for example, 3 matches gives a message naming 3
			// records.
			int count = sqlHelper.countObject(con, busobj, library);

			if (count == 0)
			{
				what = "insert";
				insert(con, busobj);
			}

			if (count == 1)
			{
				what = "update";
				update(con, busobj);
			}

			if (count >= 2)
				throw new TooManyUpdatedException("Cannot save the object because there are already " + count + " matching records present.");

			return busobj;
		}
		catch (java.sql.SQLException ex)
		{
			throw new ResourceUnavailableException("Unable to " + what + " the record.", ex);
		}
		finally
		{
			if (conIn == null)
				closeEm(con, null, null);
		}
	}

	protected Object[] search(Object busobj, HashMap<String, Serializable> searchMap) throws ResourceUnavailableException, DataException
	{
		return search(null, busobj, searchMap);
	}

	protected Object[] search(Object busobj, Properties props) throws ResourceUnavailableException, DataException
	{
		return search(null, busobj, props);
	}

	/**
	 * Copies the Properties into the map the other search overload takes; each key and value is
	 * cast to String, so a non-String entry raises ClassCastException.
	 */
	protected Object[] search(Connection conIn, Object busobj, Properties props) throws ResourceUnavailableException, DataException
	{

		HashMap<String, Serializable> searchMap = new HashMap<String, Serializable>();

		Iterator iterator = props.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			searchMap.put((String) entry.getKey(), (String) entry.getValue());
		}

		return search(conIn, busobj, searchMap);
	}

	protected Object[] search(Connection conIn, Object busobj, HashMap<String, Serializable> searchMap) throws ResourceUnavailableException, DataException
	{
		if (busobj == null)
			throw new NullPointerException("The business object passed in is null.");

		Connection con = null;

		try
		{
			// The null check covers only a connection this method opened itself.
			if (conIn == null)
			{
				con = getConnection();

				if (con == null)
					throw new NullPointerException("Unable to get a connection.");
			}
			else
				con = conIn;

			return sqlHelper.search(con, busobj, searchMap, library);
		}
		catch (java.sql.SQLException ex)
		{
			throw new ResourceUnavailableException("Unable to retrieve the requested objects.", ex);
		}
		finally
		{
			if (conIn == null)
				closeEm(con, null, null);
		}
	}

	protected void update(Connection con, Object busobj) throws SQLException, DataException
	{
		sqlHelper.updateObject(con, busobj, library);
	}

	protected DataSet getDataSet(Object busobj, DataFilter filter, SortField sort) throws java.sql.SQLException, DataSetException
	{
		// Defaults: not reloadable and a maxRows of -1, passed on unchanged.
		return getDataSet(busobj, filter, sort, false, -1);
	}

	protected DataSet getDataSet(Object busobj, DataFilter filter, SortField sort, Connection con) throws java.sql.SQLException, DataSetException
	{
		return getDataSet(con, busobj, filter, sort, false, -1);
	}

	protected DataSet getReloadableDataSet(Object busobj, DataFilter filter, SortField sort) throws java.sql.SQLException, DataSetException
	{
		return getDataSet(busobj, filter, sort, true, -1);
	}

	protected DataSet getDataSet(Object busobj, DataFilter filter, SortField sort, boolean reloadable, int maxRows) throws java.sql.SQLException,
			DataSetException
	{
		return getDataSet(null, busobj, filter, sort, reloadable, maxRows);
	}

	/**
	 * Uses getConnectionOrFail when no connection is given; on success the connection goes to the
	 * helper's DataSet and is not closed here, with a fixed page size of 200.
	 */
	protected DataSet getDataSet(Connection conIn, Object busobj, DataFilter filter, SortField sort, boolean reloadable, int maxRows)
			throws java.sql.SQLException, DataSetException
	{
		Connection con = conIn;

		try
		{
			if (con == null)
				con = getConnectionOrFail();

			return sqlHelper.getDataSet(con, busobj, // The business object whose table data is to be queried.
					filter, // An implementation of {@link DataFilter} for filtering the data...may be null if no filtering is needed.
					sort, // A {@link SortField} specification for sorting the data...may be null if no sorting is needed.
					library, // The library to obtain the data from.
					reloadable, // Whether or not the DataSet should be reloadable (have 'DataSet.reload()' be a valid operation on it).
					200, // The desired "page-size".
					maxRows, // The maximum number of rows to retrieve.
					true, // Whether or not the DataManager using the DataSet can be said to "own" the data.
					ResultSet.TYPE_SCROLL_INSENSITIVE); // The desired 'type' of the DataSet.
		}
		catch (java.sql.SQLException ex)
		{
			// Each failure path closes only a connection this method obtained; SQLException and
			// DataSetException are rethrown as is, and anything else is wrapped in a new
			// DataSetException.
			if (conIn == null)
				closeEm(con, null, null);

			throw ex;
		}
		catch (DataSetException ex)
		{
			if (conIn == null)
				closeEm(con, null, null);
			throw ex;
		}
		catch (Exception ex)
		{
			if (conIn == null)
				closeEm(con, null, null);
			throw new DataSetException("Unable to create a DataSet.", ex);
		}
	}
}
