package com.incors.plaf.arrow;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Paints the arrow of arrow buttons and other arrow-shaped indicators.
 */
public interface ArrowPainter {

    /**
     * Paints an arrow centred in the given area.
     *
     * @param direction the <code>SwingConstants</code> direction the arrow points to
     * @param fill      the color of the arrow
     * @param shadow    the color of the edge below the arrow, or null for none
     * @param highlight the color of the edge above the arrow, or null for none
     */
    public void paintArrow(Graphics g, int x, int y, int width, int height, int direction,
                           Color fill, Color shadow, Color highlight);
}
