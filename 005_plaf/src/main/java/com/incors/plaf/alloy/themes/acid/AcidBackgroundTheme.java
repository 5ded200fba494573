/*
 * Gives the Acid theme its own gradient fill for scroll bar thumbs and reuses that same fill for
 * progress bar cells. All other backgrounds come from the inherited default theme. The fill is an
 * inner class that is built lazily on the first getter call. It reads the outer theme's inherited
 * colorTheme for its base and disabled colors, and it is cached so both getters share one
 * instance.
 */
package com.incors.plaf.alloy.themes.acid;

import com.incors.plaf.BackgroundFillColorUIResource;
import com.incors.plaf.GradientFillColor;
import com.incors.plaf.ImmutableGradientDescriptor;
import com.incors.plaf.alloy.AlloyColorTheme;
import com.incors.plaf.alloy.DefaultAlloyBackgroundTheme;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

public class AcidBackgroundTheme extends DefaultAlloyBackgroundTheme
{
    /**
     * Null until getScrollBarThumbBackground first runs; after that it holds the one shared fill.
     */
    private ColorUIResource scrollBarThumbBackground;

    public AcidBackgroundTheme(AlloyColorTheme colors)
      {
         super(colors);
      }

public ColorUIResource getScrollBarThumbBackground() {

    if (scrollBarThumbBackground == null)
      scrollBarThumbBackground = new ScrollBarThumbBackground();

    return scrollBarThumbBackground;

  }

  /**
   * Returns the very object cached for scroll bar thumbs, so progress bar cells and thumbs paint
   * with identical gradients.
   */
  public ColorUIResource getProgressBarCellBackground() {
    return getScrollBarThumbBackground();
  }

/*
 * Background fill for scrollbar thumbs and progress bar cells
 */
  private class ScrollBarThumbBackground extends BackgroundFillColorUIResource {

    /**
     * Fills the state fields inherited from BackgroundFillColorUIResource. Standard, pressed and
     * rollover get gradients over the standard control background, and disabled gets the theme's
     * flat disabled color.
     */
    public ScrollBarThumbBackground() {
      super(colorTheme.getStandardControlBackground());

      ColorUIResource controlColor = colorTheme.getStandardControlBackground();

      Color stdStop1 = new Color(0xe0dfd7);
      Color stdStop2 = new Color(0xbbccaa);
      Color stdStop3 = new Color(0x919b73);
      Color stdStop4 = new Color(0x96a05f);
      Color stdStop5 = new Color(0xd7f08f);

      Color pressedStop1 = new Color(0xbcd185);
      Color pressedStop2 = new Color(0x9aa65f);
      Color pressedStop3 = new Color(0x9aa65f);
      Color pressedStop4 = new Color(0xbecd87);

      Color rolloverStop1 = new Color(0xd7f0a3);
      Color rolloverStop2 = new Color(0x9ba578);
      Color rolloverStop3 = new Color(0xa0aa69);
      Color rolloverStop4 = new Color(0xdff88c);

      // Colors pair with fractions by index, and both arrays here hold five entries. The stops run
      // from 0 to 1, with the closest spacing, 0.1, at the start.
      ImmutableGradientDescriptor standard = new ImmutableGradientDescriptor(
          new Color[] {stdStop1, stdStop2, stdStop3, stdStop4, stdStop5},
          new float[] {0f, 0.1f, 0.35f, 0.55f, 1f}
      );
      standardColor = new GradientFillColor(controlColor, standard);


      // The second and third pressed stops share one color, so the span from 0.35 to 0.55 keeps
      // that single color.
      ImmutableGradientDescriptor pressed = new ImmutableGradientDescriptor(
          new Color[] {pressedStop1, pressedStop2, pressedStop3, pressedStop4},
          new float[] {0f, 0.35f, 0.55f, 1f}
      );
      pressedColor = new GradientFillColor(controlColor, pressed);

      // The two middle rollover stops both sit at fraction 0.45, each with a different color.
      ImmutableGradientDescriptor rollover = new ImmutableGradientDescriptor(
          new Color[] { rolloverStop1, rolloverStop2, rolloverStop3, rolloverStop4},
          new float[] {0f, 0.45f, 0.45f, 1f}
      );
      rolloverColor = new GradientFillColor(controlColor, rollover);

      disabledColor = colorTheme.getDisabledControlBackground();

    }

  }

}
