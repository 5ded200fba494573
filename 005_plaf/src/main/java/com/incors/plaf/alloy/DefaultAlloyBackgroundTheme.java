/*
 * Builds the background fills that Alloy controls paint with, each derived from the colours of one
 * AlloyColorTheme supplied at construction. Each getter creates its inner
 * BackgroundFillColorUIResource on first call and returns that same object afterwards, so the
 * colour theme is read only once per fill. Every inner class starts from the standardColor its
 * superclass constructor leaves, derives variants through ColorUtilities, and replaces some state
 * colours (standard, selected, pressed, rollover, disabled) with GradientFillColor objects built
 * from ImmutableGradientDescriptor stops. Several getters hand out one shared fill, and the title
 * pane error and warning fills also depend on the alloy.optionPaneStyle property read through
 * AlloyPropertyManager.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.BackgroundFillColorUIResource;
import com.incors.plaf.GradientFillColor;
import com.incors.plaf.ImmutableGradientDescriptor;
import com.incors.plaf.alloy.graphics.ColorUtilities;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.plaf.ColorUIResource;

public class DefaultAlloyBackgroundTheme implements AlloyBackgroundTheme, Serializable {
  /**
   * The inner classes are non-static and read this field in their constructors, so every fill is
   * tied to this theme instance's colours.
   */
  protected final AlloyColorTheme colorTheme;
  /**
   * Cache fields: each stays null until its getter first runs, then holds the one instance that
   * getter keeps returning.
   */
  private ColorUIResource buttonBackground;
  private ColorUIResource progressBarBackground;
  private ColorUIResource scrollBarBackground;
  private ColorUIResource scrollBarThumbBackground;
  private ColorUIResource progressBarCellBackground;
  private ColorUIResource menuBarBackground;
  private ColorUIResource toolBarBackground;
  private ColorUIResource tabbedPaneTabTopBackground;
  private ColorUIResource tabbedPaneTabBottomBackground;
  private ColorUIResource titlePaneBackground;
  private ColorUIResource titlePaneErrorBackground;
  private ColorUIResource titlePaneWarningBackground;

  public DefaultAlloyBackgroundTheme(final AlloyColorTheme colorTheme) {
    this.colorTheme = colorTheme;
  }
  
  /**
   * The toggle button, arrow button and table header getters return this same object, so all four
   * share one fill.
   */
  public ColorUIResource getButtonBackground() {
    if (buttonBackground == null) {
      buttonBackground = new ButtonBackground();
    }
    return buttonBackground;
  }

  public ColorUIResource getToggleButtonBackground() {
    return getButtonBackground();
  }
  
  public ColorUIResource getArrowButtonBackground() {
    return getButtonBackground();
  }
  
  public ColorUIResource getScrollBarBackground() {
    if (scrollBarBackground == null) {
      scrollBarBackground = new ScrollBarBackground();
    }
    return scrollBarBackground;
  }
  
  public ColorUIResource getScrollBarThumbBackground() {
    if (scrollBarThumbBackground == null) {
      scrollBarThumbBackground = new ScrollBarThumbBackground();
    }
    return scrollBarThumbBackground;
  }
  
  public ColorUIResource getProgressBarBackground() {
    if (progressBarBackground == null) {
      progressBarBackground = new ProgressBarBackground();
    }
    return progressBarBackground;
  }
  
  public ColorUIResource getProgressBarCellBackground() {
    if (progressBarCellBackground == null) {
      progressBarCellBackground = new ProgressBarCellBackground();
    }
    return progressBarCellBackground;
  }
  
  /**
   * Menu bar and tool bar each get their own MenuToolBarBackground, built the same way but
   * distinct objects with separate cache fields.
   */
  public ColorUIResource getMenuBarBackground() {
    if (menuBarBackground == null) {
      menuBarBackground = new MenuToolBarBackground();
    }
    return menuBarBackground;
  }

  /**
   * The inactive colour drives the standard gradient and the active colour the selected one (see
   * TitlePaneBackground); information and question panes reuse this object.
   */
  public ColorUIResource getTitlePaneBackground() {
    if (titlePaneBackground == null) {
      titlePaneBackground = new TitlePaneBackground(colorTheme.getTitlePaneActiveBackground(), colorTheme.getTitlePaneInactiveBackground());
    }
    return titlePaneBackground;
  }
  
  public ColorUIResource getTitlePaneInformationBackground() {
    return getTitlePaneBackground();
  }
  
  public ColorUIResource getTitlePaneQuestionBackground() {
    return getTitlePaneBackground();
  }
  
  public ColorUIResource getTitlePaneErrorBackground() {
    // The property is checked on every call, not only when caching: once the error fill exists, a
    // style other than strong makes later calls return the plain title pane fill, and switching
    // back returns the cached error fill again.
    if (AlloyPropertyManager.isProperty("alloy.optionPaneStyle", "strong")) {
      if (titlePaneErrorBackground == null) {
        // Unlike the other fills, this one uses fixed RGB colours instead of the colour theme; the
        // first pair member becomes the selected fill, the second the standard fill.
        titlePaneErrorBackground = new TitlePaneBackground(new Color(224, 82, 72), new Color(246, 170, 165));
      }
      return titlePaneErrorBackground;
    }
    return getTitlePaneBackground();
  }

  public ColorUIResource getTitlePaneWarningBackground() {
    if (AlloyPropertyManager.isProperty("alloy.optionPaneStyle", "strong")) {
      if (titlePaneWarningBackground == null) {
        // Same pattern as the error fill, with its own fixed colour pair and cache field.
        titlePaneWarningBackground = new TitlePaneBackground(new Color(250, 214, 76), new Color(246, 232, 176));
      }
      return titlePaneWarningBackground;
    }
    return getTitlePaneBackground();
  }

  public ColorUIResource getToolBarBackground() {
    if (toolBarBackground == null) {
      toolBarBackground = new MenuToolBarBackground();
    }
    return toolBarBackground;
  }

  public ColorUIResource getTableHeaderBackground() {
    return getButtonBackground();
  }

  /**
   * Left and right tabs reuse this object; only top tabs get a fill of their own.
   */
  public ColorUIResource getTabbedPaneTabBottomBackground() {
    if (tabbedPaneTabBottomBackground == null) {
      tabbedPaneTabBottomBackground = new TabbedPaneTabBottomBackground();
    }
    return tabbedPaneTabBottomBackground;
  }

  public ColorUIResource getTabbedPaneTabLeftBackground() {
    return getTabbedPaneTabBottomBackground();
  }

  public ColorUIResource getTabbedPaneTabRightBackground() {
    return getTabbedPaneTabBottomBackground();
  }
  
  public ColorUIResource getTabbedPaneTabTopBackground() {
    if (tabbedPaneTabTopBackground == null) {
      tabbedPaneTabTopBackground = new TabbedPaneTabTopBackground();
    }
    return tabbedPaneTabTopBackground;
  }

  
/*** helper classes ***/
  
  private class TitlePaneBackground extends BackgroundFillColorUIResource {
    /**
     * colorInactive is passed to super and then read back as standardColor, so the standard
     * gradient starts from the inactive colour.
     */
    public TitlePaneBackground(final Color colorActive, final Color colorInactive) {
      super(colorInactive);
      final Color col1 = standardColor;
      final Color col1_1 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, -0.1f, 0, -0.15f);
      // Stops: col1 at 0 and its variant col1_1 at 0.9; col1_1 is also the GradientFillColor's
      // base colour.
      final ImmutableGradientDescriptor descr = new ImmutableGradientDescriptor(
          new Color[] {col1, col1_1}, new float[]{0, 0.9f});
      standardColor = new GradientFillColor(col1_1, descr);

      final Color col2 = colorActive;
      // The active colour gets a larger adjustment than the inactive one (-0.2 and -0.25 against
      // -0.1 and -0.15) and becomes the selected fill.
      final Color col2_2 = ColorUtilities.createHSLModifiedColor(col2, 0.0f, 0.0f, 0.0f, -0.2f, 0, -0.25f);
      final ImmutableGradientDescriptor descr2 = new ImmutableGradientDescriptor(
          new Color[] {col2, col2_2}, new float[]{0, 0.9f});
      selectedColor = new GradientFillColor(col2_2, descr2);

      // The disabled state is a flat theme colour, not a gradient.
      disabledColor = colorTheme.getDisabledControlBackground();
    }
  }
  
  private class TabbedPaneTabBottomBackground extends BackgroundFillColorUIResource {

    public TabbedPaneTabBottomBackground() {
      super (colorTheme.getStandardControlBackground());
      final Color col1 = standardColor;
      final Color col1_0 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, 0.0f, 0.02f, 0.1f);
      final Color col1_1 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, -0.6f, 0, -0.15f);
      // Three stops: col1_0 at 0, the base colour at 0.3 and col1_1 at 1.
      final ImmutableGradientDescriptor descr = new ImmutableGradientDescriptor(
          new Color[] {col1_0, col1, col1_1}, new float[]{0, 0.3f, 1});
      standardColor = new GradientFillColor(col1, descr);

      // A selected tab is painted in the flat base colour.
      selectedColor = col1;
      disabledColor = colorTheme.getDisabledControlBackground();
      // Same three colours as the standard gradient with the middle stop moved from 0.3 to 0.2;
      // this gradient replaces the theme's disabled colour assigned just above.
      final ImmutableGradientDescriptor descr2 = new ImmutableGradientDescriptor(
          new Color[] {col1_0, col1, col1_1}, new float[]{0, 0.2f, 1});
      disabledColor = new GradientFillColor(col1, descr2);
      
      // Rollover moves the first two stops to 0.1 and 0.4, keeping the same colours.
      final ImmutableGradientDescriptor descr3 = new ImmutableGradientDescriptor(
          new Color[] {col1_0, col1, col1_1}, new float[]{0.1f, 0.4f, 1});
      rolloverColor = new GradientFillColor(col1, descr3);
    }    
  }

  private class TabbedPaneTabTopBackground extends BackgroundFillColorUIResource {

    public TabbedPaneTabTopBackground() {
      // Standard and rollover gradients match the bottom tab; only the selected and disabled
      // states differ.
      super(colorTheme.getStandardControlBackground());
      final Color col1 = standardColor;
      final Color col1_0 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, 0.0f, 0.02f, 0.1f);
      final Color col1_1 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, -0.6f, 0, -0.15f);
      final ImmutableGradientDescriptor descr = new ImmutableGradientDescriptor(
          new Color[] {col1_0, col1, col1_1 }, new float[]{0, 0.3f, 1});
      standardColor = new GradientFillColor(col1, descr);

      // Selected is fetched from the colour theme again rather than reusing col1.
      selectedColor = colorTheme.getStandardControlBackground();
      disabledColor = colorTheme.getDisabledControlBackground();
      // Disabled is a two-stop gradient from the base colour straight to col1_1, without the
      // col1_0 stop.
      final ImmutableGradientDescriptor descr2 = new ImmutableGradientDescriptor(
          new Color[] {col1, col1_1}, new float[]{0, 1});
      disabledColor = new GradientFillColor(col1, descr2);
      
      final ImmutableGradientDescriptor descr3 = new ImmutableGradientDescriptor(
          new Color[] {col1_0, col1, col1_1 }, new float[]{0.1f, 0.4f, 1});
      rolloverColor = new GradientFillColor(col1, descr3);
    }    
  }

  private class MenuToolBarBackground extends BackgroundFillColorUIResource {
    public MenuToolBarBackground() {
      super(colorTheme.getStandardControlBackground());
      final Color col1 = standardColor;
      final Color col1_1 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, -0.1f, 0, -0.05f);
      final Color col1_2 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, 0, 0, 0.07f);
      // Two stops, col1_2 at 0 and col1_1 at 1; the base col1 is not a stop, only the
      // GradientFillColor's base colour.
      final ImmutableGradientDescriptor descr1 = new ImmutableGradientDescriptor(
          new Color[] {col1_2, col1_1 }, new float[] {0, 1});
      standardColor = new GradientFillColor(col1, descr1);

      disabledColor = colorTheme.getDisabledControlBackground();
    }
  }

  private class ProgressBarCellBackground extends BackgroundFillColorUIResource {

    public ProgressBarCellBackground() {
      // Starts from the contrast background, not the standard background the progress bar track
      // uses.
      super(colorTheme.getContrastControlBackground());
      final Color col1 = standardColor;
      final Color col1_1 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, -0.2f, 0, -0.17f);
      final Color col1_2 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, 0, 0, 0.03f);
      // Stops: col1 at 0, col1_2 at 0.3 and col1_1 at 1.
      final ImmutableGradientDescriptor descr1 = new ImmutableGradientDescriptor(
          new Color[] {col1, col1_2, col1_1}, new float[] {0, 0.3f, 1});
      standardColor = new GradientFillColor(col1, descr1);

      disabledColor = colorTheme.getDisabledControlBackground();
    }
  }

  private class ScrollBarThumbBackground extends BackgroundFillColorUIResource {

    public ScrollBarThumbBackground() {
      super(colorTheme.getContrastControlBackground());
      final Color col1 = standardColor;
      // Variants here come from alphaBlend with the theme's light and shadow colours instead of
      // createHSLModifiedColor.
      final Color col1_1 = ColorUtilities.alphaBlend(colorTheme.getLight(), col1, 48);
      final Color col1_2 = ColorUtilities.alphaBlend(colorTheme.getShadow(), col1, 32);
      final ImmutableGradientDescriptor descr1 = new ImmutableGradientDescriptor(
          new Color[] {col1, col1_1, col1_2}, new float[] {0, 0.2f, 1});
      standardColor = new GradientFillColor(col1, descr1);

      // Pressed reverses the standard stop order, col1_2 first and col1 last, with the middle stop
      // at 0.8 mirroring 0.2.
      final ImmutableGradientDescriptor descr2 = new ImmutableGradientDescriptor(
          new Color[] {col1_2, col1_1, col1 }, new float[]{0, 0.8f, 1});
      pressedColor = new GradientFillColor(col1, descr2);
      disabledColor = colorTheme.getDisabledControlBackground();
      
      // Rollover blends the light colour with 80 instead of 48; its stop positions and end colours
      // match the standard gradient.
      final Color col1_3 = ColorUtilities.alphaBlend(colorTheme.getLight(), col1, 80);
      final ImmutableGradientDescriptor descr3 = new ImmutableGradientDescriptor(
          new Color[] {col1, col1_3, col1_2 }, new float[]{0, 0.2f, 1});
      rolloverColor = new GradientFillColor(col1, descr3);
    }
  }
  
  private class ScrollBarBackground extends BackgroundFillColorUIResource {
    public ScrollBarBackground() {
      super(colorTheme.getStandardControlBackground());
      // col1 is a variant of the theme background, not the background itself, and is the base of
      // the standard gradient.
      Color col1 = ColorUtilities.createHSLModifiedColor(standardColor, 0.0f, 0.0f, 0.0f, 0f, 0.0f, 0.5f);
      final Color col1_1 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.08f);
      final Color col1_2 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, -0.3f, 0.0f, -0.08f);
      final ImmutableGradientDescriptor descr = new ImmutableGradientDescriptor(
          new Color[] {col1_2, col1_1, col1 }, new float[]{0, 0.7f, 1});
      standardColor = new GradientFillColor(col1, descr);

      // Reads standardColor after it was replaced above, so col1_3 derives from the
      // GradientFillColor rather than the theme colour; moving this line above the reassignment
      // would change the disabled fill.
      final Color col1_3 = ColorUtilities.createHSLModifiedColor(standardColor, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.8f);
      final Color col1_4 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.11f);
      final Color col1_5 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, -0.2f, 0.0f, -0.05f);
      final ImmutableGradientDescriptor descr2 = new ImmutableGradientDescriptor(
          new Color[] {col1_5, col1_4, col1_3}, new float[]{0, 0.7f, 1});
      // col1_3 serves both as the last stop and as the base colour of the disabled fill.
      disabledColor = new GradientFillColor(col1_3, descr2);
    }    
  }
  
  private class ProgressBarBackground extends BackgroundFillColorUIResource {

    public ProgressBarBackground() {
      super(colorTheme.getStandardControlBackground());
      final Color col1 = standardColor;
      final Color col1_1 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.15f);
      final Color col1_2 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, -0.3f, 0.0f, -0.05f);
      // Same stop layout as the scroll bar track (0, 0.7, 1) but built straight from the theme
      // background.
      final ImmutableGradientDescriptor descr = new ImmutableGradientDescriptor(
          new Color[] {col1_2, col1_1, col1 }, new float[]{0, 0.7f, 1});
      standardColor = new GradientFillColor(col1, descr);

      disabledColor = colorTheme.getDisabledControlBackground();
    }    
  }

  private class ButtonBackground extends BackgroundFillColorUIResource {

    public ButtonBackground() {
      super(colorTheme.getStandardControlBackground());
      final Color col1 = standardColor;
      // Eight variants of the base colour feed five fills; standard and rollover share stops 0,
      // 0.25, 0.6 and 1 and differ only in the colours placed at them.
      final Color col1_1 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, -0.4f, -0.1f, 0);
      final Color col1_2 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, 0, 0.06f, 0);
      final Color col1_3 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, 0, 0.12f, 0);
      final Color col1_4 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, 0, 0.08f, 0);
      final Color col1_5 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, 0, 0.14f, 0);
      final Color col1_6 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, -0.5f, -0.12f, 0);
      final Color col1_7 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, -0.4f, 0, -0.15f);
      final Color col1_8 = ColorUtilities.createHSLModifiedColor(col1, 0.0f, 0.0f, 0.0f, -0.7f, 0, -0.3f);
      final ImmutableGradientDescriptor descr2 = new ImmutableGradientDescriptor(
          new Color[] {col1_3, col1_2, col1, col1_1}, new float[]{0, 0.25f, 0.6f, 1});
      standardColor = new GradientFillColor(col1, descr2);

      final ImmutableGradientDescriptor descr3 = new ImmutableGradientDescriptor(
          new Color[] {col1_5, col1_4, col1, col1_6}, new float[]{0, 0.25f, 0.6f, 1});
      rolloverColor = new GradientFillColor(col1, descr3);
      
      // Pressed uses three stops and starts from col1_1, the colour that ends the standard
      // gradient.
      final ImmutableGradientDescriptor descr4 = new ImmutableGradientDescriptor(
          new Color[] {col1_1, col1, col1_2}, new float[]{0, 0.7f, 1});
      pressedColor = new GradientFillColor(col1, descr4);

      // Selected runs from col1_8 to col1_7 and does not include the base colour.
      final ImmutableGradientDescriptor descr5 = new ImmutableGradientDescriptor(
          new Color[] {col1_8, col1_7}, new float[]{0, 1});
      selectedColor = new GradientFillColor(col1, descr5);
      
      disabledColor = colorTheme.getDisabledControlBackground();
      // Must follow the disabledColor assignment, because the shade is derived from it.
      final Color disabledShade = ColorUtilities.createHSLModifiedColor(disabledColor, 0f, 0f, 0f, -0.3f, 0f, -0.1f);
      // Only two stops, at 0 and 0.7.
      final ImmutableGradientDescriptor descr6 = new ImmutableGradientDescriptor(
          new Color[] {disabledShade, disabledColor }, new float[]{0, 0.7f});
      disabledSelectedColor = new GradientFillColor(disabledColor, descr6);
    }    
  }  
}
