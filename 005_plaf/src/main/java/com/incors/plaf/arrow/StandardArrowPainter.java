package com.incors.plaf.arrow;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.SwingConstants;

/**
 * Paints a solid triangle that fills the given area as far as its proportions allow. The highlight
 * is drawn one pixel before the arrow and the shadow one pixel after it, so they show as edges.
 */
public class StandardArrowPainter implements ArrowPainter, SwingConstants {

    public void paintArrow(Graphics g, int x, int y, int width, int height, int direction,
                           Color fill, Color shadow, Color highlight) {
        // An empty or negative area paints nothing.
        if (width <= 0 || height <= 0) {
            return;
        }
        Color oldColor = g.getColor();
        // The fill is painted last over the highlight and shadow, so only their one-pixel offsets
        // show, above and below the arrow.
        if (highlight != null) {
            g.setColor(highlight);
            paintTriangle(g, x, y - 1, width, height, direction);
        }
        if (shadow != null) {
            g.setColor(shadow);
            paintTriangle(g, x, y + 1, width, height, direction);
        }
        if (fill != null) {
            g.setColor(fill);
            paintTriangle(g, x, y, width, height, direction);
        }
        // The caller's color is restored.
        g.setColor(oldColor);
    }

    /**
     * Draws the triangle line by line: its base lies on the side opposite to the direction, and
     * each line towards the tip is two pixels shorter.
     */
    private static void paintTriangle(Graphics g, int x, int y, int width, int height, int direction) {
        if (direction == NORTH || direction == SOUTH) {
            int size = Math.min(height, (width + 1) / 2);
            int left = x + (width - (size * 2 - 1)) / 2;
            int top = y + (height - size) / 2;
            for (int i = 0; i < size; i++) {
                // NORTH puts the one-pixel tip on the top line.
                int row = direction == NORTH ? top + i : top + size - 1 - i;
                g.fillRect(left + size - 1 - i, row, i * 2 + 1, 1);
            }
        } else {
            int size = Math.min(width, (height + 1) / 2);
            int top = y + (height - (size * 2 - 1)) / 2;
            int left = x + (width - size) / 2;
            for (int i = 0; i < size; i++) {
                // WEST puts the one-pixel tip in the left column.
                int col = direction == WEST ? left + i : left + size - 1 - i;
                g.fillRect(col, top + size - 1 - i, 1, i * 2 + 1);
            }
        }
    }
}
