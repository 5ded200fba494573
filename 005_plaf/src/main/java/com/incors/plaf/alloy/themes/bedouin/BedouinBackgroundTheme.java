/*
 * Gives the Bedouin theme its own gradient fill for scroll bar thumbs and hands the same fill back
 * for progress bar cells, inheriting every other background. The inner fill class is created on
 * the first getter call and reads the inherited colorTheme for its base and disabled colors. It is
 * then cached, so both getters return one shared instance.
 */
package com.incors.plaf.alloy.themes.bedouin;

import com.incors.plaf.BackgroundFillColorUIResource;
import com.incors.plaf.GradientFillColor;
import com.incors.plaf.ImmutableGradientDescriptor;
import com.incors.plaf.alloy.AlloyColorTheme;
import com.incors.plaf.alloy.DefaultAlloyBackgroundTheme;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.plaf.ColorUIResource;

public class BedouinBackgroundTheme extends DefaultAlloyBackgroundTheme implements Serializable
{
  /**
   * Null until the first call to getScrollBarThumbBackground, then reused for good.
   */
  private ColorUIResource scrollBarThumbBackground;

  public BedouinBackgroundTheme(AlloyColorTheme colors)
  {
		super(colors);
	}

public ColorUIResource getScrollBarThumbBackground() {

    if (scrollBarThumbBackground == null)
      scrollBarThumbBackground = new ScrollBarThumbBackground();

    return scrollBarThumbBackground;

  }

  /**
   * Shares the thumb's cached object, so a change to the thumb fill also changes progress bar
   * cells.
   */
  public ColorUIResource getProgressBarCellBackground() {
    return getScrollBarThumbBackground();
  }

/*
 * Background fill for scrollbar thumbs and progress bar cells
 */
  private class ScrollBarThumbBackground extends BackgroundFillColorUIResource {

    /**
     * Sets the inherited standard, pressed and rollover fields to gradients over the standard
     * control background. Disabled is left as the theme's flat disabled color.
     */
    public ScrollBarThumbBackground() {
      super(colorTheme.getStandardControlBackground());

      ColorUIResource controlColor = colorTheme.getStandardControlBackground();

      Color stdStop1 = new Color(0xbbc5cc);
      Color stdStop2 = new Color(0xbec8cc);
      Color stdStop3 = new Color(0xb4bcbe);
      Color stdStop4 = new Color(0xabb1b0);
      Color stdStop5 = new Color(0xa1a5a1);

      Color pressedStop1 = new Color(0xafb4b3);
      Color pressedStop2 = new Color(0xb5bcbd);
      Color pressedStop3 = new Color(0xbac1c3);
      Color pressedStop4 = new Color(0xbfc7ca);
      Color pressedStop5 = new Color(0xc5ced3);

      Color rolloverStop1 = new Color(0xc3cdd4);
      Color rolloverStop2 = new Color(0xc6cfd5);
      Color rolloverStop3 = new Color(0xb9c0c2);
      Color rolloverStop4 = new Color(0xaeb3b2);
      Color rolloverStop5 = new Color(0xa5a8a3);

      // All three gradients use the same five fractions, 0, 0.2, 0.5, 0.8 and 1, and differ only
      // in color. Each color array therefore also holds five entries, matched to the fractions by
      // index.
      ImmutableGradientDescriptor standard = new ImmutableGradientDescriptor(
          new Color[] {stdStop1, stdStop2, stdStop3, stdStop4, stdStop5},
          new float[] {0f, 0.2f, 0.5f, 0.8f, 1f}
      );
      standardColor = new GradientFillColor(controlColor, standard);


      ImmutableGradientDescriptor pressed = new ImmutableGradientDescriptor(
          new Color[] {pressedStop1, pressedStop2, pressedStop3, pressedStop4, pressedStop5},
          new float[] {0f, 0.2f, 0.5f, 0.8f, 1f}
      );
      pressedColor = new GradientFillColor(controlColor, pressed);

      ImmutableGradientDescriptor rollover = new ImmutableGradientDescriptor(
            new Color[] {rolloverStop1, rolloverStop2, rolloverStop3, rolloverStop4, rolloverStop5},
            new float[] {0f, 0.2f, 0.5f, 0.8f, 1f}
     );
      rolloverColor = new GradientFillColor(controlColor, rollover);

      disabledColor = colorTheme.getDisabledControlBackground();

    }

  }

}
