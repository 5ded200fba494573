/*
 * Paints a JSeparator as a one-pixel groove, centered across its thickness. The groove is a shadow
 * line with lightShadow end pixels and a highlight line next to it. installDefaults reads the
 * three colors through AlloyUtils, and paint is skipped when the client property isPainted is
 * Boolean.FALSE.
 */
package com.incors.plaf.alloy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSeparatorUI;

public class AlloySeparatorUI extends BasicSeparatorUI {
    private Color lightShadow;
    private Color highlight;
    private Color shadow;

    public static ComponentUI createUI(JComponent c) {
        return new AlloySeparatorUI();
    }

	/**
     * Installs the separator colors.
     */
    public void installDefaults(JSeparator s) {
    	// This override does not call super, so these three colors are the only defaults
    	// installed.
    	lightShadow = AlloyUtils.getNoUIResourceColor("Separator.lightShadow");
        highlight = AlloyUtils.getNoUIResourceColor("Separator.highlight");
        shadow = AlloyUtils.getNoUIResourceColor("Separator.shadow");
    }

    /**
     * Paints the separator
     */
	public void paint(Graphics g, JComponent c) {
        // The value is compared by reference with Boolean.FALSE, so null or any other value still
        // paints.
        if(c.getClientProperty("isPainted") != Boolean.FALSE) {
			Dimension size = c.getSize();
			if (((JSeparator)c).getOrientation() == JSeparator.VERTICAL) {
				// Centers the line; for a width of 5, offs is 2, so the shadow is at x 2 and the
				// highlight at x 3.
				int offs = (size.width-1) / 2;
				AlloyUtils.fillRect(g, shadow, offs, 1, 1, size.height-2);
				AlloyUtils.fillRect(g, lightShadow, offs, 0, 1, 1);
				AlloyUtils.fillRect(g, lightShadow, offs, size.height-1, 1, 1);
				AlloyUtils.fillRect(g, highlight, offs+1, 1, 1, size.height-1);
			} 
			else { 
				int offs = (size.height-1) / 2;
				AlloyUtils.fillRect(g, shadow, 1, offs, size.width-2, 1);
				AlloyUtils.fillRect(g, lightShadow, 0, offs, 1, 1);
				AlloyUtils.fillRect(g, lightShadow, size.width-1, offs, 1, 1);
				AlloyUtils.fillRect(g, highlight, 1, offs+1, size.width-1, 1);
			}
		}
    }

}
