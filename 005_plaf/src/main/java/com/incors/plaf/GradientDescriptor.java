package com.incors.plaf;

/**
 * Describes a gradient by fixed colors and the relative locations (0 to 1) at which they appear.
 * Before the first location the first color is used, after the last location the last one.
 */
public interface GradientDescriptor {

    /**
     * Returns the number of fixed colors.
     */
    public int getFixedColorsCount();

    /**
     * Returns the ARGB value of the fixed color at the given index.
     */
    public int getFixedColorRGB(int index);

    /**
     * Returns the relative location of the fixed color at the given index.
     */
    public float getFixedColorLocation(int index);

    /**
     * Returns the transparency of the gradient, one of the {@link java.awt.Transparency} constants.
     */
    public int getTransparency();
}
