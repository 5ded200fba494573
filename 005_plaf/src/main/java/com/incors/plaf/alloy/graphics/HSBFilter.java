/*
 * An RGBImageFilter that remaps each visible pixel's hue, saturation and brightness as
 * value*multiplier+offset, clamped to 0..1, while keeping the pixel's alpha. The constructor
 * checks and stores the six factors. createHSBFilteredImage runs an image through this same
 * instance.
 */
package com.incors.plaf.alloy.graphics;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

public class HSBFilter extends RGBImageFilter {

    private static final int FULL_TRANSPARENCY = 0;

    private float hOffset, sOffset, bOffset;

    private float hMultiplier, sMultiplier, bMultiplier;

    public HSBFilter(float hueOffset, float hueMultiplier, float saturationOffset,
        float saturationMultiplier, float brightnessOffset, float brightnessMultiplier) {
        super();
        // Lets RGBImageFilter apply filterRGB to the colormap entries of indexed images instead of
        // to every pixel.
        this.canFilterIndexColorModel = true;
        // check parameters
        if (hueOffset < 0 || hueOffset > 1 || hueMultiplier < 0) {
            throw new IllegalArgumentException("Parameter value must be between 0.0 and 1.0");
        }
        if (saturationOffset < 0 || saturationOffset > 1 || saturationMultiplier < 0) {
            throw new IllegalArgumentException("Parameter value must be between 0.0 and 1.0");
        }
        if (brightnessOffset < 0 || brightnessOffset > 1 || brightnessMultiplier < 0) {
            throw new IllegalArgumentException("Parameter value must be between 0.0 and 1.0");
        }
        // set values
        this.hMultiplier = hueMultiplier;
        this.sMultiplier = saturationMultiplier;
        this.bMultiplier = brightnessMultiplier;

        this.hOffset = hueOffset;
        this.sOffset = saturationOffset;
        this.bOffset = brightnessOffset;
    }

    /**
     * Synchronized so that images are created through this filter one at a time.
     */
    public synchronized Image createHSBFilteredImage(Image image) {
        FilteredImageSource prod = new FilteredImageSource(image.getSource(), this);
        return Toolkit.getDefaultToolkit().createImage(prod);
    }

    public int filterRGB(int x, int y, int rgb) {
        // Use a mask to get the alpha channel.
        int alfa = (rgb & 0xFF000000);
        // A pixel with zero alpha becomes 0 whatever its color.
        if (alfa == FULL_TRANSPARENCY)
            return FULL_TRANSPARENCY;

        // convert to HSB
        float[] hsb = Color.RGBtoHSB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, null);
        // modify HSB
        hsb[0] = hsb[0] * hMultiplier + hOffset;
        hsb[1] = hsb[1] * sMultiplier + sOffset;
        hsb[2] = hsb[2] * bMultiplier + bOffset;
        // check values
        if (hsb[0] > 1) {
            hsb[0] = 1;
        }
        else if (hsb[0] < 0) {
            hsb[0] = 0;
        }

        if (hsb[1] > 1) {
            hsb[1] = 1;
        }
        else if (hsb[1] < 0) {
            hsb[1] = 0;
        }

        if (hsb[2] > 1) {
            hsb[2] = 1;
        }
        else if (hsb[2] < 0) {
            hsb[2] = 0;
        }
        // return new rgb color
        return alfa | (Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]) & 0x00ffffff);
    }

}
