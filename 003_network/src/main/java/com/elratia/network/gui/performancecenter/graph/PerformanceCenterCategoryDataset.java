package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceCollection;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * PerformanceCenterCategoryDataset is a data model class that collects the
 * data for a category bar chart (@see org.jfree.data.category.DefaultCategoryDataset).
 */
public class PerformanceCenterCategoryDataset
        extends DefaultCategoryDataset
{

    /**
     * Not used by this class.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterCategoryDataset.class.getName());

    private PerformanceCollection[] performanceCollections = null;


    /**
     * Constructor for PerformanceCenterCategoryDataset using a single performance collection.
     *
     * @param performanceCollection
     */
    public PerformanceCenterCategoryDataset(PerformanceCollection performanceCollection) {
        // Wraps a single collection in a one-element array, so subclasses can read it through
        // either accessor.
        super();

        performanceCollections = new PerformanceCollection[1];
        performanceCollections[0] = performanceCollection;
    }

    /**
     * Constructor for PerformanceCenterCategoryDataset.
     *
     * @param performanceCollections
     */
    public PerformanceCenterCategoryDataset(PerformanceCollection[] performanceCollections) {
        super();

        this.performanceCollections = performanceCollections;
    }


    /**
     * Returns null for a null or empty array. Otherwise it returns the first element, which can
     * itself be null.
     */
    protected PerformanceCollection getPerformancCollection() {
        if (performanceCollections == null || performanceCollections.length == 0) {
            return null;
        }
        return performanceCollections[0];
    }

    protected PerformanceCollection[] getPerformancCollections() {
        return performanceCollections;
    }


    /**
     * Spawn a (dedicated SwingWorkerTarget) thread to refresh the Dashboard.
     *
     * @param   performanceCollection
     */
    public void refresh(PerformanceCollection performanceCollection) {

        performanceCollections = new PerformanceCollection[1];
        performanceCollections[0] = performanceCollection;

        RefreshWorker refreshWorker = new RefreshWorker();
        refreshWorker.startOnSwingWorker();
    }

    public void refresh(PerformanceCollection[] performanceCollections) {

        this.performanceCollections = performanceCollections;

        RefreshWorker refreshWorker = new RefreshWorker();
        refreshWorker.startOnSwingWorker();
    }

    /**
     * The base version does nothing. Subclasses clear the dataset and set values from
     * getPerformancCollections.
     */
    public void refreshGraph() {
    }

    /**
     * Private worker class to spawn a new Thread to refresh the dashboard.
     */
    private class RefreshWorker extends SwingWorkerTarget {

        /*
         * Do work in the worker thread... in this case a (dedicated SwingWorkerTarget) thread.
         */
        public void construct() {
            // This runs off the event thread, so listeners on the dataset are notified from the
            // worker thread.
            PerformanceCenterCategoryDataset.this.refreshGraph();  // called in a worker thread
        }

        /*
         * construct() is finished; clean up
         */
        public void finished() {
        }

    }

}
