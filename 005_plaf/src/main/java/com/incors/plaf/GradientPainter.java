/*
 * Paints a multi-stop gradient, read from a GradientDescriptor, into a rectangle, running either
 * left to right or top to bottom. Each public method asks determineBestPaintAlgorithm which of two
 * strategies to use. The optimized strategy sets a cached Paint and fills the rectangle with one
 * fillRect call. The simple strategy draws solid blocks and one-pixel stripes through the plain
 * Graphics API. Paints are kept in two static weak maps, one per direction, keyed by descriptor.
 */
package com.incors.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Utilities for painting gradients.<br>
 * It is <strong>very important</strong> that all paint methods are called
 * with a Graphics <code>g</code> which has a clip area set that <strong>does
 * not</strong> exceed the parameters <code>(x, y, width, height)</code>
 * of the method.
 */
public class GradientPainter {
    /**
     * Codes returned by determineBestPaintAlgorithm and switched on by the two public paint
     * methods.
     */
    private static final int ALGORITHM_OPTIMIZED = 1;
    private static final int ALGORITHM_SIMPLE = 2;

    /**
     * Keys are held weakly, so an entry goes away once its descriptor is no longer reachable
     * elsewhere. A Paint is built with the color model of the first Graphics that needed it and is
     * reused for later calls with the same descriptor.
     */
    private static final Map verticalPaintCache = new WeakHashMap();
    private static final Map horizontalPaintCache = new WeakHashMap();

    public static void paintHorizontalGradient(GradientDescriptor gradientDescriptor, Graphics g, int x, int y, int width, int height) {
        switch (determineBestPaintAlgorithm(g)) {
            case ALGORITHM_OPTIMIZED:
                paintHorizontalGradientOptimized(gradientDescriptor, (Graphics2D)g, x, y, width, height);
                break;
            case ALGORITHM_SIMPLE:
                paintHorizontalGradientSimple(gradientDescriptor, g, x, y, width, height);
                break;
            default:
                break;
        }
    }

    public static void paintVerticalGradient(GradientDescriptor gradientDescriptor, Graphics g, int x, int y, int width, int height) {
        switch (determineBestPaintAlgorithm(g)) {
            case ALGORITHM_OPTIMIZED:
                paintVerticalGradientOptimized(gradientDescriptor, (Graphics2D)g, x, y, width, height);
                break;
            case ALGORITHM_SIMPLE:
                paintVerticalGradientSimple(gradientDescriptor, g, x, y, width, height);
                break;
            default:
                break;
        }
    }

    /**
     * Starts from the optimized algorithm and switches to simple for printers, image buffers,
     * raster screens on Mac OS X and any Graphics that is not a Graphics2D. Only a Graphics2D on
     * another raster screen, or on a device of any other type, keeps the optimized result.
     */
    private static int determineBestPaintAlgorithm(Graphics g) {
        int algorithm = ALGORITHM_OPTIMIZED;

        if (g instanceof Graphics2D) {
            GraphicsDevice graphicsDevice = ((Graphics2D)g).getDeviceConfiguration().getDevice();

            if (graphicsDevice.getType() == GraphicsDevice.TYPE_PRINTER) {
                algorithm = ALGORITHM_SIMPLE;
            } else if (graphicsDevice.getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
                // screens on Mac OS X use the simple algorithm
                if (CommonPlafUtilities.IS_MAC_OS_X) {
                    algorithm = ALGORITHM_SIMPLE;
                }
            } else if (graphicsDevice.getType() == GraphicsDevice.TYPE_IMAGE_BUFFER) {
                algorithm = ALGORITHM_SIMPLE;
            }
        } else {
            algorithm = ALGORITHM_SIMPLE;
        }

        return algorithm;
    }

    private static void paintVerticalGradientOptimized(GradientDescriptor gradientDescriptor, Graphics2D g, int x, int y, int width, int height) {
        // On a cache miss the Paint is built with the direction flag false and stored, so later
        // vertical fills with the same descriptor skip construction.
        FastGradientDescriptorPaint paint = (FastGradientDescriptorPaint)verticalPaintCache.get(gradientDescriptor);
        if (paint == null) {
            paint = new FastGradientDescriptorPaint(gradientDescriptor, false, g.getDeviceConfiguration().getColorModel());
            verticalPaintCache.put(gradientDescriptor, paint);
        }
        g.setPaint(paint);
        // An InternalError whose message starts with the MaskFill text is swallowed, which leaves
        // the area unpainted. Any other InternalError is rethrown.
        try {
            g.fillRect(x, y, width, height);
        } catch (InternalError e) {
            // MaskFill errors from the toolkit are ignored
            if (!e.getMessage().startsWith("MaskFill can only")) {
                throw e;
            }
        }
    }

    private static void paintHorizontalGradientOptimized(GradientDescriptor gradientDescriptor, Graphics2D g, int x, int y, int width, int height) {
        // Mirrors the vertical variant but uses its own cache and the flag true, so one descriptor
        // can hold a Paint for each direction.
        FastGradientDescriptorPaint paint = (FastGradientDescriptorPaint)horizontalPaintCache.get(gradientDescriptor);
        if (paint == null) {
            paint = new FastGradientDescriptorPaint(gradientDescriptor, true, g.getDeviceConfiguration().getColorModel());
            horizontalPaintCache.put(gradientDescriptor, paint);
        }
        g.setPaint(paint);
        try {
            g.fillRect(x, y, width, height);
        } catch (InternalError e) {
            // MaskFill errors from the toolkit are ignored
            if (!e.getMessage().startsWith("MaskFill can only")) {
                throw e;
            }
        }
    }

    /**
     * Walks each pair of adjacent fixed colors and turns each location, a fraction of width, into
     * a pixel column x + round(location * width). With x=10, width=100 and locations 0.25 and
     * 0.75, columns 10 to 34 get the first color, 35 to 84 get the blend, and the tail fills 85 to
     * 109.
     */
    private static void paintHorizontalGradientSimple(GradientDescriptor gradientDescriptor, Graphics g, int x, int y, int width, int height) {
        int lastBoundX = x;
        for (int i = 0; i < gradientDescriptor.getFixedColorsCount() - 1; i++) {
            int currentRGB = gradientDescriptor.getFixedColorRGB(i);
            int nextRGB    = gradientDescriptor.getFixedColorRGB(i + 1);

            int startX;
            if (i == 0) {
                //the area before the first location gets the first color
                startX = x + Math.round(gradientDescriptor.getFixedColorLocation(0) * width);
                if (startX != 0) {
                    g.setColor(new Color(currentRGB));
                    g.fillRect(x, y, startX - x, height);
                }
            } else {
                startX = lastBoundX;
            }

            // The end of this segment becomes startX of the next one, so segments meet without
            // gaps or overlap.
            lastBoundX = x + Math.round(gradientDescriptor.getFixedColorLocation(i + 1) * width);
            if (currentRGB == nextRGB) {
                // This fill uses the current fixed color.
                g.setColor(new Color(currentRGB));
                g.fillRect(startX, y, lastBoundX - startX, height);
            } else {
                // Alpha is dropped here, and every stripe below is forced opaque by the 0xFF000000
                // mask.
                int r1 = (currentRGB >> 16) & 0xff;
                int g1 = (currentRGB >>  8) & 0xff;
                int b1 = (currentRGB      ) & 0xff;

                int r2 = (nextRGB >> 16) & 0xff;
                int g2 = (nextRGB >>  8) & 0xff;
                int b2 = (nextRGB      ) & 0xff;

                int rDiff = r2 - r1;
                int gDiff = g2 - g1;
                int bDiff = b2 - b1;

                int maxCount = lastBoundX - startX;
                for (int j = 0; j < maxCount; j++) {
                    // Integer interpolation never quite reaches the next color; the next segment
                    // or the tail supplies it. With r1=0, r2=255 and maxCount=5, the columns get
                    // red values 0, 51, 102, 153 and 204.
                    int rgb = 0xFF000000 |
                            ((r1 + j * rDiff / maxCount) << 16) |
                            ((g1 + j * gDiff / maxCount) << 8) |
                            (b1 + j * bDiff / maxCount);
                    g.setColor(new Color(rgb));
                    g.fillRect(startX + j, y, 1, height);
                }
            }
        }

        // The tail is filled with whatever color was last set on g. With fewer than two fixed
        // colors the loop never runs, lastBoundX stays x, and the whole rectangle gets g's current
        // color.
        if (lastBoundX != x + width) {
            g.fillRect(lastBoundX, y, (x + width) - lastBoundX, height);
        }
    }

    /**
     * Same procedure as the horizontal version but along y, with locations scaled by height and
     * stripes one pixel tall.
     */
    private static void paintVerticalGradientSimple(GradientDescriptor gradientDescriptor, Graphics g, int x, int y, int width, int height) {
        int lastBoundY = y;
        for (int i = 0; i < gradientDescriptor.getFixedColorsCount() - 1; i++) {
            int currentRGB = gradientDescriptor.getFixedColorRGB(i);
            int nextRGB    = gradientDescriptor.getFixedColorRGB(i + 1);

            int startY;
            if (i == 0) {
                //the area before the first location gets the first color
                startY = y + Math.round(gradientDescriptor.getFixedColorLocation(0) * height);
                if (startY != 0) {
                    g.setColor(new Color(currentRGB));
                    g.fillRect(x, y, width, startY - y);
                }
            } else {
                startY = lastBoundY;
            }

            // This row boundary is shared with the next segment as its startY.
            lastBoundY = y + Math.round(gradientDescriptor.getFixedColorLocation(i + 1) * height);
            if (currentRGB == nextRGB) {
                g.setColor(new Color(currentRGB));
                g.fillRect(x, startY, width, lastBoundY - startY);
            } else {
                int r1 = (currentRGB >> 16) & 0xff;
                int g1 = (currentRGB >>  8) & 0xff;
                int b1 = (currentRGB      ) & 0xff;

                int r2 = (nextRGB >> 16) & 0xff;
                int g2 = (nextRGB >>  8) & 0xff;
                int b2 = (nextRGB      ) & 0xff;

                int rDiff = r2 - r1;
                int gDiff = g2 - g1;
                int bDiff = b2 - b1;

                // maxCount is the segment height in rows, and each row gets one interpolated
                // color.
                int maxCount = lastBoundY - startY;
                for (int j = 0; j < maxCount; j++) {
                    int rgb = 0xFF000000 |
                            ((r1 + j * rDiff / maxCount) << 16) |
                            ((g1 + j * gDiff / maxCount) << 8) |
                            (b1 + j * bDiff / maxCount);
                    g.setColor(new Color(rgb));
                    g.fillRect(x, startY + j, width, 1);
                }
            }
        }

        // Covers the rows after the last location with the color last set on g.
        if (lastBoundY != y + height) {
            g.fillRect(x, lastBoundY, width, y + height - lastBoundY);
        }
    }
}
