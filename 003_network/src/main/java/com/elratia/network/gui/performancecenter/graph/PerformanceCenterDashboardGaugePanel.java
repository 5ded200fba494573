package com.elratia.network.gui.performancecenter.graph;

import com.elratia.network.gui.performancecenter.gauge.Gauge;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class PerformanceCenterDashboardGaugePanel extends PerformanceCenterDashboardComponentPanel {
	
	protected Gauge guage;

	/**
	 * Set the performance data for this component and refresh the data.
	 * 
	 * @param type
	 *            The gauge type.
	 * @param reading
	 *            The gauge reading.
	 * @param informationalThreshold
	 *            The informational threshold.
	 * @param warningThreshold
	 *            The warning threshold.
	 * @param attentionThreshold
	 *            The attention threshold.
	 */
	public void refresh(String type, int reading, int informationalThreshold, int warningThreshold, int attentionThreshold) {
		cardLayout.show(cardPanel, LOADING_CONSTRAINT);
		
		((Gauge)component).refresh(type, reading, informationalThreshold, warningThreshold, attentionThreshold);
		
		cardLayout.show(cardPanel, COMPONENT_CONSTRAINT);
	}

	protected JComponent createComponent() {
		// Stored in its own field as well as in component, so setPopupMenu can attach listeners
		// without a cast.
		guage = new Gauge();
		return guage;
	}
	
	//* popup implementation for the gauges
	public void setPopupMenu(final JPopupMenu p){
		if (p != null && guage != null) {
			// Each call adds a further listener without removing earlier ones, so repeated calls
			// show several popups; a null popup is ignored.
			guage.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {

					// Checked on both press and release because the popup trigger fires on press
					// on some platforms and on release on others.
					maybeShowPopup(e);
					super.mousePressed(e);
				}
				
				public void mouseReleased(MouseEvent e) {
					
					maybeShowPopup(e);
					super.mouseReleased(e);
					
				}
				
				private void maybeShowPopup(MouseEvent e) {
					if (e.isPopupTrigger())
						p.show(e.getComponent(), e.getX(), e.getY());
				}
				
			});
		}
		
	}//end setpopup method
}
