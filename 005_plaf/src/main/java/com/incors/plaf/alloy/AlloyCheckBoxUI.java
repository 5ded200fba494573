package com.incors.plaf.alloy;

import com.incors.plaf.CommonPlafUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxUI;

/**
 * Swing look-and-feel delegate for check boxes. One instance is shared by every check box, so the
 * instance fields hold values read from UIManager on the most recent install, not per-button
 * state.
 */
public class AlloyCheckBoxUI extends BasicCheckBoxUI {

    // CLASS VARIABLES ///////////////////////////////////////////////////////

    private final static AlloyCheckBoxUI checkBoxUI = new AlloyCheckBoxUI();
    /**
     * Keyed weakly by button, so a button that is dropped without uninstall does not stay
     * reachable through this map. Holds each button's rollover setting from before install.
     */
    private final static Map originalRolloverEnabledValues = new WeakHashMap();

    // INSTANCE VARIABLES ////////////////////////////////////////////////////

    /** Color to use when rendering focused state. */
    protected Color focusColor;

    /** Foreground color for text to use when disabled. */
    protected Color disabledTextColor;

    /** component insets instance for repeated use */
    private Insets componentInsets = new Insets(0, 0, 0, 0);

    // CLASS METHODS /////////////////////////////////////////////////////////

    /**
     * Returns the shared check box UI.
     *
     * @param c check box
     * @return shared instance of AlloyCheckBoxUI
     */
    public static ComponentUI createUI(JComponent c) {
        // Every check box gets the same shared instance; the parameter is ignored.
        return checkBoxUI;
    }

    // INSTANCE METHODS //////////////////////////////////////////////////////

    /**
     * Initializes UI.
     *
     * @param b button to initialize
     */
    public void installDefaults(AbstractButton b)
    {
        // The superclass defaults come first, so the rollover setting recorded next is the one in
        // effect after them.
        super.installDefaults(b);

        // store previous isRolloverEnabled setting
        originalRolloverEnabledValues.put(b, b.isRolloverEnabled());

        // turn on support for rollover effect
        b.setRolloverEnabled(true);

        // load UI-specific resources
        focusColor = UIManager.getColor(getPropertyPrefix() + "focus");
        // Reinstalling on another button overwrites both colors on the shared instance.
        disabledTextColor =
            UIManager.getColor(getPropertyPrefix() + "disabledText");
    }

    /**
     * Reverts UI resources to those of previous look and feel.
     *
     * @param b button to uninstall
     */
    public void uninstallDefaults(AbstractButton b)
    {
        // Rollover is only restored for buttons seen by installDefaults. A button with no entry
        // keeps whatever rollover setting it has now.
        super.uninstallDefaults(b);

        // restore previous isRolloverEnabled setting
        Boolean originalValue = (Boolean)originalRolloverEnabledValues.get(b);
        if (originalValue != null) {
            b.setRolloverEnabled(originalValue.booleanValue());
          // The reference comparison relies on the value having been autoboxed when it was stored,
          // which yields the cached Boolean.FALSE. Clearing the model flag stops a button that no
          // longer tracks rollover from staying drawn as hovered.
          if ((originalValue == Boolean.FALSE) && b.getModel().isRollover()) {
              b.getModel().setRollover(false);
          }
            // The entry is dropped so that a later install records a fresh value.
            originalRolloverEnabledValues.remove(b);
        }

        // free UI-specific resources
        focusColor = null;
        // Both colors are cleared on the shared instance, so other check boxes still showing read
        // null until something installs again.
        disabledTextColor = null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Component UI - Decorative
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns color to use when rendering disabled text.
     *
     * @return disabled text color
     */
    protected Color getDisabledTextColor()
    {
        return disabledTextColor;
    }

    /**
     * Returns color to use when rendering focus border.
     *
     * @return focus color
     */
    protected Color getFocusColor()
    {
        return focusColor;
    }

    /**
     * Paints button text.
     *
     * @param g context to paint with
     * @param b button to paint
     * @param textRect bounding rectangle for text
     * @param text text to paint
     */
    protected void paintText(Graphics g,
                             AbstractButton b,
                             Rectangle textRect,
                             String text)
    {
        Graphics2D g2 = (Graphics2D)g;
        final Map desktopProperty =
            (Map)Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (desktopProperty != null)
            g2.addRenderingHints(desktopProperty);

        // Text lying wholly outside the clip is skipped. The desktop hints above are still added
        // to the context in that case.
        if (!g.hitClip(textRect.x, textRect.y, textRect.width, textRect.height))
            return;

        ButtonModel model = b.getModel();
        FontMetrics fm = g.getFontMetrics();

        int mnemIndex = b.getDisplayedMnemonicIndex();

        // draw text
        if (model.isEnabled())
            g.setColor(b.getForeground());
        else
            g.setColor(getDisabledTextColor());
        // The y value is the baseline. For example, with textRect.y of 3 and an ascent of 12, the
        // text is drawn at y 15. A mnemonic index of -1 means no character is underlined.
        AlloyUtils.drawStringUnderlineCharAt(g,
                               text,
                               mnemIndex,
                               textRect.x,
                               textRect.y + fm.getAscent());
   }

    /**
     * Paints focus indicator.
     *
     * @param g context to paint within
     * @param textRect bounding rectangle for text
     * @param size size of the button
     */
    protected void paintFocus(Graphics g, Rectangle textRect, Dimension size)
    {
        // include accounting for border and gap
        AlloyUtils.draw2PixelRoundedRectangle(g,
                                getFocusColor(),
                                textRect.x - 2,
                                textRect.y,
                                textRect.width + 4,
                                textRect.height);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Component UI - Layout
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Returns preferred size of button.
     *
     * @param comp button to compute size for
     * @return computed size
     */
    public Dimension getPreferredSize(JComponent comp)
    {
        // buttons with child components report no preferred size
        if (comp.getComponentCount() > 0)
        {
            // Returning null leaves sizing to the caller, for example the component's layout
            // manager.
            return null;
        }

        AbstractButton button = (AbstractButton)comp;

        // A button without its own icon is measured with the default check icon, so the box size
        // is always counted.
        Icon icon = (button.getIcon() != null) ? button.getIcon() : getDefaultIcon();
        final int defaultTextIconGap;
        // On JRE 1.3 the gap field inherited from the UI is used instead of the button's
        // getIconTextGap.
        if (CommonPlafUtilities.IS_JRE_1_3)
            defaultTextIconGap = this.defaultTextIconGap;
        else
            defaultTextIconGap = ((AbstractButton)comp).getIconTextGap();

        // The field is reused so that each layout pass does not allocate a new Insets. The shared
        // instance makes this state common to all check boxes, so calls are expected on the event
        // thread only.
        componentInsets = comp.getInsets(componentInsets);
        return AlloyUtils.getCompoundLabelSize(
                    button,
                    icon,
                    button.getText(),
                    defaultTextIconGap,
                    button.getHorizontalTextPosition(),
                    button.getVerticalTextPosition(),
                    1,
                    componentInsets);

    }
}
