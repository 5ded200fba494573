package com.incors.plaf.alloy;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.JTextComponent;

/**
 * Text area UI whose background depends on enabled and editable state, and which paints a
 * translucent background itself when the component is not opaque.
 */
public class AlloyTextAreaUI extends BasicTextAreaUI  {

    protected Color disabledBackground;
    protected Color lockedBackground;

    public static ComponentUI createUI (JComponent c) {
        return new AlloyTextAreaUI();
    }

    protected void installDefaults () {
        super.installDefaults ();
        disabledBackground = UIManager.getColor ("TextArea.inactiveBackground");
        JTextComponent textComponent = getComponent ();
        // The client property lets one component override the "lockedBackground" default before
        // the UIManager value is consulted.
        if (textComponent != null)
            lockedBackground = (Color) textComponent.getClientProperty ("lockedBackground");
        if (lockedBackground == null)
            lockedBackground = UIManager.getColor ("TextArea.lockedBackground");
    }

    /**
     * Both colors are dropped so a later install reads them again from the current defaults.
     */
    protected void uninstallDefaults () {
        super.uninstallDefaults ();
        disabledBackground = null;
        lockedBackground = null;
    }

    protected void paintSafely (Graphics g) {
        JTextComponent component = getComponent ();

        // An opaque component gets its background from the basic UI, so only non-opaque components
        // are handled here.
        if (!component.isOpaque ()) {
            Color background = null;

            // Background to use:
            // 1. inactiveBackground if the component is disabled
            // 2. lockedBackground if the component is not editable and its color is a UIResource
            // 3. otherwise the component's own background

            if (!component.isEnabled () && disabledBackground != null)
                background = disabledBackground;
            else if (!component.isEditable () && lockedBackground != null && component.getBackground() instanceof UIResource)
                background = lockedBackground;

            // Falling back to the component's own color means a null derived color can only come
            // from a null component background.
            if (background == null) {
                background = component.getBackground();
            }

            // Colors with alpha 255 are skipped, so a non-opaque component with a fully opaque
            // color is left unfilled; alpha below 255 fills the whole bounds first.
            if (background != null && (background.getAlpha () < 255)) {
                // translucent background on a non opaque component is painted here
                paintBackground (g);
            }
        }

        super.paintSafely (g);
    }

    protected void paintBackground (Graphics g) {
        JTextComponent component = getComponent ();

        Color background = null;

        // Background to use:
        // 1. inactiveBackground if the component is disabled
        // 2. lockedBackground if the component is not editable and its color is a UIResource
        // 3. otherwise the component's own background

        if (!component.isEnabled () && disabledBackground != null)
            background = disabledBackground;
        else if (!component.isEditable () && lockedBackground != null && component.getBackground() instanceof UIResource)
            background = lockedBackground;

        if (background == null) {
            background = component.getBackground();
        }

        // If every source color is null the graphics color is set to null, and the rectangle is
        // filled with whatever color the graphics keeps.
        g.setColor (background);
        g.fillRect (0, 0, component.getWidth(), component.getHeight());
    }

    protected void propertyChange (PropertyChangeEvent evt) {
        super.propertyChange (evt);

        // repaint when the editable state changes
        if (evt.getPropertyName().equals ("editable")) {
            // Editable changes swap between the locked and normal background, so the whole
            // component must be repainted.
            getComponent().repaint ();
        } else if (evt.getPropertyName().equals ("lockedBackground")) {
            // look whether someone tried to set a new value for "lockedBackground"
            // thus updating lockedBackground
            lockedBackground = (Color) evt.getNewValue ();
        }
    }


}
