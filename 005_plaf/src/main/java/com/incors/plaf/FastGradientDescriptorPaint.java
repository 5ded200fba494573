package com.incors.plaf;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Paint for a {@link GradientDescriptor}. The gradient runs across the bounds of the filled shape,
 * from left to right when horizontal, from top to bottom otherwise. The pixel values of one line
 * across the gradient are computed once per context and copied into every raster.
 */
public class FastGradientDescriptorPaint implements Paint {
    private final GradientDescriptor gradientDescriptor;
    private final boolean isHorizontal;
    private final ColorModel colorModel;

    /**
     * @param colorModel the color model of the device; it is used for opaque gradients, translucent
     *        ones use the default ARGB model
     */
    public FastGradientDescriptorPaint(GradientDescriptor gradientDescriptor, boolean isHorizontal, ColorModel colorModel) {
        this.gradientDescriptor = gradientDescriptor;
        this.isHorizontal = isHorizontal;
        // A translucent gradient needs alpha, so it uses the default ARGB model even when a device
        // model is given.
        if (colorModel == null || gradientDescriptor.getTransparency() != Transparency.OPAQUE) {
            this.colorModel = ColorModel.getRGBdefault();
        } else {
            this.colorModel = colorModel;
        }
    }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints) {
        Rectangle bounds = deviceBounds;
        // With user bounds and a transform, the gradient spans the shape's device bounds;
        // otherwise it spans deviceBounds.
        if (userBounds != null && xform != null) {
            bounds = xform.createTransformedShape(userBounds).getBounds();
        }
        int start = isHorizontal ? bounds.x : bounds.y;
        // There is at least one entry, so a shape of zero width or height still gets a color and
        // the index clamp in getRaster stays in range.
        int length = Math.max(1, isHorizontal ? bounds.width : bounds.height);
        return new Context(start, createRGBs(gradientDescriptor, length));
    }

    public int getTransparency() {
        return gradientDescriptor.getTransparency();
    }

    /**
     * Computes the ARGB value of every position along a gradient of the given length.
     */
    static int[] createRGBs(GradientDescriptor descr, int length) {
        int[] rgbs = new int[length];
        int count = descr.getFixedColorsCount();
        // With no fixed colors every entry stays 0, which in ARGB is fully transparent.
        if (count == 0) {
            return rgbs;
        }
        for (int i = 0; i < length; i++) {
            // Positions run from 0 up to, but not including, 1; for example, length 4 gives 0,
            // 0.25, 0.5 and 0.75.
            float pos = length == 1 ? 0f : (float) i / length;
            int next = 0;
            // Counts the fixed colors located at or before pos, assuming ascending locations; next
            // is then the first one beyond it.
            while (next < count && descr.getFixedColorLocation(next) <= pos) {
                next++;
            }
            if (next == 0) {
                rgbs[i] = descr.getFixedColorRGB(0);
            } else if (next == count) {
                rgbs[i] = descr.getFixedColorRGB(count - 1);
            } else {
                float from = descr.getFixedColorLocation(next - 1);
                float to = descr.getFixedColorLocation(next);
                // Two fixed colors at the same location give ratio 0 instead of a division by
                // zero.
                float ratio = to > from ? (pos - from) / (to - from) : 0f;
                rgbs[i] = interpolate(descr.getFixedColorRGB(next - 1), descr.getFixedColorRGB(next), ratio);
            }
        }
        return rgbs;
    }

    private static int interpolate(int rgb1, int rgb2, float ratio) {
        int result = 0;
        // Each of the four 8-bit channels, alpha included, is blended on its own. For example,
        // 0x00 to 0xff at ratio 0.5 gives 0x80. Since ratio stays between 0 and 1, no channel
        // leaves 0 to 255.
        for (int shift = 0; shift <= 24; shift += 8) {
            int c1 = (rgb1 >>> shift) & 0xff;
            int c2 = (rgb2 >>> shift) & 0xff;
            result |= (c1 + Math.round((c2 - c1) * ratio)) << shift;
        }
        return result;
    }

    private class Context implements PaintContext {
        private final int start;
        private final Object[] pixels;
        private WritableRaster raster;

        Context(int start, int[] rgbs) {
            this.start = start;
            this.pixels = new Object[rgbs.length];
            for (int i = 0; i < rgbs.length; i++) {
                // Each ARGB value is turned into the color model's pixel data once per context,
                // not once per raster.
                pixels[i] = colorModel.getDataElements(rgbs[i], null);
            }
        }

        public ColorModel getColorModel() {
            return colorModel;
        }

        public void dispose() {
            raster = null;
        }

        public Raster getRaster(int x, int y, int w, int h) {
            // The raster is kept between calls and only replaced when a request is larger than it.
            if (raster == null || raster.getWidth() < w || raster.getHeight() < h) {
                raster = colorModel.createCompatibleWritableRaster(w, h);
            }
            int across = isHorizontal ? w : h;
            int along = isHorizontal ? h : w;
            int origin = isHorizontal ? x : y;
            for (int i = 0; i < across; i++) {
                // Device positions before the gradient's start get the first entry, and positions
                // past its end get the last.
                int index = Math.min(pixels.length - 1, Math.max(0, origin + i - start));
                Object pixel = pixels[index];
                for (int j = 0; j < along; j++) {
                    if (isHorizontal) {
                        raster.setDataElements(i, j, pixel);
                    } else {
                        raster.setDataElements(j, i, pixel);
                    }
                }
            }
            if (raster.getWidth() == w && raster.getHeight() == h) {
                return raster;
            }
            // A larger kept raster is handed out as a child of the requested size.
            return raster.createChild(0, 0, w, h, 0, 0, null);
        }
    }
}
