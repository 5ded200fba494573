package com.elratia.network.gui.performancecenter.graph;

import com.elratia.network.core.busobj.PerformanceCollection;
import com.elratia.network.core.busobj.PerformanceMetrics;

/**
 * PerformanceCenterAspCategoryDataset is a data model class that collects and sets up the ASP data elements
 * for a category bar chart (@see org.jfree.data.category.DefaultCategoryDataset).
 */
public class PerformanceCenterAspCategoryDataset extends PerformanceCenterCategoryDataset {

    /**
     * Refreshes synchronously so the dataset is filled before the panel builds its chart.
     */
    public PerformanceCenterAspCategoryDataset(PerformanceCollection[] performanceCollections) {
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

                {
                    if (performanceCollections[i] == null) {  // should never happen, but ...
                        continue;
                    } else {
                        PerformanceMetrics ps = performanceCollections[i].getPercentSystemASPUsed();
                        if (ps != null) {
                            value = new Float(ps.getNumericData());
                        }
                    }
                }

                // 10018 is the series key, and it must match the key used by the ASP history
                // series. The node name is the category, so nodes with the same name overwrite
                // each other's value.
                setValue(value, Integer.valueOf(10018), performanceCollections[i].getName());  // series, category (node)
            }
        }
    }

}
