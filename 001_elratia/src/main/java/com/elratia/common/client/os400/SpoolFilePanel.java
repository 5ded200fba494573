/*
 * A one-row panel that shows a localized "spooled file" caption beside a data label holding the
 * description string passed to the constructor.
 */
package com.elratia.common.client.os400;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel that shows a labelled spooled file description.
 *
 */

public class SpoolFilePanel extends JPanel {

	private GridBagLayout thisLayout = new GridBagLayout();
	private JLabel spoolLabel = new JLabel();
	private JLabel spool = new DataLabel();
	private String spoolInfo;
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SpoolFilePanel.class.getName());

	public SpoolFilePanel(String spoolInfo) {
		this.spoolInfo = spoolInfo;
		try {
			// Layout errors are shown in a ThrowableDialog rather than thrown, so the constructor
			// always returns a panel, even a partly built one.
			jbInit();
		} catch (Exception e) {
			ThrowableDialog.showThrowable(this, "SpoolFilePanel", e.getMessage(), e);
		}
	}

	private void jbInit() {
		setLayout(thisLayout);

		spoolLabel.setText(rbh.getText("spooled_file") + ": ");
		spool.setText(spoolInfo);

		add(spoolLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		// A weightx of 1.0 here and 0.0 for the caption gives all extra width to the value column.
		add(spool, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));

	}

}
