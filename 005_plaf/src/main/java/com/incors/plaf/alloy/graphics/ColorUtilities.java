/*
 * Static helpers that blend packed ARGB ints and Color objects, scale alpha, and convert between
 * RGB and an HSL triple of floats in 0..1. The Color blends hand off to the int blend that takes
 * an explicit weight. createHSLModifiedColor chains RGBtoHSL, a per-component adjustment and
 * HSLtoRGB. Channel mixing divides by 256 using shifts, so a mix can land one step below the exact
 * value. HSLtoRGB output is always opaque.
 */
package com.incors.plaf.alloy.graphics;

import java.awt.Color;

public final class ColorUtilities {

    /**
     * Uses color1's own alpha as the weight, so color1 must not be null here.
     */
    public static Color alphaBlend(Color color1, Color color2) {
        return alphaBlend(color1, color2, color1.getAlpha());
    }

    // blend two colors - based on color1 alpha
    public static int alphaBlend(int rgb1, int rgb2) {
        int a1 = (rgb1 >> 24 & 0xff);
        int r1 = ((rgb1 >> 16) & 0xff);
        int g1 = ((rgb1 >> 8) & 0xff);
        int b1 = rgb1 & 0xff;

        // A fully opaque or fully clear source ends the blend before rgb2 is read.
        if (a1 == 0xff)
            return rgb1;
        if (a1 == 0)
            return rgb2;

        int a2 = (rgb2 >> 24 & 0xff);
        int r2 = ((rgb2 >> 16) & 0xff);
        int g2 = ((rgb2 >> 8) & 0xff);
        int b2 = rgb2 & 0xff;

        // The result alpha is a1 plus the share of a2 that a1 leaves uncovered. Each channel takes
        // a1/256 of the source and (255-a1)/256 of the destination, and the destination channels
        // are not scaled by a2. Example: 0x80FF0000 over 0xFF0000FF gives alpha 128+126=254, red
        // 127 and blue 126, so 0xFE7F007E.
        a2 = a1 + (((255 - a1) * a2) >> 8);
        r2 = ((r1 * a1) >> 8) + ((r2 * (255 - a1)) >> 8);
        g2 = ((g1 * a1) >> 8) + ((g2 * (255 - a1)) >> 8);
        b2 = ((b1 * a1) >> 8) + ((b2 * (255 - a1)) >> 8);

        return a2 << 24 | r2 << 16 | g2 << 8 | b2;
    }

    /**
     * Both early returns hand back the given instance, which may be null. Only the mixing path
     * maps a null color to 0 and builds a new opaque Color.
     */
    public static Color alphaBlend(Color color1, Color color2, int alpha) {
        if (alpha == 255)
            return color1;
        if (alpha == 0)
            return color2;
        return new Color(ColorUtilities.alphaBlend(
            (color1 == null) ? 0 : color1.getRGB(), (color2 == null) ? 0 : color2.getRGB(),
            alpha));
    }

    /**
     * The weight a1, in 0..255, replaces the alphas of both inputs. Example: a1=64 mixing red 200
     * over red 100 gives 50+74=124.
     */
    public static int alphaBlend(int rgb1, int rgb2, int a1) {
        if (a1 == 0xff) {
            return rgb1;
        }
        else if (a1 == 0) {
            return rgb2;
        }

        int r1 = ((rgb1 >> 16) & 0xff);
        int g1 = ((rgb1 >> 8) & 0xff);
        int b1 = rgb1 & 0xff;
        int r2 = ((rgb2 >> 16) & 0xff);
        int g2 = ((rgb2 >> 8) & 0xff);
        int b2 = rgb2 & 0xff;

        r2 = ((r1 * a1) >> 8) + ((r2 * (255 - a1)) >> 8);
        g2 = ((g1 * a1) >> 8) + ((g2 * (255 - a1)) >> 8);
        b2 = ((b1 * a1) >> 8) + ((b2 * (255 - a1)) >> 8);
        // A mixed result is forced fully opaque.
        return 0xff000000 | r2 << 16 | g2 << 8 | b2;
    }

    /**
     * Keeps the RGB and scales the existing alpha by alpha/256, so 128 on an opaque color gives
     * 127. Passing 255 returns the same instance.
     */
    public static Color getTranslucentColor(Color color, int alpha) {
        if (alpha == 255)
            return color;
        int rgb = color.getRGB();
        return new Color(((alpha * ((rgb >> 24) & 0xff) >> 8) << 24) | (rgb & 0x00ffffff), true);
    }

    // argb is int color + alpha (Color.getRGB())
    public static int getAlpha(int argb, float opacity) {
        // The product is truncated toward zero: alpha 200 at opacity 0.5 gives 100.
        return (int)(((argb >> 24) & 0xff) * opacity);
    }

    /**
     * For each component, a negative multiplier m scales it toward 0 by (1+m), and a positive m
     * pulls it toward 1 as c*(1-m)+m. The offset is then added and the value clamped to 0..1, so
     * lMult 0.5 turns lightness 0.4 into 0.7. The input's alpha is dropped.
     */
    public static Color createHSLModifiedColor(Color color, float hOffset, float hMult,
            float sOffset, float sMult, float lOffset, float lMult) {
        // convert to HSL
        float[] hsl = RGBtoHSL(color.getRGB(), null);
        // modify HSL
        if (hMult < 0)
            hsl[0] = hsl[0] * (1 + hMult) + hOffset;
        else
            hsl[0] = hsl[0] * (1 - hMult) + hMult + hOffset;
        if (hsl[0] > 1)
            hsl[0] = 1f;
        else if (hsl[0] < 0)
            hsl[0] = 0f;

        if (sMult < 0)
            hsl[1] = hsl[1] * (1 + sMult) + sOffset;
        else
            hsl[1] = hsl[1] * (1 - sMult) + sMult + sOffset;
        if (hsl[1] > 1)
            hsl[1] = 1f;
        else if (hsl[1] < 0)
            hsl[1] = 0f;

        if (lMult < 0)
            hsl[2] = hsl[2] * (1 + lMult) + lOffset;
        else
            hsl[2] = hsl[2] * (1 - lMult) + lMult + lOffset;
        if (hsl[2] > 1)
            hsl[2] = 1f;
        else if (hsl[2] < 0)
            hsl[2] = 0f;
        // return new modified color
        return new Color(HSLtoRGB(hsl[0], hsl[1], hsl[2]));
    }

    /*
     * Conversion RGB to HSL
     */
    public static float[] RGBtoHSL(int rgb, float[] hsl) {
        return RGBtoHSL((rgb & 0xff0000) >> 16, (rgb & 0xff00) >> 8, (rgb & 0xff), hsl);
    }

    /**
     * The given array is filled and returned when it has length 3; a null array gets a new one.
     * Lightness is (max+min)/510, and black returns all zeros.
     */
    public static float[] RGBtoHSL(int r, int g, int b, float[] hsl) {
        if (hsl == null)
            hsl = new float[3];
        else if (hsl.length != 3)
            throw new IllegalArgumentException("Array must be of length 3");
        float min, max, delta;
        min = (r < g ? r : g);
        min = (min < b ? min : b);
        max = (r >= g ? r : g);
        max = (max >= b ? max : b);

        // Calculate Luminance: value from 0..1
        float l = (max + min) / 2 / 255;
        if (l == 0) {
            hsl[0] = 0.0f;
            hsl[1] = 0.0f;
            hsl[2] = 0.0f;
        }
        else {
            // saturation
            delta = max - min;
            float s;
            // A delta of 0 means all channels are equal, so hue and saturation are 0.
            if (delta > 0) {
                // The saturation denominator mirrors around mid lightness, so both halves of the
                // range reach 1.
                if (l <= 0.5f)
                    s = delta / (max + min);
                else
                    s = delta / (510 - max - min);
            }
            else {
                /* this is a gray, no chromaticity... */
                hsl[0] = 0.0f;
                hsl[1] = 0.0f;
                hsl[2] = l;
                return hsl;
            }
            float h;
            // The hue comes from which channel is the maximum and which is the minimum, giving a
            // value in (0,6]. Pure red (255,0,0) takes the r==max, g==min branch and yields 6, so
            // its hue is 1.0 rather than 0.
            if (r == max) {
                if (g == min)
                    h = 5 + (max - b) / (max - min);
                else
                    h = 1 - (max - g) / (max - min);
            }
            else if (g == max) {
                if (b == min)
                    h = 1 + (max - r) / (max - min);
                else
                    h = 3 - (max - b) / (max - min);
            }
            else {
                if (r == min)
                    h = 3 + (max - g) / (max - min);
                else
                    h = 5 - (max - r) / (max - min);
            }

            // Transform hue range to 0...1
            h /= 6;
            hsl[0] = h;
            hsl[1] = s;
            hsl[2] = l;
            return hsl;
        }
        return hsl;
    }

    /*
     * Conversion HSL to RGB - returns RGB Integer color value (see Color.getRGB())
     */
    public static int HSLtoRGB(float h, float s, float l) {
        float tmp1, tmp2;
        float r, g, b;
        // tmp2 is the highest channel level and tmp1 = 2l - tmp2 is the lowest.
        if (l <= 0.5)
            tmp2 = l * (1 + s);
        else
            tmp2 = l + s - l * s;
        // Reached when lightness is 0 or below.
        if (tmp2 <= 0.0f) {
            return 0xff000000; // alpha + black
        }
        tmp1 = 2 * l - tmp2;
        float rtmp2 = (tmp2 - tmp1) / tmp2;
        // A hue of 1.0 wraps to sextant 0, so red from RGBtoHSL converts back. Example: h=1, s=1,
        // l=0.5 gives tmp2=1 and tmp1=0, which yields 0xFFFF0000.
        h *= 6.0;
        if (h == 6.0) {
            h = 0.0f;
        }
        int sextant = (int)h;
        float sextant_fract = h - sextant;
        // vsf equals (tmp2-tmp1)*fract. mid1 rises from tmp1 and mid2 falls from tmp2 across the
        // sextant.
        float vsf = tmp2 * rtmp2 * sextant_fract;
        float mid1 = tmp1 + vsf;
        float mid2 = tmp2 - vsf;
        r = g = b = 0;
        // A sextant outside 0..5 leaves all three channels at 0.
        switch (sextant) {
        case 0:
            r = tmp2;
            g = mid1;
            b = tmp1;
            break;
        case 1:
            r = mid2;
            g = tmp2;
            b = tmp1;
            break;
        case 2:
            r = tmp1;
            g = tmp2;
            b = mid1;
            break;
        case 3:
            r = tmp1;
            g = mid2;
            b = tmp2;
            break;
        case 4:
            r = mid1;
            g = tmp1;
            b = tmp2;
            break;
        case 5:
            r = tmp2;
            g = tmp1;
            b = mid2;
            break;
        }
        // Each channel is truncated from 0..1 to 0..255 and masked into place.
        return 0xff000000 | (((int)(r * 255)) << 16 & 0x00ff0000) | (((int)(g * 255)) << 8 & 0x0000ff00) | ((int)(b * 255) & 0x000000ff);
    }
}
