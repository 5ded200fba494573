/*
 * Serves report sets as a data set through the JDBC data set code inherited from
 * AbstractHelpingDatabaseManager. Any SQLException from that code is turned into a
 * ResourceUnavailableException.
 */
package com.elratia.common.access.reports;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.reports.ReportSetProxy;
import com.elratia.common.core.reports.ReportSetProxyDM;

import java.sql.SQLException;

/**
 * Reads the report sets from the reports library through the mappings of
 * com/elratia/common/access/reports/dbmap.xml.
 */
public class ReportSetProxyDMJdbc extends AbstractHelpingDatabaseManager implements ReportSetProxyDM {

	/**
	 * The URL, library and helper go to the superclass unchanged, and managerID becomes the
	 * manager's registered name.
	 */
	public ReportSetProxyDMJdbc(String url, String library, String managerID, SQLManagerHelper helper) {
		super(url, library, helper);
		setName(managerID);
	}

	@Override
	public DataSet<ReportSetProxy> getDataSet(UserIdentity identity, DataFilter filter, SortField sort)
			throws DataSetException, ResourceUnavailableException {
		// Only SQLException is caught here; a DataSetException from the inherited call reaches the
		// caller as it is.
		try {
			// The identity argument is not passed on, so every caller gets its rows through the
			// same superclass connection settings.
			return super.getDataSet(new ReportSetProxy(), filter, sort);
		}
		catch (SQLException ex) {
			throw new ResourceUnavailableException("Unable to retrieve the report sets.", ex);
		}
	}
}
