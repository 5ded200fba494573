/*
 * Builds an AlloyColorTheme from platform colors that it reads by name from java.awt.SystemColor,
 * on top of hard-coded defaults. All colors live in static fields, so each constructor call
 * reassigns them for every instance, including ones created earlier. The constructor first
 * replaces some base colors with system values. It then derives translucent highlight and shadow
 * colors from LIGHT and SHADOW, and opaque versions by blending those onto the primary or
 * secondary background. Getters just return these fields, choosing the opaque or translucent
 * variant by their solidColor flag.
 */
package com.incors.plaf.alloy.themes;

import com.incors.plaf.ColorUIResource2;
import com.incors.plaf.alloy.AlloyColorTheme;
import com.incors.plaf.alloy.graphics.ColorUtilities;

import java.awt.Color;
import java.awt.SystemColor;

import javax.swing.plaf.ColorUIResource;

public abstract class SystemColorTheme extends AlloyColorTheme {
    /**
     * The constructor replaces PRIMARY, primaryBorder, SECONDARY, secondaryBorder, HIGHLIGHT,
     * ROLLOVER and DESKTOP. The fields disabled, disabledBorder, LIGHT, SHADOW and HIGHLIGHT_DARK
     * keep these values.
     */
    private static ColorUIResource PRIMARY = new ColorUIResource(175, 201, 181);
    private static ColorUIResource primaryBorder = new ColorUIResource(24, 58, 34);
    private static ColorUIResource SECONDARY = new ColorUIResource(240, 238, 230);
    private static ColorUIResource secondaryBorder = new ColorUIResource(76, 74, 60);
    private static ColorUIResource disabled = new ColorUIResource(255, 253, 250);
    private static ColorUIResource disabledBorder = new ColorUIResource(160, 158, 145);
    private static ColorUIResource LIGHT =  new ColorUIResource(255, 255, 245);
    private static ColorUIResource SHADOW =  new ColorUIResource(32, 12, 0);
    private static ColorUIResource HIGHLIGHT =  new ColorUIResource(255, 221, 129);
    private static ColorUIResource HIGHLIGHT_DARK = new ColorUIResource(240,169,0);
    private static ColorUIResource ROLLOVER =  new ColorUIResource(255, 220, 0);
    private static ColorUIResource DESKTOP = new ColorUIResource(128, 142, 160);
    
    private static ColorUIResource primaryHighlight;
    private static ColorUIResource primaryShadow;
    private static ColorUIResource primaryDarkShadow;
    
    /**
     * Opaque variants, returned when solidColor is true: each is its translucent counterpart
     * blended onto PRIMARY or SECONDARY.
     */
    private static ColorUIResource primaryHighlightOpaque;
    private static ColorUIResource primaryShadowOpaque;
    private static ColorUIResource primaryDarkShadowOpaque;
    
    private static ColorUIResource secondaryHighlight;
    private static ColorUIResource secondaryShadow;
    private static ColorUIResource secondaryDarkShadow;
    
    private static ColorUIResource secondaryHighlightOpaque;
    private static ColorUIResource secondaryShadowOpaque;
    private static ColorUIResource secondaryDarkShadowOpaque;
    
    /**
     * Order matters: PRIMARY and SECONDARY must hold their system values before the alphaBlend
     * calls below, or the opaque colors would be blended onto the defaults.
     */
    public SystemColorTheme() {
        PRIMARY = new ColorUIResource(getSystemColor("menu"));
        primaryBorder = new ColorUIResource(getSystemColor("controlDkShadow"));
        SECONDARY = new ColorUIResource(getSystemColor("control"));
        secondaryBorder =  new ColorUIResource(getSystemColor("controlDkShadow"));
        HIGHLIGHT = new ColorUIResource(getSystemColor("textHighlight"));
        // ROLLOVER aliases the HIGHLIGHT object, so getRolloverColor and getHighlightColor return
        // one instance.
        ROLLOVER = HIGHLIGHT;
        DESKTOP = new ColorUIResource(getSystemColor("desktop"));
        
        // The translucent colors depend only on LIGHT and SHADOW, which the constructor never
        // changes, so they are the same on every construction; only the opaque blends vary with
        // the system palette.
        primaryHighlight = new ColorUIResource2(ColorUtilities.getTranslucentColor(LIGHT, 96));
        primaryShadow = new ColorUIResource2(ColorUtilities.getTranslucentColor(SHADOW, 64));
        primaryDarkShadow = new ColorUIResource2(ColorUtilities.getTranslucentColor(SHADOW, 96));
        
        primaryHighlightOpaque = new ColorUIResource2(ColorUtilities.alphaBlend(primaryHighlight, PRIMARY));
        primaryShadowOpaque = new ColorUIResource2(ColorUtilities.alphaBlend(primaryShadow, PRIMARY));
        primaryDarkShadowOpaque = new ColorUIResource2(ColorUtilities.alphaBlend(primaryDarkShadow, PRIMARY));
                
        secondaryHighlight = new ColorUIResource2(ColorUtilities.getTranslucentColor(LIGHT, 128));
        secondaryShadow = new ColorUIResource2(ColorUtilities.getTranslucentColor(SHADOW, 24));
        secondaryDarkShadow = new ColorUIResource2(ColorUtilities.getTranslucentColor(SHADOW, 80));
        
        secondaryHighlightOpaque = new ColorUIResource2(ColorUtilities.alphaBlend(secondaryHighlight, SECONDARY));
        secondaryShadowOpaque = new ColorUIResource2(ColorUtilities.alphaBlend(secondaryShadow, SECONDARY));
        secondaryDarkShadowOpaque = new ColorUIResource2(ColorUtilities.alphaBlend(secondaryDarkShadow, SECONDARY));
    }
    

    public ColorUIResource getRolloverColor() { return ROLLOVER; }
    /**
     * Selection and dark highlight both return HIGHLIGHT_DARK, which stays at its hard-coded
     * default rather than following a system color.
     */
    public ColorUIResource getSelectionColor() { return HIGHLIGHT_DARK; }
    
    public ColorUIResource getHighlightColor() { return HIGHLIGHT; }
    public ColorUIResource getDarkHighlightColor() { return HIGHLIGHT_DARK; }
    public ColorUIResource getDesktopColor() { return DESKTOP; }    
    public ColorUIResource getDisabledControlBorder() { return disabledBorder; }
    public ColorUIResource getDisabledControlBackground() { return disabled; }    
    /**
     * Disabled text reuses the disabled border color.
     */
    public ColorUIResource getDisabledControlForeground() { return getDisabledControlBorder(); }
    public ColorUIResource getLight() { return LIGHT; }
    
    public ColorUIResource getPrimaryControlBorder() { return primaryBorder; }    
    public ColorUIResource getPrimaryControlHighlight(boolean solidColor) {
        if (solidColor) return primaryHighlightOpaque;
        else return primaryHighlight;
    }
    
    public ColorUIResource getPrimaryControlShadow(boolean solidColor) {
        if (solidColor) return primaryShadowOpaque;
        else return primaryShadow;
    }
    public ColorUIResource getPrimaryControlDarkShadow(boolean solidColor) {
        if (solidColor) return primaryDarkShadowOpaque;
        else return primaryDarkShadow;
    }
    public ColorUIResource getPrimaryControlBackground() { return PRIMARY; }    
    /**
     * BLACK is inherited; both foreground getters return it whatever the system colors are.
     */
    public ColorUIResource getPrimaryControlForeground() { return BLACK; }
    
    public ColorUIResource getSecondaryControlBorder() { return secondaryBorder; }    
    public ColorUIResource getSecondaryControlHighlight(boolean solidColor) {
        if (solidColor) return secondaryHighlightOpaque;
        else return secondaryHighlight;
    }
    public ColorUIResource getSecondaryControlShadow(boolean solidColor) {
        if (solidColor) return secondaryShadowOpaque;
        else return secondaryShadow;
    }
    public ColorUIResource getSecondaryControlDarkShadow(boolean solidColor) {
        if (solidColor) return secondaryDarkShadowOpaque;
        else return secondaryDarkShadow;
    }
    public ColorUIResource getSecondaryControlBackground() { return SECONDARY; }
    public ColorUIResource getSecondaryControlForeground() { return BLACK; }
    
    public ColorUIResource getShadow() { return SHADOW; }

    
    
    /**
     * Reads a public static field of java.awt.SystemColor by reflection; for example,
     * "controlDkShadow" yields SystemColor.controlDkShadow. Any failure, such as an unknown name,
     * is swallowed and yields Color.red, so a misspelled name shows up as red in the theme instead
     * of as an exception.
     */
    private Color getSystemColor(String colorName) {
        Color color = Color.red;
        try { color = (Color) SystemColor.class.getField(colorName).get(null); }
        catch (Exception ex) { }
        return color;
    }
}
