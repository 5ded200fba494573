package com.elratia.network.gui.performancecenter.graph;

import com.elratia.network.core.busobj.PerformanceCollection;
import com.elratia.network.core.busobj.PerformanceMetrics;

/**
 * A category dataset for response time
 *	
 */
public class PerformanceCenterResponseTimeCategoryDataset extends PerformanceCenterCategoryDataset {
	
	/**
	 * Constructor.
	 * @param performanceCollection
	 */
	public PerformanceCenterResponseTimeCategoryDataset(PerformanceCollection performanceCollection) {
		
		// Should only be one collection for this kind of dataset - the displayable node
		super(performanceCollection);
		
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
		
		// With no collection the dataset stays empty after clear.
		if (performanceCollection != null) {
		
			// Average and maximum interactive response times.
			
			if (performanceCollection.getAvgInteractiveResponse() != null) {
				
				// The raw numeric value is passed as is, not boxed as a Float like the other
				// datasets.
				setValue(
						performanceCollection.getAvgInteractiveResponse().getNumericData(),
						performanceCollection.getCollectionServicesDateTime(),
						PerformanceMetrics.SYSTEM_AVG_INTERACTIVE_RESPONSE_SHORT_TEXT);
				
			}
			
			if (performanceCollection.getMaxInteractiveResponse() != null) {
				setValue(
						performanceCollection.getMaxInteractiveResponse().getNumericData(),
						performanceCollection.getCollectionServicesDateTime(),
						PerformanceMetrics.SYSTEM_MAX_INTERACTIVE_RESPONSE_SHORT_TEXT);
			}

		}
		
	}
	
}
