/*
 * Supplies the Swing borders of the Alloy look and feel: buttons, toggle buttons, tool bars,
 * menus, popups, text fields, combo boxes, table headers, titled borders, and frame and dialog
 * decorations. Static getters each build one border on first use and cache it, and reset() clears
 * most of the cache so the next call rebuilds them. Each border reads its colors from UIManager
 * when it is constructed, so colors installed afterwards show up only after a reset and a new get.
 * Most borders report fixed insets. Several also implement AlloyMarginBorder, whose insets leave
 * out the component's margin, while getBorderInsets adds it.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.Background;
import com.incors.plaf.CommonPlafUtilities;
import com.incors.plaf.Fill;
import com.incors.plaf.alloy.graphics.BumpsPainter;
import com.incors.plaf.alloy.graphics.ColorUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.RootPaneUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.text.JTextComponent;

public class AlloyBorders
{
    /**
     * Each of these fields caches the single shared instance returned by the matching getter; a
     * null value means the next getter call builds a new one.
     */
    private static Border buttonBorder;
    private static Border comboBoxBorder;
    private static Border comboBoxPopupBorder;
    private static Border errorDialogBorder;
    private static Border formattedTextFieldBorder;
    private static Border frameBorder;
    private static Border informationDialogBorder;
    private static Border internalFrameBorder;
    private static Border paletteBorder;
    private static Border questionDialogBorder;
    private static Border warningDialogBorder;
    private static Border menuBarBorder;
    private static Border menuItemBorder;
    private static Border popupMenuBorder;
    private static Border progressBarBorder;
    private static Border scrollPaneBorder;
    private static Border spinnerBorder;
    private static Border tableHeaderBorder;
    private static Border textFieldBorder;
    private static Border toggleButtonBorder;
    private static Border toolBarBorder;
    private static Border titledBorderBorder;

    /**
     * Creates the progress bar border lazily, using the ProgressBar color keys and 3-pixel insets
     * instead of the default 2 used by the other OuterBevelBorder getters.
     */
    public static Border getProgressBarBorder()
    {
        if(progressBarBorder == null)
            progressBarBorder = new OuterBevelBorder("ProgressBar", new Insets(3, 3, 3, 3));

        return progressBarBorder;
    }

    public static Border getSpinnerBorder()
    {
        if(spinnerBorder == null)
            spinnerBorder = new OuterBevelBorder("Spinner", new Insets(3, 3, 3, 3));

        return spinnerBorder;
    }

    /**
     * Every menu item and menu gets this one instance, so the border must keep no per-component
     * state between paints.
     */
    public static Border getMenuItemBorder()
    {
        if(menuItemBorder == null)
            menuItemBorder = new MenuItemBorder();

        return menuItemBorder;
    }

    public static Border getPopupMenuBorder()
    {
        if(popupMenuBorder == null)
            popupMenuBorder = new PopupMenuBorder();

        return popupMenuBorder;
    }

    /**
     * Reuses the generic PopupBorder with colors read under the "ComboBox.popup" prefix, so its
     * outline color comes from "ComboBox.popup.borderColor".
     */
    public static Border getComboBoxPopupBorder()
    {
        if(comboBoxPopupBorder == null)
            comboBoxPopupBorder = new PopupBorder("ComboBox.popup");

        return comboBoxPopupBorder;
    }

    public static Border getMenuBarBorder()
    {
        if(menuBarBorder == null)
            menuBarBorder = new MenuBarBorder();

        return menuBarBorder;
    }

    public static Border getToolBarBorder()
    {
        if(toolBarBorder == null)
            toolBarBorder = new ToolBarBorder();

        return toolBarBorder;
    }

    public static Border getTextFieldBorder()
    {
        if(textFieldBorder == null)
            textFieldBorder = new TextComponentBorder("TextField");

        return textFieldBorder;
    }

    public static Border getFormattedTextFieldBorder()
    {
        if(formattedTextFieldBorder == null)
            formattedTextFieldBorder = new TextComponentBorder("FormattedTextField");

        return formattedTextFieldBorder;
    }

    /**
     * Uses the single-argument OuterBevelBorder constructor, which gives 2-pixel insets on every
     * side.
     */
    public static Border getScrollPaneBorder()
    {
        if(scrollPaneBorder == null)
            scrollPaneBorder = new OuterBevelBorder("ScrollPane");

        return scrollPaneBorder;
    }

    public static Border getComboBoxBorder()
    {
        if(comboBoxBorder == null)
            comboBoxBorder = new ComboBoxBorder();

        return comboBoxBorder;
    }

    /**
     * Wraps ButtonBorder in a compound border with a Swing margin border. ButtonBorder reports a
     * fixed 2 pixels, and the outer compound adds the button's margin inside it, so the margin is
     * not counted twice.
     */
    public static Border getButtonBorder()
    {
        if(buttonBorder == null)
            buttonBorder = new BorderUIResource.CompoundBorderUIResource(new ButtonBorder(), new BasicBorders.MarginBorder());

        return buttonBorder;
    }

    public static Border getToggleButtonBorder()
    {
        if(toggleButtonBorder == null)
            toggleButtonBorder = new ToggleButtonBorder();

        return toggleButtonBorder;
    }

    public static Border getInternalFrameBorder()
    {
        if(internalFrameBorder == null)
            internalFrameBorder = new FrameBorder("InternalFrame");

        return internalFrameBorder;
    }

    /**
     * Reads the same "InternalFrame" colors as getInternalFrameBorder, but PaletteBorder draws
     * thinner edges and no resize handles.
     */
    public static Border getPaletteBorder()
    {
        if(paletteBorder == null)
            paletteBorder = new PaletteBorder("InternalFrame");

        return paletteBorder;
    }

    /**
     * The four dialog getters differ only in the key prefix. That prefix selects the title
     * background and indicator colors that FrameBorder looks up.
     */
    public static Border getErrorDialogBorder()
    {
        if(errorDialogBorder == null)
            errorDialogBorder = new FrameBorder("InternalFrame.ErrorDialog");

        return errorDialogBorder;
    }

    public static Border getQuestionDialogBorder()
    {
        if(questionDialogBorder == null)
            questionDialogBorder = new FrameBorder("InternalFrame.QuestionDialog");

        return questionDialogBorder;
    }

    public static Border getInformationDialogBorder()
    {
        if(informationDialogBorder == null)
            informationDialogBorder = new FrameBorder("InternalFrame.InformationDialog");

        return informationDialogBorder;
    }

    public static Border getWarningDialogBorder()
    {
        if(warningDialogBorder == null)
            warningDialogBorder = new FrameBorder("InternalFrame.WarningDialog");

        return warningDialogBorder;
    }

    /**
     * The "RootPane" prefix serves JRootPane decorations; FrameBorder works out active state and
     * title height from the window ancestor and AlloyRootPaneUI.
     */
    public static Border getFrameBorder()
    {
        if(frameBorder == null)
            frameBorder = new FrameBorder("RootPane");

        return frameBorder;
    }

    public static Border getTableHeaderBorder()
    {
        if(tableHeaderBorder == null)
            tableHeaderBorder = new TableHeaderBorder();

        return tableHeaderBorder;
    }

    public static Border getTitledBorderBorder()
    {
        if(titledBorderBorder == null)
            titledBorderBorder = new TitledBorderBorder();

        return titledBorderBorder;
    }

    /**
     * Clears the cached borders so that the next getter call builds a new instance from the
     * current UIDefaults. Call it after the theme colors change, because each border copies its
     * colors only once, in its constructor.
     */
    public static void reset()
    {
        buttonBorder = null;
        comboBoxBorder = null;
        comboBoxPopupBorder = null;
        formattedTextFieldBorder = null;
        frameBorder = null;
        internalFrameBorder = null;
        paletteBorder = null;
        informationDialogBorder = null;
        questionDialogBorder = null;
        warningDialogBorder = null;
        errorDialogBorder = null;
        menuBarBorder = null;
        menuItemBorder = null;
        popupMenuBorder = null;
        progressBarBorder = null;
        scrollPaneBorder = null;
        spinnerBorder = null;
        tableHeaderBorder = null;
        textFieldBorder = null;
        toggleButtonBorder = null;
        toolBarBorder = null;
    }

    /**
     * Implementations return the border's own insets without the component's margin. The
     * two-argument form fills and returns the supplied Insets, or allocates new ones when it is
     * given null.
     */
    public interface AlloyMarginBorder
    {
        public Insets getNoMarginBorderInsets(Component c);
        public Insets getNoMarginBorderInsets(Component c, Insets insets);
    }

    /**
     * Border for toggle buttons. It draws a recessed look while the button is pressed or selected,
     * and a raised look otherwise.
     */
    public static class ToggleButtonBorder extends AbstractBorder implements UIResource, AlloyMarginBorder
    {
        /**
         * Scratch insets filled on each paint, so painting allocates nothing. Because of this, one
         * instance must not paint two buttons at the same moment.
         */
        private final Insets reusableInsets = new Insets(0, 0, 0, 0);
        private Color darkShadowColor;
        private Color shadowColor;
        private Color highlightColor;
        private Color borderColor;
        private Color borderDisabledColor;
        private Color rolloverIndicatorColor;
        /**
         * The fixed part of the insets, shared by all instances; getBorderInsets copies from it
         * and never hands it out directly.
         */
        private static final Insets borderInsets = new Insets(2, 2, 2, 2);

        public ToggleButtonBorder()
        {
            initColors();
        }

        /**
         * Initializes colors to AlloyLookAndFeel's ToggleButton colors
         * defined in the UIDefaults
         */
        public void initColors()
        {
            darkShadowColor = AlloyUtils.getNoUIResourceColor("ToggleButton.darkShadow");
            shadowColor = AlloyUtils.getNoUIResourceColor("ToggleButton.shadow");
            highlightColor = AlloyUtils.getNoUIResourceColor("ToggleButton.highlight");
            borderColor = AlloyUtils.getNoUIResourceColor("ToggleButton.borderColor");
            borderDisabledColor = AlloyUtils.getNoUIResourceColor("ToggleButton.borderDisabledColor");
            // Makes the rollover ring translucent with alpha 200, so a little of the button face
            // shows through it.
            rolloverIndicatorColor = ColorUtilities.getTranslucentColor(UIManager.getColor("ToggleButton.rolloverIndicator"), 200);
        }

        /**
         * Paint the border for a ToggleButton.
         *
         * @param c
         * @param g
         * @param x
         * @param y
         * @param width
         * @param height
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            //can't apply border if component is not an AbstractButton
            if(!(c instanceof AbstractButton))
            {
                return;
            }
            
            AbstractButton b = (AbstractButton) c;
            ButtonModel model = b.getModel();

            // Shifts the origin so every drawing call below can use 0,0 as the border's top-left
            // corner. The matching negative translate at the end restores the caller's Graphics.
            // The early return above comes before this shift, so that path needs no undo.
            g.translate(x, y);

            // Buttons in a tool bar draw no frame at rest. They show only the sunken bevel when
            // pressed or selected, or a plain outline on rollover.
            if(b.getParent() instanceof JToolBar)
            {
                if(c.isEnabled())
                {
                    if(model.isPressed() || model.isSelected())
                    {
                        AlloyUtils.draw3PixelRoundedTopLeftBevel(g, darkShadowColor, 1, 1, width - 2, height - 2);
                        AlloyUtils.draw3PixelRoundedBottomRightBevel(g, highlightColor, 1, 1, width - 2, height - 2);
                    }
                    else if(model.isRollover())
                    {
                        // This is an identity check, so only the Boolean.TRUE instance turns on
                        // the rollover outline; a missing property or any other value leaves the
                        // rolled-over button without a border.
                        if(((JToolBar) b.getParent()).getClientProperty("isRolloverBorderEffect") == Boolean.TRUE)
                        {
                            AlloyUtils.draw3PixelRoundedRectangle(g, darkShadowColor, 1, 1, width - 2, height - 2);
                        }
                    }
                }
            }
            else
            {
                // An opaque button whose content area is filled has its whole border area painted
                // in the button background first. The bevels are then drawn with colors blended
                // against that background.
                boolean useBackgroundAllInsets = b.isOpaque() && b.isContentAreaFilled();

                if(useBackgroundAllInsets)
                {
                    // Gets the insets without the margin into the scratch object, so only the
                    // border ring is filled and the margin area is left untouched.
                    Insets noMarginInsets = AlloyUtils.getNoInnerMarginBorderInsets(b, reusableInsets);

                    g.setColor(b.getBackground());
                    // Fills the ring as four strips: a full-width top band, a full-width bottom
                    // band, and 2-pixel left and right columns between them. With insets of 2 on a
                    // 80×24 button, this paints rows 0–1 and 22–23 and columns 0–1 and 78–79.
                    g.fillRect(0, 0, width, noMarginInsets.top);
                    g.fillRect(0, noMarginInsets.top, 2, height - noMarginInsets.top - noMarginInsets.bottom);
                    g.fillRect(width - noMarginInsets.right, noMarginInsets.top, 2, height - noMarginInsets.top - noMarginInsets.bottom);
                    g.fillRect(0, height - noMarginInsets.bottom, width, noMarginInsets.bottom);
                }

                if(c.isEnabled())
                {
                    boolean pressed = model.isPressed();
                    boolean selected = model.isSelected();
                    Color leftTopColor, rightBottomColor;

                    if(useBackgroundAllInsets)
                    {
                        Color bg = b.getBackground();

                        // Bakes the translucent shadow and highlight into opaque colors over the
                        // button background, because they are drawn on top of the background that
                        // was just filled.
                        leftTopColor = ColorUtilities.alphaBlend(shadowColor, bg);
                        rightBottomColor = ColorUtilities.alphaBlend(highlightColor, bg);
                    }
                    else
                    {
                        leftTopColor = shadowColor;
                        rightBottomColor = highlightColor;
                    }

                    // Draw outer ridge
                    AlloyUtils.draw3PixelRoundedBottomRightBevel(g, rightBottomColor, 1, 1, width - 1, height - 1);

                    // The left inner column flips from highlight to shadow when the button is
                    // down, so the face reads as pushed in.
                    if(pressed || selected)
                    {
                        AlloyUtils.fillRect(g, shadowColor, 2, 2, 1, height - 4);
                    }
                    else
                    {
                        AlloyUtils.fillRect(g, highlightColor, 2, 2, 1, height - 4);
                    }

                    // Draw inner ridge
                    AlloyUtils.draw3PixelRoundedTopLeftBevel(g, leftTopColor, 0, 0, width - 1, height - 1);

                    // The right inner shadow column is left out while pressed or selected, which
                    // leaves the sunken look drawn by the bevels alone.
                    if(!pressed && !selected)
                    {
                        AlloyUtils.fillRect(g, shadowColor, width - 3, 2, 1, height - 4);
                    }

                    // Draw outer border
                    AlloyUtils.draw3PixelRoundedRectangle(g, borderColor, 1, 1, width - 2, height - 2);

                    if(model.isRollover())
                    {
                        // The rollover ring sits two pixels inside the outline and is painted
                        // last, over the ridges.
                        AlloyUtils.draw2PixelRoundedRectangle(g, rolloverIndicatorColor, 2, 2, width - 4, height - 4);
                    }
                }
                else
                {
                    // Draw outer border
                    AlloyUtils.draw3PixelRoundedRectangle(g, borderDisabledColor, 1, 1, width - 2, height - 2);
                }
            }

            g.translate(-x, -y);
        }


        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, null);
        }

        /**
         * @return the insets of the border
         *
         * @param c
         * @param insets
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            // A null argument gets a new Insets object. Otherwise the caller's object is
            // overwritten and returned, so no new Insets is allocated.
            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            AlloyUtils.copyInsets(insets, borderInsets);

            // Adds the button's margin to the fixed 2 pixels. For example, a margin of (2, 14, 2,
            // 14) gives insets of (4, 16, 4, 16).
            if(c instanceof AbstractButton)
            {
                Insets margin = ((AbstractButton) c).getMargin();

                if(margin != null)
                {
                    AlloyUtils.addInsets(insets, margin);
                }
            }

            return insets;
        }

        public Insets getNoMarginBorderInsets(Component c)
        {
            return getNoMarginBorderInsets(c, null);
        }

        /**
         * Returns only the fixed 2-pixel ring. The paint code uses this to size the background
         * fill so the fill does not cover the margin.
         */
        public Insets getNoMarginBorderInsets(Component c, Insets insets)
        {
            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            AlloyUtils.copyInsets(insets, borderInsets);
            return insets;
        }
    }

    /**
     * Tool bar border. It draws grip bumps when the tool bar is floatable, and single-pixel edge
     * lines whose sides depend on the orientation.
     */
    public static class ToolBarBorder extends AbstractBorder implements UIResource, AlloyMarginBorder, SwingConstants
    {
        /**
         * Scratch rectangle for the gripper bounds. It is reset on each paint, so the shared
         * instance must not paint two tool bars at the same moment.
         */
        private final Rectangle bumpsRect = new Rectangle(0, 0, 0, 0);
        private Color darkShadowColor;
        private Color highlightColor;
        private Color borderColor;
        private Color borderDisabledColor;

        public ToolBarBorder()
        {
            initColors();
        }

        /**
         * Initializes the colors for the border from the colors defined in the UIDefaults.
         */
        public void initColors()
        {
            darkShadowColor = AlloyUtils.getNoUIResourceColor("ToolBar.darkShadow");
            highlightColor = AlloyUtils.getNoUIResourceColor("ToolBar.highlight");
            borderColor = AlloyUtils.getNoUIResourceColor("ToolBar.borderColor");
            borderDisabledColor = AlloyUtils.getNoUIResourceColor("ToolBar.borderDisabledColor");
        }

        /**
         * Paints the border (with grippers if the toolbar is floatable). The grippers are orientation specific.
         *
         * @param c
         * @param g
         * @param x
         * @param y
         * @param width
         * @param height
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            g.translate(x, y);

            // The component is cast without a check, so this border works only on a JToolBar; any
            // other component throws ClassCastException here.
            int orientation = ((JToolBar) c).getOrientation();

            // Draw Grippers (if necessary)
            if(((JToolBar) c).isFloatable())
            {
                // In a horizontal tool bar the gripper is an 8-pixel-wide strip that starts 3
                // pixels down and runs height − 5 tall. It sits at x = 4 for left-to-right layouts
                // and at x = width − 11 for right-to-left ones. For a 30-pixel-high bar the
                // left-to-right strip is (4, 3, 8, 25), which fits inside the 14-pixel inset
                // reserved below.
                if(orientation == JToolBar.HORIZONTAL)
                {
                    if(CommonPlafUtilities.isLeftToRight(c))
                        bumpsRect.setBounds(4, 3, 8, c.getSize().height - 5);
                    else
                        bumpsRect.setBounds(c.getBounds().width - 11, 3, 8, c.getSize().height - 5);
                }
                else
                {
                    // A vertical tool bar gets a horizontal strip 8 pixels high across the top,
                    // matching the 14-pixel top inset.
                    bumpsRect.setBounds(3, 4, c.getSize().width - 5, 8);
                }

                // The null background leaves the tool bar background visible between the bumps.
                BumpsPainter.drawBumps(g, null, darkShadowColor, highlightColor, bumpsRect, true);
            }

            // Draw Depression/Highlight around toolbar edge
            if(orientation == JToolBar.HORIZONTAL)
            {
                // A horizontal bar gets a highlight line on top and a border-colored line at the
                // bottom. A vertical bar gets the same pair on its left and right sides. When the
                // bar is disabled, both lines use the disabled color.
                if(c.isEnabled())
                {
                    AlloyUtils.fillRect(g, highlightColor, 0, 0, width, 1);
                }
                else
                {
                    AlloyUtils.fillRect(g, borderDisabledColor, 0, 0, width, 1);
                }

                if(c.isEnabled())
                {
                    AlloyUtils.fillRect(g, borderColor, 0, height - 1, width, 1);
                }
                else
                {
                    AlloyUtils.fillRect(g, borderDisabledColor, 0, height - 1, width, 1);
                }
            }
            else
            {
                if(c.isEnabled())
                {
                    AlloyUtils.fillRect(g, highlightColor, 0, 0, 1, height);
                }
                else
                {
                    AlloyUtils.fillRect(g, borderDisabledColor, 0, 0, 1, height);
                }

                if(c.isEnabled())
                {
                    AlloyUtils.fillRect(g, borderColor, width - 1, 0, 1, height);
                }
                else
                {
                    AlloyUtils.fillRect(g, borderDisabledColor, width - 1, 0, 1, height);
                }
            }

            g.translate(-x, -y);
        }


        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, null);
        }

        public Insets getBorderInsets(Component c, Insets insets)
        {
            // Reads the margin before the no-margin insets are filled, and adds it afterwards if
            // it is non-null.
            Insets newInsets = ((JToolBar) c).getMargin();

            insets = getNoMarginBorderInsets(c, insets);

            if(newInsets != null)
            {
                AlloyUtils.addInsets(insets, newInsets);
            }

            return insets;
        }

        public Insets getNoMarginBorderInsets(Component c)
        {
            return getNoMarginBorderInsets(c, null);
        }

        public Insets getNoMarginBorderInsets(Component c, Insets insets)
        {
            JToolBar toolbar = (JToolBar) c;

            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            // Base insets put 3 pixels along the ends of the bar and 2 across it: (2, 3, 2, 3)
            // when horizontal and (3, 2, 3, 2) when vertical.
            if(toolbar.getOrientation() == HORIZONTAL)
            {
                insets.bottom = insets.top = 2;
                insets.right = insets.left = 3;
            }
            else
            {
                insets.bottom = insets.top = 3;
                insets.right = insets.left = 2;
            }

            // A floatable bar widens the gripper side to 14. A left-to-right horizontal bar gets
            // (2, 14, 2, 3), a right-to-left one (2, 3, 2, 14), and a vertical one (14, 2, 3, 2).
            if(toolbar.isFloatable())
            {
                if(((JToolBar) c).getOrientation() == HORIZONTAL)
                {
                    if(CommonPlafUtilities.isLeftToRight(c))
                        insets.left = 14;
                    else
                        insets.right = 14;
                }
                else
                {
                    insets.top = 14;
                }
            }

            return insets;
        }
    }

    /**
     * Specifies the border for a MenuBar.
     *
     */
    public static class MenuBarBorder extends AbstractBorder implements UIResource, AlloyMarginBorder
    {
        private static final Insets borderInsets = new Insets(1, 3, 1, 3);
        private Color borderColor;
        private Color borderDisabledColor;

        public MenuBarBorder()
        {
            initColors();
        }

        /**
         * Initializes colors to those defined in the AlloyLookAndFeel's UIDefaults
         */
        public void initColors()
        {
            borderColor = AlloyUtils.getNoUIResourceColor("MenuBar.borderColor");
            borderDisabledColor = AlloyUtils.getNoUIResourceColor("MenuBar.borderDisabledColor");
        }

        /**
         * Paints the border for a MenuBar.
         *
         * @param c
         * @param g
         * @param x
         * @param y
         * @param width
         * @param height
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            // Paints only the bottom row of the border area; the other insets stay as the menu
            // bar's own background.
            if(c.isEnabled())
            {
                AlloyUtils.fillRect(g, borderColor, x, y + height - 1, width, 1);
            }
            else
            {
                AlloyUtils.fillRect(g, borderDisabledColor, x, y + height - 1, width, 1);
            }
        }

        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, null);
        }

        /**
         * Returns the insets of the border.
         *
         * @param c
         * @param insets
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            Insets newInsets = getNoMarginBorderInsets(c, insets);

            // The margin is added only when the component really is a JMenuBar, so on other
            // components the result is just the fixed (1, 3, 1, 3).
            if(c instanceof JMenuBar)
            {
                Insets margin = ((JMenuBar) c).getMargin();

                if(margin != null)
                {
                    AlloyUtils.addInsets(newInsets, margin);
                }
            }

            return newInsets;
        }

        public Insets getNoMarginBorderInsets(Component c)
        {
            return getNoMarginBorderInsets(c, null);
        }

        public Insets getNoMarginBorderInsets(Component c, Insets insets)
        {
            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            AlloyUtils.copyInsets(insets, borderInsets);

            return insets;
        }
    }

    /**
     * Border for menu items and menus. It draws a rounded ring around the armed item, or an open
     * ring when the item sits directly in a menu bar.
     */
    public static class MenuItemBorder extends AbstractBorder implements UIResource, AlloyMarginBorder
    {
        private Color borderColor;
        private static final Insets borderInsets = new Insets(1, 1, 1, 1);
        /**
         * Top-level menu items in a menu bar get no bottom inset. That matches the open ring drawn
         * for them, which leaves its bottom edge open.
         */
        private static final Insets menuBarBorderInsets = new Insets(1, 1, 0, 1);

        public MenuItemBorder()
        {
            initColors();
        }

        /**
         * Initializes the colors from AlloyLookAndFeel's UIDefaults
         */
        public void initColors()
        {
            borderColor = AlloyUtils.getNoUIResourceColor("MenuItem.borderColor");
        }

        /**
         * Paints the border for a MenuItem.
         *
         * @param c
         * @param g
         * @param x
         * @param y
         * @param width
         * @param height
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            // Casts to JMenuItem without a check, so the border is meant only for JMenuItem and
            // its subclasses.
            ButtonModel model = ((JMenuItem) c).getModel();

            g.translate(x, y);

            //draws an open border for items placed directly in a menu bar
            if(c.getParent() instanceof JMenuBar)
            {
                // A top-level item is outlined while its menu is open or the item is armed. The
                // last argument to the open-rectangle call is passed through unchanged to
                // AlloyUtils.
                if(model.isArmed() || model.isSelected())
                {
                    AlloyUtils.draw2PixelRoundedOpenRectangle(g, borderColor, 0, 0, width, height, 3);
                }
            }
            else
            {
                //draws a border around armed items and selected menus
                if(model.isArmed() || (c instanceof JMenu && model.isSelected()))
                {
                    AlloyUtils.draw2PixelRoundedRectangle(g, borderColor, 0, 0, width, height);
                }
            }

            g.translate(-x, -y);
        }

        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, null);
        }

        /**
         * Returns the insets of the border.
         *
         * @param c
         * @param insets
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            // Picks the insets by the parent type, as paintBorder does, so the space reserved
            // matches the ring that gets drawn.
            if(c.getParent() instanceof JMenuBar)
                AlloyUtils.copyInsets(insets, menuBarBorderInsets);
            else
                AlloyUtils.copyInsets(insets, borderInsets);

            if(c instanceof JMenuItem)
            {
                Insets margin = ((JMenuItem) c).getMargin();

                if(margin != null)
                {
                    AlloyUtils.addInsets(insets, margin);
                }
            }

            return insets;
        }

        public Insets getNoMarginBorderInsets(Component c)
        {
            return getNoMarginBorderInsets(c, null);
        }

        public Insets getNoMarginBorderInsets(Component c, Insets insets)
        {
            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            if(c.getParent() instanceof JMenuBar)
            {
                AlloyUtils.copyInsets(insets, menuBarBorderInsets);
            }
            else
            {
                AlloyUtils.copyInsets(insets, borderInsets);
            }

            return insets;
        }
    }

    /**
     * Popup menu border. It draws the PopupBorder outline and shadow, plus an inner ring in the
     * popup's background color, and reports insets one pixel larger on each side than PopupBorder.
     */
    public static class PopupMenuBorder extends PopupBorder implements AlloyMarginBorder, UIResource
    {
        public PopupMenuBorder()
        {
            super("PopupMenu");
            // These replace the values set by the PopupBorder field initializers, adding one pixel
            // on every side for the inner background ring. Shadowed popups get (2, 2, 4, 4) and
            // opaque popups (2, 2, 2, 2).
            borderInsets = new Insets(2, 2, 4, 4);
            opaqueBorderInsets = new Insets(2, 2, 2, 2);
        }

        /**
         * Paints the border.
         *
         * @param c
         * @param g
         * @param x
         * @param y
         * @param width
         * @param height
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            g.translate(x, y);

            // With shadows on and a non-opaque popup, the outline shrinks by 2 pixels on the right
            // and bottom to leave room for the shadow. The inner ring then shrinks to match, which
            // is width − 5 instead of width − 3.
            if(isShadowEffectEnabled && !c.isOpaque())
            {
                g.setColor(c.getBackground());
                g.drawRect(1, 1, width - 5, height - 5);

                // Draw the border and the shadow effect
                g.setColor(borderColor);
                g.drawRect(0, 0, width - 3, height - 3);
                paintShadow(g, 0, 0, width, height);
            }
            else
            {
                g.setColor(c.getBackground());
                g.drawRect(1, 1, width - 3, height - 3);

                // Draw the border
                g.setColor(borderColor);
                g.drawRect(0, 0, width - 1, height - 1);
            }

            g.translate(-x, -y);
        }

        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, null);
        }

        /**
         * Returns the insets of the border.
         *
         * @param c
         * @param insets
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            insets = getNoMarginBorderInsets(c, insets);

            if(c instanceof JPopupMenu)
            {
                Insets margin = ((JPopupMenu) c).getMargin();

                if(margin != null)
                    AlloyUtils.addInsets(insets, margin);
            }

            return insets;
        }

        public Insets getNoMarginBorderInsets(Component c)
        {
            return getNoMarginBorderInsets(c, null);
        }

        public Insets getNoMarginBorderInsets(Component c, Insets insets)
        {
            // Delegates to PopupBorder, whose choice between the shadow and opaque insets uses the
            // larger values set in this constructor.
            return super.getBorderInsets(c, insets);
        }
    }

    /**
     * Border for the popup for all components
     *
     */
    public static class PopupBorder extends AbstractBorder
    {
        /**
         * Read once when the class loads; the shadow stays on unless AlloyPropertyManager reports
         * the property as "false". Changing the property later has no effect on existing or new
         * borders.
         */
        protected static final boolean isShadowEffectEnabled = !AlloyPropertyManager.isProperty("alloy.isPopupShadowEffectEnabled", "false");
        protected Color borderColor;
        /**
         * The extra 2 pixels on the right and bottom make room for the two shadow columns and rows
         * that paintShadow draws.
         */
        protected Insets borderInsets = new Insets(1, 1, 3, 3);
        protected Insets opaqueBorderInsets = new Insets(1, 1, 1, 1);
        /**
         * Translucent blacks with alpha 80, 48 and 32. They are used from the darkest shadow
         * pixels nearest the outline to the faintest ones at the outer edge.
         */
        protected static final Color shadow1 = new Color(0, 0, 0, 80);
        protected static final Color shadow2 = new Color(0, 0, 0, 48);
        protected static final Color shadow3 = new Color(0, 0, 0, 32);

        public PopupBorder(String prefix)
        {
            initColors(prefix);
        }

        public void initColors(String prefix)
        {
            borderColor = AlloyUtils.getNoUIResourceColor(prefix + ".borderColor");
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            // A shadow is only drawn on a non-opaque component, so the area beside the shadow
            // pixels can show what lies underneath.
            if(isShadowEffectEnabled && !c.isOpaque())
            {
                // Draw the border and the shadow effect
                g.setColor(borderColor);
                g.drawRect(x, y, width - 3, height - 3);
                paintShadow(g, x, y, width, height);
            }
            else
            {
                // Draw the border
                g.setColor(borderColor);
                g.drawRect(x, y, width - 1, height - 1);
            }
        }

        /**
         * For a 100×50 popup the outline covers x 0–97 and y 0–47. The alpha-80 column is at x =
         * 98 over y 4–47, and the alpha-80 row is at y = 48 over x 4–97. The alpha-32 column is at
         * x = 99 over y 5–48, and the alpha-32 row is at y = 49 over x 5–98. Alpha-48 pixels at
         * (98, 48), (98, 3) and (3, 48) round off the corners.
         */
        protected void paintShadow(Graphics g, int x, int y, int width, int height)
        {
            g.translate(x, y);

            // Draw Shadow
            AlloyUtils.fillRect(g, shadow1, width - 2, 4, 1, height - 6);
            AlloyUtils.fillRect(g, shadow1, 4, height - 2, width - 6, 1);
            AlloyUtils.fillRect(g, shadow2, width - 2, height - 2, 1, 1);
            AlloyUtils.fillRect(g, shadow2, width - 2, 3, 1, 1);
            AlloyUtils.fillRect(g, shadow2, 3, height - 2, 1, 1);
            AlloyUtils.fillRect(g, shadow3, width - 1, 5, 1, height - 6);
            AlloyUtils.fillRect(g, shadow3, 5, height - 1, width - 6, 1);

            g.translate(-x, -y);
        }

        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, null);
        }

        /**
         * Returns the insets of the border.
         *
         * @param c
         * @param insets
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            // Uses the same test as paintBorder, so the insets always match the geometry that was
            // drawn.
            if(isShadowEffectEnabled && !c.isOpaque())
                AlloyUtils.copyInsets(insets, borderInsets);
            else
                AlloyUtils.copyInsets(insets, opaqueBorderInsets);

            return insets;
        }
    }

    /**
     * Table header border: a 3D bevel with a dark outline on the right and bottom. There is no
     * right inset, so adjacent header cells butt against each other.
     */
    public static class TableHeaderBorder extends AbstractBorder implements UIResource
    {
        private static final Insets borderInsets = new Insets(1, 1, 1, 0);
        private Color shadowColor;
        private Color highlightColor;
        private Color borderColor;
        private Color borderDisabledColor;

        public TableHeaderBorder()
        {
            initColors();
        }

        /**
         * Initializes colors from AlloyLookAndFeel's UIDefaults
         */
        public void initColors()
        {
            shadowColor = AlloyUtils.getNoUIResourceColor("TableHeader.shadow");
            highlightColor = AlloyUtils.getNoUIResourceColor("TableHeader.highlight");
            borderColor = AlloyUtils.getNoUIResourceColor("TableHeader.borderColor");
            borderDisabledColor = AlloyUtils.getNoUIResourceColor("TableHeader.borderDisabledColor");
        }

        /**
         * Paints the border for a TabelHeader.
         *
         * @param c
         * @param g
         * @param x
         * @param y
         * @param width
         * @param height
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            // When enabled, the bevel puts a shadow line one pixel in from the right and bottom
            // edges, a highlight along the top and left, and the outline color on the outermost
            // right and bottom pixels. Each has a rounded corner at the bottom right.
            g.translate(x, y);

            // Draw inward bevel
            if(c.isEnabled())
            {
                AlloyUtils.fillRect(g, shadowColor, width - 2, 0, 1, height - 2);
                AlloyUtils.fillRect(g, shadowColor, 0, height - 2, width - 2, 1);
                AlloyUtils.draw2PixelRoundedCorner(g, shadowColor, width - 2, height - 2, 64);
                AlloyUtils.fillRect(g, highlightColor, 0, 0, width - 1, 1);
                AlloyUtils.fillRect(g, highlightColor, 0, 0, 1, height - 1);

                // Draw outline
                AlloyUtils.fillRect(g, borderColor, width - 1, 0, 1, height - 1);
                AlloyUtils.fillRect(g, borderColor, 0, height - 1, width - 1, 1);
                AlloyUtils.draw2PixelRoundedCorner(g, borderColor, width - 1, height - 1, 64);
            }
            else
            {
                // When disabled, a flat rectangle in the disabled color replaces the bevel.
                AlloyUtils.fillRect(g, borderDisabledColor, 0, 0, width, 1);
                AlloyUtils.fillRect(g, borderDisabledColor, 0, 0, 1, height - 1);
                AlloyUtils.fillRect(g, borderDisabledColor, width - 1, 0, 1, height - 1);
                AlloyUtils.fillRect(g, borderDisabledColor, 0, height - 1, width, 1);
            }

            g.translate(-x, -y);
        }

        public Insets getBorderInsets(Component c)
        {
            // Returns the shared static instance, so callers must copy it rather than change it,
            // or every table header would be affected.
            return borderInsets;
        }
    }


    /**
     * Outline used for titled borders. It draws a rounded rectangle in Control.darkShadow, or in
     * Control.shadow when the component is disabled.
     */
    public static class TitledBorderBorder extends AbstractBorder implements UIResource
    {
        private Insets borderInsets = new Insets(2, 2, 2, 2);
        private Color borderColor;
        private Color borderDisabledColor;

        public TitledBorderBorder()
        {
            initColors();
        }

        /**
         * Initializes the colors from AlloyLookAndFeel's UIDefaults
         */
        public void initColors()
        {
            borderColor = AlloyUtils.getNoUIResourceColor("Control.darkShadow");
            borderDisabledColor = AlloyUtils.getNoUIResourceColor("Control.shadow");
        }

        /**
         * Paints the border for a TitledBorder.
         *
         * @param c
         * @param g
         * @param x
         * @param y
         * @param width
         * @param height
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            // Draw outline
            if(c.isEnabled())
            {
                // Draws over the full given rectangle, unlike the other borders here, which inset
                // their outline by one pixel.
                AlloyUtils.draw3PixelRoundedRectangle(g, borderColor, x, y, width, height);
            }
            else
            {
                AlloyUtils.draw3PixelRoundedRectangle(g, borderDisabledColor, x, y, width, height);
            }
        }

        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, null);
        }

        public Insets getBorderInsets(Component c, Insets insets)
        {
            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            AlloyUtils.copyInsets(insets, borderInsets);
            return insets;
        }
    }

    /**
     * Frame border with thinner edges and without resize handles.
     */
    private static class PaletteBorder extends FrameBorder
    {
        /**
         * Thinner variant of FrameBorder: the edges are 2 pixels wide and the resize handles are
         * suppressed.
         */
        public PaletteBorder(String prefix)
        {
            super(prefix);
            borderWidth = 2;
            // Rebuilds the insets because the superclass field initializer already computed them
            // with a width of 5. Without this the palette would keep insets of (2, 5, 5, 5) while
            // painting 2-pixel edges.
            borderInsets = new Insets(2, borderWidth, borderWidth, borderWidth);
        }

        /**
         * Left empty on purpose, so palettes never draw the corner bumps even when they are
         * resizable.
         */
        protected void paintResizeHandles(Graphics g, int width, int height, Color background, Color highlight, Color shadow)
        {
        }
    }

    /**
     * Border for internal frames, desktop icons and decorated root panes.
     */
    private static class FrameBorder extends AbstractBorder implements UIResource
    {
        private String propertyPrefix;
        /**
         * Width in pixels of the left, right and bottom edges. Subclasses that change it must also
         * rebuild borderInsets, which is computed from it at construction.
         */
        protected int borderWidth = 5;
        protected Insets borderInsets = new Insets(2, borderWidth, borderWidth, borderWidth);
        /**
         * Insets for maximized frames: only the 2-pixel top strip is kept, and the sides and
         * bottom drop to zero.
         */
        protected Insets zeroInsets = new Insets(2, 0, 0, 0);
        protected Color activeBackground;
        protected Color activeShadow;
        protected Color activeHighlight;
        protected Color activeShadowOpaque;
        protected Color activeHighlightOpaque;
        protected Color activeIndicator;
        protected Color inactiveBackground;
        protected Color inactiveShadow;
        protected Color inactiveHighlight;
        protected Color inactiveShadowOpaque;
        protected Color inactiveHighlightOpaque;
        protected Color inactiveIndicator;

        public FrameBorder(String propertyPrefix)
        {
            this.propertyPrefix = propertyPrefix;
            initColors();
        }

        /**
         * Initializes the active and inactive colors from the UIDefaults of the given property prefix.
         */
        protected void initColors()
        {
            Color titleBackground = UIManager.getColor(propertyPrefix + ".titleBackground");

            // A Background value carries two colors, selected and standard, which become the
            // active and inactive title colors. A plain Color is used for both states.
            if(titleBackground instanceof Background)
            {
                activeBackground = ((Background) titleBackground).getSelectedColor();
                inactiveBackground = ((Background) titleBackground).getStandardColor();
            }
            else
            {
                activeBackground = titleBackground;
                inactiveBackground = titleBackground;
            }

            // Shadow and highlight translucency depend on the lightness of the background
            float[] activeHsl = ColorUtilities.RGBtoHSL(activeBackground.getRGB(), null);
            // The shadow gets more opaque as the title background darkens, and the highlight gets
            // more opaque as it brightens. If the lightness component is 0.5, the shadow alpha is
            // (int)(104 − 40) = 64 and the highlight alpha is (int)(16 + 52) = 68.
            activeShadow = ColorUtilities.getTranslucentColor(Color.black, (int) (104.0F - activeHsl[2] * 80.0F));
            activeHighlight = ColorUtilities.getTranslucentColor(Color.white, (int) (16.0F + activeHsl[2] * 104.0F));

            float[] inactiveHsl = ColorUtilities.RGBtoHSL(inactiveBackground.getRGB(), null);
            inactiveShadow = ColorUtilities.getTranslucentColor(Color.black, (int) (104.0F - inactiveHsl[2] * 80.0F));
            inactiveHighlight = ColorUtilities.getTranslucentColor(Color.white, (int) (16.0F + inactiveHsl[2] * 104.0F));

            // Opaque versions blended over the title background, used for the inner bevel lines so
            // they look the same whatever lies beneath.
            activeShadowOpaque = ColorUtilities.alphaBlend(activeShadow, activeBackground);
            activeHighlightOpaque = ColorUtilities.alphaBlend(activeHighlight, activeBackground);
            inactiveShadowOpaque = ColorUtilities.alphaBlend(inactiveShadow, inactiveBackground);
            inactiveHighlightOpaque = ColorUtilities.alphaBlend(inactiveHighlight, inactiveBackground);

            // When alloy.optionPaneStyle is "strong", the indicator colors are never set and stay
            // null, and paintBorder skips drawing the indicator line.
            if(!AlloyPropertyManager.isProperty("alloy.optionPaneStyle", "strong"))
            {
                Color indicatorColor = UIManager.getColor(propertyPrefix + ".indicatorColor");

                if(indicatorColor instanceof Background)
                {
                    activeIndicator = ((Background) indicatorColor).getSelectedColor();
                    inactiveIndicator = ((Background) indicatorColor).getStandardColor();
                }
                else
                {
                    activeIndicator = indicatorColor;
                    inactiveIndicator = indicatorColor;
                }
            }
        }

        /**
         * Works out the selection state, resizability and title height from the kind of component,
         * and hands maximized frames to paintMaximized. It then paints the title fill, the edge
         * fills, the indicator, the bevel lines and the handles, in that order.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            boolean selected = false;
            boolean resizable = false;
            int titleHeight = 0;

            if(c instanceof JInternalFrame)
            {
                JInternalFrame frame = (JInternalFrame) c;
                selected = frame.isSelected();
                resizable = frame.isResizable();
                boolean maximum = frame.isMaximum();

                Component menuBar = frame.getJMenuBar();
                int menuBarHeight = menuBar == null ? 0 : menuBar.getHeight();
                Component contentPane = frame.getContentPane();
                int contentHeight = contentPane == null ? 0 : contentPane.getHeight();
                // A maximized internal frame has no side or bottom insets, so only non-maximized
                // frames subtract the insets from the height.
                int insetsHeight = maximum ? 0 : borderInsets.top + borderInsets.bottom;

                // Title height is whatever height is left over. For a 300-pixel frame with a
                // 20-pixel menu bar, 250 pixels of content and insets of 2 + 5, the title is 300 −
                // 20 − 250 − 7 = 23 pixels.
                titleHeight = frame.getHeight() - menuBarHeight - contentHeight - insetsHeight;

                if(maximum)
                {
                    paintMaximized(c, g, x, y, width, height, titleHeight, selected);
                    return;
                }
            }
            else if(c instanceof JInternalFrame.JDesktopIcon)
            {
                // An iconified frame follows the selection of its internal frame, and the icon's
                // whole inner height counts as the title.
                selected = ((JInternalFrame.JDesktopIcon) c).getInternalFrame().isSelected();
                titleHeight = height - (borderInsets.top + borderInsets.bottom);
            }
            else if(c instanceof JRootPane)
            {
                RootPaneUI ui = ((JRootPane) c).getUI();
                Window window = SwingUtilities.getWindowAncestor(c);

                // A root pane with no window ancestor is painted as inactive.
                if(window != null)
                    selected = window.isActive();
                else
                    selected = false;

                // The title height is known only when the root pane uses AlloyRootPaneUI. With any
                // other UI it stays 0, and only the top inset is filled as title.
                if(ui instanceof AlloyRootPaneUI)
                {
                    JComponent titlePane = ((AlloyRootPaneUI) ui).getTitlePane();
                    titleHeight = titlePane == null ? 0 : titlePane.getHeight();
                }

                if(window instanceof Frame)
                {
                    // A window maximized in both directions is drawn without side or bottom edges.
                    // Resizability is read only for windows that are not maximized.
                    if((((Frame) window).getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH)
                    {
                        paintMaximized(c, g, x, y, width, height, titleHeight, selected);
                        return;
                    }

                    resizable = ((Frame) window).isResizable();
                }
                else if(window instanceof Dialog)
                {
                    resizable = ((Dialog) window).isResizable();
                }
            }

            Color background;
            Color shadow;
            Color highlight;
            Color shadowOpaque;
            Color highlightOpaque;
            Color indicator;

            // Picks the complete set of active or inactive colors at once, so every element below
            // uses colors from the same state.
            if(selected)
            {
                background = activeBackground;
                shadow = activeShadow;
                highlight = activeHighlight;
                shadowOpaque = activeShadowOpaque;
                highlightOpaque = activeHighlightOpaque;
                indicator = activeIndicator;
            }
            else
            {
                background = inactiveBackground;
                shadow = inactiveShadow;
                highlight = inactiveHighlight;
                shadowOpaque = inactiveShadowOpaque;
                highlightOpaque = inactiveHighlightOpaque;
                indicator = inactiveIndicator;
            }

            // Moves the origin to the border's corner. When the title background is a Fill, the
            // title and top inset are filled as one vertical run; otherwise they are filled as
            // plain-color strips.
            g.translate(x, y);

            // Fill the title area
            if(background instanceof Fill)
            {
                ((Fill) background).fillVertical(g, 0, 0, width, titleHeight + borderInsets.top);
            }
            else
            {
                g.setColor(background);
                // The plain-colour path fills the title height and top inset, as three strips: left
                // edge, right edge and the middle.
                g.fillRect(0, 0, borderWidth, titleHeight + borderInsets.top);
                g.fillRect(width - borderWidth, 0, borderWidth, titleHeight + borderInsets.top);
                g.fillRect(borderWidth, 0, width - 2 * borderWidth, titleHeight + borderInsets.top);
            }

            // Fill the side and bottom edges
            g.setColor(background);
            // The side strips start just below the title area and the bottom strip runs between
            // them, so the edges meet without overlapping the title fill.
            g.fillRect(0, titleHeight + borderInsets.top, borderWidth, height - titleHeight - borderInsets.top);
            g.fillRect(width - borderWidth, titleHeight + borderInsets.top, borderWidth, height - titleHeight - borderInsets.top);
            g.fillRect(borderWidth, height - borderWidth, width - 2 * borderWidth, borderWidth);

            // The indicator is a one-pixel frame line two pixels outside the content area. With a
            // width of 5, it sits at x = 3 on the left, x = width − 4 on the right and y = height
            // − 4 at the bottom, starting two pixels above the content's top.
            if(indicator != null)
            {
                g.setColor(indicator);
                g.fillRect(borderWidth - 2, titleHeight + borderInsets.top - 2, 1, height - titleHeight - borderInsets.top - borderInsets.bottom + 4);
                g.fillRect(borderWidth - 1, titleHeight + borderInsets.top - 2, 1, 1);
                g.fillRect(width - borderWidth + 1, titleHeight + borderInsets.top - 2, 1, height - titleHeight - borderInsets.top - borderInsets.bottom + 4);
                g.fillRect(width - borderWidth, titleHeight + borderInsets.top - 2, 1, 1);
                g.fillRect(borderWidth - 1, height - borderWidth + 1, width - 2 * borderWidth + 2, 1);
            }

            // Draw highlights and shadows
            AlloyUtils.fillRect(g, highlight, 0, 0, 1, height - 1);
            // Translucent highlight on the outer top and left, and shadow on the outer right and
            // bottom, make the frame look raised. The opaque inner lines, shadow on the left and
            // highlight on the right and bottom, make the content area look recessed.
            AlloyUtils.fillRect(g, highlight, 1, 0, width - 2, 1);
            AlloyUtils.fillRect(g, highlightOpaque, width - borderWidth, titleHeight + borderInsets.top, 1, height - titleHeight - borderInsets.top - borderInsets.bottom);
            AlloyUtils.fillRect(g, highlightOpaque, borderWidth, height - borderWidth, width - 2 * borderWidth + 1, 1);
            AlloyUtils.fillRect(g, shadow, width - 1, 1, 1, height - 1);
            AlloyUtils.fillRect(g, shadowOpaque, borderWidth - 1, titleHeight + borderInsets.top - 1, 1, height - titleHeight - borderInsets.top - borderInsets.bottom + 1);
            AlloyUtils.fillRect(g, shadowOpaque, 1, height - 1, width - 2, 1);

            if(resizable)
            {
                // The opaque highlight and shadow are passed in so the handle bumps match the
                // inner bevel lines.
                paintResizeHandles(g, width, height, background, highlightOpaque, shadowOpaque);
            }

            g.translate(-x, -y);
        }

        /**
         * Draws three bumps in an L at each bottom corner: one in the corner, one 5 pixels inward
         * along the bottom, and one 5 pixels up the side.
         */
        protected void paintResizeHandles(Graphics g, int width, int height, Color background, Color highlight, Color shadow)
        {
            BumpsPainter.drawBump(g, background, shadow, highlight, 1, height - 4);
            BumpsPainter.drawBump(g, background, shadow, highlight, 6, height - 4);
            BumpsPainter.drawBump(g, background, shadow, highlight, 1, height - 9);
            BumpsPainter.drawBump(g, background, shadow, highlight, width - 4, height - 4);
            BumpsPainter.drawBump(g, background, shadow, highlight, width - 9, height - 4);
            BumpsPainter.drawBump(g, background, shadow, highlight, width - 4, height - 9);
        }

        /**
         * Maximized frames keep only the title area. The title is filled plainly or with the Fill
         * gradient, and the top highlight row, the left highlight column and the right shadow
         * column run across the top inset.
         */
        protected void paintMaximized(Component c, Graphics g, int x, int y, int width, int height, int titleHeight, boolean selected)
        {
            Color background;
            Color shadow;
            Color highlight;

            if(selected)
            {
                background = activeBackground;
                shadow = activeShadow;
                highlight = activeHighlight;
            }
            else
            {
                background = inactiveBackground;
                shadow = inactiveShadow;
                highlight = inactiveHighlight;
            }

            g.translate(x, y);

            if(background instanceof Fill)
            {
                ((Fill) background).fillVertical(g, 0, 0, width, titleHeight);
            }
            else
            {
                g.setColor(background);
                // The plain-color path fills only the outer side strips of the title area, one
                // pixel narrower than borderWidth and starting at y = 1.
                g.fillRect(0, 1, borderWidth - 1, titleHeight - 2);
                g.fillRect(width - borderWidth, 1, borderWidth - 1, titleHeight - 2);
            }

            AlloyUtils.fillRect(g, highlight, 1, 0, width - 2, 1);
            AlloyUtils.fillRect(g, highlight, 0, 0, 1, borderInsets.top);
            AlloyUtils.fillRect(g, shadow, width - 1, 1, 1, borderInsets.top - 1);

            g.translate(-x, -y);
        }

        public Insets getBorderInsets(Component c)
        {
            // Returns shared instances in every case, so callers must not modify the result.
            if(c instanceof JInternalFrame && ((JInternalFrame) c).isMaximum())
            {
                return zeroInsets;
            }

            if(c instanceof JRootPane)
            {
                Window window = SwingUtilities.getWindowAncestor(c);

                // This compares the extended state for equality, so a frame maximized and also in
                // another state, such as iconified, keeps its full insets.
                if(window instanceof Frame && ((Frame) window).getExtendedState() == Frame.MAXIMIZED_BOTH)
                {
                    return zeroInsets;
                }

                return borderInsets;
            }

            return borderInsets;
        }

        public Insets getBorderInsets(Component c, Insets insets)
        {
            // Copies the shared insets into the caller's object, so the shared instances
            // themselves stay unchanged.
            AlloyUtils.copyInsets(insets, getBorderInsets(c));
            return insets;
        }
    }

    /**
     * Border for text components that adds the component's margin to the insets.
     *
     */
    private static class TextComponentBorder extends OuterBevelBorder implements AlloyMarginBorder
    {
        public TextComponentBorder(String prefix)
        {
            super(prefix, new Insets(2, 2, 2, 2));
        }

        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, null);
        }

        /**
         * Returns the insets of the border.
         * @param c
         * @param insets
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            AlloyUtils.copyInsets(insets, borderInsets);

            // Only a JTextComponent adds its margin. For a margin of (1, 3, 1, 3) the insets
            // become (3, 5, 3, 5).
            if(c instanceof JTextComponent)
            {
                Insets margin = ((JTextComponent) c).getMargin();

                if(margin != null)
                {
                    AlloyUtils.addInsets(insets, margin);
                }
            }

            return insets;
        }

        public Insets getNoMarginBorderInsets(Component c)
        {
            return getNoMarginBorderInsets(c, null);
        }

        public Insets getNoMarginBorderInsets(Component c, Insets insets)
        {
            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            // Leaves the margin out so the paint code can size the border ring alone.
            AlloyUtils.copyInsets(insets, borderInsets);
            return insets;
        }
    }

    /**
     * Rounded 2-pixel bevel that is recessed at the top left and raised at the bottom right,
     * inside a rounded outline. It is shared by scroll panes, spinners, progress bars and text
     * fields.
     */
    public static class OuterBevelBorder extends AbstractBorder implements UIResource
    {
        protected Insets borderInsets;
        protected Color controlBackgroundColor;
        protected Color shadowColor;
        protected Color highlightColor;
        protected Color shadowOpaqueColor;
        protected Color highlightOpaqueColor;
        protected Color borderColor;
        protected Color borderDisabledColor;

        /**
         * With no prefix it reads the "Control" color keys and uses 2-pixel insets on every side.
         */
        public OuterBevelBorder()
        {
            this("Control", new Insets(2, 2, 2, 2));
        }

        public OuterBevelBorder(String prefix)
        {
            this(prefix, new Insets(2, 2, 2, 2));
        }

        public OuterBevelBorder(String prefix, Insets buttonBorderInsets)
        {
            initColors(prefix);
            // Keeps a private copy, so later changes to the Insets passed in by the caller do not
            // alter this border.
            borderInsets = (Insets) buttonBorderInsets.clone();
        }

        public void initColors(String prefix)
        {
            controlBackgroundColor = UIManager.getColor("Control.background");
            shadowColor = AlloyUtils.getNoUIResourceColor(prefix + ".shadow");
            // Pre-blends the translucent shadow and highlight over Control.background for use on
            // opaque components, where the component's own background lies underneath.
            shadowOpaqueColor = ColorUtilities.alphaBlend(shadowColor, controlBackgroundColor);
            highlightColor = AlloyUtils.getNoUIResourceColor(prefix + ".highlight");
            highlightOpaqueColor = ColorUtilities.alphaBlend(highlightColor, controlBackgroundColor);
            borderColor = AlloyUtils.getNoUIResourceColor(prefix + ".borderColor");
            borderDisabledColor = AlloyUtils.getNoUIResourceColor(prefix + ".borderDisabledColor");
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            g.translate(x, y);

            // Blank out the defaul rectangular border
            if(c.isOpaque())
            {
                // Paints the four 2×2 corner squares in the control background before the rounded
                // outline is drawn, so the square corners of the opaque component's rectangle are
                // covered.
                g.setColor(controlBackgroundColor);
                g.fillRect(0, 0, 2, 2);
                g.fillRect(0, height - 2, 2, 2);
                g.fillRect(width - 2, 0, 2, 2);
                g.fillRect(width - 2, height - 2, 2, 2);
            }

            // Draw inner and outer button ridges
            if(c.isEnabled())
            {
                // Opaque components get the pre-blended colors and non-opaque components the
                // translucent ones, so both show the same contrast against whatever lies beneath.
                if(c.isOpaque())
                {
                    AlloyUtils.draw2PixelRoundedBottomRightBevel(g, highlightOpaqueColor, 1, 1, width - 1, height - 1);
                    AlloyUtils.draw2PixelRoundedTopLeftBevel(g, shadowOpaqueColor, 0, 0, width - 1, height - 1);
                }
                else
                {
                    AlloyUtils.draw2PixelRoundedBottomRightBevel(g, highlightColor, 1, 1, width - 1, height - 1);
                    AlloyUtils.draw2PixelRoundedTopLeftBevel(g, shadowColor, 0, 0, width - 1, height - 1);
                }

                // Draw rectangular border
                AlloyUtils.draw2PixelRoundedRectangle(g, borderColor, 1, 1, width - 2, height - 2);
            }
            else
            {
                AlloyUtils.draw2PixelRoundedRectangle(g, borderDisabledColor, 1, 1, width - 2, height - 2);
            }

            g.translate(-x, -y);
        }

        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, null);
        }

        public Insets getBorderInsets(Component c, Insets insets)
        {
            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            AlloyUtils.copyInsets(insets, borderInsets);
            return insets;
        }
    }

    /**
     * Combo box specific border.
     *
     */
    public static class ComboBoxBorder extends AbstractBorder implements UIResource
    {
        private static final Insets borderInsets = new Insets(3, 3, 3, 3);
        private Color controlBackgroundColor;
        private Color shadowColor, shadowOpaqueColor;
        private Color highlightColor, highlightOpaqueColor;
        private Color borderColor;
        private Color borderDisabledColor;

        public ComboBoxBorder()
        {
            initColors();
        }

        /**
         * Initializes colors from UIDefaults in ComboBox push button border
         */
        public void initColors()
        {
            // Reads the control background so the opaque bevel colors can be blended ahead of
            // time, as in OuterBevelBorder.
            controlBackgroundColor = UIManager.getColor("Control.background");
            shadowColor = AlloyUtils.getNoUIResourceColor("ComboBox.borderShadow");
            shadowOpaqueColor = ColorUtilities.alphaBlend(shadowColor, controlBackgroundColor);
            highlightColor = AlloyUtils.getNoUIResourceColor("ComboBox.borderHighlight");
            highlightOpaqueColor = ColorUtilities.alphaBlend(highlightColor, controlBackgroundColor);
            borderColor = AlloyUtils.getNoUIResourceColor("ComboBox.borderColor");
            borderDisabledColor = AlloyUtils.getNoUIResourceColor("ComboBox.borderDisabledColor");
        }

        /**
         * Painting combo box button border
         *
         * @param c
         * @param g
         * @param width
         * @param height
         * @param x
         * @param y
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            g.translate(x, y);

            // Fill with background color in case we're painting opaque; parent doesn't do that.
            if(c.isOpaque())
            {
                // Unlike OuterBevelBorder, this fills the whole 2-pixel ring, not just the
                // corners, because the combo box UI leaves that ring unpainted.
                g.setColor(controlBackgroundColor);
                g.fillRect(0, 0, width, 2);
                g.fillRect(0, height - 2, width, 2);
                g.fillRect(0, 2, 2, height - 4);
                g.fillRect(width - 2, 2, 2, height - 4);
            }

            // Draw inward button bevel
            if(c.isEnabled())
            {
                // Draw inner and outer button ridges
                if(c.isOpaque())
                {
                    AlloyUtils.draw2PixelRoundedBottomRightBevel(g, highlightOpaqueColor, 1, 1, width - 1, height - 1);
                    AlloyUtils.draw2PixelRoundedTopLeftBevel(g, shadowOpaqueColor, 0, 0, width - 1, height - 1);

                    // Draw extra ridges if not-editable
                    if(c instanceof JComboBox && !((JComboBox) c).isEditable())
                    {
                        // A second bevel two pixels inside, with its colors reversed, gives a
                        // non-editable combo box a raised button-like face within the recessed
                        // frame.
                        AlloyUtils.draw2PixelRoundedBottomRightBevel(g, shadowColor, 2, 2, width - 4, height - 4);
                        AlloyUtils.draw2PixelRoundedTopLeftBevel(g, highlightColor, 2, 2, width - 4, height - 4);
                    }
                }
                else if(c instanceof JComboBox && !((JComboBox) c).isEditable())
                {
                    // A non-opaque, non-editable combo box gets two offset rounded rectangles
                    // instead of bevels: highlight shifted to (2, 2) and shadow at (0, 0).
                    AlloyUtils.draw2PixelRoundedRectangle(g, highlightColor, 2, 2, width - 2, height - 2);
                    AlloyUtils.draw2PixelRoundedRectangle(g, shadowColor, 0, 0, width - 2, height - 2);
                }
                else
                {
                    AlloyUtils.draw2PixelRoundedBottomRightBevel(g, highlightColor, 1, 1, width - 1, height - 1);
                    AlloyUtils.draw2PixelRoundedTopLeftBevel(g, shadowColor, 0, 0, width - 1, height - 1);
                }

                // Draw outer rectangular border
                AlloyUtils.draw2PixelRoundedRectangle(g, borderColor, 1, 1, width - 2, height - 2);
            }
            else
            {
                // Draw outer rectangular border
                AlloyUtils.draw2PixelRoundedRectangle(g, borderDisabledColor, 1, 1, width - 2, height - 2);
            }

            g.translate(-x, -y);
        }

        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, null);
        }

        /**
         * Returns the border insets
         *
         * @param c
         * @param insets
         */
        public Insets getBorderInsets(Component c, Insets insets)
        {
            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            // The margin is not added here; the insets are always a fixed 3 pixels on each side.
            AlloyUtils.copyInsets(insets, borderInsets);
            return insets;
        }
    }

    /**
     * Used to paint recessed buttons and toolbar buttons when they are either pressed or rolled over.
     *
     */
    public static class ButtonBorder extends AbstractBorder implements UIResource
    {
        /**
         * Scratch insets filled on each paint, as in ToggleButtonBorder; painting from two threads
         * at once would share them.
         */
        private final Insets reusableInsets = new Insets(0, 0, 0, 0);
        private Color darkShadowColor;
        private Color shadowColor;
        private Color highlightColor;
        private Color outsideDefaultIndicatorColor;
        private Color insideDefaultIndicatorColor;
        private Color borderColor;
        private Color borderDisabledColor;
        private Color rolloverIndicatorColor;
        /**
         * Fixed 2-pixel insets. getButtonBorder wraps this border with a margin border, which
         * supplies the button's margin.
         */
        private static final Insets borderInsets = new Insets(2, 2, 2, 2);

        public ButtonBorder()
        {
            initColors();
        }

        /**
         * Initializes the button and default indicator colors from AlloyLookAndFeel's UIDefaults.
         */
        public void initColors()
        {
            darkShadowColor = AlloyUtils.getNoUIResourceColor("Button.darkShadow");
            shadowColor = AlloyUtils.getNoUIResourceColor("Button.shadow");
            highlightColor = AlloyUtils.getNoUIResourceColor("Button.highlight");
            Color defaultIndicatorColor = AlloyUtils.getNoUIResourceColor("Button.defaultIndicatorColor");
            // The default indicator is drawn as two rings of the same hue: an outer one at alpha
            // 64 and an inner one at alpha 120.
            outsideDefaultIndicatorColor = ColorUtilities.getTranslucentColor(defaultIndicatorColor, 64);
            insideDefaultIndicatorColor = ColorUtilities.getTranslucentColor(defaultIndicatorColor, 120);
            borderColor = AlloyUtils.getNoUIResourceColor("Button.borderColor");
            borderDisabledColor = AlloyUtils.getNoUIResourceColor("Button.borderDisabledColor");
            rolloverIndicatorColor = ColorUtilities.getTranslucentColor(UIManager.getColor("Button.rolloverIndicator"), 200);
        }

        /**
         * Paints the border for a Button.
         *
         * @param c
         * @param g
         * @param x
         * @param y
         * @param width
         * @param height
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            //can't apply border if component is not an AbstractButton
            if(!(c instanceof AbstractButton))
            {
                return;
            }
            
            AbstractButton b = (AbstractButton) c;
            ButtonModel model = b.getModel();

            g.translate(x, y);

            if(b.getParent() instanceof JToolBar)
            {
                if(c.isEnabled())
                {
                    // Unlike the toggle border, only the pressed state sinks a tool bar button;
                    // selection alone draws nothing.
                    if(model.isPressed())
                    {
                        // Draw solid outer and inner button borders
                        AlloyUtils.draw3PixelRoundedTopLeftBevel(g, darkShadowColor, 1, 1, width - 2, height - 2);
                        AlloyUtils.draw3PixelRoundedBottomRightBevel(g, highlightColor, 1, 1, width - 2, height - 2);
                    }
                    else if(model.isRollover())
                    {
                        // An identity check against Boolean.TRUE, as in ToggleButtonBorder: only
                        // that exact instance turns on the rollover outline.
                        if(((JToolBar) b.getParent()).getClientProperty("isRolloverBorderEffect") == Boolean.TRUE)
                        {
                            AlloyUtils.draw3PixelRoundedRectangle(g, darkShadowColor, 1, 1, width - 2, height - 2);
                        }
                    }
                }
            }
            else
            {
                boolean useBackgroundAllInsets = b.isOpaque() && b.isContentAreaFilled();

                if(useBackgroundAllInsets)
                {
                    // Sizes the background ring from the insets without the margin, so the margin
                    // area keeps the button's normal content painting.
                    Insets noMarginInsets = AlloyUtils.getNoInnerMarginBorderInsets(b, reusableInsets);

                    g.setColor(b.getBackground());
                    g.fillRect(0, 0, width, noMarginInsets.top);
                    g.fillRect(0, noMarginInsets.top, 2, height - noMarginInsets.top - noMarginInsets.bottom);
                    g.fillRect(width - noMarginInsets.right, noMarginInsets.top, 2, height - noMarginInsets.top - noMarginInsets.bottom);
                    g.fillRect(0, height - noMarginInsets.bottom, width, noMarginInsets.bottom);
                }

                if(c.isEnabled())
                {
                    Color leftTopColor, rightBottomColor;

                    if(useBackgroundAllInsets)
                    {
                        Color bg = b.getBackground();

                        leftTopColor = ColorUtilities.alphaBlend(shadowColor, bg);
                        rightBottomColor = ColorUtilities.alphaBlend(highlightColor, bg);
                    }
                    else
                    {
                        leftTopColor = shadowColor;
                        rightBottomColor = highlightColor;
                    }

                    // Draw outer ridge
                    AlloyUtils.draw3PixelRoundedBottomRightBevel(g, rightBottomColor, 1, 1, width - 1, height - 1);

                    // Unlike the toggle border, the highlight and shadow columns do not change
                    // with the pressed state. They are one pixel taller here (height − 3), and the
                    // pressed look is left to the button UI.
                    AlloyUtils.fillRect(g, highlightColor, 2, 2, 1, height - 3);

                    // Draw inner ridge
                    AlloyUtils.draw3PixelRoundedTopLeftBevel(g, leftTopColor, 0, 0, width - 1, height - 1);
                    AlloyUtils.fillRect(g, shadowColor, width - 3, 2, 1, height - 3);

                    // The default button gets a faint ring over the full bounds and a stronger one
                    // two pixels inside. The outline drawn afterwards separates the two rings.
                    if(b instanceof JButton && ((JButton) b).isDefaultButton())
                    {
                        // Draw default button indicator
                        AlloyUtils.draw3PixelRoundedRectangle(g, outsideDefaultIndicatorColor, 0, 0, width, height);
                        AlloyUtils.draw2PixelRoundedRectangle(g, insideDefaultIndicatorColor, 2, 2, width - 4, height - 4);
                    }

                    // The rollover ring is drawn after the default indicator, on the same inner
                    // rectangle, so on a default button under the mouse it covers the inner
                    // indicator ring.
                    if(b.getModel().isRollover())
                    {
                        AlloyUtils.draw2PixelRoundedRectangle(g, rolloverIndicatorColor, 2, 2, width - 4, height - 4);
                    }

                    // Draw outer border
                    AlloyUtils.draw3PixelRoundedRectangle(g, borderColor, 1, 1, width - 2, height - 2);
                }
                else
                {
                    // Draw outer border
                    if(borderDisabledColor != null)
                    {
                        // Drawn only when the disabled border color resolves to a Color; otherwise
                        // a disabled button has no outline at all.
                        AlloyUtils.draw3PixelRoundedRectangle(g, borderDisabledColor, 1, 1, width - 2, height - 2);
                    }
                }
            }

            g.translate(-x, -y);
        }

        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, null);
        }

        public Insets getBorderInsets(Component c, Insets insets)
        {
            if(insets == null)
                insets = new Insets(0, 0, 0, 0);

            // Returns only the fixed 2 pixels, whatever the component.
            AlloyUtils.copyInsets(insets, borderInsets);
            return insets;
        }
    }
}
