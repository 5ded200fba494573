/*
 * Picks one font family from a caller-supplied preference list and serves six FontUIResources
 * built from it. The pick happens on first use, not at construction. Every getter calls initFonts
 * while the isInitialized flag is false, so the system font list is scanned only once.
 */
package com.incors.plaf.alloy.themes;

import com.incors.plaf.alloy.AlloyFontTheme;

import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.plaf.FontUIResource;

/**
 * Font theme that takes a list of font names. It uses the first font
 * of the list (in this order) that is available on the system it is
 * running on, or "Dialog" if none of them is.
 */
public class CustomFontTheme implements AlloyFontTheme {
  private boolean isInitialized = false;

  private String[] proposedFontNames;
  private int      standardFontSize;
  private int      smallFontSize;

  private FontUIResource controlTextFont;
  private FontUIResource systemTextFont;
  private FontUIResource menuTextFont;
  private FontUIResource userTextFont;
  private FontUIResource windowTitleFont;
  private FontUIResource subTextFont;


  public CustomFontTheme(String[] proposedFontNames, int standardFontSize, int smallFontSize) {
    this.proposedFontNames = proposedFontNames;
    this.standardFontSize = standardFontSize;
    this.smallFontSize = smallFontSize;
  }


  /**
   * The outer loop walks the proposed names in order, so priority follows the caller's list rather
   * than the system's. Matching ignores case and keeps the system's spelling. Worked: proposals
   * {"Foo", "tahoma"} with only "Tahoma" installed give "Tahoma". An empty list or no match falls
   * back to the logical font "Dialog". A null list throws NullPointerException at
   * proposedFontNames.length.
   */
  private void initFonts() {
    String[] systemFontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    String fontName = null;

    for(int i=0; i<proposedFontNames.length; i++) {
      for (int j=0; j<systemFontNames.length; j++) {
        if (systemFontNames[j].equalsIgnoreCase(proposedFontNames[i])) {
          fontName = systemFontNames[j];
          break;
        }
      }

      if (fontName!=null) break;
    }

    if (fontName==null) fontName = "Dialog";

    // Menu and window-title fonts are bold; only the sub-text font uses smallFontSize.
    controlTextFont = new FontUIResource(
      new java.awt.Font(fontName, java.awt.Font.PLAIN, standardFontSize));

    systemTextFont = new FontUIResource(
      new java.awt.Font(fontName, java.awt.Font.PLAIN, standardFontSize));

    menuTextFont = new FontUIResource(
      new java.awt.Font(fontName, java.awt.Font.BOLD, standardFontSize));

    userTextFont = new FontUIResource(
      new java.awt.Font(fontName, java.awt.Font.PLAIN, standardFontSize));

    windowTitleFont = new FontUIResource(
      new java.awt.Font(fontName, java.awt.Font.BOLD, standardFontSize));

    subTextFont = new FontUIResource(
      new java.awt.Font(fontName, java.awt.Font.PLAIN, smallFontSize));

    // After this, getters never rescan, so fonts installed later are not picked up by this
    // instance.
    isInitialized = true;
  }


  public FontUIResource getControlTextFont() {
    if (!isInitialized) initFonts();
    return controlTextFont;
  }

  public FontUIResource getSystemTextFont() {
    if (!isInitialized) initFonts();
    return systemTextFont;
  }

  public FontUIResource getUserTextFont() {
    if (!isInitialized) initFonts();
    return userTextFont;
  }

  public FontUIResource getMenuTextFont() {
    if (!isInitialized) initFonts();
    return menuTextFont;
  }

  public FontUIResource getWindowTitleFont() {
    if (!isInitialized) initFonts();
    return windowTitleFont;
  }

  public FontUIResource getSubTextFont() {
    if (!isInitialized) initFonts();
    return subTextFont;
  }
}
