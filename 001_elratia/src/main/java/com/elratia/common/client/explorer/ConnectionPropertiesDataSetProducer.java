/*
 * Keeps an editable array of ConnectionInfo entries and serves it as a DataSet. getDataSet sorts
 * the held array in place, so the row indexes later passed to getConnectionInfo, add and remove
 * follow the most recent sort. add keeps system aliases unique regardless of case, either
 * appending or replacing a row, and remove rebuilds the array without one row.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.access.ConnectionInfoComparator;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.Arrays;

public class ConnectionPropertiesDataSetProducer implements DataSetProducer {

	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ConnectionPropertiesDataSetProducer.class);
	private ConnectionInfo[] connectionInfos;

	public ConnectionPropertiesDataSetProducer(ConnectionInfo[] connectionInfos) {
		this.connectionInfos = connectionInfos;
	}

	@Override
	public DataSet getDataSet(UserIdentity userIdentity, DataFilter filter, SortField sort) {
		// The user identity and filter are unused; the in-place sort also reorders what later
		// index-based calls see.
		Arrays.sort(connectionInfos, new ConnectionInfoComparator(sort));
		return new ArrayDataSet(connectionInfos);
	}

	public ConnectionInfo[] getConnectionInfos() {
		return connectionInfos;
	}

	public ConnectionInfo getConnectionInfo(int index) {
		// A null array yields null, while an out-of-range index throws
		// ArrayIndexOutOfBoundsException.
		if (connectionInfos == null)
			return null;

		return connectionInfos[index];
	}

	/**
	 * Adds the connection info, or replaces the one at the given row if row is not -1.
	 */
	public void add(ConnectionInfo connectionInfo, int row) throws ExistsAlreadyException {

		String alias = connectionInfo.getSystemAlias();
		// The row being replaced is skipped, so an entry can keep its own alias. Example: with
		// aliases "Prod" and "Test", adding "prod" at row 0 succeeds, but at row -1 or 1 it
		// throws.
		for (int i = 0; i < connectionInfos.length; i++) {
			if (i != row && alias.equalsIgnoreCase(connectionInfos[i].getSystemAlias()))
				throw new ExistsAlreadyException(rbh.getMsg("alias_exists", alias));
		}

		if (row == -1) {

			// Appending copies everything into an array one longer, with the new entry last.
			ConnectionInfo[] newConnectionInfos = new ConnectionInfo[connectionInfos.length + 1];
			int i;

			for (i = 0; i < connectionInfos.length; i++) {
				newConnectionInfos[i] = connectionInfos[i];
			}

			newConnectionInfos[i] = connectionInfo;
			connectionInfos = newConnectionInfos;

		} else {
			connectionInfos[row] = connectionInfo;
		}

	}

	/**
	 * @param selectedRow
	 */
	public void remove(int selectedRow) {
		// Example: for three entries and selectedRow 1, the new array holds old[0] then old[2].
		ConnectionInfo[] newConnectionInfos = new ConnectionInfo[connectionInfos.length - 1];

		for (int i = 0; i < newConnectionInfos.length; i++) {
			if (selectedRow > i)
				newConnectionInfos[i] = connectionInfos[i];
			else if (selectedRow <= i)
				newConnectionInfos[i] = connectionInfos[i + 1];
		}

		connectionInfos = newConnectionInfos;
	}

}
