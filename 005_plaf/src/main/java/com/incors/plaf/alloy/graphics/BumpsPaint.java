/*
 * Paint that fills areas with the bump texture by handing each request to a BumpsPaintContext,
 * reusing the last disposed context when there is one. The constructor derives the transparency
 * from the background and the two bump colors.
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

public class BumpsPaint implements Paint {
	private final Color background;
	private final Color color1;
	private final Color color2;
	private final int transparency;

	protected BumpsPaint(final Color color1, final Color color2)
	{
		this(null, color1, color2);
	}
	
	protected BumpsPaint(final Color background, final Color color1, final Color color2)
	{
		this.background = background;
		this.color1 = color1;
		this.color2 = color2;
		// Without a visible background the pattern's gaps stay transparent, so the paint is at
		// least BITMASK, and TRANSLUCENT if either bump color is translucent.
		if (background == null || background.getAlpha() == 0) {
			this.transparency = color1.getTransparency() == Transparency.TRANSLUCENT || 
				color2.getTransparency() == Transparency.TRANSLUCENT ? Transparency.TRANSLUCENT :
					Transparency.BITMASK;
		} else {
			this.transparency = background.getTransparency() == Transparency.OPAQUE ? Transparency.OPAQUE : Transparency.TRANSLUCENT;
		}
		
	}
	
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
			AffineTransform xform, RenderingHints hints) {
		return createContext(deviceBounds, background, color1, color2, transparency);
	}

	/**
	 * Static and synchronized so that only one caller at a time can take the single parked
	 * context. The color model, user bounds, transform and hints given to the public method are
	 * ignored.
	 */
	private static synchronized PaintContext createContext(
			Rectangle deviceBounds, Color background, Color color1, Color color2, int transparency) {
		BumpsPaintContext context;
		if ((context = BumpsPaintContext.getCachedContext()) != null)
			context.setFieldValues(deviceBounds, background, color1, color2, transparency);
		else
		{
			context = new BumpsPaintContext(deviceBounds, background, color1, color2, transparency);
		}
		return context;
	}

	public int getTransparency() {
		return transparency;
	}
}
