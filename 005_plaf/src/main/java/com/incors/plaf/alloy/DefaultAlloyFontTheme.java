/*
 * Supplies the six Swing fonts of the default Alloy font theme, each created on first request and
 * cached in its field so later calls return the same FontUIResource. All use the logical Dialog
 * family; menu and window title text is bold 12 point, sub text is plain 10 point and the rest
 * plain 12 point.
 */
package com.incors.plaf.alloy;

import java.awt.Font;
import java.io.Serializable;

import javax.swing.plaf.FontUIResource;

public class DefaultAlloyFontTheme implements AlloyFontTheme, Serializable {
  
  /**
   * Each field stays null until its getter first runs.
   */
  private FontUIResource controlTextFont;
  private FontUIResource systemTextFont;
  private FontUIResource menuTextFont;
  private FontUIResource userTextFont;
  private FontUIResource windowTitleFont;
  private FontUIResource subTextFont;
  
  /**
   * Control, system and user text fonts are built alike but are three separate objects.
   */
  public FontUIResource getControlTextFont() {
    if (controlTextFont == null) {
      controlTextFont = new FontUIResource("Dialog", Font.PLAIN, 12);
    }
    return controlTextFont;
  }
  
  public FontUIResource getSystemTextFont() {
    if (systemTextFont == null) {
      systemTextFont = new FontUIResource("Dialog", Font.PLAIN, 12);
    }
    return systemTextFont;
  }
  
  public FontUIResource getMenuTextFont() {
    if (menuTextFont == null) {
      menuTextFont = new FontUIResource("Dialog", Font.BOLD, 12);
    }
    return menuTextFont;
  }
  
  public FontUIResource getUserTextFont() {
    if (userTextFont == null) {
      userTextFont = new FontUIResource("Dialog", Font.PLAIN, 12);
    }
    return userTextFont;
  }
  
  public FontUIResource getWindowTitleFont() {
    if (windowTitleFont == null) {
      windowTitleFont = new FontUIResource("Dialog", Font.BOLD, 12);
    }
    return windowTitleFont;
  }

  public FontUIResource getSubTextFont() {
    if (subTextFont == null) {
      subTextFont = new FontUIResource("Dialog", Font.PLAIN, 10);
    }
    return subTextFont;
  }
}
