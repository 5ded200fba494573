/*
 * Opens a ProxyFinder listing schedule jobs for the given identifier. It uses a fresh
 * ScheduleJobListTableModel, the job-list data manager from CommonMRHelper and a starting
 * ascending sort by name. It returns whatever the finder yields, cast to CommonScheduleJobProxy.
 * The data manager is passed unchanged, so the finder's filter reaches it directly.
 */
package com.elratia.common.client.schedule;

import com.elratia.common.client.components.ProxyFinder;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.schedule.CommonScheduleJobListDM;
import com.elratia.common.core.schedule.CommonScheduleJobProxy;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Window;

public abstract class ScheduleJobFinderDialog {
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ScheduleJobFinderDialog.class);

    public static CommonScheduleJobProxy findScheduleJob(Window parentWindow, BasicIdentifier id) {
        ScheduleJobListTableModel tm = new ScheduleJobListTableModel();
        CommonScheduleJobListDM dm = CommonMRHelper.getScheduleJobListDM(id);
        SortField initialSort = new GenericSortField(Proxy.SORT_NAME, SortField.SORT_ASCENDING);

        // The cast throws ClassCastException if the data manager does not implement
        // DataSetProducer.
        ProxyFinder finder = ProxyFinder.createFinder(parentWindow, rbh.getText("title"), (DataSetProducer) dm, tm,
                initialSort);

        return (CommonScheduleJobProxy) finder.showFinder();
    }
}
