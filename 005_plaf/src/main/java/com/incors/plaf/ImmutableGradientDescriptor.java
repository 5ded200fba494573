package com.incors.plaf;

import java.awt.Color;
import java.awt.Transparency;
import java.io.Serializable;

/**
 * Immutable description of a gradient: a list of fixed colors and the
 * locations at which they appear.
 */
public class ImmutableGradientDescriptor implements GradientDescriptor, Serializable {
    //it is allowed to have a readonly array, as long it is immutable!
    private static final Color[] ZERO_LENGTH_COLOR_ARRAY = new Color[0];
    /**
     * Shared empty arrays are safe to reuse because a zero-length array cannot be modified.
     */
    private static final float[] ZERO_LENGTH_FLOAT_ARRAY = new float[0];

    /**
     * The color values which correspond to the fixedColorLocations,
     * stored as RGB values.
     */
    private final int[]   fixedColorRGBs;

    /**
     * The locations of the colors. This array must be sorted in ascending
     * order. The same number of floats and Colors must be provided.
     */
    private final float[] fixedColorLocations;

    /**
     * Type of transparency for this gradient.
     *
     * @see java.awt.Transparency
     */
    private final int   transparency;

    /**
     * Null arrays count as empty. Equal locations are allowed, but there is no range check on the
     * values.
     */
    public ImmutableGradientDescriptor(Color[] fixedColors,
                                       float[] fixedColorLocations) {
        if (fixedColors == null) {
            fixedColors = ZERO_LENGTH_COLOR_ARRAY;
        }
        if (fixedColorLocations == null) {
            fixedColorLocations = ZERO_LENGTH_FLOAT_ARRAY;
        }
        if (fixedColors.length != fixedColorLocations.length) {
            throw new IllegalArgumentException("Arrays fixedColors and fixedColorsLocations must have same length");
        }
        //we must check for null values so NullPointerExceptions do not happen later
        for (int i = 0; i < fixedColors.length; i++) {
            if (fixedColors[i] == null) {
                throw new IllegalArgumentException("Array fixedColors may not contain null values.");
            }
        }
        // Only ascending order is enforced; NaN values pass because every comparison with NaN is
        // false.
        for (int i = 0; i < fixedColorLocations.length; i++) {
            if (i > 0) {
                if (fixedColorLocations[i] < fixedColorLocations[i - 1]) {
                    throw new IllegalArgumentException("Array fixedColorLocations must be sorted in ascending order.");
                }
            }
        }

        //store all colors as rgb values
        this.fixedColorRGBs   = new int[fixedColors.length];
        for (int i = fixedColors.length - 1; i >= 0; i--) {
            this.fixedColorRGBs[i] = fixedColors[i].getRGB();
        }
        // The locations array is kept by reference, so changes made by the caller afterwards alter
        // this descriptor.
        this.fixedColorLocations = fixedColorLocations;

        //the gradient is translucent as soon as one of the colors is translucent
        int transparency = Transparency.OPAQUE;
        // BITMASK colors also count, since interpolated colors between them are partially transparent.
        for (int i = 0; i < fixedColors.length; i++) {
            int colorTransparency = fixedColors[i].getTransparency();
            if (colorTransparency != Transparency.OPAQUE) {
                transparency = Transparency.TRANSLUCENT;
                break;
            }
        }
        this.transparency = transparency;
    }

    /**
     * Returns the number of fixed colors.
     */
    public int getFixedColorsCount() {
        return fixedColorRGBs.length;
    }

    /**
     * @return Returns the RGB value of the fixed color at the given index.
     */
    public int getFixedColorRGB(int index) {
        return fixedColorRGBs[index];
    }

    /**
     * @return Returns the location of the fixed color at the given index.
     */
    public float getFixedColorLocation(int index) {
        return fixedColorLocations[index];
    }

    /**
     * @return Returns the transparency.
     */
    public int getTransparency() {
        return transparency;
    }
}
