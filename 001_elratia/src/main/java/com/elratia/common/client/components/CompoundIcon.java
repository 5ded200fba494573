package com.elratia.common.client.components;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Two icons painted side by side, the second one right of the first (for example a button icon
 * followed by a drop-down arrow). Each icon is centred vertically; a null icon takes no room.
 */
public class CompoundIcon implements Icon
{
	private static final int GAP = 2;

	private final Icon first;
	private final Icon second;

	public CompoundIcon(Icon first, Icon second)
	{
		this.first = first;
		this.second = second;
	}

	public int getIconWidth()
	{
		int w1 = first == null ? 0 : first.getIconWidth();
		int w2 = second == null ? 0 : second.getIconWidth();
		// The gap is added only when both icons have width: 16 and 8 give 26.
		return w1 + w2 + (w1 > 0 && w2 > 0 ? GAP : 0);
	}

	public int getIconHeight()
	{
		return Math.max(first == null ? 0 : first.getIconHeight(), second == null ? 0 : second.getIconHeight());
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		int height = getIconHeight();
		int offset = 0;
		if (first != null)
		{
			// Centred vertically: in a height of 16, an 8-high icon is drawn 4 down.
			first.paintIcon(c, g, x, y + (height - first.getIconHeight()) / 2);
			// The gap is added after the first icon, before the second.
			offset = first.getIconWidth() + GAP;
		}
		if (second != null)
			second.paintIcon(c, g, x + offset, y + (height - second.getIconHeight()) / 2);
	}
}
