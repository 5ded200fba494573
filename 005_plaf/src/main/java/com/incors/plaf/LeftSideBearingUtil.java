package com.incors.plaf;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.util.WeakHashMap;

/**
 * Utility to find the left side bearing of a glyph. Currently only 'W' characters are supported,
 * all other characters will return 0.<br>
 * The bearing is taken from the pixel bounds of the glyph and cached per font.
 */
public class LeftSideBearingUtil {
    /**
     * Weak keys let a Font and its cached bearing go once the Font is no longer referenced
     * elsewhere.
     */
    private static final WeakHashMap fontBearingMapW = new WeakHashMap();
    private static final char[] cArrayW = new char[]{'W'};
    /**
     * Identity transform, no antialiasing and no fractional metrics, so the bearing is measured in
     * whole unscaled pixels.
     */
    private static final FontRenderContext DEFAULT_FONT_RENDER_CONTEXT = new FontRenderContext(null, false, false);

    public static int getLeftSideBearing(Font font, char s) {
        //currently only implemented for W
        int result = 0;
        // Any other character returns 0 without measuring.
        if (s == 'W') {
            Integer colorRGBObject = (Integer)fontBearingMapW.get(font);
            if (colorRGBObject == null) {
                //calculate
                Rectangle bounds = font.createGlyphVector(DEFAULT_FONT_RENDER_CONTEXT, cArrayW).getGlyphPixelBounds(0, DEFAULT_FONT_RENDER_CONTEXT, 0, 0);
                colorRGBObject = new Integer(bounds.x);
                fontBearingMapW.put(font, colorRGBObject);
            }
            result = colorRGBObject.intValue();
        }
        return result;
    }
}
