/*
 * Shows a dialog for editing the properties of a performance center dashboard tab. The constructor
 * picks which tab to edit: index 0 for a new tab, or else the frame's selected tab. buildGui
 * places a properties panel above an OK/Cancel row. OK validates and saves through the panel
 * inside a SwingWorkerTarget run by suspendAndRun; its finished step runs the cancel action and
 * tells the owning frame to update the tab. showDialog builds the dialog in a worker's construct
 * step and shows it centered in finished.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.explorer.NetworkServerConnection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class PerformanceCenterDashboardPropertiesDialog extends HSJDialog
{
	private static final long serialVersionUID = 7846924867266558235L;
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterDashboardPropertiesDialog.class);
	
	private PerformanceCenterDashboardPropertiesPanel performanceCenterDashboardPropertiesPanel = null;
    private int tabIndex;
    private NetworkServerConnection networkServerConnection;
    
	public PerformanceCenterDashboardPropertiesDialog(PerformanceCenterFrame performanceCenterFrame) {
		this(performanceCenterFrame, false);
	}
    
	public PerformanceCenterDashboardPropertiesDialog(PerformanceCenterFrame performanceCenterFrame, boolean newTab) {
		super(performanceCenterFrame, true);
		// Read before buildGui, which hands the connection and the tab index to the properties
		// panel.
		networkServerConnection = performanceCenterFrame.getNetworkServerConnection();
		
		// Determine the tab to edit: index 0 for a new tab, otherwise the currently selected tab.
		if (newTab) {
			tabIndex = 0;
		} else {
			tabIndex = performanceCenterFrame.getSelectedTab();
		}
		
		buildGui();
	}


	private void buildGui() {
		
		// Created here rather than at declaration because it needs tabIndex and
		// networkServerConnection, which the constructor sets first.
		performanceCenterDashboardPropertiesPanel = new PerformanceCenterDashboardPropertiesPanel(tabIndex, networkServerConnection);
		setTitle(rbh.getText("title"));
        setSize(480, 600);
        setResizable(false);
        setDefaultHelp(NETHelpManager.NET_PERFORMANCE_CENTER_DASHBOARD_PROPS);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(performanceCenterDashboardPropertiesPanel);
        getContentPane().add(initButtonPanel(), BorderLayout.SOUTH);		
	}
	
	private JPanel initButtonPanel()
	{
		final JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 6, 6));

        final JButton okButton = new JButton();
        okButton.setText(rbh.getStdMsg("ok_verb"));
        final JButton cancelButton = new JButton();
        setCancelButton(cancelButton);
        cancelButton.setText(rbh.getStdMsg("cancel_verb"));
        
        panel.add(okButton);
        panel.add(cancelButton);

        this.setDefaultButton(okButton);
        this.setCancelButton(cancelButton);

        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	
                SwingWorkerTarget target = new SwingWorkerTarget()
                {
                	// Both flags start false, so when validateSettings fails, finished does
                	// nothing and this path leaves the dialog open.
                	boolean saved = false;
                	boolean valid = false;
                	int updatedTabIndex;
                	
                    public void construct()
                    {
                    	valid = performanceCenterDashboardPropertiesPanel.validateSettings();
                    	
                    	if (valid) {
                    		// saveSettings returns the saved tab's index, and finished passes it
                    		// plus one to updateTab, so a returned 2 becomes updateTab(3).
                    		updatedTabIndex = performanceCenterDashboardPropertiesPanel.saveSettings();
                    		saved = true;
                    	}
                    }

                    public void finished()
                    {
                    	if (saved) {
                    		// Runs the same action as Cancel. The parent cast afterwards is the
                    		// PerformanceCenterFrame that the constructor passed as owner.
                    		cancelButtonAction();
                    		((PerformanceCenterFrame)getParent()).updateTab(updatedTabIndex + 1);
                    	}
                    }
                };

                suspendAndRun(target);
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonAction();
            }
        });

        return panel;
	}
	
	public static void showDialog(final PerformanceCenterFrame performanceCenterFrame) {
		showDialog(performanceCenterFrame, false);
	}
	
	public static void showDialog(final PerformanceCenterFrame performanceCenterFrame, boolean isNew) {
		
        final SwingWorkerTarget swt = new SwingWorkerTarget()
        {
            PerformanceCenterDashboardPropertiesDialog performanceCenterDashboardPropertiesDialog;

            public void construct()
            {
                // isNew can be captured by the anonymous class because the parameter is never
                // reassigned.
                performanceCenterDashboardPropertiesDialog = new PerformanceCenterDashboardPropertiesDialog(performanceCenterFrame, isNew);
            }

            public void finished()
            {
            	performanceCenterDashboardPropertiesDialog.showCentered();
            }
        };

        swt.setForceFinishedCall(true);
        // A frame that is an HSWindow runs the worker through its suspendAndRun; otherwise the
        // worker starts by itself through startOnSwingWorker.
        if (performanceCenterFrame instanceof HSWindow){
        	((HSWindow)performanceCenterFrame).suspendAndRun(swt);
        }else{
        	swt.startOnSwingWorker();
        }
        
	}
}
