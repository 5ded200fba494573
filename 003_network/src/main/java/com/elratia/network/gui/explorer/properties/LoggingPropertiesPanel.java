/*
 * Lets the user pick one of three log4j levels (informational, debug or trace) with radio buttons
 * and reports the choice as the level's integer value. The buttons start disabled and unselected;
 * setSelectedLoggingLevel enables them and marks the button matching the given level, and
 * getSelectedLoggingLevel reads the selection back. A ButtonGroup keeps at most one button
 * selected at a time.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoggingPropertiesPanel extends JPanel {
	// Static Attributes
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(LoggingPropertiesPanel.class.getName());
    private static Logger logger = LogManager.getLogger(LoggingPropertiesPanel.class);

    // Static Constants
    public static final String LOGGING_OPTION_INFO_LABEL = rbh.getText("informational");
    public static final String LOGGING_OPTION_DEBUG_LABEL = rbh.getText("debug");
    public static final String LOGGING_OPTION_TRACE_LABEL = rbh.getText("trace");
	
    // Member Attributes
    private ButtonGroup loggingButtonGroup = new ButtonGroup();
    private JRadioButton infoRadioButton = new JRadioButton(LOGGING_OPTION_INFO_LABEL);
    private JRadioButton debugRadioButton = new JRadioButton(LOGGING_OPTION_DEBUG_LABEL);
    private JRadioButton traceRadioButton = new JRadioButton(LOGGING_OPTION_TRACE_LABEL);
    private GridBagLayout gridBagLayout = new GridBagLayout();
	
    /**
     * If layout setup throws, the error is logged and shown in a dialog, and the disabling lines
     * are skipped.
     */
    public LoggingPropertiesPanel() {
        try {
            jbInit();
            
            infoRadioButton.setEnabled(false);
            debugRadioButton.setEnabled(false);
            traceRadioButton.setEnabled(false);
        }
        catch(Exception ex) {
            logger.debug("Unable to initialize GUI", ex);

            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getStdMsg("gui_init_error"), ex);
        }
    }
    
    /**
     * Only Level.INFO, DEBUG and TRACE int values (400, 500 and 600 in log4j) are accepted; e.g.
     * passing Level.WARN.intLevel() throws and leaves the buttons as they were.
     */
    public void setSelectedLoggingLevel(int loggingLevel) {
    	if (loggingLevel == Level.INFO.intLevel() ||
    		loggingLevel == Level.DEBUG.intLevel() ||
    		loggingLevel == Level.TRACE.intLevel()) {
    		// Enable the radio buttons
            infoRadioButton.setEnabled(true);
            debugRadioButton.setEnabled(true);
            traceRadioButton.setEnabled(true);

            // Set the current state of the radio buttons
            infoRadioButton.setSelected(loggingLevel == Level.INFO.intLevel());
        	debugRadioButton.setSelected(loggingLevel == Level.DEBUG.intLevel());
        	traceRadioButton.setSelected(loggingLevel == Level.TRACE.intLevel());
    	}
    	else {
    		throw new IllegalArgumentException("Logging level not supported by this panel.");
    	}
    }
    
    /**
     * INFO is the default when no button is selected, which is the state before
     * setSelectedLoggingLevel has run.
     */
    public int getSelectedLoggingLevel() {
    	int loggingLevel = Level.INFO.intLevel();
    	
    	if (infoRadioButton.isSelected())
    		loggingLevel = Level.INFO.intLevel();
    		
    	if (debugRadioButton.isSelected())
    		loggingLevel = Level.DEBUG.intLevel();

    	if (traceRadioButton.isSelected())
    		loggingLevel = Level.TRACE.intLevel();
    	
    	return loggingLevel;
    }
    
    private void jbInit() {
        this.setLayout(gridBagLayout);

        this.add(infoRadioButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(debugRadioButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        // Only the trace row has vertical weight 1.0, so it absorbs spare height and the
        // north-west anchor keeps all three buttons packed at the top left.
        this.add(traceRadioButton, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        
        // Grouping makes selecting one button deselect the others.
        loggingButtonGroup.add(infoRadioButton);
        loggingButtonGroup.add(debugRadioButton);
        loggingButtonGroup.add(traceRadioButton);
    }    
}
