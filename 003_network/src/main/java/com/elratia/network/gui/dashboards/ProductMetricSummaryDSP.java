/*
 * Supplies a date-range summary of product metrics for one system. On every call, getDataSet
 * fetches the system's ProductMetricsDM through NetworkMRHelper and passes identity, filter and
 * sort unchanged to that manager's summary query.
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

class ProductMetricSummaryDSP implements DataSetProducer<ProductMetrics> {
	static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductMetricSummaryDSP.class);

	/**
	 * Set once by the constructor; it identifies the system whose metrics manager is looked up.
	 */
	SystemIID systemIID = null;

	public ProductMetricSummaryDSP(SystemIID systemIID) {
		this.systemIID = systemIID;
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.core.access.dataset.DataSetProducer#getDataSet(com.elratia.common.core.busobj.UserIdentity,
	 *      com.elratia.common.core.filter.DataFilter, com.elratia.common.core.filter.SortField)
	 */
	public DataSet<ProductMetrics> getDataSet(UserIdentity identity, DataFilter df, SortField sort)
			throws ResourceUnavailableException, DataSetException {
		ProductMetricsDM productMetricsDM = null;

		try {
			productMetricsDM = NetworkMRHelper.getProductMetricsDM(systemIID);
		} catch (Exception ex) {
			// Only a ManagerNotFoundException is turned into a ResourceUnavailableException, which
			// carries a localized message, the cause and a single recovery hint taken from the
			// bundle.
			if (ex instanceof ManagerNotFoundException) {
				ResourceUnavailableException re = null;

				re = new ResourceUnavailableException(rbh.getStdMsg("no_pm_dm"), ex);
				String[] rcvry = {rbh.getStdMsg("no_pm_dm_r1")};
				re.setRecoveryOptions(rcvry);
				throw re;
			}
		}

		// This summary query differs from ProductMetricDSP, which asks the same kind of manager
		// for its unlimited data set.
		return productMetricsDM.getSummaryDataSetByDateRange(identity, df, sort);
	}

}
