/*
 * Draws a semicircular gauge as a Swing component. refresh stores the reading and thresholds, sets
 * a tooltip and schedules a one-shot task on the timer. That task copies the stored values into
 * the GaugePainter and calls repaint, and paintComponent then sizes the painter from the component
 * width and renders it.
 */
package com.elratia.network.gui.performancecenter.gauge;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;

public class Gauge extends JComponent {
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(Gauge.class.getName());
	
	private GaugePainter painter = new GaugePainter();

    private int reading;
    
    private int warningThreshold;
    
    private int attentionThreshold;
    
    private int informationalThreshold;

    Timer timer = new Timer();

    /**
     * Reading is still 0 here, so the first task runs after 10 ms and passes the painter its zero
     * defaults.
     */
    public Gauge() {
    	int delay = 10;
    	if(reading>0) {
    		delay = 10*reading;
    	}
        timer.schedule(new GaugeSettingTask(), delay);
    }
    
    /**
     * The delay grows with the reading: 10 ms when it is 0 or negative, otherwise 10 ms per unit,
     * so a reading of 50 waits 500 ms.
     */
    private void scheduleTimer() {
    	int delay = 10;
    	if(reading>0) {
    		delay = 10*reading;
    	}
        timer.schedule(new GaugeSettingTask(), delay);
    }
    
    @Override
    public Dimension getPreferredSize() {
    	Dimension preferredSize = super.getPreferredSize();
    	// A width of 1 or less means no usable size, so a fixed default is returned.
    	if(preferredSize.getWidth() <= 1) {
    		return new Dimension(304, 178);
    	}
    	return preferredSize;
    }
    
    public void paintComponent(Graphics g) {
    	// Only the width drives the painter's diameter, which the painter clamps to its minimum.
    	painter.setSize((int)getSize().getWidth());
    	painter.render((Graphics2D)g);
       
    }

	private class GaugeSettingTask extends TimerTask {
		
		public void run() {
			
			painter.setWarningThreshold(warningThreshold);
            painter.setAttentionThreshold(attentionThreshold);
            painter.setInformationalThreshold(informationalThreshold);
            painter.setReading(reading);

            
            repaint();
        }
    }

    public void refresh(String type, int reading, int informationalThreshold, int warningThreshold, int attentionThreshold) {
    	this.reading = reading;
        this.warningThreshold = warningThreshold;
        this.attentionThreshold = attentionThreshold;
        this.informationalThreshold = informationalThreshold;

        // A negative reading means no data, so the tooltip shows the standard no-data text instead
        // of a value.
        if (reading < 0) {
        	setToolTipText(rbh.getMsg("tool_tip_no_data", type, rbh.getStdMsg("no_data")));
        } else {
        	setToolTipText(rbh.getMsg("tool_tip", type, reading));
        }
        
        scheduleTimer();

    }

}
