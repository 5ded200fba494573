/*
 * Shows a grey title above an index value, both centred in a two-row grid. setValue clamps the
 * value to 0–100 and rounds it before formatting. Every resize gives both labels one font size
 * taken from the panel's larger side. The panel is created hidden and stays hidden until
 * setVisible(true) is called on it.
 */
package com.elratia.network.gui.dashboards;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.TransparentJPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;

public class AutomationIndexPanel extends TransparentJPanel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DashboardMetricLoader.class);
	/**
	 * Bounds applied to the font size computed in resizeAutomationIndex.
	 */
	private static final int MAXIMUM_FONT_SIZE = 50;
	private static final int MINIMUM_FONT_SIZE = 20;
	private JLabel indexTitleLabel = new JLabel(rbh.getStdMsg("automation_index"), JLabel.CENTER);
	private JLabel indexLabel = new JLabel();

	public AutomationIndexPanel() {

		indexLabel.setHorizontalAlignment(JLabel.CENTER);
		indexLabel.setForeground(Color.GRAY);
		indexLabel.setOpaque(false);
		indexTitleLabel.setForeground(Color.GRAY);
		indexTitleLabel.setOpaque(false);

		setLayout(new GridBagLayout());
		setVisible(false);
		add(indexTitleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		add(indexLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		// Runs on each size change, so the font follows the panel instead of staying at its
		// construction size.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				resizeAutomationIndex(e.getComponent().getSize().getWidth(),
						e.getComponent().getSize().getHeight());
			}
		});

	}

	/**
	 * Clamps before formatting: -5 shows 0, 150 shows 100, and 42.6 rounds to 43. NaN fails both
	 * comparisons, and Math.round turns it into 0.
	 */
	public void setValue(double value) {
		if (value < 0d)
			indexLabel.setText(rbh.getStdMsg("automation_index_value", 0));
		else if (value > 100d)
			indexLabel.setText(rbh.getStdMsg("automation_index_value", 100));
		else
			indexLabel.setText(rbh.getStdMsg("automation_index_value",
					(int) Math.round(value)));
	}

	/**
	 * The font size is the larger side divided by 18, truncated, then held within 20–50. 720x400
	 * gives 40, 300x200 gives 16 raised to 20, and 1200x600 gives 66 cut to 50.
	 */
	private void resizeAutomationIndex(double width, double height) {

		int fontSize = MINIMUM_FONT_SIZE;
		if (width > height) {
			fontSize = (int) (width / 18);
		} else
			fontSize = (int) (height / 18);

		// Set the max and min as we're scaling.
		if (fontSize > MAXIMUM_FONT_SIZE)
			fontSize = MAXIMUM_FONT_SIZE;
		else if (fontSize < MINIMUM_FONT_SIZE)
			fontSize = MINIMUM_FONT_SIZE;

		// Keeps the index label's current face and style, and gives the title the same font so
		// both rows share one size.
		Font font = new Font(indexLabel.getFont().getFontName(), indexLabel
				.getFont().getStyle(), fontSize);
		indexLabel.setFont(font);
		indexTitleLabel.setFont(font);
	}
}
