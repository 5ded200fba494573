/*
 * Turns a performance collection's disk unit metrics into category values. There is one value per
 * disk that reports a percent-busy figure, keyed by the collection's date-time and the disk
 * number.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.network.core.busobj.DiskUnitMetrics;
import com.elratia.network.core.busobj.PerformanceCollection;

public class PerformanceCenterDiskBusyCategoryDataset extends PerformanceCenterCategoryDataset
{
    public PerformanceCenterDiskBusyCategoryDataset(PerformanceCollection performanceCollection)
    {
        super(performanceCollection);
        refreshGraph();
    }

    @Override
    public void refreshGraph()
    {
        // Clearing first means a null collection, or disks without a figure, leave no stale values
        // from the previous collection.
        clear();

        PerformanceCollection performanceCollection = getPerformancCollection();

        if (performanceCollection != null)
        {
            DiskUnitMetrics[] diskUnitMetrics = performanceCollection.getDiskUnitMetrics();

            for (int i = 0; i < diskUnitMetrics.length; ++i)
            {
                // A disk with no percent-busy figure gets no entry and so no bar.
                if (diskUnitMetrics[i].getPercentBusy() != null)
                {
                    Number n =
                            new Float(diskUnitMetrics[i].getPercentBusy().getNumericData());
                    setValue(n,
                             performanceCollection.getCollectionServicesDateTime(),
                             Integer.valueOf(diskUnitMetrics[i].getDiskNumber()));
                }
            }
        }
    }
}
