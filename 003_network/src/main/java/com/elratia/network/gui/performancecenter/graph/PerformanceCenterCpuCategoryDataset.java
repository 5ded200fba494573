package com.elratia.network.gui.performancecenter.graph;

import com.elratia.network.core.busobj.PerformanceCollection;
import com.elratia.network.core.busobj.PerformanceMetrics;

/**
 * PerformanceCenterCpuCategoryDataset is a data model class that collects and sets up the CPU data elements
 * for a category bar chart (@see org.jfree.data.category.DefaultCategoryDataset).
 */
public class PerformanceCenterCpuCategoryDataset extends PerformanceCenterCategoryDataset {

    public PerformanceCenterCpuCategoryDataset(PerformanceCollection[] performanceCollections) {
        super(performanceCollections);

        refreshGraph();
    }


    /**
     * called within a worker thread - sets/changes the values to be displayed on the graph.
     *
     */
    @Override  // class PerformanceCenterCategoryDataset
    public void refreshGraph() {
        clear();

        PerformanceCollection[] performanceCollections = getPerformancCollections();
        if (performanceCollections != null) {

            for (int i = 0; i < performanceCollections.length; i++) {

                Number value = Integer.valueOf(0);

                PerformanceMetrics cpu = performanceCollections[i].getCPUPercentUsed();
                if (cpu != null) {
                    value = new Float(cpu.getNumericData());
                }

                // 20001 is the CPU series key, and it must match the key used by the CPU history
                // series.
                setValue(value, Integer.valueOf(20001), performanceCollections[i].getName());  // series, category (node)
            }
        }
    }

}
