/*
 * Builds the filtered, sorted list of schedule jobs from the RBTROB table in a configured library,
 * leaving out job types F and S. getJobList, also reached through getDataSet, first runs a COUNT
 * query and then a scrollable list query. Both share the same WHERE text and bound filter values.
 * It then passes the result set, the count and a ScheduleJobProxyGenerator to ResultSetDataSet.
 * getSortSQL translates a SortField into the ORDER BY clause, and the generator fills one proxy
 * field per pass.
 */
package com.elratia.common.access.schedule;

import com.elratia.common.access.AbstractBusObjGenerator;
import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.access.BusinessObjectGenerator;
import com.elratia.common.access.ResultSetDataSet;
import com.elratia.common.access.SQLWhereClause;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.schedule.CommonScheduleJobListDM;
import com.elratia.common.core.schedule.CommonScheduleJobProxy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CommonScheduleJobListJDBC - Retrieves a list of valid Schedule Jobs.
 */
public class CommonScheduleJobListJDBC extends AbstractDatabaseManager implements CommonScheduleJobListDM {
	private static final Logger logger = LogManager.getLogger(CommonScheduleJobListJDBC.class);

	/**
	 * Concatenated into each query as the table qualifier, e.g. "LIB.RBTROB".
	 */
	protected String libraryName; // Name of the library holding the job table.

	/**
	 * Column list for the list query; the generator reads JOBTYP, JOBNAM, PROGDS, SCHOVR and
	 * KYTIME from it by name.
	 */
	private static final String PROXY_FIELDS = " KYTIME, JOBNAM, PROGDS, JOBTYP, SCHOVR, RTADOID ";

	// Field ids: 10101 = name, 333 = job type, 20202 = description; direction 0 = ascending.
	private static final SortField[] SORT_FIELDS = new SortField[]{
			new GenericSortField(CommonScheduleJobProxy.SORT_NAME, SortField.SORT_ASCENDING),
			new GenericSortField(CommonScheduleJobProxy.SORT_TYPE, SortField.SORT_ASCENDING),
			new GenericSortField(CommonScheduleJobProxy.SORT_DESCRIPTION, SortField.SORT_ASCENDING),};

	public CommonScheduleJobListJDBC(String url, String libraryName, String managerName) {
		super(url);

		setName(managerName); // Name of this manager.

		this.libraryName = libraryName;
	}

	@Override
	public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort)
			throws DataSetException, ResourceUnavailableException {
		return getJobList(filter, sort);
	}

	@Override
	public DataSet getJobList(DataFilter filter, SortField sort) throws ResourceUnavailableException {
		final String SQL_LIST = "select " + PROXY_FIELDS + " from " + libraryName + ".RBTROB ";
		final String SQL_COUNT = "select count (*) from " + libraryName + ".RBTROB ";
		// Appended after any filter condition, so the filter's parameter markers come first and
		// its values can be bound starting at index 1 on both statements.
		final String WHERE_VALID = " JOBTYP != 'F' and JOBTYP != 'S' ";

		Connection con = null;
		try {
			con = getConnection();
			String sqlFilter = "";
			boolean usingFilter = false;
			if (filter != null && !filter.isEmpty()) {
				usingFilter = true;
				// The same where text is used for the count and the list, so the count matches the
				// rows listed.
				sqlFilter = " where " + SQLWhereClause.getSQL(filter, true) + " and " + WHERE_VALID;
			} else {
				sqlFilter = " where " + WHERE_VALID;
			}

			// Start by getting the count
			String countString = SQL_COUNT + sqlFilter;
			logger.trace("Count String: " + countString);
			PreparedStatement countStmt = con.prepareStatement(countString);
			if (usingFilter)
				SQLWhereClause.prepareSQLWhereClause(countStmt, 1, filter);

			// Now get the actual list.
			String listString = SQL_LIST + sqlFilter + getSortSQL(sort);
			logger.trace("Query String: " + listString);
			PreparedStatement listStmt =
					con.prepareStatement(listString, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			if (usingFilter)
				SQLWhereClause.prepareSQLWhereClause(listStmt, 1, filter);

			// Get size, or set size to -1 (Unknown)
			int size = -1;
			ResultSet rs = countStmt.executeQuery();
			// If the count query returns no row, size stays -1.
			if (rs.next())
				size = rs.getInt(1);

			rs = listStmt.executeQuery();
			BusinessObjectGenerator generator = new ScheduleJobProxyGenerator();
			return ResultSetDataSet.createDataSet(rs, generator, size);

		} catch (Exception ex) {
			closeEm(con, null, null);
			String errorText = "Schedule Job list query failed.";
			throw new RuntimeException(errorText, ex);
		}
	}

	@Override
	public SortField[] getSortFields() {
		return SORT_FIELDS;
	}

	/**
	 * With no sort, names ascend; otherwise the chosen column is followed by JOBNAM ascending as a
	 * tie-breaker, e.g. description descending gives "order by PROGDS desc , JOBNAM ".
	 */
	private String getSortSQL(SortField sort) {
		String sortSQL = "order by JOBNAM";
		if (sort == null)
			return sortSQL;

		String sortOrder = "";
		// Direction 1 is descending.
		if (sort.getDirection() == SortField.SORT_DESCENDING)
			sortOrder = "desc ";

		switch (sort.getField()) {
			case CommonScheduleJobProxy.SORT_NAME:
				sortSQL = "order by JOBNAM " + sortOrder;
				break;
			case CommonScheduleJobProxy.SORT_DESCRIPTION:
				sortSQL = "order by PROGDS " + sortOrder + ", JOBNAM ";
				break;
			case CommonScheduleJobProxy.SORT_TYPE:
				sortSQL = "order by JOBTYP " + sortOrder + ", JOBNAM ";
				break;
			default:
				// Any field other than the three in SORT_FIELDS is rejected.
				throw new IllegalArgumentException("Invalid Sort Order: " + sort.getField());
		}
		return sortSQL;
	}

	/**
	 * Fills a CommonScheduleJobProxy column by column; the 5 given to the superclass matches cases
	 * 1 to 5 in getDataFromRS.
	 */
	private class ScheduleJobProxyGenerator extends AbstractBusObjGenerator {
		ScheduleJobProxyGenerator() {
			super(5, CommonScheduleJobProxy.class.getName());
		}

		@Override
		protected Object constructObject() {
			return new CommonScheduleJobProxy();
		}

		@Override
		protected void getDataFromRS(ResultSet rs, Object busObj, int pass) throws SQLException {
			CommonScheduleJobProxy proxy = (CommonScheduleJobProxy) busObj;
			// Each pass number sets one field; a number outside 1 to 5 throws.
			switch (pass) {
				case 1:
					proxy.setJobType(rs.getString("JOBTYP"));
					break;
				case 2:
					proxy.setName(rs.getString("JOBNAM"));
					break;
				case 3:
					proxy.setDescription(rs.getString("PROGDS"));
					break;
				case 4:
					proxy.setScheduleCode(rs.getString("SCHOVR"));
					break;
				case 5:
					proxy.setJobNumber(rs.getString("KYTIME"));
					break;
				default:
					throw new IllegalArgumentException("Pass #" + pass + " exceeds maximum.");
			}
		}

	}

}
