/*
 * Supplies the disk status records of one host as a data set. buildDataSet finds the data manager
 * registered for the routing ID under a name prefix and queries it with the current user's
 * identity. It wraps the resulting array in an ArrayDataSet. If the lookup fails, an error dialog
 * with recovery steps is shown and null is returned instead of an exception being thrown. Every
 * getDataSet call repeats the lookup and query, replacing the stored array and data set.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400DiskStatus;
import com.elratia.common.as400.dm.OS400DiskStatusDM;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

class OS400DiskStatusDataSetProducer implements DataSetProducer<Object> {
	private OS400DiskStatus[] diskUnits;
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler( OS400DiskStatusDataSetProducer.class.getName() );
	private BasicIdentifier routingID;
	DataSet<?> ds;

	/**
	 * Only stores the routing ID; no lookup happens until buildDataSet.
	 */
	OS400DiskStatusDataSetProducer(BasicIdentifier routingID) throws DataSetException, ResourceUnavailableException {
		this.routingID = routingID;
	}

	DataSet<?> buildDataSet() throws DataSetException, ResourceUnavailableException {
		// Look up the disk status data manager for our host.
		OS400DiskStatusDM os400DM = null;
		try {
			os400DM = (OS400DiskStatusDM) ManagerRegistry.getManagerStartsWith(routingID, "COMMON.OS400DiskStatusDM");
		} catch( Exception ex ) {
			// The recovery text names the manager and this routing ID so the dialog can tell the
			// user which host failed.
			String[] strings = { rbh.getStdMsg( "recovery_1", "OS400DiskStatusDM" ), rbh.getStdMsg( "recovery_2" ), 
					rbh.getStdMsg( "recovery_3", this.routingID ), rbh.getStdMsg( "recovery_4" ) };

			os400DM = null;

			ResourceUnavailableException rue = new ResourceUnavailableException( "Could not get the OS400 Disk Status Data Manager", ex );
			rue.setRecoveryOptions( strings );
			ThrowableDialog.showThrowable( null, rbh.getText( "disk_status" ), rbh.getMsg( "error_getting_disk_status"  ), rue );
			// Callers of buildDataSet or getDataSet must be ready for null on this path.
			return null;
		}

		// The current user's identity is used here, not the identity passed to getDataSet.
		diskUnits = os400DM.getDiskStatus( CurrentUser.getInstance().getIdentity() );
		ds = new ArrayDataSet(diskUnits);

		return(ds);
	}

	@Override
	public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort ) throws DataSetException, ResourceUnavailableException {
	    ds = buildDataSet();
		return(ds);
	}
}
