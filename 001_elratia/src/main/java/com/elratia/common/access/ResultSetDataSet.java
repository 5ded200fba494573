package com.elratia.common.access;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ErrorTable;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetWithAttributes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A DataSet that is a thin facade to a JDBC ResultSet. It
 * generates Business objects from the result set on the fly.
 */
public class ResultSetDataSet implements DataSetWithAttributes {

	private static final Logger logger = LogManager.getLogger(ResultSetDataSet.class);
	
	public final static String SIZE_BEFORE_TRUNCATION = "SIZE_BEFORE_TRUNCATION";
	
	public final static int DEFAULT_THRESHOLD = 200;
	
	protected ResultSet rs;
	protected BusinessObjectGenerator generator;
	private HashMap<String, Object> attributeMap = new HashMap<String,Object>();
	protected int size;
	
	protected ResultSetDataSet(ResultSet rs,
			BusinessObjectGenerator generator) throws DataSetException {
		super();
		this.rs = rs;
		this.size = -1;
		
		// Validate
		validateResultSet();
		
		if (generator == null) {
			throw new NullPointerException("The BusinessObjectGenerator passed in is null.");
		}
		this.generator = generator;
		
	}

	@Override
	public void close() throws DataSetException {
		if (rs == null) {
			return;
		}
		
		try {
			Statement stmt = rs.getStatement();
			Connection con = stmt.getConnection();
			AbstractDatabaseManager.closeEm(con, stmt, rs);
		} catch (SQLException ex) {
			throw new DataSetException("Error when closing the data set.", ex);
		} finally {
			rs = null;
		}
	}
	
	/**
	 * Closes the result set and its statement but leaves the connection open.
	 */
	void partiallyClose() throws DataSetException {
		if (rs == null) {
			return;
		}
		
		try {
			Statement stmt = rs.getStatement();
			AbstractDatabaseManager.closeEm(null, stmt, rs);
		} catch (SQLException ex) {
			throw new DataSetException("Error when closing the data set.", ex);
		} finally {
			rs = null;
		}
	}
	
	public static DataSet createDataSet(ResultSet rs,
			BusinessObjectGenerator generator) throws DataSetException {
		return createDataSet(rs, generator, -1, DEFAULT_THRESHOLD);
	}
	
	public static DataSet createDataSet(ResultSet rs,
			BusinessObjectGenerator generator, int rsSize) throws DataSetException {
		return createDataSet(rs, generator, rsSize, DEFAULT_THRESHOLD);
	}
	
	/**
	 * size -1 means unknown, and a negative threshold always keeps the open ResultSet. With an
	 * unknown size, reaching row threshold keeps it open: with the default of 200, 200 rows stay
	 * open and 199 are copied. With a known size only more than threshold rows stay open, so a
	 * size of 200 is copied.
	 */
	public static DataSet createDataSet(ResultSet rs,
			BusinessObjectGenerator generator, int size, int threshold) throws DataSetException {
		
		/*
		 * Decides whether to return a ResultSetDataSet backed by the open ResultSet or
		 * an array based DataSet. When the array based DataSet is used, the ResultSet,
		 * its statement and connection are closed right away.
		 */
		int localSize = size;
		if (localSize > -1) {
			try {
				localSize = confirmOrAdjustSize(localSize, rs);
				rs.beforeFirst();
			} catch (SQLException ex) {
				String message = "Unable to confirm the size of the result set.";
				logger.debug(message, ex);
			}
		}

		boolean useResultSetDataSet = false;
		if (threshold > -1 && localSize < 0) {
			try {
				useResultSetDataSet = rs.absolute(threshold);
				rs.beforeFirst();
			} catch (SQLException ex) {
				String message = "Unable to determine the size of the result set.";
				logger.debug(message, ex);

				// The result set, statement and connection are closed before throwing, so the
				// caller has nothing left to release.
				try {
					Statement stmt = rs.getStatement();
					Connection con = stmt.getConnection();
					AbstractDatabaseManager.closeEm(con, stmt, rs);
				} catch (SQLException ex2) {
					//  who cares
				}

				throw new DataSetException(message, ex);
			}
		} else {
			useResultSetDataSet = localSize > threshold;
		}

		if (threshold < 0) {
			// If we are supposed to treat all
			// DataSets as ResultSetDataSets,
			// insure this
			useResultSetDataSet = true;
		} 

		// Built on both paths, because the array copy reads its rows through it.
		ResultSetDataSet rsds = new ResultSetDataSet(rs, generator);
		if (localSize > -1) {
			rsds.setSize(localSize);
		}
		
		if (useResultSetDataSet) {
			return rsds;
		}

		DataSet ds;
		try {
			ds = ArrayDataSet.createDataSet(rsds);
		} finally {
			// Closes the result set, statement and connection even when copying fails.
			try {
				Statement stmt = rs.getStatement();
				Connection con = stmt.getConnection();
				AbstractDatabaseManager.closeEm(con, stmt, rs);
			} catch (SQLException ex) {
				// who cares
			}
		}

		return ds;
		
	}

	
	/**
	 * Reloadable data sets always stay backed by the open ResultSet, whatever their size. A given
	 * size is confirmed first; if that fails, the given value is kept.
	 */
	public static DataSet createDataSet(PreparedStatement dataPS, PreparedStatement countPS,
			ResultSet rs, BusinessObjectGenerator generator, int size) throws DataSetException {
		int localSize = size;
		ReloadableResultSetDataSet rrsds = new ReloadableResultSetDataSet(dataPS, countPS, rs, generator);
		if (localSize > -1) {
			try {
				localSize = confirmOrAdjustSize(localSize, rs);
				rs.beforeFirst();
			} catch (SQLException ex) {
				String message = "Unable to confirm the size of the result set.";
				logger.debug(message, ex);
			}
			rrsds.setSize(localSize);
		}
		
		return rrsds;
	}
	
	/**
	 * Returns the business objects generated from the requested rows.
	 * 
	 * @param row - the zero based index of the first row to retrieve
	 * @param length - the number of elements in the array to retrieve
	 * 
	 * @return an array of rows of data selected. Never null.
	 * 
	 * @throws DataSetException - if a problem occurs looking up the requested objects
	 * 
	 * @throws BadDataArrayException - if any of the elements in the array contain bad data.
	 * The exception holds the array of loaded business objects.
	 */
	@Override
	public synchronized Object[] get(int row, int length) throws DataSetException,
			BadDataArrayException {
		int localRow = row;
		if (rs == null) {
			throw new DataSetException("This DataSet is closed.");
		}
		
		if (length == 0) {
			return new Object[0];
		}
		
		// JDBC rows are 1-based, so row 0 is JDBC row 1. getRow returns 0 before the first row.
		localRow += 1;	// The row value is zero based
		
		int whereIsTheCursor = -1;
		int scrollType = 0;
		try {
			whereIsTheCursor = rs.getRow();
			scrollType = rs.getType();
		} catch (SQLException ex) {
			throw new DataSetException("Unable to determine the Result Set's cursor position.", ex);
		}
		
		if (scrollType == ResultSet.TYPE_FORWARD_ONLY) {
			if (whereIsTheCursor > row) {
				throw new DataSetException("Unable to move to back to row " + row + " from current row " + whereIsTheCursor + ", ResultSet is fetch-forward only.");
			}
			try {
				// Forward-only cursors can only be stepped with next until they reach the
				// requested row.
				while (whereIsTheCursor != localRow) {
					rs.next();
					whereIsTheCursor++;
				}
			} catch (Exception ex) {
				throw new DataSetException("Unable to fetch forward to row " + row, ex);
			}
		}
		
		// Steps one row with next or previous where possible, otherwise jumps with absolute.
		if (localRow != whereIsTheCursor) {
			if ((localRow - 1) == whereIsTheCursor) {
				// Simply need to advance the record pointer
				boolean successful = false;
				SQLException badThing = null;
				try {
					successful = rs.next();
				} catch (SQLException ex) {
					successful = false;
					badThing = ex;
				}
				
				if (!successful) {
					throw new DataSetException("Unable to advance the Result Set cursor to row " + localRow, badThing);
				}
			} else if ((localRow + 1) == whereIsTheCursor) {
				// Just need to back up one record
				boolean successful = false;
				SQLException badThing = null;
				try {
					successful = rs.previous();
				} catch (SQLException ex) {
					successful = false;
					badThing = ex;
				}
				
				if (!successful) {
					throw new DataSetException("Unable to decrement the Result Set cursor to row " + localRow, badThing);
				}
			} else {
				try {
					if (!rs.absolute(localRow)) {
						throw new DataSetException("Unable to move the Result Set cursor to row " + localRow);
					}
				} catch (SQLException ex) {
					throw new DataSetException("Unable to move the Result Set cursor to row " + localRow, ex);
				}
			}
		}
		
		Object[] returnArray = new Object[length];
		ErrorTable errorTable = new ErrorTable();
		// The first object is read at the positioned row and later ones after next. Running past
		// the end fails the whole call. Bad rows keep their partly loaded object and are reported
		// together after the loop.
		for(int i=0; i < length; i++) {
			try {
				if (i > 0) {
					if (!rs.next()) {
						throw new SQLException("Attempt to read data beyond the end of the Result Set");
					}
				}
				returnArray[i] = generator.generateObject(rs);

			} catch (BadDataException ex) {
				logger.trace("Bad data loading record # " + i + ".", ex);
				errorTable.addException(i, ex);
				returnArray[i] = ex.getLoadedObject();
			} catch (Exception ex) {
				throw new DataSetException("There was a problem reading the data from the result set.", ex);
			}
		}
		
		if (errorTable.getBadObjectCount() > 0) {
			throw new BadDataArrayException("One or more of the objects contained bad data.", returnArray, errorTable);
		}
		
		return returnArray;
	}

	
	/**
	 * Sets the size of the data set. Once the size is known it cannot be changed.
	 */
	public void setSize(int someSize) {

		// Repeating the known value is allowed, and any value is accepted while the size is still
		// -1.
		if (size > -1 && someSize != size) {
			throw new IllegalArgumentException("The size of this Data Set has " +
				"already been set/calculated. You cannot change the size.");
		}

		this.size = someSize;
	}

	/**
	 *	Returns the number of rows, calculating it from the ResultSet if it is not yet known. 
	 */
	@Override
	public int size() throws DataSetException {
		if (rs == null) {
			throw new DataSetException("This DataSet is closed.");
		}
		
		if (size > -1) {
			return size;
		}
		
		// Leaves the cursor on the last row; get repositions it before reading. The result is
		// cached.
		try {
			rs.last();
			size = rs.getRow();
		} catch (SQLException ex) {
			String message = "Unable to calculate the number of rows.";
			logger.debug(message, ex);
			throw new DataSetException(message, ex);
		}
		
		return size;
	}

	protected void validateResultSet() throws DataSetException {
		if (rs == null) {
			throw new NullPointerException("The ResultSet passed in is null.");
		}
		
		// Validate
		try {
			int type;
			
			type = rs.getType();
			// Forward-only sets are not probed, because beforeFirst could not undo next.
			if (type == ResultSet.TYPE_FORWARD_ONLY) {
				return;
			}
			
			if (!rs.next()) {
				size = 0;	// Well, okay, we are being lucky here and doing a little work
			}
			// Continue to see if we can still work
			rs.beforeFirst();
		} catch (SQLException ex) {
			logger.debug("Unable to validate the ResultSet " + rs.getClass().getName(), ex);
			// Dropping the result set makes the data set behave as closed.
			rs = null;
			throw new DataSetException("Unable to validate the ResultSet", ex);
		}
		
	}

	
	/**
	 * Checks an estimated row count by jumping to that row and stepping back 20 rows per miss,
	 * then counts on with next. With an estimate of 100 and 75 rows, rows 100 and 80 miss and row
	 * 60 exists; 15 more rows are counted, giving 75. If a miss drops the estimate below 20, or
	 * after five misses, counting restarts from the first row. The cursor ends after the last row,
	 * so callers call beforeFirst.
	 */
	static int confirmOrAdjustSize(int size, ResultSet rs) throws SQLException {
		int localSize = size;
		if (rs == null) {
			throw new NullPointerException("The ResultSet passed in is null.");
		}
		
		if (rs.first() == false) {
			return 0;
		}

		int retryCounter = 0;
		while (rs.absolute(localSize) == false) {
			localSize -= 20;
			if (localSize < 20) {
				localSize = 0;
				rs.beforeFirst();
				break;
			}
			
			if (++retryCounter == 5) {
				rs.absolute(1);
				localSize = 1;
				break;
			}
		}

		while (rs.next()) {
			localSize++;
		}

		return localSize;
	}
	
	
	public Object getAttribute(String key) {
		return attributeMap.get(key);
	}
	
	@Override
	public void setAttribute(String key, Object value) {
		attributeMap.put(key, value);
	}
	
	public void clearAttributes() {
		attributeMap.clear();
	}
	
}
