package com.incors.plaf.alloy;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.plaf.ColorUIResource;

/**
 * AlloyColorTheme is the abstract class that represents a color theme for the Alloy look and feel.
 */
public abstract class AlloyColorTheme implements Serializable
{
  /**
   * These constants are shared by all themes and serve as the fixed defaults for light, shadow,
   * text and title pane colors.
   */
  protected static final ColorUIResource WHITE       = new ColorUIResource(Color.white);
  protected static final ColorUIResource BLACK       = new ColorUIResource(Color.black);

    /**
     * Returns the background color for the large controls such as lists or tables.
     * @return the color to render the background of the contrast controls on.
     */
    public abstract ColorUIResource getContrastControlBackground();

    /**
     * Return the highlight color for prominent GUI elements (such as selected window borders)
     * in the LAF.
     * @return the Color to highlight controls on the LAF.
     */
    public abstract ColorUIResource getContrastControlHighlight(boolean isFrameActive);

    /**
     * Return the color that represents a shadow for prominent GUI elements (such as selected
     * window borders) in the LAF.
     * @return the Color to darken controls on the LAF.
     */
     public abstract ColorUIResource getContrastControlShadow(boolean isFrameActive);

    /**
     * Return the color that represents a dark shadow for prominent GUI elements (such as selected
     * window borders) in the LAF.
     * @return the Color to darken controls on the LAF.
     */
     public abstract ColorUIResource getContrastControlDarkShadow(boolean isFrameActive);

    /**
     * Returns the color to render borders for the large controls such as text fields.
     * @return the color to render the borders on large controls.
     */
    public abstract ColorUIResource getContrastControlBorder();

    /**
     * Returns the color to render the foreground of the contrast controls.
     * @return the color to render the text on large controls.
     */
    public abstract ColorUIResource getContrastControlForeground();

    /**
     * Returns the background color for the normal controls such as buttons.
     * @return the color to render the background of the standard controls on.
     */
    public abstract ColorUIResource getStandardControlBackground();

    /**
     * Return the highlight color for standard GUI elements in the LAF.
     * @return the Color to highlight controls on the LAF.
     */
    public abstract ColorUIResource getStandardControlHighlight(boolean hasFocus);

    /**
     * Return the color that represents a shadow for standard GUI elements in the LAF.
     * @return the Color to shadow controls on the LAF.
     */
    public abstract ColorUIResource getStandardControlShadow(boolean hasFocus);

    /**
     * Return the color that represents a dark shadow for standard GUI elements in the LAF.
     * @return the Color to shadow controls on the LAF.
     */
    public abstract ColorUIResource getStandardControlDarkShadow(boolean hasFocus);

    /**
     * Returns the color to render borders for the standard controls such as buttons.
     * @return the color to render the borders on standard controls.
     */
    public abstract ColorUIResource getStandardControlBorder();

    /**
     * Returns the color to render the foreground of the standard controls.
     * @return the color to render the text on standard controls.
     */
    public abstract ColorUIResource getStandardControlForeground();

    /**
     * Returns the color to render icons or other things that signal information.
     * @return the color to signal information.
     */
    public abstract ColorUIResource getInformationIndicatorColor();

    /**
     * Returns the color to render icons or other things that signal questions.
     * @return the color to signal questions.
     */
    public abstract ColorUIResource getQuestionIndicatorColor();

    /**
     * Returns the color to render icons or other things that signal warnings.
     * @return the color to signal warnings.
     */
    public abstract ColorUIResource getWarningIndicatorColor();

    /**
     * Returns the color to render icons or other things that signal errors.
     * @return the color to signal errors.
     */
    public abstract ColorUIResource getErrorIndicatorColor();

    /**
     * Returns the background color for the arrow controls such as scrollbars.
     * @return the color to render the background of the arrow controls on.
     */
    public ColorUIResource getArrowControlBackground()
    {
        // By default, arrow controls such as scrollbar buttons reuse the standard control colors.
        // Subclasses override these methods to style them separately.
        return getStandardControlBackground();
    }

    /**
     * Returns the color to render the foreground of the arrow controls.
     * @return the color to render the text on arrow controls.
     */
    public ColorUIResource getArrowControlForeground()
    {
        // The arrow glyph is drawn in the standard border color, not in the standard foreground
        // color.
        return getStandardControlBorder();
    }

    /**
     * Return the highlight color for GUI elements (such as the arrows on a scrollbar) in the
     * LAF.
     * @return the Color to highlight controls on the LAF.
     */
    public ColorUIResource getArrowControlHighlight(boolean hasFocus)
    {
        return getStandardControlHighlight(hasFocus);
    }

    /**
     * Return the color that represents a shadow for GUI elements (such as the arrows on a
     * scrollbar) in the LAF.
     * @return the Color to shadow controls on the LAF.
     */
    public ColorUIResource getArrowControlShadow(boolean hasFocus)
    {
        return getStandardControlShadow(hasFocus);
    }

    /**
     * Return the color that represents a dark shadow for GUI elements (such as the arrows on a
     * scrollbar) in the LAF.
     * @return the Color to shadow controls on the LAF.
     */
    public ColorUIResource getArrowControlDarkShadow(boolean hasFocus)
    {
        return getStandardControlDarkShadow(hasFocus);
    }

    /**
     * Returns the color to render the borders for the arrow controls.
     * @return the color to render the borders on arrow controls.
     */
    public ColorUIResource getArrowControlBorder()
    {
        return getStandardControlBorder();
    }

    /**
     * Returns the background color for the disabled controls.
     * @return the color to render the background of the disabled controls on.
     */
    public abstract ColorUIResource getDisabledControlBackground();

    /**
     * Returns the color to render the borders for the disabled controls.
     * @return the color to render the borders on disabled controls.
     */
    public abstract ColorUIResource getDisabledControlBorder();

    /**
     * Returns the color to render the foreground of the disabled controls.
     * @return the color to render the text on disabled controls.
     */
    public abstract ColorUIResource getDisabledControlForeground();

    /**
     * Return a white color.
     * @return a white color.
     */
    public ColorUIResource getLight()
    {
        // Returns the fixed white constant, not a color taken from the theme.
        return WHITE;
    }

    /**
     * Return a black color.
     * @return a black color.
     */
    public ColorUIResource getShadow()
    {
        return BLACK;
    }

    /**
     * Return the highlight color.
     */
    public abstract ColorUIResource getHighlightColor();

    /**
     * Return the dark highlight color.
     */
    public abstract ColorUIResource getDarkHighlightColor();

    /**
     * Return the color used to highlight the selected items.
     */
    public abstract ColorUIResource getSelectionColor();

    /**
     * Return the desktop color.
     * @return The desktop Color.
     */
    public abstract ColorUIResource getDesktopColor();

    /**
     * Return the color used in the context of hovering the mouse over it.
     */
    public abstract ColorUIResource getRolloverColor();

    /**
     * Return the color used to display the focus color. Returns by default the
     * dark highlight color.
     */
    public ColorUIResource getFocusColor()
    {
        // Overriding getDarkHighlightColor also changes the focus color, the info border and the
        // selected menu border, unless those are overridden too.
        return getDarkHighlightColor();
    }

    /**
     * Return the highlight color for text. Returns by default the standard
     * highlight color.
     */
    public ColorUIResource getTextHighlight()
    {
        // Overriding getHighlightColor also changes the info background and the selected menu
        // backgrounds.
        return getHighlightColor();
    }

    /**
     * Returns the text highlight text color. This is used when text is selected.
     * @return the highlighted text color.
     */
    public ColorUIResource getTextHighlightedText()
    {
        // Overriding getTextText changes the selected text, info popup text and selected menu text
        // together.
        return getTextText();
    }

    /**
     * Returns the text background colors - where the text is located
     * @return the text background color.
     */
    public ColorUIResource getTextBackground()
    {
        return WHITE;
    }

  /**
   * Returns the text colors
   * @return the text color.
   */
    public ColorUIResource getTextText()
    {
        return BLACK;
    }

  /**
   * Returns the text disabled text colors
   * @return the disabled text color.
   */
    public ColorUIResource getTextDisabledText()
    {
        // Disabled text follows the disabled control foreground, as disabled menu items do.
        return getDisabledControlForeground();
    }

    /**
     * Return the background color used for the info popups. Returns by default the
     * highlight color.
     */
    public ColorUIResource getInfoBackground()
    {
        return getHighlightColor();
    }

    /**
     * Return the border color of the info popups. Returns by default the dark
     * highlight color.
     */
    public ColorUIResource getInfoBorder()
    {
        return getDarkHighlightColor();
    }

    /**
     * Return the foreground color of the info popups. Returns by default the
     * highlighted text color.
     */
    public ColorUIResource getInfoForeground()
    {
        // Chained through getTextHighlightedText, which in turn falls back to getTextText.
        return getTextHighlightedText();
    }

    /**
     * Return the menu background color for the interface
     * @return The menu back color.
     */
    public abstract ColorUIResource getMenuBackground();

    /**
     * Return the menu text color for the interface
     */
    public ColorUIResource getMenuForeground()
    {
        // Menu text and accelerator text all use the standard control foreground by default.
        return getStandardControlForeground();
    }

    /**
     * Returns the menu border color of the menu frame.
     * @return The menu border color.
     */
    public ColorUIResource getMenuBorder()
    {
        return getStandardControlBorder();
    }

    /**
     * Return the color behind the menu icons
     */
    public ColorUIResource getMenuIconBackground()
    {
        return getMenuBackground();
    }

    /**
     * Return the menu border color for selected menu items
     */
    public ColorUIResource getMenuSelectedBorder()
    {
        return getDarkHighlightColor();
    }

    /**
     * Return the menu background for selected menu items
     * @return The menu selected back color.
     */
    public ColorUIResource getMenuSelectedBackground()
    {
        return getHighlightColor();
    }

    /**
     * Return the menu background for selected menu icon items
     */
    public ColorUIResource getMenuSelectedIconBackground()
    {
        return getHighlightColor();
    }

    /**
     * Return the menu text color for selected menu items
     * @return The menu selected foreground color.
     */
    public ColorUIResource getMenuSelectedForeground()
    {
        return getTextHighlightedText();
    }

    /**
     * Return the menu text color for disabled menu items
     */
    public ColorUIResource getMenuDisabledForeground()
    {
        return getDisabledControlForeground();
    }

    /**
     * Return the separator background color.
     */
    public ColorUIResource getSeparatorBackground()
    {
        // Both separator colors request the focused variant, passing true. Background takes the
        // shadow color and foreground takes the highlight color.
        return getStandardControlShadow(true);
    }

    /**
     * Return the separator foreground color.
     * @return The separator foreground color.
     */
    public ColorUIResource getSeparatorForeground()
    {
        return getStandardControlHighlight(true);
    }

    /**
     * Returns the foreground color for the accelerator texts in the menus.
     */
    public ColorUIResource getAcceleratorForeground()
    {
        return getStandardControlForeground();
    }

    /**
     * Returns the foreground color of the selected item menu accelerator texts.
     *
     */
    public ColorUIResource getAcceleratorSelectedForeground()
    {
        return getStandardControlForeground();
    }

    /**
     * The foreground color of the titlepane.
     */
    public ColorUIResource getTitlePaneForeground()
    {
        // The title pane foreground is fixed to black regardless of the theme's other colors.
        return BLACK;
    }

    /**
     * The background color of the titlepane in active state.
     */
    public ColorUIResource getTitlePaneActiveBackground()
    {
        // The active title pane uses the contrast background and the inactive one uses the
        // standard background, so a theme changes them by overriding those two colors.
        return getContrastControlBackground();
    }

    /**
     * The background color of the titlepane in inactive state.
     */
    public ColorUIResource getTitlePaneInactiveBackground()
    {
        return getStandardControlBackground();
    }

    /**
     * The information foreground color of the titlepane.
     */
    public ColorUIResource getTitlePaneInformationForeground()
    {
        return BLACK;
    }

    /**
     * The question foreground color of the titlepane.
     */
    public ColorUIResource getTitlePaneQuestionForeground()
    {
        return BLACK;
    }

    /**
     * The error foreground color of the titlepane.
     */
    public ColorUIResource getTitlePaneErrorForeground()
    {
        // Error is the only title pane indicator drawn in white; the others are black.
        return WHITE;
    }

    /**
     * The warning foreground color of the titlepane.
     */
    public ColorUIResource getTitlePaneWarningForeground()
    {
        return BLACK;
    }
}
