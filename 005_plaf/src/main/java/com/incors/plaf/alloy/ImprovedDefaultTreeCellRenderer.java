/*
 * Tree cell renderer that pads the trailing side of each cell with a fixed empty border and lets
 * callers fix its preferred size. The border is chosen at construction and swapped when the
 * orientation changes, and the preferred size override applies only while one of its own borders
 * is set.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.CommonPlafUtilities;

import java.awt.ComponentOrientation;
import java.awt.Dimension;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Makes the DefaultTreeCellRenderer more flexible, so that preferred size can
 * be set, and also supports ComponentOrientation.RIGHT_TO_LEFT
 */
public class ImprovedDefaultTreeCellRenderer extends DefaultTreeCellRenderer {
	private Dimension preferredSize = null;
	private static final Border RTL_BORDER = new EmptyBorder(0, 3, 0, 0);
	private static final Border LTR_BORDER = new EmptyBorder(0, 0, 0, 3);

  {
    // Instance initializer, run before any constructor body: 3 pixels of right padding for
    // left-to-right, left padding otherwise.
    if (CommonPlafUtilities.isLeftToRight(this)) {
      setBorder(LTR_BORDER);
    } else {
      setBorder(RTL_BORDER);
    }
  }
  
  @Override
  public void setComponentOrientation(final ComponentOrientation orientation) {
    // Acts only on a real change; a null orientation throws NullPointerException here.
    if (!orientation.equals(getComponentOrientation())) {
      super.setComponentOrientation(orientation);
      updateBorder();
    }
  }
  
  private void updateBorder() {
    if (CommonPlafUtilities.isLeftToRight(this)) {
      // Compares by identity, so a border set by a caller is never replaced.
      if (getBorder() == RTL_BORDER) {
        setBorder(LTR_BORDER);
      }
    } else {
      if (getBorder() == LTR_BORDER ) {
        setBorder(RTL_BORDER);        
      }
    }
  }
  
	@Override
	public void setPreferredSize(final Dimension value) {
		// Stored locally only, without calling super; null falls back to the computed size.
		preferredSize = value;
	}

  @Override
	public Dimension getPreferredSize() {
		final Border border = getBorder();
		// With any other border, both the stored size and the UI's size are ignored and the
		// superclass decides.
		if ((border == LTR_BORDER) || (border == RTL_BORDER)) {
			if (preferredSize != null) {
				return preferredSize;
			}

			Dimension dim = null;
			if (ui != null) {
				dim = ui.getPreferredSize(this);
			}
			if (dim != null) {
				return dim;
			}
		}
		return super.getPreferredSize();
	}
}
