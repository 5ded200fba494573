/*
 * Fixes a Swing component's preferred and minimum width while keeping its current preferred
 * height.
 */
package com.elratia.common.client.util;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Will hold various GUI methods.
 *
 */
public class ComponentUtil {

	private ComponentUtil() {
		super();
	}

	public static void setPreferredWidth(JComponent component, int width) {
		Dimension prefSize = component.getPreferredSize();
		// For example, a preferred size of 120x24 with width 200 becomes 200x24 for both sizes.
		prefSize.width = width;

		component.setPreferredSize(prefSize);
		component.setMinimumSize(prefSize);
	}

}
