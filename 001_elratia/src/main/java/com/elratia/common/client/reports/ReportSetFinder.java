/*
 * Offers two static entry points that open a ProxyFinder over report sets, each building a fresh
 * ReportSetProxyTableModel, getting the report-set data manager for the routing identifier from
 * CommonMRHelper, and starting with an ascending sort by name. The first passes the data manager
 * straight to the finder. The second wraps it in an anonymous DataSetProducer that always
 * substitutes a fixed filter on processing code ROBOT, so only those report sets are listed. Both
 * cast whatever showFinder returns to ReportSetProxy.
 */
package com.elratia.common.client.reports;

import com.elratia.common.client.components.ProxyFinder;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterFieldConstants;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.reports.ReportSetProxy;
import com.elratia.common.core.reports.ReportSetProxyDM;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Window;

public abstract class ReportSetFinder {
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ReportSetFinder.class);

    public static ReportSetProxy findReportSet(Window parentWindow, BasicIdentifier routingID) {
        ReportSetProxyTableModel tm = new ReportSetProxyTableModel();
        ReportSetProxyDM dm = CommonMRHelper.getReportSetProxyDM(routingID);
        SortField initialSort = new GenericSortField(Proxy.SORT_NAME, SortField.SORT_ASCENDING);

        // The cast throws ClassCastException if the data manager does not implement
        // DataSetProducer; the finder's own filter reaches the manager unchanged.
        ProxyFinder finder = ProxyFinder.createFinder(parentWindow, rbh.getText("title"), (DataSetProducer) dm, tm,
                initialSort);

        return (ReportSetProxy) finder.showFinder();
    }

    public static ReportSetProxy findRobotReportsReportSet(Window parentWindow, BasicIdentifier routingID) {
        ReportSetProxyTableModel tm = new ReportSetProxyTableModel();
        ReportSetProxyDM dm = CommonMRHelper.getReportSetProxyDM(routingID);
        // Final copy so the anonymous producer below can capture the manager.
        final ReportSetProxyDM dmDelegate = dm;
        final DataFilter tempFilter = new DataFilter();
        SortField initialSort = new GenericSortField(Proxy.SORT_NAME, SortField.SORT_ASCENDING);

        // One equality criterion on the getProcessingCode field, built once and reused by every
        // query the finder makes.
        FilterCriteria fc = new FilterCriteria("getProcessingCode", "ROBOT", FilterFieldConstants.OPERATOR_EQUALS);

        tempFilter.addCriteria(fc);

        // Ignores the caller's filter and always restricts to ROBOT report sets.
        DataSetProducer dsp = new DataSetProducer() {
            // Identity and sort from the finder are forwarded as they are, so column sorting still
            // reaches the data manager while the finder's filter does not.
            public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort)
                    throws DataSetException, ResourceUnavailableException {
                return dmDelegate.getDataSet(identity, tempFilter, sort);
            }
        };

        // The wrapping producer is passed here instead of the data manager, which is what enforces
        // the ROBOT restriction.
        ProxyFinder finder = ProxyFinder.createFinder(parentWindow, rbh.getText("title"), dsp, tm, initialSort);

        return (ReportSetProxy) finder.showFinder();
    }
}
