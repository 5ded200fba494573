/*
 * Last step of the host guide, showing a read-only description and a checkbox that asks whether to
 * connect. When performAction receives code 4, the checkbox state is passed to the guide through
 * setReturnHost; no other code is acted on. Both refresh and enableSubPanel move keyboard focus to
 * the checkbox, so the user can toggle it straight away.
 */
package com.elratia.network.gui.guide;

import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class HostStep040_FinishedPanel extends GuideStepPanel
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostStep040_FinishedPanel.class.getName());

	//   Assign objects
	private HSJTextArea lblDesc = new HSJTextArea();
	/**
	 * Unchecked by default; its state is read only in performAction.
	 */
	private JCheckBox cbConnect = new JCheckBox();

	// Construct pane
	public HostStep040_FinishedPanel(GuideDialog mainFrame, GuideControl control, int ID)
	{
		super(mainFrame, control, ID);
		init();
	}

	//  Build the panel
	private void init()
	{
		setStepDescription(rbh.getText("desc"));
		setStepName(rbh.getText("name"));
		initPanel();
	}

	//---------------------------------------------------------------------------------------
	// Build pane
	//
	protected void jbInit()
	{
		JPanel jp = new JPanel();
		jp.setLayout(new GridBagLayout());
		getStepPanel().setLayout(new GridBagLayout());

		lblDesc.setOpaque(false);
		lblDesc.setEditable(false);
		lblDesc.setText(getStepDescription());
		lblDesc.setLineWrap(true);
		// Reserves three rows of text height for the wrapped description.
		lblDesc.setRows(3);
		lblDesc.setWrapStyleWord(true);
		lblDesc.setFocusable(false);

		cbConnect.setText(rbh.getText("connect"));

		jp.add(lblDesc, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 6, 6), 0, 0));
		// Weight 1.0 in both directions gives the checkbox cell all the spare space, which pins it
		// and the description to the top left.
		jp.add(cbConnect, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 26, 6, 6), 0, 0));

		getStepPanel().add(jp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	//---------------------------------------------------------------------------------------
	// Return a reference to the current guide
	//
	public HostGuide getGuide()
	{
		return (HostGuide)getGuideControl();
	}

	//-------------------------------------------------------------------------
	// Perform actions performed when chosen button is depressed
	//
	public void performAction(int action)
	{
		if (action == 4)
		{
			// The box is read at the moment the action arrives, so the guide gets its state as it
			// stands then.
			getGuide().setReturnHost(cbConnect.isSelected());
		}
	}

	//-------------------------------------------------------------------------
	// Refresh action for this panel
	//
	public void refresh()
	{
		// requestFocusInWindow only asks for focus; the request can be refused, for example when
		// the window is not focused.
		cbConnect.requestFocusInWindow();
	}

	//-------------------------------------------------------------------------
	// Actions to perform subsidiary components of this panel
	//
	public void enableSubPanel(boolean enable)
	{
		cbConnect.requestFocusInWindow();
	}
}
