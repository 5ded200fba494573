/*
 * Adds AlloySplitPaneDivider to a Metal split pane, and adds an optional drag mode that uses a
 * heavyweight divider. When the "isHeavyweightDivider" client property is true and layout is not
 * continuous, dragging records the start location and sizes the non-continuous divider to the live
 * divider's position and thickness. That divider is then added to the split pane at index 0. Any
 * other case falls back to Metal's dragging.
 */
package com.incors.plaf.alloy;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.metal.MetalSplitPaneUI;

public class AlloySplitPaneUI extends MetalSplitPaneUI {
  public static ComponentUI createUI(JComponent c) {
    return new AlloySplitPaneUI();
  }

  public BasicSplitPaneDivider createDefaultDivider() {
    return new AlloySplitPaneDivider(this);
  }

  /**
   * Uses a heavyweight divider while dragging when the split pane's
   * "isHeavyweightDivider" client property is set and layout is not continuous.
   */
  protected void startDragging() {
    Object obj = splitPane.getClientProperty("isHeavyweightDivider");
    // Accepts Boolean.TRUE or any object whose string form is "true" in any case, such as the
    // string "TRUE".
    if (!isContinuousLayout() && obj != null && (obj.equals(Boolean.TRUE) || (obj.toString()).equalsIgnoreCase("true"))) {
      draggingHW = true;
      beginDragDividerLocation = getDividerLocation(splitPane);

      if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
        setLastDragLocation(divider.getBounds().x);
        dividerSize = divider.getSize().width;
        // The drag divider runs the full height of the pane, at the live divider's x position and
        // with its width; the vertical branch below uses the y position and height instead.
        nonContinuousLayoutDivider.setBounds(getLastDragLocation(),
            0, dividerSize, splitPane.getHeight());
        addHeavyweightDivider();
      } else {
        setLastDragLocation(divider.getBounds().y);
        dividerSize = divider.getSize().height;
        nonContinuousLayoutDivider.setBounds
            (0, getLastDragLocation(),
                splitPane.getWidth(), dividerSize);
        addHeavyweightDivider();
      }
    } else {
      super.startDragging();
    }
  }

  private void addHeavyweightDivider() {
    int loc = splitPane.getDividerLocation();
    // Index 0 places it first in the pane's child order, and Swing paints that child on top of the
    // others.
    splitPane.add(nonContinuousLayoutDivider, "nonContinuousDivider", 0);    // Add at first position
    // Restores the location read before the add, so adding the drag divider leaves the split where
    // it was.
    splitPane.setDividerLocation(loc);
  }
}
