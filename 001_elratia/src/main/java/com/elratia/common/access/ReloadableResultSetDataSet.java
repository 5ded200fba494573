/*
 * Wraps a JDBC result set as a data set that can be refilled by re-running its data statement and,
 * when present, a count statement. reload() holds the object's monitor and raises a flag under the
 * waitingRoom lock. It then replaces the result set, clears the flag and wakes waiting threads.
 * Meanwhile get() and size() check the flag and wait. close() nulls both statements, so a later
 * reload() throws DataSetClosedException.
 */
package com.elratia.common.access;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetClosedException;
import com.elratia.common.core.access.dataset.ReloadException;
import com.elratia.common.core.access.dataset.ReloadableDataSet;
import com.elratia.common.core.util.ValidationHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A DataSet that is a thin facade to a JDBC ResultSet. It
 * generates Business objects from the result set on the fly.
 * The data can be reloaded by re-executing the data (and optional count)
 * PreparedStatement.
 */
public class ReloadableResultSetDataSet extends ResultSetDataSet implements ReloadableDataSet {

	private static final Logger logger = LogManager.getLogger(ReloadableResultSetDataSet.class);
	
	private PreparedStatement dataPS;
	/**
	 * Optional; when null, reload() leaves the size unknown and falls back to size().
	 */
	private PreparedStatement countPS;
	private boolean doingReload;
	/**
	 * Lock shared by reload() and waitIfReloading(), kept apart from this object's monitor so
	 * readers can block on it while reload() holds that monitor.
	 */
	private Object waitingRoom;

	ReloadableResultSetDataSet(PreparedStatement dataPS, PreparedStatement countPS,
			ResultSet rs, BusinessObjectGenerator generator) throws DataSetException {
		super(rs, generator);
		
		ValidationHelper.checkForNull("Data PreparedStatement", dataPS);
		
		this.dataPS = dataPS;
		this.countPS = countPS;
		this.waitingRoom = new Object();
	}
	
	
	@Override
	public void close() throws DataSetException {
		
		// The result set came from dataPS, so it goes first: closing dataPS would close it, and
		// super.close() could then no longer reach its statement and connection.
		super.close();
		
		if (dataPS != null) {
			AbstractDatabaseManager.closeEm(null, dataPS, null);
			dataPS = null;
		}
		
		if (countPS != null) {
			AbstractDatabaseManager.closeEm(null, countPS, null);
			countPS = null;
		}
	}
	

	@Override
	public Object[] get(int row, int length) throws DataSetException, BadDataArrayException {
		waitIfReloading();
		return super.get(row, length);
	}


	@Override
	public int size() throws DataSetException {
		waitIfReloading();
		return super.size();
	}


	public synchronized int reload() throws ResourceUnavailableException, DataSetException {
		
		if (dataPS == null) {
			throw new DataSetClosedException("");
		}
		
		synchronized(waitingRoom) {
			this.doingReload = true;
		}
		
		// -1 marks the size as unknown until the count query or super.size() supplies it.
		this.size = -1;
		
		try {
			if (rs != null) {
				rs.close();
			}
			rs = null;
			
			if (countPS != null) {
				ResultSet countRS = countPS.executeQuery();
				// A count query that returns no rows leaves size at -1.
				if (countRS.next()) {
					this.size = countRS.getInt(1);
				}
				countRS.close();
			}
			
			rs = dataPS.executeQuery();
			validateResultSet();
		} catch (SQLException ex) {
			throw new ReloadException("Unable to reload the data set.", ex);
		} finally {
			doingReload = false;
			synchronized(waitingRoom) {
				waitingRoom.notifyAll();
			}
		}
		
		// Example: if the count query returned 40, then 40 and the new result set go to
		// confirmOrAdjustSize, whose result becomes the size, and beforeFirst rewinds the cursor
		// so reads start at the first row.
		if (size > -1) {
			try {
				this.size = confirmOrAdjustSize(this.size, rs);
				rs.beforeFirst();
				return size;
			} catch (SQLException ex) {
				String message = "Unable to confirm the size of the result set.";
				logger.debug(message, ex);
			}
		}
		
		// Reached when no count was available or confirming it failed.
		return size();
	}
	
	
	private void waitIfReloading() throws DataSetException {
		synchronized(waitingRoom) {
			if (doingReload) {
				try {
					// Woken by the notifyAll in reload()'s finally block, which runs whether the
					// reload succeeded or threw.
					waitingRoom.wait();
				} catch (InterruptedException ex) {
					throw new DataSetException("Interrupted while waiting for a data set reload.");
				}
			}
		}
	}


}
