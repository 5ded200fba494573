/*
 * Renders a metric that has a severity and then a plain Integer through the same renderer, to
 * check that the icon set for the first cell is gone when the second cell is drawn.
 */
package com.elratia.network.gui.performancecenter;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elratia.network.core.busobj.PerformanceMetrics;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * One renderer label is reused for every cell of its column.
 */
class PerformanceCenterDetailsTableCellLeftRendererTest {

	@Test
	void plainCellAfterAMetricWithSeverityShowsNoIcon() {
		JTable table = new JTable(2, 1);
		PerformanceCenterDetailsTableCellLeftRenderer renderer = new PerformanceCenterDetailsTableCellLeftRenderer();
		PerformanceMetrics metric = new PerformanceMetrics();
		metric.setStatusSeverity("10");
		metric.setAlphanumericData("Mirrored");

		JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, metric, false, false, 0, 0);
		// The severity "10" makes the renderer set an icon on the label.
		assertNotNull(label.getIcon());

		label = (JLabel) renderer.getTableCellRendererComponent(table, Integer.valueOf(7), false, false, 1, 0);
		// Row 1 holds an Integer, not a metric, so the reused label must come back without the
		// icon from row 0.
		assertNull(label.getIcon());
	}
}
