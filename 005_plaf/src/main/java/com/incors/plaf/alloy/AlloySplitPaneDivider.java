/*
 * Paints a split pane divider with a band of bumps and a focus rectangle, and replaces the
 * one-touch expand buttons with small buttons that draw only an arrow. Colors are read once, at
 * construction, from the UI defaults. OneTouchButton and AlloyDividerLayout read the superclass's
 * protected orientation, split pane and buttons through the private getters. The layout places
 * both buttons in a small fixed strip at the divider's start, or moves them off-screen when the
 * pane is not one-touch expandable.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.graphics.BumpsPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class AlloySplitPaneDivider extends BasicSplitPaneDivider {
  private Color darkShadowColor;
  private Color highlightColor;
  private Color arrowColor;
  private Color arrowPressedColor;
  private Color arrowRolloverColor;
  private Color focusIndicatorColor;

  public AlloySplitPaneDivider(BasicSplitPaneUI ui) {
    super(ui);
    installDefaults();
    // Replaces any layout set by the superclass constructor, so the one-touch buttons are placed
    // by AlloyDividerLayout.
    this.setLayout(new AlloyDividerLayout());
  }

  private void installDefaults() {
    darkShadowColor = AlloyUtils.getNoUIResourceColor("SplitPaneDivider.darkShadow");
    highlightColor = AlloyUtils.getNoUIResourceColor("SplitPaneDivider.highlight");
    arrowColor = AlloyUtils.getNoUIResourceColor("SplitPaneDivider.arrowColor");
    arrowPressedColor = AlloyUtils.getNoUIResourceColor("SplitPaneDivider.arrowPressedColor");
    arrowRolloverColor = AlloyUtils.getNoUIResourceColor("SplitPaneDivider.arrowRolloverColor");
    focusIndicatorColor = AlloyUtils.getNoUIResourceColor("SplitPaneDivider.focus");
  }

  /**
   * With an AbstractBorder the caller's Insets object is filled in and returned. Any other border
   * returns its own Insets, and with no border the given object is set to zeros.
   */
  private Insets getInsets(Insets result) {
    if (result == null) {
      result = new Insets(0, 0, 0, 0);
    }
    Border border = getBorder();
    if (border != null) {
      if (border instanceof AbstractBorder) {
        return ((AbstractBorder) border).getBorderInsets(this, result);
      } else {
        return border.getBorderInsets(this);
      }
    } else {
      result.top = 0;
      result.left = 0;
      result.bottom = 0;
      result.right = 0;
    }
    return result;
  }

  public void paint(Graphics g) {
    super.paint(g);

    int dividerHeight = getHeight();
    int dividerWidth = getWidth();
    Rectangle bumpArea;
    if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
      // The bump band is half the divider's length, after 40 px are taken off for the one-touch
      // buttons. Example: height 300, expandable gives (300-40)/2 = 130, centered at y = 85; not
      // expandable gives 150 at y = 75.
      int bumpWidth = (splitPane.isOneTouchExpandable() ? ((dividerHeight - 40) / 2) : (dividerHeight / 2));
      bumpArea = new Rectangle(1, (dividerHeight - bumpWidth) / 2, dividerWidth - 2, bumpWidth);
    } else {
      int bumpWidth = (splitPane.isOneTouchExpandable() ? ((dividerWidth - 40) / 2) : (dividerWidth / 2));
      bumpArea = new Rectangle((dividerWidth - bumpWidth) / 2, 1, bumpWidth, dividerHeight - 2);
    }
    // Passes the split pane background only when the pane is opaque; otherwise null is passed.
    BumpsPainter.drawBumps(g, splitPane.isOpaque() ? splitPane.getBackground() : null, darkShadowColor, highlightColor, bumpArea, true);

    if (splitPane.hasFocus()) {
      g.setColor(focusIndicatorColor);
      if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
        // The focus rectangle spans the full thickness of the divider, but only the length of the
        // bump band.
        g.drawRect(0, bumpArea.y, dividerWidth - 1, bumpArea.height - 1);
      } else {
        g.drawRect(bumpArea.x, 0, bumpArea.width - 1, dividerHeight - 1);
      }
    }
  }

  protected JButton createLeftOneTouchButton() {
    return createOneTouchButton(true);
  }

  protected JButton createRightOneTouchButton() {
    return createOneTouchButton(false);
  }

  private JButton createOneTouchButton(boolean left) {
    JButton b = new OneTouchButton(left);

    // Sets the default cursor explicitly, because a component with no cursor of its own shows its
    // parent's cursor.
    b.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    b.setRolloverEnabled(true);

    return b;
  }

  private int getOneTouchSizeFromSuper() {
    // Each one-touch button is at most 6 px thick, and the layout starts the pair 2 px in from the
    // divider's start.
    return 6;
  }

  private int getOneTouchOffsetFromSuper() {
    return 2;
  }

  private int getOrientationFromSuper() {
    return orientation;
  }

  private JSplitPane getSplitPaneFromSuper() {
    return splitPane;
  }

  private JButton getLeftButtonFromSuper() {
    return leftButton;
  }

  private JButton getRightButtonFromSuper() {
    return rightButton;
  }

  private class OneTouchButton extends JButton {
    private final boolean isLeft;
    private BufferedImage arrowImage;
    private int cachedDirection;

    public OneTouchButton(boolean left) {
      this.isLeft = left;
      // After a click the rollover state is cleared, so the arrow is drawn in its plain color
      // until rollover is set again.
      this.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          getModel().setRollover(false);
        }
      });
      setLayout(null);
    }

    /**
     * Ignores every border, including one from the UI defaults, so the button's bounds hold only
     * the arrow.
     */
    public void setBorder(Border b) {
    }

    public void paint(Graphics g) {
      if (getSplitPaneFromSuper() != null) {
        int direction;
        int arrowX, arrowY, arrowWidth, arrowHeight;
        // In a vertical split the arrow is 10×4 at (0,1) and points north or south. In a
        // horizontal split it is 4×10 at (1,0) and points west or east.
        if (getOrientationFromSuper() == JSplitPane.VERTICAL_SPLIT) {
          direction = isLeft ? SwingConstants.NORTH : SwingConstants.SOUTH;
          arrowX = 0;
          arrowY = 1;
          arrowWidth = 10;
          arrowHeight = 4;
        } else {
          direction = isLeft ? SwingConstants.WEST : SwingConstants.EAST;
          arrowX = 1;
          arrowY = 0;
          arrowWidth = 4;
          arrowHeight = 10;
        }
        // The pressed color wins over rollover, and rollover wins over the cached plain arrow.
        if (model.isPressed()) {
          AlloyUtils.paintArrow(g, arrowX, arrowY, arrowWidth, arrowHeight, direction, arrowPressedColor, null, null);
        } else if (model.isRollover()) {
          AlloyUtils.paintArrow(g, arrowX, arrowY, arrowWidth, arrowHeight, direction, arrowRolloverColor, null, null);
        } else {
          // the plain arrow is cached in an image and redrawn only when its direction changes
          if (arrowImage == null || cachedDirection != direction) {
            cachedDirection = direction;
            // A translucent arrow color needs a translucent image. Any other color only needs a
            // bitmask image, where each pixel is either drawn or not.
            if (arrowColor.getTransparency() == Transparency.TRANSLUCENT)
              arrowImage = getGraphicsConfiguration().createCompatibleImage(arrowWidth, arrowHeight,
                  Transparency.TRANSLUCENT);
            else
              arrowImage = getGraphicsConfiguration().createCompatibleImage(arrowWidth, arrowHeight, Transparency.BITMASK);
            AlloyUtils.paintArrow(arrowImage.getGraphics(), 0, 0, arrowWidth, arrowHeight, direction, arrowColor, null, null);
          }
          g.drawImage(arrowImage, arrowX, arrowY, null);
        }
      }
    }

    /**
     * With no opacity, content fill, focus or border painted, only the arrow is drawn, and the
     * button is skipped by focus traversal.
     */
    public boolean isOpaque() {
      return false;
    }

    public boolean isContentAreaFilled() {
      return false;
    }

    public boolean isFocusTraversable() {
      return false;
    }

    public boolean isFocusPainted() {
      return false;
    }

    public boolean isBorderPainted() {
      return false;
    }
  }

  public class AlloyDividerLayout implements LayoutManager {
    /**
     * Passed to getInsets so a layout pass can fill this object in instead of creating a new
     * Insets each time.
     */
    Insets reusableInsets = new Insets(0, 0, 0, 0);

    public void layoutContainer(Container container) {
      JButton leftB = getLeftButtonFromSuper();
      JButton rightB = getRightButtonFromSuper();

      // Lays out nothing until both one-touch buttons exist, and only for this divider.
      if (leftB != null && rightB != null && container == AlloySplitPaneDivider.this) {
        if (getSplitPaneFromSuper().isOneTouchExpandable()) {
          int blockSize = getOneTouchSizeFromSuper();
          int offset = getOneTouchOffsetFromSuper();
          Insets insets = getInsets(reusableInsets);

          if (getOrientationFromSuper() == JSplitPane.VERTICAL_SPLIT) {
            int y = 0;
            int h = getDividerSize();
            if (insets != null) {
              y += insets.top;
              h -= (insets.top + insets.bottom);
            }
            // The button thickness is the divider size minus its insets, capped at 6, and each
            // button is twice as long. Example: vertical split, size 10, insets 1/1 gives h =
            // min(8, 6) = 6 and w = 12, so left is at (2,1,12,6) and right at (14,1,12,6).
            h = Math.min(h, blockSize);

            int w = 2 * h;
            leftB.setBounds(offset, y, w, h);
            rightB.setBounds(offset + w, y, w, h);
          } else {
            int x = 0;
            int w = getDividerSize();
            if (insets != null) {
              x += insets.left;
              w -= (insets.left + insets.right);
            }
            w = Math.min(w, blockSize);
            int h = 2 * w;
            leftB.setBounds(x, offset, w, h);
            rightB.setBounds(x, offset + h, w, h);
          }
        } else {
          // A non-expandable pane keeps its buttons but moves them to a 1×1 spot off-screen.
          leftB.setBounds(-5, -5, 1, 1);
          rightB.setBounds(-5, -5, 1, 1);
        }
      }
    }

    public Dimension minimumLayoutSize(Container c) {
      return preferredLayoutSize(c);
    }

    public Dimension preferredLayoutSize(Container c) {
      // Reports no size of its own.
      return new Dimension(0, 0);
    }

    public void removeLayoutComponent(Component c) {
    }

    public void addLayoutComponent(String string, Component c) {
    }
  }
}
