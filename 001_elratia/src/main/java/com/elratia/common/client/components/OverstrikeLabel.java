/*
 * Panel that stacks several JLabels in the same area, with no layout manager and a 13-point
 * monospaced font by default. The first label added fills the panel. Each later label gets a
 * transparent background and bounds shifted one pixel right and up, so its text lands almost on
 * the first label's. Preferred size is the widest label string and tallest line height measured
 * from font metrics, plus 3 pixels. setFont passes the font to every child.
 */
package com.elratia.common.client.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * GUI component that allows more than one label to piggy-back on the same
 * location.
 */
public class OverstrikeLabel
	extends JPanel {

	private static final Font MONO_FONT = new Font("Monospaced", Font.PLAIN, 13);
	private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
	/**
	 * Static, so it is shared by all instances; it comes from a 1x1 image and is used only to get
	 * font metrics when the panel has no Graphics of its own yet.
	 */
	private static Graphics cachedGraphics;

	public OverstrikeLabel() {
		super();
		init();
	}

	public OverstrikeLabel(String text) {
		super();
		init();
		addText(text);
	}

	private void init() {
		// With no layout manager, the overridden doLayout below places the labels.
		super.setLayout(null);
		super.setFont(MONO_FONT);
	}

	public void addText(String text) {
		JLabel label = new JLabel(text);
		label.setFont(getFont());

		if (getComponentCount() == 0) {
			add(label);
		} else {
			// The only difference from the first label is this background; it is placed by
			// doLayout.
			label.setBackground(TRANSPARENT);
			add(label);
		}
	}

	private Graphics findGraphics() {
		Graphics g = super.getGraphics();

		if (g != null) {
			return g;
		}

		if (cachedGraphics != null) {
			return cachedGraphics;
		}

		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

		cachedGraphics = image.getGraphics();
		return cachedGraphics;
	}

	public Dimension getPreferredSize() {
		Dimension dim = new Dimension(0, 0);
		Component[] array = getComponents();

		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] instanceof JLabel) {
					String text = ((JLabel)array[i]).getText();
					Font f = array[i].getFont();
					Graphics g = findGraphics();
					g.setFont(f);
					FontMetrics fm = g.getFontMetrics();
					dim.width = Math.max(fm.stringWidth(text), dim.width);
					dim.height = Math.max(fm.getHeight(), dim.height);
				} else {
					Dimension other = array[i].getPreferredSize();
					dim.width = Math.max(other.width, dim.width);
					dim.height = Math.max(other.height, dim.height);
				}
			}
		}

		// Example: labels "ab" and "abc" in the same font give the width of "abc" plus 3 and one
		// line height plus 3.
		dim.width += 3;
		dim.height += 3;
		return dim;
	}

	public Dimension getMinimumSize() {
		// The minimum equals the preferred size, so the panel is never laid out smaller than its
		// widest text.
		return getPreferredSize();
	}

	public void doLayout() {
		Component[] array = getComponents();

		if (array == null) {
			return;
		}

		Rectangle myBounds = getBounds();
		Rectangle primaryBounds = new Rectangle(0, 0, myBounds.width, myBounds.height);
		// For a 50x20 panel the primary bounds are (0,0,50,20) and every later label gets
		// (1,-1,48,21).
		Rectangle secondarybounds = new Rectangle(primaryBounds.x + 1, primaryBounds.y - 1, primaryBounds.width - 2, primaryBounds.height + 1);

		Rectangle bounds = null;
		for (int i = 0; i < array.length; i++) {
			if (i == 0) {
				bounds = primaryBounds;
			} else {
				bounds = secondarybounds;
			}
			array[i].setBounds(bounds);
		}
	}

	public void setFont(Font font) {
		super.setFont(font);
		Component[] array = getComponents();

		if (array == null) {
			return;
		}

		for (int i = 0; i < array.length; i++) {
			array[i].setFont(font);
		}
	}
}
