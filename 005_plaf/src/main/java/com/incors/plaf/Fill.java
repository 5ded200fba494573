package com.incors.plaf;

import java.awt.Graphics;

/**
 * A color that paints the interior of a rectangle itself, for example with a gradient, instead of
 * being used as one flat color.
 */
public interface Fill {

    /**
     * Fills the rectangle so that the fill varies from left to right.
     */
    public void fillHorizontal(Graphics g, int x, int y, int width, int height);

    /**
     * Fills the rectangle so that the fill varies from top to bottom.
     */
    public void fillVertical(Graphics g, int x, int y, int width, int height);
}
