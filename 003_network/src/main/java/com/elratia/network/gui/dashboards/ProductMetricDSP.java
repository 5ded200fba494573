/*
 * Supplies the complete set of product metrics for one system to table and chart views. On each
 * call, getDataSet looks up that system's ProductMetricsDM through NetworkMRHelper, then passes
 * the caller's identity, filter and sort straight to that manager's unlimited query.
 */
package com.elratia.network.gui.dashboards;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ManagerNotFoundException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductMetrics;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductMetricsDM;

class ProductMetricDSP implements DataSetProducer<ProductMetrics> {
	static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductMetricDSP.class);

	/**
	 * Fixed at construction; it picks which system's metrics manager every getDataSet call asks
	 * for.
	 */
	SystemIID systemIID = null;

	public ProductMetricDSP(SystemIID systemIID) {
		this.systemIID = systemIID;
	}

	public DataSet<ProductMetrics> getDataSet(UserIdentity identity, DataFilter df, SortField sort)
				throws ResourceUnavailableException, DataSetException {
		ProductMetricsDM pmrDM = null;

		try {
			pmrDM = NetworkMRHelper.getProductMetricsDM(systemIID);
		} catch (Exception ex) {
			if (ex instanceof ManagerNotFoundException) {
				ResourceUnavailableException re = null;

				// A missing manager becomes a ResourceUnavailableException that carries a
				// localized message, the original exception as its cause, and one recovery hint
				// from the bundle.
				re = new ResourceUnavailableException(rbh.getStdMsg("no_pm_dm"), ex);
				String[] rcvry = {rbh.getStdMsg("no_pm_dm_r1")};
				re.setRecoveryOptions(rcvry);
				throw re;
			}
		}

		return pmrDM.getUnlimitedDataSet(identity, df, sort);
	}

}
