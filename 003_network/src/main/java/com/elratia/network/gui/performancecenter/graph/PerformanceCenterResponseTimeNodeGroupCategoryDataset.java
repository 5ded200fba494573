/*
 * Category dataset with one bar per performance collection, whose value is that collection's
 * average interactive response, set under the key 20010 together with the collection's name.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.network.core.busobj.PerformanceCollection;
import com.elratia.network.core.busobj.PerformanceMetrics;

public class PerformanceCenterResponseTimeNodeGroupCategoryDataset extends PerformanceCenterCategoryDataset {

    public PerformanceCenterResponseTimeNodeGroupCategoryDataset(PerformanceCollection[] performanceCollection) {
        super(performanceCollection);
        // Filled at construction, after the superclass has stored the collections.
        refreshGraph();
    }

    public void refreshGraph() {
        // Clearing first drops bars for collections that are no longer passed in.
        clear();
        PerformanceCollection[] performanceCollections = getPerformancCollections();
        if (performanceCollections != null) {
            for (int i = 0; i < performanceCollections.length; i++) {
                // A collection without an average metric still gets a bar, with the value 0.
                Number avgValue = Integer.valueOf(0);
                PerformanceMetrics metric = performanceCollections[i].getAvgInteractiveResponse();
                if(metric != null)
                    avgValue = new Float(metric.getNumericData());
                setValue(avgValue, Integer.valueOf(20010), performanceCollections[i]
                        .getName());
            }
        }
    }
}
