/*
 * Supplies PerformanceMetrics data sets for one system, named by the identifier given at
 * construction. getDataSet first looks up the performance metrics data manager for that system,
 * then asks it for an unlimited data set with the caller's user, filter and sort field. Failures
 * in either step are mapped to ResourceUnavailableException with localized messages, plus a
 * recovery option for the two known cases.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ManagerNotFoundException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.PerformanceMetricsDM;

class PerformanceCenterDSP implements DataSetProducer<PerformanceMetrics> {
	
	/**
	 * Static, so every producer shares one message handler.
	 */
	static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterDSP.class);
	
	/**
	 * Fixed for the life of the producer; each getDataSet call looks the manager up again with it.
	 */
	BasicIdentifier systemIID = null;
	
	public PerformanceCenterDSP(BasicIdentifier systemIID) {
		this.systemIID = systemIID;
	}
	
	
	/**
	 * ds is held as a raw DataSet, so the final cast to DataSet<PerformanceMetrics> is unchecked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public DataSet<PerformanceMetrics> getDataSet(UserIdentity user, DataFilter dataFilter, SortField sortField) 
			throws ResourceUnavailableException, DataSetException {
	
		PerformanceMetricsDM pmrDM = null;
        try
        {
            pmrDM = NetworkMRHelper.getPerformanceMetricsDM(systemIID);
        }
        catch (final Exception ex)
        {
        	// Only ManagerNotFoundException is reported from the lookup. Any other exception is
        	// dropped and pmrDM stays null, so the data set call below throws NullPointerException
        	// and is reported as no_pc_ds instead.
        	if (ex instanceof ManagerNotFoundException) {
                ResourceUnavailableException re = null;
                re = new ResourceUnavailableException(rbh.getStdMsg("no_pc_dm"), ex);
                String[] rcvry = { rbh.getStdMsg("no_pc_dm_r1") };
                re.setRecoveryOptions(rcvry);
                throw re;
            }
        }
        
        DataSet ds = null;
        
        try {
        	ds = pmrDM.getUnlimitedDataSet(user, dataFilter, sortField);
        } catch(final Throwable ex) {
            // NullPointerException becomes a ResourceUnavailableException with a recovery option;
            // declared exceptions and errors are rethrown, anything else is wrapped.
            if (ex instanceof NullPointerException) {
                ResourceUnavailableException re = null;
                re = new ResourceUnavailableException(rbh.getStdMsg("no_pc_ds"), ex);
                String[] rcvry = { rbh.getStdMsg("no_pc_dm_r1") };
                re.setRecoveryOptions(rcvry);
                throw re;
            } 
            if (ex instanceof DataSetException) {
                throw (DataSetException) ex;
            }
            if (ex instanceof ResourceUnavailableException) {
                throw (ResourceUnavailableException) ex;
            }
            if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            }
            if (ex instanceof Error) {
                throw (Error) ex;
            }
            throw new ResourceUnavailableException(rbh.getStdMsg("no_pc_ds"), ex);
        }
        
        return (DataSet<PerformanceMetrics>)ds;
    }
}
