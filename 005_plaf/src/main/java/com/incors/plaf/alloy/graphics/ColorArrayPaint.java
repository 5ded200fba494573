/*
 * Paint that repeats a list of colors as one-pixel stripes, which are rows when horizontal and
 * columns otherwise, creating a new ColorArrayPaintContext for each request. Its transparency is
 * derived from the alpha of every color.
 */
package com.incors.plaf.alloy.graphics;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

public class ColorArrayPaint implements Paint {
	private final int transparency;
	private final int[] rgbValues;
	private final boolean isHorizontal;

	public ColorArrayPaint(int[] rgbValues, boolean isHorizontal)
	{
		this.isHorizontal = isHorizontal;
		// Copied, so later changes to the caller's array don't reach this paint; the context cache
		// also matches on this copy's identity.
		this.rgbValues = new int[rgbValues.length];
		System.arraycopy(rgbValues, 0, this.rgbValues, 0, rgbValues.length);
		int atta = Transparency.OPAQUE;
		// Any alpha strictly between 0 and 255 gives TRANSLUCENT and stops the scan; otherwise any
		// alpha of 0 gives BITMASK. All-opaque colors, or an empty array, leave OPAQUE.
		for (int i = this.rgbValues.length - 1; i >= 0; i--)
		{
			int alpha = (this.rgbValues[i] >> 24) & 0xff;
			if (alpha == 0)
				atta = Transparency.BITMASK;
			else if (alpha < 255)
			{
				atta = Transparency.TRANSLUCENT;
				break;
			}
		}
		transparency = atta;
	}
	
	public ColorArrayPaint(Color[] color, boolean isHorizontal)
	{
		this.isHorizontal = isHorizontal;
		this.rgbValues = new int[color.length];
		for (int i = color.length - 1; i >= 0; i--)
			rgbValues[i] = color[i].getRGB();
		int atta = Transparency.OPAQUE;
		for (int i = this.rgbValues.length - 1; i >= 0; i--)
		{
			int alpha = (this.rgbValues[i] >> 24) & 0xff;
			if (alpha == 0)
				atta = Transparency.BITMASK;
			else if (alpha < 255)
			{
				atta = Transparency.TRANSLUCENT;
				break;
			}
		}
		transparency = atta;
	}
	
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds,
			Rectangle2D userBounds, AffineTransform xform, RenderingHints hints) {
		return new ColorArrayPaintContext(deviceBounds, rgbValues, isHorizontal);
	}

	public int getTransparency() {
		return transparency;
	}
}
