package com.incors.plaf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The paint GradientPainter uses on screens: the gradient spans the filled rectangle, keeps the
 * first and last colors outside the fixed locations and blends linearly, alpha included, between
 * them.
 */
class FastGradientDescriptorPaintTest {

    @Test
    void fillsTheGradientAcrossTheFilledRectangle() {
        GradientDescriptor descr = new ImmutableGradientDescriptor(
                new Color[] { Color.black, Color.white, new Color(255, 0, 0, 128) },
                new float[] { 0.1f, 0.5f, 0.9f });
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new FastGradientDescriptorPaint(descr, true, image.getColorModel()));
        g.fillRect(20, 10, 100, 20);
        g.dispose();

        assertEquals(0, image.getRGB(10, 20), "outside the rectangle");
        assertEquals(0xff000000, image.getRGB(20, 20), "before the first location");
        assertEquals(0xff808080, image.getRGB(50, 20), "half way from black to white");
        assertEquals(0xffffffff, image.getRGB(70, 10), "at the second location, top row");
        assertEquals(0xc0ff8080, image.getRGB(90, 29), "half way to translucent red, bottom row");
        assertEquals(0x80ff0000, image.getRGB(119, 20), "after the last location");
    }
}
