/*
 * Supplies fonts from "win.*" desktop properties read through Toolkit.getDesktopProperty, and
 * takes each font from a fallback AlloyFontTheme when its property is absent. Each getter fills
 * its own field on first call and then returns that value, whether it came from the desktop or the
 * fallback. Control, system, menu and sub-text fonts all come from "win.menu.font".
 * getFixedTextFont calls getMenuTextFont for its size.
 */
package com.incors.plaf.alloy.themes;

import com.incors.plaf.alloy.AlloyFontTheme;
import com.incors.plaf.alloy.DefaultAlloyFontTheme;

import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.plaf.FontUIResource;

/**
 * Uses the system fonts. If they are not available it falls back to
 * another font theme which is the DefaultAlloyFontTheme by default.
 */
public class SystemFontTheme implements AlloyFontTheme {
    private AlloyFontTheme fallbackFontTheme;
    private FontUIResource controlTextFont;
    private FontUIResource systemTextFont;
    private FontUIResource fixedTextFont;
    private FontUIResource menuTextFont;
    private FontUIResource userTextFont;
    private FontUIResource windowTitleFont;
    private FontUIResource subTextFont;
    
    public SystemFontTheme() {
        this.fallbackFontTheme = new DefaultAlloyFontTheme();
    }
    
    /**
     * A null argument gets the same DefaultAlloyFontTheme as the no-argument constructor, so
     * fallbackFontTheme is never null.
     */
    public SystemFontTheme(AlloyFontTheme fallbackFontTheme) {
        if (fallbackFontTheme==null) this.fallbackFontTheme = new DefaultAlloyFontTheme();
        else this.fallbackFontTheme = fallbackFontTheme;
    }
    
    public FontUIResource getControlTextFont() {
        // The null test is also the cache test, so a null from the fallback leaves the field null
        // and the next call queries again.
        if (controlTextFont==null) {
            // The cast throws ClassCastException if the property holds something other than a
            // Font; null means the property is not set.
            Font systemFont = (Font) Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.font");
            if (systemFont!=null) controlTextFont = new FontUIResource(systemFont);
            else controlTextFont = fallbackFontTheme.getControlTextFont();
        }
        return controlTextFont;
    }
    public FontUIResource getSystemTextFont() {
        if (systemTextFont==null) {
            Font systemFont = (Font) Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.font");
            if (systemFont!=null) systemTextFont = new FontUIResource(systemFont);
            else systemTextFont = fallbackFontTheme.getSystemTextFont();
        }
        return systemTextFont;
    }
    
    /**
     * Takes the family name and style of "win.ansiFixed.font" but the menu font's size, so a
     * 12-point menu font gives a 12-point fixed font. Without the property, it uses the fallback's
     * getSystemTextFont result.
     */
    public FontUIResource getFixedTextFont() {
        if (fixedTextFont==null) {
            Font systemFont = (Font) Toolkit.getDefaultToolkit().getDesktopProperty("win.ansiFixed.font");
            if (systemFont!=null) fixedTextFont = new FontUIResource(systemFont.getName(), systemFont.getStyle(), getMenuTextFont().getSize());
            else fixedTextFont = fallbackFontTheme.getSystemTextFont();
        }
        return fixedTextFont;
    }
    
    public FontUIResource getMenuTextFont() {
        if (menuTextFont==null) {
            Font systemFont = (Font) Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.font");
            if (systemFont!=null) menuTextFont = new FontUIResource(systemFont);
            else menuTextFont = fallbackFontTheme.getMenuTextFont();
        }
        return menuTextFont;
    }
    public FontUIResource getUserTextFont() {
        if (userTextFont==null) {
            // User text comes from "win.ansiVar.font" rather than the menu font.
            Font systemFont = (Font) Toolkit.getDefaultToolkit().getDesktopProperty("win.ansiVar.font");
            if (systemFont!=null) userTextFont = new FontUIResource(systemFont);
            else userTextFont = fallbackFontTheme.getUserTextFont();
        }
        return userTextFont;
    }
    public FontUIResource getWindowTitleFont() {
        if (windowTitleFont==null) {
            Font systemFont = (Font) Toolkit.getDefaultToolkit().getDesktopProperty("win.frame.captionFont");
            if (systemFont!=null) windowTitleFont = new FontUIResource(systemFont);
            else windowTitleFont = fallbackFontTheme.getWindowTitleFont();
        }
        return windowTitleFont;
    }
    
    public FontUIResource getSubTextFont() {
        if (subTextFont==null) {
            Font systemFont = (Font) Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.font");
            
            // Worked: an 11-point menu font yields a 10.0-point sub font. deriveFont(float)
            // changes only the size and keeps family and style.
            if (systemFont!=null) {
                // use one point smaller version of standard sys font as sub font
                subTextFont = new FontUIResource(systemFont.deriveFont(systemFont.getSize()-1f));
            } else {
                subTextFont = fallbackFontTheme.getSubTextFont();
            }
        }
        return subTextFont;
    }
}
