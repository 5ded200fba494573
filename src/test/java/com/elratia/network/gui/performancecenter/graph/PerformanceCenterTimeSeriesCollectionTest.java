package com.elratia.network.gui.performancecenter.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.busobj.PerformanceMetricsCollection;
import com.elratia.network.gui.dashboards.ProductMetricSeries;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * A node group history gives one collection per node; the node group collections add a series
 * only for the non-null ones, in array order, and then call buildGraphData with the whole array.
 */
class PerformanceCenterTimeSeriesCollectionTest {

	@Test
	void nodeAfterANullEntryKeepsItsOwnData() {
		PerformanceCenterTimeSeriesCollection graph = new PerformanceCenterTimeSeriesCollection(new ProductIID(1), 1, 1);
		graph.addSeries(new ProductMetricSeries("NODEA", 20010));
		// There are two series for three array entries, because the null entry gets no series.
		graph.addSeries(new ProductMetricSeries("NODEB", 20010));

		// The null sits between the nodes, so the second series' data is at array index 2, not 1.
		graph.buildGraphData(new PerformanceMetricsCollection[] { node(5f), null, node(9f) });

		assertEquals(5f, graph.getSeries(0).getValue(0).floatValue());
		// NODEB has to take 9 from the third entry. Indexing the array by series number would hand
		// it the null.
		assertEquals(9f, graph.getSeries(1).getValue(0).floatValue());
	}

	private static PerformanceMetricsCollection node(float value) {
		PerformanceMetrics metric = new PerformanceMetrics();
		metric.setCollectionServicesDateTime(new Timestamp(System.currentTimeMillis()));
		metric.setNumericData(value);
		PerformanceMetricsCollection collection = new PerformanceMetricsCollection();
		collection.setPerformanceMetricsList(new PerformanceMetrics[] { metric });
		return collection;
	}
}
