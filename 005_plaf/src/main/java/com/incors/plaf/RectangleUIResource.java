package com.incors.plaf;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.plaf.UIResource;

/**
 * Allow the LAF developer to specify UIResource <code>Rectangle</code>
 * objects in the defaults table.
 */
public class RectangleUIResource extends Rectangle implements UIResource {

    /**
     * Creates an instance for the rectangle [0,0,0,0].
     */
    public RectangleUIResource(){}

    /**
     * Creates an instance of a <code>RectangleUIResource</code>
     * that has the given width and height.
     *
     * @param width  width of the rectangle
     * @param height height of the rectangle
     */
    public RectangleUIResource(int width, int height) {
        // The origin stays at 0,0.
        super(width, height);
    }

    /**
     * Creates an instance of a <code>RectangleUIResource</code>
     * with an origin located at the specified point, and has
     * the specified width and height.
     * @param x x coordinate of rectangle
     * @param y y coordinate of rectangle
     * @param width width of rectangle
     * @param height height of rectangle
     */
    public RectangleUIResource(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /**
     * Initializes a newly created <code>RectangleUIResource</code>
     * object at the origin with the size of the specified
     * <code>dimension</code>
     *
     * @param dimension the dimension to be copied
     */
    public RectangleUIResource(Dimension dimension) {
        super(dimension);
    }

    /**
     * Initializes a newly created <code>RectangleUIResource</code>
     * object so that it represents the same rectangle as the specified
     * <code>rectangle</code>
     *
     * @param rectangle the rectangle to be copied
     */
    public RectangleUIResource(Rectangle rectangle) {
        // The values are copied from the given rectangle.
        super(rectangle);
    }

}
