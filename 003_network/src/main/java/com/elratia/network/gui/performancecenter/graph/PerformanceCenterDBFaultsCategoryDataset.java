package com.elratia.network.gui.performancecenter.graph;

import com.elratia.network.core.busobj.MemoryPoolMetrics;
import com.elratia.network.core.busobj.PerformanceCollection;

/**
 * PerformanceCenterDBFaultsCategoryDataset is a data model class that collects and sets up the database fault data
 * elements for a category bar chart (@see org.jfree.data.category.DefaultCategoryDataset).
 */
public class PerformanceCenterDBFaultsCategoryDataset extends PerformanceCenterCategoryDataset {

    /**
     * Fills the dataset synchronously, so the chart built right after it has data.
     */
    public PerformanceCenterDBFaultsCategoryDataset(PerformanceCollection performanceCollection) {
        super(performanceCollection);

        refreshGraph();
    }


    /**
     * called within a worker thread - sets/changes the values to be displayed on the graph.
     *
     */
    @Override  // class PerformanceCenterCategoryDataset
    public void refreshGraph() {
        clear();

        PerformanceCollection performanceCollection = getPerformancCollection();
        if (performanceCollection != null) {

            MemoryPoolMetrics[] memoryPoolMetrics = performanceCollection.getMemoryPoolMetrics();

            // This assumes getMemoryPoolMetrics never returns null or null elements.
            for (int i = 0; i < memoryPoolMetrics.length; i++) {
                if (memoryPoolMetrics[i].getDBFaults() == null) {  // i.e., does the memory pool have DB faults data?
                    continue;
                } else {
                    Number faults = new Float(memoryPoolMetrics[i].getDBFaults().getNumericData());
                    // The pool ID is boxed as an Integer category, so IDs are compared by value.
                    setValue(faults, performanceCollection.getCollectionServicesDateTime(), Integer.valueOf(memoryPoolMetrics[i].getMemoryPoolID()));
                }
            }
        }
    }

}
