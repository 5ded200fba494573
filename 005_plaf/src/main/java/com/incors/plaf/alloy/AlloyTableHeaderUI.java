/*
 * Table header UI whose renderer pane paints each header cell's background before the renderer
 * draws, using Fill's vertical fill when that background color is a Fill. installUI runs the basic
 * install steps itself so that this pane, not the default one, is added to the header. An opaque
 * renderer gets a painted background only for a Fill color. A transparent renderer gets the
 * header's background behind it, either a Fill or a plain rectangle.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.Fill;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;

public class AlloyTableHeaderUI extends BasicTableHeaderUI {
  public static ComponentUI createUI(JComponent c) {
    return new AlloyTableHeaderUI();
  }

  /**
   * Does not call super.installUI. It repeats the install order here: header, renderer pane,
   * defaults, listeners, then keyboard actions.
   */
  public void installUI(JComponent c) {
    header = (JTableHeader) c;
    rendererPane = new TableHeaderCellRendererPane();
    header.add(rendererPane);
    installDefaults();
    installListeners();
    installKeyboardActions();
  }

  // Inner classes
  private static class TableHeaderCellRendererPane extends CellRendererPane {
    public void paintComponent(Graphics g, Component c,
                               Container p,
                               int x, int y,
                               int w, int h,
                               boolean shouldValidate) {
      // An opaque renderer with a plain color paints its own background, so only a Fill color is
      // painted here.
      if (c != null && c.isOpaque()) {
        Color bgColor = c.getBackground();
        if (bgColor instanceof Fill) {
          // The graphics color is saved and put back around fillVertical, so the renderer starts
          // with the color it had before.
          Color color = g.getColor();
          ((Fill) bgColor).fillVertical(g, x, y, w, h);
          g.setColor(color);
        }
      } else if (p != null) {
        Color color = g.getColor();

        Color bgColor = p.getBackground();
        if (bgColor instanceof Fill) {
          ((Fill) bgColor).fillVertical(g, x, y, w, h);
        } else {
          g.setColor(p.getBackground());
          g.fillRect(x, y, w, h);
        }

        g.setColor(color);
      }

      if (c != null) {
        super.paintComponent(g, c, p, x, y, w, h, shouldValidate);
      }
    }
  }
}
