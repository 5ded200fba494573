package com.elratia.network.gui.performancecenter.graph;

import com.elratia.network.core.busobj.MemoryPoolMetrics;
import com.elratia.network.core.busobj.PerformanceCollection;

/**
 * A category dataset for non DB faults by memory pool.
 *	
 */
public class PerformanceCenterNonDBFaultsCategoryDataset extends PerformanceCenterCategoryDataset {
	
	/**
	 * Constructor.
	 * @param performanceCollection
	 */
	public PerformanceCenterNonDBFaultsCategoryDataset(PerformanceCollection performanceCollection) {
		
		// Should only be one collection for this kind of dataset - the displayable node
		super(performanceCollection);
		
		// The dataset is filled as soon as it is built.
		refreshGraph();
		
	}
	
	/**
	 * Rebuilds the dataset from the performance collection.
	 */
	@Override
	public void refreshGraph() {
				
		// Remove the previous graph data
		clear();

		PerformanceCollection performanceCollection = getPerformancCollection();
		
		if (performanceCollection != null) {
		
			// Create a dataset with each series representing a memory pool.
			
			MemoryPoolMetrics[] memoryPoolMetrics = performanceCollection.getMemoryPoolMetrics();
			Number number;
			// The array is used without a null check, so getMemoryPoolMetrics must not return
			// null.
			for (int i = 0; i < memoryPoolMetrics.length; i++) {
				
				// Pools with no non DB faults value are skipped rather than shown as zero.
				if (memoryPoolMetrics[i].getNonDBFaults() != null) {
					number = new Float(memoryPoolMetrics[i].getNonDBFaults().getNumericData());
					setValue(
							number,
							performanceCollection.getCollectionServicesDateTime(),
							Integer.valueOf(memoryPoolMetrics[i].getMemoryPoolID()));
				}
				
			}

		}
		
	}
	
}
