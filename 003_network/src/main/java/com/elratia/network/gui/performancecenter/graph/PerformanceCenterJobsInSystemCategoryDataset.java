package com.elratia.network.gui.performancecenter.graph;

import com.elratia.network.core.busobj.PerformanceCollection;
import com.elratia.network.core.busobj.PerformanceMetrics;

/**
 * A category dataset for jobs in system by node.
 *	
 */
public class PerformanceCenterJobsInSystemCategoryDataset extends PerformanceCenterCategoryDataset {
	
	/**
	 * Constructor.
	 * @param performanceCollections
	 */
	public PerformanceCenterJobsInSystemCategoryDataset(PerformanceCollection[] performanceCollections) {
		
		super(performanceCollections);
		
		// The dataset is filled as soon as it is built.
		refreshGraph();
		
	}
	
	/**
	 * Rebuilds the dataset from the performance collections.
	 */
	@Override
	public void refreshGraph() {
				
		// Remove the previous graph data
		clear();

		PerformanceCollection[] performanceCollections = getPerformancCollections();
		
		if (performanceCollections != null) {
		
			// One value per node, zero when no jobs in system metric is available.
			Number number;
			// Entries are not null checked, so a null collection in the array throws here.
			for (int i = 0; i < performanceCollections.length; i++) {
				
				// Reset on each pass so a node with no metric plots as zero and never carries the
				// previous node's value.
				number = 0;
				
				PerformanceMetrics jobsInSystem = performanceCollections[i].getJobsInSystem();
				if (jobsInSystem != null) {
					number = new Float(jobsInSystem.getNumericData());		
				}
				// Every node shares the same row key, 20012, and each node's name is its column.
				setValue(number,
						Integer.valueOf(20012),
						performanceCollections[i].getName());
				
			}

		}
		
	}
	
}
