/*
 * Supplies the tooltip message patterns for the gauge, where {0} is the type and {1} is the value
 * or the no-data text.
 */
package com.elratia.network.gui.performancecenter.gauge;

import java.util.ListResourceBundle;

public class GaugeResources extends ListResourceBundle {
	
	static
	private final Object[][] contents = new String[][] {
			{"Gauge_msg_tool_tip", "{0}: (Value = {1}%)"},
			{"Gauge_msg_tool_tip_no_data", "{0}: ({1})"}
			};
	
	protected Object[][] getContents() {
		return contents;
	}
	
}
