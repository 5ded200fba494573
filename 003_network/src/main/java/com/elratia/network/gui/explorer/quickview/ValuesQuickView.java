package com.elratia.network.gui.explorer.quickview;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.QuickViewable;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * What the object quick views share: one row a value, the description on the left and the value
 * on the right, as in the host quick view; an object that cannot be loaded shows the node's name
 * and "not connected" placeholders.
 */
abstract class ValuesQuickView extends JPanel implements QuickViewable {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ValuesQuickView.class.getName());

	private static final String NOT_CONNECTED_MESSAGE = "-- " + rbh.getStdMsg("not_connected") + " --";

	private DataLabel[] valueLabels;

	ValuesQuickView(String[] descriptions) {
		setLayout(new GridBagLayout());
		this.valueLabels = new DataLabel[descriptions.length];
		for (int i = 0; i < descriptions.length; i++) {
			// Only the last row has vertical weight, so the extra height sits below the rows.
			double weighty = (i == descriptions.length - 1) ? 1.0 : 0.0;
			JLabel label = new JLabel(descriptions[i] + ": ");
			this.valueLabels[i] = new DataLabel();
			add(label, new GridBagConstraints(0, i, 1, 1, 0.0, weighty, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
			add(this.valueLabels[i], new GridBagConstraints(1, i, 1, 1, 1.0, weighty, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		}
	}

	void setValues(String[] values) {
		for (int i = 0; i < this.valueLabels.length; i++) {
			this.valueLabels[i].setText(values[i]);
		}
	}

	void setNotConnected(ExplorerNode exNode) {
		String[] values = new String[this.valueLabels.length];
		Arrays.fill(values, NOT_CONNECTED_MESSAGE);
		values[0] = exNode.getName();
		setValues(values);
	}

}
