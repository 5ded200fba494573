/*
 * Builds each of six fixed Tahoma fonts on its getter's first call, testing its field for null,
 * and returns that same FontUIResource afterwards. Menu and window-title fonts are bold and the
 * rest are plain.
 */
package com.incors.plaf.alloy.themes;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

/**
 * Tahoma fonts: 11 points, 10 points for sub text.
 */
public class HelveticaFontTheme {
    private FontUIResource controlTextFont;
    private FontUIResource systemTextFont;
    private FontUIResource menuTextFont;
    private FontUIResource userTextFont;
    private FontUIResource windowTitleFont;
    private FontUIResource subTextFont;      
    
    public FontUIResource getControlTextFont() {
        // The family name is passed as is, with no check that it is installed, unlike
        // CustomFontTheme.
        if (controlTextFont==null) controlTextFont = new FontUIResource(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
        return controlTextFont;
    }
    
    public FontUIResource getSystemTextFont() {
        if (systemTextFont==null) systemTextFont = new FontUIResource(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
        return systemTextFont;
    }
    
    public FontUIResource getMenuTextFont() {
        if (menuTextFont==null) menuTextFont = new FontUIResource(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        return menuTextFont;
    }
    
    public FontUIResource getUserTextFont() {
        if (userTextFont==null) userTextFont = new FontUIResource(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
        return userTextFont;
    }
    
    public FontUIResource getWindowTitleFont() {
        if (windowTitleFont==null) windowTitleFont = new FontUIResource(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        return windowTitleFont;
    }
    
    public FontUIResource getSubTextFont() {
        // The sub-text font is the only one not at 11 points.
        if (subTextFont==null) subTextFont = new FontUIResource(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10));
        return subTextFont;
    }
}
