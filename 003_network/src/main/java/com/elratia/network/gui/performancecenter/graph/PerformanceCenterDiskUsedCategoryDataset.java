package com.elratia.network.gui.performancecenter.graph;

import com.elratia.network.core.busobj.DiskUnitMetrics;
import com.elratia.network.core.busobj.PerformanceCollection;

/**
 * A category dataset for disk percent used.
 *	
 */
public class PerformanceCenterDiskUsedCategoryDataset extends PerformanceCenterCategoryDataset {
	
	/**
	 * Constructor.
	 * @param performanceCollection
	 */
	public PerformanceCenterDiskUsedCategoryDataset(PerformanceCollection performanceCollection) {
		
		// Should only be one collection for this kind of dataset - the displayable node
		super(performanceCollection);
		
		// The dataset is filled as soon as it is built, so callers never see an empty one before
		// the first refresh.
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
		
			// Create a dataset with each series representing a disk.
			
			DiskUnitMetrics[] diskUnitMetrics = performanceCollection.getDiskUnitMetrics();
			Number number;
			// The array is used without a null check, so getDiskUnitMetrics must return an array,
			// possibly empty, never null.
			for (int i = 0; i < diskUnitMetrics.length; i++) {
				
				// Disks with no percent used value are skipped and get no entry, not a zero.
				if (diskUnitMetrics[i].getPercentUsed() != null) {
					// The value is boxed as a Float, so precision beyond float is dropped.
					number = new Float(diskUnitMetrics[i].getPercentUsed().getNumericData());
					setValue(
							number,
							performanceCollection.getCollectionServicesDateTime(),
							Integer.valueOf(diskUnitMetrics[i].getDiskNumber()));
				}
				
			}

		}
		
	}
	
}
