/*
 * Installs a text-field UI that picks a background color from the field's state: the inactive
 * color when the field is disabled, the locked color when it is not editable and its background is
 * still a UIResource, and otherwise the field's own background. installDefaults reads both colors,
 * uninstallDefaults clears them, and propertyChange keeps the locked color current and repaints
 * when editability changes. For a non-opaque field, paintSafely paints a translucent resolved
 * color itself, because the base class fills the background only for opaque fields.
 */
package com.incors.plaf.alloy;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.JTextComponent;

public class AlloyTextFieldUI extends BasicTextFieldUI  {

    protected Color disabledBackground;
    protected Color lockedBackground;
    
    public static ComponentUI createUI(JComponent c) {
	return new AlloyTextFieldUI();
    }

    protected void installDefaults() {
	super.installDefaults();

        // The prefix comes from the base class, normally "TextField", so the key becomes
        // "TextField.inactiveBackground"; a subclass with another prefix reads its own keys.
        String propPrefix = getPropertyPrefix();
        
	disabledBackground = UIManager.getColor(propPrefix + ".inactiveBackground");
        JTextComponent textComponent = getComponent();
        // A "lockedBackground" client property on the field wins over the UIManager default read
        // next.
        if (textComponent != null)
        lockedBackground = (Color) textComponent.getClientProperty ("lockedBackground");
        if (lockedBackground == null)
            lockedBackground = UIManager.getColor (propPrefix + ".lockedBackground");
    }

    protected void uninstallDefaults() {
	super.uninstallDefaults();
	disabledBackground = null;
        lockedBackground = null;
    }

    protected void paintSafely (Graphics g) {
	JTextComponent component = getComponent ();

        if (!component.isOpaque ()) {
	    Color background = null;
            
            // Disabled takes precedence over non-editable, and the locked color replaces only a
            // UIResource background, so a color the application set explicitly is kept.
            if (!component.isEnabled () && disabledBackground != null)
                background = disabledBackground;
            else if (!component.isEditable () && lockedBackground != null && component.getBackground() instanceof UIResource)
                background = lockedBackground;
            
            if (background == null) {
                background = component.getBackground();
            }
            
	    // Only a color with alpha below 255 is filled here, before the text is drawn over it.
	    if (background != null && (background.getAlpha () < 255)) {
		paintBackground(g);
	    }
        }
        
	super.paintSafely (g);
    }

    protected void paintBackground(Graphics g) {
        JTextComponent component = getComponent ();
	Color background = null;
            
        if (!component.isEnabled () && disabledBackground != null)
            background = disabledBackground;
        else if (!component.isEditable () && lockedBackground != null && component.getBackground() instanceof UIResource)
            background = lockedBackground;
            
        if (background == null) {
            background = component.getBackground();
        }
        
        g.setColor (background);        
	g.fillRect(0, 0, component.getWidth(), component.getHeight());
    }

    /**
     * A putClientProperty call on "lockedBackground" arrives here under that name; its new value
     * must be a Color or null, and null makes painting fall back to the field's own background.
     */
    protected void propertyChange (PropertyChangeEvent evt) {
        super.propertyChange (evt);

        // repaint when the editable state changes
        if (evt.getPropertyName().equals ("editable")) {
            getComponent().repaint ();
        } else if (evt.getPropertyName().equals ("lockedBackground")) {
            // look whether someone tried to set a new value for "lockedBackground"
            // thus updating lockedBackground
            lockedBackground = (Color) evt.getNewValue ();
        }
    }

}
