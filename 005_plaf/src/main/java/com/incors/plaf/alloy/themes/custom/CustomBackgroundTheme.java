/*
 * Supplies Alloy look-and-feel backgrounds that, when the glass option is on, are gradient fills
 * built from the color theme instead of the inherited defaults. Each glass getter builds its fill
 * object on the first request and returns that same object afterwards. With the option off, the
 * requests go to DefaultAlloyBackgroundTheme. The fill classes are inner classes that read the
 * enclosing theme's colorTheme in their constructors. Each derives a base and a shadow color by
 * HSL changes, mixes them through createColor into stop colors, and pairs those with fractions in
 * an ImmutableGradientDescriptor, one gradient per control state.
 */
package com.incors.plaf.alloy.themes.custom;

import com.incors.plaf.BackgroundFillColorUIResource;
import com.incors.plaf.GradientFillColor;
import com.incors.plaf.ImmutableGradientDescriptor;
import com.incors.plaf.alloy.AlloyColorTheme;
import com.incors.plaf.alloy.DefaultAlloyBackgroundTheme;
import com.incors.plaf.alloy.graphics.ColorUtilities;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

class CustomBackgroundTheme extends DefaultAlloyBackgroundTheme {

    /**
     * Set only by the constructor, so a theme chooses once between the glass fills and the
     * inherited ones.
     */
    private boolean isGlassEffect;
    /**
     * Caches for the glass fills. Each is created on the first glass-mode request and then
     * returned unchanged, so callers share one object; they stay null when the glass option is
     * off.
     */
    private ColorUIResource buttonBackground;
    private ColorUIResource scrollBarThumbBackground;
    private ColorUIResource progressBarCellBackground;
    private ColorUIResource tabbedPaneTabBottomBackground;
    private ColorUIResource tabbedPaneTabTopBackground;

    /**
     * The superclass keeps colorTheme, which every inner fill class reads when it is built.
     */
    public CustomBackgroundTheme(AlloyColorTheme colorTheme, boolean isGlassEffect) {
        super(colorTheme);
        this.isGlassEffect = isGlassEffect;
    }

    /**
     * With glass on, this builds ButtonGlassBackground on the first call and returns the same
     * instance afterwards. With it off, the inherited button background is returned and the cache
     * is left null.
     */
    public ColorUIResource getButtonBackground() {
        if(isGlassEffect) {
            if(buttonBackground == null)
                buttonBackground = new ButtonGlassBackground();
            return buttonBackground;
        }
        else
            return super.getButtonBackground();
    }

    public ColorUIResource getScrollBarThumbBackground() {
        if(isGlassEffect) {
            if (scrollBarThumbBackground == null)
                scrollBarThumbBackground = new ScrollBarThumbGlassBackground();
            return scrollBarThumbBackground;
        }
        else
            return super.getScrollBarThumbBackground();
    }

    /**
     * The progress bar cell gets its own ScrollBarThumbGlassBackground. It therefore has the
     * scroll bar thumb's gradients, but it is a separate object from the one cached in
     * scrollBarThumbBackground.
     */
    public ColorUIResource getProgressBarCellBackground() {
        if(isGlassEffect) {
            if (progressBarCellBackground == null)
                progressBarCellBackground = new ScrollBarThumbGlassBackground();
            return progressBarCellBackground;
        }
        else
            return super.getProgressBarCellBackground();
    }

    public ColorUIResource getTabbedPaneTabBottomBackground() {
        if(isGlassEffect) {
            if (tabbedPaneTabBottomBackground == null)
                tabbedPaneTabBottomBackground = new TabbedPaneTabBottomBackground();
            return tabbedPaneTabBottomBackground;
        }
        else
            return super.getTabbedPaneTabBottomBackground();
    }

    /**
     * Delegates to the bottom getter, so in glass mode the left, right and bottom tabs all get the
     * one cached TabbedPaneTabBottomBackground. With glass off, they get the superclass's bottom
     * background, not its left or right one.
     */
    public ColorUIResource getTabbedPaneTabLeftBackground() {
        return getTabbedPaneTabBottomBackground();
    }

    public ColorUIResource getTabbedPaneTabRightBackground() {
        return getTabbedPaneTabBottomBackground();
    }

    public ColorUIResource getTabbedPaneTabTopBackground() {
        if(isGlassEffect) {
            if (tabbedPaneTabTopBackground == null)
                tabbedPaneTabTopBackground = new TabbedPaneTabTopBackground();
            return tabbedPaneTabTopBackground;
        }
        else
            return super.getTabbedPaneTabTopBackground();
    }


    /**
     * Fills four gradient states from the standard control background (standard, rollover, pressed
     * and selected) and also sets a plain disabled color.
     */
    private class ButtonGlassBackground extends BackgroundFillColorUIResource {

        public ButtonGlassBackground() {
            super(colorTheme.getStandardControlBackground());
            // base is the theme's standard control background after createHSLModifiedColor, and
            // shadow is derived from base in turn. Every stop below is a mix of this pair.
            Color base = ColorUtilities.createHSLModifiedColor(colorTheme.getStandardControlBackground(), 0, 0f, 0, 0, 0, 0.6f);
            Color shadow = ColorUtilities.createHSLModifiedColor(base, 0, 0f, 0, -0.4f, 0, -0.3f);

            // Each stop is createColor(base, shadow, alpha, whiteBlend). For c3, alpha 35 becomes
            // 255*35/100 = 89 and whiteBlend 40 becomes 102 after integer division.
            Color c1 = createColor(base, shadow, 0, 70);
            Color c2 = createColor(base, shadow, 10, 75);
            Color c3 = createColor(base, shadow, 35, 40);
            Color c4 = createColor(base, shadow, 40, 0);
            Color c5 = createColor(base, shadow, 100, 20);

            // Colors and fractions pair by index, so both arrays must have the same length. c3 and
            // c4 both sit at 0.45.
            ImmutableGradientDescriptor gradientDescriptor = new ImmutableGradientDescriptor(
						new Color[] {c1, c2, c3, c4, c5},
						new float[] {0, 0.1f, 0.45f, 0.45f, 1f});
            standardColor = new GradientFillColor(base, gradientDescriptor);


            // Rollover starts from a further modified base and gets its own shadow, which is
            // derived from rolloverBase rather than reused from shadow.
            Color rolloverBase = ColorUtilities.createHSLModifiedColor(base, 0, 0f, 0, 0, 0, 0.05f);
            Color rolloverShadow = ColorUtilities.createHSLModifiedColor(rolloverBase, 0, 0f, 0, 0, 0, -0.3f);

            c1 = createColor(rolloverBase, rolloverShadow, 0, 65);
            c2 = createColor(rolloverBase, rolloverShadow, 10, 70);
            c3 = createColor(rolloverBase, rolloverShadow, 45, 30);
            c4 = createColor(rolloverBase, rolloverShadow, 55, 0);
            c5 = createColor(rolloverBase, rolloverShadow, 100, 20);

            gradientDescriptor = new ImmutableGradientDescriptor(
						new Color[] {c1, c2, c3, c4, c5},
						new float[] {0, 0.1f, 0.45f, 0.45f, 1f});
            rolloverColor = new GradientFillColor(rolloverBase, gradientDescriptor);


            // Pressed uses six stops over the standard base and shadow, reaching alpha 80 at
            // fraction 0.8 and alpha 100 at the end.
            c1 = createColor(base, shadow, 0, 60);
            c2 = createColor(base, shadow, 10, 50);
            c3 = createColor(base, shadow, 20, 27);
            c4 = createColor(base, shadow, 30, 15);
            c5 = createColor(base, shadow, 80, 30);
            Color c6 = createColor(base, shadow, 100, 10);

            gradientDescriptor = new ImmutableGradientDescriptor(
						new Color[] {c1, c2, c3, c4, c5, c6},
						new float[] {0, 0.1f, 0.15f, 0.3f, 0.8f, 1f});
            pressedColor = new GradientFillColor(base, gradientDescriptor);


            // Selected reuses the pressed fractions with different mixes and ends on alpha 80 with
            // whiteBlend 0.
            c1 = createColor(base, shadow, 0, 20);
            c2 = createColor(base, shadow, 5, 40);
            c3 = createColor(base, shadow, 15, 27);
            c4 = createColor(base, shadow, 20, 15);
            c5 = createColor(base, shadow, 60, 30);
            c6 = createColor(base, shadow, 80, 0);

            gradientDescriptor = new ImmutableGradientDescriptor(
						new Color[] {c1, c2, c3, c4, c5, c6},
						new float[] {0, 0.1f, 0.15f, 0.3f, 0.8f, 1f});
            selectedColor = new GradientFillColor(base, gradientDescriptor);

            // Disabled is not a gradient; it is taken straight from the color theme.
            disabledColor = colorTheme.getDisabledControlBackground();
        }

        /**
         *
         * @param color1
         *        base color
         * @param color2
         *        alpha blend mask color
         * @param alpha
         *        alpha blend level in percent (100 = totally opaque)
         * @param whiteBlend
         *        whiteBlend level in percent (100 = totally white)
         * @return color
         */
        private Color createColor(Color color1, Color color2, int alpha, int whiteBlend) {
            // First mixes color1 with color2, then mixes white with that result. Both percents
            // become 0 to 255 levels by truncating integer math, so 75 gives 191 and 100 gives
            // 255.
            Color tmp = ColorUtilities.alphaBlend(color1, color2, 255 * alpha / 100);
            return ColorUtilities.alphaBlend(Color.white, tmp, 255 * whiteBlend / 100);
        }
    }


    /**
     * Builds standard, rollover and pressed gradients from the theme's contrast control
     * background. The superclass constructor still receives the standard control background.
     */
    private class ScrollBarThumbGlassBackground extends BackgroundFillColorUIResource {

        public ScrollBarThumbGlassBackground() {
            super(colorTheme.getStandardControlBackground());

            ColorUIResource cycleColor = colorTheme.getContrastControlBackground();
            Color base = ColorUtilities.createHSLModifiedColor(cycleColor, 0, 0f, 0, 0.2f, 0, 0.5f);
            Color shadow = ColorUtilities.createHSLModifiedColor(base, 0, 0f, 0, -0.3f, 0, -0.6f);

            Color c1 = createColor(base, shadow, 0, 65);
            Color c2 = createColor(base, shadow, 10, 70);
            Color c3 = createColor(base, shadow, 40, 20);
            Color c4 = createColor(base, shadow, 40, 0);
            Color c5 = createColor(base, shadow, 90, 0);

            ImmutableGradientDescriptor gradientDescriptor = new ImmutableGradientDescriptor(
						new Color[] {c1, c2, c3, c4, c5},
						new float[] {0, 0.1f, 0.45f, 0.45f, 0.8f});
            standardColor = new GradientFillColor(base, gradientDescriptor);


            // Rollover is derived afresh from cycleColor with its own HSL changes rather than from
            // base. Its shadow comes from rolloverBase.
            Color rolloverBase = ColorUtilities.createHSLModifiedColor(cycleColor, 0, 0f, 0, 0.2f, 0, 0.6f);
            Color rolloverShadow = ColorUtilities.createHSLModifiedColor(rolloverBase, 0, 0f, 0, -0.3f, 0, -0.5f);

            c1 = createColor(rolloverBase, rolloverShadow, 0, 65);
            c2 = createColor(rolloverBase, rolloverShadow, 10, 70);
            c3 = createColor(rolloverBase, rolloverShadow, 40, 20);
            c4 = createColor(rolloverBase, rolloverShadow, 40, 0);
            c5 = createColor(rolloverBase, rolloverShadow, 90, 0);

            gradientDescriptor = new ImmutableGradientDescriptor(
						new Color[] {c1, c2, c3, c4, c5},
						new float[] {0, 0.1f, 0.45f, 0.45f, 0.8f});
            rolloverColor = new GradientFillColor(rolloverBase, gradientDescriptor);

            // Pressed begins at alpha 20 with whiteBlend 35, not at 0 with 65, and its two stops
            // at 0.35 replace the 0.45 pair.
            c1 = createColor(base, shadow, 20, 35);
            c2 = createColor(base, shadow, 35, 30);
            c3 = createColor(base, shadow, 50, 10);
            c4 = createColor(base, shadow, 50, 0);
            c5 = createColor(base, shadow, 90, 0);

            gradientDescriptor = new ImmutableGradientDescriptor(
						new Color[] {c1, c2, c3, c4, c5},
						new float[] {0, 0.1f, 0.35f, 0.35f, 1f});
            pressedColor = new GradientFillColor(base, gradientDescriptor);

            disabledColor = colorTheme.getDisabledControlBackground();
        }

        /**
         *
         * @param color1
         *        base color
         * @param color2
         *        alpha blend mask color
         * @param alpha
         *        alpha blend level in percent (100 = totally opaque)
         * @param whiteBlend
         *        whiteBlend level in percent (100 = totally white)
         * @return color
         */
        private Color createColor(Color color1, Color color2, int alpha, int whiteBlend) {
            Color tmp = ColorUtilities.alphaBlend(color1, color2, 255 * alpha / 100);
            return ColorUtilities.alphaBlend(Color.white, tmp, 255 * whiteBlend / 100);
        }
    }


    /**
     * Holds the top tab's gradients flipped end to end: the stop colors run in reverse order and
     * the fractions are mirrored, so 0.1 becomes 0.9 and 0.35 becomes 0.65. Only the standard,
     * rollover and disabled colors are assigned here.
     */
    private class TabbedPaneTabBottomBackground extends BackgroundFillColorUIResource {

        public TabbedPaneTabBottomBackground() {
            super(colorTheme.getStandardControlBackground());
            Color base = ColorUtilities.createHSLModifiedColor(colorTheme.getStandardControlBackground(), 0, 0f, 0, 0, 0, 0.6f);
            Color shadow = ColorUtilities.createHSLModifiedColor(base, 0, 0f, 0, -0.4f, 0, -0.3f);

            Color c1 = createColor(base, shadow, 100, 20);
            Color c2 = createColor(base, shadow, 40, 0);
            Color c3 = createColor(base, shadow, 35, 40);
            Color c4 = createColor(base, shadow, 10, 75);
            Color c5 = createColor(base, shadow, 0, 70);

            ImmutableGradientDescriptor gradientDescriptor = new ImmutableGradientDescriptor(
						new Color[] {c1, c2, c3, c4, c5},
						new float[] {0, 0.65f, 0.65f, 0.9f, 1f});
            standardColor = new GradientFillColor(base, gradientDescriptor);


            // base and shadow are reassigned for the rollover state, so shadow is computed from
            // the new base. The rollover GradientFillColor gets this new base, not the one behind
            // standardColor.
            base = ColorUtilities.createHSLModifiedColor(base, 0, 0f, 0, 0, 0, 0.05f);
            shadow = ColorUtilities.createHSLModifiedColor(base, 0, 0f, 0, 0, 0, -0.3f);

            c1 = createColor(base, shadow, 100, 20);
            c2 = createColor(base, shadow, 55, 0);
            c3 = createColor(base, shadow, 45, 30);
            c4 = createColor(base, shadow, 10, 70);
            c5 = createColor(base, shadow, 0, 65);

            gradientDescriptor = new ImmutableGradientDescriptor(
						new Color[] {c1, c2, c3, c4, c5},
						new float[] {0, 0.65f, 0.65f, 0.9f, 1f});
            rolloverColor = new GradientFillColor(base, gradientDescriptor);

            disabledColor = colorTheme.getDisabledControlBackground();
        }

        /**
         *
         * @param color1
         *        base color
         * @param color2
         *        alpha blend mask color
         * @param alpha
         *        alpha blend level in percent (100 = totally opaque)
         * @param whiteBlend
         *        whiteBlend level in percent (100 = totally white)
         * @return color
         */
        private Color createColor(Color color1, Color color2, int alpha, int whiteBlend) {
            // This is the same two-step mix as in the other fill classes. For example, alpha 10
            // becomes 25 and whiteBlend 70 becomes 178.
            Color tmp = ColorUtilities.alphaBlend(color1, color2, 255 * alpha / 100);
            return ColorUtilities.alphaBlend(Color.white, tmp, 255 * whiteBlend / 100);
        }
    }


    /**
     * Uses the button's standard and rollover stop colors but places the repeated fraction at 0.35
     * instead of 0.45. Pressed and selected are not assigned.
     */
    private class TabbedPaneTabTopBackground extends BackgroundFillColorUIResource {

        public TabbedPaneTabTopBackground() {
            super(colorTheme.getStandardControlBackground());
            Color base = ColorUtilities.createHSLModifiedColor(colorTheme.getStandardControlBackground(), 0, 0f, 0, 0, 0, 0.6f);
            Color shadow = ColorUtilities.createHSLModifiedColor(base, 0, 0f, 0, -0.4f, 0, -0.3f);

            Color c1 = createColor(base, shadow, 0, 70);
            Color c2 = createColor(base, shadow, 10, 75);
            Color c3 = createColor(base, shadow, 35, 40);
            Color c4 = createColor(base, shadow, 40, 0);
            Color c5 = createColor(base, shadow, 100, 20);

            ImmutableGradientDescriptor gradientDescriptor = new ImmutableGradientDescriptor(
						new Color[] {c1, c2, c3, c4, c5},
						new float[] {0, 0.1f, 0.35f, 0.35f, 1f});
            standardColor = new GradientFillColor(base, gradientDescriptor);


            // The reassignment means the rollover shadow follows the modified base, and the
            // earlier base is no longer reachable after this line.
            base = ColorUtilities.createHSLModifiedColor(base, 0, 0f, 0, 0, 0, 0.05f);
            shadow = ColorUtilities.createHSLModifiedColor(base, 0, 0f, 0, 0, 0, -0.3f);

            c1 = createColor(base, shadow, 0, 65);
            c2 = createColor(base, shadow, 10, 70);
            c3 = createColor(base, shadow, 45, 30);
            c4 = createColor(base, shadow, 55, 0);
            c5 = createColor(base, shadow, 100, 20);

            gradientDescriptor = new ImmutableGradientDescriptor(
						new Color[] {c1, c2, c3, c4, c5},
						new float[] {0, 0.1f, 0.35f, 0.35f, 1f});
            rolloverColor = new GradientFillColor(base, gradientDescriptor);

            disabledColor = colorTheme.getDisabledControlBackground();
        }

        /**
         *
         * @param color1
         *        base color
         * @param color2
         *        alpha blend mask color
         * @param alpha
         *        alpha blend level in percent (100 = totally opaque)
         * @param whiteBlend
         *        whiteBlend level in percent (100 = totally white)
         * @return color
         */
        private Color createColor(Color color1, Color color2, int alpha, int whiteBlend) {
            Color tmp = ColorUtilities.alphaBlend(color1, color2, 255 * alpha / 100);
            return ColorUtilities.alphaBlend(Color.white, tmp, 255 * whiteBlend / 100);
        }
    }
}
