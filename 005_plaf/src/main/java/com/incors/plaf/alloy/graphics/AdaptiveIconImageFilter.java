/*
 * Recolors an image toward one target color. Each pixel that is not fully transparent is converted
 * with ColorUtilities.RGBtoHSL, takes the target's hue and saturation, and has its third component
 * rescaled by a factor fixed at construction. createFilteredImage wraps the filter in a
 * FilteredImageSource, so filterRGB runs while the toolkit produces the new image.
 */
package com.incors.plaf.alloy.graphics;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

public class AdaptiveIconImageFilter extends RGBImageFilter {
	/**
	 * Scratch buffer shared by the constructor and every filterRGB call; it is reassigned from
	 * each conversion's return value.
	 */
	private float[] hsb = new float[3];
	private final static int FULL_TRANSPARENCY = 0;
	private final float targetHue;
	private final float targetSaturation;
	private final float brightnessFactor;
	
	public AdaptiveIconImageFilter(Color targetColor) {
		this(targetColor.getRGB());
	}

	public AdaptiveIconImageFilter(int targetRGB) {
		this.hsb = ColorUtilities.RGBtoHSL((targetRGB >> 16) & 0xff, (targetRGB >> 8) & 0xff,
				targetRGB & 0xff, this.hsb);
		targetHue = this.hsb[0];
		targetSaturation = this.hsb[1];
		final float targetBrightness = this.hsb[2];
		// Chosen so that filterRGB's division by (1 - factor) works out to multiplying by 2 *
		// targetBrightness; a target of 0.5 gives factor 0 and leaves pixels unchanged.
		brightnessFactor = (targetBrightness-0.5f) / targetBrightness;
	}

	public AdaptiveIconImageFilter(float targetHue, float targetSaturation, float targetBrightness) {
		this.targetHue = targetHue;
		this.targetSaturation = targetSaturation;
		this.brightnessFactor = (targetBrightness-0.5f) / targetBrightness;
	}
	
	public synchronized Image createFilteredImage( Image image ) {
	    FilteredImageSource fis = 
	        new FilteredImageSource( image.getSource(), this );
	    return Toolkit.getDefaultToolkit().createImage( fis );
	}
	
	public int filterRGB(int x, int y, int rgb) {
		int alpha = rgb & (255 << 24);
		if (alpha == FULL_TRANSPARENCY)
			return FULL_TRANSPARENCY;
		else {
			this.hsb = ColorUtilities.RGBtoHSL((rgb >> 16) & 0xff, (rgb >> 8)
					& 0xff, rgb & 0xff, this.hsb);
			// With a target of 0.75 the factor is 1/3, so a pixel at 0.8 becomes 1.2 and is
			// clamped to 1.
			float brightness = hsb[2]/(1-brightnessFactor);
			if (brightness > 1)
				brightness = 1;
			else if (brightness < 0)
				brightness = 0;		
			return alpha
					| (ColorUtilities.HSLtoRGB(targetHue, targetSaturation,
							brightness) & 0xFFFFFF);
		}
	}
}
