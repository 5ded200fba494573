package com.elratia.common.access;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JDBCErrorChecker
{
	private static final Logger logger = LogManager.getLogger(JDBCErrorChecker.class);

	/**
	 * Checks for a database-specific duplicate key error, indicating illegal
	 * redundant key data. Queries the connection, <code>con</code>, for its
	 * DatabaseMetaData to determine the database type being used.
	 *
	 *
	 * @param con    An active database Connection.
	 * @param sqlEx  An example of the SQLException thrown by the database.
	 * @return       <B>True</B> if and only if <code>sqlEx</code> is caused
	 *               by redundant key data.
	 */
	public static boolean isDuplicateKeyError(Connection con, SQLException sqlEx)
	{
		boolean retval = false;

		try
		{
			DatabaseMetaData dbmd = con.getMetaData();

			// Only databases reporting SQL-standard SQLSTATE codes are checked for 23505, the
			// unique-violation state; any other state type gives false.
			if (dbmd.getSQLStateType() == DatabaseMetaData.sqlStateSQL)
				retval = sqlEx.getSQLState().equals("23505");
			else
				retval = false;
		}
		catch (Exception ex)
		{
			retval = false;
			logger.debug("Exception thrown while getting meta data.", ex);
		}

		return retval;
	}
}
